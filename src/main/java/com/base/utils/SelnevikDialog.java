/*
 * Shows app-wide dialogs on the activity that FGI.INSTANCE.getActivity() returns: a shared warning
 * dialog, a full-screen dismissable notice, and a non-cancelable loading dialog with an optional
 * timer in the nested showUploading. The warning dialog lives in one static field, so a call made
 * while it is showing replaces its content and listeners instead of opening a second one. Closing
 * or dismissing the warning dialog also closes the loading dialog. showUploading keeps one loading
 * dialog, one timer task, the activity to finish and an active flag in static fields. Every show
 * path first calls init or initsc, which cancels the previous timer and dismisses the previous
 * dialog. The timed variants differ only in what happens when the time runs out before close(): a
 * notice, finishing an activity with a message, a callback, or nothing.
 */
package com.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.base.R;

public class SelnevikDialog {

    public static String TAG = "NoticeDialog-->";
    private static AlertDialog.Builder builder;
    /**
     * The warning dialog shared by showDialog(Context, String, String), showDialog(Context, int,
     * int) and showExitLoginDialog; it is recreated only when absent or no longer showing.
     */
    private static AlertDialog customDialog;


    /**
     * A String message goes to the full-screen notice layout, while an int message id goes to the
     * shared warning dialog.
     */
    public static void showMessageDialog(String msg) {
        showDialog(FGI.INSTANCE.getActivity(), R.string.selnevik_note, msg);
    }

    public static void showMessageDialog(int msg) {
        showDialog(FGI.INSTANCE.getActivity(), R.string.selnevik_note, msg);
    }


    public static void showDialog(Context context, String title, String msg) {
        // If the dialog is already showing, it is reused: its content view is set again and its
        // listeners are replaced below.
        if (customDialog == null || !customDialog.isShowing()) {
            customDialog = new AlertDialog.Builder(FGI.INSTANCE.getActivity()).create();
            customDialog.show();
        }
        // Here an outside tap does not dismiss the dialog, unlike the int and exit-login variants.
        customDialog.setCanceledOnTouchOutside(false);
        Window window = customDialog.getWindow();
        // Content is set after show(), because AlertDialog installs its own layout when first
        // shown and would replace a layout set earlier.
        window.setContentView(R.layout.selnevik_dialog_warning);
        Button btn_cancel = (Button) window.findViewById(R.id.custom_dialog_ok);
        TextView remind_text = window.findViewById(R.id.remind_text);
        TextView remind_Title = window.findViewById(R.id.remind_Title);
        remind_text.setText(msg);
        remind_Title.setText(title);
        // An empty title falls back to the default note string.
        if (title.equals("")) {
            remind_Title.setText(FGI.INSTANCE.getActivity().getString(R.string.selnevik_note));
        }
        RelativeLayout remind_dialog = window.findViewById(R.id.remind_dialog);
        remind_dialog.setVisibility(View.GONE);
        // This is the only warning variant that makes view_2 visible.
        window.findViewById(R.id.view_2).setVisibility(View.VISIBLE);

        // OK dismisses both this dialog and any loading dialog.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploading.close();
                customDialog.dismiss();
            }
        });
        // Any other way of dismissing this dialog also closes the loading dialog. After OK,
        // close() therefore runs twice; the second call finds no showing dialog and only clears
        // the flag again.
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showUploading.close();
            }
        });

    }


    /**
     * Builds a new Dialog on every call rather than reusing customDialog, so repeated calls stack
     * notices. It does not touch the loading dialog.
     */
    private static void showDialog(Context context, int title, String msg) {
        final Dialog build = new Dialog(FGI.INSTANCE.getActivity(),
                R.style.dialog);
        build.show();
        Window window = build.getWindow();
        // The semi-transparent colour on the decor view, together with the match-parent layout,
        // dims the whole screen behind the notice.
        window.getDecorView().setBackgroundColor(ContextCompat.getColor(FGI.INSTANCE.getActivity(), R.color.color_a0000000));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_time_out_dialog);
        TextView textTips = ((TextView) build
                .findViewById(R.id.login_wifi_others));
        textTips.setText(msg);
        build.setCanceledOnTouchOutside(true);
        Button wifi_other_dialog_CANCEL_md = (Button) build
                .findViewById(R.id.wifi_other_dialog_CANCEL_1);

        wifi_other_dialog_CANCEL_md
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        build.dismiss();
                    }
                });
    }


    /**
     * Works like the String-titled warning variant but takes a resource id for the text, lets an
     * outside tap dismiss the dialog and hides view_2.
     */
    private static void showDialog(Context context, int title, int msg) {
        if (customDialog == null || !customDialog.isShowing()) {
            customDialog = new AlertDialog.Builder(FGI.INSTANCE.getActivity()).create();
            customDialog.show();
        }
        customDialog.setCanceledOnTouchOutside(true);
        Window window = customDialog.getWindow();
        window.setContentView(R.layout.selnevik_dialog_warning);
        Button btn_cancel = (Button) window.findViewById(R.id.custom_dialog_ok);
        TextView remind_text = window.findViewById(R.id.remind_text);
        remind_text.setText(msg);
        RelativeLayout remind_dialog = window.findViewById(R.id.remind_dialog);
        remind_dialog.setVisibility(View.GONE);
        window.findViewById(R.id.view_2).setVisibility(View.GONE);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploading.close();
                customDialog.dismiss();
            }
        });
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showUploading.close();
            }
        });

    }

    /**
     * Only the OK button finishes the given activity. Dismissing by an outside tap closes the
     * dialog and the loading dialog but leaves the activity open.
     */
    public static void showExitLoginDialog(String msg, final Activity activity) {
        if (customDialog == null || !customDialog.isShowing()) {
            customDialog = new AlertDialog.Builder(FGI.INSTANCE.getActivity()).create();
            customDialog.show();
        }
        customDialog.setCanceledOnTouchOutside(true);
        Window window = customDialog.getWindow();
        window.setContentView(R.layout.selnevik_dialog_warning);
        Button btn_cancel = (Button) window.findViewById(R.id.custom_dialog_ok);
        TextView remind_text = (TextView) window.findViewById(R.id.remind_text);
        remind_text.setText(msg);
        RelativeLayout remind_dialog = (RelativeLayout) window.findViewById(R.id.remind_dialog);
        remind_dialog.setVisibility(View.GONE);
        window.findViewById(R.id.view_2).setVisibility(View.GONE);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploading.close();
                customDialog.dismiss();
                activity.finish();
            }
        });
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showUploading.close();
            }
        });
    }


    /**
     * 等待提示Dialog及其超时任务
     *
     */
    public static class showUploading {

        /**
         * Dialog和超时任务
         */
        private static Dialog dialog;
        /**
         * Activity finished when a timed show expires. init clears it, so only the show overloads
         * that take an activity set it after init.
         */
        public static Activity act;
        /**
         * The current timer task, cancelled by init, initsc and close.
         */
        public static AsyncTask<Void, Void, Void> thread;
        /**
         * True while a show is active. close() clears it so that a timer finishing later takes no
         * action.
         */
        public static boolean boolTishi;


        /**
         * 初始化Dialog
         */
        private static void init() {
            // Any earlier loading dialog is dismissed and dropped, so at most one is shown. A
            // previous timer is cancelled here.
            act = null;
            // cancel(true) interrupts the sleep, and a cancelled AsyncTask skips onPostExecute, so
            // the old timer never runs its timeout action.
            if (thread != null) {
                thread.cancel(true);
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;

            // With no current activity, dialog stays null; every caller calls a method on it right
            // after, so a current activity is required.
            if (FGI.INSTANCE.getActivity() == null) {
                return;
            }
            dialog = new Dialog(FGI.INSTANCE.getActivity(), R.style.myDialog);
            dialog.addContentView(LayoutInflater.from(FGI.INSTANCE.getActivity())
                            .inflate(R.layout.selnevik_dialog_uploading, null),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            // Returning true consumes every key, including back. Together with
            // setCancelable(false), this means only close() or a later init removes the dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    android.util.Log.d(TAG, "KeyCode=" + keyCode);
                    return true;
                }
            });

            dialog.setCancelable(false);


        }

        /**
         * time is in milliseconds for Thread.sleep. For example, show(10000) shows the loading
         * dialog; if close() has not been called 10 s later, it closes it and opens the timeout
         * notice.
         */
        public static void show(final int time) {
            init();
            dialog.show();
            boolTishi = true;
            thread = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    // Both checks are needed: boolTishi is false after close(), and the dialog is
                    // not showing after an outside dismissal.
                    if (dialog.isShowing() && boolTishi) {

                        showUploading.close();
                        showTimeOutBuild();
                    }
                }
            };
            // Runs on the pool executor instead of AsyncTask's default serial one, so this sleep
            // does not wait behind other AsyncTasks.
            thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Works like init but inflates the cloud loading layout; used only by selnevik_cloud_show,
         * which has no timer.
         */
        private static void initsc() {
            act = null;
            if (thread != null) {
                thread.cancel(true);
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;

            if (FGI.INSTANCE.getActivity() == null) {
                return;
            }
            dialog = new Dialog(FGI.INSTANCE.getActivity(), R.style.myDialog);
            dialog.addContentView(LayoutInflater.from(FGI.INSTANCE.getActivity())
                            .inflate(R.layout.selnevik_cloud_dialog_uploading, null),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    android.util.Log.d(TAG, "KeyCode=" + keyCode);
                    return true;
                }
            });

            dialog.setCancelable(false);


        }

        /**
         * The same full-screen notice as showDialog(Context, int, String) without setting any
         * text, shown when a plain show(time) expires.
         */
        private static void showTimeOutBuild() {
            final Dialog build = new Dialog(FGI.INSTANCE.getActivity(),
                    R.style.dialog);
            build.show();
            Window window = build.getWindow();
            window.getDecorView().setBackgroundColor(ContextCompat.getColor(FGI.INSTANCE.getActivity(), R.color.color_a0000000));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            window.setContentView(R.layout.selnevik_time_out_dialog);
            build.setCanceledOnTouchOutside(true);
            Button wifi_other_dialog_CANCEL_md = (Button) build
                    .findViewById(R.id.wifi_other_dialog_CANCEL_1);

            wifi_other_dialog_CANCEL_md
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            build.dismiss();
                        }
                    });
        }

        /**
         * 显示dialog，超时后关闭当前Activity
         */
        public static void show(final int time, final Activity act) {
            // init resets act to null, so the activity is stored only after it.
            init();
            dialog.show();
            boolTishi = true;
            showUploading.act = act;
            thread = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    if (dialog.isShowing() && boolTishi) {

                        showUploading.close();

                        // The activity is finished first; the message then goes on whatever
                        // activity FGI reports at that moment.
                        if (showUploading.act != null) {
                            showUploading.act.finish();
                            SelnevikDialog.showMessageDialog(R.string.chaoshi);
                        }
                    }
                }
            };
            thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Works like show(time, act), and also calls the callback after the message. The callback
         * runs only when an activity was stored; otherwise the timeout only closes the dialog.
         */
        public static void show(final int time, final Activity act, final SelnevikDialogCallback callback) {
            init();
            dialog.show();
            boolTishi = true;
            showUploading.act = act;
            thread = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    if (dialog.isShowing() && boolTishi) {

                        showUploading.close();

                        if (showUploading.act != null) {
                            showUploading.act.finish();
                            SelnevikDialog.showMessageDialog(R.string.chaoshi);
                            callback.timeOut();
                        }
                    }
                }
            };
            thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * The callback runs on every timeout that reaches this point, after the timeout message is
         * shown.
         */
        public static void show(final int time, final SelnevikDialogCallback callback) {
            init();
            dialog.show();
            boolTishi = true;
            thread = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    if (dialog.isShowing() && boolTishi) {

                        showUploading.close();
                        SelnevikDialog.showMessageDialog(R.string.chaoshi);
                        callback.timeOut();
                    }
                }
            };
            thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * 显示dialog
         */
        public static void show() {
            // No timer is started, so the dialog stays until close() or the next show.
            init();
            if (!dialog.isShowing()) {
                dialog.show();
            }
            boolTishi = true;
        }

        /**
         * The cloud loading dialog has no timer and stays until close() or another show.
         */
        public static void selnevik_cloud_show() {
            initsc();
            if (!dialog.isShowing()) {
                dialog.show();
            }
            boolTishi = true;
        }

        /**
         * 显示Dialog，超时后只关闭Dialog
         */
        public static void showNoDialog(final int time) {
            // When the time runs out, the dialog is only closed, with no message, notice or
            // callback.
            init();
            dialog.show();
            boolTishi = true;
            thread = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    if (dialog.isShowing() && boolTishi) {

                        showUploading.close();
                    }
                }
            };
            thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * 关闭Dialog并停止超时任务
         */
        public static void close() {// 关闭Dialog
            // The flag is cleared even when no dialog is showing, which disarms any timer still
            // sleeping. The timer is cancelled only when a dialog was actually showing.
            boolTishi = false;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                if (thread != null) {
                    thread.cancel(true);
                }
            }
        }
    }
}
