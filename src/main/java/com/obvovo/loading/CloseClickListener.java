/*
 * Handles the close view: dismisses the dialog and, when a callback is set, reports cancellation;
 * with no callback the dialog just closes.
 */
package com.obvovo.loading;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {

    public final PayDialog dialog;

    public CloseClickListener(PayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.cancel();
        }
    }
}
