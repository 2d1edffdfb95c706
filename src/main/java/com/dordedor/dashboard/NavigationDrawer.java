/*
 * Base activity that sends navigation drawer selections to the app's screens and handles logout. A
 * shared static AppConstants.POSITION records the last tracked section opened from the drawer, so
 * picking that section again does nothing. Each handler looks the drawer up by id, and the drawer
 * is closed after every selection. Back closes an open drawer before leaving the activity.
 */
package com.dordedor.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.dordedor.LoginActivity;
import com.dordedor.R;
import com.dordedor.comp_off.CompOffHistoryActivity;
import com.dordedor.home.MainActivityUFO;
import com.dordedor.leave.ApplyLeaveActivity;
import com.dordedor.leave.LeaveHistoryActivity;
import com.dordedor.mis.LeaveBalanceActivity;
import com.dordedor.mis.MonthlyAttendanceActivity;
import com.dordedor.overtime.OvertimeHistoryActivity;
import com.dordedor.team_leave.TeamLeaveActivity;
import com.dordedor.test.LeaveAttendanceActivity;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;

public class NavigationDrawer extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in onCreate; logout writes through its preferencesEditor.
     */
    public SharedObjects sharedObjects;
    DrawerLayout drawer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This lookup runs before this class sets any content view, so the handlers below fetch
        // the drawer again.
        drawer = findViewById(R.id.drawer_layout);
        sharedObjects = new SharedObjects(this);
    }

    @Override
    public void onBackPressed() {
        drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; the default back behaviour runs only when the drawer
        // is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        NavigationView navigationView = findViewById(R.id.navigationView);
        Menu nav_Menu = navigationView.getMenu();
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            // Position 0 is home. It opens with CLEAR_TASK and no animation so earlier screens are
            // removed, and this activity finishes.
            if (AppConstants.POSITION != 0) {
                Intent intent = new Intent(this, MainActivityUFO.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                // Set after starting the screen, so a second tap on the same item is ignored.
                // Items without a position check open a new screen on every tap.
                AppConstants.POSITION = 0;
            }
        } else if (id == R.id.nav_test) {
            if (AppConstants.POSITION != 1) {
                Intent intent = new Intent(this, LeaveAttendanceActivity.class);
                startActivity(intent);
                AppConstants.POSITION = 1;
            }
        } else if (id == R.id.nav_leave_history) {
            Intent intent = new Intent(this, LeaveHistoryActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_leave_apply) {
            Intent intent = new Intent(this, ApplyLeaveActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_leave_admin) {
            if (AppConstants.POSITION != 2) {
                Intent intent = new Intent(this, TeamLeaveActivity.class);
                startActivity(intent);
                AppConstants.POSITION = 2;
            }
        } else if (id == R.id.nav_leave_bal) {
            if (AppConstants.POSITION != 3) {
                Intent intent = new Intent(this, LeaveBalanceActivity.class);
                startActivity(intent);
                AppConstants.POSITION = 3;
            }
        } else if (id == R.id.nav_monthly_attendance) {
            if (AppConstants.POSITION != 6) {
                Intent intent = new Intent(this, MonthlyAttendanceActivity.class);
                startActivity(intent);
                AppConstants.POSITION = 6;
            }
        } else if (id == R.id.nav_logout) {
            // Logout leaves for the login screen, but the drawer close below still runs.
            removeAllPreferenceOnLogout();
        } else if (id == R.id.nav_overtime) {
            Intent intent = new Intent(this, OvertimeHistoryActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_compoff) {
            Intent intent = new Intent(this, CompOffHistoryActivity.class);
            startActivity(intent);
        }
        drawer = findViewById(R.id.drawer_layout);
        // Runs for every item, including ones skipped because their position already matched;
        // returning true shows the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void removeAllPreferenceOnLogout() {
        // The status is set to logout and the session keys, including the literal "punch" key, are
        // removed. The login screen then starts with a cleared task, so back cannot return to
        // signed-in screens.
        sharedObjects.preferencesEditor.setPreference(AppConstants.STATUS, AppConstants.STATUS_LOGOUT);
        sharedObjects.preferencesEditor.removeSinglePreference(AppConstants.IS_FIRST_TIME);
        sharedObjects.preferencesEditor.removeSinglePreference(AppConstants.USER_INFO);
        sharedObjects.preferencesEditor.removeSinglePreference("punch");
        sharedObjects.preferencesEditor.removeSinglePreference(AppConstants.USER_IMAGE);
        Intent i = new Intent(NavigationDrawer.this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }
}
