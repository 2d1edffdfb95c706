/*
 * Runs the leave request form. onCreate wires the views, lets fillForm set the starting values,
 * shows the dates and, if online, fetches the user's leave types to fill the type spinner. The
 * dates live in two Calendars truncated to midnight; the date pickers change them in place and
 * keep the to-date no earlier than the from-date. submit checks the type, the date order and the
 * reason, builds a JSON body and passes it to saveLeave, which sends it through leaveCall and
 * calls onLeaveSaved on success. fillForm, leaveCall and onLeaveSaved are the overridable steps
 * that let a subclass edit an existing leave.
 */
package com.dordedor.leave;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dordedor.R;
import com.dordedor.bean.LeaveBalanceBean;
import com.dordedor.bean.LoginBean;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Form to apply for leave: leave type (the user's types from getLeaveBalance), from and to date,
 * duration (f, fh, sh) and reason. The server stores the leave as Pending.
 */
public class ApplyLeaveActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Index-aligned with the scr_leave_durations array shown in the duration spinner; submit maps
     * the selected position straight into this array, so both must keep the same order and length.
     */
    protected static final String[] DURATION_CODES = {"f", "fh", "sh"};

    Toolbar toolbar;
    Spinner spnLeaveType, spnDuration;
    TextView txtFromDate, txtToDate;
    MaterialEditText edtReason;
    Button btnSubmit;

    SharedObjects sharedObjects;
    LoginBean.Result loginInfo;
    /**
     * Holds the types from the last successful load, in spinner order, so a spinner position
     * indexes straight into it; it stays empty until a load succeeds, which makes submit refuse.
     */
    ArrayList<LeaveBalanceBean.Result> arrLeaveType = new ArrayList<>();
    /**
     * Field initialisers run before onCreate, so both dates start at today's midnight and fillForm
     * can overwrite them in place.
     */
    protected Calendar fromDate = today();
    protected Calendar toDate = today();
    /** Leave type name to select once the types are loaded; null selects the first. */
    protected String preselectLeaveName;
    /**
     * Replaced by each showProgressDialog call, so dismissProgressDialog only reaches the most
     * recent dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy's fonts apply to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_leave);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // initView must run first, because a subclass's fillForm touches spnDuration and edtReason
        // and showDates needs the date views.
        initView();
        // fillForm runs before getLeaveTypes, so preselectLeaveName is already set when the types
        // arrive.
        fillForm();
        showDates();

        if (SharedObjects.isNetworkConnected(this)) {
            getLeaveTypes();
        } else {
            SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }
    }

    private void initView() {
        sharedObjects = new SharedObjects(this);
        loginInfo = sharedObjects.getUserInfo();
        spnLeaveType = findViewById(R.id.spnLeaveType);
        spnDuration = findViewById(R.id.spnDuration);
        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        edtReason = findViewById(R.id.edtReason);
        btnSubmit = findViewById(R.id.btnSubmit);
        spnDuration.setAdapter(new ArrayAdapter<>(this, R.layout.itemview_spinner,
                getResources().getStringArray(R.array.scr_leave_durations)));
        txtFromDate.setOnClickListener(this);
        txtToDate.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    /** Sets the starting values of the form; a new leave starts today, full day. */
    protected void fillForm() {
        setTitle(R.string.scr_apply_leave_title);
    }

    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        // Zeroes hour, minute and second, and the next line zeroes milliseconds, so before()
        // compares whole days only; for example 14:35:10.250 becomes 00:00:00.000.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private void showDates() {
        SimpleDateFormat df = new SimpleDateFormat(AppConstants.DATE_FORMAT);
        txtFromDate.setText(df.format(fromDate.getTime()));
        txtToDate.setText(df.format(toDate.getTime()));
        // Clears any earlier date-order error set by submit, because the dates just shown may now
        // be in order.
        txtToDate.setError(null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.txtFromDate) {
            pickDate(fromDate);
        } else if (id == R.id.txtToDate) {
            pickDate(toDate);
        } else if (id == R.id.btnSubmit) {
            submit();
        }
    }

    /**
     * target is one of the two date fields itself, so the listener writes the picked date into
     * that shared Calendar.
     */
    private void pickDate(final Calendar target) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // set(year, month, day) keeps the midnight time; month arrives zero-based from the
                // picker, as Calendar expects.
                target.set(year, month, day);
                // Moving the from-date past the to-date pulls the to-date along; for example, from
                // set to the 10th with to on the 5th sets both to the 10th. An earlier to-date
                // picked directly is left for submit to reject.
                if (target == fromDate && toDate.before(fromDate)) {
                    toDate.setTimeInMillis(fromDate.getTimeInMillis());
                }
                showDates();
            }
        }, target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Loads the user's leave types. Status "2" logs out; any other status shows the message.
     */
    private void getLeaveTypes() {
        showProgressDialog();
        RestClient.get().getLeaveBalance(loginInfo.getEmpl_id()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissProgressDialog();
                try {
                    Log.e("Leave types : ", String.valueOf(response.body()));
                    if (response.isSuccessful()) {
                        // The body is parsed again only to read status; getString throws when
                        // status is absent, and the catch below swallows that, leaving the form
                        // unchanged.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equals("1")) {
                            LeaveBalanceBean result = new Gson().fromJson(response.body().toString(), LeaveBalanceBean.class);
                            // A missing result list becomes an empty one, so the spinner shows
                            // nothing and submit rejects the form.
                            arrLeaveType = result.getResult() != null ? result.getResult() : new ArrayList<LeaveBalanceBean.Result>();
                            setLeaveTypeAdapter();
                        } else if (jsonObject.getString("status").equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(ApplyLeaveActivity.this);
                        } else {
                            SharedObjects.showAlertDialog(ApplyLeaveActivity.this, getTitle().toString(), jsonObject.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissProgressDialog();
                Toast.makeText(ApplyLeaveActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the names in list order; the last name equal to preselectLeaveName, ignoring case, is
     * selected, and position 0 is used when none matches.
     */
    private void setLeaveTypeAdapter() {
        ArrayList<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < arrLeaveType.size(); i++) {
            names.add(arrLeaveType.get(i).getLeave_name());
            if (preselectLeaveName != null && preselectLeaveName.equalsIgnoreCase(arrLeaveType.get(i).getLeave_name())) {
                selected = i;
            }
        }
        spnLeaveType.setAdapter(new ArrayAdapter<>(this, R.layout.itemview_spinner, names));
        // With no types the selection is skipped, and submit later sees no valid position.
        if (names.size() > 0) {
            spnLeaveType.setSelection(selected);
        }
    }

    private void submit() {
        int typePos = spnLeaveType.getSelectedItemPosition();
        String reason = edtReason.getText().toString().trim();
        // Covers both no selection (position -1) and a position past the loaded types.
        if (typePos < 0 || typePos >= arrLeaveType.size()) {
            Toast.makeText(this, getString(R.string.scr_err_leave_type), Toast.LENGTH_SHORT).show();
        } else if (toDate.before(fromDate)) {
            txtToDate.setError(getString(R.string.scr_err_leave_dates));
            Toast.makeText(this, getString(R.string.scr_err_leave_dates), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(reason)) {
            edtReason.setError(getString(R.string.scr_err_leave_reason));
            edtReason.requestFocus();
        } else if (SharedObjects.isNetworkConnected(this)) {
            // Dates are sent in DATE_FORMAT_API, which need not match the DATE_FORMAT shown on
            // screen.
            SimpleDateFormat api = new SimpleDateFormat(AppConstants.DATE_FORMAT_API);
            JsonObject body = new JsonObject();
            body.addProperty("user_id", loginInfo.getEmpl_id());
            body.addProperty("leave_type_id", arrLeaveType.get(typePos).getLeave_id());
            body.addProperty("from_date", api.format(fromDate.getTime()));
            body.addProperty("to_date", api.format(toDate.getTime()));
            // The spinner position selects the code; for example, position 1 sends "fh".
            body.addProperty("duration", DURATION_CODES[spnDuration.getSelectedItemPosition()]);
            body.addProperty("reason", reason);
            saveLeave(body);
        } else {
            SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }
    }

    /** The call that stores the form; EditLeaveActivity sends an edit instead. */
    protected Call<JsonElement> leaveCall(JsonObject body) {
        return RestClient.get().applyLeave(body);
    }

    /**
     * Status "1" toasts the message and calls onLeaveSaved, "2" logs out, any other status shows
     * the message.
     */
    private void saveLeave(JsonObject body) {
        showProgressDialog();
        // leaveCall may add fields to the body before the request is built, as an override can.
        leaveCall(body).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissProgressDialog();
                try {
                    Log.e("Save leave : ", String.valueOf(response.body()));
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equals("1")) {
                            Toast.makeText(ApplyLeaveActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            onLeaveSaved();
                        } else if (jsonObject.getString("status").equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(ApplyLeaveActivity.this);
                        } else {
                            SharedObjects.showAlertDialog(ApplyLeaveActivity.this, getTitle().toString(), jsonObject.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissProgressDialog();
                Toast.makeText(ApplyLeaveActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void onLeaveSaved() {
        finish();
    }

    /**
     * Cancelable, so the user can hide the dialog while the request keeps running; the callbacks
     * still fire afterwards.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Guards against a dismiss when no dialog was created or the user has already closed it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
