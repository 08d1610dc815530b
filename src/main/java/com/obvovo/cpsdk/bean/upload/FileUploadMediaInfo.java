/*
 * The media record of an uploaded file: built from the check reply when the file is already
 * held, or read by Gson from the merge reply (PatchMergeTask). It is what
 * FileUploadPresenter.FileUploadCallBack.success receives.
 */
package com.obvovo.cpsdk.bean.upload;

public class FileUploadMediaInfo {
    public String mediaId;//媒体文件id
    public int type;//文件类型
    public String mediaUrl;//媒体文件地址
    public String coverUrl;//封面地址
}
