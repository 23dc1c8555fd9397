package com.dalnorix.data.acquisition.manager2.event;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands app events to every registered listener, on the dispatching thread. Listeners are held
 * weakly, since every page and play tracker registers itself.
 */
public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();
    private final CopyOnWriteArrayList<WeakReference<EventListener>> listeners = new CopyOnWriteArrayList<>();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void register(EventListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public void dispatch(int what) {
        for (Iterator<WeakReference<EventListener>> it = listeners.iterator(); it.hasNext(); ) {
            WeakReference<EventListener> ref = it.next();
            EventListener listener = ref.get();
            if (listener == null) {
                listeners.remove(ref);
            } else {
                listener.onEvent(what, null);
            }
        }
    }
}
