/*
 * 文件上传第一步：检查服务端是否已有此文件。POST /upload/checkFile，请求体
 * {"type","fileName","fileSize","fileMd5","sectionCount","scene"}；回复的 resultData 转成
 * CommentFileBean（status 1 已有，0 部分切片已有，-1 没有）。
 */
package com.obvovo.cpsdk.task;

import com.google.gson.Gson;
import com.obvovo.cpsdk.bean.upload.CommentFileBean;
import com.obvovo.cpsdk.http.CpNetTask;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only builds the request body; sending and result delivery come from CpNetTask, which converts
 * resultData into CommentFileBean.
 */
public class FileExistsTask extends CpNetTask {

    public FileExistsTask(int type, String fileName, long fileSize, String fileMd5, int sectionCount, int scene) {
        super("/upload/checkFile", CommentFileBean.class);
        // LinkedHashMap keeps the JSON keys in the order they are put below.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("type", type);
        body.put("fileName", fileName);
        // fileSize is a long, so files over 2 GB still report their exact size.
        body.put("fileSize", fileSize);
        body.put("fileMd5", fileMd5);
        body.put("sectionCount", sectionCount);
        body.put("scene", scene);
        setRequestBody(new Gson().toJson(body));
    }
}
