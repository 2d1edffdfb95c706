/*
 * Covers signing in, the home screen with its role-dependent drawer, and signing out. Results are
 * read from the screens and from the preference store the app writes. prefs opens that store so
 * that tests can check what login saved and can alter it. freshLogin removes the stored user
 * first, because logIn shows that a stored user makes LoginActivity finish and forward to home.
 * assertClearedToLogin holds the shared logout checks: a clear-task intent, a finishing screen,
 * the user wiped, the logout status set, and a usable login screen.
 */
package com.dordedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;

import com.dordedor.comp_off.CompOffHistoryActivity;
import com.dordedor.dashboard.DashboardSummaryActivity;
import com.dordedor.dashboard.MarketingEmpSummaryActivity;
import com.dordedor.home.AttendanceActivity;
import com.dordedor.home.MainActivityUFO;
import com.dordedor.leave.LeaveHistoryActivity;
import com.dordedor.mis.LeaveBalanceActivity;
import com.dordedor.profile.ProfileActivity;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-3: log in, the home with its drawer, log out. */
public class LoginHomeJobsTest extends JobTestBase {

    /**
     * A new SharedObjects is built on the application context at each call, so every read sees the
     * current stored values.
     */
    private static SharedObjects.PreferencesEditor prefs() {
        return new SharedObjects(RuntimeEnvironment.getApplication()).preferencesEditor;
    }

    @Test
    public void logIn() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.edtUserName, "amit");
        type(screen, R.id.edtPassword, "wrong");
        click(screen, R.id.btnLogin);
        // A wrong password is reported in an AlertDialog once the reply arrives; no screen is
        // started.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(dialogText().contains("Invalid user name or password"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", prefs().getPreference(AppConstants.USER_INFO));

        MainActivityUFO home = login("amit");
        // USER_INFO holds the signed-in user as JSON, and its empl_id for amit is 1004.
        JsonObject stored = new JsonParser().parse(prefs().getPreference(AppConstants.USER_INFO)).getAsJsonObject();
        assertEquals("1004", stored.get("empl_id").getAsString());
        NavigationView nav = home.findViewById(R.id.navigationView);
        assertEquals("Amit Joshi", text(nav.getHeaderView(0), R.id.txtUserName));

        // A second LoginActivity opened while a user is stored must finish at once and start the
        // home screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        next(again, MainActivityUFO.class);
    }

    @Test
    public void homeAndDrawer() {
        // For admin5, none of the four items (team attendance, own leaves, apply, leave admin) is
        // visible.
        Menu admin5 = menu(freshLogin("admin5"));
        for (int id : new int[] {R.id.nav_test, R.id.nav_leave_history, R.id.nav_leave_apply, R.id.nav_leave_admin}) {
            assertFalse(admin5.findItem(id).isVisible());
        }
        // The manager sees team attendance (nav_test) and leave admin.
        Menu manager = menu(freshLogin("manager"));
        assertTrue(manager.findItem(R.id.nav_test).isVisible());
        assertTrue(manager.findItem(R.id.nav_leave_admin).isVisible());

        MainActivityUFO home = freshLogin("amit");
        assertFalse(menu(home).findItem(R.id.nav_leave_admin).isVisible());
        assertFalse(menu(home).findItem(R.id.nav_test).isVisible());
        assertTrue(menu(home).findItem(R.id.nav_leave_bal).isVisible());
        LeaveHistoryActivity history = fromDrawer(home, R.id.nav_leave_history, LeaveHistoryActivity.class);
        RecyclerView leaves = history.findViewById(R.id.rvLeaveApplied);
        // Waiting for the adapter lets the history request finish before the next screen is
        // opened.
        waitFor(() -> leaves.getAdapter() != null);
        fromDrawer(home, R.id.nav_compoff, CompOffHistoryActivity.class);
        LeaveBalanceActivity balance = fromDrawer(home, R.id.nav_leave_bal, LeaveBalanceActivity.class);
        // "My leaves" counts amit's Pending and Cancellation request leaves
        assertEquals("2", text(menu(balance).findItem(R.id.nav_leave_history).getActionView(), R.id.txtCount));
        // Choosing home from a secondary screen's drawer starts MainActivityUFO and finishes that
        // screen.
        fromDrawer(balance, R.id.nav_home, MainActivityUFO.class);
        assertTrue(balance.isFinishing());

        click(home, R.id.btnProfile);
        ProfileActivity profile = next(home, ProfileActivity.class);
        // The profile fields come from a server reply, so the test polls until the full name
        // appears.
        waitFor(() -> text(profile, R.id.txtName).equals("Amit Ramesh Joshi"));
        // assertOpens checks only the started intent, so these screens are never built and their
        // own requests never run.
        assertOpens(home, R.id.btnAttendance, AttendanceActivity.class);
        assertOpens(home, R.id.btnDashboardSummary, DashboardSummaryActivity.class);
        assertOpens(home, R.id.btnMarketingSummary, MarketingEmpSummaryActivity.class);
    }

    @Test
    public void logOut() {
        MainActivityUFO home = login("amit");
        drawer(home, R.id.nav_logout);
        assertClearedToLogin(home);

        home = freshLogin("amit");
        JsonObject stored = new JsonParser().parse(prefs().getPreference(AppConstants.USER_INFO)).getAsJsonObject();
        // The stored empl_id is replaced before the profile opens, and the profile must then end
        // in the same cleared return to login as a logout.
        stored.addProperty("empl_id", "9999");
        prefs().setPreference(AppConstants.USER_INFO, stored.toString());
        click(home, R.id.btnProfile);
        ProfileActivity profile = next(home, ProfileActivity.class);
        // The profile's redirect comes after its reply, so the test waits for a started intent
        // before checking it.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertClearedToLogin(profile);
    }

    private static MainActivityUFO freshLogin(String user) {
        // Without this, a user stored by an earlier login would make LoginActivity forward to home
        // without showing its form.
        prefs().removeSinglePreference(AppConstants.USER_INFO);
        return login(user);
    }

    private static Menu menu(Activity screen) {
        return ((NavigationView) screen.findViewById(R.id.navigationView)).getMenu();
    }

    private static void assertOpens(Activity from, int button, Class<?> type) {
        click(from, button);
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertClearedToLogin(Activity from) {
        // peek leaves the intent queued so that next() can consume it and build the login screen.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // FLAG_ACTIVITY_CLEAR_TASK is required so that Back cannot return to screens that were
        // signed in.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(from.isFinishing());
        assertEquals("", prefs().getPreference(AppConstants.USER_INFO));
        assertEquals(AppConstants.STATUS_LOGOUT, prefs().getPreference(AppConstants.STATUS));
        LoginActivity login = next(from, LoginActivity.class);
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
    }
}
