package com.selnevik;

import android.app.Activity;

/**
 * The com.selnevik screens' handle on the app's one register of open activities,
 * com.base.AppManager, which the doorbell screens use too: finishing every other activity reaches
 * them as well.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        com.base.AppManager.INSTANCE.addActivity(activity);
    }

    public void removeActivity(Activity activity) {
        com.base.AppManager.INSTANCE.removeActivity(activity);
    }

    public void finishActivity(Activity activity) {
        removeActivity(activity);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every open activity except those of the class.
     */
    public void finishNotSpecifiedActivity(Class<?> cls) {
        com.base.AppManager.INSTANCE.finishNotSpecifiedActivity(cls);
    }
}
