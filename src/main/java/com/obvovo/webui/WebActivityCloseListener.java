/*
 * Click handler that only finishes the payment web activity; it reports nothing to any callback
 * before closing.
 */
package com.obvovo.webui;

import android.view.View;

import cn.emagsoftware.gamehall.ui.activity.WebActivity;

public class WebActivityCloseListener implements View.OnClickListener {

    public final WebActivity activity;

    public WebActivityCloseListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
