/*
 * Static helpers for the app: fitting icons onto a fixed-size bitmap, a pressed/checked state
 * drawable, rounding and time formatting, AES encryption of stored credentials, keyboard control,
 * URL template filling and an update prompt. Most methods read or write one key in the private
 * preferences file "bbs_setting_preference", and every setter commits synchronously before
 * returning. The username, password and cookie setters encrypt non-empty values with the
 * per-install key from getEncryptKey, and the matching getters decrypt them, so those keys must be
 * written and read only through these pairs. The bitmap code draws through one canvas, paint and
 * pair of rectangles held in static fields, so concurrent scaleBitmap calls share that state.
 */
package com.jalrelia.cache;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.R;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AppHelper {
    /**
     * Drawing scratch shared by every scaleBitmap call: the canvas is pointed at each new bitmap
     * before drawing, and the paint and rectangles are fully reset each time, so no earlier call's
     * values carry over.
     */
    private static Canvas tmpCanvas;
    private static final Rect dstRect;
    private static final Rect srcRect;
    private static final Paint paint;
    /**
     * Target size in pixels; -1 means not computed yet, and scaleBitmap fills both in on its first
     * call.
     */
    private static int targetWidth;
    private static int targetHeight;

    static {
        targetWidth = -1;
        targetHeight = -1;
        tmpCanvas = new Canvas();
        dstRect = new Rect();
        srcRect = new Rect();
        paint = new Paint();
    }

    /**
     * Unix time in whole seconds, truncated; this is the form stored for update times and account
     * timestamps, and the form formatTime parses.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis()/1000;
    }

    /**
     * Fits src into a 72x72 ARGB bitmap. A source no larger than the target in both sides is drawn
     * unscaled and centred; any other source is scaled so its longer side fills the target,
     * keeping the aspect ratio, and centred. A source of exactly 72x72 is returned as the same
     * object, with no copy.
     */
    public static Bitmap scaleBitmap(Bitmap src) {
        // Filled in lazily on the first call and never changed afterwards.
        if (targetWidth == -1) {
            targetWidth = Float.valueOf(48 * 1.5f).intValue();//72
            targetHeight = Float.valueOf(48 * 1.5f).intValue();//72
        }

        Bitmap dst;
        int scaledWidth;

        scaledWidth = targetWidth;
        int scaledHeight = targetHeight;
        int width = src.getWidth();
        int height = src.getHeight();
        // Both targets are positive once set above, so this guard always passes.
        if ((scaledWidth > 0) && (scaledHeight > 0)) {
            if ((scaledWidth >= width) && (scaledHeight >= height)) {
                // smaller than the target: center it on a target-sized bitmap
                while ((width < scaledWidth) || (height < scaledHeight)) {
                    // The loop body ends with break, so it runs at most once and acts as an if
                    // whose condition excludes the exact-size case.
                    dst = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                    tmpCanvas.setBitmap(dst);
                    paint.setDither(false);
                    paint.setFilterBitmap(true);
                    // Integer halves centre the source: a 48x40 source is drawn at (12, 16),
                    // leaving transparent margins because a new ARGB_8888 bitmap starts fully
                    // transparent.
                    tmpCanvas.drawBitmap(src, (targetWidth - width) / 2, (targetHeight - height) / 2, paint);
                    src = dst;
                    break;
                }
            }
            else {
                // larger than the target: scale down keeping the aspect ratio
                float ratio = ((float) width) / ((float) height);
                // The longer side takes the full target and the other shrinks by the ratio:
                // 200x100 (ratio 2.0) becomes 72x36, and 100x200 (ratio 0.5) becomes 36x72. Equal
                // sides take the else branch and give 72x72.
                if (width > height) {
                    scaledHeight = (int) (((float) scaledWidth) / ratio);
                } else {
                    scaledWidth = (int) (((float) scaledHeight) * ratio);
                }
                dst = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                tmpCanvas.setBitmap(dst);
                paint.setDither(false);
                paint.setFilterBitmap(true);
                // Centres the scaled image: for 72x36 the destination is left 0, top 18, right 72,
                // bottom 54, leaving transparent bands above and below.
                dstRect.left = (targetWidth - scaledWidth) / 2;
                dstRect.right = dstRect.left + scaledWidth;
                dstRect.top = (targetHeight - scaledHeight) / 2;
                dstRect.bottom = dstRect.top + scaledHeight;
                // The source rectangle covers the whole bitmap, so nothing is cropped, only
                // scaled.
                srcRect.left = 0;
                srcRect.right = width;
                srcRect.top = 0;
                srcRect.bottom = height;
                tmpCanvas.drawBitmap(src, srcRect, dstRect, paint);
                src = dst;
            }
        }

        return src;
    }

    /**
     * StateListDrawable uses the first state set that matches, so order matters:
     * pressed-and-enabled beats checked, and the empty set added last matches every state and acts
     * as the fallback.
     */
    public static StateListDrawable createStateDrawable(Drawable normal, Drawable pressed, Drawable checked) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checked);
        stateListDrawable.addState(new int[0], normal);
        return stateListDrawable;
    }

    /**
     * Rounds to the nearest hundred with halves going up and returns it as an integer string:
     * 149.9 gives "100", 150 gives "200", 1234 gives "1200", and -150 gives "-200" because HALF_UP
     * rounds away from zero.
     */
    public static String formatRounded(double distance) {
        StringBuilder stringBuilder = new StringBuilder("");
        BigDecimal bigDecimal = new BigDecimal(distance / 100);
        stringBuilder.append(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue() * 100);
        return stringBuilder.toString();
    }

    public static String getFormattedUpdateTime(Context context) {
        // Built before the read so that a missing "updatedNewest" entry formats as the current
        // time.
        String updateTime = String.valueOf(System.currentTimeMillis() / 1000);
        return formatTime((context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getString("updatedNewest", updateTime));
    }

    /**
     * Parses Unix seconds from a decimal string and formats them as month-day hour:minute in the
     * default time zone and locale; for example "0" gives "01-01 00:00" in UTC. Null or empty
     * means now, and any non-numeric text throws NumberFormatException to the caller.
     */
    public static String formatTime(String timeString) {
        if (timeString == null || timeString.equals("")) {
            timeString = String.valueOf(System.currentTimeMillis() / 1000);
        }

        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        long timeInMilliseconds = Long.parseLong(timeString) * 1000;
        String result = (format.format(new Date(timeInMilliseconds)));
        return result == null ? "" : result;
    }

    /**
     * Encrypts data with AES/CBC/PKCS5Padding under a key derived from seed and returns the
     * ciphertext as uppercase hex. Both strings are turned into bytes with the platform default
     * charset. On any exception the trace is printed and result stays null, which toHexString
     * turns into an empty string.
     */
    public static String encryptAes(String seed, String data) {
        byte[] rawKey;
        byte[] result = null;
        try {

            rawKey = generateKey(seed.getBytes());
            byte[] byteData = data.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES blocks are 16 bytes, so the IV is 16 bytes left at Java's default of zero; equal
            // seed and data therefore always give equal output, and decryptAes builds the
            // identical IV, so the two methods must change together.
            byte[] iv = new byte[cipher.getBlockSize()];
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParams);
            result = cipher.doFinal(byteData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toHexString(result);
    }

    private static byte[] generateKey(byte[] seed) throws NoSuchAlgorithmException {
        // The first 128 bits of the seed's SHA-256: the same key on every platform, with no named provider.
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
    }

    /** This install's own key: 16 random bytes made on first use and kept in the app's private preferences. */
    public static synchronized String getEncryptKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bbs_key_preference", Context.MODE_PRIVATE);
        String key = prefs.getString("aes_key", "");
        if (key.equals("")) {
            byte[] raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            key = toHexString(raw);
            // commit writes before returning, so the key is stored before any value encrypted
            // under it. If this entry is ever removed, a new key is generated and older stored
            // values no longer decrypt to their plaintext.
            prefs.edit().putString("aes_key", key).commit();
        }
        return key;
    }

    /**
     * Two uppercase hex digits per byte, high nibble first; null gives an empty string. For
     * example bytes 0x0A and 0xF3 give "0AF3".
     */
    private static String toHexString(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static final String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
        // The shift copies the sign bit in for negative bytes, so the mask is needed: (byte) 0xF3
        // >> 4 is -1, and & 0x0f makes it 15, giving 'F'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * Reverses encryptAes: reads two hex digits per byte in either case, decrypts with the same
     * derived key and zero IV, and decodes with the default charset. An odd final digit is ignored
     * by the integer division; bad hex digits or a padding failure print the trace and return an
     * empty string.
     */
    public static String decryptAes(String seed, String encryptedHex) {
        byte[] rawKey;
        String result = "";
        try {
            rawKey = generateKey(seed.getBytes());
            byte[] encrypted = new byte[encryptedHex.length() / 2];
            for (int i = 0; i < encrypted.length; i++) {
                // parseInt yields 0 to 255 and byteValue keeps the low eight bits, so "F3" becomes
                // (byte) -13.
                encrypted[i] = new Integer(Integer.parseInt(encryptedHex.substring(i * 2, i * 2 + 2), 16)).byteValue();
            }
            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = new byte[cipher.getBlockSize()];
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParams);
            result = new String(cipher.doFinal(encrypted));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getTypeface(Context context) {
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getString("typeface", "");
    }

    public static int getTitleTextColor(Context context) {
        // Returns 16777216 when no colour has been stored; getNavTextColor uses the same default.
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getInt("title_text_color", 16777216);
    }

    public static String getSkins(Context context) {
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getString("skins", "");
    }

    public static boolean isAdvClosed(Context context) {
        // Defaults to true when the key has never been written.
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getBoolean("adv_closed", true);
    }

    public static String getSplashUrl(Context context) {
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getString("splash_url", "");
    }

    public static String getSplashName(Context context) {
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getString("splash_name", "");
    }

    public static String getAdvImgUrl(Context context) {
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getString("adv_img_url", "");
    }

    public static String getAdvUrl(Context context) {
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getString("adv_url", "");
    }

    public static int getSplashSize(Context context) {
        // Returns -1 when no size has been stored.
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getInt("splash_size", -1);
    }

    /**
     * An empty password is stored unencrypted, which getPassword's empty check maps straight back
     * to empty; a null password throws NullPointerException at the equals call.
     */
    public static void setPassword(Context context, String password) {
        if (!password.equals("")) {
            password = AppHelper.encryptAes(getEncryptKey(context), password);
        }

        // commit blocks the calling thread until the file is written; every setter below does the
        // same.
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putString("password", password);
        editor.commit();
    }

    public static void setUsername(Context context, String username) {
        if (!username.equals("")) {
            username = AppHelper.encryptAes(getEncryptKey(context), username);
        }

        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putString("username", username);
        editor.commit();
    }

    /**
     * Unlike setUsername and setPassword, null is accepted here; putString with a null value
     * removes the key, so getCookie then returns its empty default.
     */
    public static void setCookie(Context context, String cookie) {
        if (cookie != null && !cookie.equals("")) {
            cookie = AppHelper.encryptAes(getEncryptKey(context), cookie);
        }

        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putString("cookie", cookie);
        editor.commit();
    }

    public static void setSplashUrl(Context context, String url) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putString("splash_url", url);
        editor.commit();
    }

    public static void setAdvUrl(Context context, String url) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putString("adv_url", url);
        editor.commit();
    }

    public static void setAdvImgUrl(Context context, String imgUrl) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putString("adv_img_url", imgUrl);
        editor.commit();
    }

    public static void setLogined(Context context, boolean logined) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putBoolean("logined", logined);
        editor.commit();
    }

    public static void setSkins(Context context, String skins) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putString("skins", skins);
        editor.commit();
    }

    public static void setTypeface(Context context, String typeface) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putString("typeface", typeface);
        editor.commit();
    }

    public static void setTitleTextColor(Context context, int color) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putInt("title_text_color", color);
        editor.commit();
    }

    public static void setSplashSize(Context context, int size) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putInt("splash_size", size);
        editor.commit();
    }

    public static void setSplashName(Context context, String name) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putString("splash_name", name);
        editor.commit();
    }

    public static boolean isNightMode(Context context) {
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getBoolean("nightMode", false);
    }

    public static void setNightMode(Context context, boolean nightMode) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putBoolean("nightMode", nightMode);
        editor.commit();
    }

    public static boolean isUndownImage(Context context) {
        // Defaults to true when the key has never been written.
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getBoolean("undownImage", true);
    }

    public static void setUndownImage(Context context, boolean undown) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putBoolean("undownImage", undown);
        editor.commit();
    }

    /**
     * Decrypts the hex stored by setUsername with this install's key; a value that fails to
     * decrypt comes back as an empty string.
     */
    public static String getUsername(Context context) {
        String value = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getString("username", "");
        if (!value.equals("")) {
            value = AppHelper.decryptAes(getEncryptKey(context), value);
        }

        return value;
    }

    public static String getCookie(Context context) {
        String value = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getString("cookie", "");
        if (!value.equals("")) {
            value = AppHelper.decryptAes(getEncryptKey(context), value);
        }

        return value;
    }

    public static String getPassword(Context context) {
        String value = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getString("password", "");
        if (!value.equals("")) {
            value = AppHelper.decryptAes(getEncryptKey(context), value);
        }

        return value;
    }

    public static boolean isLogined(Context context) {
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getBoolean("logined", false);
    }

    public static void setLatitude(Context context, float latitude) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putFloat("latitude", latitude);
        editor.commit();
    }

    public static void setLongitude(Context context, float longitude) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putFloat("longitude", longitude);
        editor.commit();
    }

    public static float getLatitude(Context context) {
        // Returns 10000 when nothing has been stored; getLongitude uses the same default.
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getFloat("latitude", 10000f);
    }

    public static float getLongitude(Context context) {
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getFloat("longitude", 10000f);
    }

    public static void setAdvClosed(Context context, boolean closed) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putBoolean("adv_closed", closed);
        editor.commit();
    }

    /**
     * Expected as Unix seconds in a decimal string, the form getFormattedUpdateTime passes to
     * formatTime; other text makes that call throw.
     */
    public static void setUpdatedNewest(Context context, String updated) {
        SharedPreferences.Editor editor = context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE).edit();
        editor.putString("updatedNewest", updated);
        editor.commit();
    }

    public static void setNavTextColor(Context context, int color) {
        SharedPreferences.Editor editor = context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE).edit();
        editor.putInt("nav_text_color", color);
        editor.commit();
    }

    public static int getNavTextColor(Context context) {
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getInt("nav_text_color", 16777216);
    }

    public static String getCustomModeUrl(Context context) {
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getString("custom_mode1_url", "");
    }

    public static void setCustomModeUrl(Context context, String url) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putString("custom_mode1_url", url);
        editor.commit();
    }

    public static String getCustomModeName(Context context) {
        return (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).getString("custom_mode1_name", "");
    }

    public static void setCustomModeName(Context context, String name) {
        SharedPreferences.Editor editor = (context.getSharedPreferences("bbs_setting_preference", Context.MODE_PRIVATE)).edit();
        editor.putString("custom_mode1_name", name);
        editor.commit();
    }

    /**
     * Shows the soft keyboard if hidden and hides it if shown; the view only supplies a context,
     * and a null view does nothing.
     */
    public static void toggleKeyboard(View view) {
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides the keyboard attached to the view's window; a null view does nothing.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Throws StringIndexOutOfBoundsException for strings shorter than ten characters; for example
     * "abcdefghijkl" gives "cdefghijkl".
     */
    public static String getLastTenChars(String string) {
        return string.substring(string.length() - 10, string.length());
    }

    /**
     * Replaces every "{uid}" with uid and every "{size}" with "middle"; a null argument gives null
     * rather than a partly filled template.
     */
    public static String fillUidTemplate(String origin, String uid) {
        if (origin != null && uid != null) {
            return origin.replace("{uid}", uid).replace("{size}", "middle");
        } else {
            return null;
        }
    }

    /**
     * Splits on '&' and keeps the value of the last parameter containing "ptid=" or "tid=";
     * "ptid=" is tested first because it also contains "tid=". For example
     * "mod=view&tid=42&page=1" gives "42", and input with neither marker gives null.
     */
    public static String parseTid(String threadUrl) {
        String tid = null;
        String[] params = threadUrl.split("&");
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                if (params[i].contains("ptid=")) {
                    tid = params[i].replace("ptid=", "");
                } else if (params[i].contains("tid=")) {
                    tid = params[i].replace("tid=", "");
                }
            }
        }
        return tid;
    }

    /**
     * Replaces every "{tid}"; a null tid throws NullPointerException.
     */
    public static String fillTid(String template, String tid) {
        return template.replace("{tid}", tid);
    }

    /**
     * Shows the prompt only when the application reports both an update and a network connection,
     * and returns whether it did. The message joins the update text, the download URL, the version
     * label and the minimum version code, each value following the colon string. The application
     * context must be a BbsApplication, or the cast throws ClassCastException.
     */
    public static boolean showUpdateDialog(Context context) {
        AlertDialog.Builder builder;
        String updateFound, colon, message;
        boolean showing = false;
        BbsApplication app = (BbsApplication) context.getApplicationContext();
        if (app.isUpdateAvailable() && app.isNetworkAvailable()) {
            builder = new AlertDialog.Builder(context);
            updateFound = context.getResources().getString(R.string.update_found);
            colon = context.getResources().getString(R.string.colon_text);
            message = updateFound + colon + app.getSettingsStore().getDownloadUrl()
                    + context.getResources().getString(R.string.update_ver) + colon + app.getSettingsStore().getMinVersionCode();
            builder.setTitle(R.string.title_update).setMessage(message).setPositiveButton(R.string.update_positive, new UpdateClickListener(context, app)).setNegativeButton(R.string.update_negative, new CancelClickListener());
            // Blocks dismissal by back key or outside touch, so only the two buttons close the
            // dialog.
            builder.setCancelable(false);
            builder.create().show();
            showing = true;
        }
        return showing;
    }

    /**
     * Returns the parsed int, or -100 for null, empty or non-numeric input such as " 12", so a
     * real -100 cannot be told apart from failure. Only a parse failure is logged, on a new thread
     * so the caller does not wait for the write.
     */
    public static int parseIntSafe(String numString) {
        final int invalidValue = -100;
        int result = invalidValue;
        if (numString != null && !numString.equals("")) {
            try {
                result = Integer.parseInt(numString);
                return result;
            } catch (Exception ex) {
                // write the failure to the error log in the background
                new Thread(new ErrorLogTask(ex.toString())).start();
                result = invalidValue;
                return result;
            }
        }
        return result;
    }
}
