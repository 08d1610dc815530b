/*
 * 实名认证弹窗 (layout cp_dialog_realname): takes a name and an ID number and submits them for the
 * login user through MiguTaskManager.submitCertTask. The answer comes back as a RealUIEvent through
 * ObvoVo.updteRealUI into updateUI: success closes the dialog, a refusal shows the server's words
 * and lets the user submit again. Cannot be closed otherwise.
 */
package com.obvovo.cpsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovo.cpsdk.event.RealUIEvent;
import com.obvovo.cpsdk.task.MiguTaskManager;
import com.obvovo.cpsdk.utils.ResourcesUtils;

public class RealNameDialog {
    private final Dialog mDialog;
    private final EditText etName;
    private final EditText etIdCard;
    private final TextView tvTip;
    private final Button btnSubmit;

    public RealNameDialog(Activity activity) {
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(ResourcesUtils.getLayoutId(activity, "cp_dialog_realname"));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        etName = mDialog.findViewById(ResourcesUtils.getId(activity, "cp_realname_name"));
        etIdCard = mDialog.findViewById(ResourcesUtils.getId(activity, "cp_realname_idcard"));
        tvTip = mDialog.findViewById(ResourcesUtils.getId(activity, "cp_realname_tip"));
        btnSubmit = mDialog.findViewById(ResourcesUtils.getId(activity, "cp_realname_submit"));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String name = etName.getText().toString().trim();
        String idCard = etIdCard.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            tvTip.setText("请填写姓名和身份证号码");
            return;
        }
        tvTip.setText("");
        btnSubmit.setEnabled(false);
        MiguTaskManager.getInstance().submitCertTask(name, idCard);
    }

    public void show() {
        mDialog.show();
    }

    public void updateUI(RealUIEvent event) {
        btnSubmit.setEnabled(true);
        if (event.success) {
            mDialog.dismiss();
        } else {
            tvTip.setText(TextUtils.isEmpty(event.message) ? "实名认证失败" : event.message);
        }
    }
}
