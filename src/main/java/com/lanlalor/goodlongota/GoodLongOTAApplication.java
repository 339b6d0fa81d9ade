/*
 * Holds process-wide state for the app. onCreate stores the instance and the screen size in static
 * fields and configures the global image loader, and other code reads these through getInstance
 * and the public statics. The upload manager is built lazily from Common.SERVER on first request
 * and then reused. The push alias is set from the stored user's push key, or deleted, under one
 * fixed sequence number.
 */
package com.lanlalor.goodlongota;

import android.app.Application;
import android.util.DisplayMetrics;

import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用：保存屏幕尺寸和定位信息，初始化图片加载，提供七牛上传和推送别名。
 */
public class GoodLongOTAApplication extends Application {
    /** 屏幕宽度（px） */
    public static int SCREEN_WIDTH;
    /** 屏幕高度（px） */
    public static int SCREEN_HEIGHT;
    /** 定位城市（城市+区县） */
    public static String city = "";
    /** 定位纬度 */
    public static String latitude = "";
    /** 定位经度 */
    public static String longitude = "";
    /** 推送别名请求序号 */
    private static final int JPUSH_SEQUENCE = 1;

    private static GoodLongOTAApplication instance;
    private static UploadManager uploadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance returns this object for the rest of the process; until
        // onCreate runs, the static is still null.
        instance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        initImageLoader();
    }

    public static GoodLongOTAApplication getInstance() {
        return instance;
    }

    /**
     * 初始化图片加载
     */
    private void initImageLoader() {
        // Three loader threads take the most recently queued request first (LIFO), and only one
        // decoded size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(ImageOpetion.getImageOption())
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 七牛上传管理，第一次使用时创建；上传地址为服务器地址 Common.SERVER
     */
    public static synchronized UploadManager getUploadManager() {
        // Because the method is synchronized, the null check and creation are atomic, so
        // concurrent first calls still produce a single instance.
        if (uploadManager == null) {
            String server = Common.SERVER;
            boolean https = server.startsWith("https://");
            // FixedZone 的地址不带协议（如 localhost:8080），协议由 useHttps 决定
            String host = server.replaceFirst("^https?://", "");
            Configuration config = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{host}))
                    .useHttps(https)
                    .build();
            uploadManager = new UploadManager(config);
        }
        return uploadManager;
    }

    /**
     * 登录后设置推送别名（用户的 pushKey）
     */
    public void setJpushAlias() {
        String alias = UserInfoBean.getInstance().getPushKey(this);
        // Uses the same sequence number as removeJpushAlias, so setting and deleting the alias
        // report under one sequence.
        JPushInterface.setAlias(this, JPUSH_SEQUENCE, alias);
    }

    /**
     * 退出登录时删除推送别名
     */
    public void removeJpushAlias() {
        JPushInterface.deleteAlias(this, JPUSH_SEQUENCE);
    }
}
