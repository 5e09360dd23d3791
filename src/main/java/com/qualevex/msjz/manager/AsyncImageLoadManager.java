/*
 * Loads bitmaps for web URLs or external-storage paths, with a soft-reference memory cache and a
 * file cache for downloads. loadBitmap returns a cached bitmap at once. Otherwise a caller with a
 * callback is queued under its URL in downloadTaskCache, and only the first such caller starts an
 * ImageDownloadTask. When the task succeeds, the bitmap is cached and a message goes to the static
 * handler, which calls each queued callback and then clears the URL's queue.
 */
package com.qualevex.msjz.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.asynctask.OnRequestResponse;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.FileUtil;
import com.qualevex.msjz.util.MethodsUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 异步下载图片
 * 
 */
public class AsyncImageLoadManager {
	private static AsyncImageLoadManager instance = null; // 实例对象
	/**
	 * Keyed by URL. Soft references let the garbage collector reclaim bitmaps, and a cleared entry
	 * is removed on its next lookup.
	 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache;
	/**
	 * An entry exists while a download with callbacks is in flight; the handler removes it on
	 * success and responseFailure removes it on failure.
	 */
	private static HashMap<String, ArrayList<ImageCallback>> downloadTaskCache;
	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class, and
	 * callbacks run on that thread.
	 */
	private static Handler handler = new Handler() {
		@Override
		public synchronized void handleMessage(Message msg) {
			String imageUrl = msg.getData().getString("imageUrl");
			// Null when the download was started without any callback, so nothing is delivered.
			ArrayList<ImageCallback> callbacks = downloadTaskCache.get(imageUrl);
			if (callbacks == null) {
				return;
			}
			for (ImageCallback callback : callbacks) {
				if (callback != null) {
					callback.imageLoaded((Bitmap) msg.obj, imageUrl);
				}
			}
			downloadTaskCache.remove(imageUrl);
		}
	};
	/**
	 * Cached URLs in insertion order, used to evict the oldest cache entry.
	 */
	private ArrayList<String> urlCaches;

	/**
	 * 异步加载图片回调
	 */
	public interface ImageCallback {

		/**
		 * 回调方法，将网络或sd上的图片显示到ImageView
		 * 
		 * @param bitmap
		 *            网络或sd上的图片
		 * @param imageUrl
		 *            网络或sd上的图片的url地址
		 */
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	private AsyncImageLoadManager() {
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		downloadTaskCache = new HashMap<String, ArrayList<ImageCallback>>();
		urlCaches = new ArrayList<String>();
	}

	// 获得异步加载图片实例
	public static AsyncImageLoadManager getInstance() {
		if (instance == null) {
			synchronized (AsyncImageLoadManager.class) {
				instance = new AsyncImageLoadManager();
			}
		}
		return instance;
	}

	/**
	 * 
	 * @Description: 加载本地或网络图片
	 * @param imageUrl
	 *            本地或网络图片的URL地址
	 * @param callback
	 *            异步请求成功后的回调接口，若图片已缓存则直接返回图片不回调
	 * @return Bitmap
	 */
	public synchronized Bitmap loadBitmap(final String imageUrl, final ImageCallback callback) {

		if (imageUrl == null) {
			return null;
		}

		// 如果缓存过就从缓存中取出数据
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			// A cleared reference leaves nothing usable, so the entry is dropped and a new
			// download follows.
			if (softReference != null && softReference.get() != null) {
				return softReference.get();
			} else {
				imageCache.remove(imageUrl);
			}
		}
		ArrayList<ImageCallback> downloadImages = downloadTaskCache.get(imageUrl);
		// First caller with a callback creates the queue and goes on to download; later callers
		// with a callback only join it and get null. A call without a callback always starts its
		// own download.
		if (callback != null && downloadImages == null) {
			downloadImages = new ArrayList<ImageCallback>();
			downloadImages.add(callback);
			downloadTaskCache.put(imageUrl, downloadImages);
		} else if (callback != null) {
			downloadImages.add(callback);
			return null;
		}

		ImageDownloadTask downloadTask = new ImageDownloadTask(MyApp.mInstance);
		downloadTask.setRequestResponse(new OnRequestResponse<Bitmap>() {

			@Override
			public void responseFailure(Exception ex) {
				// The queued callbacks are dropped without being called.
				downloadTaskCache.remove(imageUrl);
			}

			@Override
			public void responseSuccess(Bitmap result) {
				if (result != null) {
					// Eviction runs when more than 100 URLs are tracked: at size 101 the oldest is
					// removed and the new one is added, so the list tops out at 101.
					if (urlCaches.size() > 100) {
						// 移除最开始的图片引用
						SoftReference<Bitmap> removeObj = imageCache.get(urlCaches.get(0));
						imageCache.remove(urlCaches.get(0));
						urlCaches.remove(0);
						if (removeObj != null) {
							removeObj.clear();
						}
						System.gc();
					}
					urlCaches.add(imageUrl);
					imageCache.put(imageUrl, new SoftReference<Bitmap>(result));
					// The bitmap travels in obj and the URL in a Bundle, and the handler matches
					// the URL to its queued callbacks.
					Message msg = handler.obtainMessage(0, result);
					Bundle data = new Bundle();
					data.putString("imageUrl", imageUrl);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		});
		// Above API 10 downloads run in parallel on the thread pool; older versions use the
		// default execute.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
		} else {
			downloadTask.execute(imageUrl);
		}
		return null;
	}

	/**
	 * 异步请求下载网络图片任务，存储到本地，返回给调用者本地图片的bitmap
	 * 
	 */
	public class ImageDownloadTask extends AsyncTask<Object, Object, Object> {

		private String saveImagePath = "";
		private OnRequestResponse<Bitmap> requestResponse;

		public ImageDownloadTask(Context context) {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			String url = (String) params[0];
			// Without external storage the task yields null, which onPostExecute reports as a
			// failure.
			if (!MethodsUtil.isSdCardExist()) {
				return null;
			}

			// A path under external storage is decoded directly and gets no file-cache copy.
			if (url.startsWith(Environment.getExternalStorageDirectory().toString())) { // 本地
				File imageFile = new File(url);
				if (imageFile.exists()) {
					return getBitmap(url);
				} else {
					return null;
				}
			} else { // 网络
				// The file name is the URL's hashCode plus ".jpg"; a negative hash gives a name
				// starting with "-".
				saveImagePath = ConstantsUtil.IMAGE_CACHE_DIR + url.hashCode() + ".jpg";
				File imageFile = new File(saveImagePath);
				// A zero-length file counts as missing and is downloaded again.
				if (imageFile.exists() && imageFile.length() > 0) {// 本地存在该文件，且大小不为0
					return getBitmap(saveImagePath);
				}
				imageFile.deleteOnExit();
				imageFile.getParentFile().mkdirs();

				InputStream is = null;
				RandomAccessFile accessFile = null;
				try {
					// 下载图片并保存到本地
					imageFile.createNewFile();
					URL source = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) source.openConnection();
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();

					// The response body is copied to the file in 1024-byte chunks.
					accessFile = new RandomAccessFile(imageFile, "rw");
					int len = -1;
					byte[] buffer = new byte[1024];
					while ((len = is.read(buffer, 0, 1024)) != -1) {
						accessFile.write(buffer, 0, len);
					}

					// A download that doesn't decode isn't kept, so the next request fetches it again.
					Bitmap bitmap = getBitmap(saveImagePath);
					if (bitmap == null) {
						imageFile.delete();
					}
					return bitmap;
				} catch (Exception ex) {
					// 删除文件
					imageFile.delete();
					ex.printStackTrace();
				} finally {
					try {
						is.close();
						accessFile.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Without a listener the result is simply discarded.
			if (requestResponse == null) {
				return;
			}
			if (result == null) {
				// A null result reaches responseFailure with a null exception.
				requestResponse.responseFailure(null);
			} else {
				requestResponse.responseSuccess((Bitmap) result);
			}

			super.onPostExecute(result);
		}

		public void setRequestResponse(OnRequestResponse<Bitmap> requestResponse) {
			this.requestResponse = requestResponse;
		}

		/**
		 * 获取bitmap,若图片大于100KB则按1/2采样;若图片大于300KB则按1/4采样
		 * 
		 * @param path
		 */
		public Bitmap getBitmap(String path) {
			// For example, a 200KB file is decoded with inSampleSize 2, so each side is halved and
			// the image has a quarter of the pixels. A 500KB file passes both checks and ends at
			// 4. A file of 100KB or less decodes at full size.
			BitmapFactory.Options options = new BitmapFactory.Options();
			int len = FileUtil.getFileSize(path);
			if (len > 1024 * 100) {
				options.inSampleSize = 2;
			}
			if (len > 1024 * 300) {
				options.inSampleSize = 4;
			}
			return BitmapFactory.decodeFile(path, options);
		}
	}
}
