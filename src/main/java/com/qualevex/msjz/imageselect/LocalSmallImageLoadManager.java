/*
 * Loads thumbnails for local image paths on a background task and keeps soft references to the
 * most recent results. setImageViewImage tags the view with its path, shows a loading placeholder,
 * and calls loadBitmap, which returns a cached bitmap or queues the view's callback under that
 * path. Only the first request for a path starts a LocalSmallImageLoadTask, and later requests for
 * the same path join its queue. When decoding succeeds, the bitmap is cached and a message to the
 * static handler runs every queued callback for the path, then drops the queue.
 */
package com.qualevex.msjz.imageselect;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.app.MyApp;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalSmallImageLoadManager {
    private static LocalSmallImageLoadManager instance;
    /**
     * Static maps, replaced each time the constructor runs, and so shared by whichever instance
     * exists.
     */
    private static HashMap<String, SoftReference<Bitmap>> imageCache;
    private static HashMap<String, ArrayList<ImageCallback>> downloadTaskCache;
    /**
     * Cached paths from oldest to newest, used to evict the oldest entry first.
     */
    private final ArrayList<String> urlCaches;

    private LocalSmallImageLoadManager() {
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        downloadTaskCache = new HashMap<String, ArrayList<ImageCallback>>();
        urlCaches = new ArrayList<>();
    }

    public static LocalSmallImageLoadManager getInstance() {

        if (instance == null) {
            synchronized (LocalSmallImageLoadManager.class) {
                instance = new LocalSmallImageLoadManager();
            }
        }
        return instance;
    }

    public void setImageViewImage(String url, ImageView imageView) {
        if (null == url) {
            // Clearing the tag stops an earlier pending load for this view from painting over the
            // placeholder.
            imageView.setTag(null);
            imageView.setImageResource(R.drawable.cover_loading);
            return;
        }
        // The tag marks which path this view wants now, and the callback checks it before
        // painting.
        imageView.setTag(url);
        Bitmap bitmap = loadBitmap(url, new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                // Paints only if the view is still tagged with this path and visible, so a reused
                // grid cell does not show another path's thumbnail.
                if (null != imageView && null != bitmap && null != imageView.getTag() && imageView.getTag().equals(imageUrl) && imageView.getVisibility() == View.VISIBLE) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        // Null means a load was started or joined, so the placeholder stays until the callback
        // arrives.
        if (null == bitmap) {
            imageView.setImageResource(R.drawable.cover_loading);
        } else {
            imageView.setImageBitmap(bitmap);
        }

    }

    /**
     * Returns the cached bitmap, or null after it starts or joins a load. With a null callback it
     * still starts a task, but the handler then finds no queue and delivers nothing.
     */
    public synchronized Bitmap loadBitmap(final String imageUrl, ImageCallback imageCallback) {
        if (imageUrl == null) {
            return null;
        }
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
            // An entry whose bitmap has been collected is removed and the image is decoded again.
            if (softReference != null && softReference.get() != null) {
                return softReference.get();
            }
            imageCache.remove(imageUrl);
        }
        ArrayList<ImageCallback> imageCallbacks = downloadTaskCache.get(imageUrl);
        // The first caller for a path creates the queue and goes on to start the task; later
        // callers only join the queue and return.
        if (imageCallback != null && imageCallbacks == null) {
            ArrayList<ImageCallback> imageCallbackList = new ArrayList<>();
            imageCallbackList.add(imageCallback);
            downloadTaskCache.put(imageUrl, imageCallbackList);
        } else if (imageCallback != null) {
            imageCallbacks.add(imageCallback);
            return null;
        }
        // A new task is made for each path not already queued.
        LocalSmallImageLoadTask task = new LocalSmallImageLoadTask(MyApp.mInstance);
        task.setmListener(new LocalSmallImageLoadTask.OnListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (null != bitmap) {
                    // Eviction comes before the add, so at most 21 paths stay cached; a 22nd
                    // success removes the oldest first.
                    if (urlCaches.size() > 20) {
                        SoftReference<Bitmap> softReference = imageCache.get(urlCaches.get(0));
                        imageCache.remove(urlCaches.get(0));
                        urlCaches.remove(0);
                        if (null != softReference) {
                            softReference.clear();
                        }
                    }
                    urlCaches.add(imageUrl);
                    imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap)); //加入到内存缓存
                    //刷新图片
                    Message message = handler.obtainMessage(0, bitmap);
                    // The path travels in the message bundle so the handler can find its queue.
                    Bundle bundle = new Bundle();
                    bundle.putString("imageUrl", imageUrl);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    downloadTaskCache.remove(imageUrl);
                }

            }
        });
        try {
            // From API 12 on, tasks run in parallel on the pool executor; older versions use
            // execute.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
            } else {
                task.execute(imageUrl);
            }
        } catch (Exception e) {
            // If the task cannot start, its queue is dropped so a later request for the path
            // starts over.
            downloadTaskCache.remove(imageUrl);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Delivers the decoded bitmap to every callback queued for its path.
     */
    private static Handler handler = new Handler() {
        @Override
        public synchronized void handleMessage(Message msg) {
            String imageUrl = msg.getData().getString("imageUrl");
            ArrayList<ImageCallback> list = downloadTaskCache
                    .get(imageUrl);
            if (list == null) {
                return;
            }
            for (ImageCallback imageCallback : list) {
                if (imageCallback != null) {
                    imageCallback.imageLoaded((Bitmap) msg.obj, imageUrl);

                }
            }
            // The queue is dropped after delivery, so the next miss on this path starts a new
            // task.
            downloadTaskCache.remove(imageUrl);
        }

    };

    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap, String imageUrl);
    }

    /** 清除所有缓存图片 */
    public void clearAllImage() {
        // Clears only the tracked cached entries; pending queues in downloadTaskCache are kept.
        for (String url : urlCaches) {
            SoftReference<Bitmap> s = imageCache.get(url);
            imageCache.remove(url);
            if (null != s) {
                s.clear();
            }
        }
        urlCaches.clear();
    }

    /**
     * The next getInstance builds a new manager, whose constructor also replaces both static maps.
     */
    public void reset() {
        clearAllImage();
        instance = null;
    }
}
