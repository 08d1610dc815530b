package com.obvovo.util;

import cn.emagsoftware.gamehall.model.bean.rsp.BaseRspBean;

import com.obvovo.http.MainThreadCallback;

/**
 * BI上报请求的回调
 */
public final class BiReportCallback extends
        MainThreadCallback<BaseRspBean> {


}
