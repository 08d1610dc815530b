package com.obvovo.gamepay;

public final class R {
  private R() {}

  public static final class color {
    public static final int black = 0x7f04001e;

    public static final int purple_200 = 0x7f040069;

    public static final int purple_500 = 0x7f04006a;

    public static final int purple_700 = 0x7f04006b;

    public static final int teal_200 = 0x7f04007a;

    public static final int teal_700 = 0x7f04007b;

    public static final int white = 0x7f04007f;

    private color() {}
  }

  public static final class drawable {
    public static final int migu_round_00d792_radus_16 = 0x7f06005b;

    public static final int migu_round_7f000000 = 0x7f06005c;

    public static final int migu_round_white_8dp = 0x7f06005d;

    private drawable() {}
  }

  public static final class id {
    public static final int migu_alipay = 0x7f07005c;

    public static final int migu_alipay_iv = 0x7f07005d;

    public static final int migu_back_iv = 0x7f07005e;

    public static final int migu_close_iv = 0x7f07005f;

    public static final int migu_content = 0x7f070060;

    public static final int migu_game_name_tv = 0x7f070061;

    public static final int migu_icon_alipay_selected = 0x7f070062;

    public static final int migu_icon_wx_selected = 0x7f070063;

    public static final int migu_login_back_iv = 0x7f070064;

    public static final int migu_login_close_iv = 0x7f070065;

    public static final int migu_login_title_tv = 0x7f070066;

    public static final int migu_login_webview = 0x7f070067;

    public static final int migu_pay_btn = 0x7f070068;

    public static final int migu_price_tv = 0x7f070069;

    public static final int migu_product_tv = 0x7f07006a;

    public static final int migu_title_tv = 0x7f07006b;

    public static final int migu_top_rl = 0x7f07006c;

    public static final int migu_web_close_iv = 0x7f07006d;

    public static final int migu_webview = 0x7f07006e;

    public static final int migu_wx_pay = 0x7f07006f;

    public static final int migu_wx_pay_iv = 0x7f070070;

    private id() {}
  }

  public static final class layout {
    public static final int migu_activity_web_login = 0x7f090023;

    public static final int migu_activity_web_pay = 0x7f090024;

    public static final int migu_dialog_message_pay = 0x7f090025;

    public static final int migu_progress_dialog = 0x7f090026;

    private layout() {}
  }

  public static final class mipmap {
    public static final int migu_back_black = 0x7f0a000d;

    public static final int migu_bg_cloud_pay_top = 0x7f0a000e;

    public static final int migu_close4 = 0x7f0a000f;

    public static final int migu_icon_alipay = 0x7f0a0010;

    public static final int migu_icon_dialog_close = 0x7f0a0011;

    public static final int migu_icon_message_pay_selected = 0x7f0a0012;

    public static final int migu_icon_message_pay_unselected = 0x7f0a0013;

    public static final int migu_icon_wx_pay = 0x7f0a0014;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 0x7f0b002a;

    private string() {}
  }

  public static final class style {
    public static final int MiguDialogTheme = 0x7f0c00a1;

    private style() {}
  }
}
