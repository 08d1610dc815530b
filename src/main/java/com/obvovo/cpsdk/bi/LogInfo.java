/*
 * 一条 SDK 关键点日志（错误日志）：错误码 code 与描述 msg，以及设备、用户、运行环境（cloud 或
 * local）、是否已发送、附加参数、附加信息、SDK 版本、游戏包名和生成时间。由 Builder 填写，
 * submitLog 交给 BIUtil.saveCPLog 以明文 JSON 上报到 MiguUrl.SDK_LOG_URL。
 */
package com.obvovo.cpsdk.bi;

import com.obvovo.cpsdk.utils.BIUtil;
import com.obvovo.cpsdk.utils.MiguUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One log record whose public fields are the payload; code and msg come from the Builder
 * constructor, while sdkver, pkg and time stay null until submitLog fills them.
 */
public class LogInfo {
    public String code;
    public String msg;
    /**
     * Optional fields start as "" so a record that never calls the matching Builder method still
     * carries an empty string rather than null.
     */
    public String deviceid = "";
    public String userid = "";
    public String env = "";
    public String sendornot = "";
    public String paras = "";
    public String extramessage = "";
    public String sdkver;
    public String pkg;
    public String time;

    public static class Builder {
        private final LogInfo info = new LogInfo();

        public Builder(String code, String msg) {
            info.code = code;
            info.msg = msg;
        }

        public Builder deviceid(String deviceid) {
            info.deviceid = deviceid;
            return this;
        }

        public Builder userid(String userid) {
            info.userid = userid;
            return this;
        }

        public Builder env(String env) {
            info.env = env;
            return this;
        }

        public Builder sendornot(String sendornot) {
            info.sendornot = sendornot;
            return this;
        }

        /**
         * Replaces any earlier value instead of appending, so calling it twice keeps only the
         * second string.
         */
        public Builder addParas(String paras) {
            info.paras = paras;
            return this;
        }

        public Builder extramessage(String extramessage) {
            info.extramessage = extramessage;
            return this;
        }

        /**
         * Version, package and time are stamped only here; the time has 18 characters: 14 digits
         * from year to second, a dot and 3 digits of milliseconds. The Builder is not reset, so a
         * second call hands the same LogInfo to saveCPLog again with a new time.
         */
        public void submitLog() {
            info.sdkver = MiguUtils.getSdkver();
            info.pkg = MiguUtils.getMyPackageName();
            info.time = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.CHINA).format(new Date());
            BIUtil.saveCPLog(info);
        }
    }
}
