/*
 * Drives the MIS screens (leave balance, monthly and team attendance, comp-off and overtime
 * history) against the stub server, seeding punches and leaves first through plain HTTP calls.
 * rowViews makes a list lay out in a 1080x8000 frame so that every row is bound. rows turns each
 * row's visible, non-empty texts into one newline-joined string, which tests compare whole. pick
 * chooses an employee through the searchable spinner's dialog. loaded treats a showing latest
 * dialog as a request still in flight, and settle plus loaded wait out replies. rebind binds two
 * positions into one holder to check that a recycled row clears the earlier row's fields.
 */
package com.dordedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dordedor.bean.AttendanceDetailUserBean;
import com.dordedor.bean.CompOffBean;
import com.dordedor.comp_off.CompOffHistoryActivity;
import com.dordedor.comp_off.CompOfflistAdapter;
import com.dordedor.home.MainActivityUFO;
import com.dordedor.mis.LeaveBalanceActivity;
import com.dordedor.mis.MonthlyAttendanceActivity;
import com.dordedor.overtime.OvertimeHistoryActivity;
import com.dordedor.test.FullAttendanceActivity;
import com.dordedor.test.LeaveAttendanceActivity;
import com.dordedor.test.MyAttendanceTeamAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15-19 (leave balance, monthly and team attendance, comp-off and overtime history) and their rules. */
public class MisJobsTest extends JobTestBase {

    @Test
    public void leaveBalanceOfPickedEmployee() {
        MainActivityUFO home = login("manager");
        LeaveBalanceActivity screen = fromDrawer(home, R.id.nav_leave_bal, LeaveBalanceActivity.class);
        // The manager's own balances arrive first, which shows that the screen and the user list
        // have loaded.
        waitFor(() -> rows(screen, R.id.rvData).size() > 0);
        pick(screen, "Amit Joshi");
        // In each row the first number is days taken and the second is days left;
        // leaveBalanceCountsApprovedDaysOnly shows this when casual leave moves from 0/8 to
        // 0.5/7.5.
        waitFor(() -> rows(screen, R.id.rvData).contains("Privilege Leave\n5\n13\nCarry forward : Yes\n"));
        List<String> rows = rows(screen, R.id.rvData);
        assertTrue(rows.contains("Casual Leave\n0\n8\nCarry forward : No\n"));
        assertFalse(String.join("", rows).contains("Maternity"));
        // Choosing the drawer item of the screen already open must start nothing, even after
        // replies and delayed tasks have run.
        drawer(screen, R.id.nav_leave_bal);
        settle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A server error on the user list or on the balances closes the progress dialog and says so. */
    @Test
    public void leaveBalanceServerErrorsAreShown() {
        LeaveBalanceActivity screen = fromDrawer(login("manager"), R.id.nav_leave_bal, LeaveBalanceActivity.class);
        waitFor(() -> rows(screen, R.id.rvData).size() > 0);
        server.failWith("getLeaveBalance", 500);
        // pick waits out the request, so the failing balance reply's toast is already shown when
        // it returns.
        pick(screen, "Amit Joshi");
        assertEquals(screen.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // The reset keeps the first toast from satisfying the check on the second failure.
        ShadowToast.reset();
        server.failWith("getUserList", 500);
        // A new LeaveBalanceActivity asks for the user list during setup, and that call now fails.
        Robolectric.buildActivity(LeaveBalanceActivity.class).setup();
        settle();
        assertTrue(loaded());
        assertEquals(screen.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void monthlyAttendanceOfPickedMonthOpensTheDay() throws Exception {
        // The 15 March two years back is always in the past and in March, whatever the current
        // date.
        LocalDate day = LocalDate.now().minusYears(2).withMonth(3).withDayOfMonth(15);
        punch("1004", day + " 09:00:00");
        punch("1004", day + " 18:00:00");
        // Neha (1005) gets a single punch, so she has a clock-in but no clock-out or hours.
        punch("1005", day + " 09:30:00");
        MonthlyAttendanceActivity screen = fromDrawer(login("manager"), R.id.nav_monthly_attendance, MonthlyAttendanceActivity.class);
        waitFor(() -> loaded());
        pick(screen, "Amit Joshi");
        click(screen, R.id.btnDate);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = views(picker.getWindow().getDecorView(), NumberPicker.class);
        // The month wheel is zero-based here: value 2 must yield "March" on the button.
        wheels.get(0).setValue(2);
        wheels.get(1).setValue(day.getYear());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Punches at 09:00 and 18:00 give the row 09:00 hours worked.
        waitFor(() -> rows(screen, R.id.rvData).equals(List.of(show(day, "dd MMM yyyy") + "\nClock in\n09:00 AM\nClock out\n06:00 PM\nHours worked\n09:00\n")));
        assertEquals("March " + day.getYear(), text(screen, R.id.btnDate));
        row(screen, R.id.rvData, 0).performClick();
        FullAttendanceActivity full = next(screen, FullAttendanceActivity.class);
        // The detail screen receives the day as an ISO date and the employee id as extras.
        assertEquals(day.toString(), full.getIntent().getStringExtra("date"));
        assertEquals("1004", full.getIntent().getStringExtra("empid"));
        waitFor(() -> !rows(full, R.id.rvFullAttendance).isEmpty());
        assertEquals(List.of(present("06:00 PM", "09:00")), rows(full, R.id.rvFullAttendance));
        pick(screen, "Neha Verma");
        // Switching to Neha reloads the month for 1005; her single punch shows "-" for out and
        // hours.
        waitFor(() -> rows(screen, R.id.rvData).equals(List.of(show(day, "dd MMM yyyy") + "\nClock in\n09:30 AM\nClock out\n-\nHours worked\n-\n")));
    }

    @Test
    public void teamAttendanceOfTodayShowsPresentLeaveAbsent() throws Exception {
        punch("1004", LocalDate.now() + " 09:00:00");
        // Punches at 09:00 and 17:30 today give 08:30 hours and an out time of 05:30 PM.
        punch("1004", LocalDate.now() + " 17:30:00");
        LeaveAttendanceActivity screen = fromDrawer(login("manager"), R.id.nav_test, LeaveAttendanceActivity.class);
        waitFor(() -> rows(screen, R.id.rvTeamAttendance).size() == 3);
        List<String> rows = rows(screen, R.id.rvTeamAttendance);
        // Neha's sick leave and Vikram's absence come from the server's seeded data; each row
        // starts with the person's initials.
        assertEquals(List.of(present("05:30 PM", "08:30"), "NV\nNeha Verma\nSick Leave\n", "VR\nVikram Rao\nAbsent\n"), rows);
        row(screen, R.id.rvTeamAttendance, 0).performClick();
        FullAttendanceActivity full = next(screen, FullAttendanceActivity.class);
        assertEquals(LocalDate.now().toString(), full.getIntent().getStringExtra("date"));
        assertEquals("1004", full.getIntent().getStringExtra("empid"));
        waitFor(() -> rows(full, R.id.rvFullAttendance).size() == 1);
        // The detail screen must show the same row text as the team list.
        assertEquals(rows.get(0), rows(full, R.id.rvFullAttendance).get(0));
    }

    @Test
    public void compOffHistoryWithStatusColours() {
        CompOffHistoryActivity screen = fromDrawer(login("amit"), R.id.nav_compoff, CompOffHistoryActivity.class);
        waitFor(() -> rows(screen, R.id.rvOvertimeHistory).size() == 2);
        List<String> rows = rows(screen, R.id.rvOvertimeHistory);
        // The comp-off dates are relative to today, 12 and 30 days back, and contains is used
        // because each row shows more text than is checked.
        assertTrue(rows.get(0), rows.get(0).contains("Pending\n" + show(LocalDate.now().minusDays(12), "dd MMM yyyy") + "\nComp-off: 0.5 day(s)\n"));
        assertTrue(rows.get(1), rows.get(1).contains("Approved\n" + show(LocalDate.now().minusDays(30), "dd MMM yyyy") + "\nComp-off: 1 day(s)\n"));
        assertFalse(rows.get(1).contains("Worked on Sunday"));
        assertEquals(colour(screen, R.color.warmGreyTwo), statusColour(screen, 0));
        assertEquals(colour(screen, R.color.greenBlue), statusColour(screen, 1));
        // Binding the Approved row, then the Pending one, into one holder must clear the Approved
        // row's comment.
        View pendingInApprovedRow = rebind(((RecyclerView) screen.findViewById(R.id.rvOvertimeHistory)).getAdapter(), screen, 1, 0);
        assertEquals("", text(pendingInApprovedRow, R.id.txtComment));
    }

    @Test
    public void overtimeHistoryListsLongDays() {
        OvertimeHistoryActivity screen = fromDrawer(login("amit"), R.id.nav_overtime, OvertimeHistoryActivity.class);
        waitFor(() -> rows(screen, R.id.rvOvertime).size() == 2);
        // The overtime list uses dd-MM-yyyy, newest day first; 09:35 hours earns no comp-off and
        // 12:30 earns half a day.
        assertEquals(List.of(
                show(LocalDate.now().minusDays(1), "dd-MM-yyyy") + "\nWorked: 09:35 hrs\nComp-off: 0 day(s)\n",
                show(LocalDate.now().minusDays(2), "dd-MM-yyyy") + "\nWorked: 12:30 hrs\nComp-off: 0.5 day(s)\n"),
                rows(screen, R.id.rvOvertime));
    }

    /** Approved leave (half days as 0.5, cancellation requests still taken) lowers the balance; pending and rejected do not. */
    @Test
    public void leaveBalanceCountsApprovedDaysOnly() throws Exception {
        String from = LocalDate.now().plusDays(30).toString();
        // A first-half casual leave 30 days ahead is applied for amit (1004) and then approved by
        // the manager (1003).
        JsonObject applied = api("applyLeave", "user_id=1004&leave_type_id=1&duration=fh&reason=Bank&from_date=" + from + "&to_date=" + from);
        String id = applied.getAsJsonObject("result").get("leave_id").getAsString();
        assertEquals("1", api("getManagerApproveLeave", "user_id=1003&leave_id=" + id).get("status").getAsString());
        // This full-day sick leave stays pending, so sick leave must still read 0 taken and 7
        // left.
        api("applyLeave", "user_id=1004&leave_type_id=2&duration=f&reason=Rest&from_date=" + LocalDate.now().plusDays(40));
        LeaveBalanceActivity screen = fromDrawer(login("amit"), R.id.nav_leave_bal, LeaveBalanceActivity.class);
        // Six leave types are listed, and only the first four are checked.
        waitFor(() -> rows(screen, R.id.rvData).size() == 6);
        List<String> rows = rows(screen, R.id.rvData);
        // The approved half day moves casual leave from 0 taken and 8 left to 0.5 and 7.5.
        assertEquals("Casual Leave\n0.5\n7.5\nCarry forward : No\n", rows.get(0));
        assertEquals("Sick Leave\n0\n7\nCarry forward : No\n", rows.get(1));
        assertEquals("Privilege Leave\n5\n13\nCarry forward : Yes\n", rows.get(2));
        assertEquals("Comp Off\n0\n1\nCarry forward : No\n", rows.get(3));
    }

    /** A day's row takes its first punch as in, its last as out and the time between as hours, whatever order they came in; a single punch has no out. */
    @Test
    public void monthlyRowsComeFromFirstAndLastPunch() throws Exception {
        LocalDate day = LocalDate.now().minusYears(1).withMonth(3).withDayOfMonth(10);
        punch("1004", day + " 13:15:00");
        punch("1004", day + " 18:00:00");
        // The punches are posted as 13:15, 18:00 and 08:45, so in is 08:45 and out is 18:00, which
        // gives 09:15 hours.
        punch("1004", day + " 08:45:00");
        // The next day has a single punch at 10:00, which becomes a row with no out and no hours.
        punch("1004", day.plusDays(1) + " 10:00:00");
        MonthlyAttendanceActivity screen = fromDrawer(login("manager"), R.id.nav_monthly_attendance, MonthlyAttendanceActivity.class);
        waitFor(() -> loaded());
        pick(screen, "Amit Joshi");
        click(screen, R.id.imgYearMinus);
        // One click back must show day's year, which is set one year before now.
        assertEquals(String.valueOf(day.getYear()), text(screen, R.id.txtCurrentYear));
        settle();
        waitFor(() -> loaded());
        // Position 2 of the month grid is March.
        row(screen, R.id.rvMonths, 2).performClick();
        waitFor(() -> rows(screen, R.id.rvData).size() == 2);
        assertEquals(List.of(show(day, "dd MMM yyyy") + "\nClock in\n08:45 AM\nClock out\n06:00 PM\nHours worked\n09:15\n",
                show(day.plusDays(1), "dd MMM yyyy") + "\nClock in\n10:00 AM\nClock out\n-\nHours worked\n-\n"), rows(screen, R.id.rvData));
    }

    /** A recycled overtime or team row shows none of the earlier row's comp-off or clock-in location link. */
    @Test
    public void recycledRowsKeepNothingOfTheEarlierRow() {
        // The activity is built without running its lifecycle; it is used only as the context for
        // both adapters.
        Activity screen = Robolectric.buildActivity(OvertimeHistoryActivity.class).get();
        ArrayList<CompOffBean> days = new Gson().fromJson("[{\"compoff_date\":\"2020-11-05\",\"work\":\"12:30:00\",\"compOff\":\"0.5\"},"
                + "{\"compoff_date\":\"2020-11-04\",\"work\":\"09:35:00\",\"compOff\":\"\"}]", new TypeToken<ArrayList<CompOffBean>>() {
        }.getType());
        // The second overtime day has an empty compOff, so it must replace the "0.5" left by the
        // first binding with an empty text.
        assertEquals("", text(rebind(new CompOfflistAdapter(days, screen), screen, 0, 1), R.id.txtCompOff));
        ArrayList<AttendanceDetailUserBean.Result> team = new Gson().fromJson("[{\"day_type\":\"WO\",\"status\":\"Week off\",\"user_name\":\"Vikram Rao\"},"
                + "{\"day_type\":\"P\",\"status\":\"Present\",\"user_name\":\"Amit Joshi\",\"timeoftrack\":\"2020-11-05 09:00:00\","
                + "\"timeoftrackout\":\"2020-11-05 18:00:00\"}]", new TypeToken<ArrayList<AttendanceDetailUserBean.Result>>() {
        }.getType());
        // The holder is bound first to the week-off row and then to the present row, and the
        // present row's in-location link must be visible again.
        assertEquals(View.VISIBLE, rebind(new MyAttendanceTeamAdapter(team, screen), screen, 0, 1).findViewById(R.id.txtInLoc).getVisibility());
    }

    // ------------------------------------------------------------ helpers

    /** Binds the row at {@code from} into a new holder, then binds the row at {@code to} into that same holder, as scrolling does. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View rebind(RecyclerView.Adapter adapter, Activity a, int from, int to) {
        // The holder is created with the view type of the first position, as the list would when
        // recycling within one type.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(a), adapter.getItemViewType(from));
        adapter.onBindViewHolder(holder, from);
        adapter.onBindViewHolder(holder, to);
        return holder.itemView;
    }

    private static JsonObject api(String call, String query) throws Exception {
        // Only spaces are percent-encoded, which the punch times need ("2020-11-05 09:00:00");
        // other characters go through as they are.
        URL url = new URL("http://localhost:" + port() + "/" + call + "?" + query.replace(" ", "%20"));
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    private static void punch(String emplId, String at) throws Exception {
        // Each punch must be accepted with status "1", or the seeded attendance would be missing.
        assertEquals("1", api("clockIn", "user_id=" + emplId + "&client_id=1&in_range=1&punch_type=a&clock_in_date_time=" + at).get("status").getAsString());
    }

    /** Amit's attendance row for a day clocked in at 09:00 (in range) and out at the given time. */
    private static String present(String out, String hours) {
        // The clock-in is fixed at 09:00, and both punches are marked in range.
        return "AJ\nAmit Joshi\nPresent\n" + hours + "\nIn\n09:00 AM\nAp\nIn range\nIn location\nOut\n" + out + "\nAp\nIn range\nOut location\n";
    }

    private static String show(LocalDate d, String pattern) {
        // The default locale is used because the expected text contains month names.
        return d.format(DateTimeFormatter.ofPattern(pattern, Locale.getDefault()));
    }

    /** No request is waiting for its reply (the screens show a progress dialog meanwhile). */
    private static boolean loaded() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null means no dialog has been shown yet, which also counts as loaded.
        return d == null || !d.isShowing();
    }

    /** Chooses the named employee in the screen's searchable spinner, through its dialog, and waits for the reply. */
    private static void pick(Activity screen, String name) {
        click(screen, R.id.spnUsers);
        // The first ListView in the dialog's view tree holds the employee names.
        ListView list = views(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // Every item whose text equals the name is clicked, and a null view is passed
                // because the list does not need one.
                list.performItemClick(null, i, i);
            }
        }
        // settle lets the pick's request start and show its progress dialog; without it, loaded
        // could be true before that dialog appears.
        settle();
        waitFor(() -> loaded());
    }

    /** The row views of a list, laid out in a tall frame so that every row is bound. */
    private static List<View> rowViews(Activity a, int listId) {
        RecyclerView rv = a.findViewById(listId);
        // An exact 1080x8000 measure gives the list room to bind every row in these tests at once.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    private static View row(Activity a, int listId, int position) {
        return rowViews(a, listId).get(position);
    }

    /** The texts each shown row shows, one string per row; none while the list is hidden. */
    private static List<String> rows(Activity a, int listId) {
        List<String> rows = new ArrayList<>();
        // A hidden list yields no rows, so waiting on a row count stays false until the list is
        // shown.
        if (a.findViewById(listId).getVisibility() == View.VISIBLE) {
            for (View row : rowViews(a, listId)) {
                StringBuilder b = new StringBuilder();
                shown(row, b);
                rows.add(b.toString());
            }
        }
        return rows;
    }

    private static void shown(View v, StringBuilder b) {
        // A view that is not visible is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add nothing, so blank fields do not leave extra newlines in a row's string.
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shown(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /**
     * The search goes depth-first with each parent before its children, so index 0 is the first
     * match in layout order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static int statusColour(Activity a, int position) {
        // Reads the status strip's colour of the row at the given position in the comp-off list.
        return ((ColorDrawable) row(a, R.id.rvOvertimeHistory, position).findViewById(R.id.imgStatus).getBackground()).getColor();
    }

    private static int colour(Activity a, int id) {
        return ContextCompat.getColor(a, id);
    }
}
