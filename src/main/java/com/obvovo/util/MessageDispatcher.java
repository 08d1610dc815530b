/*
 * Process-wide Handler that passes each message on to a list of MessageListener objects. The
 * single instance is created lazily on the first getInstance call. Handler's no-argument
 * constructor binds to the calling thread's Looper, so that first call fixes the thread on which
 * listeners run.
 */
package com.obvovo.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * dispatches handler messages to the registered listeners
 */
public class MessageDispatcher extends Handler {

    public static MessageDispatcher instance;

    public List<MessageListener> listeners;

    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public void addListener(MessageListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are allowed: a listener added twice receives every message twice, and one
        // removeListener call removes only one copy.
        listeners.add(listener);
    }

    public void removeListener(MessageListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (listeners != null) {
            // iterate over a copy, listeners may remove themselves while handling
            for (MessageListener listener : new ArrayList<>(listeners)) {
                listener.handleMessage(msg);
            }
        }
    }

    public interface MessageListener {

        void handleMessage(Message msg);
    }
}
