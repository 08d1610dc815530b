/*
 * Click handler for the Alipay option, the mirror of WxSelectListener: swaps the two icons the
 * other way and sets the dialog's payType to "AP", the value ConfirmClickListener hands to the
 * callback.
 */
package com.obvovo.loading;

import android.view.View;

import cn.emagsoftware.gamehall.util.ResourceUtil;

public class AlipaySelectListener implements View.OnClickListener {

    public final PayDialog dialog;

    public AlipaySelectListener(PayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.wxIconView.setImageResource(ResourceUtil.getMipmapId("migu_icon_message_pay_unselected"));
        dialog.alipayIconView.setImageResource(ResourceUtil.getMipmapId("migu_icon_message_pay_selected"));
        dialog.payType = "AP";
    }
}
