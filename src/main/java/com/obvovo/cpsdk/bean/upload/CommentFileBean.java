/*
 * Gson target for the resultData of the file check (FileExistsTask). status 1: the server already
 * holds this file (mediaId and mediaUrl are set); 0: part of its slices are held (patchIndex lists
 * their indexes); -1: nothing is held. fileId names the upload for the slice and merge requests.
 */
package com.obvovo.cpsdk.bean.upload;

import java.util.List;

public class CommentFileBean {
    public int status;//1:已上传 0:部分切片已上传 -1:未上传
    public String fileId;//文件上传标识
    public List<Integer> patchIndex;//已上传的切片序号
    public String mediaId;
    public String mediaUrl;
}
