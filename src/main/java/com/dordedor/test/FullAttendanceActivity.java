/*
 * Shows one employee's attendance rows for one date, using MyAttendanceTeamAdapter over
 * arrAttendance. onCreate reads the two extras and sets the toolbar subtitle to the date in
 * display form. It then calls getUserAttendance, or, when offline, draws the empty state and shows
 * an alert. getUserAttendance posts the employee id and the date, replaces arrAttendance from the
 * reply and calls setAdapter, which switches the list against txtEmpty.
 */
package com.dordedor.test;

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
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dordedor.R;
import com.dordedor.bean.AttendanceDetailUserBean;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One employee's attendance of one date. Extras: "date" (yyyy-MM-dd) and "empid".
 */
public class FullAttendanceActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView rvFullAttendance;
    TextView txtEmpty;
    SharedObjects sharedObjects;
    ArrayList<AttendanceDetailUserBean.Result> arrAttendance = new ArrayList<>();
    /**
     * A missing extra leaves these defaults in place, and they are then sent to the server
     * unchanged.
     */
    String date = "", empId = "";
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_attendance);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.full_attendance_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rvFullAttendance = findViewById(R.id.rvFullAttendance);
        txtEmpty = findViewById(R.id.txtEmpty);
        sharedObjects = new SharedObjects(this);

        if (getIntent().getStringExtra("date") != null) {
            date = getIntent().getStringExtra("date");
        }
        if (getIntent().getStringExtra("empid") != null) {
            empId = getIntent().getStringExtra("empid");
        }
        // The extra arrives in the API pattern and is shown in the display pattern.
        toolbar.setSubtitle(SharedObjects.convertDateFormat(date, AppConstants.DATE_FORMAT_API, AppConstants.DATE_FORMAT));

        if (SharedObjects.isNetworkConnected(this)) {
            getUserAttendance();
        } else {
            // When offline, the empty list is drawn first, so txtEmpty is visible behind the
            // alert.
            setAdapter();
            SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }
    }

    private void getUserAttendance() {
        showProgressDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("empl_id", empId);
        jsonObject.addProperty("date", date);
        // The body names the employee "empl_id", unlike the team call, which uses "user_id", and
        // pairs it with the API-format date.
        RestClient.get().getUserAttendance(jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        JSONObject body = new JSONObject(response.body().toString());
                        String status = body.getString("status");
                        if (status.equals("1")) {
                            ArrayList<AttendanceDetailUserBean.Result> result = null;
                            // isNull treats both a missing key and a JSON null as absent, which
                            // gives an empty list instead of an exception. A present value that is
                            // not an array still throws in getJSONArray and is caught below.
                            if (!body.isNull("result")) {
                                result = new Gson().fromJson(body.getJSONArray("result").toString(),
                                        new TypeToken<ArrayList<AttendanceDetailUserBean.Result>>() {
                                        }.getType());
                            }
                            arrAttendance = result != null ? result : new ArrayList<AttendanceDetailUserBean.Result>();
                        } else if (status.equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(FullAttendanceActivity.this);
                            // Returns before setAdapter, so nothing is redrawn once the logout has
                            // cleared the preferences.
                            return;
                        } else {
                            arrAttendance = new ArrayList<>();
                            SharedObjects.showAlertDialog(FullAttendanceActivity.this, getString(R.string.full_attendance_title), body.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after status "1", after any other status, after a non-success HTTP code and
                // after a caught exception. In the last two cases arrAttendance keeps its previous
                // contents, which at first is the empty list.
                setAdapter();
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissProgressDialog();
                // A transport failure redraws the current list, so on a first load the empty text
                // shows.
                setAdapter();
                Toast.makeText(FullAttendanceActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new adapter on every call and sets no click listener on it.
     */
    private void setAdapter() {
        rvFullAttendance.setAdapter(new MyAttendanceTeamAdapter(arrAttendance, this));
        rvFullAttendance.setVisibility(arrAttendance.size() > 0 ? View.VISIBLE : View.GONE);
        txtEmpty.setVisibility(arrAttendance.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Each call replaces progressDialog with a new dialog, and dismissProgressDialog closes only
     * the newest one.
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
