/*
 * Feeds a sticky-header list of cities, each row showing a city name under a pinned letter header.
 * The list library groups neighbouring rows whose getHeaderId values match and draws one header
 * per group, filled from the initial field of the row it passes in. Row and header views are both
 * recycled through tag-held holders, so each is inflated once and afterwards only has its text
 * rewritten.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.bean.CityBean;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CityAdapter extends BaseAdapter  implements StickyListHeadersAdapter{

    private ArrayList<CityBean> list;
    private Context mContext;

    public CityAdapter(Context context, ArrayList<CityBean> list) {
        this.list = list;
        mContext =context;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHeadHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_city_head, null);
            holder = new ViewHeadHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHeadHolder) convertView.getTag();
        }
        CityBean bean = list.get(position);
        holder.headText.setText(bean.getArea_initial());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the char code of the first letter of the full spelling, so every
        // spelling starting with 'b' shares id 98; rows with one letter form a single group only
        // where they sit next to each other, so the list is expected in spelling order.
        return list.get(position).getArea_full_spelling().charAt(0);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CityBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are plain positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_city, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CityBean bean = list.get(position);
        holder.nameText.setText(bean.getName());
        return convertView;
    }


    private  class ViewHolder{

        TextView nameText ;
        public ViewHolder(View convertView){
            nameText=(TextView)convertView.findViewById(R.id.name_text);
        }
    }

    private class ViewHeadHolder{
        TextView headText ;
        public ViewHeadHolder(View convertView){
            headText=(TextView)convertView.findViewById(R.id.head_text);
        }
    }


}
