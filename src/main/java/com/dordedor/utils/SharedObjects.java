/*
 * Ties the app's private preferences file to the stored signed-in user and to sign-out, and
 * gathers static helpers for dialogs, dates, connectivity, foreground checks, the keyboard and
 * email validation. An instance owns one PreferencesEditor. getUserInfo reads the Gson JSON stored
 * under USER_INFO, and removeAllPreferenceOnLogout clears that state and returns to LoginActivity.
 * showAuthAlertDialog joins the two, since its OK button runs the sign-out.
 */
package com.dordedor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dordedor.LoginActivity;
import com.dordedor.R;
import com.dordedor.bean.LoginBean;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The stored preferences and signed-in user, plus the helpers every screen shares.
 */
public class SharedObjects {

    /**
     * Each SharedObjects creates its own editor, but every editor opens the same file through the
     * application context, so all instances see the same values.
     */
    public final PreferencesEditor preferencesEditor;

    public SharedObjects(Context context) {
        preferencesEditor = new PreferencesEditor(context);
    }

    /** The user stored as Gson JSON under {@link AppConstants#USER_INFO}; null when none is stored. */
    public LoginBean.Result getUserInfo() {
        // getPreference gives "" when the key is unset, and Gson's fromJson returns null for empty
        // input; that is how the no-user case becomes null. Malformed JSON throws
        // JsonSyntaxException.
        return new Gson().fromJson(preferencesEditor.getPreference(AppConstants.USER_INFO), LoginBean.Result.class);
    }

    /** Marks the status logged out, removes the stored user and prefs, and clears the task to LoginActivity. */
    public void removeAllPreferenceOnLogout(Context context) {
        // STATUS gets an explicit logout value rather than being removed. Each write or remove is
        // its own apply(): it takes effect in memory at once and reaches disk asynchronously.
        preferencesEditor.setPreference(AppConstants.STATUS, AppConstants.STATUS_LOGOUT);
        preferencesEditor.removeSinglePreference(AppConstants.IS_FIRST_TIME);
        preferencesEditor.removeSinglePreference(AppConstants.USER_INFO);
        // This key is cleared by its literal name; it is not one of the AppConstants keys.
        preferencesEditor.removeSinglePreference("punch");
        preferencesEditor.removeSinglePreference(AppConstants.USER_IMAGE);
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot return to a
        // signed-in screen. NEW_TASK also lets a non-Activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
        // Only an Activity can suppress the transition and finish itself; any other context just
        // starts the login task.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
            ((Activity) context).finish();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active. "Connected" means traffic can
        // pass, not that any server can be reached.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showAlertDialog(Context context, String title, String message) {
        // A finishing activity cannot host a new dialog window, so the call does nothing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // A null listener on the OK button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** Shows the message; its OK signs the user out. */
    public static void showAuthAlertDialog(final SharedObjects sharedObjects, final Context context, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sharedObjects.removeAllPreferenceOnLogout(context);
                    }
                })
                .show();
    }

    /** The value re-written from one pattern to the other; "" when it does not parse. */
    public static String convertDateFormat(String value, String fromPattern, String toPattern) {
        // null and "" both return "" without any parsing.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            // Locale.ENGLISH keeps English month names such as "Nov" readable whatever the device
            // locale. parse(String) reads only as much as the pattern needs, so text after a valid
            // prefix is ignored rather than rejected.
            Date date = new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(value);
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    public static String getTodaysDate(String pattern) {
        // Uses the current time in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    public static String pad(int value) {
        // 5 gives "05"; 12 and 123 are returned unchanged.
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** Age in whole years today of someone born on that date (month 1-12). */
    public static String getAge(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based, hence the +1. Example: with a birthday on month 11, day 20
        // and today month 11, day 19, a year difference of 30 drops to 29 because the birthday has
        // not come yet.
        int age = today.get(Calendar.YEAR) - year;
        int thisMonth = today.get(Calendar.MONTH) + 1;
        if (thisMonth < month || (thisMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return String.valueOf(age);
    }

    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest declares none.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard however it was opened. The token comes from the view's
            // window, so the view has to be attached.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True unless this app's process is in the foreground. */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null process list counts as background.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Foreground means importance is exactly IMPORTANCE_FOREGROUND; a visible but
                // unfocused process counts as background.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public static boolean isValidEmail(String email) {
        // null and "" are invalid; any other text must match the whole email pattern, not just
        // part of it.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Reads and writes the app's String preferences. */
    public static class PreferencesEditor {
        private final SharedPreferences preferences;

        PreferencesEditor(Context context) {
            // Built on the application context, so the editor does not hold the activity that was
            // passed in. The file is named after the package.
            preferences = context.getApplicationContext()
                    .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }

        /** The stored value; "" when none is stored. */
        public String getPreference(String key) {
            // Every value is read as a String; a key stored with another type throws
            // ClassCastException.
            return preferences.getString(key, "");
        }

        public void setPreference(String key, String value) {
            // apply() updates memory now and writes to disk in the background, so a read straight
            // after sees the new value.
            preferences.edit().putString(key, value).apply();
        }

        public void removeSinglePreference(String key) {
            preferences.edit().remove(key).apply();
        }
    }
}
