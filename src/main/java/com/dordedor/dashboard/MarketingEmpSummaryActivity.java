/*
 * Shows, for one day, how many marketing employees were present and absent at each plant, using
 * data fetched from the server, and lets the user open either list. onCreate reads the login, sets
 * today's date and starts getDashboardMarketingCount. Its callback parses the reply through
 * populateDataFromJson into arrPlants, and setSummaryAdapter binds that list to the RecyclerView.
 * Row taps come back through the adapter listener methods into showPlantSummary, which opens a
 * dialog listing the employees. The date picker menu item rewrites selectedDate and repeats the
 * same request, parse and bind path.
 */
package com.dordedor.dashboard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dordedor.R;
import com.dordedor.bean.LoginBean;
import com.dordedor.bean.PlantCountMarketing;
import com.dordedor.bean.PresentEmp;
import com.dordedor.bean.PresentEmpMarketing;
import com.dordedor.home.MainActivityUFO;
import com.dordedor.image_overview.ImagesDialogFragment;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the click listener for its own summary adapter, so that adapter calls the two row
 * callbacks further down.
 */
public class MarketingEmpSummaryActivity extends AppCompatActivity implements SummaryCountMarketingAdapter.OnItemClickListener {


    private RecyclerView rvDashboardSummary;
    private ProgressDialog progressDialog;
    SharedObjects sharedObjects;
    LoginBean.Result loginInfo;
    SummaryCountMarketingAdapter summaryCountAdapter;
    Toolbar toolbar;
    /**
     * Stays empty unless the launching intent carries the FROM_NOTIFICATION extra; onBackPressed
     * uses it to choose where back leads.
     */
    String fromIntent = "";
    /**
     * Replaced with a new list on a status "1" reply, on any other status except "2", and on a
     * non-2xx reply; it stays null until one of those arrives.
     */
    ArrayList<PlantCountMarketing> arrPlants;
    /**
     * Holds the day in the API format and is sent as "date"; it stays empty if onCreate found no
     * network, so a later date pick is then the first value sent.
     */
    String selectedDate = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketingemp_summary);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow and the navigation listener below send toolbar taps to onBackPressed, so
        // the arrow follows the same notification rule as the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (getIntent() != null && getIntent().hasExtra(AppConstants.FROM_NOTIFICATION)) {
            fromIntent = getIntent().getStringExtra(AppConstants.FROM_NOTIFICATION);
        }

        // initView must run before the request, because getDashboardMarketingCount reads loginInfo
        // for the user id.
        initView();

        // When offline, no request is sent and selectedDate stays empty; only the alert is shown.
        if (SharedObjects.isNetworkConnected(this)) {
            // These are two formats of the same day: the API format goes to the server and the
            // display format goes to the toolbar subtitle.
            selectedDate = SharedObjects.getTodaysDate(AppConstants.DATE_FORMAT_API);
            toolbar.setSubtitle(SharedObjects.getTodaysDate(AppConstants.DATE_FORMAT));
            getDashboardMarketingCount();
        } else {
            SharedObjects.showAlertDialog(MarketingEmpSummaryActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }

    }

    /**
     * Posts the user id and selectedDate to the server. A status of "1" rebuilds the plant list,
     * and "2" clears the stored login. Any other status shows the server's message. A response
     * that is not 2xx clears the list and shows a toast.
     */
    private void getDashboardMarketingCount() {
        // The dialog opens before the call and is closed at the start of both callbacks, so each
        // request pairs one show with one dismiss.
        showProgressDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", loginInfo.getEmpl_id());
        jsonObject.addProperty("date", selectedDate);
        RestClient.get().getDashboardMarketingCount(jsonObject).enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    Log.e("getDashboardMarketingCount : ", String.valueOf(response.body()));
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        // The Gson tree is turned back into text and parsed with org.json, so a
                        // missing "status", "data" or "message" key throws JSONException into the
                        // catch below without resetting the list.
                        JSONObject jsonObj = new JSONObject(response.body().toString());
                        if (jsonObj.getString("status").equals("1")) {
                            arrPlants = new ArrayList<>();
                            populateDataFromJson(jsonObj.getJSONArray("data"));
                            setSummaryAdapter();
                        } else if (jsonObj.getString("status").equals("2")) {
                            // In this branch arrPlants and the current adapter are left as they
                            // were.
                            sharedObjects.removeAllPreferenceOnLogout(MarketingEmpSummaryActivity.this);
                        } else {
                            arrPlants = new ArrayList<>();
                            setSummaryAdapter();
                            SharedObjects.showAlertDialog(MarketingEmpSummaryActivity.this, getString(R.string.dashboard_summary), jsonObj.getString("message"));
                        }
                    } else {
                        arrPlants = new ArrayList<>();
                        setSummaryAdapter();
                        Toast.makeText(MarketingEmpSummaryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // A transport failure keeps the current list on screen, unlike a non-2xx reply,
                // which clears it.
                Log.e("getDashboardMarketingCount : ", "Error");
                dismissProgressDialog();
                Toast.makeText(MarketingEmpSummaryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Builds one PlantCountMarketing per "data" entry, in server order. Each entry needs
     * "plant_name", "absent_employee" and "present_employee", because getString and getJSONArray
     * throw JSONException otherwise, and the caller's catch then stops the whole update.
     */
    private void populateDataFromJson(JSONArray jsonArray) throws JSONException {
        PlantCountMarketing plant;
        arrPlants = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            String plantName = jsonObj.getString("plant_name");
            jsonObj.getString("total_employee");
            jsonObj.getString("absent_total");
            jsonObj.getString("present_total");


            ArrayList<PresentEmp> arrAbsent;
            ArrayList<PresentEmpMarketing> arrPresent;

            JSONArray absentEmp = jsonObj.getJSONArray("absent_employee");

            // An empty absent array skips Gson and yields a fresh empty list.
            if (absentEmp.length() > 0) {
                Type listType = new TypeToken<ArrayList<PresentEmp>>() {
                }.getType();
                // Gson maps each absent object onto PresentEmp by field name, giving one element
                // per absent employee.
                arrAbsent = new Gson().fromJson(
                        absentEmp.toString(), listType);
            } else {
                arrAbsent = new ArrayList<PresentEmp>();
            }


            JSONArray presentEmp = jsonObj.getJSONArray("present_employee");
            // Example: [[p1, p2], [p3]] gives two entries. The first takes its id, name and
            // designation from p1 and keeps p1 and p2 as punches; the second takes both from p3.
            // Each inner array therefore needs at least one element for get(0).
            arrPresent = new ArrayList<PresentEmpMarketing>();
            if (presentEmp.length() > 0) {
                // each present employee is an array of punches; the first entry carries the employee details
                for (int j = 0; j < presentEmp.length(); j++) {
                    PresentEmpMarketing presentEmpMarketing = new PresentEmpMarketing();
                    JSONArray punch = presentEmp.getJSONArray(j);
                    Type listType = new TypeToken<ArrayList<PresentEmp>>() {
                    }.getType();
                    ArrayList<PresentEmp> listPresentEmp = new Gson().fromJson(
                            punch.toString(), listType);
                    presentEmpMarketing.setUser_id(listPresentEmp.get(0).getUser_id());
                    presentEmpMarketing.setUser_name(listPresentEmp.get(0).getUser_name());
                    presentEmpMarketing.setDesignation(listPresentEmp.get(0).getDesignation());
                    // The whole punch list is kept so that a tap in the present dialog can pass it
                    // on to the punch summary screen.
                    presentEmpMarketing.setPresent_employee_punch(listPresentEmp);
                    arrPresent.add(presentEmpMarketing);
                }

            } else {
                arrPresent = new ArrayList<>();
            }
            // Both lists travel with the plant, so showPlantSummary can read them back without
            // another request.
            plant = new PlantCountMarketing(plantName, arrPresent, arrAbsent);
            arrPlants.add(plant);
        }
    }

    /**
     * An adapter is attached when there is at least one plant; otherwise the list is cleared.
     */
    private void setSummaryAdapter() {
        if (arrPlants.size() > 0) {
            // The activity is passed as both context and listener, so row taps reach
            // onPresentClickListener and onAbsentClickListener below. A new adapter is built on
            // each call instead of updating the old one.
            summaryCountAdapter = new SummaryCountMarketingAdapter(arrPlants, this, this);
            rvDashboardSummary.setAdapter(summaryCountAdapter);
        } else {
            // A null adapter empties the on-screen list when a status or error reply produced no
            // plants.
            rvDashboardSummary.setAdapter(null);
        }
    }

    private void initView() {
        sharedObjects = new SharedObjects(this);
        // loginInfo comes from stored preferences; getDashboardMarketingCount calls getEmpl_id on
        // it, so it must not be null.
        loginInfo = sharedObjects.getUserInfo();
        rvDashboardSummary = findViewById(R.id.rvDashboardSummary);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A non-empty fromIntent means the screen was opened from a notification. MainActivityUFO
        // is then started with NEW_TASK and CLEAR_TOP before this activity finishes; otherwise the
        // activity just finishes.
        if (!TextUtils.isEmpty(fromIntent)) {
            Intent intent = new Intent(this, MainActivityUFO.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }


    public void showProgressDialog() {
        // Each call puts a new dialog in the field. Because it is cancelable, the user can close
        // it with back while the request continues, and the later dismiss then finds it not
        // showing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Relies on showProgressDialog having run first, since the field is null until then.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Opens a modal dialog listing either the present or the absent employees of one plant, chosen
     * by isPresent. setCancelable(false) makes it ignore outside touches, so it closes only
     * through the back icon or the back key.
     */
    public void showPlantSummary(PlantCountMarketing plant, boolean isPresent) {
        final Dialog dialogArea = new Dialog(this);
        dialogArea.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogArea.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogArea.setContentView(R.layout.dialog_emp_list);
        dialogArea.setCancelable(false);
        Window window = dialogArea.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears blur and instead dims what lies behind the dialog to 80 percent.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        wlp.dimAmount = 0.80f;
        window.setAttributes(wlp);
        dialogArea.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This targets the activity window, not the dialog, and keeps the soft keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ImageView ivBack = dialogArea.findViewById(R.id.ivBack);
        TextView txtTitle = dialogArea.findViewById(R.id.txtTitle);
        TextView txtSubTitle = dialogArea.findViewById(R.id.txtSubTitle);
        RecyclerView rvEmplist = dialogArea.findViewById(R.id.rvEmplist);

        txtTitle.setText(plant.getName().toUpperCase());
        ArrayList<PresentEmpMarketing> arrPresent = new ArrayList<>();
        ArrayList<PresentEmp> arrAbsent = new ArrayList<>();
        if (isPresent) {
            txtSubTitle.setText(getResources().getString(R.string.present_emp));
            arrPresent = plant.getArrPresent();
            // With an empty list no adapter is set, and the dialog shows only its title and
            // subtitle.
            if (arrPresent.size() > 0) {
                MarketingEmpListAdapter empListAdapter = new MarketingEmpListAdapter(arrPresent, this, isPresent);
                empListAdapter.setOnItemClickListener(new MarketingEmpListAdapter.OnItemClickListener() {
                    @Override
                    public void onEmpClickListener(ArrayList<PresentEmp> listPresentEmp) {
                        Intent intent = new Intent(MarketingEmpSummaryActivity.this, MarketingEmpPunchSummaryActivity.class);
                        intent.putParcelableArrayListExtra("emplist", listPresentEmp);
                        startActivity(intent);
                    }
                });
                rvEmplist.setAdapter(empListAdapter);
            }
        } else {
            txtSubTitle.setText(getResources().getString(R.string.absent_emp));
            arrAbsent = plant.getArrAbsent();
            if (arrAbsent.size() > 0) {
                EmpListAdapter empListAdapter = new EmpListAdapter(arrAbsent, this, isPresent);
                empListAdapter.setOnItemClickListener(new EmpListAdapter.OnItemClickListener() {
                    @Override
                    public void onImageClickListener(String photo) {
                        ImagesDialogFragment newFragment = ImagesDialogFragment.newInstanceForImagelink(photo);
                        // The fragment is shown only when the factory returns one; a null result
                        // leaves the dialog as it is.
                        if (newFragment != null) {
                            newFragment.show(getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
                        }
                    }
                });
                rvEmplist.setAdapter(empListAdapter);
            }
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogArea.dismiss();
            }
        });


        dialogArea.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogArea.dismiss();
                }
                // Returning true for every key consumes all key events while the dialog is up, and
                // the back key also dismisses it.
                return true;
            }
        });

        dialogArea.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dashboard_summary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_datepicker) {
            // Returning true marks the date item as handled; any other item goes to the
            // superclass.
            showDatePickerDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPresentClickListener(int position, PlantCountMarketing pc) {
        showPlantSummary(pc, true);
    }

    @Override
    public void onAbsentClickListener(int position, PlantCountMarketing pc) {
        showPlantSummary(pc, false);
    }


    /**
     * Lets the user pick a day no later than now and reloads the summary for it. Closing the
     * dialog any other way leaves selectedDate unchanged.
     */
    private void showDatePickerDialog() {
        final Dialog dialogDate = new Dialog(this);
        dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogDate.setContentView(R.layout.datepicker_layout);
        dialogDate.setCancelable(true);
        Window window = dialogDate.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        wlp.dimAmount = 0.80f;
        window.setAttributes(wlp);
        dialogDate.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final DatePicker datePicker = dialogDate.findViewById(R.id.datePicker);

        // The upper bound is the current moment, so future days cannot be chosen.
        datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
        final   Button btnDismissDate = dialogDate.findViewById(R.id.btnDismissDate);
        btnDismissDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = datePicker.getDayOfMonth();
                // DatePicker months are zero-based, so the picker's 0 becomes 1 before padding.
                int month = datePicker.getMonth() + 1;
                int year = datePicker.getYear();
                // The same day is built in two orders: day-month-year for the subtitle and
                // year-month-day for the API.
                String selectedDateDDMMYYYY = SharedObjects.pad(day) + "-" + SharedObjects.pad(month) + "-" + year;
                selectedDate = year + "-" + SharedObjects.pad(month) + "-" + SharedObjects.pad(day);
                toolbar.setSubtitle(selectedDateDDMMYYYY);
                // This request runs without the network check used in onCreate; a failure ends in
                // onFailure's toast.
                getDashboardMarketingCount();
                dialogDate.dismiss();
            }
        });
        dialogDate.show();
    }

}
