/*
 * Shows one editable name and phone row for each list map and writes every edit straight back into
 * that map, so the list itself holds the entered contacts. Each row's position is stored as the
 * tag of its two text fields, and the text watchers read that tag when the text changes to find
 * which map to update. A one-shot focus position lets a caller place the cursor in a chosen row's
 * name field on its next bind.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanlalor.goodlongota.R;
import com.zj.view.IOnRecyclerItemListener;

import java.util.ArrayList;
import java.util.HashMap;

public class JoinContactAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;
    private IOnRecyclerItemListener mOnClickListener;
    /**
     * -1 means no row is waiting for focus.
     */
    private int focusSelectPosition = -1;

    public JoinContactAdapter(Context context, ArrayList<HashMap<String, String>> list, IOnRecyclerItemListener mOnClickListener) {
        this.context = context;
        this.list = list;
        this.mOnClickListener = mOnClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_join_friend, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> map = list.get(position);
        Holder mHolder = (Holder) holder;

        // The tags are set before setText, so the watchers that setText fires write into this
        // row's map and not into the row this view was last bound to.
        mHolder.name_edit.setTag(position);
        mHolder.phone_edit.setTag(position);

        mHolder.name_edit.addTextChangedListener(new mTextChangedListener(mHolder.name_edit, 1));
        mHolder.phone_edit.addTextChangedListener(new mTextChangedListener(mHolder.phone_edit, 2));
        // setText triggers afterTextChanged, which stores the shown text back under the same key;
        // a missing value is shown as empty and is then stored as "".
        mHolder.name_edit.setText(map.get("name"));
        mHolder.phone_edit.setText(map.get("moblie"));

        // Used once: it is reset to -1 after focusing so later binds of this row do not pull focus
        // again.
        if (focusSelectPosition == position) {
            mHolder.name_edit.requestFocus();//获取焦点 光标出现
            mHolder.name_edit.setSelection(mHolder.name_edit.length());
            focusSelectPosition = -1;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout operation_rl;
        EditText name_edit;
        EditText phone_edit;

        public Holder(View itemView) {
            super(itemView);
            operation_rl = (RelativeLayout) itemView.findViewById(R.id.operation_rl);
            name_edit = (EditText) itemView.findViewById(R.id.name_edit);
            phone_edit = (EditText) itemView.findViewById(R.id.phone_edit);
            // Taps on the operation area report the adapter position, which equals the list index
            // because this adapter has no headers.
            operation_rl.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mOnClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    private class mTextChangedListener implements TextWatcher {

        EditText editText;
        /**
         * 1 writes the name key, 2 writes the moblie key.
         */
        int mark;

        mTextChangedListener(EditText editText, int mark) {
            this.editText = editText;
            this.mark = mark;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mark == 1) {
                list.get((int) editText.getTag()).put("name", editText.getText().toString());
            } else if (mark == 2) {
                list.get((int) editText.getTag()).put("moblie", editText.getText().toString());
            }
        }
    }

    /**
     * The target row must be bound again, for example through a notify call, before the focus
     * request happens.
     */
    public void setFocusSelectPosition(int focusSelectPosition) {
        this.focusSelectPosition = focusSelectPosition;
    }

}
