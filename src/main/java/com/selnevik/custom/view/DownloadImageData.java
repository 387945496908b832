package com.selnevik.custom.view;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file cache of image bytes, one file per name in the app's cache folder.
 */
public class DownloadImageData {

    private final File dir;

    public DownloadImageData(Context context) {
        dir = new File(context.getCacheDir(), "image_data");
    }

    /** The bytes saved under name, or null when there are none. */
    public byte[] readImage(String name) {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /** Saves data under name; null data saves nothing. */
    public void saveImage(String name, byte[] data) {
        if (data == null) {
            return;
        }
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        } catch (IOException e) {
            new File(dir, name).delete();
            e.printStackTrace();
        }
    }
}
