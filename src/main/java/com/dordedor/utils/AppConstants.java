/*
 * Holds the string keys for stored preferences and intent extras, the date and time patterns
 * handed to SimpleDateFormat, a few mutable static counters and flags that any screen can read or
 * write, and small conversion helpers. The helpers move pictures and files into and out of Base64,
 * format numbers and month names with English symbols so the output does not follow the device
 * locale, and write a text to a private file. The static fields are process-wide: they keep
 * whatever the last writer set until the process ends.
 */
package com.dordedor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Preference and extra keys, date patterns, the shared screen state and small helpers.
 */
public class AppConstants {

    private static final String TAG = "AppConstants";

    /**
     * Key whose value is STATUS_LOGIN or STATUS_LOGOUT; sign-out in SharedObjects writes
     * STATUS_LOGOUT under it rather than removing it.
     */
    public static final String STATUS = "status";
    public static final String STATUS_LOGIN = "login";
    public static final String STATUS_LOGOUT = "logout";
    public static final String USER_INFO = "user_info";
    public static final String USER_IMAGE = "user_image";
    public static final String IS_FIRST_TIME = "is_first_time";

    public static final String FROM_NOTIFICATION = "from_notification";

    public static final String DATE_FORMAT = "dd-MM-yyyy";
    public static final String DATE_FORMAT_API = "yyyy-MM-dd";
    public static final String DATE_TIME_FORMAT_CLOCK_IN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_DD_MMM_YYYY = "dd MMM yyyy";
    public static final String DATE_FORMAT_MMMM_YYYY = "MMMM yyyy";
    public static final String DATE_TIME_ATTENDANCE = "hh:mm a";
    public static final String DATE_TIME_FORMAT_DISPLAY = "dd MMM yyyy, hh:mm a";
    public static final String HOUR_WORK_API = "HH:mm";

    /**
     * Mutable shared state, reset to these values only when the process starts again.
     */
    public static int POSITION = 0;
    public static int PENDING_LEAVE_COUNT = 0;
    public static int PENDING_SELF_LEAVE_COUNT = 0;
    public static boolean USER_DISAGREE_LOCATION = false;

    public static String formatValue(float value) {
        // Prints at most two decimals, drops trailing zeros and always uses '.' as the separator:
        // 2.456f gives "2.46" and 3.0f gives "3".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);
    }

    /** Short month name of a 1-based month number, e.g. 11 gives "Nov". */
    public static String getMonth(int month) {
        // The array is 0-based, so month 1 reads index 0; a month below 1 throws
        // ArrayIndexOutOfBoundsException.
        return new DateFormatSymbols(Locale.ENGLISH).getShortMonths()[month - 1];
    }

    /** Decodes a Base64 picture; null when the text is not Base64. */
    public static Bitmap getUserImage(String photo) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // turns into null.
            byte[] bytes = Base64.decode(photo, Base64.DEFAULT);
            // Valid Base64 that is not an image also gives null, because decodeByteArray returns
            // null for bytes it cannot decode.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getUserImage: " + e.getMessage());
            return null;
        }
    }

    /** Base64 of the file's bytes; "" when the file cannot be read. */
    public static String getBase64FromPath(String path) {
        File file = new File(path);
        // The buffer is sized from the file length and readFully must fill it exactly. A missing
        // file has length 0, but opening it throws FileNotFoundException, an IOException, so it
        // also yields "".
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            // NO_WRAP leaves out line breaks, so the result fits in one form or JSON value.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e(TAG, "getBase64FromPath: " + e.getMessage());
            return "";
        }
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Always re-encoded as JPEG at quality 90, so any transparency is lost and the output is
        // lossy even for a lossless source.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /** Writes the text to a file of that name (unsafe characters replaced by '_') in the app's files dir. */
    public static void logClockInRequest(Context context, String fileName, String text) {
        // Every character outside letters, digits, '.', '_' and '-' becomes '_': "in 10:30/a"
        // becomes "in_10_30_a". This also removes '/', which openFileOutput does not accept in a
        // name.
        String safeName = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        // MODE_PRIVATE replaces any earlier file of the same name rather than appending to it.
        try (FileOutputStream out = context.openFileOutput(safeName, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            Log.e(TAG, "logClockInRequest: " + e.getMessage());
        }
    }

    public static void showAlertDialog(String title, String message, Context context) {
        // Argument order differs: this takes title, message, context and forwards them as context,
        // title, message.
        SharedObjects.showAlertDialog(context, title, message);
    }
}
