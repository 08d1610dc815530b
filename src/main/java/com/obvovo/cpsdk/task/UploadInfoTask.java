/*
 * 上传文案识别信息。POST /upload/copyRecInfo，请求体
 * {"copyRecId","recInfo","copyContent","type"}；回复的 resultData 转成 CopyRecInfo（服务端保存的记录）。
 */
package com.obvovo.cpsdk.task;

import com.google.gson.Gson;
import com.obvovo.cpsdk.bean.upload.CopyRecInfo;
import com.obvovo.cpsdk.http.CpNetTask;

/**
 * Builds the body at construction; CpNetTask sends it and turns resultData into the same
 * CopyRecInfo type.
 */
public class UploadInfoTask extends CpNetTask {

    public UploadInfoTask(String copyRecId, String recInfo, String copyContent, int type) {
        super("/upload/copyRecInfo", CopyRecInfo.class);
        // The request is a CopyRecInfo too, so request and reply share the four keys; Gson by
        // default omits fields left null.
        CopyRecInfo info = new CopyRecInfo();
        info.copyRecId = copyRecId;
        info.recInfo = recInfo;
        info.copyContent = copyContent;
        info.type = type;
        setRequestBody(new Gson().toJson(info));
    }
}
