/*
 * Decodes an image file on a background thread, scaled down near screen size, and hands any
 * non-null bitmap to its listener in onPostExecute.
 */
package com.qualevex.msjz.imageselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.qualevex.msjz.util.MethodsUtil;

public class LocalBigImageLoadTask extends AsyncTask<Object, Object, Object> {

    private OnListener mListener;

    public LocalBigImageLoadTask(Context context) {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Object doInBackground(Object... params) {

        try {
            // The first parameter must be the file path; any exception is logged and gives null,
            // so the listener is not called.
            String imgUrl = (String) params[0];
            return getBitmap(imgUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            // The listener must be set before the task runs, because only non-null results reach
            // it.
            mListener.onSuccess((Bitmap) result);
        }
    }

    public Bitmap getBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        opts.inJustDecodeBounds = true;
        Bitmap bp = BitmapFactory.decodeFile(path, opts);
        int dw = MethodsUtil.getScreenWidth();
        // The target height is the screen height less 25 dp.
        int dh = (int) (MethodsUtil.getScreenHeight() - 25 * MethodsUtil.getScreenDensity());
        int widthRatio = opts.outWidth / dw;
        int heightRatio = opts.outHeight / dh;
        // The larger integer ratio is used; for example a 4000×3000 photo on a 1080-wide screen of
        // density 3 (height 1920 − 75 = 1845) gives 3 and 1, so 3.
        opts.inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
        // Images smaller than the target give ratio 0, which becomes 1, meaning full size.
        if (opts.inSampleSize < 1) {
            opts.inSampleSize = 1;
        }
        opts.inJustDecodeBounds = false;
        bp = BitmapFactory.decodeFile(path, opts);
        return bp;
    }

    public interface OnListener {
        void onSuccess(Bitmap bitmap);
    }

    public OnListener getmListener() {
        return mListener;
    }

    public void setmListener(OnListener mListener) {
        this.mListener = mListener;
    }
}
