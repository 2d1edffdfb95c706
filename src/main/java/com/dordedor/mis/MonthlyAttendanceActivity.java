/*
 * Shows one chosen employee's attendance records for a chosen month inside the navigation-drawer
 * screen. onCreate builds the drawer, the month strip and the controls, then fetches the user
 * list. Once the spinner has an adapter, picking a user stores userId and requests attendance for
 * selectedDate. The month strip, the year arrows and the year-month picker each rebuild
 * selectedDate as "month-year" and re-run the same request with the stored userId, the picker only
 * once users are loaded. Both network calls share one progress dialog and replace a list field
 * that an adapter then displays; tapping a row opens a detail screen for that date and employee.
 */
package com.dordedor.mis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dordedor.R;
import com.dordedor.bean.LoginBean;
import com.dordedor.bean.MonthBean;
import com.dordedor.bean.MonthlyAttendanceMISBean;
import com.dordedor.bean.UsersListBean;
import com.dordedor.dashboard.NavigationDrawer;
import com.dordedor.retrofit.RestClient;
import com.dordedor.test.FullAttendanceActivity;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;
import com.squareup.picasso.Picasso;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.twinkle94.monthyearpicker.picker.YearMonthPickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Handles spinner selections through onItemSelected, and clicks on the date button and both year
 * arrows through onClick.
 */
public class MonthlyAttendanceActivity extends NavigationDrawer implements AdapterView.OnItemSelectedListener, View.OnClickListener {


    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    Toolbar toolbar;

    TextView txtUserName, txtCurrentYear, txtError, txtDrawerAppVer;
    CircleImageView imgUser;
    RecyclerView rvData, rvMonths;
    /**
     * currentYear is the year shown in txtCurrentYear and sent in requests; currentMonth is the
     * zero-based Calendar month and is only used to preselect the strip.
     */
    int currentYear, currentMonth;
    Button btnDate;
    SearchableSpinner spnUsers;
    ArrayAdapter<UsersListBean.Result> adapterSpn;
    ImageView imgYearMinus, imgYearPlus;
    MonthAdapter monthAdapter;

    SharedObjects sharedObjects;
    /**
     * Employee id of the spinner's current selection; it stays null until onItemSelected runs, and
     * every attendance request reuses it.
     */
    String userId;
    LoginBean.Result loginInfo;
    ArrayList<UsersListBean.Result> arrUsers = new ArrayList<>();
    ArrayList<MonthlyAttendanceMISBean.Result> arrUserAttendance = new ArrayList<>();
    ArrayList<MonthBean> arrMonth = new ArrayList<>();
    MonthlyAttendanceAdapter monthlyAttendanceAdapter;

    private NavigationView navigationView;
    private ProgressDialog progressDialog;
    private DateFormatSymbols dfs = new DateFormatSymbols();
    /**
     * Request month as "month-year" with a one-based, unpadded month; Calendar month index 2, for
     * example, becomes "3-" followed by the year.
     */
    String selectedDate = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to every
        // view this screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: setLayout creates sharedObjects and loginInfo, which hideDrawerMenu needs
        // later, and initView must find rvMonths before bindMonths sets its adapter.
        setLayout();
        initView();
        bindMonths();
        btnDate.setText(SharedObjects.getTodaysDate(AppConstants.DATE_FORMAT_MMMM_YYYY));

        // Without a connection no user list is loaded, so the spinner gets no adapter and no user
        // can be selected on this visit.
        if (SharedObjects.isNetworkConnected(this)) {
            getUserList();
        } else {
            SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }

        hideDrawerMenu(loginInfo.getIs_manager());
        // Set after bindMonths, because that is where currentYear is first assigned.
        txtCurrentYear.setText(currentYear + "");

    }

    /**
     * Rebuilds the month strip with one entry per element of the locale's short month names, marks
     * the current month as selected and seeds selectedDate with it.
     */
    private void bindMonths() {
        arrMonth = new ArrayList<>();

        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        currentMonth = Calendar.getInstance().get(Calendar.MONTH);

        String arrMonthsShort[] = dfs.getShortMonths();
        for (int i = 0; i < arrMonthsShort.length; i++) {
            if (i == currentMonth) {
                // MonthBean stores the one-based month number (i + 1), matching the month part of
                // selectedDate.
                arrMonth.add(new MonthBean(arrMonthsShort[i], (i + 1), true));
                selectedDate = (currentMonth + 1) + "-" + currentYear;
            } else
                arrMonth.add(new MonthBean(arrMonthsShort[i], (i + 1), false));
        }

        monthAdapter = new MonthAdapter(arrMonth, this);
        rvMonths.setAdapter(monthAdapter);

        // On a tap, only the tapped bean stays selected and all others are cleared. The request
        // then combines the adapter's selected month with currentYear, so a year already changed
        // by the arrows is kept.
        monthAdapter.setOnItemClickListener(new MonthAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, MonthBean dataBean) {
                for (int i = 0; i < arrMonth.size(); i++) {
                    MonthBean bean = arrMonth.get(i);
                    if (dataBean.equals(bean)) {
                        bean.setSelected(true);
                    } else
                        bean.setSelected(false);
                    arrMonth.set(i, bean);
                }

                monthAdapter.notifyDataSetChanged();
                selectedDate = monthAdapter.getSelectedMonth() + "-" + currentYear;
                getUserAttendance(userId, selectedDate);
            }
        });
    }


    private void setLayout() {
        // Turns on hardware acceleration for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_monthly_attendance);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon; syncState makes the icon
        // match the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.navigationView);
        // Passing this works because the listener interface is implemented by the inherited
        // NavigationDrawer, which handles menu navigation.
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().findItem(R.id.nav_monthly_attendance).setChecked(true);

        View header = navigationView.getHeaderView(0);
        txtUserName = header.findViewById(R.id.txtUserName);
        imgUser = header.findViewById(R.id.imgUser);
        sharedObjects = new SharedObjects(this);

        // loginInfo is read once here and reused by hideDrawerMenu, the drawer header and
        // setMenuCounter.
        loginInfo = sharedObjects.getUserInfo();
        txtUserName.setText(loginInfo.getDisplay_name());
        MenuItem misItem = navigationView.getMenu().findItem(R.id.nav_mis);
        SpannableString s = new SpannableString(misItem.getTitle());
        // The span covers the whole title, so the MIS header item is drawn in the TextAppearance44
        // style.
        s.setSpan(new TextAppearanceSpan(this, R.style.TextAppearance44), 0, s.length(), 0);
        misItem.setTitle(s);

        // The stored photo is decoded first, or the default avatar is used. If a profile URL
        // exists, Picasso then loads it into the same view, resized to 100x100, with the avatar as
        // placeholder and as the error image.
        if (!TextUtils.isEmpty(loginInfo.getPhoto())) {
            imgUser.setImageBitmap(AppConstants.getUserImage(loginInfo.getPhoto()));
        } else
            imgUser.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_user_avatar));

        if (!loginInfo.getProfile().equals("")) {
            Picasso.with(this)
                    .load(loginInfo.getProfile())
                    .error(R.drawable.ic_user_avatar)
                    .placeholder(R.drawable.ic_user_avatar)
                    .resize(100, 100)
                    .into(imgUser);
        }
        // Badges are set here, after loginInfo is loaded, because the 999 case of setMenuCounter
        // reads it.
        setMenuCounter(R.id.nav_leave_admin, AppConstants.PENDING_LEAVE_COUNT);
        setMenuCounter(R.id.nav_leave_history, AppConstants.PENDING_SELF_LEAVE_COUNT);
    }

    /**
     * Admin status ("1") is checked before the manager flag. Admins of type "5" lose the test and
     * both leave items, while other admins see test and leave admin. Non-admins are then split by
     * isManager equal to "yes", ignoring case. Items not touched in a branch keep their menu
     * defaults.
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

    /**
     * Runs on every return to the screen, so the monthly-attendance item is highlighted again. It
     * also stores 6 in the shared AppConstants.POSITION field.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppConstants.POSITION = 6;
        navigationView = findViewById(R.id.navigationView);
        navigationView.getMenu().findItem(R.id.nav_monthly_attendance).setChecked(true);
    }

    private void initView() {
        rvMonths = findViewById(R.id.rvMonths);
        spnUsers = findViewById(R.id.spnUsers);
        rvData = findViewById(R.id.rvData);
        txtError = findViewById(R.id.txtError);

        imgYearMinus = findViewById(R.id.imgYearMinus);
        imgYearPlus = findViewById(R.id.imgYearPlus);
        imgYearMinus.setOnClickListener(this);
        imgYearPlus.setOnClickListener(this);
        txtCurrentYear = findViewById(R.id.txtCurrentYear);
        btnDate = findViewById(R.id.btnDate);
        btnDate.setOnClickListener(this);
        btnDate.setText(SharedObjects.getTodaysDate(AppConstants.DATE_FORMAT_MMMM_YYYY));
        txtDrawerAppVer = findViewById(R.id.txtDrawerAppVer);
        // Fills the drawer footer's version text from the app's version.
        txtDrawerAppVer.setText(getString(R.string.version_drawer, SharedObjects.getVersion(this)));
        spnUsers.setTitle(getString(R.string.select_user));
        spnUsers.setPositiveButton(getString(R.string.ok));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDate:
                if (SharedObjects.isNetworkConnected(this)) {
                    showDatePicker();
                } else
                    SharedObjects.showAlertDialog(MonthlyAttendanceActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
                break;

            case R.id.imgYearMinus:
                // The minus arrow has no lower bound; each tap goes back one year and reloads the
                // same selected month.
                currentYear--;
                txtCurrentYear.setText(currentYear + "");
                selectedDate = monthAdapter.getSelectedMonth() + "-" + currentYear;
                getUserAttendance(userId, selectedDate);
                break;

            case R.id.imgYearPlus:
                // The plus arrow never goes past the calendar's current year. At that year, a tap
                // still re-sends the unchanged request.
                if (currentYear != Calendar.getInstance().get(Calendar.YEAR))
                    currentYear++;
                txtCurrentYear.setText(currentYear + "");
                selectedDate = monthAdapter.getSelectedMonth() + "-" + currentYear;
                getUserAttendance(userId, selectedDate);
                break;
        }
    }

    private void showDatePicker() {
        // The callback treats month as zero-based: it passes it straight to Calendar.MONTH for the
        // button label and adds one for selectedDate. It updates neither currentYear nor the month
        // strip.
        YearMonthPickerDialog pickerDialog = new YearMonthPickerDialog(this,
                new YearMonthPickerDialog.OnDateSetListener() {
                    @Override
                    public void onYearMonthSet(int year, int month) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        SimpleDateFormat format = new SimpleDateFormat(AppConstants.DATE_FORMAT_MMMM_YYYY);
                        btnDate.setText(format.format(calendar.getTime()));
                        selectedDate = (month + 1) + "-" + year;

                        if (SharedObjects.isNetworkConnected(MonthlyAttendanceActivity.this)) {
                            // Only requests once the user list has loaded, since userId comes from
                            // a spinner selection.
                            if (arrUsers.size() > 0) {
                                getUserAttendance(userId, selectedDate);
                            }
                        } else
                            SharedObjects.showAlertDialog(MonthlyAttendanceActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
                    }
                }, R.style.MyDialogTheme);
        pickerDialog.show();
    }

    // Loads the given employee's attendance for the given month
    private void getUserAttendance(String empId, String date) {
        // Each request opens a new progress dialog. Every branch of the callback dismisses it, and
        // a parsing exception is only printed.
        showProgressDialog();
        RestClient.get().getMonthlyAttendanceForMIS(empId, date).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        // The body is read twice: once as a JSONObject to check the status field,
                        // then with Gson into the typed bean.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // Status "1" means success. Any other status clears the list and shows the
                        // server's message in a toast.
                        if (jsonObject.getString("status").equals("1")) {
                            Gson gson = new Gson();
                            MonthlyAttendanceMISBean bean = gson.fromJson(response.body().toString(),
                                    MonthlyAttendanceMISBean.class);
                            if (bean.getResult() != null) {
                                arrUserAttendance = bean.getResult();
                            } else
                                arrUserAttendance = new ArrayList<>();
                        } else {
                            arrUserAttendance = new ArrayList<>();
                            Toast.makeText(MonthlyAttendanceActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        // Rows are refreshed only for successful HTTP codes; other codes leave the
                        // previous list and rows on screen.
                        setUserAttendanceAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable throwable) {
                // On a network failure, the rows are redrawn from whatever arrUserAttendance
                // already holds before the error toast appears.
                setUserAttendanceAdapter();
                dismissProgressDialog();
                Toast.makeText(MonthlyAttendanceActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*PROGRESS DIALOG*/
    public void showProgressDialog() {
        // A new dialog replaces the stored reference on each call. It is cancelable, so the user
        // can dismiss it while the request keeps running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // The null check covers a dismiss call before any dialog has been created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void setUsersAdapter() {
        // The adapter and listener are attached only for a non-empty list. A Spinner normally
        // reports its initial selection once laid out, which triggers the first attendance
        // request.
        if (arrUsers.size() > 0) {
            adapterSpn = new ArrayAdapter<>(this, R.layout.itemview_spinner, arrUsers);
            spnUsers.setAdapter(adapterSpn);
            spnUsers.setOnItemSelectedListener(this);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes arrUsers directly because the spinner adapter is built from that same
        // list.
        if (arrUsers.size() > 0) {
            userId = arrUsers.get(position).getEmpl_id();
            if (SharedObjects.isNetworkConnected(this)) {
                getUserAttendance(userId, selectedDate);
            } else
                SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Builds a fresh adapter for a non-empty list, or hides the list and shows txtError for an
     * empty one. Nested scrolling is turned off so the enclosing scroll view handles scrolling.
     */
    private void setUserAttendanceAdapter() {
        if (arrUserAttendance.size() > 0) {
            monthlyAttendanceAdapter = new MonthlyAttendanceAdapter(arrUserAttendance, this);
            rvData.setAdapter(monthlyAttendanceAdapter);
            rvData.setVisibility(View.VISIBLE);
            rvData.setNestedScrollingEnabled(false);
            txtError.setVisibility(View.GONE);

            monthlyAttendanceAdapter.setOnItemClickListener(new MonthlyAttendanceAdapter.OnItemClickListener() {
                @Override
                public void onItemClickListener(int position, MonthlyAttendanceMISBean.Result dataBean) {
                    // The record's date is converted from the clock-in format to the API format
                    // and passed, with userId, as the "date" and "empid" extras. This local
                    // selectedDate hides the field, which stays unchanged.
                    String selectedDate = SharedObjects.convertDateFormat(dataBean.getDate(),
                            AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_FORMAT_API);
                    startActivity(new Intent(MonthlyAttendanceActivity.this, FullAttendanceActivity.class)
                            .putExtra("date", selectedDate)
                            .putExtra("empid", userId));
                }
            });
        } else {
            rvData.setVisibility(View.GONE);
            txtError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // finish() is called whatever the inherited handler did.
        super.onBackPressed();
        finish();
    }

    /*  GET USER LIST*/
    private void getUserList() {
        // Sends the logged-in employee's id as "user_id" in a JSON body to get the users this
        // account may view.
        showProgressDialog();
        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("user_id", loginInfo.getEmpl_id());
        RestClient.get().getUserList(mJsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                try {
                    dismissProgressDialog();
                    // A 401 is checked before isSuccessful and shows the authentication alert; the
                    // user list is left as it was.
                    if (response.code() == 401) {
                        SharedObjects.showAuthAlertDialog(sharedObjects, MonthlyAttendanceActivity.this, getString(R.string.auth_failed));
                    } else if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equals("1")) {
                            Gson gson = new Gson();
                            UsersListBean bean = gson.fromJson(response.body().toString(),
                                    UsersListBean.class);
                            if (bean.getResult() != null) {
                                arrUsers = bean.getResult();
                            } else
                                arrUsers = new ArrayList<>();
                        } else {
                            arrUsers = new ArrayList<>();
                            // A non-"1" status shows the server's message in an alert.
                            // setUsersAdapter then skips the empty list, so the spinner keeps any
                            // earlier adapter.
                            SharedObjects.showAlertDialog(MonthlyAttendanceActivity.this, getString(R.string.title_activity_user_timeline), jsonObject.getString("message"));
                        }
                        setUsersAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable throwable) {
                dismissProgressDialog();
                // A failed call empties the list but leaves the spinner's existing adapter in
                // place.
                arrUsers = new ArrayList<>();
                Toast.makeText(MonthlyAttendanceActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Shows or hides the counter badge of a drawer menu item; 999 marks a pending-state badge
    private void setMenuCounter(int itemId, int count) {
        LinearLayout linearLayout = (LinearLayout) navigationView.getMenu().findItem(itemId).getActionView();
        if (count == 999) {
            TextView txtCount = linearLayout.findViewById(R.id.txtCount);

            if (loginInfo != null) {
                if (TextUtils.isEmpty(loginInfo.getLatitude())) {
                    txtCount.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_pending));
                    linearLayout.setVisibility(View.VISIBLE);
                } else {
                    txtCount.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_late));
                    linearLayout.setVisibility(View.GONE);
                }
            } else
                linearLayout.setVisibility(View.GONE);
        } else if (count == 0) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            TextView txtCount = linearLayout.findViewById(R.id.txtCount);
            txtCount.setText(count > 0 ? String.valueOf(count) : null);
        }
    }
}
