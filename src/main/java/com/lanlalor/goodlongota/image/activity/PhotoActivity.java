/*
 * An image picker screen that loads the device's JPEG and PNG images from MediaStore with a cursor
 * loader and shows them in a three-column grid, with a camera tile first. Loaded rows go into
 * imgList, the same list the adapter draws, and taps come back through the adapter's listener. The
 * "type" extra picks single mode, where a tap picks or crops, or multi mode, where check marks
 * fill selectList up to maxSize and the title button returns it. The "flag" extra decides whether
 * a single pick or a camera shot is returned under "selectlist" or first sent to a square or 2:1
 * crop whose path is returned under "photo". Request codes 1, 2 and 3 link the camera and crop
 * launches to onActivityResult.
 */
package com.lanlalor.goodlongota.image.activity;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.teltetra.common.utils.ImageUtils;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.image.adapter.PhotoAdapter;
import com.lanlalor.goodlongota.image.bean.PhotoBean;
import com.zj.view.TitleView;
import com.zj.view.util.HorizontalDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择
 */

public class PhotoActivity extends BaseActivity implements PhotoAdapter.OnClickListener {

    private TitleView myTitleview;
    /**
     * Starts as "1" and may be replaced by the "flag" extra. onImgClick and onActivityResult act
     * only on "1", "2" or "3", so any other value makes a single-mode tap or a camera result do
     * nothing.
     */
    private String flag = "1";

    private PhotoAdapter photoAdapter;
    /**
     * This is the same list object that is passed to the adapter, so changes here show up after a
     * notify call. Index 0 is always the camera tile, and adapter positions index straight into
     * this list.
     */
    private ArrayList<PhotoBean> imgList;

    /**
     * Read from the intent with a default of 9. onCheckClick refuses a new check once
     * selectList.size() equals this value.
     */
    private int maxSize;
    private int type; //单选，多选
    /**
     * Holds the chosen file paths. It is seeded from the "selectList" extra, matched against
     * loaded rows to restore check marks, and returned under "selectlist".
     */
    private ArrayList<String> selectList;
    /**
     * A one-element list that is created on the first preview and then reused, with its only entry
     * overwritten on each later preview.
     */
    private ArrayList<String> browseImgList;
    private ImageUtils mImageUtils;
    /**
     * Holds the camera output path while the camera runs. It is overwritten with a resolved path
     * before a crop or return.
     */
    private String photoFilePath;
    /**
     * Set only while it is null, so every crop started by this screen writes to the same file.
     */
    private String cropPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // The camera and crop results carry no path, so the paths outlive a restart of the picker.
        if (savedInstanceState != null) {
            photoFilePath = savedInstanceState.getString("photoFilePath");
            cropPhotoPath = savedInstanceState.getString("cropPhotoPath");
        }

        myTitleview = (TitleView) findViewById(R.id.my_titleview);
        RecyclerView photorecycler = (RecyclerView) findViewById(R.id.photo_list_rv);

        if (getIntent().getStringExtra("flag") != null) {
            flag = getIntent().getStringExtra("flag");
        }
        type = getIntent().getIntExtra("type", PhotoAdapter.ONE);
        maxSize = getIntent().getIntExtra("maxSize", 9);
        selectList = getIntent().getStringArrayListExtra("selectList");

        if (selectList == null) {
            selectList = new ArrayList<String>();
        } else {

            // Drops the entry naming the photo-button drawable, so it is neither counted in the
            // title nor returned. remove drops only the first such entry.
            if (selectList.contains("drawable://" + R.drawable.heiman_photo_btn)) {
                selectList.remove("drawable://" + R.drawable.heiman_photo_btn);
            }
            // The count is shown only when a list was passed in. With no list the title keeps its
            // default right text.
            myTitleview.setRightText("确定(" + selectList.size() + ")");
        }

        imgList = new ArrayList<PhotoBean>();

        mImageUtils = new ImageUtils();

        // The camera tile is added before the loader starts, so it takes index 0. onLoadFinished
        // keeps that index when it replaces the other rows.
        PhotoBean bean = new PhotoBean();
        bean.setImgPath("drawable://" + R.drawable.heiman_camera_btn);
        imgList.add(bean);

        // Loader id 0 with no arguments. The cursor arrives later in
        // mLoaderCallback.onLoadFinished, so the grid first shows only the camera tile.
        getSupportLoaderManager().initLoader(0, null, mLoaderCallback);

        photorecycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(android.R.color.transparent))
                .sizeResId(R.dimen.layout_dimen_15).build());
        photorecycler.setLayoutManager(new GridLayoutManager(PhotoActivity.this, 3));
        photoAdapter = new PhotoAdapter(PhotoActivity.this, imgList, type);
        photoAdapter.setOnClickListener(this);
        photorecycler.setAdapter(photoAdapter);

        //返回按钮点击事件
        myTitleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The confirm button is wired only in multi mode. In single mode the result is sent from
        // onImgClick instead.
        if (type == PhotoAdapter.MORE) {
            //确定按钮点击事件
            myTitleview.setRightBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selectlist", selectList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        // The query and the row reading refer to columns by index: 0 is the file path, 2 is the
        // sort key, 3 is the MIME type and 4 is the size. Reordering this array changes the query.
        private final String[] IMAGE_PROJECTION = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID};

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(
                    PhotoActivity.this,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // 图片外部存储URL
                    IMAGE_PROJECTION,
                    // JPEG or PNG images, not empty
                    IMAGE_PROJECTION[4] + ">0 AND ("
                            + IMAGE_PROJECTION[3] + "=? OR "
                            + IMAGE_PROJECTION[3] + "=?)",
                    new String[]{"image/jpeg", "image/png"},
                    // Sort images in descending order
                    IMAGE_PROJECTION[2] + " DESC");
            return cursorLoader;
        }

        // Returns false for a null or empty path without touching the file system.
        private boolean fileExist(String path) {
            if (!TextUtils.isEmpty(path)) {
                return new File(path).exists();
            }
            return false;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Rows arrive newest first. Rows whose file no longer exists on disk are skipped, and
            // the rest replace those of an earlier delivery after the camera tile.
            if (data != null && data.getCount() > 0) {
                // Removes every row after the camera tile. When only the tile is present,
                // subList(1, 1) is empty and nothing is removed. A null or empty cursor skips this
                // whole block, so earlier rows stay.
                imgList.subList(1, imgList.size()).clear();
                // The do-while reads the current row before it advances, so the cursor is rewound
                // first.
                data.moveToFirst();
                do {
                    String path = data.getString(data
                            .getColumnIndexOrThrow(IMAGE_PROJECTION[0]));

                    if (fileExist(path)) {
                        PhotoBean image = new PhotoBean();
                        image.setImgPath(path);
                        // A check mark is restored when the path exactly matches an entry in
                        // selectList.
                        if (selectList.contains(path)) {
                            image.setIsSelect(true);
                        }
                        imgList.add(image);
                    }
                } while (data.moveToNext());
                photoAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    //图片点击事件
    @Override
    public void onImgClick(int position) {
        // The camera tile is recognised by its drawable path string, not by its position.
        PhotoBean bean = imgList.get(position);
        if (bean.getImgPath().equals("drawable://" + R.drawable.heiman_camera_btn)) {//拍照
            //用于保存调用相机拍照后所生成的文件
            String fileName = "img_" + System.currentTimeMillis() + ".jpg";
            photoFilePath = Common.getImgPath(1) + fileName;

            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri photoUri;
            // From API 24 a content uri from the FileProvider is handed over with a read grant.
            // Its authority is the package name plus ".fileProvider", which has to match the
            // provider the app declares.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                camera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                photoUri = FileProvider.getUriForFile(PhotoActivity.this, getApplicationContext().getPackageName() + ".fileProvider", new File(photoFilePath));
            } else {
                photoUri = Uri.fromFile(new File(photoFilePath));
            }
            camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            // Handled as request code 1 in onActivityResult, which reads photoFilePath back.
            startActivityForResult(camera, 1);
        } else {
            if (type == PhotoAdapter.ONE) {
                // Flag "1" replaces any earlier selection with this single path and returns it
                // right away.
                if (flag.equals("1")) {
                    selectList.clear();
                    selectList.add(bean.getImgPath());
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selectlist", selectList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (flag.equals("2")) {
                    // Flags "2" and "3" resolve the path through ImageUtils, store it in
                    // photoFilePath, then start the square crop (request 2) or the 2:1 crop
                    // (request 3).
                    photoFilePath = mImageUtils.getImageAbsolutePath(PhotoActivity.this, Uri.parse("file://" + bean.getImgPath()));
                    startTakePhotoZoom(Uri.parse("file://" + photoFilePath));
                } else if (flag.equals("3")) {
                    photoFilePath = mImageUtils.getImageAbsolutePath(PhotoActivity.this, Uri.parse("file://" + bean.getImgPath()));
                    startTakePhotoZoom1(Uri.parse("file://" + photoFilePath));
                }
            } else {//图片预览
                // In multi mode a tap on an image only previews it. ImageActivity gets a one-item
                // list and starts at position 0.
                if (browseImgList == null) {
                    browseImgList = new ArrayList<String>();
                    browseImgList.add(bean.getImgPath());
                } else {
                    browseImgList.set(0, bean.getImgPath());
                }
                Intent intent = new Intent(PhotoActivity.this, ImageActivity.class);
                intent.putStringArrayListExtra("list", browseImgList);
                intent.putExtra("position", 0);
                startActivity(intent);
            }
        }
    }

    //勾选点击事件
    @Override
    public void onCheckClick(int position) {
        // Acts only in multi mode. The adapter hides the check area in single mode and on the
        // camera tile, so this click normally comes from a photo cell.
        PhotoBean bean = imgList.get(position);
        if (type == PhotoAdapter.MORE) {
            if (bean.isSelect()) {
                selectList.remove(bean.getImgPath());
                bean.setIsSelect(false);
            } else {
                // For example, with maxSize 9 and nine paths chosen, a tenth check shows a toast
                // and changes nothing.
                if (selectList.size() == maxSize) {
                    ToastUtils.showTextToast(getApplicationContext(), "最多选择" + maxSize + "张");
                    return;
                }
                selectList.add(bean.getImgPath());
                bean.setIsSelect(true);
            }

            // Redraws only the touched cell so its check icon matches the bean.
            photoAdapter.notifyItemChanged(position);

            // An empty selection clears the title text instead of showing "确定(0)".
            if (selectList.size() > 0) {
                myTitleview.setRightText("确定(" + selectList.size() + ")");
            } else {
                myTitleview.setRightText("");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, and the screen stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The broadcast asks the media scanner to index the new photo so it can appear
                    // in MediaStore queries.
                    Uri imgUri = Uri.parse("file://" + photoFilePath);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imgUri));

                    if (flag.equals("1")) {
                        // The resolved camera path is appended to the current selection, and the
                        // whole list is returned.
                        photoFilePath = mImageUtils.getImageAbsolutePath(PhotoActivity.this, imgUri);
                        Intent intent = new Intent();
                        selectList.add(photoFilePath);
                        intent.putStringArrayListExtra("selectlist", selectList);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (flag.equals("2")) {
                        startTakePhotoZoom(imgUri);
                    } else if (flag.equals("3")) {
                        startTakePhotoZoom1(imgUri);
                    }
                    break;
                // Both crop requests return cropPhotoPath under "photo" rather than reading
                // anything from the result intent.
                case 2:
                case 3:
                    Intent intent = new Intent();
                    intent.putExtra("photo", cropPhotoPath);     //返回获取的文件路径
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps both paths across the activity being destroyed while the camera or crop app is in
        // front. onCreate restores them.
        super.onSaveInstanceState(outState);
        outState.putString("photoFilePath", photoFilePath);
        outState.putString("cropPhotoPath", cropPhotoPath);
    }

    /**
     * 剪裁方图
     *
     * @param uri
     */
    private void startTakePhotoZoom(Uri uri) {
        // Asks a crop activity for a 1:1 box scaled to a 200x200 output. The result is written to
        // cropPhotoPath and arrives with request code 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From API 24 no file:// uri may leave the app, so the picture goes through the FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(PhotoActivity.this, getApplicationContext().getPackageName() + ".fileProvider", new File(uri.getPath()));
        }
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);

        // A new name like "img_crop" plus the milliseconds is made only on the first crop. Later
        // crops overwrite that same file.
        if (cropPhotoPath == null) {
            String fileName = "img_crop" + System.currentTimeMillis() + ".jpg";
            cropPhotoPath = Common.getImgPath(1) + fileName;
        }
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The crop app reads the picture and writes the output, which an extra carries: the
            // clip data lets the grant reach it.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            photoUri = FileProvider.getUriForFile(PhotoActivity.this, getApplicationContext().getPackageName() + ".fileProvider", new File(cropPhotoPath));
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, photoUri));
        } else {
            photoUri = Uri.fromFile(new File(cropPhotoPath));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // With return-data false the cropped image is written to the output uri, not sent back as
        // a bitmap extra.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        startActivityForResult(intent, 2);
    }

    /**
     * 剪裁长方图
     *
     * @param uri
     */
    private void startTakePhotoZoom1(Uri uri) {
        // Requests a 2:1 crop box with a 900x450 output. The result is written as JPEG to
        // cropPhotoPath and arrives with request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From API 24 no file:// uri may leave the app, so the picture goes through the FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(PhotoActivity.this, getApplicationContext().getPackageName() + ".fileProvider", new File(uri.getPath()));
        }
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 900);
        intent.putExtra("outputY", 450);
        intent.putExtra("scale", true);

        // Shares the cropPhotoPath file with the square crop. Whichever crop runs first names it.
        if (cropPhotoPath == null) {
            String fileName = "img_crop" + System.currentTimeMillis() + ".jpg";
            cropPhotoPath = Common.getImgPath(1) + fileName;
        }
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The crop app reads the picture and writes the output, which an extra carries: the
            // clip data lets the grant reach it.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            photoUri = FileProvider.getUriForFile(PhotoActivity.this, getApplicationContext().getPackageName() + ".fileProvider", new File(cropPhotoPath));
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, photoUri));
        } else {
            photoUri = Uri.fromFile(new File(cropPhotoPath));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        // Request code 3 is handled together with code 2 in onActivityResult.
        startActivityForResult(intent, 3);
    }
}
