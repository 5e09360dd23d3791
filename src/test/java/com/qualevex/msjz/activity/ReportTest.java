/*
 * Drives the feedback screen end to end against the test server held in SERVER. openReport reaches
 * ActivityAddReport from the second tab of the main screen, and submit types the text, presses 提交,
 * waits for the server to record one more report, then hands back that report's fields. gallery
 * writes two real JPEG files and answers every query to the "media" authority with them, so the
 * image picker has pictures to list. The tests cover an empty report being refused, a text-only
 * report, picking, previewing, removing and uploading pictures, a refused camera permission, and
 * an upload that fails on stale tokens and is then retried.
 */
package com.qualevex.msjz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.qualevex.msjz.AppTestBase;
import com.qualevex.msjz.R;
import com.qualevex.msjz.imageselect.ActivityLocalBigImageList;
import com.qualevex.msjz.imageselect.ActivityLocalSmallImageList;
import com.qualevex.msjz.util.PreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/** Job: 我的 → 意见反馈, with text alone and with pictures picked from the gallery and uploaded. */
public class ReportTest extends AppTestBase {

    private static ActivityAddReport openReport() {
        ActivityMore more = tab(mainScreen(), 1);
        click(more.getWindow().getDecorView(), "意见反馈");
        return next(more, ActivityAddReport.class);
    }

    private static Map<String, String> submit(ActivityAddReport report, String text) throws Exception {
        // The count is taken before the click, so the wait below sees the new report and it can be
        // read at index before; with no earlier reports it is entry 0.
        int before = SERVER.reports().size();
        ((EditText) report.findViewById(R.id.etContent)).setText(text);
        click(report.getWindow().getDecorView(), "提交");
        waitUntil(() -> SERVER.reports().size() > before);
        // The server must have the report and the screen must be closing before the success toast
        // is checked.
        waitUntil(report::isFinishing);
        assertEquals("提交成功，感谢您的反馈", toast());
        Map<String, String> sent = SERVER.reports().get(before);
        assertEquals(text, sent.get("content"));
        return sent;
    }

    @Test
    public void textAlone_isSent_emptyIsRefused() throws Exception {
        // The open id of the logged-in user is kept so it can be matched against the openId field
        // the server receives.
        String openId = loggedIn("13907000002").getOpenId();
        ActivityAddReport report = openReport();
        // Pressing submit with empty content has to be refused on the spot with a toast, before
        // any text is typed.
        click(report.getWindow().getDecorView(), "提交");
        assertEquals("反馈内容不能为空", toast());

        // The text holds %, & and +, and submit compares the server's content field exactly, so
        // these characters must arrive unchanged.
        Map<String, String> sent = submit(report, "统计页 100% 对 & 好用+1");
        // With no pictures the images field is sent as an empty string, not left out.
        assertEquals("", sent.get("images"));
        assertEquals(openId, sent.get("openId"));
    }

    /**
     * Two images in the gallery, one tall and one wide, each sent at its own size: files written in
     * the app's files dir and listed by MediaStore.
     */
    private static String[] gallery() throws Exception {
        // The files go under the app's files dir, so FileOutputStream can write them and their
        // paths can be listed in the _data column.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera");
        dir.mkdirs();
        String[] paths = {new File(dir, "a.jpg").getPath(), new File(dir, "b.jpg").getPath()};
        // These are the MediaStore columns the rows fill in: id, display name, file path and byte
        // size.
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "_display_name", "_data", "_size"});
        for (int i = 0; i < paths.length; i++) {
            try (FileOutputStream out = new FileOutputStream(paths[i])) {
                // i = 0 gives a 300×500 picture (tall, a.jpg) and i = 1 gives 500×300 (wide,
                // b.jpg); the imageSize checks later depend on these sizes.
                Bitmap.createBitmap(300 + i * 200, 500 - i * 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The size is read only after the try block has closed the stream, so length() counts
            // the whole written JPEG.
            rows.addRow(new Object[] {i + 1, new File(paths[i]).getName(), paths[i], new File(paths[i]).length()});
        }
        // Every query to the "media" authority gets the same rows, whatever its uri, projection,
        // selection or order; the other provider methods change nothing.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        return paths;
    }

    @Test
    public void pictures_arePickedPreviewedRemovedUploadedAndReported() throws Exception {
        String[] paths = gallery();
        ActivityAddReport report = openReport();
        GridView grid = report.findViewById(R.id.gridView);
        // On the empty grid, position 0 is the cell that starts the picker for a result.
        grid.performItemClick(null, 0, 0);
        // This intent is kept so the picker's result can be handed back under the same request at
        // the receiveResult call below.
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        ActivityLocalSmallImageList picker = next(report, ActivityLocalSmallImageList.class);
        GridView images = picker.findViewById(R.id.gridView);
        // The list loads asynchronously, so the test waits for 4 items: two leading cells, then
        // a.jpg at position 2 and b.jpg at position 3.
        waitUntil(() -> images.getCount() == 4);
        assertEquals(paths[0], images.getItemAtPosition(2));
        images.performItemClick(null, 2, 2);
        images.performItemClick(null, 3, 3);
        // The preview button's label carries the count of two picks, and the preview opens on the
        // first of the two, shown as 1/2.
        click(picker.getWindow().getDecorView(), "预览(2)");
        ActivityLocalBigImageList preview = next(picker, ActivityLocalBigImageList.class);
        assertTrue(texts(preview.getWindow().getDecorView()).contains("1/2"));

        click(picker.getWindow().getDecorView(), "完成(2/9)");
        // The picker's result is not delivered to the report screen by itself, so it is passed in
        // by hand with the request intent captured earlier.
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        // 3 cells means the two pictures plus one more cell, which comes last, since after the
        // delete below item 0 is b.jpg.
        assertEquals(3, grid.getCount());
        // The delete icon of the first cell removes a.jpg, so only the wide picture is left to
        // upload.
        grid.getChildAt(0).findViewById(R.id.ivDel).performClick();
        assertEquals(2, grid.getCount());
        assertEquals(paths[1], grid.getItemAtPosition(0));

        Map<String, String> sent = submit(report, "图片里是问题");
        // "500,300" is b.jpg's width and height, in that order.
        assertEquals("500,300", sent.get("imageSize"));
        String url = sent.get("images");
        assertTrue(url, url.matches("http://ntimage\\.cdn\\.example/snsImage/.+\\.jpg\\?imageView2/2/w/360/h/640/q/75"));
        // The upload key runs from "snsImage/" up to just before '?', as in
        // ".../snsImage/k.jpg?..." giving "snsImage/k.jpg"; the server must hold a file under it.
        String key = url.substring(url.indexOf("snsImage/"), url.indexOf('?'));
        assertNotNull(SERVER.uploadedFile(key));
    }

    @Test
    public void cameraRefused_asksUntilAnswered() {
        // The picker is launched on its own, with no report screen before it.
        ActivityLocalSmallImageList picker = launch(ActivityLocalSmallImageList.class);
        ((GridView) picker.findViewById(R.id.gridView)).performItemClick(null, 0, 0); // 拍照
        // The permission request made by the camera tap is answered with its own code and
        // permissions, marked as denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        Dialog ask = dialog();
        // Back does not close the question; only 取消 does.
        ask.onBackPressed();
        assertTrue(ask.isShowing());
        click(ask.getWindow().getDecorView(), "取消");
        assertFalse(ask.isShowing());
    }

    @Test
    public void failedUpload_isToldAndFetchesAFreshTokenForTheNextTry() throws Exception {
        String[] paths = gallery();
        PreferencesUtil prefs = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        // Both stored upload tokens are set to stale values, so the first upload fails.
        prefs.putString("qiniuUploadImageToken", "stale");
        prefs.putString("qiniuUploadNtImageToken", "stale-token");
        ActivityAddReport report = openReport();
        ((GridView) report.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // Instead of driving the picker, the report screen gets a result carrying only a.jpg under
        // selectedImages.
        Intent picked = new Intent().putExtra("selectedImages", new ArrayList<>(List.of(paths[0])));
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        ((EditText) report.findViewById(R.id.etContent)).setText("再试一次");
        click(report.getWindow().getDecorView(), "提交");
        // String.valueOf keeps the check from failing while no toast has been shown yet.
        waitUntil(() -> String.valueOf(toast()).endsWith(",请检查网络或稍后再试"));
        // After a failed upload the screen stays open, so the same text and picture can be sent
        // again.
        assertFalse(report.isFinishing());
        // The failure must have replaced the stale image token before the retry.
        assertNotEquals("stale", prefs.getString("qiniuUploadImageToken"));

        // The retry succeeds with a.jpg, whose width and height are 300 and 500.
        assertEquals("300,500", submit(report, "再试一次").get("imageSize"));
    }
}
