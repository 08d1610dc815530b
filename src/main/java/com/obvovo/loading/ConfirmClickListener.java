/*
 * Handles the pay button: dismisses the dialog first, then, if a callback is set, calls onConfirm
 * with the currently selected payType.
 */
package com.obvovo.loading;

import android.view.View;

public class ConfirmClickListener implements View.OnClickListener {

    public final PayDialog dialog;

    public ConfirmClickListener(PayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.onConfirm(dialog.payType);
        }
    }
}
