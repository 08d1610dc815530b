/*
 * The ids of the last local login, kept as an object (SharedPreUtil, key "loginInfo_cp_migu") so
 * that the next login can trade them for a fresh token without showing the login page. The token
 * itself is not kept.
 */
package com.obvovo.cpsdk.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class CachedLoginInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userId;
    public String deviceId;

    public CachedLoginInfo(String userId, String deviceId) {
        this.userId = userId;
        this.deviceId = deviceId;
    }

    /**
     * 用户id和设备id都存在时才可用于免登录
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(deviceId);
    }
}
