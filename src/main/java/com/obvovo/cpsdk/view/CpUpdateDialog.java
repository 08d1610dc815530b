/*
 * 游戏更新弹窗: tells of a new version and, on its button, downloads the package through DownloadUtil
 * into UpdatePkgInfo's file with the progress shown, then opens the installer (AppUtil.installApp). After a
 * finished download the button installs again; after a failed one it downloads again. A forced update
 * cannot be dismissed (no back key, no touch outside).
 */
package com.obvovo.cpsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvovo.cpsdk.bean.UpdatePkgInfo;
import com.obvovo.cpsdk.utils.AppUtil;
import com.obvovo.cpsdk.utils.DownloadUtil;
import com.obvovo.cpsdk.utils.ResourcesUtils;

import java.io.File;

public class CpUpdateDialog extends Dialog {
    private final Activity mActivity;
    private final UpdatePkgInfo mPkgInfo;
    private final TextView mMsgTv;
    private final ProgressBar mProgress;
    private final Button mBtn;
    /**
     * Set only by onSuccess; with it set, the button installs instead of downloading again.
     */
    private boolean mDownloaded;

    public CpUpdateDialog(Activity activity, UpdatePkgInfo pkgInfo, boolean force) {
        super(activity);
        mActivity = activity;
        mPkgInfo = pkgInfo;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtils.getLayoutId(activity, "cp_dialog_update"));
        // 强制更新不可关闭
        setCancelable(!force);
        // A forced update also blocks outside touches; an optional one can be closed by back or by
        // touching outside.
        setCanceledOnTouchOutside(!force);
        mMsgTv = findViewById(ResourcesUtils.getId(activity, "cp_update_msg"));
        mProgress = findViewById(ResourcesUtils.getId(activity, "cp_update_progress"));
        mBtn = findViewById(ResourcesUtils.getId(activity, "cp_update_btn"));
        // A null versionName drops the version; otherwise the name follows a space in the message.
        String ver = pkgInfo.versionName == null ? "" : " " + pkgInfo.versionName;
        mMsgTv.setText(force ? "发现新版本" + ver + "，需要更新后才能继续游戏。" : "发现新版本" + ver + "，是否更新？");
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exists check means a package deleted after a successful download is fetched
                // again.
                if (mDownloaded && mPkgInfo.getApkFile().exists()) {
                    AppUtil.installApp(mActivity, mPkgInfo.getApkFile().getAbsolutePath());
                } else {
                    startDownload();
                }
            }
        });
    }

    private void startDownload() {
        // Stays disabled until the download ends, so a second tap cannot start a new download that
        // would cancel this one inside DownloadUtil.
        mBtn.setEnabled(false);
        mProgress.setProgress(0);
        mProgress.setVisibility(View.VISIBLE);
        mMsgTv.setText("正在下载 0%");
        // DownloadUtil posts these listener calls to the main thread, so the views can be changed
        // directly.
        DownloadUtil.getInstance().download(mPkgInfo.url, mPkgInfo.getApkFile(), new DownloadUtil.OnDownloadListener() {
            @Override
            public void onProgress(int percent) {
                mProgress.setProgress(percent);
                mMsgTv.setText("正在下载 " + percent + "%");
            }

            @Override
            public void onSuccess(File file) {
                mDownloaded = true;
                // Set to 100 here because progress stays at 0 when the server sends no length.
                mProgress.setProgress(100);
                mMsgTv.setText("下载完成，请安装新版本。");
                mBtn.setText("立即安装");
                mBtn.setEnabled(true);
                // Opens the installer at once; the button, now labelled 立即安装, can open it again.
                AppUtil.installApp(mActivity, file.getAbsolutePath());
            }

            @Override
            public void onFail(String msg) {
                // mDownloaded stays false, so the next tap calls startDownload again.
                mProgress.setVisibility(View.GONE);
                mMsgTv.setText("下载失败，请检查网络后重试。");
                mBtn.setText("重新下载");
                mBtn.setEnabled(true);
            }
        });
    }
}
