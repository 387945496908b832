/*
 * Stand-in for okhttputils' file callback (com.lzy.net:okhttputils, not served by any registry):
 * the body is written to destFileDir/destFileName, with the progress on the main thread. The file
 * is written under a temporary name and renamed once whole, so a broken or cancelled download
 * leaves no file under the final name. A cancelled call reports nothing.
 */
package com.lzy.okhttputils.callback;

import android.os.SystemClock;

import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * save runs on the network thread that got the response and copies the body in 8 KB reads, posting
 * progress at most every 200 ms. When the length is unknown (-1), the last report uses the bytes
 * read as the total. Every failure, including a non-2xx status, goes through postError. Both it
 * and the final onSuccess post to the main thread and skip cancelled calls.
 */
public abstract class FileCallback {
    private static final long PROGRESS_EVERY_MS = 200;

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onSuccess(File file, Call call, Response response);

    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }

    /**
     * progress runs from 0 to 1; networkSpeed is in bytes a second.
     */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public void postError(final Call call, final Response response, final Exception e) {
        if (call != null && call.isCanceled()) {
            return;
        }
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                onError(false, call, response, e);
            }
        });
    }

    public void save(final Call call, final Response response) {
        if (!response.isSuccessful()) {
            response.close();
            postError(call, response, new IOException("HTTP " + response.code()));
            return;
        }
        File dir = new File(destFileDir);
        dir.mkdirs();
        final File file = new File(dir, destFileName);
        File part = new File(dir, destFileName + ".part");
        long total = response.body().contentLength();
        long current = 0;
        long start = SystemClock.elapsedRealtime();
        long lastReport = 0;
        try {
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastReport >= PROGRESS_EVERY_MS) {
                        lastReport = now;
                        postProgress(call, current, total, now - start);
                    }
                }
            } finally {
                out.close();
                response.close();
            }
            if (file.exists()) {
                file.delete();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot rename " + part);
            }
        } catch (IOException e) {
            part.delete();
            postError(call, response, e);
            return;
        }
        postProgress(call, current, total < 0 ? current : total, SystemClock.elapsedRealtime() - start);
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    onSuccess(file, call, response);
                }
            }
        });
    }

    private void postProgress(final Call call, final long current, final long total, long elapsedMs) {
        final float progress = total > 0 ? (float) current / total : 0f;
        final long speed = elapsedMs > 0 ? current * 1000 / elapsedMs : 0;
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    downloadProgress(current, total, progress, speed);
                }
            }
        });
    }
}
