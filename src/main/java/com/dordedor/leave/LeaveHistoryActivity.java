/*
 * Loads the logged-in employee's leave requests from the server, shows them newest first in a
 * RecyclerView, and lets the user act on a leave by tapping its row. onCreate reads the login info
 * through initView, then getLeaveHistory fetches the list, recounts the static pending counter and
 * hands the list to setLeaveAdapter, which sorts it and wires the row tap. A tap uses the leave
 * status and how the start date compares with today to open the edit/cancel dialog, the cancel
 * dialog or EditLeaveActivity directly. A confirmed cancel goes through submitCancelLeave, and its
 * success reloads the whole history, so the list and counter are rebuilt from the server.
 */
package com.dordedor.leave;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dordedor.R;
import com.dordedor.bean.LeaveHistoryBean;
import com.dordedor.bean.LoginBean;
import com.dordedor.home.MainActivityUFO;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity to show all applied leave by login user
 */
public class LeaveHistoryActivity extends AppCompatActivity {

    private RecyclerView rvLeaveApplied;
    private ProgressDialog progressDialog;
    /**
     * Set in initView; getLeaveHistory reads the employee id from loginInfo, so initView has to
     * run first.
     */
    SharedObjects sharedObjects;
    LoginBean.Result loginInfo;
    Toolbar toolbar;
    LeaveHistoryAdapter leaveHistoryAdapter;
    /**
     * Replaced on every load; the adapter keeps this same list object, and setLeaveAdapter sorts
     * it in place before building the adapter.
     */
    ArrayList<LeaveHistoryBean.Result> arrLeave;
    /**
     * Holds the FROM_NOTIFICATION extra; an empty value makes back simply finish, while any other
     * value sends the user to MainActivityUFO.
     */
    String fromIntent = "";


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font handling to every
        // view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_history);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow goes through onBackPressed so it follows the same
                // notification-aware exit path as the hardware back key.
                onBackPressed();
            }
        });

        if (getIntent() != null && getIntent().hasExtra(AppConstants.FROM_NOTIFICATION)) {
            fromIntent = getIntent().getStringExtra(AppConstants.FROM_NOTIFICATION);
        }

        // Must come before getLeaveHistory, because the request is built from
        // loginInfo.getEmpl_id().
        initView();

        // With no connection no request is sent and no adapter is set, so the list stays blank
        // behind the alert.
        if (SharedObjects.isNetworkConnected(LeaveHistoryActivity.this)) {
            getLeaveHistory();
        } else {
            SharedObjects.showAlertDialog(LeaveHistoryActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }
    }



    /**
     * Function to call webApi for getting all leave applied by login user
     */
    private void getLeaveHistory() {
        // The spinner is shown before the call is queued; both onResponse and onFailure dismiss
        // it.
        showProgressDialog();
        RestClient.get().getLeaveHistory(loginInfo.getEmpl_id()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.e("getLeaveHistory : ", String.valueOf(response.body()));
                    // Dismissed before any parsing, so an exception caught further down still
                    // leaves no spinner on screen.
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        // The body is read once as a JSONObject only to branch on "status"; a
                        // missing "status" throws, lands in the catch, and nothing changes on
                        // screen.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equals("1")) {
                            LeaveHistoryBean leaveHistoryBean = new Gson().fromJson(response.body().toString(), LeaveHistoryBean.class);
                            // A null result becomes an empty list so the counting loop and
                            // setLeaveAdapter always get a list to work on.
                            if (leaveHistoryBean.getResult() != null) {
                                arrLeave = new ArrayList<>();
                                arrLeave = leaveHistoryBean.getResult();
                            } else {
                                arrLeave = new ArrayList<>();
                            }
                            // The shared static counter is reset before counting so repeated
                            // loads, such as the reload after a cancel, do not add up; statuses
                            // Pending, Approved and Cancellation request give a count of 2.
                            AppConstants.PENDING_SELF_LEAVE_COUNT = 0;
                            for (int i = 0; i < arrLeave.size(); i++) {
                                if (arrLeave.get(i).getLeave_status().equalsIgnoreCase("Pending") ||
                                        arrLeave.get(i).getLeave_status().equalsIgnoreCase("Cancellation request"))
                                    AppConstants.PENDING_SELF_LEAVE_COUNT++;
                            }
                            // setLeaveAdapter sorts and adds the tap actions only when the list has
                            // entries; an empty list gets an empty adapter.
                            setLeaveAdapter();
                        } else if (jsonObject.getString("status").equals("2")) {
                            // Status "2" only clears the stored preferences; the list and adapter
                            // are left as they were.
                            sharedObjects.removeAllPreferenceOnLogout(LeaveHistoryActivity.this);
                        } else {
                            // Any other status installs an empty adapter so rows from an earlier
                            // load disappear, then shows the server's message.
                            arrLeave = new ArrayList<>();
                            setLeaveAdapter();
                            SharedObjects.showAlertDialog(LeaveHistoryActivity.this, getString(R.string.applied_leave), jsonObject.getString("message"));
                        }
                    } else {
                        // Non-2xx HTTP replies keep the current list and only show a generic
                        // toast.
                        Toast.makeText(LeaveHistoryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("getLeaveHistory : ", "Error");
                dismissProgressDialog();
                Toast.makeText(LeaveHistoryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Sorts the leave list by start date, newest first, then installs a fresh adapter; only a
     * non-empty list gets the row-tap handler.
     */
    private void setLeaveAdapter() {
        if (arrLeave.size() > 0) {
            // d2.compareTo(d1) reverses the natural order, so a leave starting on the 10th sorts
            // ahead of one starting on the 5th of the same month.
            Collections.sort(arrLeave, new Comparator<LeaveHistoryBean.Result>() {
                // One formatter is built per sort and reused by every comparison in that sort.
                SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT);

                @Override
                public int compare(LeaveHistoryBean.Result leaveOne, LeaveHistoryBean.Result leaveTwo) {
                    Date d1 = null;
                    Date d2 = null;
                    try {
                        // from_date is converted from the clock-in format to DATE_FORMAT before
                        // parsing, so the sort key keeps only what DATE_FORMAT holds. If that
                        // drops the time of day, two leaves on the same day compare equal, and
                        // Collections.sort, being stable, keeps their server order.
                        d1 = sdf.parse(SharedObjects.convertDateFormat(leaveOne.getFrom_date(), AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_FORMAT));
                        d2 = sdf.parse(SharedObjects.convertDateFormat(leaveTwo.getFrom_date(), AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_FORMAT));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        leaveHistoryAdapter = new LeaveHistoryAdapter(arrLeave, LeaveHistoryActivity.this);
                        rvLeaveApplied.setAdapter(leaveHistoryAdapter);
                    }

                    return d2.compareTo(d1);
                }

            });
            // A new adapter is created on every load rather than updating the old one, so any
            // earlier adapter and its listener are dropped.
            leaveHistoryAdapter = new LeaveHistoryAdapter(arrLeave, LeaveHistoryActivity.this);
            rvLeaveApplied.setAdapter(leaveHistoryAdapter);
            leaveHistoryAdapter.setOnItemClickListener(new LeaveHistoryAdapter.OnItemClickListener() {
                @Override
                public void onItemClickListener(int position, LeaveHistoryBean.Result item) {
                    String fromDate = "";
                    SimpleDateFormat df = new SimpleDateFormat(AppConstants.DATE_FORMAT);
                    // Today is formatted with the same pattern and parsed back further down, so
                    // both sides of each date comparison have the same precision.
                    String formattedDate = df.format(new Date(System.currentTimeMillis()));
                    try {
                        // Here from_date is read as DATE_FORMAT_API, not the clock-in format used
                        // for sorting. If parsing fails, fromDate stays empty, the parse below
                        // throws, and the tap does nothing.
                        fromDate = df.format(df.parse(SharedObjects.convertDateFormat(item.getFrom_date(), AppConstants.DATE_FORMAT_API, AppConstants.DATE_FORMAT)));
                        Log.e("From Time", fromDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // A pending leave opens the edit/cancel dialog only if it starts today or
                    // later; a pending leave that started yesterday gets no response.
                    if (item.getLeave_status().equalsIgnoreCase("Pending")) {
                        //If leave status is "Pending", Edit and cancel both option will be displayed

                        Date date1;
                        Date date2;
                        try {
                            date1 = df.parse(formattedDate);
                            date2 = df.parse(fromDate);

                            // The after-branches in all three cases only log, so leaves already
                            // under way or past are not actionable.
                            if (date1.after(date2)) {
                                System.out.println("Date1 is after Date2");
                            }

                            if (date1.before(date2)) {
                                System.out.println("Date1 is before Date2");
                                showLeaveOptionDialog(item);
                            }

                            if (date1.equals(date2)) {
                                System.out.println("Date1 is equal Date2");
                                showLeaveOptionDialog(item);
                            }

                        } catch (ParseException exception) {
                            exception.printStackTrace();
                        }
                    } else if (item.getLeave_status().equalsIgnoreCase("Cancel")) {
                        Date date1;
                        Date date2;
                        try {
                            date1 = df.parse(formattedDate);
                            date2 = df.parse(fromDate);

                            if (date1.after(date2)) {
                                System.out.println("Date1 is after Date2");
                            }

                            if (date1.before(date2)) {
                                System.out.println("Date1 is before Date2");
                                // The tapped leave travels in the Intent under the key "bean".
                                startActivity(new Intent(LeaveHistoryActivity.this, EditLeaveActivity.class).putExtra("bean", item));
                            }

                            if (date1.equals(date2)) {
                                System.out.println("Date1 is equal Date2");
                                startActivity(new Intent(LeaveHistoryActivity.this, EditLeaveActivity.class).putExtra("bean", item));
                            }

                        } catch (ParseException exception) {
                            exception.printStackTrace();
                        }
                    } else if (item.getLeave_status().equalsIgnoreCase("Approved")) {
                        //If leave status is "Approved", only the cancel option is displayed for leave not yet started
                        Date date1;
                        Date date2;
                        try {
                            date1 = df.parse(formattedDate);
                            date2 = df.parse(fromDate);

                            if (date1.after(date2)) {
                                System.out.println("Date1 is after Date2");
                            }

                            // Only before() is checked here, so an approved leave starting today
                            // is not offered for cancellation, while one starting tomorrow is.
                            if (date1.before(date2)) {
                                System.out.println("Date1 is before Date2");
                                showCancelLeaveDialog(item);
                            }
                        } catch (ParseException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // An empty list still gets an adapter so the view shows no rows, but no tap handler is
            // attached.
            leaveHistoryAdapter = new LeaveHistoryAdapter(arrLeave, LeaveHistoryActivity.this);
            rvLeaveApplied.setAdapter(leaveHistoryAdapter);
        }
    }

    /**
     * Reads the stored login info and finds the list view; onCreate calls it before any network
     * request.
     */
    private void initView() {
        sharedObjects = new SharedObjects(LeaveHistoryActivity.this);
        loginInfo = sharedObjects.getUserInfo();

        rvLeaveApplied = findViewById(R.id.rvLeaveApplied);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A non-empty fromIntent means the screen was opened from a notification, so main is
        // started with CLEAR_TOP and NEW_TASK, making back land on the main screen instead of
        // leaving the app.
        if (!TextUtils.isEmpty(fromIntent)) {
            Intent intent = new Intent(this, MainActivityUFO.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }


    /**
     * Builds a new dialog on every call and overwrites the field, so dismissProgressDialog can
     * reach only the latest one.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(LeaveHistoryActivity.this);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Cancelable, so the user can close the spinner with back; the request keeps running and
        // its callback still updates the screen.
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

    }

    public void dismissProgressDialog() {
        // Requires an earlier showProgressDialog call, since the field is null until then.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Function to show leave cancel and edit option dialog
     */
    public void showLeaveOptionDialog(LeaveHistoryBean.Result item) {
        // Centered, dimmed dialog offering edit or cancel for one pending leave; each choice
        // closes it before moving on.
        final Dialog dialogArea = new Dialog(this);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of it.
        dialogArea.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own background visible.
        dialogArea.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogArea.setContentView(R.layout.dialog_leave_option);
        dialogArea.setCancelable(true);

        Window window = dialogArea.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears any blur-behind flag and dims the activity behind to 80 percent.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        wlp.dimAmount = 0.8f;
        window.setAttributes(wlp);
        // Set after setContentView so the dialog spans the full screen width while its height
        // follows the content.
        dialogArea.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


        TextView txtEditLeave = dialogArea.findViewById(R.id.txtEditLeave);
        TextView txtCancelLeave = dialogArea.findViewById(R.id.txtCancelLeave);

        txtEditLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogArea.dismiss();
                startActivity(new Intent(LeaveHistoryActivity.this, EditLeaveActivity.class).putExtra("bean", item));
            }
        });
        txtCancelLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogArea.dismiss();
                // Cancel moves on to the reason dialog instead of calling the server directly, so
                // every cancellation needs a reason.
                showCancelLeaveDialog(item);
            }
        });

        dialogArea.show();
    }

    /**
     * Function to show leave cancel option dialog
     */
    public void showCancelLeaveDialog(LeaveHistoryBean.Result item) {
        final Dialog dialogArea = new Dialog(this);
        dialogArea.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogArea.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogArea.setContentView(R.layout.dialog_leave_cancel);
        // Not cancelable, so only the No and Yes buttons close this dialog.
        dialogArea.setCancelable(false);

        Window window = dialogArea.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        wlp.dimAmount = 0.8f;
        window.setAttributes(wlp);
        dialogArea.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Applied to the activity's window, not the dialog's, to keep the keyboard hidden when the
        // screen is shown.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        MaterialEditText edtReason = dialogArea.findViewById(R.id.edtReason);
        Button btnNo = dialogArea.findViewById(R.id.btnNo);
        Button btnYes = dialogArea.findViewById(R.id.btnYes);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogArea.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reason is trimmed first, so input made only of spaces counts as empty, shows
                // the field error and keeps the dialog open.
                if (TextUtils.isEmpty(edtReason.getText().toString().trim())) {
                    edtReason.setError("Please enter cancel leave reason");
                } else {
                    dialogArea.dismiss();
                    submitCancelLeave(item, edtReason.getText().toString().trim());
                }
            }
        });
        dialogArea.show();
    }

    /**
     * Function to call webApi for cancel leave
     *
     * @param item   applied leave item
     * @param reason cancel reason
     */
    private void submitCancelLeave(LeaveHistoryBean.Result item, String reason) {
        showProgressDialog();
        RestClient.get().cancelLeave(item.getLeave_id(), reason).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.e("Cancel Leave : ", String.valueOf(response.body()));
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equals("1")) {
                            // On success the whole history is fetched again, which re-sorts the
                            // list, rebuilds the adapter and recounts the static pending counter.
                            getLeaveHistory();
                        } else {
                            // Any other status keeps the current list and shows the server's
                            // message as a toast.
                            Toast.makeText(LeaveHistoryActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LeaveHistoryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("Cancel Leave : ", "Error");
                dismissProgressDialog();
                Toast.makeText(LeaveHistoryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
