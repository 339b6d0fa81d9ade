/*
 * Collects a text review, and optionally a star rating, in a full-width dialog with cancel and
 * submit buttons. The type and the submit listener are read in onCreate on the first show, so they
 * must be set before it. setRating, getRating, getEvaluateEdit, setEvaluateEdit and setHint touch
 * views, so onCreate must have run before they are called. The caller's submit listener reads the
 * rating and the trimmed text through the getters, and every dismiss hides the soft keyboard
 * first.
 */
package com.lanlalor.goodlongota.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlalor.goodlongota.R;

/**
 * 评价弹窗
 */
public class CommentDialog extends Dialog {

	private RelativeLayout rootLayout;
	private LinearLayout ratingbar_ll;
	private RatingBar ratingbar;
	private EditText evaluateEdit;
	private TextView numText;
	private TextView cancelText;
	private TextView submitText;

	private View.OnClickListener onClickListener;

	/**
	 * "1" hides the rating row and any other value shows it; it is read only in onCreate, so
	 * setType after the first show has no effect.
	 */
	private String type = "1";

	public CommentDialog(Context context) {
        super(context, R.style.dialog_edit);
    }

    public CommentDialog(Context context, int attrs) {
        super(context, R.style.dialog_edit);
    }

    public CommentDialog(Context context, int attrs, int defStyle) {
        super(context, R.style.dialog_edit);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_comment);
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		ratingbar_ll = (LinearLayout) findViewById(R.id.ratingbar_ll);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		evaluateEdit = (EditText) findViewById(R.id.evaluate_edit);
		numText = (TextView) findViewById(R.id.num_text);
		cancelText = (TextView) findViewById(R.id.cancel_text);
		submitText = (TextView) findViewById(R.id.submit_text);

		if (type.equals("1")) {
			ratingbar_ll.setVisibility(View.GONE);
		}else {
			ratingbar_ll.setVisibility(View.VISIBLE);
		}

		// The submit button has no built-in handler, so the dialog stays open unless the caller's
		// listener dismisses it.
		submitText.setOnClickListener(onClickListener);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		evaluateEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter is redrawn after each edit, so 12 characters show as 12/200; it
				// counts the untrimmed length, spaces included.
				numText.setText(s.length()+"/200");
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		// Focus goes to the text box on every show so typing can start at once.
		evaluateEdit.requestFocus();
	}
	
	@Override
	public void dismiss() {
		//隐藏软键盘
		View view = getWindow().peekDecorView();
		// peekDecorView returns null when the window has no decor yet, in which case there is no
		// window token to hide the keyboard from.
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		super.dismiss();
	}

	public void setType(String type){
		 this.type = type;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setRating(float rating) {
		ratingbar.setRating(rating);
	}

	public float getRating() {
		return ratingbar.getRating();
	}

	public String getEvaluateEdit() {
		// Leading and trailing whitespace is dropped, so text made only of spaces comes back as an
		// empty string.
		return evaluateEdit.getText().toString().trim();
	}

	public void setEvaluateEdit(String string) {
		evaluateEdit.setText(string);
	}

	public void setHint(String hint){
		evaluateEdit.setHint(hint);
	}
}
