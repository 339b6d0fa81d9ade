/*
 * Shows a full-screen, swipeable pager of the images in the intent's list extra, opening at its
 * position extra and closing on any tap. The activity holds the list. The inner adapter builds one
 * ImageView per page and loads it through the shared image loader, while the page-change listener
 * keeps the index label in step.
 */
package com.lanlalor.goodlongota.image.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.util.ImageOpetion;

import java.util.ArrayList;

/**
 * 查看大图：list 为图片地址（网络地址或本地路径），从 position 开始，左右滑动，点击关闭
 */
public class ImageActivity extends BaseActivity {
    private ArrayList<String> list;
    private TextView image_index_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything BaseActivity.onCreate reads from this field
        // is already black.
        color = android.R.color.black;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        ViewPager image_viewpager = (ViewPager) findViewById(R.id.image_viewpager);
        image_index_tv = (TextView) findViewById(R.id.image_index_tv);

        list = getIntent().getStringArrayListExtra("list");
        int position = getIntent().getIntExtra("position", 0);

        image_viewpager.setAdapter(new ImagePagerAdapter());
        image_viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        image_viewpager.setCurrentItem(position);
        // Needed because no page change is reported when the start position is already the current
        // item, such as 0. For example, position 2 of 5 images shows 3/5.
        showIndex(position);
    }

    private void showIndex(int position) {
        image_index_tv.setText((position + 1) + "/" + list.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = list.get(position);
            // 本地路径（如相册中的图片）加上 file:// 前缀
            if (path != null && path.startsWith("/")) {
                path = ImageDownloader.Scheme.FILE.wrap(path);
            }
            ImageLoader.getInstance().displayImage(path, imageView, ImageOpetion.getImageOption());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
