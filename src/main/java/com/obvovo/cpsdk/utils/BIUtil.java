/*
 * Builds analytics event records and uploads them, and also posts SDK log and login-report
 * requests, all through HttpRequest.Builder. Every saveBIInfo variant wraps exactly one BIInfo in
 * a list and hands it to uploadActivityEvent. The short helpers feed the sixteen-argument form
 * with empty strings, and the string-based forms stamp opTime with the current local time. The
 * callbacks only call through to HttpCallBack and, for the login report, log the result.
 */
package com.obvovo.cpsdk.utils;

import android.util.Log;

import cn.emagsoftware.gamehall.model.bean.BI.BIInfo;
import cn.emagsoftware.gamehall.model.bean.BI.ExtraBean;
import cn.emagsoftware.gamehall.model.bean.BI.LocationLogEvent;
import cn.emagsoftware.gamehall.model.bean.rsp.BaseRspBean;

import com.google.gson.Gson;
import com.obvovo.cpsdk.bi.LogInfo;
import com.obvovo.cpsdk.bi.SimpleBIInfo;
import com.obvovo.cpsdk.http.HttpCallBack;
import com.obvovo.cpsdk.http.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BIUtil {
    /** 设置项：游戏启动上报（reportUserBehavior）的地址 */
    public static String REPORT_USER_BEHAVIOR_URL = "http://test-server.example/report/localReport/reportUserBehavior";

    /**
     * The passed object is uploaded as is; unlike the other overloads, no opTime is stamped here.
     */
    public static void saveBIInfo(SimpleBIInfo biInfo) {

        ArrayList<BIInfo> location = new ArrayList<>();
        location.add(biInfo);
        Log.e("经分_客户端事件_2", new Gson().toJson(biInfo));
        uploadActivityEvent(location);
    }

    /**
     * extraBean must be non-null and is changed in place: eventCode is written into its rese8
     * before it is attached.
     */
    public static void saveBIInfo(String eventName, String eventCode, ExtraBean extraBean) {

        BIInfo e = new BIInfo();
        e.setEventType(eventName);
        extraBean.setRese8(eventCode);
        // Formats as 14 digits, a dot and three millisecond digits in the device's default time
        // zone; Locale.CHINA fixes the symbols used.
        e.setOpTime(new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.CHINA).format(new Date(System.currentTimeMillis())));
        e.setExtra(extraBean);

        Log.e("经分_客户端事件_2", new Gson().toJson(e));

        ArrayList<BIInfo> location = new ArrayList<>();
        location.add(e);
        uploadActivityEvent(location);
    }

    /**
     * Fills topicIndex, topicName, labelName, keyword, rese1 and rese2 with empty strings.
     */
    public static void saveBIInfo(String eventType, String eventDesc, String rese8, String pageName, String page, String index, String gameId, String reason, String definition, String network) {

        saveBIInfo(eventType, eventDesc, rese8, pageName, page, index, gameId, reason, definition, network, "", "", "", "", "", "");
    }

    public static void saveBIInfo(String eventType, String eventDesc, String rese8, String pageName, String page, String index, String gameId, String reason, String definition, String network, String topicIndex, String topicName, String labelName, String keyword, String rese1, String rese2) {
        BIInfo e = new BIInfo();
        ExtraBean extraBean = new ExtraBean();
        extraBean.setPageName(pageName);
        extraBean.setPage(page);
        extraBean.setIndex(index);
        extraBean.setGameId(gameId);
        extraBean.setReason(reason);
        extraBean.setDefinition(definition);
        extraBean.setNetwork(network);
        extraBean.setTopicIndex(topicIndex);
        extraBean.setTopicName(topicName);
        extraBean.setLabelName(labelName);
        extraBean.setKeyword(keyword);
        extraBean.setRese1(rese1);
        extraBean.setRese2(rese2);
        // rese8 on the extra bean receives eventDesc, the same value stored in the event's own
        // eventDesc.
        extraBean.setRese8(eventDesc);

        e.setExtra(extraBean);
        e.setEventType(eventType);
        e.setEventDesc(eventDesc);
        e.setOpTime(new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.CHINA).format(new Date(System.currentTimeMillis())));
        Log.e("经分_客户端事件", new Gson().toJson(e));

        ArrayList<BIInfo> location = new ArrayList<>();
        location.add(e);
        uploadActivityEvent(location);
    }


    /**
     * Helper chain: saveBIInfoType adds an empty pageName, saveBIInfoPageName adds an empty
     * keyword, and this method leaves every other field empty.
     */
    public static void saveBIInfoKeyword(String eventType, String eventDesc, String pageName, String keyword) {
        saveBIInfo(eventType, eventDesc, "", pageName, "", "", "", "", "", "", "", "", "", keyword, "", "");
    }

    public static void saveBIInfoPageName(String eventType, String eventDesc, String pageName) {
        saveBIInfoKeyword(eventType, eventDesc, pageName, "");
    }

    public static void saveBIInfoType(String eventType, String eventDesc) {
        saveBIInfoPageName(eventType, eventDesc, "");
    }

    /**
     * 游戏关键点日志上报接口
     *
     * @param param
     */
    public static void saveCPLog(LogInfo param) {

        Logger.e("cpsdklog", new Gson().toJson(param));

        HttpCallBack<BaseRspBean> callback = new HttpCallBack<BaseRspBean>() {
            @Override
            public void success(BaseRspBean bean) {
                super.success(bean);
            }

            @Override
            public void fail(String code, String msg) {
                super.fail(code, msg);
            }
        };

        HttpRequest.Builder<BaseRspBean> builder = new HttpRequest.Builder<BaseRspBean>();

        // Both secret flags are off here, while uploadActivityEvent leaves them at the builder
        // defaults.
        builder.url(MiguUrl.SDK_LOG_URL)
                .requestSecret(false)
                .responseSecret(false)
                .params(param)
                .callBack(callback)
                .build()
                .request();

    }

    public static void uploadActivityEvent(final ArrayList<BIInfo> location) {
        LocationLogEvent data = new LocationLogEvent();
        // The list becomes the location field of the request body.
        data.location = location;

        // A null or empty list sends nothing.
        if (location != null && location.size() != 0) {
            HttpCallBack<BaseRspBean> callback = new HttpCallBack<BaseRspBean>() {
                @Override
                public void success(BaseRspBean bean) {
                    super.success(bean);
                }
            };

            HttpRequest.Builder<BaseRspBean> builder = new HttpRequest.Builder<BaseRspBean>();


            // A relative path, unlike the full URL used by uploadLoginInfoLog.
            builder.url("/report/bilog/addClientEvent")
                    .params(data)
                    .callBack(callback)
                    .build()
                    .request();
        }

    }

    /**
     * Sends an empty-string body through the gameStartRequest builder option; the outcome is only
     * logged under "gameSubmit".
     */
    public static void uploadLoginInfoLog() {
        HttpCallBack<BaseRspBean> callback = new HttpCallBack<BaseRspBean>() {
            @Override
            public void success(BaseRspBean bean) {
                super.success(bean);
                Log.e("gameSubmit", bean.message);
            }

            @Override
            public void fail(String code, String msg) {
                super.fail(code, msg);
                Log.e("gameSubmit", msg);
            }

        };
        HttpRequest.Builder<BaseRspBean> builder = new HttpRequest.Builder<BaseRspBean>();
        builder.url(REPORT_USER_BEHAVIOR_URL)
                .gameStartRequest()
                .callBack(callback)
                .params("")
                .build()
                .request();


    }
}
