/*
 * Tests the user's own profile screen end to end against the HR stub server that JobTestBase
 * provides. Each test signs in and opens the profile through openProfile, which returns only once
 * the server's details are drawn. Edit tests build the edit screen from the intent the profile
 * started for a result. The test then passes that screen's result code and intent to the profile's
 * receiveResult itself, so the profile can reload. serverProfile reads the server directly and
 * picked writes a JPEG, so what the app shows or stores can be checked against what the server now
 * holds.
 */
package com.dordedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordedor.profile.EditProfileActivity;
import com.dordedor.profile.ProfileActivity;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.SharedObjects;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22 to 24: the own profile, its picture and its edit screen. */
public class ProfileJobsTest extends JobTestBase {

    @Test
    public void profileShowsTheServersDetailsInTwoTabs() {
        // openProfile returns only after the unit field is filled, so every field below already
        // holds the server's reply.
        ProfileActivity profile = openProfile("amit");
        assertEquals("Amit Ramesh Joshi", text(profile, R.id.txtName));
        // texts joins the fields with single spaces, so this is the six values in order, and an
        // empty field would show up as a doubled space.
        assertEquals("amit.joshi@dordedor.test 9825000004 Ahmedabad Plant Office staff 09:00 AM 06:00 PM",
                texts(profile, R.id.txtEmail, R.id.txtPhone, R.id.txtUnit, R.id.txtIsField, R.id.txtFromTime, R.id.txtToTime));
        // The expected age is computed from today's date, so the test holds on any run date;
        // before 15 January of a year, the year count is one lower than the difference of the
        // years.
        assertEquals("15 Jan 1992 " + Period.between(LocalDate.of(1992, 1, 15), LocalDate.now()).getYears() + " O- Single",
                texts(profile, R.id.txtDOB, R.id.txtAge, R.id.txtBloodGroup, R.id.txtMaritalStatus));

        View mine = profile.findViewById(R.id.llMyDetails);
        View personal = profile.findViewById(R.id.llPersonalDetails);
        // isShown is true only when the view and all its ancestors are visible, so this checks
        // which section is actually on screen.
        assertTrue(mine.isShown() && !personal.isShown());
        click(profile, R.id.llPersonalDetailsTitle);
        assertTrue(!mine.isShown() && personal.isShown());
        // Tapping back to the first title proves the toggle works in both directions, not only
        // once.
        click(profile, R.id.llMyDetailsTitle);
        assertTrue(mine.isShown() && !personal.isShown());
    }

    @Test
    public void pickedPictureIsUploadedAndStoredWithTheUser() throws Exception {
        ProfileActivity profile = openProfile("amit");
        click(profile, R.id.ivProfilePic);
        // The picker request the tap started is taken here, and its intent is reused below so the
        // result matches that request.
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File picked = picked(profile);
        // The bytes are read before the result is sent, so the file on the server can be compared
        // with them byte for byte.
        byte[] jpeg = Files.readAllBytes(picked.toPath());
        // No real picker runs, so the test delivers a picker result carrying a file Uri of the
        // JPEG.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The success toast marks the end of the upload, so the stored user and the server are
        // read only after it.
        waitFor(() -> profile.getString(R.string.profile_pic_updated).equals(ShadowToast.getTextOfLatestToast()));

        // The profile URL the app stored for the user must point at the server's images path for
        // employee 1004.
        String stored = new SharedObjects(profile).getUserInfo().getProfile();
        assertTrue(stored.startsWith(RestClient.BASE_URL + "images/profile_1004_"));
        assertEquals(stored, serverProfile("1004").get("profile").getAsString());
        // Fetching the stored URL must give back exactly the picked bytes, which proves the server
        // kept the uploaded file unchanged.
        assertArrayEquals(jpeg, new URL(stored).openStream().readAllBytes());
    }

    @Test
    public void profileThatFailsToLoadSaysSoAndItsPictureAndEditButtonsStillWork() {
        // The details request is set to fail before login, so the profile opens without any server
        // data.
        server.failWith("getProfileDetails", 500);
        com.dordedor.home.MainActivityUFO home = login("amit");
        click(home, R.id.btnProfile);
        ProfileActivity profile = next(home, ProfileActivity.class);
        waitFor(() -> profile.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Earlier started activities are cleared, so the null check below sees only what the edit
        // tap starts.
        shadowOf(profile).clearNextStartedActivities();
        click(profile, R.id.btnEditProfile);
        // With no details loaded, the edit button starts nothing.
        assertNull(shadowOf(profile).getNextStartedActivityForResult());
        click(profile, R.id.ivProfilePic);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());

        // The upload is answered first with an error status, then with a reply that can't be read (a failed call).
        server.failWith("updateProfileImage", 500);
        for (int i = 0; i < 2; i++) {
            click(profile, R.id.ivProfilePicEdit);
            ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
            // The toast count is taken before each result, because both rounds end with the same
            // toast text and only a rising count shows that a new toast appeared.
            int toasts = ShadowToast.shownToastCount();
            shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked(profile))));
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(profile.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // This is set at the end of the first round, so the second round meets the other kind
            // of failure.
            server.failWith("updateProfileImage", 200);
        }
    }

    @Test
    public void editRefusesBadValuesAndTheProfileShowsTheSavedOnes() {
        ProfileActivity profile = openProfile("amit");
        EditProfileActivity edit = openEdit(profile);
        // The edit screen opens filled with the values the server returned.
        assertEquals("amit.joshi@dordedor.test 9825000004 21 Maninagar, Ahmedabad",
                texts(edit, R.id.edtEmail, R.id.edtMobileNo, R.id.edtHomeAddress));

        // Each refused call leaves exactly one field bad, and checks that this field carries the
        // matching error and that the screen stays open.
        refused(edit, "", "9825000004", "Home", R.id.edtEmail, R.string.errEmailRequired);
        refused(edit, "amit@joshi", "9825000004", "Home", R.id.edtEmail, R.string.errEmailInvalid);
        refused(edit, "amit@joshi.in", "98250", "Home", R.id.edtMobileNo, R.string.errMobileRequired);
        refused(edit, "amit@joshi.in", "9000011111", " ", R.id.edtHomeAddress, R.string.errAddress);

        type(edit, R.id.edtHomeAddress, "5 New Road, Ahmedabad");
        click(edit, R.id.radioBtnBPos);
        ((ViewGroup) edit.findViewById(R.id.toogleRelationship)).getChildAt(1).performClick();
        click(edit, R.id.btnUpdateProfile);
        waitFor(edit::isFinishing);
        // The edit screen's result is handed to the profile with the same intent and request code
        // it was started with, so the profile treats it as a finished edit.
        shadowOf(profile).receiveResult(edit.getIntent(),
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The profile reloads after the result, and the new email appearing marks the end of that
        // reload.
        waitFor(() -> text(profile, R.id.txtEmail).equals("amit@joshi.in"));
        // The gender was not touched and keeps its saved value M.
        assertEquals("9000011111 5 New Road, Ahmedabad B+ Married M",
                texts(profile, R.id.txtPhone, R.id.txtAddress, R.id.txtBloodGroup, R.id.txtMaritalStatus, R.id.txtGender));
    }

    @Test
    public void serversRefusalOfAnEditIsShownAndNothingIsSaved() {
        EditProfileActivity edit = openEdit(openProfile("amit"));
        // The hyphenated number is sent to the server, which refuses it; the refusal text appears
        // in a dialog and the screen stays open.
        type(edit, R.id.edtMobileNo, "98250-0000");
        click(edit, R.id.btnUpdateProfile);
        waitFor(() -> dialogText().contains("Please enter a valid mobile number"));
        assertFalse(edit.isFinishing());

        // Here the update request fails with status 500 instead of being refused.
        server.failWith("updateProfile", 500);
        type(edit, R.id.edtMobileNo, "9000011111");
        click(edit, R.id.btnUpdateProfile);
        waitFor(() -> edit.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || edit.isFinishing());
        // The server still holds the old number, so the failed update saved nothing.
        assertEquals("9825000004", serverProfile("1004").get("phone_number").getAsString());
    }

    /** Signs in and opens the profile from the home, once the server's details are shown. */
    private static ProfileActivity openProfile(String user) {
        com.dordedor.home.MainActivityUFO home = login(user);
        click(home, R.id.btnProfile);
        ProfileActivity profile = next(home, ProfileActivity.class);
        // The unit field stays empty until the details arrive, so its text marks the end of
        // loading.
        waitFor(() -> !text(profile, R.id.txtUnit).isEmpty());
        return profile;
    }

    private static EditProfileActivity openEdit(ProfileActivity profile) {
        click(profile, R.id.btnEditProfile);
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        // The request code must equal PROFILE_EDIT for the profile to recognise the edit's result
        // later.
        assertEquals(ProfileActivity.PROFILE_EDIT, edit.requestCode);
        // The edit screen is built from the intent the profile sent, and setup takes it through
        // its lifecycle to a resumed state.
        return Robolectric.buildActivity(EditProfileActivity.class, edit.intent).setup().get();
    }

    private static void refused(EditProfileActivity edit, String email, String mobile, String address, int field, int error) {
        type(edit, R.id.edtEmail, email);
        type(edit, R.id.edtMobileNo, mobile);
        type(edit, R.id.edtHomeAddress, address);
        click(edit, R.id.btnUpdateProfile);
        settle();
        // String.valueOf turns a missing error into "null", so a field with no error fails the
        // comparison with a readable message.
        assertEquals(edit.getString(error), String.valueOf(((TextView) edit.findViewById(field)).getError()));
        assertFalse(edit.isFinishing());
    }

    private static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // A space is added only between entries; for example, texts "a" and "b" give "a b"
            // with no leading or trailing space.
            b.append(b.length() > 0 ? " " : "").append(text(a, id));
        }
        return b.toString();
    }

    /** The profile as the server now holds it. */
    private static JsonObject serverProfile(String empl) {
        try {
            // The server is asked directly over HTTP, bypassing the app, so the test sees what the
            // server stores.
            String reply = new String(new URL(RestClient.BASE_URL + "getProfileDetails?user_id=" + empl)
                    .openStream().readAllBytes(), StandardCharsets.UTF_8);
            return new JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("data");
        } catch (java.io.IOException e) {
            // An I/O failure becomes an AssertionError, so the test fails without callers needing
            // to declare checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** A small JPEG in the cache, as the picker returns it. */
    private static File picked(Activity a) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // This is a blank 8 by 8 bitmap compressed as JPEG at quality 90.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, b);
        // Every call writes the same file name in the activity's cache directory, so each call
        // replaces the previous picture.
        File picked = new File(a.getCacheDir(), "picked.jpg");
        try {
            Files.write(picked.toPath(), b.toByteArray());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return picked;
    }
}
