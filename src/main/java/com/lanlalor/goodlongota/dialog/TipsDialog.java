/*
 * Shows a confirm dialog whose title, message and buttons depend on a type constant chosen with
 * setType. Callers set the type, the PUBLIC texts and the confirm listener, then call show.
 * onCreate runs during the first show, looks up the views and binds the listener, and show then
 * applies the type's layout on every call. The preset types use fixed Chinese texts, while the
 * PUBLIC variants take the title, content and button labels from the setters.
 */
package com.lanlalor.goodlongota.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlalor.goodlongota.R;

/**
 * 提示弹窗
 */
public class TipsDialog extends Dialog {

	public static final int LOGOUT = 1;            //退出登录
	public static final int CLEAR_CACHE = 2;        //清除缓存
	public static final int VERSION_UPDATE = 3;     //客户端版本升级
	public static final int VERSION_UPDATE_NOT = 4;     //客户端版本升级

	public static final int CANCEL_ORDER = 5;       //取消订单
	public static final int DEL_ORDER = 6;          //删除订单
	public static final int DEL_COLLECT = 7;        //删除收藏

	public static final int PUBLIC = 8;         //公共
	public static final int PUBLIC_1 = 9;         //公共1 无标题
	public static final int PUBLIC_2 = 10;         //公共2 不可取消
	public static final int PUBLIC_3 = 11;         //公共3 单个确定按钮

    /**
     * Defaults to LOGOUT, so a dialog shown without setType asks to log out.
     */
    private int type = LOGOUT;
    private View.OnClickListener onClickListener;

    private TextView titleText;
    private TextView contentText;
    private TextView cancel;
    private TextView confirm;
    private View line;
    private View line2;
    private LinearLayout bottomLl;

    /**
     * Read only by the PUBLIC variants in show, so these texts may change between shows of the
     * same dialog.
     */
    private String title;
    private String content;
    private String cancelTxt;
    private String confirmTxt;

    public TipsDialog(Context context) {
        super(context, R.style.dialog);
    }

    public TipsDialog(Context context, int attrs) {
        super(context, R.style.dialog);
    }

    public TipsDialog(Context context, int attrs, int defStyle) {
        super(context, R.style.dialog);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tips);
		titleText = (TextView) findViewById(R.id.title_text);
		contentText = (TextView) findViewById(R.id.content_text);
		cancel = (TextView) findViewById(R.id.cancel);
		confirm = (TextView) findViewById(R.id.confirm);
        bottomLl = (LinearLayout) findViewById(R.id.bottom_ll);
		line = findViewById(R.id.line);
        line2 = findViewById(R.id.line2);
		// Bound only once, here, so the listener must be set before the first show; confirm never
		// dismisses by itself, so the listener has to.
		confirm.setOnClickListener(onClickListener);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
	}
	
	@Override
	public void show() {
		// The switch runs after super.show because the first show is what runs onCreate and
		// creates the views it changes; on later shows it reapplies the current type and texts.
		super.show();
        // A type outside 1 to 11 matches no case and leaves the views as the layout or the
        // previous show set them.
        switch (type) {
            case TipsDialog.LOGOUT ://退出登录
                contentText.setText("是否退出登录?");
                visibleCancel();
                visibleConfirm();
                goneTitle();
                cancel.setText("取消");
                confirm.setText("确定");
                break;
            case TipsDialog.CLEAR_CACHE ://清除缓存
                contentText.setText("是否要清空所有缓存？");
                visibleCancel();
                visibleConfirm();
                goneTitle();
                cancel.setText("取消");
                confirm.setText("确定");
                break;
            case TipsDialog.VERSION_UPDATE ://版本升级
                contentText.setText("检测到新版本，是否现在更新？");
                visibleCancel();
                visibleConfirm();
                goneTitle();
                cancel.setText("取消");
                confirm.setText("确定");
                break;
            // The only preset with a single button: cancel and its divider are hidden, and confirm
            // reads as an acknowledgement.
            case TipsDialog.VERSION_UPDATE_NOT ://版本升级
                contentText.setText("未检测到新版本！");
                goneCancel();
                visibleConfirm();
                goneTitle();
                confirm.setText("我知道了");
                break;
            case TipsDialog.CANCEL_ORDER ://取消订单
                contentText.setText("是否取消订单");
                visibleCancel();
                visibleConfirm();
                goneTitle();
                cancel.setText("取消");
                confirm.setText("确定");
                break;
            case TipsDialog.DEL_ORDER ://删除订单
                contentText.setText("是否删除订单");
                visibleCancel();
                visibleConfirm();
                goneTitle();
                cancel.setText("取消");
                confirm.setText("确定");
                break;
            case TipsDialog.DEL_COLLECT ://删除收藏
                contentText.setText("是否删除收藏");
                visibleCancel();
                visibleConfirm();
                goneTitle();
                cancel.setText("取消");
                confirm.setText("确定");
                break;
            // A null title or content goes straight to setText and displays as empty, while null
            // button labels fall back to 取消 and 确定.
            case TipsDialog.PUBLIC :
                visibleTitle();
                visibleCancel();
                visibleConfirm();
                titleText.setText(title);
                contentText.setText(content);
                if (cancelTxt != null){
                    cancel.setText(cancelTxt);
                }else {
                    cancel.setText("取消");
                }
                if (confirmTxt != null){
                    confirm.setText(confirmTxt);
                }else {
                    confirm.setText("确定");
                }
                break;
            // Same as PUBLIC except that the title is hidden, so title is ignored.
            case TipsDialog.PUBLIC_1 :
                goneTitle();
                visibleCancel();
                visibleConfirm();
                contentText.setText(content);
                if (cancelTxt != null){
                    cancel.setText(cancelTxt);
                }else {
                    cancel.setText("取消");
                }
                if (confirmTxt != null){
                    confirm.setText(confirmTxt);
                }else {
                    confirm.setText("确定");
                }
                break;
            // Hides both buttons and the bottom bar and blocks back presses and outside taps, so
            // the caller must dismiss it in code. No other case resets these flags, so they
            // persist if the same dialog is later shown with another type.
            case TipsDialog.PUBLIC_2 ://公共2 不可取消
                visibleTitle();
                goneCancel();
                goneConfirm();
                titleText.setText(title);
                contentText.setText(content);
                cancel.setText("取消");
                confirm.setText("确定");
                setCancelable(false);
                setCanceledOnTouchOutside(false);
                break;
            // Cancel and its divider are hidden, leaving only confirm, labelled with confirmTxt or
            // with 确定 when that is null.
            case TipsDialog.PUBLIC_3 : //公共3 单个确定按钮
                goneTitle();
                goneCancel();
                visibleConfirm();
                contentText.setText(content);
                if (confirmTxt != null){
                    confirm.setText(confirmTxt);
                }else {
                    confirm.setText("确定");
                }
                break;
        }
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Each button is hidden or shown together with its divider line, so no stray separator
	 * remains.
	 */
	private void goneCancel(){
		cancel.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
	}

	private void visibleCancel(){
		cancel.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
	}

    /**
     * Also toggles the bottom bar, which goneConfirm hides; only PUBLIC_2 calls goneConfirm,
     * because both buttons go there.
     */
    private void visibleConfirm(){
        confirm.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        bottomLl.setVisibility(View.VISIBLE);
    }

    private void goneConfirm(){
        confirm.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        bottomLl.setVisibility(View.GONE);
    }

    private void goneTitle(){
        titleText.setVisibility(View.GONE);
    }

    public void visibleTitle(){
        titleText.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCancelTxt(String cancelTxt) {
        this.cancelTxt = cancelTxt;
    }

    public void setConfirmTxt(String confirmTxt) {
        this.confirmTxt = confirmTxt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
