/*
 * Drawer screen built on NavigationDrawer that lists the team's attendance for selectedDate.
 * onCreate must call setLayout first, because setLayout inflates the layout, wires the drawer and
 * navigation listener, and loads loginInfo, which hideDrawerMenu and getTeamAttendance then read.
 * selectedDate starts as today and is replaced from the date-picker dialog, which also starts a
 * new fetch. getTeamAttendance posts the signed-in user's id and the date and rebuilds
 * arrAttendance from the reply. setAdapter then redraws the list, and each row's click opens
 * FullAttendanceActivity for that employee and the current date.
 */
package com.dordedor.test;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dordedor.R;
import com.dordedor.bean.AttendanceDetailUserBean;
import com.dordedor.bean.LoginBean;
import com.dordedor.dashboard.NavigationDrawer;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Drawer screen showing the team's attendance for one date (today by default, changed from the
 * toolbar date picker). A row opens that employee's full attendance of the date.
 */
public class LeaveAttendanceActivity extends NavigationDrawer {

    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    Toolbar toolbar;
    TextView txtUserName, txtEmpty;
    CircleImageView imgUser;
    RecyclerView rvTeamAttendance;
    /**
     * Loaded in setLayout from SharedObjects and null until then, so any code that reads it has to
     * run after setLayout.
     */
    LoginBean.Result loginInfo;
    ArrayList<AttendanceDetailUserBean.Result> arrAttendance = new ArrayList<>();
    /**
     * Always held in the API pattern. The toolbar subtitle carries the same date in display form,
     * and both are set together in onCreate and in the date picker.
     */
    String selectedDate = "";

    private NavigationView navigationView;
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        rvTeamAttendance = findViewById(R.id.rvTeamAttendance);
        txtEmpty = findViewById(R.id.txtEmpty);
        // Needs loginInfo, so it has to follow setLayout. The manager flag is passed in, while the
        // admin fields are read from loginInfo directly.
        hideDrawerMenu(loginInfo.getIs_manager());

        // Today's date in the API pattern for the request, and separately in the display pattern
        // for the subtitle.
        selectedDate = SharedObjects.getTodaysDate(AppConstants.DATE_FORMAT_API);
        toolbar.setSubtitle(SharedObjects.getTodaysDate(AppConstants.DATE_FORMAT));
        if (SharedObjects.isNetworkConnected(this)) {
            getTeamAttendance();
        } else {
            SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }
    }

    private void setLayout() {
        setContentView(R.layout.activity_leave_attendance);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.team_attendance_title));

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to the drawer so the toolbar icon follows opening and closing, and
        // syncState matches the icon to the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.navigationView);
        // This activity, as a NavigationDrawer, receives the menu selections, and nav_test is
        // marked as the current item.
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().findItem(R.id.nav_test).setChecked(true);

        View header = navigationView.getHeaderView(0);
        txtUserName = header.findViewById(R.id.txtUserName);
        imgUser = header.findViewById(R.id.imgUser);
        // Assigns the inherited sharedObjects field, which the response callback also uses on
        // logout.
        sharedObjects = new SharedObjects(this);
        loginInfo = sharedObjects.getUserInfo();
        txtUserName.setText(loginInfo.getDisplay_name());

        // A stored photo is decoded into the header image, or else the default avatar is used. A
        // non-empty profile URL then makes Picasso load over either one, showing the avatar while
        // loading and on error.
        if (!TextUtils.isEmpty(loginInfo.getPhoto())) {
            imgUser.setImageBitmap(AppConstants.getUserImage(loginInfo.getPhoto()));
        } else
            imgUser.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_user_avatar));

        if (!TextUtils.isEmpty(loginInfo.getProfile())) {
            Picasso.with(this)
                    .load(loginInfo.getProfile())
                    .error(R.drawable.ic_user_avatar)
                    .placeholder(R.drawable.ic_user_avatar)
                    .resize(100, 100)
                    .into(imgUser);
        }
    }

    /**
     * Admin "1" with admin type "5" hides the test, leave history and leave admin items, and any
     * other admin shows test and leave admin. A non-admin whose manager flag is "yes", in any
     * letter case, also gets test and leave admin. Everyone else loses leave admin and gets leave
     * balance and monthly attendance. Items a branch does not name keep the visibility the menu
     * already has.
     */
    private void hideDrawerMenu(String isManager) {
        Menu nav_Menu = navigationView.getMenu();
        if (!TextUtils.isEmpty(loginInfo.getIs_admin()) && loginInfo.getIs_admin().equals("1")) {
            if (!TextUtils.isEmpty(loginInfo.getAdmin_type()) && loginInfo.getAdmin_type().equals("5")) {
                nav_Menu.findItem(R.id.nav_test).setVisible(false);
                nav_Menu.findItem(R.id.nav_leave_history).setVisible(false);
                nav_Menu.findItem(R.id.nav_leave_admin).setVisible(false);
            } else {
                nav_Menu.findItem(R.id.nav_test).setVisible(true);
                nav_Menu.findItem(R.id.nav_leave_admin).setVisible(true);
            }
        } else {
            if (!TextUtils.isEmpty(isManager) && isManager.equalsIgnoreCase("yes")) {
                nav_Menu.findItem(R.id.nav_test).setVisible(true);
                nav_Menu.findItem(R.id.nav_leave_admin).setVisible(true);
            } else {
                nav_Menu.findItem(R.id.nav_leave_admin).setVisible(false);
                nav_Menu.findItem(R.id.nav_leave_bal).setVisible(true);
                nav_Menu.findItem(R.id.nav_monthly_attendance).setVisible(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppConstants.POSITION is set to 1 and nav_test is checked again on every resume, so
        // coming back from another screen restores this screen as the drawer selection.
        AppConstants.POSITION = 1;
        navigationView.getMenu().findItem(R.id.nav_test).setChecked(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard_summary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the date-picker action is handled here; every other item goes to NavigationDrawer's
        // handling.
        if (item.getItemId() == R.id.action_datepicker) {
            showDatePickerDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDatePickerDialog() {
        final Dialog dialogDate = new Dialog(this);
        dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, a 0.8 dim, centred gravity and wrap-content size, so
        // only the picker layout shows over a darkened screen.
        dialogDate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogDate.setContentView(R.layout.datepicker_layout);
        dialogDate.setCancelable(true);

        Window window = dialogDate.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.dimAmount = 0.80f;
        window.setAttributes(wlp);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final DatePicker datePicker = dialogDate.findViewById(R.id.datePicker);
        // Caps the picker at the current moment, so no future date can be chosen.
        datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());

        Button btnDismissDate = dialogDate.findViewById(R.id.btnDismissDate);
        btnDismissDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = datePicker.getDayOfMonth();
                // DatePicker months start at 0, hence the +1: the third month reads 2 and becomes
                // 3. The request date is built as year-month-day and the subtitle as
                // day-month-year, both from the same padded parts.
                int month = datePicker.getMonth() + 1;
                int year = datePicker.getYear();
                selectedDate = year + "-" + SharedObjects.pad(month) + "-" + SharedObjects.pad(day);
                toolbar.setSubtitle(SharedObjects.pad(day) + "-" + SharedObjects.pad(month) + "-" + year);
                // The dialog closes before the fetch. When offline, the subtitle already shows the
                // new date while the list keeps the previous rows and an alert appears.
                dialogDate.dismiss();
                if (SharedObjects.isNetworkConnected(LeaveAttendanceActivity.this)) {
                    getTeamAttendance();
                } else {
                    SharedObjects.showAlertDialog(LeaveAttendanceActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
                }
            }
        });
        dialogDate.show();
    }

    private void getTeamAttendance() {
        showProgressDialog();
        JsonObject jsonObject = new JsonObject();
        // Sends the signed-in user's empl_id as "user_id", with selectedDate read at the moment
        // the call is built.
        jsonObject.addProperty("user_id", loginInfo.getEmpl_id());
        jsonObject.addProperty("date", selectedDate);
        RestClient.get().getTeamAttendance(jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        JSONObject body = new JSONObject(response.body().toString());
                        String status = body.getString("status");
                        if (status.equals("1")) {
                            ArrayList<AttendanceDetailUserBean.Result> result = null;
                            // A missing or JSON-null "result" gives an empty list; a value that is
                            // not an array throws and is caught below.
                            if (!body.isNull("result")) {
                                result = new Gson().fromJson(body.getJSONArray("result").toString(),
                                        new TypeToken<ArrayList<AttendanceDetailUserBean.Result>>() {
                                        }.getType());
                            }
                            arrAttendance = result != null ? result : new ArrayList<AttendanceDetailUserBean.Result>();
                        } else if (status.equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(LeaveAttendanceActivity.this);
                            // Returns before setAdapter, so nothing is redrawn after the logout
                            // clears the preferences.
                            return;
                        } else {
                            arrAttendance = new ArrayList<>();
                            SharedObjects.showAlertDialog(LeaveAttendanceActivity.this, getString(R.string.team_attendance_title), body.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for every outcome except status "2". After a non-success HTTP code or a
                // caught exception, arrAttendance is unchanged, so the previous rows are drawn
                // again.
                setAdapter();
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissProgressDialog();
                // Redraws the current list even on a transport failure, then shows a toast.
                setAdapter();
                Toast.makeText(LeaveAttendanceActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setAdapter() {
        MyAttendanceTeamAdapter adapter = new MyAttendanceTeamAdapter(arrAttendance, this);
        // The click reads selectedDate when it happens, so it opens the full attendance of the
        // row's empl_id for the date picked at that moment.
        adapter.setOnItemClickListener(new MyAttendanceTeamAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int pos, AttendanceDetailUserBean.Result item) {
                startActivity(new Intent(LeaveAttendanceActivity.this, FullAttendanceActivity.class)
                        .putExtra("date", selectedDate)
                        .putExtra("empid", item.getEmpl_id()));
            }
        });
        rvTeamAttendance.setAdapter(adapter);
        rvTeamAttendance.setVisibility(arrAttendance.size() > 0 ? View.VISIBLE : View.GONE);
        txtEmpty.setVisibility(arrAttendance.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Each call replaces progressDialog with a new cancelable dialog, and dismissProgressDialog
     * closes only the newest one.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
