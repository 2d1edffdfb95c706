/*
 * Robolectric tests for the plant-wise attendance summary and the marketing staff summary. Each
 * shows plants with present and absent counts, and clicking the present cell opens a dialog
 * listing the employees. punch() seeds today's punches through the stub server's clockIn call
 * before the admin logs in. row() waits for the reply to fill a RecyclerView, then measures and
 * lays it out so view holders exist to inspect. Both tests then choose another day in the menu's
 * date dialog, and with the count call failing they expect an emptied list and an error toast.
 */
package com.dordedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.dordedor.dashboard.DashboardSummaryActivity;
import com.dordedor.dashboard.MarketingEmpPunchSummaryActivity;
import com.dordedor.dashboard.MarketingEmpSummaryActivity;
import com.dordedor.home.MainActivityUFO;
import com.dordedor.image_overview.ImagesDialogFragment;
import com.dordedor.retrofit.RestClient;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 20 and 21: the plant-wise attendance and marketing staff summaries. */
public class DashboardJobsTest extends JobTestBase {

    /**
     * Amit (1004) punches in today at client 1, making Ahmedabad 1 present and 4 absent, while
     * Vadodara has 0 present. A zero present count opens only a message. Ahmedabad's list shows
     * amit's in time and no out location. Yesterday's figures come from the seeded data, where
     * amit has both in and out.
     */
    @Test
    public void plantWiseSummaryCountsPunchesOfTheChosenDate() throws Exception {
        punch("1004", "1", "09:15:00", null);
        MainActivityUFO home = login("admin");
        click(home, R.id.btnDashboardSummary);
        DashboardSummaryActivity screen = next(home, DashboardSummaryActivity.class);
        RecyclerView plants = screen.findViewById(R.id.rvDashboardSummary);
        assertEquals("AHMEDABAD PLANT 1 4", rowText(plants, 0));
        assertEquals("VADODARA PLANT 0 3", rowText(plants, 1));

        row(plants, 1).findViewById(R.id.llPresent).performClick();
        assertTrue(dialogText().contains(screen.getString(R.string.msg_present_count_ziro)));

        row(plants, 0).findViewById(R.id.llPresent).performClick();
        assertTrue(dialogText().startsWith("AHMEDABAD PLANT\nPresent employees\n"));
        View amit = row(ShadowDialog.getLatestDialog().findViewById(R.id.rvEmplist), 0);
        assertEquals("Amit Joshi", text(amit, R.id.txtEmpName));
        assertEquals("In - 09:15 AM", text(amit, R.id.txtIn));
        assertEquals(View.INVISIBLE, amit.findViewById(R.id.txtOutLoc).getVisibility());
        handleGeo();
        amit.findViewById(R.id.txtInLoc).performClick();
        assertEquals("geo:23.0226,72.5713?q=23.0226,72.5713(Amit Joshi)",
                shadowOf(screen).getNextStartedActivity().getDataString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ivBack).performClick();

        LocalDate yesterday = LocalDate.now().minusDays(1);
        pickDate(screen, yesterday);
        assertEquals(yesterday.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), screen.getSupportActionBar().getSubtitle());
        waitFor(() -> rowText(plants, 0).equals("AHMEDABAD PLANT 3 2"));
        assertEquals("VADODARA PLANT 1 2", rowText(plants, 1));
        row(plants, 0).findViewById(R.id.llPresent).performClick();
        View out = row(ShadowDialog.getLatestDialog().findViewById(R.id.rvEmplist), 1);
        assertEquals("Amit Joshi In - 09:05 AM Out - 06:40 PM", text(out, R.id.txtEmpName) + " " + text(out, R.id.txtIn)
                + " " + text(out, R.id.txtOut));
        assertEquals(View.VISIBLE, out.findViewById(R.id.txtOutLoc).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.ivBack).performClick();

        // With getDashboardCount answering 500, the list must be emptied or unset and the generic
        // error toasted.
        server.failWith("getDashboardCount", 500);
        pickDate(screen, yesterday.minusDays(1));
        waitFor(() -> plants.getAdapter() == null || plants.getAdapter().getItemCount() == 0);
        assertEquals(screen.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pooja (1008) punches at client 2, then visits client 103 with a photo and client 101 without
     * one. Vadodara counts her present, and her row opens a punch summary titled with her name.
     * Its first row is the office punch; later rows are visits showing the client's name and
     * phone.
     */
    @Test
    public void marketingSummaryOpensAFieldEmployeesPunches() throws Exception {
        punch("1008", "2", "10:00:00", null);
        punch("1008", "103", "12:30:00", jpeg());
        punch("1008", "101", "15:00:00", null);
        MainActivityUFO home = login("admin");
        click(home, R.id.btnMarketingSummary);
        MarketingEmpSummaryActivity screen = next(home, MarketingEmpSummaryActivity.class);
        RecyclerView plants = screen.findViewById(R.id.rvDashboardSummary);
        assertEquals("AHMEDABAD PLANT 0 1", rowText(plants, 0));
        assertEquals("VADODARA PLANT 1 0", rowText(plants, 1));

        row(plants, 1).findViewById(R.id.llPresent).performClick();
        View pooja = row(ShadowDialog.getLatestDialog().findViewById(R.id.rvEmplist), 0);
        assertEquals("1008 Pooja Nair", text(pooja, R.id.txtEmpID) + " " + text(pooja, R.id.txtEmpName));
        pooja.performClick();
        MarketingEmpPunchSummaryActivity punches = next(screen, MarketingEmpPunchSummaryActivity.class);
        assertEquals("Pooja Nair", punches.getSupportActionBar().getTitle());
        RecyclerView rows = punches.findViewById(R.id.rvDashboardSummary);
        View office = row(rows, 0);
        assertEquals("Pooja Nair 10:00 AM", text(office, R.id.txtEmpName) + " " + text(office, R.id.txtIn));
        View visit = row(rows, 1);
        assertEquals("Baroda Steel Mart", text(visit, R.id.txtEmpName));
        assertEquals("9898000103", text(visit, R.id.txtDesignation));
        assertEquals("12:30 PM", text(visit, R.id.txtIn));

        visit.findViewById(R.id.imgClient).performClick();
        settle();
        ImagesDialogFragment photo = (ImagesDialogFragment) punches.getSupportFragmentManager()
                .findFragmentByTag(ImagesDialogFragment.class.getSimpleName());
        assertNotNull(photo);
        // The photo link is the base URL followed by a file name beginning visit_1008_.
        assertTrue(photo.getArguments().getString("link").startsWith(RestClient.BASE_URL + "images/visit_1008_"));

        // the photo row's holder, reused for the visit without a photo, drops the photo
        ImageView clientPhoto = visit.findViewById(R.id.imgClient);
        // The photo must be loaded first; otherwise a null drawable after rebinding would prove
        // nothing.
        waitFor(() -> clientPhoto.getDrawable() != null);
        rebind(rows, 1, 2);
        assertEquals("Shah Traders", text(visit, R.id.txtEmpName));
        assertNull(clientPhoto.getDrawable());

        server.failWith("getDashboardMarketingCount", 500);
        pickDate(screen, LocalDate.now().minusDays(1));
        waitFor(() -> plants.getAdapter() == null || plants.getAdapter().getItemCount() == 0);
        assertEquals(screen.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Binds position to's data into the holder shown for position from, as recycling would. Raw
     * types let the call compile without knowing the adapter's holder type.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void rebind(RecyclerView list, int from, int to) {
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(list.findViewHolderForAdapterPosition(from), to);
    }

    /** Records a punch of today at that time through the server's clockIn call, as the attendance screen does. */
    private static void punch(String empl, String client, String time, String clientImage) throws Exception {
        // Posts to RestClient.BASE_URL, the address the app itself calls, and checks success by a
        // substring of the raw reply. A null clientImage is stored by Gson as JSON null.
        JsonObject body = new JsonObject();
        body.addProperty("user_id", empl);
        body.addProperty("client_id", client);
        // LocalDate prints as yyyy-MM-dd, so the value is today's date, a space and the given
        // HH:mm:ss time.
        body.addProperty("clock_in_date_time", LocalDate.now() + " " + time);
        body.addProperty("clock_in_latitude", "23.0226");
        body.addProperty("clock_in_longitude", "72.5713");
        body.addProperty("in_range", "1");
        body.addProperty("client_image", clientImage);
        HttpURLConnection c = (HttpURLConnection) new URL(RestClient.BASE_URL + "clockIn").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":\"1\""));
    }

    private static String jpeg() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // An 8 by 8 bitmap compressed as JPEG at quality 90; NO_WRAP keeps the base64 on one line
        // inside the JSON body.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, b);
        return Base64.encodeToString(b.toByteArray(), Base64.NO_WRAP);
    }

    private static void pickDate(Activity screen, LocalDate day) {
        shadowOf(screen).clickMenuItem(R.id.action_datepicker);
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        d.findViewById(R.id.btnDismissDate).performClick();
    }

    /** A maps app that takes geo: links. */
    private static void handleGeo() {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("geo");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, f);
    }

    /** The list's row at that position, once the reply has filled the list and it is laid out. */
    private static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // The explicit measure and layout create holders only for rows that fit in 1920 pixels. A
        // position beyond them makes findViewHolderForAdapterPosition return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Joins plant name, present and absent counts with spaces, for example "AHMEDABAD PLANT 1 4".
     */
    private static String rowText(RecyclerView list, int position) {
        View row = row(list, position);
        return text(row, R.id.txtPlantName) + " " + text(row, R.id.txtPresentCount) + " " + text(row, R.id.txtAbsentCount);
    }
}
