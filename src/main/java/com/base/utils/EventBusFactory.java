package com.base.utils;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

/**
 * The app's one event bus. Subscribers use the onEvent / onEventMainThread names.
 */
public class EventBusFactory extends EventBus {
    private static EventBusFactory instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventBusFactory getInstance() {
        if (instance == null) {
            instance = new EventBusFactory();
        }
        return instance;
    }

    public static void postEvent(Object event) {
        getInstance().post(event);
    }

    /**
     * Posts the event after the delay, from the main thread.
     */
    public void postDelayed(final Object event, long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        }, delayMillis);
    }
}
