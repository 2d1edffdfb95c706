/*
 * Drives the leave screens against the in-process HR stub server: it logs in as a seeded user,
 * opens screens from the drawer, fills and submits forms, and reads back what the history list
 * shows. Two tests do not use the server. They bind LeaveHistoryAdapter to beans built by Gson and
 * check each row's colours, duration label, date fields and reason clearing. The helpers list, row
 * and rowWith run the main looper until the adapter and view holders exist, because replies arrive
 * asynchronously. cancel reads the result from the reloaded list, and api reads it by a direct GET
 * on the server.
 */
package com.dordedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordedor.bean.LeaveHistoryBean;
import com.dordedor.home.MainActivityUFO;
import com.dordedor.leave.ApplyLeaveActivity;
import com.dordedor.leave.EditLeaveActivity;
import com.dordedor.leave.LeaveHistoryActivity;
import com.dordedor.leave.LeaveHistoryAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 9-12: own leave history, apply, edit and cancel a leave; the history rows' colours and duration codes. */
public class LeaveJobsTest extends JobTestBase {

    /** Job 9: own leaves, newest first, with status colours and day counts. */
    @Test
    public void ownLeaveHistory() {
        // The expected arrays are index-aligned with the list rows, newest leave first, so row i
        // must show status[i], reason[i], colour[i] and days[i].
        RecyclerView rv = list(fromDrawer(login("amit"), R.id.nav_leave_history, LeaveHistoryActivity.class));
        String[] status = {"Cancellation request", "Pending", "Approved", "Rejected"};
        String[] reason = {"Native visit", "Family function", "Vacation with family", "Travel"};
        // "Cancellation request" and "Rejected" both map to tomato, so the strip colour alone does
        // not tell these two rows apart.
        int[] colour = {R.color.tomato, R.color.warmGreyTwo, R.color.greenBlue, R.color.tomato};
        String[] days = {"2 Day", "1 Day", "3 Day", "1 Day"};
        assertEquals(4, rv.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            View row = row(rv, i);
            assertEquals(status[i], text(row, R.id.txtStatus));
            assertEquals(reason[i], text(row, R.id.txtReason));
            // The strip's ColorDrawable holds a resolved ARGB int, so the expected value is
            // resolved through the row's context rather than compared as a resource id.
            assertEquals(colour(row, colour[i]), ((ColorDrawable) row.findViewById(R.id.imgStatus).getBackground()).getColor());
            assertEquals(days[i], text(row, R.id.txtDayCount));
        }
    }

    /** Job 10: an empty reason is refused; the leave is stored as Pending, in the own history and for the manager. */
    @Test
    public void applyForLeave() {
        MainActivityUFO home = login("amit");
        ApplyLeaveActivity apply = fromDrawer(home, R.id.nav_leave_apply, ApplyLeaveActivity.class);
        // The leave-type spinner is filled from a server reply, so the form is only used once that
        // reply has been applied.
        waitFor(() -> ((Spinner) apply.findViewById(R.id.spnLeaveType)).getCount() > 0);
        ((Spinner) apply.findViewById(R.id.spnDuration)).setSelection(1);
        // The first submit has a duration but no reason, so the form must put an error on
        // edtReason and stay open.
        click(apply, R.id.btnSubmit);
        // getError returns a CharSequence or null; String.valueOf makes both comparable, so a
        // missing error fails as the text "null".
        assertEquals(apply.getString(R.string.scr_err_leave_reason), String.valueOf(((MaterialEditText) apply.findViewById(R.id.edtReason)).getError()));
        assertFalse(apply.isFinishing());

        type(apply, R.id.edtReason, "Bank work");
        click(apply, R.id.btnSubmit);
        // A valid submit shows up as the activity finishing, which happens only after the save
        // reply is handled, so the test polls for it.
        waitFor(apply::isFinishing);
        View row = rowWith(list(fromDrawer(home, R.id.nav_leave_history, LeaveHistoryActivity.class)), "Bank work");
        assertEquals("Pending", text(row, R.id.txtStatus));
        // Duration index 1, selected before the first submit, must be stored as the first half and
        // counted as half a day.
        assertEquals("(First Half)", text(row, R.id.txtDuration));
        assertEquals("0.5 Day", text(row, R.id.txtDayCount));
        // This checks the stored leave from the manager's side (user 1003) through the raw API,
        // not only through amit's own list.
        assertEquals("Pending", leave(api("getManagerLeaveHistory?user_id=1003"), "Bank work").get("leave_status").getAsString());
    }

    /** Job 11: a pending leave's row opens the edit form with its values; the change is stored and listed. */
    @Test
    public void editLeave() {
        LeaveHistoryActivity history = fromDrawer(login("amit"), R.id.nav_leave_history, LeaveHistoryActivity.class);
        // Tapping a row opens an options dialog, and its txtEditLeave item starts
        // EditLeaveActivity from the history screen.
        rowWith(list(history), "Family function").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtEditLeave).performClick();
        EditLeaveActivity edit = next(history, EditLeaveActivity.class);
        waitFor(() -> ((Spinner) edit.findViewById(R.id.spnLeaveType)).getCount() > 0);
        assertEquals("Family function", text(edit, R.id.edtReason));
        // The edit form must preselect the leave's stored type once the spinner has been filled.
        assertEquals("Casual Leave", ((Spinner) edit.findViewById(R.id.spnLeaveType)).getSelectedItem());

        type(edit, R.id.edtReason, "Family wedding");
        ((Spinner) edit.findViewById(R.id.spnDuration)).setSelection(2);
        // Saving starts a fresh LeaveHistoryActivity from the edit screen. It must list the new
        // reason with the Second Half duration, which was spinner index 2.
        click(edit, R.id.btnSubmit);
        View row = rowWith(list(next(edit, LeaveHistoryActivity.class)), "Family wedding");
        assertEquals("Pending", text(row, R.id.txtStatus));
        assertEquals("(Second Half)", text(row, R.id.txtDuration));
    }

    /** Job 12: an empty reason is refused; Pending becomes Cancel, Approved becomes "Cancellation request". */
    @Test
    public void cancelLeave() {
        // This runs on the server before login, so the history loads with leave 4 already in that
        // state.
        api("getManagerRejectLeave?user_id=1003&leave_id=4&leave_type_id=4&comment=Needed");  // leave 4 back to Approved
        RecyclerView rv = list(fromDrawer(login("amit"), R.id.nav_leave_history, LeaveHistoryActivity.class));
        rowWith(rv, "Family function").performClick();
        // The cancel item replaces the options dialog with the cancel dialog, which is why the
        // latest dialog is read again on the next line.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtCancelLeave).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals("Please enter cancel leave reason", String.valueOf(((MaterialEditText) dialog.findViewById(R.id.edtReason)).getError()));
        // Confirming with an empty reason must leave the dialog showing with the error set.
        assertTrue(dialog.isShowing());
        // A Pending leave that is cancelled becomes plain Cancel.
        assertEquals("Cancel", cancel(rv, "Family function", "Plans changed"));

        View approved = rowWith(rv, "Native visit");
        assertEquals("Approved", text(approved, R.id.txtStatus));
        approved.performClick();
        // An Approved leave goes through the same dialog but ends as "Cancellation request" rather
        // than Cancel.
        assertEquals("Cancellation request", cancel(rv, "Native visit", "Not needed"));
    }

    /** Status colours (strip and badge tint), duration codes f/fh/sh, and single-day rows hiding the from date. */
    @Test
    public void historyRowColoursAndDurations() {
        // Each entry is status, duration code and to-date. Only the fourth spans two days (05 to
        // 07), and the last uses a status and code that have no mapping.
        String[][] leaves = {
                {"Pending", "f", "2020-11-05"}, {"Approved", "fh", "2020-11-05"}, {"Rejected", "sh", "2020-11-05"},
                {"Cancel", "f", "2020-11-07"}, {"Cancellation request", "f", "2020-11-05"}, {"Draft", "x", "2020-11-05"}};
        // 0 marks the Draft row, where neither the strip nor the badge may be tinted.
        int[] colour = {R.color.warmGreyTwo, R.color.greenBlue, R.color.tomato, R.color.tomato, R.color.tomato, 0};
        String[] duration = {"(Full Day)", "(First Half)", "(Second Half)", "(Full Day)", "(Full Day)", "()"};
        StringBuilder json = new StringBuilder("{\"result\":[");
        for (String[] l : leaves) {
            json.append(String.format("{\"leave_status\":\"%s\",\"duration\":\"%s\",\"from_date\":\"2020-11-05 00:00:00\","
                    + "\"to_date\":\"%s 00:00:00\",\"days_count\":\"1\",\"reason\":\"r\",\"name\":\"Casual Leave\"},", l[0], l[1], l[2]));
        }
        // deleteCharAt drops the comma after the last object so that Gson receives a valid array.
        LeaveHistoryBean bean = new Gson().fromJson(json.deleteCharAt(json.length() - 1) + "]}", LeaveHistoryBean.class);
        // The activity is built without running its lifecycle, so it only serves as the context
        // for the adapter and for inflating rows.
        Activity screen = Robolectric.buildActivity(LeaveHistoryActivity.class).get();
        LeaveHistoryAdapter adapter = new LeaveHistoryAdapter(bean.getResult(), screen);
        for (int i = 0; i < leaves.length; i++) {
            // Each row gets a new holder so nothing from the previous binding carries over; the
            // FrameLayout is only the parent for inflation.
            LeaveHistoryAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
            adapter.onBindViewHolder(holder, i);
            View row = holder.itemView;
            // For Draft the expected strip colour is 0, that is fully transparent.
            int expected = colour[i] == 0 ? 0 : colour(row, colour[i]);
            assertEquals(leaves[i][0], expected, ((ColorDrawable) row.findViewById(R.id.imgStatus).getBackground()).getColor());
            // The status badge must carry a colour filter exactly when the row has a status
            // colour.
            assertEquals(leaves[i][0], colour[i] != 0, ((TextView) row.findViewById(R.id.txtStatus)).getBackground().getColorFilter() != null);
            assertEquals(duration[i], text(row, R.id.txtDuration));
            // The from-date block shows only when from and to differ, which here is index 3 (05 to
            // 07).
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.llFromDate).getVisibility());
            assertEquals(i == 3 ? "07" : "05", text(row, R.id.txtToDate));
            // The month and year are split over two lines from the to-date, "2020-11-05" giving
            // "Nov\n2020".
            assertEquals("Nov\n2020", text(row, R.id.txtToDate1));
        }
    }

    /** A row recycled for a leave with an empty reason shows no reason of the leave bound to it before. */
    @Test
    public void recycledRowClearsReason() {
        String leave = "{\"leave_status\":\"Pending\",\"duration\":\"f\",\"from_date\":\"2020-11-05 00:00:00\","
                + "\"to_date\":\"2020-11-05 00:00:00\",\"days_count\":\"1\",\"reason\":\"%s\",\"name\":\"Casual Leave\"}";
        // Two leaves that differ only in reason: "Travel" first, then an empty one.
        LeaveHistoryBean bean = new Gson().fromJson("{\"result\":[" + String.format(leave, "Travel") + "," + String.format(leave, "") + "]}", LeaveHistoryBean.class);
        Activity screen = Robolectric.buildActivity(LeaveHistoryActivity.class).get();
        LeaveHistoryAdapter adapter = new LeaveHistoryAdapter(bean.getResult(), screen);
        LeaveHistoryAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Travel", text(holder.itemView, R.id.txtReason));
        // Binding position 1 into the holder already bound to position 0 mirrors recycling, and
        // the empty reason must overwrite "Travel".
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", text(holder.itemView, R.id.txtReason));
    }

    /** Jobs 9 and 12: an HTTP error on the history or the cancel call dismisses the spinner and says something went wrong. */
    @Test
    public void historyAndCancelServerErrors() {
        MainActivityUFO home = login("amit");
        RecyclerView rv = list(fromDrawer(home, R.id.nav_leave_history, LeaveHistoryActivity.class));
        rowWith(rv, "Family function").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtCancelLeave).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtReason)).setText("Plans changed");
        // The cancel dialog already has a valid reason, so the only failure left is the 500 that
        // failing sets on cancelLeave.
        failing("cancelLeave", () -> dialog.findViewById(R.id.btnYes).performClick());
        // Opening the history again issues getLeaveHistory, which now answers 500.
        failing("getLeaveHistory", () -> fromDrawer(home, R.id.nav_leave_history, LeaveHistoryActivity.class));
    }

    /** Fills the open cancel dialog with a reason, confirms, and returns the reloaded status of the row. */
    private static String cancel(RecyclerView rv, String rowReason, String cancelReason) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtReason)).setText(cancelReason);
        // The adapter instance is remembered because the reload after a cancel shows up as a new
        // adapter set on the list.
        RecyclerView.Adapter<?> before = rv.getAdapter();
        dialog.findViewById(R.id.btnYes).performClick();
        // The dialog closes at once on confirm, before the server has replied.
        assertFalse(dialog.isShowing());
        waitFor(() -> rv.getAdapter() != before);
        // The row is looked up again after the reload because earlier row views belong to the
        // replaced adapter.
        return text(rowWith(rv, rowReason), R.id.txtStatus);
    }

    private static int colour(View v, int id) {
        return ContextCompat.getColor(v.getContext(), id);
    }

    private static RecyclerView list(LeaveHistoryActivity history) {
        RecyclerView rv = history.findViewById(R.id.rvLeaveApplied);
        // The adapter is attached only when the history reply arrives.
        waitFor(() -> rv.getAdapter() != null);
        return rv;
    }

    private static View rowWith(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // texts ends each view's text with a newline, so the text must end a view's content:
            // "Bank work\n" does not match a view showing "Bank workshop".
            if (texts(row(rv, i)).contains(text + "\n")) {
                return row(rv, i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static View row(RecyclerView rv, int pos) {
        // A position off screen has no view holder until the list scrolls to it and lays it out,
        // which waitFor lets happen.
        rv.scrollToPosition(pos);
        waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static JsonObject leave(JsonObject reply, String reason) {
        for (JsonElement e : reply.getAsJsonArray("result")) {
            // The first leave whose reason equals the given text is returned.
            if (reason.equals(e.getAsJsonObject().get("reason").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("the server holds no leave " + reason);
    }

    /** A GET on the HR server's API, as another client would send it. */
    private static JsonObject api(String query) {
        // A plain HTTP GET from the test JVM, outside the app's client; the port is the one taken
        // from the app's base URL.
        try (InputStreamReader in = new InputStreamReader(new URL("http://localhost:" + port() + "/" + query).openStream(), StandardCharsets.UTF_8)) {
            JsonElement reply = new JsonParser().parse(in);
            // Any reply whose status is not "1" fails the test.
            assertEquals("1", reply.getAsJsonObject().get("status").getAsString());
            return reply.getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
