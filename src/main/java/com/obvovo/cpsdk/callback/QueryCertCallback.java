/*
 * Answer of ObvoVo.queryUserCertification: whether the login user has passed real-name
 * certification, or why the query failed.
 */
package com.obvovo.cpsdk.callback;

public interface QueryCertCallback {

    /**
     * @param certified true: 已实名认证
     */
    void success(boolean certified);

    void fail(String code, String msg);
}
