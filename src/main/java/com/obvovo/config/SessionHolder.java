/*
 * 当前会话的用户与设备信息（进程内单例），RequestHeaders 从这里取请求头的值。各字段默认为空串。
 */
package com.obvovo.config;

/**
 * There is one eagerly created instance whose plain public fields are written by login code; for
 * example, LoginResultHandler sets mdn, msisdn and cookie.
 */
public class SessionHolder {
    private static final SessionHolder INSTANCE = new SessionHolder();

    /**
     * The empty defaults keep header values non-null until code assigns them.
     */
    public String userId = "";
    public String cookie = "";
    public String msisdn = "";
    public String deviceId = "";
    public String gameAccount = "";
    public String mdn = "";

    public static SessionHolder getInstance() {
        return INSTANCE;
    }
}
