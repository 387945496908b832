package com.selnevik.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selnevik.MainApplication;

/**
 * Short toasts on the application context, so a screen that is closing can still show one. A call
 * from another thread is posted to the main thread.
 */
public class ToastUtil {

    public static void showToast(int resId) {
        showToast(MainApplication.getInstance().getString(resId));
    }

    public static void showToast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MainApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
