package com.dalnorix.data.acquisition.manager2.event;

/**
 * Receives the SDK's app events: 0 app start, 1 app exit, 16 background, 17 foreground.
 */
public interface EventListener {
    void onEvent(int what, Object data);
}
