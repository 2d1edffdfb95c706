/*
 * Fetches the logged-in user's attendance for the current month and shows it through
 * MonthlyAttendanceAdapter, or shows an empty-state text. onCreate fills the toolbar, reads the
 * login info, and then either starts the request or, when offline, binds the empty list and shows
 * an alert. Each request callback ends in setAdapter, except when status "2" clears the saved
 * preferences and returns. setAdapter rebuilds the adapter from arrAttendance, so that field is
 * the only state that carries the result onto the screen.
 */
package com.dordedor.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dordedor.R;
import com.dordedor.bean.LoginBean;
import com.dordedor.bean.MonthlyAttendanceMISBean;
import com.dordedor.mis.MonthlyAttendanceAdapter;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The logged-in user's own attendance for the current month, one row per day.
 */
public class AttendanceHistoryActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView rvAttendanceHistory;
    TextView txtEmpty;
    SharedObjects sharedObjects;
    LoginBean.Result loginInfo;
    /**
     * Starts empty so that setAdapter can run before any response, or without one, and show the
     * empty-state text.
     */
    ArrayList<MonthlyAttendanceMISBean.Result> arrAttendance = new ArrayList<>();
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_history);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.attendance_history_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setSubtitle(SharedObjects.getTodaysDate(AppConstants.DATE_FORMAT_MMMM_YYYY));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rvAttendanceHistory = findViewById(R.id.rvAttendanceHistory);
        txtEmpty = findViewById(R.id.txtEmpty);
        sharedObjects = new SharedObjects(this);
        // Must be read before getAttendanceHistory runs, because the request takes the employee id
        // from it.
        loginInfo = sharedObjects.getUserInfo();

        if (SharedObjects.isNetworkConnected(this)) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so one is added, and there is no zero padding. In the
            // third month, MONTH is 2, which gives "3-" followed by the four-digit year.
            getAttendanceHistory((calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR));
        } else {
            // When offline, the empty list is bound so the empty-state text shows behind the
            // alert.
            setAdapter();
            SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }
    }

    private void getAttendanceHistory(String monthYear) {
        showProgressDialog();
        RestClient.get().getMonthlyAttendanceForMIS(loginInfo.getEmpl_id(), monthYear).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        // The status is read from the raw JSON before any Gson mapping. "1" maps
                        // the full bean, "2" triggers logout cleanup, and any other value shows
                        // the server's message.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            MonthlyAttendanceMISBean bean = new Gson().fromJson(response.body().toString(), MonthlyAttendanceMISBean.class);
                            // A missing result array is turned into an empty list, so setAdapter
                            // never sees null.
                            arrAttendance = bean.getResult() != null ? bean.getResult() : new ArrayList<MonthlyAttendanceMISBean.Result>();
                        } else if (status.equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(AttendanceHistoryActivity.this);
                            // Returning here skips setAdapter, so the screen keeps whatever it
                            // showed before the request.
                            return;
                        } else {
                            arrAttendance = new ArrayList<>();
                            Toast.makeText(AttendanceHistoryActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setAdapter();
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissProgressDialog();
                // On network failure the current list is rendered as well, so the empty-state text
                // appears on a first load.
                setAdapter();
                Toast.makeText(AttendanceHistoryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A new adapter is set on every call instead of notifying the old one. Visibility then
     * switches between the list and the empty text by size, so exactly one of them is shown.
     */
    private void setAdapter() {
        rvAttendanceHistory.setAdapter(new MonthlyAttendanceAdapter(arrAttendance, this));
        rvAttendanceHistory.setVisibility(arrAttendance.size() > 0 ? View.VISIBLE : View.GONE);
        txtEmpty.setVisibility(arrAttendance.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public void showProgressDialog() {
        // Each call makes a new dialog and keeps only the latest one in progressDialog. Because it
        // is cancelable, the user can close it while the request keeps running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // The isShowing check avoids dismissing a dialog the user has already cancelled.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
