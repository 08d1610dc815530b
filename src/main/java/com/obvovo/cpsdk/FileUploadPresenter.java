/*
 * Uploads one local file to a server and reports either a media record or a numeric error code
 * through FileUploadCallBack. uploadFile resets the shared counters and calls checkFileExists,
 * which sends the file's name, size, MD5 and slice count. The server's status decides the next
 * step: 1 finishes at once, -1 uploads every slice, and 0 uploads only the slices it lacks. Each
 * slice success raises uploadedSectionCount, and when it equals currentFileSectionCount,
 * patchMerge asks the server to join the slices. The check, slice and merge stages each retry
 * three times before failing. setFileUploadCallBack and setDebugEnv must be called before
 * uploadFile.
 */
package com.obvovo.cpsdk;

import android.text.TextUtils;

import com.obvovo.cpsdk.bean.upload.CommentFileBean;
import com.obvovo.cpsdk.bean.upload.CopyRecInfo;
import com.obvovo.cpsdk.bean.upload.FileUploadMediaInfo;
import com.obvovo.cpsdk.bi.LogInfo;
import com.obvovo.cpsdk.http.HttpCallBack;
import com.obvovo.cpsdk.http.CpNetResult;
import com.obvovo.cpsdk.http.OnRequestListener;
import com.obvovo.cpsdk.task.FileExistsTask;
import com.obvovo.cpsdk.task.PatchMergeTask;
import com.obvovo.cpsdk.task.UploadFileUtil;
import com.obvovo.cpsdk.task.UploadInfoTask;
import com.obvovo.cpsdk.utils.AppUtil;
import com.obvovo.cpsdk.utils.ErrorRecord;
import com.obvovo.cpsdk.utils.Logger;
import com.obvovo.cpsdk.utils.MD5Utils;
import com.obvovo.cpsdk.utils.MiguUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileUploadPresenter {
    private String TAG = "FileUpload";
    private FileUploadCallBack fileUploadCallBack;
    private int scene;

    public FileUploadPresenter() {

    }

    /**
     * 检查文件是否存在
     */
    private void checkFileExists(final String filePath, final int type, final int scene) {
        // File.length returns 0 for a missing file, so an empty path, a missing file and an empty
        // file all fail with code 4 before any request is sent.
        final File file = new File(filePath);
        if (TextUtils.isEmpty(filePath) || file.length() == 0) {
            if (fileUploadCallBack != null) {
                fileUploadCallBack.fail(ERRO_CODE_4);
            }
            Logger.e(TAG, "上传文件为空");
            return;
        }

        //超过5MB的文件拆分为切片上传
        ArrayList<File> fileList = new ArrayList<>();
        // The threshold is 5 * 1024 * 1024 = 5,242,880 bytes, so a file of exactly that size is
        // still sent as one slice.
        if (file.length() > 5 * AppUtil.ONE_M) {
            fileList = AppUtil.splitFile(filePath);
        } else {
            fileList.add(file);
        }
        // This is a final alias so that the anonymous listener below can capture the slice list.
        final ArrayList<File> sectionFiles = fileList;

        // Size and MD5 describe the whole file, not its slices, so the server can recognise a file
        // it already holds.
        long fileSize = file.length();
        String fileMd5 = MD5Utils.getFileMD5(file);
        String fileName = file.getName();
        // uploadSectionFile's success callback compares the finished-slice count against this
        // value to decide when to merge.
        currentFileSectionCount = sectionFiles.size();
        FileExistsTask task = new FileExistsTask(type, fileName, fileSize, fileMd5, currentFileSectionCount, scene);
        task.addHeader("userId", MiguUtils.getUserid());
        task.addHeader("gameId", MiguUtils.getMyPackageName());

        task.setDebugEnv(isDebugEnv);

        task.setOnRequestListener(new OnRequestListener() {
            @Override
            public void onNetResult(CpNetResult result) {
                if (result != null && result.isSuccess() && result.getData() != null) {
                    // A good response resets this file's check-retry budget, so later check
                    // failures start counting from zero again.
                    fileCheckTryMap.clear();//检查文件，上传成功，清空错误计数
                    final CommentFileBean commentFileBean = (CommentFileBean) result.getData();
                    int status = commentFileBean.status;
                    String fileId = commentFileBean.fileId;
                    Logger.e(TAG, "检查文件:" + filePath + "-status:" + status + "-patchIndexList:" + commentFileBean.patchIndex);
                    // The server already has the file, so the result is built from the check
                    // response, with an empty coverUrl, and no slice upload or merge happens.
                    if (status == 1) {//代表已成功上传此文件,可以获取mediaId;
                        FileUploadMediaInfo mediaInfo = new FileUploadMediaInfo();
                        mediaInfo.mediaId = commentFileBean.mediaId;
                        mediaInfo.type = type;
                        mediaInfo.mediaUrl = commentFileBean.mediaUrl;
                        mediaInfo.coverUrl = "";
                        if (fileUploadCallBack != null) {
                            fileUploadCallBack.success(mediaInfo);
                        }
                    } else {
                        if (status == -1) {//代表该文件没有上传
                            // The slice uploads are started one after another without waiting, and
                            // i is the slice position reported to the server.
                            for (int i = 0; i < sectionFiles.size(); i++) {
                                uploadSectionFile(sectionFiles.get(i).getPath(), i, fileId);
                                Logger.e(TAG, "开始上传文件切片:fileId:" + fileId + "-sectionIndex:" + i);
                            }
                        } else if (status == 0) {//代表该文件有部分片段未上传
                            List<Integer> patchIndexList = commentFileBean.patchIndex;
                            // patchIndex lists the slices the server already holds, and each of
                            // those only bumps the counter. For example, with 4 slices and
                            // patchIndex [0, 2], the counter reaches 2, slices 1 and 3 are sent,
                            // and their two successes bring it to 4, which triggers the merge. When
                            // the server holds every slice, the merge is requested at once.
                            for (int i = 0; i < sectionFiles.size(); i++) {
                                if (patchIndexList != null) {
                                    if (!patchIndexList.contains(i)) {//该部分尚未上传;
                                        Logger.e(TAG, "开始上传未完成文件切片:fileId:" + fileId + "-sectionIndex:" + i);
                                        uploadSectionFile(sectionFiles.get(i).getPath(), i, fileId);
                                    } else {
                                        uploadedSectionCount++;//该部分已上传，所以直接更新上传计数；
                                    }
                                }
                            }
                            if (uploadedSectionCount == currentFileSectionCount) {//服务器已有全部切片，直接合并；
                                uploadedSectionCount = 0;
                                patchMerge(fileId);
                            }
                        }
                    }
                } else {
                    // A null result, an unsuccessful result or one without data all lead to a
                    // retry of the whole check.
                    retryCheckFileExists(filePath, type, scene);
                }
            }
        });
        task.execute();
    }

    private void patchMerge(final String fileId) {
        PatchMergeTask task = new PatchMergeTask(fileId);
        task.addHeader("userId", MiguUtils.getUserid());
        task.addHeader("gameId", MiguUtils.getMyPackageName());

        task.setDebugEnv(isDebugEnv);

        task.setOnRequestListener(new OnRequestListener() {
            @Override
            public void onNetResult(CpNetResult result) {
                // A successful merge returns the final media record, which is passed on as the
                // upload result.
                if (result != null && result.isSuccess() && result.getData() != null) {
                    FileUploadMediaInfo fileUploadMediaInfo = (FileUploadMediaInfo) result.getData();
                    filePatchTryMap.clear();
                    Logger.e(TAG, "合并切片文件成功:fileId:" + fileId);
                    if (fileUploadCallBack != null) {
                        fileUploadCallBack.success(fileUploadMediaInfo);
                    }
                } else {
                    reTryPatchMerge(fileId);
                }
            }
        });
        task.execute();
    }

    /**
     * This counts check retries per file path and is read and written only by retryCheckFileExists
     * and the check listener.
     */
    HashMap<String, Integer> fileCheckTryMap = new HashMap<String, Integer>();
    final int currentCheckFileTryMaxCount = 3;

    /**
     * The first failure stores 1 and retries. The fourth failure raises the count to 4, which is
     * over the maximum of 3, so code 1 is reported. That allows four requests in all.
     */
    private void retryCheckFileExists(String filePath, int type, int scene) {
        if (fileCheckTryMap.containsKey(filePath)) {
            int tryCount = fileCheckTryMap.get(filePath);
            tryCount++;
            fileCheckTryMap.put(filePath, tryCount);
            if (tryCount > currentCheckFileTryMaxCount) {
                Logger.e(TAG, "检查文件接口请求失败");
                if (fileUploadCallBack != null) {
                    fileUploadCallBack.fail(ERRO_CODE_1);
                }
                return;
            }
        } else {
            fileCheckTryMap.put(filePath, 1);
        }
        int tryCount = fileCheckTryMap.get(filePath);
        Logger.e(TAG, "检查文件接口请求重试第" + tryCount + "次");
        checkFileExists(filePath, type, scene);
    }

    /**
     * This counts finished slices, not a position, and both the check listener and the slice
     * callbacks update it.
     */
    int uploadedSectionCount = 0;
    int currentFileSectionCount = 0;
    /**
     * This is keyed by slice index, so each slice of the current file has its own retry budget of
     * three.
     */
    HashMap<Integer, Integer> fileSectionTryMap = new HashMap<Integer, Integer>();
    final int currentFileSectionTryMaxCount = 3;

    /**
     * This follows the same counting as retryCheckFileExists: after the fourth failure of one
     * slice, code 2 is reported and no more retries are made for that slice.
     */
    private void reTryUploadSectionFile(String sectionFilePath, int sectionIndex, String fileId) {
        if (fileSectionTryMap.containsKey(sectionIndex)) {
            int tryCount = fileSectionTryMap.get(sectionIndex);
            tryCount++;
            fileSectionTryMap.put(sectionIndex, tryCount);
            if (tryCount > currentFileSectionTryMaxCount) {
                Logger.e(TAG, "上传文件切片失败");
                if (fileUploadCallBack != null) {
                    fileUploadCallBack.fail(ERRO_CODE_2);
                }
                return;
            }
        } else {
            fileSectionTryMap.put(sectionIndex, 1);
        }
        int tryCount = fileSectionTryMap.get(sectionIndex);
        Logger.e(TAG, "上传文件切片重试第" + tryCount + "次");
        uploadSectionFile(sectionFilePath, sectionIndex, fileId);
    }

    HashMap<String, Integer> filePatchTryMap = new HashMap<String, Integer>();
    final int currentPatchFileTryMaxCount = 3;

    /**
     * This is keyed by fileId. The fourth failed merge reports code 3.
     */
    private void reTryPatchMerge(String fileId) {
        if (filePatchTryMap.containsKey(fileId)) {
            int tryCount = filePatchTryMap.get(fileId);
            tryCount++;
            filePatchTryMap.put(fileId, tryCount);
            if (tryCount > currentPatchFileTryMaxCount) {
                Logger.e(TAG, "合并文件切片失败");
                if (fileUploadCallBack != null) {
                    fileUploadCallBack.fail(ERRO_CODE_3);
                }
                return;
            }
        } else {
            filePatchTryMap.put(fileId, 1);
        }
        int tryCount = filePatchTryMap.get(fileId);
        Logger.e(TAG, "合并文件切片重试第" + tryCount + "次");
        patchMerge(fileId);
    }

    /**
     * 上传文件
     */
    public void uploadFile(String filePath, int type, int scene) {
        //单文件上传
        fileCheckTryMap.clear();
        // All retry maps and slice counters are reset before the check, so state from an earlier
        // upload on this presenter does not carry over.
        fileSectionTryMap.clear();
        filePatchTryMap.clear();
        uploadedSectionCount = 0;
        currentFileSectionCount = 0;
        checkFileExists(filePath, type, scene);
    }

    /**
     * 异常返回码1:检查文件接口请求失败
     */
    private final int ERRO_CODE_1 = 1;
    /**
     * 异常返回码2:上传文件切片失败
     */
    private final int ERRO_CODE_2 = 2;
    /**
     * 异常返回码3:合并文件切片失败
     */
    private final int ERRO_CODE_3 = 3;
    /**
     * 异常返回码4:上传文件为空
     */
    private final int ERRO_CODE_4 = 4;

    /**
     * fail receives one of the ERRO_CODE values, 1 to 4, and success receives either the check
     * response's data or the merge result.
     */
    public interface FileUploadCallBack {
        void success(FileUploadMediaInfo fileUploadMediaInfo);

        void fail(int errorCode);
    }

    public void setFileUploadCallBack(FileUploadCallBack fileUploadCallBack) {
        this.fileUploadCallBack = fileUploadCallBack;
    }

    /**
     * 上传文案识别信息，结果通过callBack回调
     */
    public void uploadCopyRecInfo(String copyRecId, String recInfo, String copyContent, int type, final UploadCopyCallBack callBack) {
        // This request is independent of the file-upload state and answers only through the
        // callBack passed in.
        UploadInfoTask task = new UploadInfoTask(copyRecId, recInfo, copyContent, type);
        task.addHeader("userId", MiguUtils.getUserid());
        task.addHeader("gameId", MiguUtils.getMyPackageName());

        task.setDebugEnv(isDebugEnv);

        task.setOnRequestListener(new OnRequestListener() {
            @Override
            public void onNetResult(CpNetResult result) {
                if (result != null && result.isSuccess() && result.getData() != null) {
                    CopyRecInfo copyRecInfo = (CopyRecInfo) result.getData();
                    if (callBack != null) {
                        callBack.success(copyRecInfo);
                    }
                } else {
                    if (callBack != null) {
                        // The message is empty when there is no result, and otherwise it is
                        // result.toString(). The error log is submitted only when a callback is
                        // present.
                        String resData = "";
                        if (result != null) {
                            resData = result.toString();
                        }
                        new LogInfo.Builder(ErrorRecord.CODE_HTTPERR, ErrorRecord.MSG_HTTPERR).
                                userid(MiguUtils.getUserid()).
                                addParas("uploadCopyRecInfo" + ",pkg:" + MiguUtils.getMyPackageName())
                                .extramessage(resData).submitLog();

                        callBack.fail(resData);
                    }
                }
            }
        });
        task.execute();
    }

    public interface UploadCopyCallBack {
        void success(CopyRecInfo copyRecInfo);

        void fail(String message);
    }

    /**
     * The flag is read when each task is built and when the slice URL is chosen, so it applies
     * only to requests started later.
     */
    public void setDebugEnv(boolean debugEnv) {
        isDebugEnv = debugEnv;
    }

    /**
     * The same request tag is passed with every slice upload.
     */
    private final String mRequestTag = "uploadFileTag";

    /**
     * 切片上传的正式地址（设置项，宿主可在上传前改写）
     */
    public static String releaseUploadUrl = "https://upload.example/media/v1.0.2.5/patchUpload";

    private void uploadSectionFile(final String sectionFilePath, final int sectionIndex, final String fileId) {
        Logger.e(TAG, "uploadSectionFile start:fileId:" + fileId + "-sectionIndex:" + sectionIndex + "-sectionFilePath:" + sectionFilePath);

        // The release endpoint is used unless debug mode is on, and in debug mode isRunningLocal
        // picks between two debug hosts.
        String uploadURL = releaseUploadUrl;
        if (isDebugEnv) {
            if (MiguSdk.isRunningLocal()) {
                uploadURL = "http://203.0.113.10:7078/media/v1.0.2.5/patchUpload";
            } else {
                uploadURL = "http://172.18.171.132:7078/media/v1.0.2.5/patchUpload";
            }
        }

        UploadFileUtil.getInstance().uploadFile(mRequestTag, uploadURL, sectionFilePath, sectionIndex, fileId, new HttpCallBack() {
            @Override
            public void success(Object obj) {
                // Successes can arrive in any order, so only their count matters, not which slice
                // finished.
                uploadedSectionCount++;
                Logger.e(TAG, "上传切片文件成功:fileId:" + fileId + "-sectionIndex:" + sectionIndex);

                // When the last slice arrives, the counter and the slice retry map are reset
                // before the merge request.
                if (uploadedSectionCount == currentFileSectionCount) {//切片文件上传完成，进行合并请求；
                    uploadedSectionCount = 0;//计数重置
                    fileSectionTryMap.clear();//清空错误计数
                    patchMerge(fileId);
                }
            }

            @Override
            public void connectFail(String reason) {
                // A connection failure and any other failure both use the same per-slice retry
                // budget.
                reTryUploadSectionFile(sectionFilePath, sectionIndex, fileId);
            }

            @Override
            public void fail(String code, String msg) {
                reTryUploadSectionFile(sectionFilePath, sectionIndex, fileId);
            }
        });
    }

    private boolean isDebugEnv = false;
}
