/*
 * 切片上传：把一个切片文件以 multipart/form-data（字段 fileId、index，文件字段 file）POST 到给定
 * 地址，走 HttpRequest2 的 FILE 请求体（不加密、不解密、不加平台公共头）。回复为
 * {"returnCode":"000000","message":...,"resultData":...}：returnCode 为 "000000" 时回调
 * success(回复)，其它返回码或无法解析的回复回调 fail(code, message)，连接失败回调
 * connectFail(原因)。回调都在主线程，一次一个，调用方计数无需加锁。
 */
package com.obvovo.cpsdk.task;

import android.text.TextUtils;

import cn.emagsoftware.gamehall.model.bean.rsp.BaseRspBean;

import com.obvovo.cpsdk.http.HttpCallBack;
import com.obvovo.cpsdk.utils.Logger;
import com.obvovo.http.BodyType;
import com.obvovo.http.HttpRequest2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state apart from the lazily made instance, which getInstance creates under the class
 * lock.
 */
public class UploadFileUtil {
    private static final String TAG = "UploadFileUtil";
    private static UploadFileUtil instance;

    public static synchronized UploadFileUtil getInstance() {
        if (instance == null) {
            instance = new UploadFileUtil();
        }
        return instance;
    }

    /**
     * 上传一个文件切片，tag 只用于日志
     */
    public void uploadFile(final String tag, String url, String filePath, int index, String fileId, final HttpCallBack callBack) {
        // Form fields: a null fileId becomes "", and index is sent as decimal text, e.g. 3 becomes
        // "3".
        Map<String, String> params = new HashMap<>();
        params.put("fileId", fileId == null ? "" : fileId);
        params.put("index", String.valueOf(index));

        HttpRequest2.Builder builder = new HttpRequest2.Builder();
        builder.setUrl(url).setParams(params);
        // The chunk file is attached as the multipart file part alongside these fields.
        builder.bodyType = BodyType.FILE;
        builder.file = new File(filePath);
        builder.encrypt = false;
        builder.decrypt = false;
        builder.skipHeaders = true;
        // The inner callback parses the reply as BaseRspBean and adapts it to the caller's
        // callback; the caller's success receives that BaseRspBean.
        builder.setCallback(new HttpCallBack<BaseRspBean>() {
            @Override
            public void success(BaseRspBean rsp) {
                if (callBack == null) {
                    return;
                }
                // Only an exact returnCode of "000000" counts as success; e.g. "000001" with
                // message m calls fail("000001", m), and a null reply calls fail("", "").
                if (rsp != null && TextUtils.equals("000000", rsp.returnCode)) {
                    callBack.success(rsp);
                } else {
                    callBack.fail(rsp == null ? "" : rsp.returnCode, rsp == null ? "" : rsp.message);
                }
            }

            @Override
            public void fail(String code, String msg) {
                // tag appears only in these log lines.
                Logger.e(TAG, tag + " upload fail:" + code + "," + msg);
                if (callBack != null) {
                    callBack.fail(code, msg);
                }
            }

            @Override
            public void connectFail(String msg) {
                Logger.e(TAG, tag + " upload connect fail:" + msg);
                if (callBack != null) {
                    callBack.connectFail(msg);
                }
            }
        });
        builder.build().send();
    }
}
