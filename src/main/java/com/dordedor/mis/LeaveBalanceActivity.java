/*
 * Shows leave balances for a user picked from a searchable spinner, inside the shared navigation
 * drawer. onCreate builds the drawer and its header from the stored login info. If a network is
 * available it then calls getUserList, whose response fills arrUsers, and setUsersAdapter binds
 * that list to the spinner. Picking a user calls getLeaveBalance, which keeps entries with six
 * listed leave ids in arrLeaveBalanceTemp. setLeaveAdapter shows them in the RecyclerView, or
 * shows txtError when none remain. Both requests share the one progressDialog field.
 */
package com.dordedor.mis;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dordedor.R;
import com.dordedor.bean.LeaveBalanceBean;
import com.dordedor.bean.LoginBean;
import com.dordedor.bean.UsersListBean;
import com.dordedor.dashboard.NavigationDrawer;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;
import com.squareup.picasso.Picasso;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LeaveBalanceActivity extends NavigationDrawer implements AdapterView.OnItemSelectedListener {
    Toolbar toolbar;
    DrawerLayout drawer;
    SearchableSpinner spnUsers;
    /**
     * Users from the last list response; spinner positions index straight into this list, so it
     * must stay in the same order as the adapter built from it.
     */
    ArrayList<UsersListBean.Result> arrUsers = new ArrayList<>();
    /**
     * Every balance row from the last successful response, before filtering.
     */
    ArrayList<LeaveBalanceBean.Result> arrLeaveBalance = new ArrayList<>();
    /**
     * Subset of arrLeaveBalance whose leave id is in the allowed set; only this list reaches the
     * adapter.
     */
    ArrayList<LeaveBalanceBean.Result> arrLeaveBalanceTemp = new ArrayList<>();
    ArrayAdapter<String> adapterSpn;
    /**
     * Id of the user picked most recently in the spinner.
     */
    String userId;

    RecyclerView rvData;
    TextView txtError;

    LeaveBalanceAdapter leaveBalanceAdapter;

    LoginBean.Result loginInfo;
    SharedObjects sharedObjects;
    ActionBarDrawerToggle toggle;
    private NavigationView navigationView;
    CircleImageView imgUser;
    TextView txtUserName;
    /**
     * Replaced on every showProgressDialog call, so dismiss only reaches the most recent dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy, so its font handling applies to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayout must run first: it sets the content view that initView searches, and it loads
        // loginInfo, which the later steps read.
        setLayout();
        initView();

        // Without a network the user list is never requested, so the spinner stays empty until the
        // activity is recreated.
        if (SharedObjects.isNetworkConnected(LeaveBalanceActivity.this)) {
            getUserList();
        } else {
            SharedObjects.showAlertDialog(LeaveBalanceActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }

        // Runs whether or not the request started, and needs the navigationView and loginInfo set
        // up in setLayout.
        hideDrawerMenu(loginInfo.getIs_manager());
    }

    /**
     * isManager is read only when the user is not an admin; the admin branches read loginInfo
     * directly. Every branch hides nav_leave_apply, and any item a branch does not touch keeps its
     * state from the menu resource.
     */
    private void hideDrawerMenu(String isManager) {
        Menu menu = navigationView.getMenu();

        if(loginInfo.getIs_admin().equals("1")) {
            // Admin type "5" hides all four leave-related items, including the admin leave screen.
            if(loginInfo.getAdmin_type().equals("5")) {
                menu.findItem(R.id.nav_test).setVisible(false);
                menu.findItem(R.id.nav_leave_history).setVisible(false);
                menu.findItem(R.id.nav_leave_apply).setVisible(false);
                menu.findItem(R.id.nav_leave_admin).setVisible(false);
            }else {
                menu.findItem(R.id.nav_test).setVisible(true);
                menu.findItem(R.id.nav_leave_admin).setVisible(true);
                menu.findItem(R.id.nav_leave_apply).setVisible(false);
            }
        }else {
            // A manager is recognised by "yes" in any letter case; an empty or null value falls
            // through to the plain employee menu.
            if (!TextUtils.isEmpty(isManager) && isManager.equalsIgnoreCase("yes")) {
                menu.findItem(R.id.nav_test).setVisible(true);
                menu.findItem(R.id.nav_leave_admin).setVisible(true);
                menu.findItem(R.id.nav_leave_apply).setVisible(false);
            } else {
                menu.findItem(R.id.nav_leave_admin).setVisible(false);
                menu.findItem(R.id.nav_leave_bal).setVisible(true);
                menu.findItem(R.id.nav_leave_apply).setVisible(false);
            }
        }
    }

    private void setLayout() {
        // Sets the hardware-accelerated window flag before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_leave_balance);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState aligns the toolbar's drawer indicator with the drawer's current open or closed
        // state.
        toggle.syncState();

        navigationView = findViewById(R.id.navigationView);
        // The activity itself handles drawer item clicks, through the listener support inherited
        // from NavigationDrawer.
        navigationView.setNavigationItemSelectedListener(this);
        // Marks this screen's entry as the current one in the drawer.
        navigationView.getMenu().findItem(R.id.nav_leave_bal).setChecked(true);

        View headerView = navigationView.getHeaderView(0);

        txtUserName = headerView.findViewById(R.id.txtUserName);
        imgUser = headerView.findViewById(R.id.imgUser);

        sharedObjects = new SharedObjects(this);
        loginInfo = sharedObjects.getUserInfo();

        txtUserName.setText(loginInfo.getDisplay_name());
        // The default avatar is set first, so the header has an image even when no profile URL is
        // stored or the load fails.
        imgUser.setImageDrawable(ContextCompat.getDrawable(LeaveBalanceActivity.this, R.drawable.ic_user_avatar));

        // An empty profile string skips Picasso; otherwise the image is fetched, resized to 100 by
        // 100, and the avatar serves as placeholder and error image.
        if (!loginInfo.getProfile().equals("")) {
            Picasso.with(this)
                    .load(loginInfo.getProfile())
                    .error(R.drawable.ic_user_avatar)
                    .placeholder(R.drawable.ic_user_avatar)
                    .resize(100, 100)
                    .into(imgUser);
        }

        MenuItem item = navigationView.getMenu().findItem(R.id.nav_mis);
        SpannableString s = new SpannableString(item.getTitle());
        // Applies the TextAppearance44 style across the whole title of the nav_mis item by
        // spanning from 0 to its length.
        s.setSpan(new TextAppearanceSpan(this, R.style.TextAppearance44), 0, s.length(), 0);
        item.setTitle(s);

        // Must run after navigationView and loginInfo are assigned, because setMenuCounter reads
        // both.
        setMenuCounter(R.id.nav_leave_history, AppConstants.PENDING_SELF_LEAVE_COUNT);
        setMenuCounter(R.id.nav_leave_admin, AppConstants.PENDING_LEAVE_COUNT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the shared AppConstants.POSITION to 3 every time this screen comes to the front.
        AppConstants.POSITION = 3;
        navigationView = findViewById(R.id.navigationView);
        // Re-checks this screen's drawer entry on every resume, so the highlight is correct when
        // the user comes back to this screen.
        navigationView.getMenu().findItem(R.id.nav_leave_bal).setChecked(true);
    }

    private void initView() {
        spnUsers = findViewById(R.id.spnUsers);
        rvData = findViewById(R.id.rvData);
        txtError = findViewById(R.id.txtError);
        spnUsers.setTitle(getString(R.string.select_user));
        // Title and OK button of the search dialog the spinner opens.
        spnUsers.setPositiveButton(getString(R.string.ok));
    }

    /**
     * Loads the users for the logged-in employee id. Status "1" takes the parsed list, or clears
     * it when the result is null. Status "2" calls removeAllPreferenceOnLogout. Any other status
     * clears the list and shows the server message. The spinner is rebuilt only when the HTTP
     * response is successful; otherwise a toast says that something went wrong.
     */
    private void getUserList() {
        showProgressDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", loginInfo.getEmpl_id());
        RestClient.get().getUserList(jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    // Logs the raw body before any parsing, so it is visible even when parsing
                    // throws.
                    Log.e("Users : ", String.valueOf(response.body()));
                    // Dismissed before parsing, so a malformed body cannot leave the dialog
                    // showing; the catch below only prints the stack trace.
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        // The body is parsed twice: once as a JSONObject to read status and
                        // message, and again with Gson into the full bean.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equals("1")) {
                            UsersListBean result = new Gson().fromJson(response.body().toString(), UsersListBean.class);
                            if (result.getResult() != null) {
                                // Replaces the list object rather than copying into it, so the
                                // spinner adapter built next holds this new list.
                                arrUsers = result.getResult();
                            } else
                                arrUsers.clear();
                        } else if (jsonObject.getString("status").equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(LeaveBalanceActivity.this);
                        } else {
                            arrUsers.clear();
                            SharedObjects.showAlertDialog(LeaveBalanceActivity.this, getString(R.string.title_activity_user_timeline), jsonObject.getString("message"));
                        }
                        // Reached for every status, including "2", so the spinner is rebuilt from
                        // whatever arrUsers holds at that point.
                        setUsersAdapter();
                    } else {
                        Toast.makeText(LeaveBalanceActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("Users : ", "Error");
                dismissProgressDialog();
                Toast.makeText(LeaveBalanceActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new cancelable spinner dialog on each call; the user can dismiss it, and a later
     * dismissProgressDialog then does nothing.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // The null check covers calls before any dialog was shown; isShowing skips dialogs the
        // user already cancelled.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void setUsersAdapter() {
        // An empty list leaves the spinner's previous adapter and listener in place.
        if (arrUsers.size() > 0) {
            // The raw cast lets the list of user beans back an ArrayAdapter of strings;
            // ArrayAdapter shows each bean's toString() text.
            adapterSpn = new ArrayAdapter<String>(LeaveBalanceActivity.this, R.layout.itemview_spinner, (ArrayList) arrUsers);
            spnUsers.setAdapter(adapterSpn);
            // The listener is attached only after the adapter is set; Android spinners also report
            // the initial selection once laid out, so the first user's balance loads without a
            // tap.
            spnUsers.setOnItemSelectedListener(this);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (arrUsers.size() > 0) {
            // Position i maps to arrUsers because the spinner adapter was built from that same
            // list.
            userId = arrUsers.get(i).getId();
            if (SharedObjects.isNetworkConnected(LeaveBalanceActivity.this)) {
                getLeaveBalance(userId);
            } else {
                SharedObjects.showAlertDialog(LeaveBalanceActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Follows the same status rules as getUserList: status "1" loads and filters the rows, "2"
     * logs out, and anything else clears both lists and toasts the server message.
     */
    private void getLeaveBalance(String userId) {
        showProgressDialog();
        RestClient.get().getLeaveBalance(userId).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.e("Leave bal: ", String.valueOf(response.body()));
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equals("1")) {
                            LeaveBalanceBean result = new Gson().fromJson(response.body().toString(), LeaveBalanceBean.class);
                            if (result.getResult() != null) {
                                // Fresh lists are created, so an adapter built earlier keeps its
                                // old list instead of seeing this one change under it.
                                arrLeaveBalance = new ArrayList<>();
                                arrLeaveBalanceTemp = new ArrayList<>();
                                arrLeaveBalance = result.getResult();
                                for (int i = 0; i < arrLeaveBalance.size(); i++) {
                                    LeaveBalanceBean.Result balance = arrLeaveBalance.get(i);
                                    // Keeps only rows whose leave id matches one of six listed
                                    // ids; for example, rows with ids 1, 3 and 14 leave rows 1 and
                                    // 14 in arrLeaveBalanceTemp, in server order.
                                    if (balance.getLeave_id().equalsIgnoreCase("1") || balance.getLeave_id().equalsIgnoreCase("2") ||
                                            balance.getLeave_id().equalsIgnoreCase("4") || balance.getLeave_id().equalsIgnoreCase("14") ||
                                            balance.getLeave_id().equalsIgnoreCase("23") || balance.getLeave_id().equalsIgnoreCase("24"))
                                        arrLeaveBalanceTemp.add(balance);
                                }
                            } else {
                                arrLeaveBalance = new ArrayList<>();
                                arrLeaveBalanceTemp = new ArrayList<>();
                            }
                        } else if (jsonObject.getString("status").equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(LeaveBalanceActivity.this);
                        } else {
                            arrLeaveBalance = new ArrayList<>();
                            arrLeaveBalanceTemp = new ArrayList<>();
                            Toast.makeText(LeaveBalanceActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        // Runs for every status once the HTTP call succeeded; after status "2" it
                        // shows whatever the lists held before.
                        setLeaveAdapter();
                    } else {
                        Toast.makeText(LeaveBalanceActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("Leave bal : ", "Error");
                dismissProgressDialog();
                // The lists are reset here, but setLeaveAdapter is not called, so the RecyclerView
                // keeps showing the previous result.
                arrLeaveBalance = new ArrayList<>();
                arrLeaveBalanceTemp = new ArrayList<>();
                Toast.makeText(LeaveBalanceActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setLeaveAdapter() {
        // A new adapter is created for each result; an empty filtered list hides the RecyclerView
        // and shows txtError.
        if (arrLeaveBalanceTemp.size() > 0) {
            leaveBalanceAdapter = new LeaveBalanceAdapter(arrLeaveBalanceTemp, LeaveBalanceActivity.this);
            rvData.setAdapter(leaveBalanceAdapter);
            rvData.setVisibility(View.VISIBLE);
            txtError.setVisibility(View.GONE);
        } else {
            rvData.setVisibility(View.GONE);
            txtError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling.
        super.onBackPressed();
        finish();
    }

    /**
     * Each menu item's action view is cast to LinearLayout and must contain txtCount. A count of
     * 999 chooses the badge background from loginInfo: an empty latitude gives the pending
     * background and shows the badge, anything else gives the late background but hides it. A
     * count of 0 hides the badge. Any other count shows it; for example 5 shows "5", while a
     * negative count shows it with its text cleared.
     */
    private void setMenuCounter(@IdRes int itemId, int count) {
        LinearLayout view = (LinearLayout) navigationView.getMenu().findItem(itemId).getActionView();
            if (count == 999) {
                TextView txtCount = view.findViewById(R.id.txtCount);
                if (loginInfo != null) {
                    if (TextUtils.isEmpty(loginInfo.getLatitude())) {
                        txtCount.setBackground(ContextCompat.getDrawable(LeaveBalanceActivity.this, R.drawable.bg_pending));
                        view.setVisibility(View.VISIBLE);
                    } else {
                        txtCount.setBackground(ContextCompat.getDrawable(LeaveBalanceActivity.this, R.drawable.bg_late));
                        view.setVisibility(View.GONE);
                    }
                }else {
                    view.setVisibility(View.GONE);
                }
            } else if (count == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                TextView txtCount = view.findViewById(R.id.txtCount);
                txtCount.setText(count > 0 ? String.valueOf(count) : null);
            }
    }
}
