/*
 * The game's login listener (MiguSdk.setmLogincallback): success with the login result, or fail
 * with one of ErrorRecord's codes and a message.
 */
package com.obvovo.cpsdk.callback;

import com.obvovo.cpsdk.bean.LoginReplyBean;

public interface LoginListener {
    void success(LoginReplyBean reply);

    void fail(String code, String msg);
}
