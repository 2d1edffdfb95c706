/*
 * Shows a manager's team leave requests in three tabs inside a navigation-drawer screen, and lets
 * the manager approve or reject them. Each resume fetches the manager's leave history from the
 * server. The result goes into a public static list, the registered PendingListener is notified,
 * and the fragment on the visible tab is redrawn. Approve and reject post the decision and, on
 * success, fetch the history again, which also recounts the pending badge on the drawer item.
 * Drawer items are shown or hidden by role, taken from the login info stored through
 * SharedObjects, and a progress dialog covers each network call.
 */
package com.dordedor.manage_leave;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dordedor.R;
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

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ManageLeaveMainActivity extends NavigationDrawer {

    SharedObjects sharedObjects;
    LoginBean.Result loginInfo;

    private ProgressDialog progressDialog;

    /**
     * Public and static, so it outlives this activity instance. Each fetch assigns a new list
     * rather than clearing the old one, so code still holding the previous reference keeps seeing
     * the old entries.
     */
    public static ArrayList<ManagerLeaveHistoryBean.Result> arrLeave = new ArrayList<>();

    ActionBarDrawerToggle toggle;
    TabLayout tabLayout;
    ViewPager viewPager;
    CircleImageView imgUser;
    TextView txtUserName;
    Toolbar toolbar;

    DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Stays empty unless the launching intent carries the notification extra; onBackPressed uses
     * it to choose where the user goes next.
     */
    String fromIntent = "";

    /**
     * Only one listener is held at a time, and a later setPendingListener call replaces the
     * earlier one. It may be null, and every call site checks for that first.
     */
    public PendingListener getPendingListener() {
        return pendingListener;
    }

    public void setPendingListener(PendingListener pendingListener) {
        this.pendingListener = pendingListener;
    }

    private PendingListener pendingListener;

    Context context;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy's wrapper, so that its font settings apply to
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayout must run first, because it assigns navigationView and loginInfo, and
        // hideDrawerMenu below dereferences both.
        setLayout();

        context = ManageLeaveMainActivity.this;
        // initView reads the user info from a fresh SharedObjects again and builds the tabs, so
        // the pager exists before onResume triggers the first fetch.
        initView();
        hideDrawerMenu(loginInfo.getIs_manager());

        // Read after the views are built; only its emptiness matters later, in onBackPressed.
        if (getIntent() != null && getIntent().hasExtra(AppConstants.FROM_NOTIFICATION)) {
            fromIntent = getIntent().getStringExtra(AppConstants.FROM_NOTIFICATION);
        }
    }

    private void setLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.activity_manage_leave_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is both the drawer listener and the toolbar's hamburger icon, and syncState
        // matches the icon to the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.navigationView);
        // Passing this requires the activity (through NavigationDrawer) to implement the
        // navigation item listener; item clicks are handled there.
        navigationView.setNavigationItemSelectedListener(this);

        // Marks this screen's own drawer entry as selected; onResume repeats this after returning
        // from other screens.
        navigationView.getMenu().findItem(R.id.nav_leave_admin).setChecked(true);

        View navHeader = navigationView.getHeaderView(0);
        txtUserName = navHeader.findViewById(R.id.txtUserName);
        imgUser = navHeader.findViewById(R.id.imgUser);

        sharedObjects = new SharedObjects(this);
        loginInfo = sharedObjects.getUserInfo();

        txtUserName.setText(loginInfo.getDisplay_name());
        // The default avatar is set first, so it stays when the profile field is empty and shows
        // until Picasso finishes.
        imgUser.setImageDrawable(ContextCompat.getDrawable(ManageLeaveMainActivity.this, R.drawable.ic_user_avatar));
        if (!loginInfo.getProfile().equals("")) {
            // Picasso loads the profile URL resized to 100 by 100, using the default avatar both
            // as placeholder and on load error.
            Picasso.with(ManageLeaveMainActivity.this).load(loginInfo.getProfile()).error(R.drawable.ic_user_avatar).placeholder(R.drawable.ic_user_avatar).resize(100, 100).into(imgUser);
        }

        // Shows the badge from the static count left by an earlier fetch, before this screen's own
        // fetch recomputes it.
        setMenuCounter(R.id.nav_leave_admin, AppConstants.PENDING_LEAVE_COUNT);
    }

    /**
     * Fills the text view inside the menu item's action view. The action view is cast to
     * LinearLayout, so the item's action layout must have that type at its root.
     */
    private void setMenuCounter(@IdRes int itemId, int count) {
        LinearLayout view = (LinearLayout) navigationView.getMenu().findItem(itemId).getActionView();
        // The value 999 only shows the badge with one of two backgrounds, chosen by whether the
        // stored latitude is empty, and sets no text. Null login info hides the badge instead.
        if (count == 999) {
            TextView tvCount = view.findViewById(R.id.txtCount);
            if (loginInfo != null) {
                if (TextUtils.isEmpty(loginInfo.getLatitude())) {
                    tvCount.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_pending));
                } else {
                    tvCount.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_late));
                }
                tvCount.setVisibility(View.VISIBLE);
            } else {
                tvCount.setVisibility(View.GONE);
            }
        } else {
            TextView tvCount = view.findViewById(R.id.txtCount);
            // A positive count is written as its number (3 pending shows "3"), while zero or less
            // clears the text.
            tvCount.setText(count > 0 ? String.valueOf(count) : null);
        }
    }

    private void hideDrawerMenu(String is_manager) {
        Menu nav_Menu = navigationView.getMenu();
        // Admin flag "1" with admin type "5" hides the team attendance item and the three leave
        // items. Other admins and managers ("yes", case-insensitive) see the test and admin items.
        // Everyone else loses the admin item and sees the balance item. Apply stays hidden for all.
        if (loginInfo.getIs_admin().equals("1")) {
            if (loginInfo.getAdmin_type().equals("5")) {
                nav_Menu.findItem(R.id.nav_test).setVisible(false);
                nav_Menu.findItem(R.id.nav_leave_history).setVisible(false);
                nav_Menu.findItem(R.id.nav_leave_apply).setVisible(false);
                nav_Menu.findItem(R.id.nav_leave_admin).setVisible(false);

            } else {
                nav_Menu.findItem(R.id.nav_test).setVisible(true);
                nav_Menu.findItem(R.id.nav_leave_admin).setVisible(true);
                nav_Menu.findItem(R.id.nav_leave_apply).setVisible(false);

            }
        } else {
            if (!TextUtils.isEmpty(is_manager) && is_manager.equalsIgnoreCase("yes")) {
                nav_Menu.findItem(R.id.nav_test).setVisible(true);
                nav_Menu.findItem(R.id.nav_leave_admin).setVisible(true);
                nav_Menu.findItem(R.id.nav_leave_apply).setVisible(false);

            } else {
                nav_Menu.findItem(R.id.nav_leave_admin).setVisible(false);
                nav_Menu.findItem(R.id.nav_leave_bal).setVisible(true);
                nav_Menu.findItem(R.id.nav_leave_apply).setVisible(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Written on each resume, before the fetch; its readers are elsewhere.
        AppConstants.POSITION = 2;

        // Looked up again on each resume, then the admin item is re-checked, so the highlight is
        // right after coming back from another screen.
        navigationView = findViewById(R.id.navigationView);
        navigationView.getMenu().findItem(R.id.nav_leave_admin).setChecked(true);

        // Refetches on every resume, so decisions made elsewhere show up on return; offline, only
        // an alert is shown and the old static list stays.
        if (SharedObjects.isNetworkConnected(ManageLeaveMainActivity.this)) {
            getManagerLeaveHistory();
        } else {
            SharedObjects.showAlertDialog(ManageLeaveMainActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }
    }

    private void getManagerLeaveHistory() {
        showProgressDialog();
        // The employee id of the logged-in user is the only argument, and the response is parsed
        // by hand as a JSON element.
        RestClient.get().getManagerLeaveHistory(loginInfo.getEmpl_id()).enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                try {
                    Log.e("getManagerLeaveHistory : ", String.valueOf(response.body()));
                    // Dismissed before any parsing, so the dialog closes even when parsing below
                    // throws and the catch only prints the trace.
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // Any field, key or reply shape this parser does not expect makes it
                        // throw, and the catch below swallows that with no toast.
                        if (jsonObject.getString("status").equals("1")) {
                            ManagerLeaveHistoryBean managerLeaveHistoryBean = new Gson().fromJson(response.body().toString(), ManagerLeaveHistoryBean.class);
                            if (managerLeaveHistoryBean.getResult() != null) {
                                // Reset before counting, so each fetch recounts from zero instead
                                // of adding to the last total.
                                AppConstants.PENDING_LEAVE_COUNT = 0;

                                arrLeave = new ArrayList<>();
                                arrLeave = managerLeaveHistoryBean.getResult();

                                // The listener and the visible tab are told to refresh before the
                                // pending count is recomputed.
                                if (getPendingListener() != null) getPendingListener().onRefresh();
                                redrawCurrentTab();
                                for (int i = 0; i < arrLeave.size(); i++) {
                                    // Compared case-insensitively. For statuses "Pending",
                                    // "Approved" and "cancellation request" the count becomes 2.
                                    if (arrLeave.get(i).getLeave_status().equalsIgnoreCase("Pending") || arrLeave.get(i).getLeave_status().equalsIgnoreCase("Cancellation request")) {
                                        AppConstants.PENDING_LEAVE_COUNT++;
                                    }
                                }

                                // The badge now shows the fresh count; the else branch below
                                // empties the list but leaves the old badge and static count in
                                // place.
                                setMenuCounter(R.id.nav_leave_admin, AppConstants.PENDING_LEAVE_COUNT);

                            } else {
                                arrLeave = new ArrayList<>();
                                if (getPendingListener() != null) getPendingListener().onRefresh();
                                redrawCurrentTab();
                            }
                        } else if (jsonObject.getString("status").equals("2")) {
                            // Status "2" clears every stored preference through SharedObjects and
                            // leaves the list and tabs as they were.
                            sharedObjects.removeAllPreferenceOnLogout(ManageLeaveMainActivity.this);
                        } else {
                            // Any other status empties the list and redraws the tab before showing
                            // the server's message.
                            arrLeave = new ArrayList<>();
                            if (getPendingListener() != null) getPendingListener().onRefresh();
                            redrawCurrentTab();
                            Toast.makeText(ManageLeaveMainActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ManageLeaveMainActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("getManagerLeaveHistory : ", "Error");
                // A failed call also empties the list and notifies the listener, so old rows are
                // not kept once the server cannot be reached.
                arrLeave = new ArrayList<>();
                if (getPendingListener() != null) getPendingListener().onRefresh();
                dismissProgressDialog();
                Toast.makeText(ManageLeaveMainActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * instantiateItem returns the fragment the adapter already holds for the current tab, so the
     * instance on screen is redrawn, whichever tab it is.
     */
    private void redrawCurrentTab() {
        // The adapter must already be set, which setupViewPager does during onCreate.
        Object frag = viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        // Any fragment that is neither the pending nor the approved type is cast to
        // CancelLeaveFragment, so a fourth tab of another type would throw here.
        if (frag instanceof PendingLeaveFragment) {
            ((PendingLeaveFragment) frag).setPendingLeave();
        } else if (frag instanceof ApprovedLeaveFragment) {
            ((ApprovedLeaveFragment) frag).setApproveLeave();
        } else {
            ((CancelLeaveFragment) frag).setCancelLeave();
        }
    }

    private void initView() {
        sharedObjects = new SharedObjects(ManageLeaveMainActivity.this);
        loginInfo = sharedObjects.getUserInfo();

        // The pager must be found and given its adapter before setupWithViewPager, which reads the
        // adapter's page titles for the tab labels.
        viewPager = findViewById(R.id.viewPager);
        setupViewPager();

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // Each page selection notifies the listener and redraws the newly selected fragment from
        // the static list, without a network call.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions map to fragment types only through the order in setupViewPager, so the
                // casts throw ClassCastException if tabs are reordered or added.
                if (position == 0) {
                    if (getPendingListener() != null) getPendingListener().onRefresh();
                    PendingLeaveFragment frag = (PendingLeaveFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                    frag.setPendingLeave();
                } else if (position == 1) {
                    if (getPendingListener() != null) getPendingListener().onRefresh();
                    ApprovedLeaveFragment frag = (ApprovedLeaveFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                    frag.setApproveLeave();
                } else {
                    if (getPendingListener() != null) getPendingListener().onRefresh();
                    CancelLeaveFragment frag = (CancelLeaveFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                    frag.setCancelLeave();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Set after the listener, as a request to keep as few neighbouring pages alive as the
        // pager allows.
        viewPager.setOffscreenPageLimit(0);
    }

    private void setupViewPager() {
        // Fragments are added in order Pending, Approved, Rejected, giving positions 0, 1 and 2;
        // the Rejected tab holds CancelLeaveFragment, as the page listener and redrawCurrentTab
        // expect.
        ManageLeaveMainActivity.ViewPagerAdapter adapter = new ManageLeaveMainActivity.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PendingLeaveFragment(), "Pending");
        adapter.addFragment(new ApprovedLeaveFragment(), "Approved");
        adapter.addFragment(new CancelLeaveFragment(), "Rejected");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first. When the screen was opened from a notification, the
        // home activity is then started with clear-top and new-task flags, so back leads home
        // rather than out of the app.
        super.onBackPressed();
        if (!TextUtils.isEmpty(fromIntent)) {
            Intent i = new Intent(ManageLeaveMainActivity.this, MainActivityUFO.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Each call dismisses the dialog still showing, then makes a new one and overwrites the field,
     * so dismissProgressDialog reaches the only one on screen.
     */
    public void showProgressDialog() {
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = new ProgressDialog(this);
        // The dialog can be cancelled by the user, so it may vanish before the response arrives;
        // the response callbacks still try to dismiss it.
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Assumes showProgressDialog ran earlier on this instance, since the field starts out
        // null.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the manager's employee id with the leave's id and type id. Status "1" fetches the
     * history again, which shows a new dialog and updates both the list and the badge.
     */
    public void setApproveLeave(ManagerLeaveHistoryBean.Result leaveData) {
        showProgressDialog();
        RestClient.get().getManagerApproveLeave(loginInfo.getEmpl_id(), leaveData.getLeave_id(), leaveData.getLeave_type_id()).enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                try {
                    Log.e("Approve leave : ", String.valueOf(response.body()));
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equals("1")) {
                            getManagerLeaveHistory();
                        } else if (jsonObject.getString("status").equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(ManageLeaveMainActivity.this);
                        } else {
                            // On other statuses the list is not refetched; only the server's
                            // message is shown.
                            Toast.makeText(ManageLeaveMainActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ManageLeaveMainActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("Approve leave : ", "Error");
                dismissProgressDialog();
                Toast.makeText(ManageLeaveMainActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as approval, but the manager's comment is sent with the ids. A status other than
     * "1" or "2" also refetches.
     */
    public void setRejectLeave(ManagerLeaveHistoryBean.Result leaveData, String strComment) {
        showProgressDialog();
        RestClient.get().getManagerRejectLeave(loginInfo.getEmpl_id(), leaveData.getLeave_id(), leaveData.getLeave_type_id(), strComment).enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                try {
                    Log.e("Reject leave : ", String.valueOf(response.body()));
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equals("1")) {
                            getManagerLeaveHistory();
                        } else if (jsonObject.getString("status").equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(ManageLeaveMainActivity.this);
                        } else {
                            // The emptied list is fetched again, so the tabs redraw from the server.
                            arrLeave = new ArrayList<>();
                            getManagerLeaveHistory();
                            Toast.makeText(ManageLeaveMainActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ManageLeaveMainActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("Reject leave : ", "Error");
                dismissProgressDialog();
                Toast.makeText(ManageLeaveMainActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Two parallel lists indexed by page position; addFragment appends to both, so a fragment and
     * its title always share an index.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager. FragmentPagerAdapter calls this only
            // when the fragment manager has no fragment stored for that position.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list alone, which matches the title list
            // because addFragment is their only writer.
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


    /**
     * Has one callback, fired after every fetch outcome and on every tab change, before the
     * fragment is redrawn.
     */
    public interface PendingListener {
        void onRefresh();
    }

}
