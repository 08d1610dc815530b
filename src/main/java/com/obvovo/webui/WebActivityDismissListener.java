/*
 * Click handler that finishes the payment web activity, behaving exactly like
 * WebActivityCloseListener and reporting no result.
 */
package com.obvovo.webui;

import android.view.View;

import cn.emagsoftware.gamehall.ui.activity.WebActivity;

public class WebActivityDismissListener implements View.OnClickListener {

    public final WebActivity activity;

    public WebActivityDismissListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
