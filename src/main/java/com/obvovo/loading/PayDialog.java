/*
 * Non-cancelable payment dialog that shows a game name, product text and price and lets the user
 * choose between WeChat and Alipay. onCreate sets the layout, then binds the views and attaches
 * the four click listeners. Those listeners read and write this dialog's public fields: payType
 * holds the current choice and callback receives the outcome. Order info can only be shown once
 * onCreate has run, that is after show().
 */
package com.obvovo.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.emagsoftware.gamehall.util.ResourceUtil;

import java.text.DecimalFormat;

public class PayDialog extends Dialog {

    public interface PayDialogCallback {

        void onConfirm(String payCode);

        void cancel();
    }

    public Context context;
    public TextView gameNameView;
    public View closeView;
    public TextView productView;
    public TextView priceView;
    public View wxPayView;
    public ImageView wxIconView;
    public View alipayView;
    public ImageView alipayIconView;
    public View payButton;
    /**
     * Default choice when the user confirms without tapping either option; the select listeners
     * only ever write "WX" or "AP".
     */
    public String payType = "WX";
    public PayDialogCallback callback;

    public PayDialog(Context context) {
        super(context, ResourceUtil.getStyleId("MiguDialogTheme"));
        this.context = context;
    }

    public final void initViews() {
        gameNameView = findViewById(ResourceUtil.getId("migu_game_name_tv"));
        closeView = findViewById(ResourceUtil.getId("migu_close_iv"));
        productView = findViewById(ResourceUtil.getId("migu_product_tv"));
        priceView = findViewById(ResourceUtil.getId("migu_price_tv"));
        wxPayView = findViewById(ResourceUtil.getId("migu_wx_pay"));
        wxIconView = findViewById(ResourceUtil.getId("migu_icon_wx_selected"));
        alipayView = findViewById(ResourceUtil.getId("migu_alipay"));
        alipayIconView = findViewById(ResourceUtil.getId("migu_icon_alipay_selected"));
        payButton = findViewById(ResourceUtil.getId("migu_pay_btn"));

        wxPayView.setOnClickListener(new WxSelectListener(PayDialog.this));
        alipayView.setOnClickListener(new AlipaySelectListener(PayDialog.this));
        payButton.setOnClickListener(new ConfirmClickListener(PayDialog.this));
        closeView.setOnClickListener(new CloseClickListener(PayDialog.this));
    }

    /**
     * 设置支付弹窗回调
     *
     * @param callback 回调
     */
    public void setCallback(PayDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置订单信息
     *
     * @param gameName  游戏名称
     * @param price     价格（单位：分）
     * @param attachMsg 附加信息
     */
    public void setOrderInfo(String gameName, double price, String attachMsg) {
        // The views stay null until onCreate runs, so a call made before show() is silently
        // dropped.
        if (gameNameView == null) return;
        gameNameView.setText(gameName);
        productView.setText(attachMsg);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Price is in cents: 1234 / 100 = 12.34, shown as ￥12.34; 5 gives ￥0.05, because the
        // format always keeps two decimals.
        priceView.setText("￥" + decimalFormat.format(price / 100));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("migu_dialog_message_pay"));

        // The back key and outside touches cannot dismiss the dialog, so only the close view or
        // the pay button ends it, each through its listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initViews();
    }

}
