/*
 * Shows a single-choice list of options, one per HashMap, and highlights the one whose label
 * equals the current selection. setType chooses which map key supplies the label and sets the
 * starting selection. A row tap reports the position to the IOnRecyclerItemListener, stores that
 * row's label as the new selection, and redraws all rows.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlalor.goodlongota.R;
import com.zj.view.IOnRecyclerItemListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SlideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<HashMap<String, String>> list;
    private IOnRecyclerItemListener onItemClickListener;
    /**
     * type picks the label key in onBindViewHolder, and defaultSelectTxt is the label shown as
     * selected. Both start empty until setType is called.
     */
    private String type = "";
    private String defaultSelectTxt = "";

    public SlideAdapter(Context mContext, ArrayList<HashMap<String, String>> list, IOnRecyclerItemListener onItemClickListener) {
        this.mContext = mContext;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_type2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        HashMap<String, String> map = list.get(position);
        // Types "1" to "5" read themeName, dayName, priceName, AREA_NAME or TYPE_NAME
        // respectively. Any other type leaves the label empty.
        String Content = "";
        if (type.equals("1")) {
            Content = map.get("themeName");
        } else if (type.equals("2")) {
            Content = map.get("dayName");
        } else if (type.equals("3")) {
            Content = map.get("priceName");
        } else if (type.equals("4")) {
            Content = map.get("AREA_NAME");
        } else if (type.equals("5")) {
            Content = map.get("TYPE_NAME");
        }
        holder.itemName.setText(Content);
        // Selection is matched by text, so rows with the same label are highlighted together. The
        // chosen row gets colour c8 and the check image; the others get c1 with the image gone.
        if (Content.equals(defaultSelectTxt)) {
            holder.itemName.setTextColor(ContextCompat.getColor(mContext, R.color.c8));
            holder.selectImg.setVisibility(View.VISIBLE);
        } else {
            holder.itemName.setTextColor(ContextCompat.getColor(mContext, R.color.c1));
            holder.selectImg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView itemName;
        private ImageView selectImg;
        private View line;

        public ViewHolder(View view) {
            super(view);
            itemName = (TextView) view.findViewById(R.id.item_name);
            selectImg = (ImageView) view.findViewById(R.id.select_img);
            line = (View) view.findViewById(R.id.line);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is called before the selection changes. notifyDataSetChanged then
            // rebinds every row, so the old highlight is cleared and the new one drawn.
            onItemClickListener.onItemClick(v, getAdapterPosition());
            defaultSelectTxt = itemName.getText().toString();

            notifyDataSetChanged();
        }
    }

    public void setType(String type, String defaultSelectTxt) {
        this.type = type;
        this.defaultSelectTxt = defaultSelectTxt;
    }
}
