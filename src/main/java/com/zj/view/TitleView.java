/*
 * Builds a title bar from XML attributes: the constructor reads text, image resource, colour and
 * layout-type values and passes them to initView, which inflates layout_title into this view and
 * applies each value through the public setters. Only view_type 1 inflates and binds the child
 * views; with any other value, including the default 0, every child field stays null, so all
 * setters need that type. After inflation, the setters let code change the title, side texts,
 * images, colours and click handlers.
 */
package com.zj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlalor.base.R;

/**
 * 自定义 title
 */
public class TitleView extends RelativeLayout {
	private TextView title_tv;// 标题
	private TextView left_tv;// 左button
	private TextView right_tv;// 右button
	private RelativeLayout left_rl;// 左button父控件
	private RelativeLayout right_rl;// 右button父控件
	private RelativeLayout right_rl2;// 右button2父控件
	private ImageView left_img;// 左button
	private ImageView right_img;// 右button
	private ImageView right_img2;// 右button2
	private RelativeLayout title_rl;
	private Context context;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.title_attrs);
		int view_type = a.getInteger(R.styleable.title_attrs_view_type, 0);
		String title_name = a.getString(R.styleable.title_attrs_title_name);
		String left_name = a.getString(R.styleable.title_attrs_left_text);
		String right_name = a.getString(R.styleable.title_attrs_right_text);
		// Missing image, colour and background attributes come back as resource id 0, which the
		// setters treat as hide or leave unchanged.
		int left_img = a.getResourceId(R.styleable.title_attrs_left_img, 0);
		int right_img = a.getResourceId(R.styleable.title_attrs_right_img, 0);
		int right_img2 = a.getResourceId(R.styleable.title_attrs_right_img2, 0);
		int title_bg = a.getResourceId(R.styleable.title_attrs_title_color, 0);
		int text_color = a.getResourceId(R.styleable.title_attrs_text_color, 0);
		int line_visibile = a.getInteger(R.styleable.title_attrs_line_visibile, 1);
		initView(context, view_type, title_name, left_name, right_name, left_img, right_img, right_img2, title_bg, text_color, line_visibile);
	}

	private void initView(Context context, int view_type, String title_name, String left_name, String right_name,
			int left_img, int right_img, int right_img2, int title_bg, int text_color, int line_visibile) {
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (view_type) {
		case 1:
			inflater.inflate(R.layout.layout_title, this, true);
			title_tv = (TextView) findViewById(R.id.title_tv);
			left_tv = (TextView) findViewById(R.id.left_tv);
			right_tv = (TextView) findViewById(R.id.right_tv);

			this.left_img = (ImageView) findViewById(R.id.left_img);
			this.right_img = (ImageView) findViewById(R.id.right_img);
			this.right_img2 = (ImageView) findViewById(R.id.right_img2);

			left_rl = (RelativeLayout) findViewById(R.id.left_rl);
			right_rl = (RelativeLayout) findViewById(R.id.right_rl);
			right_rl2 = (RelativeLayout) findViewById(R.id.right_rl2);
			title_rl = (RelativeLayout) findViewById(R.id.title_rl);

			// Only the value 1, which is also the default, shows the divider line; any other value
			// removes it from layout.
			findViewById(R.id.line).setVisibility(line_visibile == 1 ? VISIBLE : GONE);
			setTitleText(title_name);
			setLeftText(left_name);
			setRightText(right_name);
			setLeftBtnBg(left_img);
			setRightBtnBg(right_img);
			setRight2BtnBg(right_img2);
			setBackground(title_bg);
			setAllTextColor(text_color);
			break;
		}
	}

	/**
	 * Changing the layout params in place does not trigger a relayout by itself, hence
	 * requestLayout.
	 */
	public void setTitleWidth(int width) {
		title_tv.getLayoutParams().width = width;
		title_tv.requestLayout();
	}

	public String getTitleText() {
		return title_tv.getText().toString();
	}

	public void setTitleText(String title_name) {
		title_tv.setText(title_name);
	}

	/**
	 * A null text hides the left label; an empty string still shows it.
	 */
	public void setLeftText(String text) {
		if (text == null) {
			left_tv.setVisibility(GONE);
		} else {
			left_tv.setText(text);
			left_tv.setVisibility(VISIBLE);
		}
	}

	/**
	 * Resource id 0 hides the left image; any other id is loaded and shown.
	 */
	public void setLeftBtnBg(int resId) {
		if (resId == 0) {
			left_img.setVisibility(GONE);
		} else {
			left_img.setImageResource(resId);
			left_img.setVisibility(VISIBLE);
		}
	}

	public String getRightText() {
		return right_tv.getText().toString();
	}

	public void setRightText(String text) {
		if (text == null) {
			right_tv.setVisibility(GONE);
		} else {
			right_tv.setText(text);
			right_tv.setVisibility(VISIBLE);
		}
	}

	/**
	 * Takes a colour resource id, resolved through ContextCompat, not a colour value.
	 */
	public void setRightColor(int color_id) {
		right_tv.setTextColor(ContextCompat.getColor(context,color_id));
	}

	public void setRightBtnBg(int resId) {
		if (resId == 0) {
			right_img.setVisibility(GONE);
		} else {
			right_img.setImageResource(resId);
			right_img.setVisibility(VISIBLE);
		}
	}

	public void setRight2BtnBg(int resId) {
		if (resId == 0) {
			right_img2.setVisibility(GONE);
		} else {
			right_img2.setImageResource(resId);
			right_img2.setVisibility(VISIBLE);
		}
	}

	/**
	 * The handler goes on the enclosing left_rl, so the whole left area responds; a null listener
	 * is ignored, so an existing handler cannot be cleared here.
	 */
	public void setLeftBtnClickListener(View.OnClickListener listener) {
		if (listener != null) {
			left_rl.setOnClickListener(listener);
		}
	}

	/**
	 * Unlike the side buttons, the title handler goes on the text view itself.
	 */
	public void setTitleTextClickListener(View.OnClickListener listener) {
		if (listener != null) {
			title_tv.setOnClickListener(listener);
		}
	}

	public void setRightBtnClickListener(View.OnClickListener listener) {
		if (listener != null) {
			right_rl.setOnClickListener(listener);
		}
	}

	public void setRight2BtnClickListener(View.OnClickListener listener) {
		if (listener != null) {
			right_rl2.setOnClickListener(listener);
		}
	}

	/**
	 * Overloads View.setBackground with a colour resource id and paints title_rl, not this view; 0
	 * leaves the colour unchanged.
	 */
	public void setBackground(int background) {
		if (background != 0) {
			title_rl.setBackgroundColor(ContextCompat.getColor(context,background));
		}
	}

	/**
	 * One colour resource id is applied to the title and both side labels; 0 keeps their current
	 * colours.
	 */
	public void setAllTextColor(int resId) {
		if (resId != 0) {
			title_tv.setTextColor(ContextCompat.getColor(context,resId));
			left_tv.setTextColor(ContextCompat.getColor(context,resId));
			right_tv.setTextColor(ContextCompat.getColor(context,resId));
		}
	}

}
