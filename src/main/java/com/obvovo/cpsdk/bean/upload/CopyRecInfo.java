/*
 * Gson target for the resultData of the copy-recognition upload (UploadInfoTask): the record the
 * server stored, with the same four fields the request sends.
 */
package com.obvovo.cpsdk.bean.upload;

public class CopyRecInfo {
    public String copyRecId;//文案识别id
    public String recInfo;//识别信息
    public String copyContent;//文案内容
    public int type;
}
