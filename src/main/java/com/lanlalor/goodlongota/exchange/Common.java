/*
 * Builds every server endpoint address from one base address and holds the app's cache folder on
 * external storage. The base comes from the system property goodlongota.server and is read once
 * when the class loads, so changing the property later has no effect on these constants. Each
 * HTTP_ constant is that base, then /api/, then a lowercase endpoint name. getImgPath hands out
 * the two image folders under the cache folder and creates them when asked.
 */
package com.lanlalor.goodlongota.exchange;

import android.os.Environment;

import java.io.File;

/**
 * 接口地址与公共常量。服务器地址是唯一的设置：系统属性 goodlongota.server，默认本机。
 */
public class Common {
    /** 服务器地址，如 http://localhost:8080 */
    public static final String SERVER = System.getProperty("goodlongota.server", "http://localhost:8080");
    /**
     * Ends with a slash so each endpoint name can be appended directly; for example, HTTP_LOGIN is
     * the server base followed by /api/login.
     */
    private static final String API = SERVER + "/api/";
    /** 应用缓存目录 */
    public static final String SD_BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/goodlongota/";

    /**
     * Every endpoint below is the API prefix plus its own name, kept in alphabetical order. A new
     * endpoint follows the same pattern, and a different SERVER moves all of them together.
     */
    public static final String HTTP_ABOUT_US = API + "about_us";
    public static final String HTTP_ACT_DETAIL = API + "act_detail";
    public static final String HTTP_ACT_SIGN_UP = API + "act_sign_up";
    public static final String HTTP_ADD_ATTENTION = API + "add_attention";
    public static final String HTTP_ADD_COMMENT = API + "add_comment";
    public static final String HTTP_ADD_JOIN_MEM = API + "add_join_mem";
    public static final String HTTP_ADD_LIKE = API + "add_like";
    public static final String HTTP_COMPARE_VERSION = API + "compare_version";
    public static final String HTTP_DEL_DYNAMIC = API + "del_dynamic";
    public static final String HTTP_DEL_JOIN_MEM = API + "del_join_mem";
    public static final String HTTP_DEL_MESSAGE = API + "del_message";
    public static final String HTTP_FEED_BACK = API + "feed_back";
    public static final String HTTP_GET_ACT_CITY_LIST = API + "get_act_city_list";
    public static final String HTTP_GET_ACT_DAY_LIST = API + "get_act_day_list";
    public static final String HTTP_GET_ACT_LIST = API + "get_act_list";
    public static final String HTTP_GET_ACT_PRICE_LIST = API + "get_act_price_list";
    public static final String HTTP_GET_ACT_THEM_LIST = API + "get_act_them_list";
    public static final String HTTP_GET_COLLECTION_LIST = API + "get_collection_list";
    public static final String HTTP_GET_COMMENT_LIST = API + "get_comment_list";
    public static final String HTTP_GET_DYNAMIC_DETAIL = API + "get_dynamic_detail";
    public static final String HTTP_GET_DYNAMIC_LIST = API + "get_dynamic_list";
    public static final String HTTP_GET_HOME_LIST = API + "get_home_list";
    public static final String HTTP_GET_HOME_PAGE = API + "get_home_page";
    public static final String HTTP_GET_INFO = API + "get_info";
    public static final String HTTP_GET_JOIN_MEM = API + "get_join_mem";
    public static final String HTTP_GET_MESSAGE_LIST = API + "get_message_list";
    public static final String HTTP_GET_MY_ATTENTION = API + "get_my_attention";
    public static final String HTTP_GET_MY_FANS = API + "get_my_fans";
    public static final String HTTP_GET_NEAR_MEMBER_LIST = API + "get_near_member_list";
    public static final String HTTP_GET_NEAR_RECUPERATE_LIST = API + "get_near_recuperate_list";
    public static final String HTTP_GET_ORDER_JOIN_MEM = API + "get_order_join_mem";
    public static final String HTTP_GET_PREPAI_NO = API + "get_prepai_no";
    public static final String HTTP_GET_QINIU_TOKEN = API + "get_qiniu_token";
    public static final String HTTP_GET_RECUPERATE_CITY_LIST = API + "get_recuperate_city_list";
    public static final String HTTP_GET_RECUPERATE_THEME_LIST = API + "get_recuperate_theme_list";
    public static final String HTTP_GET_STORY_LIST = API + "get_story_list";
    public static final String HTTP_GET_TA_ATTENTION = API + "get_ta_attention";
    public static final String HTTP_GET_TA_FANS = API + "get_ta_fans";
    public static final String HTTP_GET_VALIDATION_CODE = API + "get_validation_code";
    public static final String HTTP_HIS_ACT_LIST = API + "his_act_list";
    public static final String HTTP_HOME = API + "home";
    public static final String HTTP_IS_SCAN_AND_SIGNIN = API + "is_scan_and_signin";
    public static final String HTTP_LOGIN = API + "login";
    public static final String HTTP_MY_COLLECTION = API + "my_collection";
    public static final String HTTP_MY_INTEGRAL = API + "my_integral";
    public static final String HTTP_MY_ORDER = API + "my_order";
    public static final String HTTP_ORDER_CANCEL = API + "order_cancel";
    public static final String HTTP_ORDER_DEL = API + "order_del";
    public static final String HTTP_ORDER_DETAIL = API + "order_detail";
    public static final String HTTP_ORDER_PEY_CANCEL = API + "order_pey_cancel";
    public static final String HTTP_ORDER_REFUND = API + "order_refund";
    public static final String HTTP_RECUPERATE_DETAIL = API + "recuperate_detail";
    public static final String HTTP_REGISTER = API + "register";
    public static final String HTTP_RESET_PWD = API + "reset_pwd";
    public static final String HTTP_SCAN_MEM = API + "scan_mem";
    public static final String HTTP_SEARCH_USER = API + "search_user";
    public static final String HTTP_SEND_DYNAMIC = API + "send_dynamic";
    public static final String HTTP_SET_COLLECT = API + "set_collect";
    public static final String HTTP_SET_MESSAGE_READ = API + "set_message_read";
    public static final String HTTP_SIGN_IN = API + "sign_in";
    public static final String HTTP_TIP_LIST = API + "tip_list";
    public static final String HTTP_UPDATE_INFO = API + "update_info";
    public static final String HTTP_UPDATE_PWD = API + "update_pwd";

    /**
     * 图片目录（以分隔符结尾）：0 压缩后待上传的图片，1 拍照与裁剪的图片
     */
    public static String getImgPath(int type) {
        // Any type other than 0 selects the camera folder, so 1 and every other value give the
        // same path. The result ends with File.separator so a file name can be appended directly;
        // for example, type 0 gives the cache folder followed by compress/.
        String path = SD_BASE_PATH + (type == 0 ? "compress" : "camera") + File.separator;
        // Runs on every call before the path is returned, so callers can write into it at once.
        // mkdirs also creates the cache folder if it is missing, and does nothing when the folders
        // already exist.
        new File(path).mkdirs();
        return path;
    }
}
