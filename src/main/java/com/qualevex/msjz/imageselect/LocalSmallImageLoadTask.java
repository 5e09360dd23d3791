package com.qualevex.msjz.imageselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.qualevex.msjz.util.MethodsUtil;

/**
 * Decodes a local picture as a thumbnail for a grid cell (a third of the screen width less 10dp);
 * the listener also hears a null result, so the manager can drop its waiting list.
 */
public class LocalSmallImageLoadTask extends AsyncTask<Object, Object, Object> {

    private OnListener mListener;

    public LocalSmallImageLoadTask(Context context) {
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params[0] is the file path; any failure, a bad cast included, gives a null bitmap.
        try {
            return getBitmap((String) params[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (mListener != null) {
            mListener.onSuccess((Bitmap) result);
        }
    }

    private Bitmap getBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Cell width in pixels: a 1080 px screen at density 3 gives (1080 - 30) / 3 = 350.
        int cell = (int) ((MethodsUtil.getScreenWidth() - 10 * MethodsUtil.getScreenDensity()) / 3);
        // Keeps the divisions below from dividing by zero on a tiny screen.
        if (cell < 1) {
            cell = 1;
        }
        // The smaller side still covers the cell after sampling.
        int sample = Math.min(opts.outWidth / cell, opts.outHeight / cell);
        // A picture smaller than the cell gives 0 and is decoded at full size; 1200x800 with a 350
        // cell gives min(3, 2) = 2.
        opts.inSampleSize = sample < 1 ? 1 : sample;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    public interface OnListener {
        void onSuccess(Bitmap bitmap);
    }

    public void setmListener(OnListener mListener) {
        this.mListener = mListener;
    }
}
