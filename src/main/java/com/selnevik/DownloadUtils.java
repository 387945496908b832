package com.selnevik;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A blocking HTTP download to a file, with the progress in percent. Run it on a worker thread.
 */
public class DownloadUtils {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public interface DownloadListener {
        /** 0 to 100, reported each time the percentage grows. */
        void downloading(int progress);

        void downloaded();
    }

    /**
     * Saves url into dest. With append the file's present bytes are kept and only the rest is
     * asked for (a Range request); a server that sends the whole file again starts it anew.
     * Throws on an HTTP error or a broken connection; dest may then hold a part.
     */
    public static void download(String url, File dest, boolean append, DownloadListener listener) throws IOException {
        long have = append && dest.exists() ? dest.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        if (have > 0) {
            conn.setRequestProperty("Range", "bytes=" + have + "-");
        }
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0;
            }
            long total = conn.getContentLength() < 0 ? -1 : have + conn.getContentLength();
            File dir = dest.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(dest, have > 0);
            try {
                byte[] buf = new byte[8192];
                long done = have;
                int last = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0 && listener != null) {
                        int percent = (int) (done * 100 / total);
                        if (percent > last) {
                            last = percent;
                            listener.downloading(percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (listener != null) {
            listener.downloaded();
        }
    }
}
