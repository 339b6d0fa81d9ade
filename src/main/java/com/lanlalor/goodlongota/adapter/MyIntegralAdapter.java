/*
 * Shows a list of points records in a RecyclerView, one row per map in the list passed to the
 * constructor. Each row is inflated from item_integral, and ViewHolder looks up its three text
 * views once. onBindViewHolder then copies into them the reason and the points value from the map
 * at that position, plus a time text built by Utils.dateDiffNotice from integralGainTime.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyIntegralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    /**
     * The constructor stores the caller's list reference as is, so the caller's later changes
     * appear only after it notifies the adapter.
     */
    private ArrayList<HashMap<String, String>> list;

    public MyIntegralAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.mContext = context;
        this.list = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the row's layout params and
        // leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        HashMap<String, String> map = list.get(position);

        viewHolder.reasonText.setText(map.get("instructions"));
        viewHolder.integralText.setText(map.get("integralValue"));
        viewHolder.timeText.setText(Utils.dateDiffNotice(map.get("integralGainTime")));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private TextView reasonText;

        private TextView integralText;

        private TextView timeText;

        public ViewHolder(View view) {
            super(view);

            reasonText = (TextView) view.findViewById(R.id.reason_text);
            integralText = (TextView) view.findViewById(R.id.integral_text);
            timeText = (TextView) view.findViewById(R.id.time_text);
        }
    }
}
