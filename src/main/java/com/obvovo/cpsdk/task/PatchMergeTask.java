/*
 * 文件上传最后一步：请求服务端合并已上传的切片。POST /upload/patchMerge，请求体 {"fileId"}；
 * 回复的 resultData 转成 FileUploadMediaInfo（合并后的媒体记录）。
 */
package com.obvovo.cpsdk.task;

import com.google.gson.Gson;
import com.obvovo.cpsdk.bean.upload.FileUploadMediaInfo;
import com.obvovo.cpsdk.http.CpNetTask;

import java.util.Collections;

/**
 * Only builds the body; CpNetTask sends it and converts resultData into FileUploadMediaInfo.
 */
public class PatchMergeTask extends CpNetTask {

    public PatchMergeTask(String fileId) {
        super("/upload/patchMerge", FileUploadMediaInfo.class);
        // A single-entry map serializes to an object with one key, e.g. {"fileId":"abc"}.
        setRequestBody(new Gson().toJson(Collections.singletonMap("fileId", fileId)));
    }
}
