/*
 * Called by the login-limit dialog's button (shown by the remaining-time task when nobody is
 * logged in), so the game can start its login; gameLoginIn then dismisses the dialog.
 */
package com.obvovo.cpsdk.callback;

public interface GuidLoginListener {

    void guidLogin();
}
