/*
 * 游戏更新检查：问 cpsdk 接口本应用是否有更新的安装包。POST /update/check，请求体
 * {"packageName","versionCode"}（本应用的包名和版本号）；回复的 resultData 转成 ApkUpdateBean
 * （有更新的强制版本时 forceUpgradeFlag 为 true，url 为下载地址）。
 */
package com.obvovo.cpsdk.task;

import android.app.Activity;

import com.google.gson.Gson;
import com.obvovo.cpsdk.bean.ApkUpdateBean;
import com.obvovo.cpsdk.http.CpNetTask;
import com.obvovo.cpsdk.utils.AppUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the body at construction and leaves sending to CpNetTask, which converts resultData into
 * ApkUpdateBean.
 */
public class MiguUpdateTask extends CpNetTask {

    public MiguUpdateTask(Activity activity) {
        super("/update/check", ApkUpdateBean.class);
        // LinkedHashMap keeps packageName before versionCode in the JSON.
        Map<String, Object> body = new LinkedHashMap<>();
        // Both values are read from AppUtil for the given activity once, when the task is created.
        body.put("packageName", AppUtil.getAppId(activity));
        body.put("versionCode", AppUtil.getVersionCode(activity));
        setRequestBody(new Gson().toJson(body));
    }
}
