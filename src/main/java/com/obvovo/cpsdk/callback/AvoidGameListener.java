/*
 * Called by the ban dialog's button (LimitDialogManager.showAvoidDialog), so the game can quit
 * the banned account; without a listener the dialog finishes the activity itself.
 */
package com.obvovo.cpsdk.callback;

public interface AvoidGameListener {

    void avoidGame();
}
