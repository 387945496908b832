/*
 * Loads thumbnails in the background and shows them in ImageViews. DisplayImage records which URL
 * each view now wants, shows a loading drawable and queues a request on a stack. A single worker
 * thread waits on that stack, pops the newest request, and builds a bitmap from bytes saved under
 * the file name or from a frame taken from the URL. The bitmap is posted to the UI thread only if
 * the view still wants that same URL. The owner calls stopThread to end the worker.
 */
package com.selnevik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.chuango.ox.R;
import com.selnevik.custom.view.DownloadImageData;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class MyImageLoader {
    /**
     * Stack shared by the caller and the worker thread; every access to its stack is locked on the
     * stack itself.
     */
    public PhotosQueue photosQueue = new PhotosQueue();
    private PhotosLoader photoLoaderThread;
    private String imageUrl;
    private String imageName;
    private DownloadImageData downloadImageData;
    private Context context;
    /**
     * Weak keys let views that are no longer used drop out, and the synchronized wrapper covers
     * access from both the UI and the worker thread.
     */
    private Map<ImageView, String> map =
        Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public MyImageLoader(Context context) {
        this.context = context;
        photoLoaderThread = new PhotosLoader();
        photoLoaderThread.setPriority(Thread.NORM_PRIORITY);
        downloadImageData = new DownloadImageData(context);
    }

    //取图片,然后显示在ImageView 上
    public void DisplayImage(ImageView imageView, String fileName, String url) {

        // Recording the URL here makes any older request still running for this view get skipped
        // when it finishes.
        this.imageUrl = url;
        map.put(imageView, url);
        loadphoto(url, fileName, imageView);
        imageView.setImageResource(R.drawable.pt180_ic_replay_loadingbitmap);

    }

    //加载图片的函数
    public void loadphoto(String url, String fileName, ImageView imageView) {
        // Drops any queued request for the same view first, so only its latest URL is pending.
        photosQueue.Clean(imageView);
        PhotoInfo p = new PhotoInfo(url, fileName, imageView);
        // notifyAll under the same lock wakes the worker if it is waiting on an empty stack.
        synchronized (photosQueue.stack) {
            photosQueue.stack.push(p);
            photosQueue.stack.notifyAll();
        }

        // The thread is started on the first request only; calling start a second time would throw
        // IllegalThreadStateException.
        if (photoLoaderThread.getState() == Thread.State.NEW) {
            photoLoaderThread.start();
        }
    }

    /** For the owning screen when it closes: ends the loader thread, which waits for requests. */
    public void stopThread() {
        // Interrupting ends the worker: inside wait it throws InterruptedException, and otherwise
        // the check after the current item stops the loop.
        photoLoaderThread.interrupt();
    }

    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect here.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Returns a downscaled bitmap, or null when any step throws.
     */
    public Bitmap getBitmap(String fileName, String url) {
        Bitmap bitmap = null;
        try {
            // Saved bytes are used first; the frame is pulled from the URL only when nothing is
            // saved under this name.
            byte[] data = downloadImageData.readImage(fileName);
            if (data == null) {
                // The retriever is released in finally so it is freed even when setDataSource
                // fails.
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(url);
                    bitmap = media.getFrameAtTime();
                } finally {
                    media.release();
                }
                if (bitmap != null) {
                    data = Bitmap2Bytes(bitmap);
                }
                // Saves the PNG bytes so the next request for this name skips frame extraction.
                downloadImageData.saveImage(fileName, data);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds only the width and height are read, no pixels are decoded.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

            float height = options.outHeight;
            float width = options.outWidth;
            // Aims for about 100 px on the longer side: a 1280x720 image gives 1280 / 100 = 12.
            int inSampleSize = (int) ((height > width ? height : width) / 100);
            // Images under 100 px on both sides give 0, which is raised to 1 so they decode at
            // full size.
            if (inSampleSize <= 0) {
                inSampleSize = 1;
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        } catch (Exception e) {
            // On any failure the result is null, and BitmapDisplayer then keeps the loading
            // drawable in place.
            bitmap = null;
        }
        return bitmap;
    }

    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;

        public BitmapDisplayer(Bitmap b, ImageView i) {
            bitmap = b;
            imageView = i;
        }

        public void run() {
            // A null bitmap leaves whatever the view already shows.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    //任务队列
    public class PhotosQueue {
        /**
         * A stack, so the most recently requested image is loaded first.
         */
        private Stack<PhotoInfo> stack = new Stack<PhotoInfo>();

        //移除栈中该ImageView的待加载任务
        public void Clean(ImageView view) {
            synchronized (stack) {
                for (int i = 0; i < stack.size(); i++) {
                    if (stack.get(i).imageView == view) {
                        stack.remove(i);
                    }
                }
            }
        }

        public void CleanFileName(String fileName) {
            synchronized (stack) {
                for (int i = 0; i < stack.size(); i++) {
                    // Compares names with null handled, so a null name matches only requests whose
                    // name is also null.
                    if (fileName == null ? stack.get(i).imageName == null : fileName.equals(stack.get(i).imageName)) {
                        stack.remove(i);
                    }
                }
            }
        }
    }

    class PhotosLoader extends Thread {
        public void run() {
            try {
                while (true) {
                    //检查栈中是否存在图片信息
                    synchronized (photosQueue.stack) {
                        // Waits only while the stack is empty; loadphoto's notifyAll wakes it.
                        if (photosQueue.stack.size() == 0) {
                            photosQueue.stack.wait();
                        }
                    }
                    if (photosQueue.stack.size() != 0) {
                        PhotoInfo photoInfo = null;
                        synchronized (photosQueue.stack) {
                            photoInfo = photosQueue.stack.pop();
                        }
                        Bitmap bmp = getBitmap(photoInfo.imageName, photoInfo.url);

                        // The view's current URL decides whether this result is still wanted.
                        String myTag = map.get(photoInfo.imageView);

                        if (myTag != null && myTag.equals(photoInfo.url)) {
                            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoInfo.imageView);
                            //显示图片的Activity
                            Activity a = (Activity) photoInfo.imageView.getContext();
                            // Assumes the view's context is an Activity, since the cast throws
                            // otherwise; setImageBitmap must run on the UI thread.
                            a.runOnUiThread(bd);
                        }
                    }

                    // interrupted() also clears the flag, so an interrupt that arrives between
                    // items ends the loop here.
                    if (Thread.interrupted()) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    //需要保存的变量
    private class PhotoInfo {
        public String url;
        public String imageName;
        public ImageView imageView;

        /**
         * Arguments come in the order URL, file name, view, which is not the order the fields are
         * set.
         */
        public PhotoInfo(String u, String i, ImageView v) {
            url = u;
            imageView = v;
            imageName = i;
        }
    }
}
