/*
 * The game's ad listener (MiguSdk.setmAdvertcallback): success with the cloud's ad reply (eventType
 * 40001), or fail with one of ErrorRecord's codes and a message (send failure, failed reply, or
 * RUNONLY_CLOUD when the game runs locally).
 */
package com.obvovo.cpsdk.callback;

import com.obvovo.cpsdk.bean.AdvertReplyBean;

public interface AdvertListener {
    void success(AdvertReplyBean reply);

    void fail(String code, String msg);
}
