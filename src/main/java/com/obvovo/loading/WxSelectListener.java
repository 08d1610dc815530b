/*
 * Click handler for the WeChat option of PayDialog: marks the WeChat icon selected and the Alipay
 * icon unselected, then sets the dialog's payType to "WX", which ConfirmClickListener later passes
 * to the callback.
 */
package com.obvovo.loading;

import android.view.View;

import cn.emagsoftware.gamehall.util.ResourceUtil;

public class WxSelectListener implements View.OnClickListener {

    public final PayDialog dialog;

    public WxSelectListener(PayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.wxIconView.setImageResource(ResourceUtil.getMipmapId("migu_icon_message_pay_selected"));
        dialog.alipayIconView.setImageResource(ResourceUtil.getMipmapId("migu_icon_message_pay_unselected"));
        dialog.payType = "WX";
    }
}
