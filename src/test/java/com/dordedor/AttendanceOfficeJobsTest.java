/*
 * Robolectric tests that drive the attendance, office-update and history screens against a stub HR
 * server. They feed the device fake GPS fixes and Bluetooth LE scan results, then check both the
 * views and the rows the server stored. Each test logs in and opens the attendance screen through
 * attendance(), which returns only once a location listener is registered, so later fix() calls
 * reach the screen. The helpers api, rows and row reach the stub server either over HTTP or by
 * reflection into its db field. The JsonObjects they return are the server's live data, so editing
 * them changes the offices the screen loads afterwards. shown builds expected strings in the app's
 * own display format.
 */
package com.dordedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordedor.home.AttendanceActivity;
import com.dordedor.home.AttendanceHistoryActivity;
import com.dordedor.home.MainActivityUFO;
import com.dordedor.home.UpdateOfficeActivity;
import com.dordedor.stubserver.HrStubServer;
import com.dordedor.sweetdialog.SweetAlertDialog;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;
import com.google.gson.JsonArray;
import com.otaliastudios.cameraview.CameraView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 7 and 8: punch at an office, update an office's location, own attendance history. */
public class AttendanceOfficeJobsTest extends JobTestBase {

    /**
     * The Robolectric application; its shadow grants permissions, and the shadow of its
     * LocationManager delivers the simulated fixes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Runs before every test: grants storage, phone state, fine location and camera, and marks the
     * GPS provider enabled, so the screen's permission request passes without a dialog.
     */
    @Before
    public void device() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * The seeded data first shows Head Office Ahmedabad and a last clock-in of yesterday at 18:40.
     * A fix about 4 km from every office selects none, so punching only raises a toast. A scan hit
     * from the Plant Gate beacon then selects Vadodara Plant as in range. The second punch must
     * store client 2, the beacon's name, in_range 1 and a non-empty selfie.
     */
    @Test
    public void job4_punchAtOfficeChosenByBeacon() throws Exception {
        AttendanceActivity a = attendance(login("amit"));
        waitFor(() -> text(a, R.id.txtOfficeName).equals("Head Office Ahmedabad"));
        assertEquals(shown(1, 18, 40), text(a, R.id.txtLastClockIn));
        fix(23.0600, 72.6000); // about 4 km from the nearest office
        click(a, R.id.llPunch);
        assertEquals(a.getString(R.string.please_select_off_clie_off), ShadowToast.getTextOfLatestToast());
        beacon("C4:7C:8D:6A:20:01");
        waitFor(() -> text(a, R.id.txtSelectedOffice).equals("Vadodara Plant"));
        assertEquals(a.getString(R.string.in_range), text(a, R.id.txtRange));

        click(a, R.id.llPunch);
        waitFor(() -> text(a, R.id.txtOfficeName).equals("Vadodara Plant"));
        assertTrue(dialogText().contains("Your attendance is marked successfully"));
        assertEquals("GIDC Makarpura, Vadodara 390010", text(a, R.id.txtOfficeAddress));
        // Only the leading 11 characters of today's display string are compared, so the exact
        // minute of the punch does not matter.
        assertTrue(text(a, R.id.txtLastClockIn).startsWith(shown(0, 0, 0).substring(0, 11)));
        JsonObject punch = row("punches", "empl_id", "1004");
        assertEquals("2", punch.get("client_id").getAsString());
        assertEquals("Plant Gate", punch.get("beacon_name").getAsString());
        assertEquals("1", punch.get("in_range").getAsString());
        // The stored latitude is the last fix, 23.0600, not the office's own position.
        assertEquals("23.06", punch.get("latitude").getAsString());
        assertFalse(punch.get("user_image").getAsString().isEmpty());
    }

    /**
     * An admin5 login gets office mode: the add-office button shows and the punch card is hidden.
     * The update screen lists three offices, and the third preloads radius 150. A radius of 0 is
     * rejected with a field error; 300 is saved with the current fix as the office's coordinates.
     */
    @Test
    public void job7_updateOfficeLocationThenSelectedThereByRadius() throws Exception {
        fix(23.0400, 72.5300); // the office's new place, no office near it yet
        MainActivityUFO home = login("admin5");
        AttendanceActivity a = attendance(home);
        waitFor(() -> a.findViewById(R.id.fabAddOffice).getVisibility() == View.VISIBLE); // admin type 5, office mode
        assertEquals(View.GONE, a.findViewById(R.id.cardPunchView).getVisibility());
        click(a, R.id.fabAddOffice);
        UpdateOfficeActivity u = next(a, UpdateOfficeActivity.class);
        Spinner offices = u.findViewById(R.id.spnOffice);
        waitFor(() -> offices.getCount() == 3);
        offices.setSelection(2);
        waitFor(() -> text(u, R.id.edtRadius).equals("150"));
        type(u, R.id.edtRadius, "0");
        click(u, R.id.btnSave);
        assertEquals(u.getString(R.string.update_office_enter_radius), ((TextView) u.findViewById(R.id.edtRadius)).getError());
        type(u, R.id.edtRadius, "300");
        click(u, R.id.btnSave);
        waitFor(u::isFinishing);
        assertEquals("Office location updated", ShadowToast.getTextOfLatestToast());
        // Index 2 of getAllOffices is the same position chosen in the spinner.
        JsonObject sanand = api("getAllOffices").getAsJsonArray("result").get(2).getAsJsonObject();
        assertEquals("Sanand Warehouse", sanand.get("client_name").getAsString());
        assertEquals("23.04 72.53 300", sanand.get("latitude").getAsString() + " "
                + sanand.get("longitude").getAsString() + " " + sanand.get("radius").getAsString());

        // A fresh attendance screen reloads the offices; the new coordinates are 0 m from the fix
        // and within 300 m, so the office is selected by radius.
        AttendanceActivity again = attendance(home);
        waitFor(() -> text(again, R.id.txtSelectedOffice).equals("Sanand Warehouse"));
        assertEquals(a.getString(R.string.in_range), text(again, R.id.txtRange));
    }

    /**
     * Three punches are posted for today: 1004 at 09:00 and 17:30, and 1003 at 08:00. Amit's
     * history row for today must take the first as clock-in and the second as clock-out, and
     * ignore the other employee's punch.
     */
    @Test
    public void job8_ownAttendanceHistoryOfTheMonth() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        api("clockIn", "user_id", "1004", "client_id", "1", "clock_in_date_time", today + " 09:00:00");
        api("clockIn", "user_id", "1004", "client_id", "1", "clock_in_date_time", today + " 17:30:00");
        api("clockIn", "user_id", "1003", "client_id", "1", "clock_in_date_time", today + " 08:00:00");
        AttendanceActivity a = attendance(login("amit"));
        shadowOf(a).clickMenuItem(R.id.action_leave_history);
        AttendanceHistoryActivity h = next(a, AttendanceHistoryActivity.class);
        RecyclerView days = h.findViewById(R.id.rvAttendanceHistory);
        waitFor(() -> days.getChildCount() > 0);
        View row = null;
        // The loop keeps the last laid-out child whose date text matches today's leading 11
        // display characters.
        for (int i = 0; i < days.getChildCount(); i++) {
            if (text(days.getChildAt(i), R.id.txtDate).equals(shown(0, 0, 0).substring(0, 11))) {
                row = days.getChildAt(i);
            }
        }
        // 17:30 minus 09:00 is 8 h 30 min, shown as 08:30.
        assertEquals("09:00 AM 05:30 PM 08:30", text(row, R.id.txtClockIn) + " " + text(row, R.id.txtClockOut)
                + " " + text(row, R.id.txtHours));
    }

    /**
     * The clients rows are edited in the server before the screen loads them. A latitude offset of
     * 0.0011° is about 122 m, inside Sanand's 150; 0.00153° is about 170 m, outside it, but the
     * office stays selected. Picked by hand, Vadodara at 195 m and Head Office without coordinates
     * both show out of range.
     */
    @Test
    public void officeInRangeByRadiusSkippingOfficesWithoutCoordinates() throws Exception {
        JsonObject head = row("clients", "id", "1"); // listed first, radius 100
        head.addProperty("latitude", "");
        head.addProperty("longitude", "");
        row("clients", "id", "2").addProperty("radius", "200.5"); // not an integer: the default 50
        AttendanceActivity a = attendance(login("amit"));
        fix(22.9931, 72.3810); // 122 m north of Sanand Warehouse, radius 150
        waitFor(() -> text(a, R.id.txtSelectedOffice).equals("Sanand Warehouse"));
        assertEquals(a.getString(R.string.in_range), text(a, R.id.txtRange));
        fix(22.99353, 72.3810); // 170 m
        waitFor(() -> text(a, R.id.txtRange).equals(a.getString(R.string.out_range)));
        assertEquals("Sanand Warehouse", text(a, R.id.txtSelectedOffice));
        fix(22.2587, 73.1980); // 195 m from Vadodara Plant
        pick(a, "vadodara", "Vadodara Plant");
        assertEquals(a.getString(R.string.out_range), text(a, R.id.txtRange));
        pick(a, "head", "Head Office Ahmedabad"); // no coordinates to be in range of
        assertEquals(a.getString(R.string.out_range), text(a, R.id.txtRange));
    }

    /**
     * With clockIn answering HTTP 500, each of two punches shows the something-went-wrong dialog,
     * re-enables the punch button and clears the selected office. That is why the office is picked
     * again at the end of each round. Afterwards the camera view must still hold one listener, so
     * failed punches do not stack selfie callbacks.
     */
    @Test
    public void clockInServerErrorShownAndPunchFreedWithOneSelfieListener() throws Exception {
        AttendanceActivity a = attendance(login("amit"));
        fix(22.9921, 72.3810);
        pick(a, "sanand", "Sanand Warehouse");
        server.failWith("clockIn", 500);
        for (int i = 0; i < 2; i++) {
            click(a, R.id.llPunch);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
            assertTrue(dialogText().contains(a.getString(R.string.something_went_wrong)));
            ShadowDialog.getLatestDialog().dismiss();
            assertTrue(a.findViewById(R.id.llPunch).isEnabled());
            assertEquals(a.getString(R.string.select_office), text(a, R.id.txtSelectedOffice));
            pick(a, "sanand", "Sanand Warehouse");
        }
        // Reflection ties this check to the name of CameraView's private listeners field.
        Field listeners = CameraView.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertEquals(1, ((java.util.List<?>) listeners.get(a.findViewById(R.id.camera))).size());
    }

    /**
     * Plant Gate's stored MAC is lowercased, so matching the upper-case scan proves case is
     * ignored. A scan of an unknown MAC then clears the selection back to the select-office prompt
     * and out of range.
     */
    @Test
    public void officeByBeaconMacIgnoringCaseAndClearedByOtherBeacon() throws Exception {
        JsonObject plantGate = row("clients", "id", "2").getAsJsonArray("beacon_name").get(0).getAsJsonObject();
        plantGate.addProperty("beacon_mac_id", "c4:7c:8d:6a:20:01");
        AttendanceActivity a = attendance(login("amit"));
        beacon("C4:7C:8D:6A:20:01"); // devices report upper case
        waitFor(() -> text(a, R.id.txtSelectedOffice).equals("Vadodara Plant"));
        assertEquals(a.getString(R.string.in_range), text(a, R.id.txtRange));
        beacon("C4:7C:8D:6A:99:01"); // no office's beacon
        waitFor(() -> text(a, R.id.txtSelectedOffice).equals(a.getString(R.string.select_office)));
        assertEquals(a.getString(R.string.out_range), text(a, R.id.txtRange));
    }

    /**
     * Removing Sanand's client row makes clockIn fail with a message the dialog shows. After
     * amit's user row is removed, a punch must start LoginActivity and empty the stored user info.
     */
    @Test
    public void clockInErrorStatusShowsMessageAndStatus2LogsOut() throws Exception {
        AttendanceActivity a = attendance(login("amit"));
        fix(23.0600, 72.6000);
        pick(a, "sanand", "Sanand Warehouse");
        // The screen keeps Sanand selected while its row, id 3, is gone from the server.
        rows("clients").remove(row("clients", "id", "3"));
        click(a, R.id.llPunch);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertTrue(dialogText().contains("Please select an office or client"));

        // Upper-case search text still finds the office, so the dialog's filter ignores case.
        pick(a, "HEAD", "Head Office Ahmedabad");
        rows("users").remove(row("users", "empl_id", "1004"));
        click(a, R.id.llPunch);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new SharedObjects(app).preferencesEditor.getPreference(AppConstants.USER_INFO));
    }

    /** Opens the attendance screen from the home; with every permission granted, Dexter lets it start location updates. */
    private AttendanceActivity attendance(MainActivityUFO home) {
        click(home, R.id.btnAttendance);
        AttendanceActivity a = next(home, AttendanceActivity.class);
        assertNotEquals("Dexter busy with a request an earlier screen left open", "Error occurred! ", ShadowToast.getTextOfLatestToast());
        // Returning only after a location listener exists means fixes sent afterwards are
        // delivered to this screen.
        waitFor(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        return a;
    }

    /**
     * Sends a GPS fix with 5 m accuracy, stamped with the current time. It then runs the main
     * looper so the screen has handled the fix before the caller's next assertion.
     */
    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A beacon with this MAC address is seen by the running Bluetooth LE scan. */
    private static void beacon(String mac) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // Waits until the screen has started its scan, then delivers one result to each registered
        // callback, with RSSI -60 and no scan record.
        waitFor(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        ScanResult seen = new ScanResult(ShadowBluetoothDevice.newInstance(mac), null, -60, 0);
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, seen);
        }
    }

    /** Picks an office by hand: the searchable list dialog filtered by the typed text, then its only row. */
    private static void pick(AttendanceActivity a, String search, String name) {
        click(a, R.id.txtSelectedOffice);
        Dialog list = ShadowDialog.getLatestDialog();
        settle();
        ((TextView) list.findViewById(R.id.edtSearch)).setText(search);
        RecyclerView rows = list.findViewById(R.id.rvOffice);
        // The filter must narrow the list to exactly the named office before its row is clicked.
        // The click then writes the name into the selector and closes the dialog.
        waitFor(() -> rows.getChildCount() == 1 && text(rows.getChildAt(0), R.id.txtOfficeName).equals(name));
        rows.getChildAt(0).performClick();
        assertEquals(name, text(a, R.id.txtSelectedOffice));
        assertFalse(list.isShowing());
    }

    /** A time some days ago as the attendance screen shows it. */
    private static String shown(int daysAgo, int hour, int minute) {
        // For shown(1, 18, 40), the calendar moves back one day and sets 18:40. Seconds keep their
        // current value, so only the fields the display format prints matter.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat(AppConstants.DATE_TIME_FORMAT_DISPLAY, Locale.ENGLISH).format(c.getTime());
    }

    /** Calls the stub server's API with a JSON body of name-value pairs. */
    private static JsonObject api(String call, String... pairs) throws Exception {
        // Posts to the stub server on localhost. pairs alternate name and value, so an odd count
        // throws ArrayIndexOutOfBoundsException at the last name.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port() + "/" + call).openConnection();
        JsonObject body = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            body.addProperty(pairs[i], pairs[i + 1]);
        }
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Every call here is expected to succeed; any other status fails the test instead of
            // returning a reply.
            assertEquals("1", reply.get("status").getAsString());
            return reply;
        }
    }

    /** The stub server's stored rows of a table. */
    private static JsonArray rows(String table) throws Exception {
        // The array returned is the server's own table, so removing or editing its entries changes
        // what later requests see.
        Field db = HrStubServer.class.getDeclaredField("db");
        db.setAccessible(true);
        return ((JsonObject) db.get(server)).getAsJsonArray(table);
    }

    /**
     * Returns the last row whose key reads as value, or null if none does. A row without that key
     * throws a NullPointerException at getAsString.
     */
    private static JsonObject row(String table, String key, String value) throws Exception {
        JsonObject found = null;
        for (JsonElement r : rows(table)) {
            if (r.getAsJsonObject().get(key).getAsString().equals(value)) {
                found = r.getAsJsonObject();
            }
        }
        return found;
    }
}
