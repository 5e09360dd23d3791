/*
 * Loads remote images into ImageViews through an in-memory cache of soft references, and merges
 * simultaneous requests for the same URL into one download. setImageViewImage tags the view with
 * its URL and calls loadBitmap. A cached bitmap comes back at once; otherwise the callback is
 * queued under the URL in downloadTaskCache, and only the first request for that URL starts a
 * RemoteBigImageLoadTask. On success the bitmap is cached and a message goes to the static
 * handler, which calls each queued callback and then drops the queue. urlCaches keeps the order in
 * which URLs were cached, so the oldest entry can be evicted.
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

public class RemoteBigImageLoadManager {

	private static RemoteBigImageLoadManager instance;

	/**
	 * Keyed by URL. The values are soft references, so the garbage collector may free a bitmap
	 * under memory pressure; loadBitmap then removes the empty entry and downloads the image
	 * again.
	 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache;

	/**
	 * Maps a URL to the callbacks waiting on its download. A key being present means a download
	 * for that URL is already under way, so later callers only join the list.
	 */
	private static HashMap<String, ArrayList<ImageCallback>> downloadTaskCache;

	private static Handler handler = new Handler() {
		public synchronized void handleMessage(Message message) {
			// The URL comes from the message bundle and the bitmap from message.obj, both filled
			// in by onSuccess.
			final String imageUrl = message.getData().getString("imageUrl");
			ArrayList<ImageCallback> callBackList = downloadTaskCache.get(imageUrl);
			if (callBackList == null) {
				return;
			}
			for (ImageCallback imageCallback : callBackList) {
				if (imageCallback != null)
					imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
			// Removing the entry after dispatch lets a later loadBitmap start a new download if
			// the cached bitmap has since been freed.
			downloadTaskCache.remove(imageUrl);

		}
	};
	/**
	 * Cached URLs, oldest first; onSuccess evicts from the front and clearAllImage walks this
	 * list.
	 */
	private final ArrayList<String> urlCaches;

	public static RemoteBigImageLoadManager getInstance() {
		if (instance == null) {
			synchronized (RemoteBigImageLoadManager.class) {
				instance = new RemoteBigImageLoadManager();
			}
		}
		return instance;

	}

	private RemoteBigImageLoadManager() {
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		downloadTaskCache = new HashMap<String, ArrayList<ImageCallback>>();
		urlCaches = new ArrayList<String>();
	}

	/**
	 * A null URL clears both the tag and the image. Otherwise the view shows the cached bitmap or
	 * the loading drawable until the callback fires.
	 */
	public void setImageViewImage(final String imageUrl, final ImageView imageView) {
		if (imageUrl == null) {
			imageView.setTag(null);
			imageView.setImageBitmap(null);
			return;
		}
		imageView.setTag(imageUrl);
		Bitmap bitmap = loadBitmap(imageUrl, new ImageCallback() {

			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				// The tag must still equal this URL, so a recycled view that was given another URL
				// in the meantime is not overwritten by a late result.
				if (imageView != null && bitmap != null && imageView.getTag() != null
						&& imageView.getTag().equals(imageUrl)) {
					if (imageView.getVisibility() == View.VISIBLE) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		});
		if (bitmap == null) {
			imageView.setImageResource(R.drawable.cover_loading);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Returns a bitmap only on a cache hit; otherwise it returns null and the result arrives
	 * through the callback. A null callback never joins an existing queue, so every such call
	 * starts its own task.
	 */
	public synchronized Bitmap loadBitmap(final String imageUrl, ImageCallback callback) {
		if (imageUrl == null) {
			return null;
		}
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> mapSoftReference = imageCache.get(imageUrl);
			if (mapSoftReference != null && mapSoftReference.get() != null) {
				return mapSoftReference.get();
			} else {
				imageCache.remove(imageUrl);
			}

		}
		ArrayList<ImageCallback> list = downloadTaskCache.get(imageUrl);
		// The first callback creates the queue and goes on to start the task; later callbacks join
		// the queue and return without starting another task.
		if (callback != null && list == null) {
			ArrayList<ImageCallback> imgBacks = new ArrayList<RemoteBigImageLoadManager.ImageCallback>();
			imgBacks.add(callback);
			downloadTaskCache.put(imageUrl, imgBacks);
		} else if (callback != null) {
			list.add(callback);
			return null;
		}
		RemoteBigImageLoadTask task = new RemoteBigImageLoadTask(MyApp.mInstance);
		task.setmListener(new RemoteBigImageLoadTask.OnListener() {

			@Override
			public void onSuccess(Bitmap bitmap) {
				if (bitmap != null) {
					// Evicts the oldest URL before adding once more than five are held. The
					// seventh success, for example, drops the first, so at most six bitmaps stay
					// tracked.
					if (urlCaches.size() > 5) {
						SoftReference<Bitmap> softReference = imageCache.get(urlCaches.get(0));
						imageCache.remove(urlCaches.get(0));
						urlCaches.remove(0);
						if (softReference != null) {
							softReference.clear();
						}
					}
					urlCaches.add(imageUrl);
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					Message message = handler.obtainMessage(0, bitmap);
					Bundle bundle = new Bundle();
					bundle.putString("imageUrl", imageUrl);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					// A null bitmap drops the queue, so its callbacks are never called.
					downloadTaskCache.remove(imageUrl);
				}
			}

			@Override
			public void onFailure() {
				downloadTaskCache.remove(imageUrl);
			}
		});
		try {
			// Above API level 10, plain execute runs tasks one at a time, so the thread pool
			// executor is used to let downloads run in parallel.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
			} else {
				task.execute(imageUrl);
			}

		} catch (Exception e) {
			// Clearing the queue if the task cannot be started lets a later call try again.
			downloadTaskCache.remove(imageUrl);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only URLs listed in urlCaches are released; pending downloads in downloadTaskCache are left
	 * alone.
	 */
	public void clearAllImage() {
		for (String url : urlCaches) {
			SoftReference<Bitmap> softReference = imageCache.get(url);
			imageCache.remove(url);
			if (softReference != null) {
				softReference.clear();
			}
		}
		urlCaches.clear();
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	public void reset() {
		clearAllImage();
		// The next getInstance builds a new manager, and its constructor replaces the static maps.
		instance = null;
	}

}
