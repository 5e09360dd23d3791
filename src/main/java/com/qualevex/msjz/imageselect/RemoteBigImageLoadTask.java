/*
 * Produces a Bitmap for a URL in the background, using a disk file named from the URL's hashCode
 * under ConstantsUtil.IMAGE_CACHE_DIR. If that file exists, is not empty and decodes, it is
 * returned without using the network. Otherwise the URL is downloaded into the file in 1 KB chunks
 * and then decoded. onPostExecute reports to the listener, which must be set before execute.
 * getBitmap downsamples every decode to roughly screen size.
 */
package com.qualevex.msjz.imageselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.MethodsUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteBigImageLoadTask extends AsyncTask<Object, Object, Object> {

	private OnListener mListener;

	public RemoteBigImageLoadTask(Context context) {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Object doInBackground(Object... objects) {
		String imageUrl = (String) objects[0];
		// The name depends only on the URL's hashCode, so repeated requests for the same URL reuse
		// one file.
		String imageFilePath = ConstantsUtil.IMAGE_CACHE_DIR + imageUrl.hashCode() + ".jpg";

		InputStream inStream = null;
		RandomAccessFile randomAccessFile = null;

		File file = new File(imageFilePath);
		// A zero-length file is treated as absent and is downloaded again.
		if (file.exists() && file.length() > 0) {
			// 临时文件存在且大小大于0
			Bitmap bitmap = getBitmap(imageFilePath);
			if (bitmap != null) {
				return bitmap;
			}

		}
		file.deleteOnExit();
		try {
			file.createNewFile();
			HttpURLConnection connection = null;
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			inStream = connection.getInputStream();
			randomAccessFile = new RandomAccessFile(file, "rw");
			int len = -1;
			byte[] tmp = new byte[1024];
			while ((len = inStream.read(tmp, 0, 1024)) != -1) {
				randomAccessFile.write(tmp, 0, len);
			}
			// Decoding from the file rather than the stream applies the same downsampling as a
			// disk hit.
			return getBitmap(imageFilePath);
		} catch (Exception e) {
			// Deletes the partial file so a later run does not find truncated data.
			file.delete();
			e.printStackTrace();
		} finally {
			try {
				inStream.close();
				randomAccessFile.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// doInBackground returns only a Bitmap or null, so the cast holds.
		if (result != null) {
			mListener.onSuccess((Bitmap) result);
		} else {
			mListener.onFailure();
		}
	}

	public interface OnListener {
		public void onSuccess(Bitmap bitmap);

		public void onFailure();
	}

	/**
	 * Reads the bounds first, then sets inSampleSize to the larger of the integer ratios to screen
	 * width and to screen height less 25 density units. For a 4000x3000 image on a 1080x1920
	 * screen at density 3: 4000/1080=3 and 3000/1845=1, so the sample size is 3 (the decoder may
	 * round it down to a power of two).
	 */
	public Bitmap getBitmap(String imagePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		int screenWidth = MethodsUtil.getScreenWidth();
		int screenHeight = (int) (MethodsUtil.getScreenHeight() - 25 * MethodsUtil.getScreenDensity());
		int maxWidthCount = opts.outWidth / screenWidth;
		int maxHeightCount = opts.outHeight / screenHeight;
		opts.inSampleSize = maxWidthCount > maxHeightCount ? maxWidthCount : maxHeightCount;
		// Images smaller than the screen give a ratio of 0, which is raised to 1, meaning full
		// size.
		if (opts.inSampleSize < 1) {
			opts.inSampleSize = 1;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, opts);
	}

	public OnListener getmListener() {
		return mListener;
	}

	public void setmListener(OnListener mListener) {
		this.mListener = mListener;
	}

}
