/*
 * Stateless static helpers for Android screens. Every activity-state check ends in isFinishing,
 * which unwraps a context to its activity, and loadImage calls it too, so no image load starts for
 * a closing screen. Most groups have one method that does the work and a run of aliases that
 * forward their arguments to it unchanged, so a change to that method reaches every alias. Only
 * encrypt declares a checked exception; the file helpers report failure as false.
 */
package com.gartetor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.gartetor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Helpers for activity state, soft keyboard, images, files and error texts.
 */
public class ActivityUtils {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ActivityUtils() {
    }

    // ---------------------------------------------------------------- activity state

    /** The activity behind a context, unwrapping ContextWrappers; null if there is none. */
    private static Activity findActivity(Context context) {
        // Activity is itself a ContextWrapper, so the test inside the loop catches it; wrappers
        // around an activity are peeled off one base context at a time, and a context that is not
        // a wrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * True when the context is null, or is an activity that is finishing or destroyed. A context that is no
     * activity (the application) counts as alive.
     */
    public static boolean isFinishing(Context context) {
        // A null context counts as finished, so callers skip their work.
        if (context == null) {
            return true;
        }
        Activity activity = findActivity(context);
        // Application and service contexts have no activity behind them and count as alive.
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return true;
        }
        // Activity.isDestroyed exists only from API 17, so the version test comes first and
        // short-circuits on older devices, where only the finishing flag is checked.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    /**
     * This and the seven methods after it return exactly isFinishing(context).
     */
    public static boolean isFinished(Context context) {
        return isFinishing(context);
    }

    public static boolean isDestroyed(Context context) {
        return isFinishing(context);
    }

    public static boolean isActivityDestroyed(Context context) {
        return isFinishing(context);
    }

    public static boolean isActivityFinished(Context context) {
        return isFinishing(context);
    }

    public static boolean isActivityFinishing(Context context) {
        return isFinishing(context);
    }

    public static boolean isActivityInvalid(Context context) {
        return isFinishing(context);
    }

    public static boolean isContextDestroyed(Context context) {
        return isFinishing(context);
    }

    public static boolean isContextInvalid(Context context) {
        return isFinishing(context);
    }

    /** Whether a process of the package is running. */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || packageName == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Process names must equal the package name exactly, so a process named like
            // "package:remote" does not count.
            if (packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /** True unless this app's process is in the foreground. */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no manager or no process list, the app is reported as being in the background.
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(packageName)) {
                // Only IMPORTANCE_FOREGROUND counts as foreground; a process with
                // IMPORTANCE_VISIBLE, for example, reports true.
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // No process named after the package means nothing of the app is in front, so the result
        // is true.
        return true;
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !NetworkUtils.isNetworkAvailable(context);
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen, and the height then falls
        // back to 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // ---------------------------------------------------------------- soft keyboard

    public static void hideSoftInput(Context context, View view) {
        // A null context or view makes this a no-op; the keyboard is hidden for the window the
        // view belongs to.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus comes first because the input method serves the focused view; SHOW_IMPLICIT is a
        // request the system may decline, so the keyboard can still stay hidden.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(Context context, View view) {
        showSoftInput(context, view);
    }

    // ---------------------------------------------------------------- images

    /**
     * Asks the image server for a sized copy: an "origin" marker in the url becomes "w_h" plus "c" (mode 1,
     * crop) or "f" (mode 2, fit) and "Q50"; a url with a size token "digits_digits" has that token replaced.
     * Other urls come back as they are.
     */
    public static String buildImageUrl(String url, int width, int height, int mode) {
        // A null url, or a width or height of 0 or less, returns the url untouched.
        if (url == null || width <= 0 || height <= 0) {
            return url;
        }
        // For 200 by 150, mode 1 gives "200_150cQ50", mode 2 gives "200_150fQ50", and any other
        // mode gives "200_150Q50".
        String token = width + "_" + height + (mode == 1 ? "c" : mode == 2 ? "f" : "") + "Q50";
        if (url.contains("origin")) {
            // String.replace changes every "origin" in the url, so ".../origin/a.jpg" becomes
            // ".../200_150cQ50/a.jpg".
            return url.replace("origin", token);
        }
        if (url.contains("star3")) {
            // Only the first pair of numbers, each of two or more digits and not starting with 0,
            // is replaced, together with any c or f letters and Q50 after it;
            // ".../star3/a_640_480c.jpg" becomes ".../star3/a_200_150cQ50.jpg" for 200 by 150 in
            // mode 1, and a url with no such pair comes back unchanged.
            Matcher m = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[cf]*(Q50)?").matcher(url);
            return m.replaceFirst(token);
        }
        return url;
    }

    /**
     * This and the five methods after it pass their arguments to buildImageUrl unchanged.
     */
    public static String getResizedUrl(String url, int width, int height, int mode) {
        return buildImageUrl(url, width, height, mode);
    }

    public static String getResizedImageUrl(String url, int width, int height, int mode) {
        return buildImageUrl(url, width, height, mode);
    }

    public static String resizeImageUrl(String url, int width, int height, int mode) {
        return buildImageUrl(url, width, height, mode);
    }

    public static String getSizedImageUrl(String url, int width, int height, int mode) {
        return buildImageUrl(url, width, height, mode);
    }

    public static String buildThumbnailUrl(String url, int width, int height, int mode) {
        return buildImageUrl(url, width, height, mode);
    }

    public static String getThumbUrl(String url, int width, int height, int mode) {
        return buildImageUrl(url, width, height, mode);
    }

    /** A local path is loaded as a file uri, anything else as given. */
    private static String toLoadable(String url) {
        if (url != null && url.startsWith("/")) {
            return Uri.fromFile(new File(url)).toString();
        }
        return url;
    }

    /**
     * No placeholder, no error image, and the image's own size.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, 0, 0, 0, 0);
    }

    /**
     * The one resource serves as both the placeholder and the error image.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int defaultRes) {
        loadImage(context, url, imageView, defaultRes, defaultRes, 0, 0);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholderRes, int errorRes) {
        loadImage(context, url, imageView, placeholderRes, errorRes, 0, 0);
    }

    /**
     * Loads the url into the view with Glide; nothing happens for a finishing activity. An empty url shows the
     * error image (or the placeholder when there is none). width and height above 0 size the request.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholderRes, int errorRes,
                                 int width, int height) {
        // Checking the activity first means Glide.with is never handed a closing or destroyed
        // screen.
        if (imageView == null || isFinishing(context)) {
            return;
        }
        if (StringUtils.isBlank(url)) {
            // The error image wins over the placeholder: placeholder A with error 0 shows A, and
            // with both 0 the view is cleared, so it drops any earlier picture.
            int res = errorRes != 0 ? errorRes : placeholderRes;
            if (res != 0) {
                imageView.setImageResource(res);
            } else {
                imageView.setImageDrawable(null);
            }
            return;
        }
        // Local paths go through toLoadable so Glide reads them as file uris.
        DrawableRequestBuilder<String> request = Glide.with(context).load(toLoadable(url));
        if (placeholderRes != 0) {
            request = request.placeholder(placeholderRes);
        }
        if (errorRes != 0) {
            request = request.error(errorRes);
        }
        // Both sizes must be positive to override; a 0 in either leaves Glide to size the request
        // itself.
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(imageView);
    }

    /**
     * The loadImage aliases from here to the end of this group only pick argument defaults and add
     * no behaviour of their own.
     */
    public static void loadImageWithDefault(Context context, String url, ImageView imageView, int placeholderRes,
                                            int errorRes) {
        loadImage(context, url, imageView, placeholderRes, errorRes, 0, 0);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int defaultRes) {
        loadImage(context, url, imageView, defaultRes, defaultRes, 0, 0);
    }

    public static void loadImageSized(Context context, String url, ImageView imageView, int placeholderRes,
                                      int errorRes, int width, int height) {
        loadImage(context, url, imageView, placeholderRes, errorRes, width, height);
    }

    public static void loadAvatar(Context context, String url, ImageView imageView, int defaultRes) {
        loadImage(context, url, imageView, defaultRes, defaultRes, 0, 0);
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, 0, 0, 0, 0);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int defaultRes) {
        loadImage(context, url, imageView, defaultRes, defaultRes, 0, 0);
    }

    // ---------------------------------------------------------------- files

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Defaults to JPEG at quality 100; a null path becomes a null file, and the call returns
        // false.
        return saveBitmap(bitmap, path == null ? null : new File(path), Bitmap.CompressFormat.JPEG, 100);
    }

    public static boolean saveBitmap(Bitmap bitmap, File file) {
        return saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, 100);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        return saveBitmap(bitmap, path == null ? null : new File(path), format, quality);
    }

    /** Writes the bitmap to the file, making its folder; false when nothing was written. */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the folder still cannot be made, the
        // FileOutputStream below throws and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result is compress's own report, so true only when the encoder says it
            // succeeded.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Errors while closing are swallowed and do not change the returned value.
            closeQuietly(out);
        }
    }

    /** Copies src to dest, making dest's folder; false when the copy failed. */
    public static boolean copyFile(File src, File dest) {
        // The source must be an existing regular file; a folder or a missing file gives false
        // before dest is touched.
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            // Copies in 8 KB blocks until read returns -1; if an IOException stops the copy, dest
            // keeps the bytes written so far and the method returns false.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // closeQuietly swallows errors, so a failing input close still lets the output close.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean copyTo(File src, File dest) {
        return copyFile(src, dest);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteRecursively(String path) {
        // A null path gives false.
        if (path == null) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        // A missing file or folder gives false.
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // Children go first because File.delete fails on a non-empty folder; their results are
            // ignored, so one undeletable child leaves the folder in place and the final delete
            // returns false. listFiles returns null when the folder cannot be read, and then only
            // the folder itself is tried.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return deleteRecursively(path);
    }

    /**
     * A null-safe close that ignores IOException, for use in finally blocks.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- texts

    /**
     * Display time of a post: "刚刚" under a minute, "N分钟前" under an hour, "HH:mm" today, "MM-dd HH:mm" this
     * year, otherwise "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long time) {
        return formatTime(time, System.currentTimeMillis());
    }

    /**
     * Takes now as a parameter so the text can be worked out against any clock value;
     * formatTime(long) passes the current time.
     */
    static String formatTime(long time, long now) {
        long diff = now - time;
        // A time in the future gives a negative diff and skips both relative texts, falling
        // through to the calendar patterns.
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            // Whole minutes by integer division: a diff of 150000 ms gives "2分钟前", and 3599999 ms
            // gives "59分钟前".
            return (diff / (60 * 1000L)) + "分钟前";
        }
        // Both calendars use the default time zone; the same year and the same day of the year
        // give "HH:mm", so a post from 09:15 this morning, two hours ago, shows "09:15".
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        Calendar n = Calendar.getInstance();
        n.setTimeInMillis(now);
        String pattern;
        if (c.get(Calendar.YEAR) == n.get(Calendar.YEAR)) {
            pattern = c.get(Calendar.DAY_OF_YEAR) == n.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        // A fresh SimpleDateFormat is made per call, since that class is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** The text shown for a failed load: network, timeout, data or other errors. */
    public static String getErrorMessage(Context context, Throwable e) {
        // The order matters: these and SocketTimeoutException are all IOExceptions, so they must
        // be tested before the IOException branch, or a timeout would get the network text.
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return context.getString(R.string.futil_error_network);
        }
        if (e instanceof SocketTimeoutException) {
            return context.getString(R.string.futil_error_timeout);
        }
        // Parse failures from Gson or org.json are not IOExceptions and get the data error text.
        if (e instanceof com.google.gson.JsonParseException || e instanceof org.json.JSONException) {
            return context.getString(R.string.futil_error_data);
        }
        if (e instanceof IOException) {
            return context.getString(R.string.futil_error_network);
        }
        // Anything else ends here, including a null throwable, since instanceof is false for null.
        return context.getString(R.string.futil_error_unknown);
    }

    /**
     * This and the two methods after it return getErrorMessage unchanged.
     */
    public static String getExceptionMessage(Context context, Throwable e) {
        return getErrorMessage(context, e);
    }

    public static String getErrorDetail(Context context, Throwable e) {
        return getErrorMessage(context, e);
    }

    public static String getErrorInfo(Context context, Throwable e) {
        return getErrorMessage(context, e);
    }

    /** "k1=v1&k2=v2" with url-encoded values; null values become "". */
    public static String buildQuery(String[] keys, String[] values) {
        // Keys are used as given and only values are encoded; with keys {"q","p"} and values {"a
        // b"} the result is "q=a+b&p=", and an empty key array gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                sb.append('&');
            }
            String value = values != null && i < values.length && values[i] != null ? values[i] : "";
            try {
                // UTF-8 is a charset every Java platform must support, so the catch is never
                // reached.
                value = java.net.URLEncoder.encode(value, "UTF-8");
            } catch (java.io.UnsupportedEncodingException ignored) {
            }
            sb.append(keys[i]).append('=').append(value);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- crypto

    /** DES encryption of the UTF-8 text with the key the caller gives. */
    public static byte[] encrypt(String key, String text) throws Exception {
        // DESKeySpec uses the first 8 bytes of the key's UTF-8 form and throws when there are
        // fewer; ECB with PKCS5 padding always pads to the next multiple of 8 bytes, so a 5-byte
        // text gives 8 bytes of output and an 8-byte text gives 16.
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    /** URL-safe Base64 without line breaks. */
    public static String encode(byte[] data) {
        // URL_SAFE writes '-' and '_' in place of '+' and '/', NO_WRAP drops line breaks, and '='
        // padding is kept, so 8 bytes of cipher text encode to 12 characters ending in '='.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
