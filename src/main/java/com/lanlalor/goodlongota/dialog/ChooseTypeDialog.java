/*
 * Shows a full-width list of TypeBean entries in a RecyclerView inside a dialog, closed by the
 * cancel text or a tap on the root layout. The views and the adapter are created in onCreate,
 * which Android runs during the first show, so the item listener must be set before then, while
 * setList, setIndex and setChangeStyle need onCreate to have run. The dialog keeps one list
 * instance, builds the adapter with it and refills it in place in setList.
 */
package com.lanlalor.goodlongota.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.ChooseTypeAdapter;
import com.lanlalor.goodlongota.bean.TypeBean;
import com.zj.view.IOnRecyclerItemListener;

import java.util.ArrayList;

/**
 * 选择分类弹窗
 */
public class ChooseTypeDialog extends Dialog {

	private RecyclerView typeListRv;
	private RelativeLayout rootLayout;
	private TextView cancelText;

	/**
	 * Single list instance given to the adapter; setList changes its contents but never replaces
	 * the object.
	 */
	private ArrayList<TypeBean> list = new ArrayList<>();
	private ChooseTypeAdapter chooseTypeAdapter;
	private IOnRecyclerItemListener onItemClickListener;

	public ChooseTypeDialog(Context context) {
        super(context, R.style.dialog);
    }

    public ChooseTypeDialog(Context context, int attrs) {
        super(context, R.style.dialog);
    }

    public ChooseTypeDialog(Context context, int attrs, int defStyle) {
        super(context, R.style.dialog);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_type);
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		typeListRv = (RecyclerView) findViewById(R.id.type_list_rv);
		cancelText = (TextView) findViewById(R.id.cancel_text);
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Captures the listener as it is at this moment, so a setOnItemClickListener call after
		// the first show does not reach the adapter.
		chooseTypeAdapter = new ChooseTypeAdapter(getContext(), list, onItemClickListener);
		typeListRv.setLayoutManager(new LinearLayoutManager(getContext()));
		typeListRv.setAdapter(chooseTypeAdapter);
	}
	
	@Override
	public void show() {
		super.show();
		Window win = getWindow();
		// Zero decor padding plus MATCH_PARENT width lets the content span the full screen width,
		// while the height wraps the list.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

    public ArrayList<TypeBean> getList() {
        return list;
    }

    public void setList(ArrayList<TypeBean> list) {
        // A null argument throws at addAll after the current items have already been cleared.
        this.list.clear();
        this.list.addAll(list);
        chooseTypeAdapter.notifyDataSetChanged();
    }

	public void setIndex(int index) {
		chooseTypeAdapter.setIndex(index);
        chooseTypeAdapter.notifyDataSetChanged();
	}

    /**
     * Only passes the flag on, with no notify afterwards, so rows already bound keep their look
     * until they are rebound.
     */
    public void setChangeStyle(boolean isChangeStyle) {
        chooseTypeAdapter.setChangeStyle(isChangeStyle);
    }

    public void setOnItemClickListener(IOnRecyclerItemListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
