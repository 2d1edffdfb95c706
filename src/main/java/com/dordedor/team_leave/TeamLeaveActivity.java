/*
 * Shows a manager's team leave requests in a drawer screen with two tabbed pages, and lets the
 * manager approve or reject a request. Each time the screen resumes, getManagerLeaveHistory
 * fetches the list and stores it in the public static arrLeave. It then counts pending items for
 * the tab badges and the drawer counter, and calls refreshTabs on the visible page's fragment.
 * setApproveLeave and setRejectLeave post a decision, then refetch, so every change flows back
 * through that same path. onCreate must run setLayout before hideDrawerMenu, because setLayout
 * assigns navigationView and loginInfo.
 */
package com.dordedor.team_leave;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dordedor.R;
import com.dordedor.badge_tab.BadgedTabLayout;
import com.dordedor.bean.LoginBean;
import com.dordedor.bean.ManagerLeaveHistoryBean;
import com.dordedor.dashboard.NavigationDrawer;
import com.dordedor.home.MainActivityUFO;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Passes itself to setNavigationItemSelectedListener, so drawer item clicks go to the handling
 * NavigationDrawer provides.
 */
public class TeamLeaveActivity extends NavigationDrawer {

    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    Toolbar toolbar;
    private NavigationView navigationView;
    TextView txtDrawerAppVer;

    CircleImageView imgUser;
    TextView txtUserName;

    ViewPager viewPager;
    BadgedTabLayout tabBadgeLayout;
    Context context;
    String fromIntent = "";
    SharedObjects sharedObjects;
    LoginBean.Result loginInfo;
    private ProgressDialog progressDialog;
    /**
     * Recomputed from arrLeave on every successful fetch that has a result list; leaveCount and
     * regularizationCount drive the two tab badges.
     */
    int leaveCount = 0, regularizationCount = 0, outdoorCount = 0;

    /**
     * Replaced with a new list on every fetch outcome rather than cleared, so code holding an
     * earlier reference keeps the earlier contents.
     */
    public static ArrayList<ManagerLeaveHistoryBean.Result> arrLeave = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy before the activity uses it, so Calligraphy's
        // font handling applies to views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before hideDrawerMenu, which reads navigationView and loginInfo, both assigned
        // inside setLayout.
        setLayout();
        context = this;
        initView();
        // The manager flag from the stored login is passed as yesOrNo, which chooses the drawer
        // items to show.
        hideDrawerMenu(loginInfo.getIs_manager());
        // A non-empty value here changes onBackPressed so that it opens MainActivityUFO instead of
        // only finishing.
        if (getIntent() != null && getIntent().hasExtra(AppConstants.FROM_NOTIFICATION)) {
            fromIntent = getIntent().getStringExtra(AppConstants.FROM_NOTIFICATION);
        }
    }

    private void setLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_manage_leave_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);

        // The toggle links the drawer to the toolbar's navigation icon, and syncState then matches
        // the icon to the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        // Marks the team leave entry as the current screen in the drawer.
        navigationView.getMenu().findItem(R.id.nav_leave_admin).setChecked(true);

        View headerView = navigationView.getHeaderView(0);
        txtUserName = headerView.findViewById(R.id.txtUserName);
        imgUser = headerView.findViewById(R.id.imgUser);

        sharedObjects = new SharedObjects(this);
        loginInfo = sharedObjects.getUserInfo();
        txtUserName.setText(loginInfo.getDisplay_name());

        MenuItem misItem = navigationView.getMenu().findItem(R.id.nav_mis);
        SpannableString s = new SpannableString(misItem.getTitle());
        // The span covers the whole title, from 0 to its length, so only the nav_mis item takes
        // TextAppearance44.
        s.setSpan(new TextAppearanceSpan(this, R.style.TextAppearance44), 0, s.length(), 0);
        misItem.setTitle(s);

        // A stored photo string is turned into a bitmap by AppConstants.getUserImage; otherwise
        // the default avatar is used.
        if (!TextUtils.isEmpty(loginInfo.getPhoto())) {
            imgUser.setImageBitmap(AppConstants.getUserImage(loginInfo.getPhoto()));
        } else {
            imgUser.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_user_avatar));
        }
        // When a profile value is present, Picasso loads it into the same view, showing the avatar
        // while loading and on error. It replaces whichever image the step above set.
        if (!loginInfo.getProfile().equals("")) {
            Picasso.with(this)
                    .load(loginInfo.getProfile())
                    .error(R.drawable.ic_user_avatar)
                    .placeholder(R.drawable.ic_user_avatar)
                    .resize(100, 100)
                    .into(imgUser);
        }
        // The first counters come from the counts already held in AppConstants, before this
        // screen's own fetch updates nav_leave_admin.
        setMenuCounter(R.id.nav_leave_admin, AppConstants.PENDING_LEAVE_COUNT);
        setMenuCounter(R.id.nav_leave_history, AppConstants.PENDING_SELF_LEAVE_COUNT);
    }

    /**
     * Admins (is_admin "1") with admin_type "5" lose nav_test, nav_leave_history, nav_leave_admin
     * and nav_mis. Other admins always see nav_test, and see nav_leave_admin unless yesOrNo is
     * "no". Non-admins see nav_test and nav_leave_admin only when yesOrNo is "yes"; otherwise
     * nav_leave_admin is hidden and nav_mis, nav_leave_bal and nav_monthly_attendance are shown.
     * Example: is_admin "1", admin_type "3", yesOrNo "No" shows nav_test and hides
     * nav_leave_admin. Any item a branch leaves alone keeps the visibility set in the menu
     * resource.
     */
    private void hideDrawerMenu(String yesOrNo) {
        Menu menu = navigationView.getMenu();
        if (!TextUtils.isEmpty(loginInfo.getIs_admin()) && loginInfo.getIs_admin().equals("1")) {
            if (!TextUtils.isEmpty(loginInfo.getAdmin_type()) && loginInfo.getAdmin_type().equals("5")) {
                menu.findItem(R.id.nav_test).setVisible(false);
                menu.findItem(R.id.nav_leave_history).setVisible(false);
                menu.findItem(R.id.nav_leave_admin).setVisible(false);
                menu.findItem(R.id.nav_mis).setVisible(false);
            } else if (!TextUtils.isEmpty(yesOrNo) && yesOrNo.equalsIgnoreCase("no")) {
                menu.findItem(R.id.nav_test).setVisible(true);
                menu.findItem(R.id.nav_leave_admin).setVisible(false);
            } else {
                menu.findItem(R.id.nav_test).setVisible(true);
                menu.findItem(R.id.nav_leave_admin).setVisible(true);
            }
        } else {
            if (!TextUtils.isEmpty(yesOrNo) && yesOrNo.equalsIgnoreCase("yes")) {
                menu.findItem(R.id.nav_test).setVisible(true);
                menu.findItem(R.id.nav_leave_admin).setVisible(true);
            } else {
                menu.findItem(R.id.nav_leave_admin).setVisible(false);
                menu.findItem(R.id.nav_mis).setVisible(true);
                menu.findItem(R.id.nav_leave_bal).setVisible(true);
                menu.findItem(R.id.nav_monthly_attendance).setVisible(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConstants.POSITION = 2;
        // Finds the view again and re-checks the item, so the drawer highlight is right after
        // coming back from another screen.
        navigationView = findViewById(R.id.navigationView);
        navigationView.getMenu().findItem(R.id.nav_leave_admin).setChecked(true);
        // Fetches on every resume, so returning to this screen always reloads the list. Without a
        // connection, only an alert is shown and arrLeave keeps its old contents.
        if (SharedObjects.isNetworkConnected(this))
            getManagerLeaveHistory();
        else
            SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));
    }

    /**
     * Retrofit runs the request off the main thread and delivers the callback on it, so the UI
     * updates inside onResponse are made on the main thread.
     */
    private void getManagerLeaveHistory() {
        showProgressDialog();
        RestClient.get().getManagerLeaveHistory(loginInfo.getEmpl_id()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.e("getManagerLeaveHistory : ", String.valueOf(response.body()));
                    dismissProgressDialog();
                    // A 406 response dismisses the dialog and shows nothing more.
                    if (response.code() == 406) {
                        if (!isFinishing()) {

                        }
                    } else if (response.code() == 401) {
                        if (!isFinishing()) {
                            SharedObjects.showAuthAlertDialog(sharedObjects, TeamLeaveActivity.this, getString(R.string.auth_failed));
                        }
                    } else {
                        if (response.isSuccessful()) {
                            // The body is parsed twice: as a JSONObject to read status and
                            // message, and with Gson into the typed bean for the list.
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (jsonObject.getString("status").equals("1")) {
                                ManagerLeaveHistoryBean managerLeaveHistoryBean = new Gson().fromJson(response.body().toString(), ManagerLeaveHistoryBean.class);
                                if (managerLeaveHistoryBean.getResult() != null) {
                                    arrLeave = new ArrayList<>();
                                    arrLeave = managerLeaveHistoryBean.getResult();
                                    leaveCount = 0;
                                    for (int i = 0; i < arrLeave.size(); i++) {
                                        ManagerLeaveHistoryBean.Result leaveBean = arrLeave.get(i);
                                        // leaveCount takes items whose status is "Pending" or
                                        // "Cancellation request", ignoring case, except those with
                                        // type id "24" or "23". Example: Pending/10, Cancellation
                                        // request/12, Pending/24, Pending/23 and Approved/10 give
                                        // leaveCount 2. The next two loops give
                                        // regularizationCount 1 and outdoorCount 1.
                                        if ((leaveBean.getLeave_status().equalsIgnoreCase("Pending") && !leaveBean.getLeave_type_id().equals("24") && !leaveBean.getLeave_type_id().equals("23")) || (leaveBean.getLeave_status().equalsIgnoreCase("Cancellation request") && !leaveBean.getLeave_type_id().equals("24") && !leaveBean.getLeave_type_id().equals("23"))) {
                                            leaveCount = leaveCount + 1;
                                        }
                                    }
                                    regularizationCount = 0;
                                    for (int i = 0; i < arrLeave.size(); i++) {
                                        ManagerLeaveHistoryBean.Result leaveBean = arrLeave.get(i);
                                        // Only a "Pending" status counts here; a cancellation
                                        // request with type id "24" is not counted in any of the
                                        // three fields.
                                        if (leaveBean.getLeave_status().equalsIgnoreCase("Pending") && (leaveBean.getLeave_type_id().equals("24"))) {
                                            regularizationCount = regularizationCount + 1;
                                        }
                                    }

                                    outdoorCount = 0;
                                    for (int i = 0; i < arrLeave.size(); i++) {
                                        ManagerLeaveHistoryBean.Result leaveBean = arrLeave.get(i);
                                        if (leaveBean.getLeave_status().equalsIgnoreCase("Pending") && (leaveBean.getLeave_type_id().equals("23"))) {
                                            outdoorCount = outdoorCount + 1;
                                        }
                                    }

                                    setBadgeCount();
                                    // Only the visible page is refreshed. Position 0 is
                                    // LeaveFragment and 1 is ARFragment, the order setupViewPager
                                    // adds them in. The adapter's instantiateItem returns the
                                    // fragment already attached for that position.
                                    if (viewPager.getCurrentItem() == 0) {
                                        ((LeaveFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).refreshTabs();
                                    } else if (viewPager.getCurrentItem() == 1) {
                                        ((ARFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).refreshTabs();
                                    }
                                    // Counts every pending or cancellation request whatever its
                                    // type, so the example above gives 4 for the drawer counter,
                                    // not 2.
                                    AppConstants.PENDING_LEAVE_COUNT = 0;

                                    for (int i = 0; i < arrLeave.size(); i++) {
                                        if (arrLeave.get(i).getLeave_status().equalsIgnoreCase("Pending") ||
                                                arrLeave.get(i).getLeave_status().equalsIgnoreCase("Cancellation request"))
                                            AppConstants.PENDING_LEAVE_COUNT++;
                                    }
                                    setMenuCounter(R.id.nav_leave_admin, AppConstants.PENDING_LEAVE_COUNT);
                                } else {
                                    // With no result list, the tabs are redrawn from an empty
                                    // list, but the counts and badges keep their previous values.
                                    arrLeave = new ArrayList<>();
                                    if (viewPager.getCurrentItem() == 0) {
                                        ((LeaveFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).refreshTabs();
                                    } else if (viewPager.getCurrentItem() == 1) {
                                        ((ARFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).refreshTabs();
                                    }
                                }
                            } else {
                                // A status other than "1" empties the list, redraws the visible
                                // tab and shows the server's message.
                                arrLeave = new ArrayList<>();
                                if (viewPager.getCurrentItem() == 0) {
                                    ((LeaveFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).refreshTabs();
                                } else if (viewPager.getCurrentItem() == 1) {
                                    ((ARFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).refreshTabs();
                                }
                                Toast.makeText(TeamLeaveActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TeamLeaveActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("getManagerLeaveHistory : ", "Error");
                // The list is emptied, but no tab is refreshed, so the visible page keeps showing
                // its last data until the next refresh.
                arrLeave = new ArrayList<>();
                dismissProgressDialog();
                Toast.makeText(TeamLeaveActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Badge 0 follows leaveCount and badge 1 follows regularizationCount. A count of zero passes
     * null, which removes the text instead of showing "0".
     */
    private void setBadgeCount() {
        // Simply set the badge text
        if (leaveCount > 0) {
            tabBadgeLayout.setBadgeText(0, "" + leaveCount);
        } else {
            tabBadgeLayout.setBadgeText(0, null);
        }

        // Simply set the badge text
        if (regularizationCount > 0) {
            tabBadgeLayout.setBadgeText(1, "" + regularizationCount);
        } else {
            tabBadgeLayout.setBadgeText(1, null);
        }
    }

    private void initView() {
        sharedObjects = new SharedObjects(this);
        loginInfo = sharedObjects.getUserInfo();

        viewPager = findViewById(R.id.viewPager);
        // The pager receives its adapter before tabBadgeLayout is linked to it, so the link is
        // made with both pages already present.
        setupViewPager();
        tabBadgeLayout = findViewById(R.id.tabBadgeLayout);
        tabBadgeLayout.setupWithViewPager(viewPager);

        txtDrawerAppVer = findViewById(R.id.txtDrawerAppVer);
        txtDrawerAppVer.setText(getString(R.string.version_drawer, SharedObjects.getVersion(this)));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("View Pager item", "" + viewPager.getCurrentItem());
                if (position == 0) {
                    ((LeaveFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).refreshTabs();
                } else if (position == 1) {
                    ((ARFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).refreshTabs();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 2 covers both pages, so neither fragment is destroyed while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);
    }

    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new LeaveFragment(), "Leave");
        adapter.addFragment(new ARFragment(), "Regul.");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists, where fragment i has title i. addFragment is the only way to add
     * to them, which keeps their sizes equal.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; afterwards the activity finishes either way.
        super.onBackPressed();
        if (!TextUtils.isEmpty(fromIntent)) {
            // When opened from a notification, CLEAR_TOP with NEW_TASK opens MainActivityUFO,
            // clearing any activities above it in its task, rather than just closing this screen.
            Intent intent = new Intent(this, MainActivityUFO.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else finish();
    }

    /**
     * Each call dismisses the dialog still showing, then builds a new one and overwrites the field.
     * Because it is cancelable, the user can close it with back while a request is running.
     */
    public void showProgressDialog() {
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Needs a prior showProgressDialog, since progressDialog is only assigned there.
     */
    public void dismissProgressDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Sends the employee id with the leave's id and type id. On status "1", it refetches the list,
     * which recounts the badges and refreshes the visible tab. Any other status only shows the
     * server message.
     */
    public void setApproveLeave(ManagerLeaveHistoryBean.Result approveLeave) {
        showProgressDialog();
        RestClient.get().getManagerApproveLeave(loginInfo.getEmpl_id(), approveLeave.getLeave_id(), approveLeave.getLeave_type_id()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    dismissProgressDialog();
                    if (response.code() == 406) {
                        if (!isFinishing()) {

                        }
                    } else if (response.code() == 401) {
                        if (!isFinishing()) {
                            SharedObjects.showAuthAlertDialog(sharedObjects, TeamLeaveActivity.this, getString(R.string.auth_failed));
                        }
                    } else {
                        if (response.isSuccessful()) {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (jsonObject.getString("status").equals("1")) {
                                // The refetch opens its own progress dialog, which
                                // showProgressDialog first clears of any dialog still open.
                                getManagerLeaveHistory();
                            } else {
                                Toast.makeText(TeamLeaveActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(TeamLeaveActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("Approve leave : ", "Error");
                dismissProgressDialog();
                Toast.makeText(TeamLeaveActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as setApproveLeave, with the reason text added to the request. Here both status
     * outcomes lead to a refetch.
     */
    public void setRejectLeave(ManagerLeaveHistoryBean.Result rejectResult, String reason) {
        showProgressDialog();
        RestClient.get().getManagerRejectLeave(loginInfo.getEmpl_id(), rejectResult.getLeave_id(), rejectResult.getLeave_type_id(), reason).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    dismissProgressDialog();
                    if (response.code() == 406) {
                        if (!isFinishing()) {

                        }
                    } else if (response.code() == 401) {
                        if (!isFinishing()) {
                            SharedObjects.showAuthAlertDialog(sharedObjects, TeamLeaveActivity.this, getString(R.string.auth_failed));
                        }
                    } else {
                        if (response.isSuccessful()) {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (jsonObject.getString("status").equals("1")) {
                                getManagerLeaveHistory();
                            } else {
                                // The emptied list is fetched again, so the tabs redraw from the server.
                                arrLeave = new ArrayList<>();
                                getManagerLeaveHistory();
                                Toast.makeText(TeamLeaveActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TeamLeaveActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("Reject leave : ", "Error");
                dismissProgressDialog();
                Toast.makeText(TeamLeaveActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The menu item's action view must be a LinearLayout holding txtCount. A count of 999 changes
     * only the background, chosen by whether the login's latitude is empty. The view shows only in
     * the empty case and is hidden when loginInfo is null. Zero hides the view; any other count
     * shows it. Example: 3 shows "3", while -1 shows the view with its text set to null.
     */
    private void setMenuCounter(@IdRes int itemId, int count) {
        LinearLayout view = (LinearLayout) navigationView.getMenu().
                findItem(itemId).getActionView();

        if (count == 999) {
            TextView txtCount = view.findViewById(R.id.txtCount);
            if (loginInfo != null) {
                if (TextUtils.isEmpty(loginInfo.getLatitude())) {
                    txtCount.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_pending));
                    view.setVisibility(View.VISIBLE);
                } else {
                    txtCount.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_late));
                    view.setVisibility(View.GONE);
                }
            } else view.setVisibility(View.GONE);
        } else {
            if (count == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.txtCount)).setText(count > 0 ? String.valueOf(count) : null);
            }
        }
    }
}
