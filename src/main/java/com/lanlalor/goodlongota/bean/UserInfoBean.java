/*
 * Reads and writes the logged-in user's profile as string entries in the private user_info
 * preferences file. The one shared instance keeps no fields of its own. Every getter and setter
 * takes a Context, switches to its application context and goes straight to the file, so values
 * survive restarts and every caller sees the same data. A missing entry reads as an empty string,
 * and setting null stores an empty string, so callers never get null back. Logging out with clear
 * wipes every entry except the last phone number.
 */
package com.lanlalor.goodlongota.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录用户信息，保存在 SharedPreferences（user_info）中。未登录时各项为空串。
 */
public class UserInfoBean {
    private static final String FILE_NAME = "user_info";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_HEAD_URL = "headUrl";
    private static final String KEY_MOBILEPHONE = "mobilephone";
    private static final String KEY_PUSH_KEY = "pushKey";
    private static final String KEY_SEX = "sex";
    /** 上次登录的手机号，退出登录时保留 */
    private static final String KEY_LAST_USER = "lastUser";

    private static UserInfoBean instance;

    /**
     * Creates the instance on first use; synchronized so that two threads calling at the same
     * moment cannot each create one.
     */
    public static synchronized UserInfoBean getInstance() {
        if (instance == null) {
            instance = new UserInfoBean();
        }
        return instance;
    }

    private SharedPreferences getSp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private String get(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    private void put(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get already sees the new value.
        getSp(context).edit().putString(key, value == null ? "" : value).apply();
    }

    /**
     * 退出登录：清除用户信息，保留上次登录的手机号
     */
    public void clear(Context context) {
        String lastUser = getLastUser(context);
        // The last phone number is read before clearing. When the edit is applied, the editor runs
        // clear() before its puts, so the saved number is written back into the emptied file.
        getSp(context).edit().clear().putString(KEY_LAST_USER, lastUser).apply();
    }

    /** 用户id，未登录时为空串 */
    public String getId(Context context) {
        return get(context, KEY_ID);
    }

    public void setId(Context context, String id) {
        put(context, KEY_ID, id);
    }

    /** 登录凭证 */
    public String getAccessToken(Context context) {
        return get(context, KEY_TOKEN);
    }

    public void setAccessToken(Context context, String token) {
        put(context, KEY_TOKEN, token);
    }

    public String getNickName(Context context) {
        return get(context, KEY_NICKNAME);
    }

    public void setNickName(Context context, String nickName) {
        put(context, KEY_NICKNAME, nickName);
    }

    /** 头像地址 */
    public String getHeadUrl(Context context) {
        return get(context, KEY_HEAD_URL);
    }

    public void setHeadUrl(Context context, String headUrl) {
        put(context, KEY_HEAD_URL, headUrl);
    }

    public String getMobilephone(Context context) {
        return get(context, KEY_MOBILEPHONE);
    }

    public void setMobilephone(Context context, String mobilephone) {
        put(context, KEY_MOBILEPHONE, mobilephone);
    }

    /** 推送别名 */
    public String getPushKey(Context context) {
        return get(context, KEY_PUSH_KEY);
    }

    public void setPushKey(Context context, String pushKey) {
        put(context, KEY_PUSH_KEY, pushKey);
    }

    /** 性别："1" 女，其他 男 */
    public void setSex(Context context, String sex) {
        put(context, KEY_SEX, sex);
    }

    /** 上次登录的手机号，没有时为空串 */
    public String getLastUser(Context context) {
        return get(context, KEY_LAST_USER);
    }

    public void setLastUser(Context context, String lastUser) {
        put(context, KEY_LAST_USER, lastUser);
    }
}
