/*
 * 接收 cpsdk 请求（CommNetTask / CpNetTask）的结果，在主线程回调。
 */
package com.obvovo.cpsdk.http;

public interface OnRequestListener {
    void onNetResult(CpNetResult result);
}
