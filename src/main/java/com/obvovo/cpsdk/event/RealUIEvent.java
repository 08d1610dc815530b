/*
 * The cpsdk API's answer to a real-name submit, handed through ObvoVo.updteRealUI to the
 * RealNameDialog: success closes the dialog, otherwise message (the server's words) is shown.
 */
package com.obvovo.cpsdk.event;

public class RealUIEvent {
    public boolean success;
    public String message;

    public RealUIEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
