/*
 * Static helpers that share no state except values kept through PreferencesUtil. getDeviceID picks
 * an id source in a fixed order and records which one was used. setImageViewImageRound asks
 * AsyncImageLoadManager for a bitmap and passes it through toRoundBitmap, both for a bitmap it
 * already holds and for a later callback. The remaining helpers each wrap one platform call with a
 * fallback value where the call can fail.
 */
package com.qualevex.msjz.util;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.qualevex.msjz.R;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.imageselect.ModelImageFolder;
import com.qualevex.msjz.manager.AsyncImageLoadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * General helpers: toasts, screen metrics, device id, keyboard, dates, files and round images.
 * Uses MyApp.mInstance as its Context, except getProcessName, which runs before that is set.
 */
public class MethodsUtil {

    /**
     * Short toast at the system's default position.
     */
    public static void showToast(String text) {
        Toast.makeText(MyApp.mInstance, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same toast, but centred on the screen.
     */
    public static void showCenterToast(String text) {
        Toast toast = Toast.makeText(MyApp.mInstance, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * In pixels.
     */
    public static int getScreenWidth() {
        return MyApp.mInstance.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * In pixels.
     */
    public static int getScreenHeight() {
        return MyApp.mInstance.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity() {
        return MyApp.mInstance.getResources().getDisplayMetrics().density;
    }

    /**
     * The OAID when one was stored, else ANDROID_ID, else a UUID made once and kept. The kind is
     * kept in pref "deviceIDType".
     */
    public static synchronized String getDeviceID() {
        PreferencesUtil prefs = PreferencesUtil.getInstance(MyApp.mInstance);
        String id = prefs.getString("miitOaid");
        String type = "oaid";
        // A stored OAID wins. Otherwise ANDROID_ID is read, which can also be null or empty.
        if (id.length() == 0) {
            id = Settings.Secure.getString(MyApp.mInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
            type = "androidId";
        }
        // Falls back to a UUID stored under "uuid". It is created once, so the same id comes back
        // on later calls.
        if (id == null || id.length() == 0) {
            id = prefs.getString("uuid");
            type = "uuid";
            if (id.length() == 0) {
                id = UUID.randomUUID().toString();
                prefs.putString("uuid", id);
            }
        }
        // Writes the source kind only when it differs from the stored one, so repeated calls do
        // not rewrite the preference.
        if (!type.equals(prefs.getString("deviceIDType"))) {
            prefs.putString("deviceIDType", type);
        }
        return id;
    }

    /**
     * The name of the current process, or null when it can't be read.
     */
    public static String getProcessName() {
        FileInputStream is = null;
        try {
            // From Android P the framework gives the name directly, without reading /proc.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Application.getProcessName();
            }
            is = new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline");
            byte[] buffer = new byte[256];
            int len = is.read(buffer);
            int end = 0;
            // cmdline holds the name followed by a NUL and the arguments, so reading stops at the
            // first NUL. A read of -1 leaves end at 0, which gives "".
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtil.close(is);
        }
    }

    public static String formatTime(Date date, String pattern) {
        // A new SimpleDateFormat is made on each call, so callers on different threads share no
        // formatter.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static void createDir(String path) {
        File dir = new File(path);
        // mkdirs also creates missing parents, and its result is not checked.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static boolean checkAppInstalled(String packageName) {
        try {
            // getPackageInfo throws when the package is not installed, which the catch turns into
            // false.
            MyApp.mInstance.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Newest first.
     */
    public static void sortFileByTime(List<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long t1 = f1.lastModified();
                long t2 = f2.lastModified();
                // Inverted order: a file modified at 100 compared with one at 200 gives 1, so the
                // newer file sorts first.
                return t1 < t2 ? 1 : (t1 == t2 ? 0 : -1);
            }
        });
    }

    public static void sortImageFolderByName(List<ModelImageFolder> folders) {
        Collections.sort(folders, new Comparator<ModelImageFolder>() {
            @Override
            public int compare(ModelImageFolder f1, ModelImageFolder f2) {
                // Case-insensitive, so "camera" and "Camera" sort together.
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
    }

    /**
     * Asks before leaving; confirming finishes the activity and ends the process, as declining
     * the privacy policy does.
     */
    public static void showExitConfirmDialog(final Activity activity) {
        DialogUtil.showTwoButtonDialog(activity, "提示", "您确定要退出吗？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                // Killing the process ends every activity and background task, not only this
                // screen.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, "取消", null, true);
    }

    /**
     * Full screen with hidden navigation while the activity has focus.
     */
    public static void setSystemUiVisibility(Activity activity, boolean hasFocus) {
        // Losing focus does nothing, so the flags set last time stay. Before KitKat the immersive
        // flag does not exist.
        if (!hasFocus || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isPhoneNum(String phone) {
        // "13812345678" matches. "12812345678" fails on the second digit, and a number with 10 or
        // 12 digits fails on length.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's token is used, so the keyboard can still be
        // closed.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles rather than shows, so calling it while the keyboard is already open can close
        // it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Shows the picture at url as a circle once it is loaded, the placeholder until then (or for
     * no url). The view's tag guards a recycled row against a late picture.
     */
    public static void setImageViewImageRound(final String url, final ImageView imageView) {
        // The tag is set first, before any early return, so a callback for an older url no longer
        // matches this view.
        imageView.setTag(url);
        if (url == null || url.length() == 0) {
            imageView.setImageResource(R.drawable.cover_loading);
            return;
        }
        Bitmap bitmap = AsyncImageLoadManager.getInstance().loadBitmap(url, new AsyncImageLoadManager.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                // The check compares the url loaded with the view's current tag and skips the
                // picture if the row now shows another url.
                if (bitmap != null && imageUrl.equals(imageView.getTag())) {
                    imageView.setImageBitmap(toRoundBitmap(bitmap));
                }
            }
        });
        // A non-null return means the bitmap was already available. Otherwise the placeholder
        // shows until the callback.
        if (bitmap != null) {
            imageView.setImageBitmap(toRoundBitmap(bitmap));
        } else {
            imageView.setImageResource(R.drawable.cover_loading);
        }
    }

    private static Bitmap toRoundBitmap(Bitmap src) {
        // Crops to the shorter side. A 200×100 source gives a 100×100 circle.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps only the source pixels that fall inside the circle drawn first, so the
        // order of the two draws matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the source. For 200×100 it is drawn at (-50, 0), so the middle 100 pixels fill
        // the circle.
        canvas.drawBitmap(src, (size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f, paint);
        return out;
    }

    public static boolean isSdCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The file path behind a picked picture's Uri, or null when it has none.
     */
    public static String getPhotoPathFromContentUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                    && "com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A document id such as "image:42" names a row of the media store.
                String id = DocumentsContract.getDocumentId(uri);
                // The number after ':' is appended to the external images table. An id that is not
                // a number throws, and the method then returns null.
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        Long.parseLong(id.substring(id.indexOf(':') + 1)));
            }
            // Asks the provider for the DATA column. A provider without it gives no row or throws,
            // and both lead to null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Gives 0 when the platform has no such dimension.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // The whole trace, causes included, is written into a string instead of the log.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
