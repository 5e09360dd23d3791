/*
 * Static helpers for a reading and text-to-speech app, drawing on three sources. Reader and speech
 * settings live in PreferencesUtil under the application instance MyApp.mInstance. Remote values
 * come from OnlineConfigManager, each with a local default, and theme colors come from app
 * resources. Text tools detect a file's charset, reflow plain text, strip HTML and scrape meta
 * tags, and activity-stack lookups go through GlobalManager. Some methods start activities or
 * dialogs: APK install, permission prompting, login routing and the phone-binding check before
 * reading aloud. Preference keys are plain strings repeated in each accessor, so a getter and its
 * setter must spell a key the same way.
 */
package com.qualevex.msjz.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.githang.statusbar.StatusBarCompat;
import com.qualevex.msjz.R;
import com.qualevex.msjz.activity.ActivityBindPhone;
import com.qualevex.msjz.activity.ActivityFrame;
import com.qualevex.msjz.activity.ActivityLogin;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.manager.GlobalManager;
import com.qualevex.msjz.manager.OnlineConfigManager;
import com.qualevex.msjz.manager.PhoneLoginManager;
import com.qualevex.msjz.model.ModelPermission;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusinessUtil {

    /**
     * Activities tracked apart from GlobalManager's ActivityFrame list; getTopFragmentActivity
     * treats the last entry as the top, and nothing in this class adds or removes entries.
     */
    public static List<Activity> fragmentActivities = new ArrayList<>();

    /**
     * Returns only one of three names: UTF-8, UTF-16 or GBK. Detection runs on the file itself
     * when at most 1024 bytes are available, otherwise on a copy of its first 1024 bytes.
     */
    public static String getEncoding(String file) throws IOException {

        File f = new File(file);

        FileInputStream fis = new FileInputStream(f);

        String charsetName = "";

        // available() serves as the size test, so a file of exactly 1024 bytes is detected in
        // place.
        if (fis.available() > 1024) {
            byte[] bytes = new byte[1024];
            fis.read(bytes);
            // The head copy goes to charset.txt in the app-private charset directory and is
            // overwritten by each call that sees a large file.
            String path = MyApp.mInstance.getDir("charset", Context.MODE_PRIVATE).getAbsolutePath() + "/charset.txt";
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            fileOutputStream.write(bytes);
            fileOutputStream.close();
            f = new File(path);
        }

        CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
        // ParsingDetector is created with its verbose output turned off.
        detector.add(new ParsingDetector(false));
        detector.add(JChardetFacade.getInstance());
        detector.add(ASCIIDetector.getInstance());
        detector.add(UnicodeDetector.getInstance());

        Charset charset = detector.detectCodepage(f.toURI().toURL());
        // A detected UTF-8 keeps that name, and windows-1252 or UTF-16BE is reported as UTF-16.
        // Any other result, including a null charset, falls back to GBK; for example, a file
        // detected as US-ASCII yields GBK.
        if (charset != null && charset.name() != null && charset.name().toUpperCase().equals("UTF-8")) {
            charsetName = "UTF-8";
        } else if (charset != null && charset.name() != null && (charset.name().toLowerCase().equals("windows-1252") || charset.name().toLowerCase().equals("utf-16be"))) {
            charsetName = "UTF-16";
        } else {
            charsetName = "GBK";
        }

        fis.close();
        return charsetName;
    }

    public static float getFontSizeRate() {
        // With nothing stored, the rate starts at the screen density rather than a fixed value.
        return PreferencesUtil.getInstance(MyApp.mInstance).getFloat("fontSizeRate", MethodsUtil.getScreenDensity());
    }

    public static void setFontSizeRate(float fontSizeRate) {
        PreferencesUtil.getInstance(MyApp.mInstance).putFloat("fontSizeRate", fontSizeRate);
    }

    public static int getFontSize() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("fontSize", 20);
    }

    public static void setFontSize(int fontSize) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("fontSize", fontSize);
    }

    public static boolean isAlwaysBright() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("alwaysBright", true);
    }

    public static void setAlwaysBright(boolean alwaysBright) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("alwaysBright", alwaysBright);
    }

    /**
     * The read mode is the backType passed to getPlayerTextColor and getPlayerBgColor; 2 is the
     * default and 7 selects the user's own RGB colors.
     */
    public static int getReadMode() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("ReadModeBg", 2);
    }

    public static void setReadMode(int readMode) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("ReadModeBg", readMode);
    }

    public static boolean isReadingHighlight() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("isReadingHighlight", true);
    }

    public static void setReadingHighlight(boolean readingHighlight) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isReadingHighlight", readingHighlight);
    }

    public static boolean isAutoRead() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("isAutoRead", false);
    }

    public static void setAutoRead(boolean autoRead) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isAutoRead", autoRead);
    }

    /**
     * Mode 7 is answered from the user-chosen text RGB before the switch is reached. Modes 1 to 6
     * pick their resource, and any other value, including 0 or a negative, uses
     * player_text_color_0.
     */
    public static int getPlayerTextColor(int backType) {
        if (backType == 7) {
            return getSelfReadTextColor();
        }

        int colorId = R.color.player_text_color_0;
        switch (backType) {
            case 1:
                colorId = R.color.player_text_color_1;
                break;
            case 2:
                colorId = R.color.player_text_color_2;
                break;
            case 3:
                colorId = R.color.player_text_color_3;
                break;
            case 4:
                colorId = R.color.player_text_color_4;
                break;
            case 5:
                colorId = R.color.player_text_color_5;
                break;
            case 6:
                colorId = R.color.player_text_color_6;
                break;
            case 7:
                colorId = R.color.player_text_color_7;
                break;
        }

        return MyApp.mInstance.getResources().getColor(colorId);
    }

    /**
     * Same mapping as getPlayerTextColor but for backgrounds: 7 reads the user's background RGB,
     * and unknown values use player_bg_color_0.
     */
    public static int getPlayerBgColor(int backType) {
        if (backType == 7) {
            return getSelfReadBgColor();
        }

        int colorId = R.color.player_bg_color_0;
        switch (backType) {
            case 1:
                colorId = R.color.player_bg_color_1;
                break;
            case 2:
                colorId = R.color.player_bg_color_2;
                break;
            case 3:
                colorId = R.color.player_bg_color_3;
                break;
            case 4:
                colorId = R.color.player_bg_color_4;
                break;
            case 5:
                colorId = R.color.player_bg_color_5;
                break;
            case 6:
                colorId = R.color.player_bg_color_6;
                break;
            case 7:
                colorId = R.color.player_bg_color_7;
                break;
        }

        return MyApp.mInstance.getResources().getColor(colorId);
    }

    public static boolean isFullScreen() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("isFullScreen", true);
    }

    public static void setFullScreen(boolean fullScreen) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("isFullScreen", fullScreen);
    }

    public static boolean isNotHideOp() {
        return false;
    }

    public static void setNotHideOp(boolean hideOp) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("notHideOp", hideOp);
    }


    public static int getPageMode() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("pageMode", 2);
    }

    public static void setPageMode(int position) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("pageMode", position);
    }


    public static boolean isVolumePage() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("volumePage", false);
    }

    public static void setVolumePage(boolean isVolumePage) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("volumePage", isVolumePage);
    }


    public static boolean isPageAnimation() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("pageAnimation", true);
    }

    public static void setPageAnimation(boolean isPageAnimation) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("pageAnimation", isPageAnimation);
    }


    /**
     * The name encodes chapter index, byte size and today's date. For example, book 12, chapter 3
     * and size 4096 give CACHE_BOOK_DIR, then 12, a separator, 3_t4096_d, the yyyy-MM-dd date and
     * .bestnovel. A file written on an earlier day or for another size no longer matches.
     */
    public static String getChapterCachePath(int bookId, int chapterIndex, long chapterSize) {
        String filePath = "";

        String today = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");

        filePath = ConstantsUtil.CACHE_BOOK_DIR + bookId + File.separator + chapterIndex + "_t" + chapterSize + "_d" + today + ".bestnovel";

        return filePath;
    }

    /**
     * Cached means the path computed for today reports a size above zero, so an empty file or one
     * from a previous day counts as not cached.
     */
    public static boolean isChapterCached(int bookId, int chapterIndex, long chapterSize) {
        boolean isCached = false;
        String filePath = getChapterCachePath(bookId, chapterIndex, chapterSize);

        long fileSize = FileUtil.getFileSize(filePath);
        if (fileSize > 0) {
            isCached = true;
        }

        return isCached;
    }

    /**
     * Opens the system chooser for a plain-text ACTION_SEND carrying subject and body, with
     * FLAG_ACTIVITY_NEW_TASK set on the inner intent.
     */
    public static void showShareDialog(Activity activity, String message, String subject) {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/*");
        textIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        textIntent.putExtra(Intent.EXTRA_TEXT, message);
        textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(textIntent, "分享"));
    }

    /**
     * Returns the last ActivityFrame in GlobalManager's list, or null when the list is empty. If
     * that entry is null or finishing and a second exists, the one below it is returned without
     * further checks. With a single entry, a finishing activity is still returned.
     */
    public static ActivityFrame getTopActivity() {
        List<ActivityFrame> activityFrames = GlobalManager.getInstance().getActivities();
        if (activityFrames.size() == 0) {
            return null;
        }
        ActivityFrame activityFrame = activityFrames.get(activityFrames.size() - 1);
        if ((activityFrame == null || activityFrame.isFinishing()) && activityFrames.size() >= 2) {
            activityFrame = activityFrames.get(activityFrames.size() - 2);
        }
        return activityFrame;
    }

    /**
     * Returns the last entry of fragmentActivities, or null when the list is empty.
     */
    public static Activity getTopFragmentActivity() {
        if (fragmentActivities.size() == 0) {
            return null;
        }

        return fragmentActivities.get(fragmentActivities.size() - 1);
    }

    //是否绑定账号
    public static boolean isBindAccount() {
        // Bound or logged-in state is judged only by AccountManager holding non-null user info.
        return AccountManager.getInstance().getUserInfo() != null;
    }

    //自动格式化文本
    public static String autoFormat(String text) {
        // Full-width and non-breaking spaces become ASCII spaces first, because String.trim strips
        // only characters up to U+0020 and would leave them in place. For example, "  a\r\n\r\n b
        // " becomes lines a and b, each after two full-width spaces, joined by one newline.
        // All-blank input gives an empty string.
        text = text.replace("\r\n", "\n").replace("　", " ").replace("\u00a0", " ");
        String[] lines = text.split("\n");

        List<String> formatLines = new ArrayList<>();

        for (String str : lines) {
            str = str.trim();
            if (str.length() == 0) {
                continue;
            }
            formatLines.add(str);
        }

        String formatText = "";

        // The last line gets no trailing newline, so the result never ends with a line break.
        for (int i = 0; i < formatLines.size(); i++) {
            if (i == (formatLines.size() - 1)) {
                formatText += "　　" + formatLines.get(i);
            } else {
                formatText += "　　" + formatLines.get(i) + "\n";
            }

        }

        return formatText;
    }

    /**
     * Counts the characters left after removing CRLF, LF, ASCII spaces, tabs and full-width
     * spaces, so each letter or CJK character counts once. For example, "ab c\n" gives 3; a lone
     * carriage return is not removed and still counts.
     */
    public static int getWordCount(String msg) {
        int count = 0;

        msg = msg.replace("\r\n", "").replace("\n", "").replace(" ", "").replace("\t", "").replace("　", "");
        count = msg.length();

        return count;
    }

    public static boolean followSinaWeiBo() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("followSinaWeiBo", false);
    }

    public static void followSinaWeiBo(boolean follow) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("followSinaWeiBo", follow);
    }

    /**
     * Custom background color for read mode 7, kept as three separate ints with defaults 11, 25
     * and 43 and combined by Color.rgb.
     */
    public static int getSelfReadBgColor() {
        int r = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadBgR", 11);
        int g = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadBgG", 25);
        int b = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadBgB", 43);
        return Color.rgb(r, g, b);
    }

    /**
     * Custom text color for read mode 7, with defaults 77, 100 and 131, used by
     * getPlayerTextColor.
     */
    public static int getSelfReadTextColor() {
        int r = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadTextR", 77);
        int g = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadTextG", 100);
        int b = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadTextB", 131);
        return Color.rgb(r, g, b);
    }

    public static boolean isAutoSpeak() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("autoSpeak", true);
    }

    public static void setAutoSpeak(boolean autoSpeak) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("autoSpeak", autoSpeak);
    }

    public static boolean isGetUrlContent() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("getUrlContent", true);
    }

    public static void setGetUrlContent(boolean getUrlContent) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("getUrlContent", getUrlContent);
    }

    //是否语音提醒
    public static boolean isVoicePrompt() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("voicePrompt", true);
    }

    public static void setVoicePrompt(boolean voicePrompt) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("voicePrompt", voicePrompt);
    }

    public static boolean isWaitRead() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("waitRead", false);
    }

    public static void setWaitRead(boolean waitRead) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("waitRead", waitRead);
    }

    public static int getWordCountLimit() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("limitWordCount", 5);
    }

    public static void setWordCountLimit(int wordCountLimit) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("limitWordCount", wordCountLimit);
    }

    public static int getSpeakSpeed() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("speakSpeedNew", 20);
    }

    public static void setSpeakSpeed(int speakSpeed) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("speakSpeedNew", speakSpeed);
    }

    public static int getRepeatCount() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("repeatCount", 1);
    }

    public static void setRepeatCount(int repeatCount) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("repeatCount", repeatCount);
    }

    /**
     * Unlike the other color getters, this returns a lowercase hex string rather than a packed
     * int; the defaults 34, 172, 236 give #22acec.
     */
    public static String getHighlightTextColor() {
        int r = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightR", 34);
        int g = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightG", 172);
        int b = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightB", 236);
        return String.format("#%02x%02x%02x", r, g, b);
    }

    public static boolean likeFemale() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("likeFemale", false);
    }

    public static void setLikeFemale(boolean likeFemale) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("likeFemale", likeFemale);
    }

    public static boolean likeBL() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("likeBL", false);
    }

    public static void setLikeBL(boolean likeBL) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("likeBL", likeBL);
    }

    public static int getShelfMode() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("shelfMode", 0);
    }

    public static void setShelfMode(int shelfMode) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("shelfMode", shelfMode);
    }

    public static int getLineSpacing() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("LineSpacing", 8);
    }

    public static void setLineSpacing(int lineSpacing) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("LineSpacing", lineSpacing);
    }

    /**
     * Because encodeKey with a fixed n undoes itself, calling it with 10 restores the Base64 text,
     * which is then decoded as UTF-8. On an unsupported charset the rotated, still-encoded string
     * is returned. Android's Base64.decode throws IllegalArgumentException on bad input, and this
     * method does not catch it.
     */
    public static String decodeKeyForObject(String key) {
        String decodeKey = encodeKey(key, 10);
        try {
            decodeKey = new String(Base64.decode(decodeKey, Base64.DEFAULT), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return decodeKey;
    }

    /**
     * Reverses the string, then rotates it left by n; strings shorter than n come back unchanged.
     * Example: abcdef with n = 2 reverses to fedcba and becomes dcbafe. Applying it again reverses
     * to efabcd and rotates back to abcdef.
     */
    public static String encodeKey(String key, int n) {
        if (key.length() < n) {
            return key;
        }

        int keyLength = key.length();

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = keyLength - 1; i >= 0; i--) {
            stringBuilder.append(key.charAt(i));
        }

        String keyReversed = stringBuilder.toString();
        return keyReversed.substring(n, keyLength) + keyReversed.substring(0, n);
    }

    /**
     * Each of the three URL getters returns the online config value for its key when non-empty,
     * otherwise its built-in address.
     */
    public static String getXunFeiUrl() {
        String url = "http://openbox.mobilem.360.cn/index/d/sid/676960";
        String param = OnlineConfigManager.getConfigParams(MyApp.mInstance, "iflytekspeechurl");
        if (param.length() != 0) {
            url = param;
        }
        return url;
    }

    public static String getYuJiUrl() {
        String url = "http://openbox.mobilem.360.cn/index/d/sid/676960";
        String param = OnlineConfigManager.getConfigParams(MyApp.mInstance, "yujiurl");
        if (param.length() != 0) {
            url = param;
        }
        return url;
    }

    public static String getGoogleTtsUrl() {
        String url = "http://openbox.mobilem.360.cn/index/d/sid/885077";
        String param = OnlineConfigManager.getConfigParams(MyApp.mInstance, "googletts");
        if (param.length() != 0) {
            url = param;
        }
        return url;
    }

    public static boolean playBgMusic() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("playBgMusic", false);
    }

    public static void setPlayBgMusic(boolean isPlay) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("playBgMusic", isPlay);
    }

    public static int bgMusicVolume() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("bgMusicVolume", 10);
    }

    public static void setBgMusicVolume(int bgMusicVolume) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("bgMusicVolume", bgMusicVolume);
    }

    public static String getBgMusicPath() {
        // The fallback is an mp3 inside the app-private temp directory; concatenation uses the
        // File's path string.
        String path = MyApp.mInstance.getDir("temp", Context.MODE_PRIVATE) + File.separator + "gaoshanliushui.mp3";
        return PreferencesUtil.getInstance(MyApp.mInstance).getString("bgMusicPath", path);
    }

    public static void setBgMusicPath(String bgMusicPath) {
        PreferencesUtil.getInstance(MyApp.mInstance).putString("bgMusicPath", bgMusicPath);
    }

    public static String getSystemTtsEngine() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getString("systemTtsEngineNew", "");
    }

    public static void setSystemTtsEngine(String systemTtsEngine) {
        PreferencesUtil.getInstance(MyApp.mInstance).putString("systemTtsEngineNew", systemTtsEngine);
    }

    /**
     * Returns the online kpMinute value as an int, or 14400 (4 * 3600) when the value is empty or
     * not an integer.
     */
    public final static int getKpMinute() {
        String param = OnlineConfigManager.getConfigParams(MyApp.mInstance, "kpMinute");
        if (param.length() == 0) {
            return 4 * 3600;
        }

        try {
            return Integer.valueOf(param);
        } catch (Exception e) {
            e.printStackTrace();
            return 4 * 3600;
        }
    }

    public static String delHTMLTag(String htmlStr) {
        // Only a marker found after the first character narrows the text. The page is then cut
        // from the marker up to and including the first </div> after it; adding 6 keeps that
        // closing tag. A marker at position 0, or no marker, leaves the whole page.
        int index = htmlStr.indexOf("<div class=\"rich_media_content \" id=\"js_content\">");
        if (index > 0) {
            htmlStr = htmlStr.substring(index);
            index = htmlStr.indexOf("</div>");
            if (index > 0) {
                index += 6;
                htmlStr = htmlStr.substring(0, index);
            }
        }

        // Break tags become newlines before tags are stripped, since the generic tag pattern would
        // otherwise delete them with no line break.
        htmlStr = htmlStr.replace("<br>", "\n").replace("</br>", "\n");


        //定义script的正则表达式
        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>";
        //定义style的正则表达式
        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>";
        //定义HTML标签的正则表达式
        String regEx_html = "<[^>]+>";

        Pattern p_script = Pattern.compile(regEx_script,
                Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(htmlStr);
        //过滤script标签
        htmlStr = m_script.replaceAll("");

        Pattern p_style = Pattern.compile(regEx_style,
                Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        //过滤style标签
        htmlStr = m_style.replaceAll("");

        // Script and style blocks were removed with their bodies above. This pass only removes the
        // remaining tags and would leave script or style code behind as text.
        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        //过滤html标签
        htmlStr = m_html.replaceAll("");
        // The full &nbsp; entity is replaced before the bare &nbsp form, so both spellings become
        // a single space.
        htmlStr = htmlStr.replace("\r\n", "\n").replace("&nbsp;", " ").replace("&nbsp", " ");

        // Each pass roughly halves a run of spaces, rounding up, so five passes shrink runs of up
        // to 32 spaces to one. A run of 33 would still leave two.
        for (int i = 0; i < 5; i++) { //处理空格
            htmlStr = htmlStr.replace("  ", " ");
        }
        // Spaces beside newlines go before newline runs are collapsed, so a space between two
        // breaks does not keep a blank line. The newline loop likewise collapses up to 32 breaks
        // in a row.
        htmlStr = htmlStr.replace(" \n", "\n").replace("\n ", "\n");
        for (int i = 0; i < 5; i++) { //处理空行
            htmlStr = htmlStr.replace("\n\n", "\n");
        }
        htmlStr = htmlStr.trim();
        return htmlStr;
    }

    /**
     * Only the first meta chunk mentioning keywords is used; the whole head is lowercased first,
     * so the result is lowercase. Spaces, semicolons, colons and enumeration commas, ASCII or
     * full-width, become commas. For example, content="A b；c" gives a,b,c. A matching chunk
     * without content=", without a closing quote, or with empty content yields an empty string,
     * and later chunks are not tried.
     */
    public static String findKeywordsFromHead(String head) {
        String keywords = "";
        if (head == null || head.length() == 0) {
            return "";
        }
        head = head.toLowerCase();
        String[] metas = head.split("<meta");
        if (metas == null || metas.length == 0) {
            return "";
        }
        for (String meta : metas) {
            if (meta.trim().length() == 0) {
                continue;
            }

            if (meta.contains("keywords")) {
                int index = meta.indexOf("content=\"");
                if (index < 0) {
                    return "";
                }
                // 9 is the length of content=" so the value starts just after the opening quote.
                index += 9;
                meta = meta.substring(index);
                index = meta.indexOf("\"");
                if (index < 0) {
                    return "";
                }
                // A quote at index 0 means empty content, which leaves keywords empty.
                if (index > 0) {
                    keywords = meta.substring(0, index);
                }
                break;
            }

        }

        keywords = keywords.replace(" ", ",").replace("，", ",").replace("　", ",").replace(";", ",").replace("；", ",").replace(":", ",").replace("：", ",").replace("、", ",");
        return keywords;
    }

    /**
     * Same scan as findKeywordsFromHead, but it matches the given tag and keeps the found value
     * as it is written.
     */
    public static String findTitleFromHead(String head, String tag) {
        String keywords = "";
        if (head == null || head.length() == 0) {
            return "";
        }
        // The case-insensitive split and lowercased search let mixed-case tags and attributes
        // match, while the extracted value keeps its case. The tag is compared against lowercased
        // text, so a tag containing capitals never matches.
        String[] metas = head.split("(?i)<meta");
        if (metas == null || metas.length == 0) {
            return "";
        }
        for (String meta : metas) {
            if (meta.trim().length() == 0) {
                continue;
            }

            if (meta.toLowerCase().contains(tag)) {
                int index = meta.toLowerCase().indexOf("content=\"");
                if (index < 0) {
                    return "";
                }
                index += 9;
                meta = meta.substring(index);
                index = meta.indexOf("\"");
                if (index < 0) {
                    return "";
                }
                if (index > 0) {
                    keywords = meta.substring(0, index);
                }
                break;
            }

        }

        return keywords;
    }

    /**
     * Tries each tag from the online titleTags value, split on ###, defaulting to og:title then
     * twitter:title, and returns the first non-empty content found. Blank tags are skipped, and a
     * head matching none gives an empty string.
     */
    public static String findTitleFromHead(String head) {
        String titleTags = "og:title###twitter:title";

        String title = "";
        if (head == null || head.length() == 0) {
            return "";
        }
        String param = OnlineConfigManager.getConfigParams(MyApp.mInstance, "titleTags");
        if (param.length() != 0) {
            titleTags = param;
        }
        String[] titles = titleTags.split("###");
        for (int i = 0; i < titles.length; i++) {
            String tag = titles[i];
            if (tag.trim().length() == 0) {
                continue;
            }
            title = findTitleFromHead(head, tag);
            if (title != null && title.length() > 0) {
                break;
            }
        }
        return title;
    }

    /**
     * Equal province and city give just the city, different values give province,city, and both
     * empty gives an empty string. If only one is empty a lone comma remains; for example, empty
     * province with city X gives ,X.
     */
    public static String getLocation() {
        String province = PreferencesUtil.getInstance(MyApp.mInstance).getString("province");
        String city = PreferencesUtil.getInstance(MyApp.mInstance).getString("city");
        if (province.length() == 0 && city.length() == 0) {
            return "";
        }

        if (!province.equals(city)) {
            city = province + "," + city;
        }

        return city;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Starts installation of the APK at path; null or empty paths are ignored. On API 26 and
     * above, an ActivityFrame without install permission is first sent to the unknown-sources
     * settings screen. The path is saved in the intent extra "apkLocalPath" and in preferences, so
     * the result for request code ActivityFrame.ACTION_MANAGE_UNKNOWN_APP_SOURCES can resume the
     * install.
     */
    public static void installApp(Context context, String path) { // 安装下载的文件
        if (path == null || path.length() == 0) {
            return;
        }
        // The settings route applies only to an ActivityFrame on API 26 or later that cannot yet
        // request installs. Other contexts, older devices and apps already allowed to install go
        // straight to the installer.
        if (context instanceof ActivityFrame && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
            Uri packageURI = Uri.parse("package:" + context.getPackageName());
            //注意这个是8.0新API
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            intent.putExtra("path", path);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.getIntent() != null) {
                    activity.getIntent().putExtra("apkLocalPath", path);
                }
                PreferencesUtil.getInstance(MyApp.mInstance).putString("apkLocalPath", path);
                activity.startActivityForResult(intent, ActivityFrame.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            } else {
                context.startActivity(intent);
            }
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);// 开启安装界面
            // From API 24 a file Uri cannot be passed to another app. The APK is therefore shared
            // through FileProvider under the package name plus .fileprovider, with read permission
            // granted, and that authority must match the app's declared provider.
            if (getSdkInt() >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(MyApp.mInstance, MyApp.mInstance.getPackageName() + ".fileprovider", new File(path));
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            }
            // NEW_TASK lets the installer start even when context is not an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public static void setStatusBarColor(Activity activity) {
        // Below API 23 the status bar is left untouched; otherwise it takes title_bar_bg_color
        // from resources.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        StatusBarCompat.setStatusBarColor(activity, MyApp.mInstance.getResources().getColor(R.color.title_bar_bg_color));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        StatusBarCompat.setStatusBarColor(activity, color);
    }

    public static boolean hasNotchIn(Context context) {
        // Reports a notch only when the package manager lists this one vendor-specific feature
        // string; any device without it gets false.
        if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
            return true;
        } else {
            return false;
        }
    }

    //是否同意隐私协议
    public static boolean isAgreePrivacy() {
        // Agreement is recorded as the int 1 under privacyPrompt, and any other stored value means
        // not agreed.
        int isPrivacy = PreferencesUtil.getInstance(MyApp.mInstance).getInt("privacyPrompt");
        return isPrivacy == 1;
    }

    public static boolean isAgreePrivacy(Context context) {
        // Same check, but preferences are read through the given context instead of the
        // application instance.
        int isPrivacy = PreferencesUtil.getInstance(context).getInt("privacyPrompt");
        return isPrivacy == 1;
    }

    //6.0权限处理
    public static boolean showPermissionPromptDialog(Activity activity, List<ModelPermission> permissionList, int rqCode) {

        // Returns true only when nothing needs asking: below API 23, or when every listed
        // permission is already granted. Otherwise it returns false and shows either a cooldown
        // notice or an explanation dialog. Dismissing that dialog requests the missing permissions
        // with rqCode, so the outcome arrives through the activity's permission-result callback.
        if (BusinessUtil.getSdkInt() < Build.VERSION_CODES.M) {
            return true;
        }

        // The stored rejection times are treated as epoch milliseconds and compared with
        // System.currentTimeMillis.
        long cameraRejectClick = PreferencesUtil.getInstance(MyApp.mInstance).getLong("rejectCAMERATime");
        long writeRejectClick = PreferencesUtil.getInstance(MyApp.mInstance).getLong("rejectWRITETime");

        List<ModelPermission> permissions = new ArrayList<>();
        String rejectPrompt = "";
        for (ModelPermission per : permissionList) {
            int permissionState = activity.checkSelfPermission(per.getPermission());
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            permissions.add(per);
            if (per.getPermission().equals(Manifest.permission.CAMERA)) {
                // Whole minutes since the stored camera rejection; under 30 adds a message with
                // the minutes left, so a rejection 12 minutes ago reports 18. Only camera and
                // READ_EXTERNAL_STORAGE are timed, and the storage check uses the rejectWRITETime
                // key.
                long time = (System.currentTimeMillis() - cameraRejectClick) / 1000 / 60;
                if (time < 30) {
                    rejectPrompt += "你拒绝了相机权限，无法使用拍照功能，请卸载软件重新安装或者" + (30 - time) + "分钟后再试！\n";
                }
            }
            if (per.getPermission().equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                long time = (System.currentTimeMillis() - writeRejectClick) / 1000 / 60;
                if (time < 30) {
                    rejectPrompt += "你拒绝了存储权限，无法读取图片或拍照，请卸载软件重新安装或者" + (30 - time) + "分钟后再试！";
                }
            }
        }

        if (permissions.size() == 0) {
            return true;
        }

        // Any active cooldown blocks the whole request: a one-button notice is shown and nothing
        // is requested, even for permissions without a cooldown.
        if (rejectPrompt.length() > 0) {
            DialogUtil.showOneButtonDialog(activity, "提示", rejectPrompt, "知道了", null, true);
            return false;
        }

        //弹出提示框，关闭后请求未授予的权限
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        LinearLayout ll = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.view_dialog_permission, null);
        // Dialog width is the screen width minus 60 density-independent pixels, scaled by screen
        // density.
        int width = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 60);
        dialog.addContentView(ll, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        int pCount = 0;
        final String[] permissionNames = new String[permissions.size()];
        for (ModelPermission per : permissions) {
            permissionNames[pCount++] = per.getPermission();

            View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_permission_sub, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvPrompt = (TextView) view.findViewById(R.id.tvPrompt);
            tvTitle.setText(per.getTitle());
            tvPrompt.setText(per.getPrompt());

            // Each row is inserted at index 1, right after the layout's first child, so rows
            // appear in reverse list order.
            ll.addView(view, 1);
        }

        final Button button = (Button) ll.findViewById(R.id.buttonOne);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The request is made on dismiss rather than in the button handler. Any dismissal,
        // including a back-key cancel, still triggers it, while outside touches were disabled
        // above.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ActivityCompat.requestPermissions(activity, permissionNames, rqCode);
            }
        });
        dialog.show();
        return false;
    }

    /**
     * Returns up to count strings. The whole list is copied when it holds no more than count, and
     * the first count are taken in order when orderType is 0. Otherwise the result is distinct
     * random picks in the order drawn.
     */
    public static List<String> getRandStrings(List<String> list, int count, int orderType) {

        List<String> retList = new ArrayList<>();

        if (list.size() <= count) {
            retList.addAll(list);
            return retList;
        }

        if (orderType == 0) {
            for (int i = 0; i < count; i++) {
                retList.add(list.get(i));
            }
            return retList;
        }

        // Only distinct strings are picked, so no more can be picked than the list holds.
        count = Math.min(count, new HashSet<>(list).size());
        // Drawing repeats until enough distinct strings are held, and duplicates in the list lower
        // the cap. For example, [a, a, b, c] with count 3 yields a, b and c in random order, so
        // the loop cannot spin waiting for a fourth distinct value.
        do {
            int size = list.size();
            int pos = new Random().nextInt(size);
            String string = list.get(pos);
            if (retList.contains(string)) {
                continue;
            }
            retList.add(string);
        } while (retList.size() < count);

        return retList;
    }

    public static boolean isFreeMode() {
        return !GdtUtil.isPardon();
    }

    public static void setFreeMode(boolean isFree) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("freeMode", isFree);
    }

    public static int getReadPages() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("readPages");
    }

    public static void setReadPages(int readPages) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("readPages", readPages);
    }

    public static boolean isPageAnimationTop() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("pageAnimationTop");
    }

    public static void setPageAnimationTop(boolean isPageAnimationTop) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("pageAnimationTop", isPageAnimationTop);
    }

    public static int getBgColor() {
        return MyApp.mInstance.getResources().getColor(R.color.bg_color);
    }

    /**
     * Mode 7 with ReadModeBgUseImage at 1 puts the drawable cached in GlobalManager, one shared
     * instance, on both views. If that drawable is null, or in any other mode, both get the solid
     * color from getPlayerBgColor. A null view is skipped.
     */
    public static void setReaderBg(View vlRoot, View reader_bg) {
        int readMode = BusinessUtil.getReadMode();
        if (readMode == 7 && PreferencesUtil.getInstance(MyApp.mInstance).getInt("ReadModeBgUseImage") == 1) {
            Drawable readerBgDrawable = GlobalManager.getInstance().getReaderBgDrawable();
            if (readerBgDrawable != null) {
                if (vlRoot != null) {
                    // setBackground needs API 16, so older devices fall back to
                    // setBackgroundDrawable.
                    if (getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN) {
                        vlRoot.setBackground(readerBgDrawable);
                    } else {
                        vlRoot.setBackgroundDrawable(readerBgDrawable);
                    }
                }
                if (reader_bg != null) {
                    if (getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN) {
                        reader_bg.setBackground(readerBgDrawable);
                    } else {
                        reader_bg.setBackgroundDrawable(readerBgDrawable);
                    }
                }
                return;
            }
        }
        if (vlRoot != null) {
            vlRoot.setBackgroundColor(BusinessUtil.getPlayerBgColor(readMode));
        }
        if (reader_bg != null) {
            reader_bg.setBackgroundColor(BusinessUtil.getPlayerBgColor(readMode));
        }
    }

    //将online配置的参数转为int
    public static int formatConfigStrToInt(String param, int defaultNumber) {
        // Reads an online config key as an int; empty or non-integer text, such as 12.5, keeps
        // defaultNumber.
        int number = defaultNumber;
        String config = OnlineConfigManager.getConfigParams(MyApp.mInstance, param);
        if (config.length() > 0) {
            try {
                number = Integer.valueOf(config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return number;
    }

    /**
     * Derives a randomized lower price from the online secondPriceType. When positive, the step
     * count is price / secondPriceType, at least 1, and a random amount from 5 to step count + 4
     * is subtracted. Example: price 100 and type 10 give 10 steps and a result from 86 to 95, used
     * only if above miniCount. Missing, zero, negative or invalid config returns miniCount.
     */
    public static int getSecondPrice(int price, int miniCount) {
        int finalCount = miniCount;
        String param = OnlineConfigManager.getConfigParams(MyApp.mInstance, "secondPriceType");
        if(param.length() > 0) {
            int secondPriceType = 0;
            try {
                secondPriceType = Integer.valueOf(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (secondPriceType > 0) {
                int secondCount = price / secondPriceType;
                // Random.nextInt needs a bound above zero, which this floor of 1 guarantees even
                // when price is below the type or negative.
                if(secondCount <= 0) {
                    secondCount = 1;
                }
                int randPrice = new Random().nextInt(secondCount) + 5;
                int temp = price - randPrice;
                if(temp > miniCount) {
                    finalCount = temp;
                }
            }
        }
        return finalCount;
    }

    //将其他类型字符串转Int
    public static int formatStrToInt(String param, int defaultValue) {
        // Parses param as an int; null, empty, non-numeric or out-of-range text such as 3000000000
        // keeps defaultValue.
        int number = defaultValue;
        if (param != null && param.length() > 0) {
            try {
                number = Integer.valueOf(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return number;
    }

    public static String getBookStoreState() {
        return OnlineConfigManager.getConfigParams(MyApp.mInstance, "bookStoreState");
    }

    public static int getReadModeBgUseImage() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("ReadModeBgUseImage", 1);
    }

    public static String getDefaultReaderBgImagePath() {
        return MyApp.mInstance.getDir("image", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "defaultReadBg.jpg";
    }

    public static String getReaderBgImagePath() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getString("readerBgImagePath", getDefaultReaderBgImagePath());
    }

    /**
     * Returns true when the caller must not go on, which can happen only for one exact channel id
     * while GdtUtil.isPardon holds. If a is null or finishing it falls back to getTopActivity, and
     * with no usable activity it returns true. A user without account info is prompted to log in.
     * A user whose getNBPhone is 1 is sent to ActivityBindPhone; every other case returns false.
     */
    public static boolean checkNBPhone(ActivityFrame a) {
        String channel = GlobalManager.getInstance().getChannelId();
        if (channel.equals("k-huawei") && GdtUtil.isPardon()) {
            ActivityFrame activity = a;
            if (activity == null || activity.isFinishing()) {
                activity = BusinessUtil.getTopActivity();
            }
            if (activity != null && !activity.isFinishing()) {
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(activity);
                    MethodsUtil.showToast("登录后，绑定手机号实名认证后才能朗读");
                    return true;
                } else {
                    // getUserInfo is non-null here because isBindAccount just confirmed it.
                    if (AccountManager.getInstance().getUserInfo().getNBPhone() == 1) {
                        MethodsUtil.showToast("绑定手机号实名认证后才能朗读");
                        activity.startActivity(new Intent(activity, ActivityBindPhone.class));
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        return false;
    }

    public static float getYJPriceRate() {
        // Parses the online yjPriceRate as a float; empty or invalid text leaves 0.85.
        String param = OnlineConfigManager.getConfigParams(MyApp.mInstance, "yjPriceRate");
        float rate = 0.85f;
        try {
            rate = Float.valueOf(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rate;
    }

    public static float getMTPriceRate() {
        // Same as getYJPriceRate for mtPriceRate, with 0.90 kept when parsing fails.
        String param = OnlineConfigManager.getConfigParams(MyApp.mInstance, "mtPriceRate");
        float rate = 0.90f;
        try {
            rate = Float.valueOf(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rate;
    }

    public static int getTtsType() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getInt("ttsType", 0);
    }

    public static void setTtsType(int ttsType) {
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("ttsType", ttsType);
    }

    public static boolean importTxt() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("importTxt", true);
    }

    public static void setImportTxt(boolean isImportTxt) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("importTxt", isImportTxt);
    }

    public static boolean importDoc() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("importDoc", true);
    }

    public static void setImportDoc(boolean isImportDoc) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("importDoc", isImportDoc);
    }

    public static boolean importPdf() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("importPdf", true);
    }

    public static void setImportPdf(boolean isImportPdf) {
        PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("importPdf", isImportPdf);
    }

    public final static String getLastLoginPhone() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getString("lastLoginPhone");
    }

    public final static String getLastLoginOpenId() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getString("lastLoginOpenId");
    }

    public static void gotoLogin(ActivityFrame activity) {
        // A saved phone and a saved open id together send the user to ActivityLogin; if either is
        // empty, PhoneLoginManager's phone-login flow starts instead.
        String lastLoginPhone = BusinessUtil.getLastLoginPhone();
        String lastLoginOpenId = BusinessUtil.getLastLoginOpenId();

        if (lastLoginPhone.length() > 0 && lastLoginOpenId.length() > 0) {
            activity.startActivity(new Intent(activity, ActivityLogin.class));
        } else {
            PhoneLoginManager.getInstance().jumpToPhoneLogin(false, activity);
        }
    }

    public static ActivityFrame getSecondTopActivity() {
        // Returns the entry just below the top of GlobalManager's list, or null with fewer than
        // two entries; unlike getTopActivity, it does not check for null or finishing.
        List<ActivityFrame> activityFrames = GlobalManager.getInstance().getActivities();
        if (activityFrames.size() < 2) {
            return null;
        }

        return activityFrames.get(activityFrames.size() - 2);
    }

    public static void jumpToAppStore(Activity context, String packName) {
        try {
            // A device whose manufacturer name contains one vendor string opens that vendor's web
            // store page, unless packName is this app's own package. All other cases use a market
            // link. Any failure, such as no activity handling the intent, shows a toast instead of
            // throwing.
            String manufacturer = android.os.Build.MANUFACTURER;
            if (manufacturer != null && manufacturer.toLowerCase().contains("xiaomi") && !packName.equals(PackageUtil.getPackageName(MyApp.mInstance))) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://app.mi.com/details?id=" + packName));
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packName));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            MethodsUtil.showToast("手机上没有应用商店");
        }
    }

    public static String getBookNovelRecommendUrl() {
        return "http://a.app.qq.com/o/simple.jsp?pkgname=com.qualevex.msjz";
    }
}
