/*
 * Runs two field-user jobs end to end under Robolectric: punching in at an existing field client,
 * and adding a new field client. A third test covers the add failing on the server and the form
 * then being recreated. Every test starts in openAttendance. It grants permissions, simulates a
 * GPS fix, serves one address through PlaceGeocoder (registered as a shadow in @Config) and a
 * one-row contacts provider, then signs in as the field user and opens attendance. Camera and
 * contact-picker requests are answered by hand through shadow activities. Results are checked on
 * screen and by calling the local server over HTTP.
 */
package com.dordedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dordedor.home.AddFieldActivity;
import com.dordedor.home.AttendanceActivity;
import com.dordedor.home.MainActivityUFO;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 (punch at a field client) and 6 (add a field client), from the launcher as the field user. */
@Config(shadows = AttendanceFieldJobsTest.PlaceGeocoder.class)
public class AttendanceFieldJobsTest extends JobTestBase {

    /**
     * The single address line PlaceGeocoder returns. The attendance label, the add form and the
     * stored records are all expected to show exactly this text.
     */
    private static final String PLACE = "14 Relief Road, Kalupur, Ahmedabad 380001";

    /** Job 5; after the punch the label shows the field prompt. */
    @Test
    public void punchAtFieldClient() throws Exception {
        AttendanceActivity act = openAttendance();
        pickClient(act, "Shah Traders");
        click(act, R.id.llPunch);
        Dialog visit = ShadowDialog.getLatestDialog();
        EditText reason = visit.findViewById(R.id.edtReason);
        EditText name = visit.findViewById(R.id.edtContactPersonName);
        EditText mobile = visit.findViewById(R.id.edtContactPersonMobile);
        View yes = visit.findViewById(R.id.btnYes);

        // Validation runs in a fixed order: reason, contact name, mobile, then picture. Each tap
        // reports only the first failure, so the fields are filled one at a time.
        yes.performClick();
        assertEquals("Please enter reason for visit", reason.getError().toString());
        reason.setText("Diwali order booking");
        yes.performClick();
        assertEquals(act.getString(R.string.enter_contact_person_name), name.getError().toString());
        // The contact button starts a phone-number pick; pickContact answers it and the dialog
        // fills in name and mobile.
        visit.findViewById(R.id.fabGetContact).performClick();
        pickContact(act);
        assertEquals("Ravi Desai", name.getText().toString());
        // Only digits appear, although the provider row stores the number with dashes.
        assertEquals("9825012345", mobile.getText().toString());
        // Five digits is rejected as a mobile number.
        mobile.setText("98250");
        yes.performClick();
        assertEquals(act.getString(R.string.enter_enter_valid_mobile_number), mobile.getError().toString());
        mobile.setText("9825012345");
        yes.performClick();
        // A missing picture only raises a toast, and the dialog stays open for the capture.
        assertEquals(act.getString(R.string.please_capture_an_image), ShadowToast.getTextOfLatestToast());
        assertTrue(visit.isShowing());

        visit.findViewById(R.id.ivcat).performClick();
        takePhoto(act);
        yes.performClick();
        // The punch is done once the office label shows the client; the selection label then
        // returns to the field prompt.
        waitFor(() -> text(act, R.id.txtOfficeName).equals("Shah Traders"));
        assertEquals(act.getString(R.string.select_field), text(act, R.id.txtSelectedOffice));

        // Reads back from the server the punch stored for user 1006.
        JsonObject punch = api("checkClockIn?user_id=1006", null).getAsJsonObject("result");
        assertEquals("101", punch.get("client_id").getAsString());
        assertEquals("Diwali order booking", punch.get("comment").getAsString());
        assertEquals("Ravi Desai", punch.get("contact_person_name").getAsString());
        assertEquals("9825012345", punch.get("contact_person_mobile_number").getAsString());
        // The address comes from PlaceGeocoder, through the screen, into the stored punch.
        assertEquals(PLACE, punch.get("address").getAsString());
        assertEquals("1", punch.get("in_range").getAsString());
    }

    /** Job 6: states come when the form opens; the new client is then listed in field mode. */
    @Test
    public void addFieldClient() throws Exception {
        AttendanceActivity act = openAttendance();
        click(act, R.id.fabAddField);
        AddFieldActivity add = next(act, AddFieldActivity.class);
        Spinner states = add.findViewById(R.id.spnOfficeState);
        Spinner cities = add.findViewById(R.id.spnOfficeCity);
        // Both spinners must be loaded before a choice is made, because changing the state
        // replaces the city list.
        waitFor(() -> states.getCount() == 3 && cities.getCount() == 3);
        assertEquals("Surat", cities.getItemAtPosition(2).toString());
        // Choosing state index 1 reloads the cities to a two-entry list.
        states.setSelection(1);
        waitFor(() -> cities.getCount() == 2 && cities.getItemAtPosition(0).toString().equals("Mumbai"));
        settle(); // the state's selection event can come twice: a late city list would undo the pick below
        // Index 1 of that state's city list is the city checked in the stored record at the end.
        cities.setSelection(1);

        EditText name = add.findViewById(R.id.edtClientName);
        EditText mobile = add.findViewById(R.id.edtContactPersonMobile);
        // OK on an empty form reports the client name first.
        click(add, R.id.btnOk);
        assertEquals(add.getString(R.string.enter_client_name), name.getError().toString());
        name.setText("Mehta Agencies");
        // The address button fills the address field from the geocoder's result.
        click(add, R.id.fabGetAddress);
        waitFor(() -> text(add, R.id.edtClientAddress).equals(PLACE));
        click(add, R.id.fabGetContact);
        pickContact(add);
        assertEquals("Ravi Desai", text(add, R.id.edtContactPersonName));
        assertEquals("9825012345", mobile.getText().toString());
        mobile.setText("98250");
        click(add, R.id.btnOk);
        assertEquals(add.getString(R.string.enter_enter_valid_mobile_number), mobile.getError().toString());
        mobile.setText("9825012345");
        click(add, R.id.btnOk);
        assertEquals(add.getString(R.string.please_capture_an_image), ShadowToast.getTextOfLatestToast());
        click(add, R.id.ivcat);
        takePhoto(add);
        click(add, R.id.btnOk);
        // After a successful add the form finishes itself and shows the success toast.
        waitFor(add::isFinishing);
        assertEquals("Client added successfully", ShadowToast.getTextOfLatestToast());

        // The new client can be picked from attendance, which shows the field list was loaded
        // again after the add.
        pickClient(act, "Mehta Agencies");
        // Asks the server for the user's field clients (client_type 2) and keeps the one with the
        // new name.
        JsonObject query = new JsonObject();
        query.addProperty("client_type", "2");
        query.addProperty("user_id", "1006");
        JsonObject added = null;
        for (JsonElement c : api("getOfficeOrClient", query).getAsJsonArray("result")) {
            if (c.getAsJsonObject().get("client_name").getAsString().equals("Mehta Agencies")) {
                added = c.getAsJsonObject();
            }
        }
        assertEquals(PLACE, added.get("address").getAsString());
        assertEquals("Maharashtra Pune", added.get("state").getAsString() + " " + added.get("city").getAsString());
        assertEquals("9825012345", added.get("contact_person_mobile_number").getAsString());
        // The stored latitude is that of the simulated fix, to within 1e-6.
        assertEquals(23.0258, added.get("latitude").getAsDouble(), 1e-6);
        // The picture taken in takePhoto is stored as a non-empty value.
        assertFalse(added.get("client_image").getAsString().isEmpty());
    }

    /** Job 6 when the server fails the add, and when the screen is then rotated. */
    @Test
    public void addFieldClientServerErrorThenRotation() throws Exception {
        AttendanceActivity act = openAttendance();
        click(act, R.id.fabAddField);
        // Built through a controller rather than next(), so the test can recreate the activity
        // later.
        ActivityController<AddFieldActivity> screen = Robolectric.buildActivity(AddFieldActivity.class,
                shadowOf(act).getNextStartedActivity()).setup();
        AddFieldActivity add = screen.get();
        // All fields are typed directly; neither the address nor the contact is fetched here.
        type(add, R.id.edtClientName, "Mehta Agencies");
        type(add, R.id.edtClientAddress, PLACE);
        type(add, R.id.edtContactPersonName, "Ravi Desai");
        type(add, R.id.edtContactPersonMobile, "9825012345");
        click(add, R.id.ivcat);
        takePhoto(add);
        // From here on, the server answers the add call with HTTP 500.
        server.failWith("addClient", 500);
        click(add, R.id.btnOk);
        waitFor(() -> add.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the latest dialog is closed and OK is enabled again, so the user can
        // retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(add.findViewById(R.id.btnOk).isEnabled());

        LocationManager lm = (LocationManager) add.getSystemService(Context.LOCATION_SERVICE);
        // Recreating the form must not leave an extra location listener registered, so the count
        // before and after must match.
        int listening = shadowOf(lm).getLocationUpdateListeners().size();
        screen.recreate();
        assertEquals(listening, shadowOf(lm).getLocationUpdateListeners().size());
    }

    /** Grants Dexter's permissions, puts the device at Shah Traders and opens attendance from the home. */
    private AttendanceActivity openAttendance() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the app's permission check reports success straight away.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Without an enabled provider the location manager would open the settings screen instead
        // of requesting updates.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.0258);
        here.setLongitude(72.5873);
        here.setTime(System.currentTimeMillis());
        // Makes this the last known GPS fix and hands it to any registered listeners.
        shadowOf(lm).simulateLocation(here);
        Address place = new Address(Locale.getDefault());
        place.setAddressLine(0, PLACE);
        // A static list, so every Geocoder the app creates returns this one address.
        PlaceGeocoder.places = Collections.singletonList(place);
        // Registers Contacts under the contacts authority, so the app's contact queries reach it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);

        MainActivityUFO home = login("field");
        click(home, R.id.btnAttendance);
        AttendanceActivity act = next(home, AttendanceActivity.class);
        // Location updates start only once Dexter reports the permissions granted.
        waitFor(() -> text(act, R.id.txtAddress).equals(PLACE));
        // The add-client button is visible for the field user.
        assertEquals(View.VISIBLE, act.findViewById(R.id.fabAddField).getVisibility());
        return act;
    }

    /** Opens the field list by the label and taps the named client. */
    private static void pickClient(AttendanceActivity act, String client) {
        click(act, R.id.txtSelectedOffice);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rvOffice);
        // Rows bind asynchronously, so each poll scans the attached rows and taps the first one
        // whose texts include the client name.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (texts(row).contains(client)) {
                    row.performClick();
                    return true;
                }
            }
            return false;
        });
        // The label now shows the chosen client.
        assertEquals(client, text(act, R.id.txtSelectedOffice));
    }

    /** Answers the contact picker with a phone row of the stand-in contacts provider. */
    private static void pickContact(Activity a) {
        // The most recent start-for-result must be a pick from phone numbers.
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Phone.CONTENT_URI, pick.intent.getData());
        // Returns a phone URI with id 7. The Contacts provider ignores the URI and always returns
        // its single row.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 7)));
    }

    /** Answers the camera request (code 553) with a JPEG file, as the camera app returns it. */
    private static void takePhoto(Activity a) throws Exception {
        IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        // Code 553 must be the request the screen used for the camera.
        assertEquals(553, shot.requestCode);
        // Writes a real 64x48 blue JPEG to the cache dir and returns its file URI as the result
        // data.
        File file = File.createTempFile("visit", ".jpg", a.getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The stub server's reply to a call (GET, or POST of a JSON body). */
    private static JsonObject api(String call, JsonObject body) throws Exception {
        // The URL uses port() for the local server.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port() + "/" + call).openConnection();
        if (body != null) {
            // setDoOutput(true) followed by writing a body makes HttpURLConnection send a POST;
            // without a body the request stays a GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response is what sends the request; an HTTP error status throws IOException
        // here.
        try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonObject();
        }
    }

    /** The phone's contacts: one phone row with a dashed number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its URI, projection or selection, returns the same single row
            // of number and name.
            MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
            c.addRow(new Object[]{"98-250-12345", "Ravi Desai"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Robolectric's ShadowGeocoder keeps its addresses per instance; the app makes its own, so these are shared. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so it is shared by every Geocoder instance; openAttendance sets it at the start
         * of each test.
         */
        static List<Address> places = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Honours max: with one place and max 1 it returns that place, and an empty list
            // returns an empty list.
            return places.subList(0, Math.min(max, places.size()));
        }
    }
}
