/*
 * Builds the home screen on top of NavigationDrawer. setLayout inflates the drawer layout, links
 * the toolbar toggle, fills the drawer header from the saved login info and styles some menu
 * items. onCreate then hooks up four buttons and sets drawer item visibility by role. loginInfo is
 * assigned inside setLayout from sharedObjects, which this class reads but does not create.
 * onResume resets AppConstants.POSITION to 0 and re-checks the home item each time the screen
 * comes back to the front.
 */
package com.dordedor.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordedor.R;
import com.dordedor.bean.LoginBean;
import com.dordedor.dashboard.DashboardSummaryActivity;
import com.dordedor.dashboard.MarketingEmpSummaryActivity;
import com.dordedor.dashboard.NavigationDrawer;
import com.dordedor.profile.ProfileActivity;
import com.dordedor.utils.AppConstants;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Home: the drawer screen shown after login, with one button for each screen that no drawer item
 * opens (attendance, profile, dashboard summary, marketing summary).
 */
public class MainActivityUFO extends NavigationDrawer implements View.OnClickListener {

    Toolbar toolbar;
    DrawerLayout drawer;
    /**
     * Links the drawer to the toolbar's navigation icon, so tapping the icon opens and closes the
     * drawer.
     */
    ActionBarDrawerToggle toggle;
    TextView txtUserName;
    CircleImageView imgUser;
    LoginBean.Result loginInfo;
    private NavigationView navigationView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before hideDrawerMenu, because setLayout assigns both navigationView and
        // loginInfo, which that method reads.
        setLayout();
        findViewById(R.id.btnAttendance).setOnClickListener(this);
        findViewById(R.id.btnProfile).setOnClickListener(this);
        findViewById(R.id.btnDashboardSummary).setOnClickListener(this);
        findViewById(R.id.btnMarketingSummary).setOnClickListener(this);
        // Only the manager flag is passed in; the admin flags are read from loginInfo inside the
        // method.
        hideDrawerMenu(loginInfo.getIs_manager());
    }

    private void setLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_main_ufo);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Called after the listener is attached so the toolbar icon matches the drawer's current
        // open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);

        View header = navigationView.getHeaderView(0);
        txtUserName = header.findViewById(R.id.txtUserName);
        imgUser = header.findViewById(R.id.imgUser);

        // sharedObjects is not assigned in this class; the code relies on it being set before
        // onCreate reaches this point.
        loginInfo = sharedObjects.getUserInfo();
        txtUserName.setText(loginInfo.getDisplay_name());
        // A stored photo string is turned into a bitmap by AppConstants.getUserImage; an empty one
        // falls back to the default avatar.
        if (!TextUtils.isEmpty(loginInfo.getPhoto())) {
            imgUser.setImageBitmap(AppConstants.getUserImage(loginInfo.getPhoto()));
        } else {
            imgUser.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_user_avatar));
        }
        // When a profile URL exists, Picasso replaces the image set above. The placeholder and
        // error image are the avatar, so a decoded photo is briefly covered by the avatar and then
        // by the 100x100 download.
        if (!TextUtils.isEmpty(loginInfo.getProfile())) {
            Picasso.with(this)
                    .load(loginInfo.getProfile())
                    .error(R.drawable.ic_user_avatar)
                    .placeholder(R.drawable.ic_user_avatar)
                    .resize(100, 100)
                    .into(imgUser);
        }

        MenuItem misItem = navigationView.getMenu().findItem(R.id.nav_mis);
        SpannableString s = new SpannableString(misItem.getTitle());
        // The span covers the whole title, from 0 to its length, so the entire item uses the
        // TextAppearance44 style.
        s.setSpan(new TextAppearanceSpan(this, R.style.TextAppearance44), 0, s.length(), 0);
        misItem.setTitle(s);

        // The counts are the static values present when the layout is built. onResume does not
        // call this again, so the badges keep those numbers while the activity lives.
        setMenuCounter(R.id.nav_leave_admin, AppConstants.PENDING_LEAVE_COUNT);
        setMenuCounter(R.id.nav_leave_history, AppConstants.PENDING_SELF_LEAVE_COUNT);
    }

    /**
     * Admin type "5" loses the test and all leave items; other admins and managers ("yes") see
     * the test and team-leave items; everyone else sees balance and monthly attendance instead of
     * team leave.
     */
    private void hideDrawerMenu(String isManager) {
        Menu nav_Menu = navigationView.getMenu();
        // Only an is_admin value of exactly "1" counts as admin; null, empty or any other value
        // takes the non-admin branch. Items not named here keep the visibility set in the menu
        // resource.
        if (!TextUtils.isEmpty(loginInfo.getIs_admin()) && loginInfo.getIs_admin().equals("1")) {
            if (!TextUtils.isEmpty(loginInfo.getAdmin_type()) && loginInfo.getAdmin_type().equals("5")) {
                nav_Menu.findItem(R.id.nav_test).setVisible(false);
                nav_Menu.findItem(R.id.nav_leave_history).setVisible(false);
                nav_Menu.findItem(R.id.nav_leave_apply).setVisible(false);
                nav_Menu.findItem(R.id.nav_leave_admin).setVisible(false);
            } else {
                nav_Menu.findItem(R.id.nav_test).setVisible(true);
                nav_Menu.findItem(R.id.nav_leave_admin).setVisible(true);
            }
        } else {
            // The "yes" check ignores case, so "YES" and "Yes" also count as manager.
            if (!TextUtils.isEmpty(isManager) && isManager.equalsIgnoreCase("yes")) {
                nav_Menu.findItem(R.id.nav_test).setVisible(true);
                nav_Menu.findItem(R.id.nav_leave_admin).setVisible(true);
            } else {
                // For staff who are neither admins nor managers, team leave is hidden, and leave
                // balance and monthly attendance are shown instead.
                nav_Menu.findItem(R.id.nav_leave_admin).setVisible(false);
                nav_Menu.findItem(R.id.nav_leave_bal).setVisible(true);
                nav_Menu.findItem(R.id.nav_monthly_attendance).setVisible(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConstants.POSITION = 0;
        // Looks the view up again and re-checks home, so the home item is selected again when the
        // user returns to this screen.
        navigationView = findViewById(R.id.navigationView);
        navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The ids match the four buttons registered in onCreate. Any other view id does nothing.
        if (id == R.id.btnAttendance) {
            startActivity(new Intent(this, AttendanceActivity.class));
        } else if (id == R.id.btnProfile) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (id == R.id.btnDashboardSummary) {
            startActivity(new Intent(this, DashboardSummaryActivity.class));
        } else if (id == R.id.btnMarketingSummary) {
            startActivity(new Intent(this, MarketingEmpSummaryActivity.class));
        }
    }

    /**
     * The item's action view is a LinearLayout holding txtCount. 999 marks a pending-state badge
     * shown while the user's latitude is empty; 0 hides the badge; any other count is shown.
     */
    private void setMenuCounter(@IdRes int itemId, int count) {
        // The cast expects the item's action view to be a LinearLayout. An item with no action
        // view gives null here, and the next call then throws.
        LinearLayout view = (LinearLayout) navigationView.getMenu().findItem(itemId).getActionView();
        TextView txtCount = view.findViewById(R.id.txtCount);
        if (count == 999) {
            if (loginInfo != null && TextUtils.isEmpty(loginInfo.getLatitude())) {
                // The pending background is set only in this branch. Numeric badges keep whatever
                // background the layout gives txtCount.
                txtCount.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_pending));
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        } else if (count == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            // A negative count other than the 999 case, for example -1, shows the badge with no
            // text.
            txtCount.setText(count > 0 ? String.valueOf(count) : null);
        }
    }
}
