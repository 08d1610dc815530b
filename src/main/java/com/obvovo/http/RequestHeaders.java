/*
 * Adds identity, device and signing headers to every request that does not skip headers. Session
 * values come from SessionHolder, device and network facts from the utility classes, and free text
 * such as model, brand and carrier is URL-encoded. A millisecond timestamp and a six-digit random
 * number are then stamped. Those two, the body string and the AESSecretUtil.getSignKey value are
 * joined and passed through CodecUtils.encode to form the signature header. The params passed in
 * must therefore be exactly the body text that is sent.
 */
package com.obvovo.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.gamehall.util.AESSecretUtil;

import com.obvovo.config2.AppConfig;
import com.obvovo.config.SessionHolder;
import com.obvovo.util.CodecUtils;
import com.obvovo.util.DeviceUtils;
import com.obvovo.util.NetworkUtils;
import com.obvovo.util.ScreenUtils;
import com.obvovo.util.StringUtils;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.Request;

public class RequestHeaders {

    /**
     * params is the body string returned by buildBody; it is already encrypted when encryption is
     * on, and empty for GET, image and file requests.
     */
    public static void addHeaders(Request.Builder builder,String params) {
        builder.addHeader("userType", "0");
        builder.addHeader("identityId", "");
        builder.addHeader("passId", "");
        // userId is only sent when the session has one, whereas msisdn below is always sent and is
        // empty when unknown.
        if (!TextUtils.isEmpty(SessionHolder.getInstance().userId)) {
            builder.addHeader("userId", SessionHolder.getInstance().userId);
        }

        if (!TextUtils.isEmpty(SessionHolder.getInstance().cookie)) {
            try {
                // If encoding throws, the cookieMd5 header is silently left out.
                builder.addHeader("cookieMd5", URLEncoder.encode(SessionHolder.getInstance().cookie,"utf-8"));
            } catch (Exception e) {
                //do nothing
            }
        }

        if (!TextUtils.isEmpty(SessionHolder.getInstance().msisdn)) {
            builder.addHeader("msisdn", SessionHolder.getInstance().msisdn);
        } else {
            builder.addHeader("msisdn", "");
        }

        builder.addHeader("userIpv6", NetworkUtils.getIpv6());
        builder.addHeader("platform", "1");
        builder.addHeader("terminal", "1");
        builder.addHeader("engineRoom", "1");
        //获取设备唯一码
        String deviceId = "";
        // An empty device id falls back to ""; the value is filtered to letters and digits before
        // it is sent.
        if (!TextUtils.isEmpty(DeviceUtils.getDeviceId())) {
            deviceId = DeviceUtils.getDeviceId();
        }
        builder.addHeader("imei", StringUtils.filterAlphanumeric(deviceId));

        String model = "";
        try {
            // Encoded because OkHttp rejects non-ASCII header values; if encoding fails the header
            // is sent as an empty string.
            model = URLEncoder.encode(android.os.Build.MODEL,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.addHeader("model", model);
        builder.addHeader("screen", ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight());

        //运营商
        String networkOperator = NetworkUtils.getCarrier();
        //终端品牌
        String buildBrand =  Build.BRAND;
        // Both values share one try block. A failure on the carrier leaves both raw; a failure on
        // the brand after the carrier succeeded leaves only the brand raw.
        try {
            networkOperator=URLEncoder.encode(networkOperator,"utf-8");
            buildBrand=URLEncoder.encode(Build.BRAND,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.addHeader("brand", buildBrand);
        builder.addHeader("carrier", networkOperator);
        builder.addHeader("appVersion", AppConfig.sdkVersion);
        builder.addHeader("realAppVersion", StringUtils.nullToEmpty(DeviceUtils.getAppVersionName()));

        //android systemversion
        String systemversion = Build.VERSION.RELEASE;

        builder.addHeader("systemversion", systemversion);
        builder.addHeader("deviceid", SessionHolder.getInstance().deviceId);
        builder.addHeader("appchannel", AppConfig.channelName);
        Log.e("wwtest", "set http head,appchannel:" + AppConfig.channelName);

        builder.addHeader("networktype", NetworkUtils.getNetworkType());
        //获取上传时间戳
        Calendar calendar = Calendar.getInstance();
        // Formats as 17 digits, date-time down to milliseconds, in the device time zone. The same
        // string is sent as the time header and signed.
        SimpleDateFormat timeSdf = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS");
        String timeStr = timeSdf.format(calendar.getTime());
        if (!TextUtils.isEmpty(timeStr)) {
            builder.addHeader("time", timeStr);
        } else {
            builder.addHeader("time", "");
        }

        //六位随机数
        int randomDigit = 100000 + new SecureRandom().nextInt(900000);
        builder.addHeader("randomDigit", String.valueOf(randomDigit));
        builder.addHeader("peekaboo","1");

        // The signed text is time, random number, body, then key, with no separators; for a body
        // "{}" and random 123456 it is time + "123456{}" + key. A server check must join the parts
        // in this same order.
        String signature = timeStr + randomDigit + params;
        signature += AESSecretUtil.getSignKey();

        signature = CodecUtils.encode(signature);
        builder.addHeader("signature", signature);
        builder.addHeader("appType", AppConfig.platformId);
        builder.addHeader("headerrese1", "1");
    }

}
