/*
 * Drives the manager's leave review screens against the HR stub server: the drawer-opened team
 * screen with two badged tabs, and the three-tab manage screen. Tests act through buttons and
 * dialogs, then check the screens and, through call, the server's own API. call fails the test on
 * any reply whose status is not "1". The tab helper selects a tab and waits until its list holds
 * an exact number of rows, so the row counts also serve as synchronisation points. rowWith scrolls
 * to each row in turn before reading it, and badge and counter return null or "" when their view
 * is hidden.
 */
package com.dordedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dordedor.badge_tab.BadgedTabLayout;
import com.dordedor.dashboard.NavigationDrawer;
import com.dordedor.manage_leave.ManageLeaveMainActivity;
import com.dordedor.team_leave.TeamLeaveActivity;
import com.dordedor.utils.AppConstants;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-14: the manager's team leave review (two tabs with badges) and the three-tab screen; badge counts. */
public class TeamLeaveJobsTest extends JobTestBase {

    /** Job 13: approve, and reject with a reason asked; statuses, tab badge and drawer counter follow. */
    @Test
    public void teamLeaveReview() {
        TeamLeaveActivity team = fromDrawer(login("manager"), R.id.nav_leave_admin, TeamLeaveActivity.class);
        // The Leave tab must list nine rows once loaded.
        RecyclerView rv = tab(team, 0, 9);
        assertEquals("Leave", ((TabLayout) team.findViewById(R.id.tabBadgeLayout)).getTabAt(0).getText());
        assertEquals("3", badge(team, 0));
        assertEquals("3", counter(team));

        rowWith(rv, "Family function").findViewById(R.id.btnApprove).performClick();
        // The badge falling from 3 to 2 marks the server's reply to the approval; the drawer
        // counter must fall with it.
        waitFor(() -> "2".equals(badge(team, 0)));
        assertEquals("Approved", text(rowWith(rv, "Family function"), R.id.txtStatus));
        assertEquals("2", counter(team));

        rowWith(rv, "Personal work").findViewById(R.id.btnReject).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping Yes with an empty reason must put an error on the reason field and leave the
        // dialog open.
        dialog.findViewById(R.id.btnRejectYes).performClick();
        assertEquals(team.getString(R.string.wdg_reject_reason_required), String.valueOf(((MaterialEditText) dialog.findViewById(R.id.edtRejectReason)).getError()));
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.edtRejectReason)).setText("Audit week");
        dialog.findViewById(R.id.btnRejectYes).performClick();
        // A rejection with a reason lowers the badge again, from 2 to 1.
        waitFor(() -> "1".equals(badge(team, 0)));
        assertEquals("Rejected", text(rowWith(rv, "Personal work"), R.id.txtStatus));
        assertEquals("1", counter(team));

        // The server is asked directly, to confirm both decisions were stored: the approval on
        // employee 1004's leave and the reject reason on 1005's.
        assertEquals("Approved", leave("1004", "Family function").get("leave_status").getAsString());
        assertEquals("Audit week", leave("1005", "Personal work").get("comment").getAsString());
    }

    /** Job 14: opened as from a notification; Pending, Approved, Rejected tabs; a reload on another tab redraws it. */
    @Test
    public void manageLeaveInThreeTabs() {
        login("manager");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageLeaveMainActivity.class)
                .putExtra(AppConstants.FROM_NOTIFICATION, "1");
        // The controller is kept so that pause and resume can be driven later to force a reload.
        ActivityController<ManageLeaveMainActivity> controller = Robolectric.buildActivity(ManageLeaveMainActivity.class, intent).setup();
        ManageLeaveMainActivity manage = controller.get();
        RecyclerView pending = tab(manage, 0, 3);
        assertEquals("3", counter(manage));

        rowWith(pending, "Family function").findViewById(R.id.btnApprove).performClick();
        // An approved row leaves the Pending list, so its count drops from 3 to 2.
        waitFor(() -> pending.getAdapter().getItemCount() == 2);
        rowWith(pending, "Personal work").findViewById(R.id.btnReject).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtRejectReason)).setText("Audit week");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRejectYes).performClick();
        waitFor(() -> pending.getAdapter().getItemCount() == 1);
        assertEquals("1", counter(manage));
        // Selecting the Rejected tab waits for its two rows, one of them the leave just rejected.
        assertEquals("Rejected", text(rowWith(tab(manage, 2, 2), "Personal work"), R.id.txtStatus));

        RecyclerView approved = tab(manage, 1, 5);
        assertEquals("Approved", text(rowWith(approved, "Family function"), R.id.txtStatus));
        // Another client rejects a cancellation request through the API, so the screens hold stale
        // data until they reload.
        api("getManagerRejectLeave?user_id=1003&leave_id=4&leave_type_id=4&comment=Needed");  // elsewhere: cancellation refused
        controller.pause().resume();
        // Pausing and resuming reloads the lists, and the Approved tab grows from 5 to 6 rows.
        waitFor(() -> approved.getAdapter().getItemCount() == 6);
        assertEquals("Approved", text(rowWith(approved, "Native visit"), R.id.txtStatus));
        // With no pending entry left, the drawer counter is hidden, so counter returns an empty
        // string.
        assertEquals("", counter(manage));
    }

    /** Leave badge: Pending and Cancellation request except types 23, 24; Regul. badge: Pending type 24; drawer: all. */
    @Test
    public void badgeCountsPerTab() {
        // Two entries are added for amit before the manager signs in: type 24 in 40 days and type
        // 23 in 50 days.
        apply("24", 40, "Missed punch");
        apply("23", 50, "Client visit");
        TeamLeaveActivity team = fromDrawer(login("manager"), R.id.nav_leave_admin, TeamLeaveActivity.class);
        // The drawer counts all five pending entries: the three already there plus the two just
        // added. The Leave badge stays at 3 because types 23 and 24 are excluded, and the Regul.
        // badge counts only the type 24 entry.
        waitFor(() -> "5".equals(counter(team)));
        assertEquals("3", badge(team, 0));
        assertEquals("1", badge(team, 1));

        RecyclerView regul = tab(team, 1, 1);
        rowWith(regul, "Missed punch").findViewById(R.id.btnApprove).performClick();
        waitFor(() -> "4".equals(counter(team)));
        // Approving the only type 24 entry hides the Regul. badge, while the Leave badge keeps its
        // 3.
        assertNull(badge(team, 1));
        assertEquals("3", badge(team, 0));
    }

    /** Jobs 13-14: an HTTP error on approve, reject or the history dismisses the spinner and says something went wrong. */
    @Test
    public void serverErrorsDismissSpinnerAndTell() {
        TeamLeaveActivity team = fromDrawer(login("manager"), R.id.nav_leave_admin, TeamLeaveActivity.class);
        RecyclerView rv = tab(team, 0, 9);
        // Each failing call names the API to fail and the action that triggers it.
        failing("getManagerApproveLeave", () -> rowWith(rv, "Family function").findViewById(R.id.btnApprove).performClick());

        // This screen uses the manager login from the start of this test.
        ActivityController<ManageLeaveMainActivity> controller = Robolectric.buildActivity(ManageLeaveMainActivity.class).setup();
        RecyclerView pending = tab(controller.get(), 0, 3);
        failing("getManagerApproveLeave", () -> rowWith(pending, "Family function").findViewById(R.id.btnApprove).performClick());
        failing("getManagerRejectLeave", () -> reject(pending, "Personal work"));
        // Pausing and resuming fetches the history again, so this covers a failed history load.
        failing("getManagerLeaveHistory", () -> controller.pause().resume());
    }

    /** Job 14: a reject that the server refuses, as the leave was approved elsewhere, leaves the tabs with the server's rows. */
    @Test
    public void refusedRejectKeepsRows() {
        login("manager");
        ManageLeaveMainActivity manage = Robolectric.buildActivity(ManageLeaveMainActivity.class).setup().get();
        RecyclerView pending = tab(manage, 0, 3);
        // The leave is first approved through the API, so the reject that follows is refused by
        // the server.
        api("getManagerApproveLeave?user_id=1003&leave_id=6&leave_type_id=1");  // elsewhere: approved
        reject(pending, "Personal work");
        waitFor(() -> "This leave is already Approved".equals(ShadowToast.getTextOfLatestToast()));
        // The Approved tab, refilled from the server, now shows this leave as Approved.
        assertEquals("Approved", text(rowWith(tab(manage, 1, 5), "Personal work"), R.id.txtStatus));
    }

    /** Rejects the row's leave with a reason, as the manager does. */
    private static void reject(RecyclerView rv, String reason) {
        // The row is found by its reason, and the fixed reason "Audit week" is typed into the
        // dialog.
        rowWith(rv, reason).findViewById(R.id.btnReject).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtRejectReason)).setText("Audit week");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRejectYes).performClick();
    }

    /** Selects the tab as a tap does and returns its list once it holds the given number of rows. */
    private static RecyclerView tab(NavigationDrawer screen, int index, int rows) {
        ((TabLayout) screen.findViewById(screen instanceof TeamLeaveActivity ? R.id.tabBadgeLayout : R.id.tabLayout)).getTabAt(index).select();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // The tab's fragment builds its view only after the tab is selected, so the list is looked
        // up only once that view exists.
        waitFor(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView() != null);
        RecyclerView rv = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.rvManagerLeave);
        // Waiting for an exact row count makes sure the list is both attached and loaded before
        // the test uses it.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        return rv;
    }

    /** The badge text of a tab, null when no badge shows. */
    private static String badge(TeamLeaveActivity team, int index) {
        // A tab without a custom view has no badge, which this treats as no badge shown.
        View tab = ((BadgedTabLayout) team.findViewById(R.id.tabBadgeLayout)).getTabAt(index).getCustomView();
        TextView badge = tab == null ? null : tab.findViewById(R.id.txtTabBadge);
        // A badge that exists but is not visible also counts as none.
        return badge == null || badge.getVisibility() != View.VISIBLE ? null : badge.getText().toString();
    }

    /** The drawer counter of the leave-admin item, "" when none shows. */
    private static String counter(NavigationDrawer screen) {
        View item = ((NavigationView) screen.findViewById(R.id.navigationView)).getMenu().findItem(R.id.nav_leave_admin).getActionView();
        TextView count = item.findViewById(R.id.txtCount);
        // The visibility of the whole action view decides whether a count is shown, not the
        // visibility of the count text itself.
        return item.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static View rowWith(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            final int pos = i;
            // RecyclerView binds only rows near the visible area, so each position is scrolled to
            // and waited for before its view is read.
            rv.scrollToPosition(pos);
            waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
            View row = rv.findViewHolderForAdapterPosition(pos).itemView;
            // Appending a newline makes the match stop where a text in the row ends, so "Personal
            // work" would not match a longer text that only starts with it.
            if (texts(row).contains(text + "\n")) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static JsonObject leave(String emplId, String reason) {
        // The employee's leave history is searched by reason, and the first leave with that exact
        // reason is returned.
        for (JsonElement e : api("getLeaveHistory?user_id=" + emplId).getAsJsonArray("result")) {
            if (reason.equals(e.getAsJsonObject().get("reason").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("the server holds no leave " + reason);
    }

    /** amit (1004) applies through the server's API for a full day, days from today. */
    private static void apply(String typeId, int days, String reason) {
        // LocalDate.toString gives an ISO date such as 2024-03-05, and the same date is used for
        // both ends, making a one-day leave.
        String date = LocalDate.now().plusDays(days).toString();
        JsonObject body = new JsonObject();
        body.addProperty("user_id", "1004");
        body.addProperty("leave_type_id", typeId);
        body.addProperty("from_date", date);
        body.addProperty("to_date", date);
        // "f" marks the leave as a full day.
        body.addProperty("duration", "f");
        body.addProperty("reason", reason);
        call("applyLeave", body.toString());
    }

    private static JsonObject api(String query) {
        // A null body makes call send a plain GET.
        return call(query, null);
    }

    /** A call on the HR server's API as another client sends it: GET, or POST with a JSON body. */
    private static JsonObject call(String query, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port() + "/" + query).openConnection();
            // Enabling output makes HttpURLConnection send a POST with the JSON body; without a
            // body the request stays a GET.
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                JsonObject reply = new JsonParser().parse(in).getAsJsonObject();
                // The server's message becomes the assertion text, and String.valueOf keeps a
                // missing message from throwing.
                assertEquals(String.valueOf(reply.get("message")), "1", reply.get("status").getAsString());
                return reply;
            }
        } catch (java.io.IOException e) {
            // Connection or HTTP errors fail the test as an AssertionError instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
