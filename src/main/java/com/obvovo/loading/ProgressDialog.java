/*
 * Blocking loading dialog with the same theme as PayDialog: it sets its progress layout in
 * onCreate and disables the back key and outside touches, so it stays until code dismisses it.
 */
package com.obvovo.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.emagsoftware.gamehall.util.ResourceUtil;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, ResourceUtil.getStyleId("MiguDialogTheme"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("migu_progress_dialog"));

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
