/*
 * Called by the time-limit dialog's exit button (LimitDialogManager), so the game can save and
 * quit; without a listener the dialog finishes the activity itself.
 */
package com.obvovo.cpsdk.callback;

public interface ExitgameListener {

    void exitGame();
}
