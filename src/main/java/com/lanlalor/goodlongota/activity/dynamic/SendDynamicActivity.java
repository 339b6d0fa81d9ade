/*
 * A post-composing screen that sends text, and up to nine photos, as a new post. imgList holds the
 * chosen photo paths and, while fewer than nine are chosen, a trailing placeholder entry that the
 * grid shows as the add button, so a size of 1 means no photos. With photos, a background thread
 * first asks for an upload token and then compresses and uploads each photo. Each upload's
 * completion handler collects the returned key in imgNameList, and once every photo has a key,
 * sendDynamic posts the text with the comma-joined keys. The post's reply shows the points earned,
 * and the handler closes the screen two seconds later.
 */
package com.lanlalor.goodlongota.activity.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.teltetra.common.utils.FileUtils;
import com.teltetra.common.utils.ImageUtils;
import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.utils.LogUtil;
import com.lanlalor.goodlongota.GoodLongOTAApplication;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.SendDynamicAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.dialog.IntegralDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.image.activity.PhotoActivity;
import com.zj.util.PermissionsUtil;
import com.zj.view.TitleView;
import com.zj.view.util.HorizontalDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布动态
 * 
 */
public class SendDynamicActivity extends BaseActivity {

	private TitleView my_titleview;
	private EditText conent_edit;
	private SendDynamicAdapter adapter;
	private ArrayList<String> imgList;
	/**
	 * Storage keys returned by finished uploads, cleared at the start of each publish.
	 */
	private ArrayList<String> imgNameList;
	private TextView txt_size_tv;
	private ImageUtils imageUtils;
	private IntegralDialog integralDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.color = R.color.status_bar_color;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_dynamic);

		my_titleview = (TitleView) findViewById(R.id.my_titleview);
		conent_edit = (EditText) findViewById(R.id.conent_edit);
		txt_size_tv = (TextView) findViewById(R.id.txt_size_tv);

		RecyclerView m_recyclerview = (RecyclerView) findViewById(R.id.m_recyclerview);

		imgList = new ArrayList<String>();
		if (getIntent().getStringArrayListExtra("selectlist") != null) {
			imgList.addAll(getIntent().getStringArrayListExtra("selectlist"));
		}
		// The placeholder is added after the passed-in photos so that the add button always comes
		// last in the grid.
		imgList.add("drawable://" + R.drawable.heiman_photo_btn);
		adapter = new SendDynamicAdapter(SendDynamicActivity.this, imgList, new mImgOnclickListner(), 3, (int) getResources().getDimension(R.dimen.layout_dimen_80));

		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
		m_recyclerview.setLayoutManager(gridLayoutManager);
		m_recyclerview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(android.R.color.transparent)).sizeResId(R.dimen.layout_dimen_15).build());
		m_recyclerview.setAdapter(adapter);
		setDialogIsShow(false);

		my_titleview.setLeftBtnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		my_titleview.setRightBtnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 发布动态
				if (conent_edit.getText().toString().trim().equals("") && imgList.size() == 1) {
					ToastUtils.showTextToast(SendDynamicActivity.this, "发布内容不能为空");
				} else {
					showDialog();
					if (imgList.size() == 1) {
						sendDynamic();
					} else {
						new Thread() {
							public void run() {
								try {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("token", UserInfoBean.getInstance().getAccessToken(SendDynamicActivity.this));
									map.put("userId", UserInfoBean.getInstance().getId(SendDynamicActivity.this));
									// The token request is signed: sign is the upper-cased MD5 of
									// the sorted parameters with a key appended, computed before
									// sign itself is put into the map.
									map.put("sign", DataUtils.MD5Encoder(DataUtils.setDataToSort(map) + "&key=YOUR_SIGN_KEY", "utf-8").toUpperCase());
									String result = NetWorkUtils.requestByPost(Common.HTTP_GET_QINIU_TOKEN, DataUtils.setData(map));
									if (!StringUtil.isNull(result)) {
										if (imgNameList == null) {
											imgNameList = new ArrayList<String>();
										} else {
											imgNameList.clear();
										}

										for (int i = 0; i < imgList.size(); i++) {
											// The placeholder entry is skipped, so only real
											// photos are uploaded.
											if (!imgList.get(i).equals("drawable://" + R.drawable.heiman_photo_btn)) {
												String token = DataUtils.parseDatas(result).get("obj");
												uploadImg(imgList.get(i), token);
											}
										}
									} else {
										mHandler.sendEmptyMessage(0);
									}

								} catch (Exception e) {
									mHandler.sendEmptyMessage(0);
									e.printStackTrace();
								}
							}
						}.start();
					}
				}

			}
		});

		conent_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				txt_size_tv.setText(s.length() + "/200");
			}
		});
	}

	private void uploadImg(String imgPath, String token) {
		if (imageUtils == null) {
			imageUtils = new ImageUtils();
		}
		// The storage key is built from the current time in milliseconds.
		String key = "dynamic_img_" + System.currentTimeMillis();
		// The compressed copy is written under the app's image directory with the source file's
		// name, and it is deleted after a successful upload.
		String newImgPath = Common.getImgPath(0) + new File(imgPath).getName();

		// Scaled down within 1080 x 1920, turned upright by the angle read from the file, then
		// compressed with a limit of 300 before the upload starts.
		Bitmap bm = imageUtils.getImageThumbnail(imgPath, 1080, 1920);
		int degree = imageUtils.readPictureDegree(imgPath);
		bm = imageUtils.rotaingImageView(bm, degree);
		imageUtils.compressImageByQuality(bm, newImgPath, 300L);
		GoodLongOTAApplication.getUploadManager().put(newImgPath, key, token, new mUpCompletionHandler(newImgPath), null);
	}

	/**
	 * 发布动态
	 */
	private void sendDynamic() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
		map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
		map.put("content", conent_edit.getText().toString().trim());
		map.put("address", GoodLongOTAApplication.city);
		map.put("longitude", GoodLongOTAApplication.longitude);
		map.put("latitude", GoodLongOTAApplication.latitude);
		// More than one entry means photos were uploaded. The keys are joined with commas and the
		// trailing comma is removed, so keys a and b become "a,b," and then "a,b".
		if (imgList.size() > 1) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < imgNameList.size(); i++) {
				sb.append(imgNameList.get(i) + ",");
			}
			sb.deleteCharAt(sb.length() - 1);
			map.put("picNames", sb.toString());
		}
		goHttp(Common.HTTP_SEND_DYNAMIC, "HTTP_SEND_DYNAMIC", map);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					// The picker returns the full new selection, so it replaces imgList, and the
					// add placeholder comes back only below the nine-photo limit.
					ArrayList<String> list = data.getStringArrayListExtra("selectlist");
					if (list != null) {
						imgList.clear();
						imgList.addAll(list);
						if (imgList.size() < 9) {
							imgList.add("drawable://" + R.drawable.heiman_photo_btn);
						}

						adapter.notifyDataSetChanged();
					}
				}
				break;

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling imgList tells upload callbacks that still arrive to stop, and removing the
		// handler's messages drops a pending delayed finish.
		imgList = null;
		loadingProgressDialog.dismiss();
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onAfterUIRun(ExchangeBean exchangeBean) {
		super.onAfterUIRun(exchangeBean);
		// Each finished request's UI callback hides the progress dialog that the publish button
		// showed.
		hideDialog();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The upload token could not be had or the images could not be prepared: nothing
			// is posted.
			case 0:
				hideDialog();
				ToastUtils.showTextToast(SendDynamicActivity.this, "上传图片失败！");
				break;
			case 1:
				// Message 1 is sent two seconds after the points dialog appears: it closes that
				// dialog and returns RESULT_OK to the caller.
				if(integralDialog!=null){
					integralDialog.dismiss();
				}
				setResult(RESULT_OK);
				SendDynamicActivity.this.finish();
				break;
			}
		}

	};

	private class mUpCompletionHandler implements UpCompletionHandler {
		String imgPath;

		mUpCompletionHandler(String imgPath) {
			this.imgPath = imgPath;
		}

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			if (info.isOK()) {
				// 删除本地压缩图片
				FileUtils.deleteFile(new File(imgPath));
				// The screen was closed while uploading: there is nothing left to post from.
				if (imgList == null) {
					return;
				}
				LogUtil.d(TAG, "上传图片SUCCESS=============>>" + response);
				imgNameList.add(response.optString("key"));
				// Posting waits until every real photo has a key. With three photos plus the
				// placeholder, the third key gives 3 == 4 - 1. With nine photos there is no
				// placeholder, so the ninth key gives 9 == 9.
				if (imgList.contains("drawable://" + R.drawable.heiman_photo_btn) && imgNameList.size() == (imgList.size() - 1)) {
					sendDynamic();
				} else if (imgNameList.size() == imgList.size()) {
					sendDynamic();
				}

			} else {
				// A failed upload stops the publish and nothing is posted.
				hideDialog();
				ToastUtils.showTextToast(SendDynamicActivity.this, "上传图片失败！");
				LogUtil.d(TAG, "上传图片FILL===============>>" + info.error);
			}
		}
	}

	@Override
	public void httpPostBack(String action, ReturnBean returnBean) {
		super.httpPostBack(action, returnBean);
		if (TextUtils.equals(action, "HTTP_SEND_DYNAMIC")) {
			try {
				JSONObject jsonObject = new JSONObject(returnBean.getAttributes());
				// The points earned come from integralCount in the reply's attributes and count as
				// 0 when that field is absent.
				int integralCount = jsonObject.optInt("integralCount", 0);
				if (integralDialog == null) {
					integralDialog = new IntegralDialog(this);
				}
				integralDialog.setContent("+" + integralCount + "积分", "动态发布成功");
				integralDialog.show();
				mHandler.sendEmptyMessageDelayed(1, 2000);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Every close, including the delayed close after publishing, uses the slide-down exit
		// animation.
		overridePendingTransition(R.anim.slide_down_none, R.anim.push_top_out);
	}

	private class mImgOnclickListner implements SendDynamicAdapter.ImgOnclickListener {

		@Override
		public void imgClick(View view) {
			if (PermissionsUtil.verifyTakePhotoPermissions(SendDynamicActivity.this)) {
				// The picker opens in mode 2 with a limit of nine and the current list, and its
				// result comes back as request code 1 in onActivityResult.
				Intent intent = new Intent(SendDynamicActivity.this, PhotoActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("maxSize", 9);
				intent.putStringArrayListExtra("selectList", imgList);
				startActivityForResult(intent, 1);
			}

		}

		@Override
		public void delImgClick(View view) {
			// The adapter tags the delete button with its row index. If the last of nine photos
			// was removed there is no placeholder yet, so one is appended: for example, eight
			// photos plus the add button.
			int position = (Integer) view.getTag();
			imgList.remove(position);
			if (!imgList.contains("drawable://" + R.drawable.heiman_photo_btn)) {
				imgList.add(imgList.size(), "drawable://" + R.drawable.heiman_photo_btn);
			}
			adapter.notifyDataSetChanged();
		}

	}
}
