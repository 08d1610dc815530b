/*
 * Shows the anti-addiction dialogs over the game: the ban dialog (showAvoidDialog), and by type
 * the time-limit dialog (1), the no-pay-limit dialog (2) and the login-limit dialog (3), all in
 * layout cp_dialog_limit. One dialog per kind: showing a kind again while it is up only changes
 * its text. Ban and time-limit dialogs cannot be closed, their button hands over to the game's
 * AvoidGameListener / ExitgameListener (without one the activity is finished); the login-limit
 * button calls GuidLoginListener and gameLoginIn dismisses it; the no-pay-limit one just closes.
 * Must be called on the UI thread.
 */
package com.obvovo.cpsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obvovo.cpsdk.MiguSdk;
import com.obvovo.cpsdk.utils.Logger;
import com.obvovo.cpsdk.utils.ResourcesUtils;

import java.util.HashMap;
import java.util.Map;

public class LimitDialogManager {
    private static final String TAG = "LimitDialogManager";
    public static final int TYPE_TIME_LIMIT = 1;
    public static final int TYPE_NOPAY_LIMIT = 2;
    public static final int TYPE_LOGIN_LIMIT = 3;
    /** Key of the ban dialog in the dialog map. */
    private static final int TYPE_AVOID = 0;

    private static volatile LimitDialogManager instance;
    private final Map<Integer, Dialog> mDialogs = new HashMap<>();

    private LimitDialogManager() {
    }

    public static LimitDialogManager getInstance() {
        if (instance == null) {
            synchronized (LimitDialogManager.class) {
                if (instance == null) instance = new LimitDialogManager();
            }
        }
        return instance;
    }

    /**
     * 新的游戏Activity启动时调用: drops the dialogs that belong to an earlier activity.
     */
    public static void resetDialog() {
        if (instance != null) instance.destory();
    }

    public void destory() {
        for (Dialog d : mDialogs.values()) {
            try {
                if (d.isShowing()) d.dismiss();
            } catch (Exception e) {
                Logger.e(TAG, "dismiss fail:" + e);
            }
        }
        mDialogs.clear();
    }

    public void dismissLoginLimitDialog() {
        Dialog d = mDialogs.remove(TYPE_LOGIN_LIMIT);
        if (d != null && d.isShowing()) d.dismiss();
    }

    // 封号提示
    public void showAvoidDialog(final Activity activity, String msg) {
        show(activity, TYPE_AVOID, "账号已被封禁", msg, "退出游戏");
    }

    /**
     * @param type 1:游戏时长限制 2:充值限额 3:未登录限制
     */
    public void setandshowDialog(Activity activity, int type, String title, String msg) {
        String button;
        switch (type) {
            case TYPE_TIME_LIMIT:
                button = "退出游戏";
                break;
            case TYPE_LOGIN_LIMIT:
                button = "去登录";
                break;
            default:
                button = "我知道了";
                break;
        }
        show(activity, type, title, msg, button);
    }

    private void show(final Activity activity, final int type, String title, String msg, String button) {
        if (activity == null || activity.isFinishing()) {
            Logger.e(TAG, "no activity for limit dialog " + type);
            return;
        }
        Dialog dialog = mDialogs.get(type);
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            dialog = new Dialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ResourcesUtils.getLayoutId(activity, "cp_dialog_limit"));
            // Only the no-pay-limit notice may be closed with back; the others block the game.
            dialog.setCancelable(type == TYPE_NOPAY_LIMIT);
            dialog.setCanceledOnTouchOutside(false);
            mDialogs.put(type, dialog);
        }
        final Dialog shown = dialog;
        TextView tvTitle = dialog.findViewById(ResourcesUtils.getId(activity, "cp_limit_title"));
        tvTitle.setText(TextUtils.isEmpty(title) ? "温馨提示" : title);
        ((TextView) dialog.findViewById(ResourcesUtils.getId(activity, "cp_limit_msg"))).setText(msg);
        Button btn = dialog.findViewById(ResourcesUtils.getId(activity, "cp_limit_btn"));
        btn.setText(button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(activity, type, shown);
            }
        });
        if (!dialog.isShowing()) dialog.show();
    }

    private void onButton(Activity activity, int type, Dialog dialog) {
        switch (type) {
            case TYPE_AVOID:
                if (MiguSdk.getmAvoidGameListener() != null) MiguSdk.getmAvoidGameListener().avoidGame();
                else activity.finish();
                break;
            case TYPE_TIME_LIMIT:
                if (MiguSdk.getMexitgameListener() != null) MiguSdk.getMexitgameListener().exitGame();
                else activity.finish();
                break;
            case TYPE_LOGIN_LIMIT:
                // Stays up until gameLoginIn dismisses it.
                if (MiguSdk.getmGuidLoginListener() != null) MiguSdk.getmGuidLoginListener().guidLogin();
                break;
            default:
                mDialogs.remove(type);
                dialog.dismiss();
                break;
        }
    }
}
