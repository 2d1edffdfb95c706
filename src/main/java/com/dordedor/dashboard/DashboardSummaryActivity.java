/*
 * Fetches per-plant present and absent counts for one date from the server, lists them, and opens
 * a dialog of the matching employees when a count is tapped. onCreate reads the notification extra
 * and calls initView to load the logged-in user and the RecyclerView. If the device is online, it
 * then requests today's counts. getDashboardSummary sends the user id and selectedDate, parses the
 * "data" array into arrPlants and passes it to setSummaryAdapter. The date-picker dialog rewrites
 * selectedDate and the toolbar subtitle, then calls getDashboardSummary again. fromIntent decides
 * whether leaving this screen starts MainActivityUFO.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dordedor.R;
import com.dordedor.bean.LoginBean;
import com.dordedor.bean.PlantCount;
import com.dordedor.bean.PresentEmp;
import com.dordedor.home.MainActivityUFO;
import com.dordedor.image_overview.ImagesDialogFragment;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DashboardSummaryActivity extends AppCompatActivity implements SummaryCountAdapter.OnItemClickListener {

    /**
     * Each response assigns a new list here rather than changing the old one in place;
     * setSummaryAdapter reads it to build the adapter.
     */
    ArrayList<PlantCount> arrPlants;
    LoginBean.Result loginInfo;
    SummaryCountAdapter summaryCountAdapter;
    private RecyclerView rvDashboardSummary;
    SharedObjects sharedObjects;
    private ProgressDialog progressDialog;
    /**
     * Holds the FROM_NOTIFICATION extra, or stays "" when the activity was started without it;
     * onBackPressed branches on whether it is empty.
     */
    String fromIntent = "";
    Toolbar toolbar;
    /**
     * The date sent as "date" in the request body; onCreate sets it with the API format, and the
     * date picker sets it as year, month and day joined by dashes.
     */
    String selectedDate = "";
    SwitchCompat switchMarketingEmp;
    boolean isMarketingEmpList = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets that library apply its font injection to
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_summary);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar arrow goes through onBackPressed, so it follows the same notification rule
        // as the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getIntent() != null) {
            if (getIntent().hasExtra(AppConstants.FROM_NOTIFICATION)) {
                fromIntent = getIntent().getStringExtra(AppConstants.FROM_NOTIFICATION);
            }
        }

        // Must run before getDashboardSummary, which reads loginInfo and sets the adapter on
        // rvDashboardSummary.
        initView();

        // When offline, no request is sent, selectedDate stays "" and the subtitle stays unset;
        // the date-picker menu can still send a request later.
        if (SharedObjects.isNetworkConnected(this)) {
            // The same day gets two strings: the API format for the request and the display format
            // for the subtitle.
            selectedDate = SharedObjects.getTodaysDate(AppConstants.DATE_FORMAT_API);
            toolbar.setSubtitle(SharedObjects.getTodaysDate(AppConstants.DATE_FORMAT));
            getDashboardSummary();
        } else {
            SharedObjects.showAlertDialog(DashboardSummaryActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }
    }

    /**
     * Shows the spinner, then posts a JSON body with user_id and date. The response is handled on
     * the callback: status "1" loads the plants, "2" clears stored preferences, any other status
     * empties the list and shows the server message, and a non-2xx reply empties the list and
     * shows a toast.
     */
    private void getDashboardSummary() {
        showProgressDialog();
        JsonObject headerObject = new JsonObject();
        // loginInfo must already be set by initView, or this line throws a NullPointerException.
        headerObject.addProperty("user_id", loginInfo.getEmpl_id());
        headerObject.addProperty("date", selectedDate);

        RestClient.get().getDashboardCount(headerObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.e("getDashboardCount : ", String.valueOf(response.body()));
                    // Dismissing before parsing means the spinner closes even when the parsing
                    // below throws into the catch.
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equals("1")) {

                            Type listType = new TypeToken<ArrayList<PlantCount>>() {
                            }.getType();
                            arrPlants = new ArrayList<>();
                            // getJSONArray throws when "data" is missing or is not an array; the
                            // catch then only prints the trace, and the plants of the earlier
                            // request stay on screen.
                            arrPlants = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), listType);
                            // An empty "data" array clears the list shown for the earlier date.
                            setSummaryAdapter();
                        } else if (jsonObject.getString("status").equals("2")) {
                            // Status "2" only clears preferences through SharedObjects; the list,
                            // the subtitle and any open dialogs are left as they are.
                            sharedObjects.removeAllPreferenceOnLogout(DashboardSummaryActivity.this);
                        } else {
                            // The empty list clears the plants of the earlier date before the
                            // alert.
                            arrPlants = new ArrayList<>();
                            setSummaryAdapter();
                            SharedObjects.showAlertDialog(DashboardSummaryActivity.this, getString(R.string.dashboard_summary), jsonObject.getString("message"));
                        }
                    } else {
                        // A non-2xx HTTP reply empties the list the same way, but shows a generic
                        // toast instead of a server message.
                        arrPlants = new ArrayList<>();
                        setSummaryAdapter();
                        Toast.makeText(DashboardSummaryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Here arrPlants and the adapter are left unchanged, so the earlier counts stay
                // listed while the subtitle may already show a newly picked date.
                Log.e("getDashboardCount : ", "Error");
                dismissProgressDialog();
                Toast.makeText(DashboardSummaryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the RecyclerView adapter for a non-empty list, with this activity as the
     * count-click listener, and clears the list for an empty one.
     */
    private void setSummaryAdapter() {
        if (arrPlants.size() > 0) {
            summaryCountAdapter = new SummaryCountAdapter(arrPlants, this, this);
            rvDashboardSummary.setAdapter(summaryCountAdapter);
        } else {
            rvDashboardSummary.setAdapter(null);
        }
    }

    /**
     * Creates sharedObjects, which the status "2" branch of getDashboardSummary also uses.
     */
    private void initView() {
        sharedObjects = new SharedObjects(this);
        loginInfo = sharedObjects.getUserInfo();
        rvDashboardSummary = findViewById(R.id.rvDashboardSummary);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. When the activity came from a notification,
        // MainActivityUFO is then started so the user lands on the home screen instead of leaving
        // the app.
        super.onBackPressed();
        if (!TextUtils.isEmpty(fromIntent)) {
            Intent intent = new Intent(DashboardSummaryActivity.this, MainActivityUFO.class);
            // CLEAR_TOP removes activities above an existing MainActivityUFO instance, and
            // NEW_TASK lets it start from this context as the root of a task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }


    /**
     * Each call creates a new dialog and overwrites progressDialog. Two requests in flight
     * therefore leave dismissProgressDialog able to close only the later dialog. The dialog is
     * cancelable, so back hides it without stopping the request.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Must follow at least one showProgressDialog call, because progressDialog is null until then.
     */
    public void dismissProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Builds a non-cancelable, full-width dialog with the plant name as its title and either its
     * present or absent employees. An empty list sets no adapter, so only the title and subtitle
     * show. ivBack or the back key closes the dialog.
     */
    public void showPlantSummary(final PlantCount plantCount, final boolean isPresentList) {
        final Dialog dialogArea = new Dialog(this);
        dialogArea.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogArea.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogArea.setContentView(R.layout.dialog_emp_list);
        dialogArea.setCancelable(false);

        Window window = dialogArea.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        // A dimAmount of 0.80 darkens the content behind the dialog to 80 percent, while the
        // cleared blur flag stops any blur.
        wlp.dimAmount = 0.80f;
        window.setAttributes(wlp);
        dialogArea.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final ImageView ivBack = dialogArea.findViewById(R.id.ivBack);
        final TextView txtTitle = dialogArea.findViewById(R.id.txtTitle);
        final TextView txtSubTitle = dialogArea.findViewById(R.id.txtSubTitle);
        RecyclerView rvEmplist = dialogArea.findViewById(R.id.rvEmplist);

        txtTitle.setText(plantCount.getName().toUpperCase());
        ArrayList<PresentEmp> arrEmps = new ArrayList<>();
        if (isPresentList) {
            txtSubTitle.setText(getResources().getString(R.string.present_emp));
            arrEmps = plantCount.getArrPresent();
        } else {
            txtSubTitle.setText(getResources().getString(R.string.absent_emp));
            arrEmps = plantCount.getArrAbsent();
        }

        if (arrEmps.size() > 0) {
            EmpListAdapter empListAdapter = new EmpListAdapter(arrEmps, this, isPresentList);
            empListAdapter.setOnItemClickListener(new EmpListAdapter.OnItemClickListener() {
                @Override
                public void onImageClickListener(String imageUrl) {
                    // The URL can be null or empty, because EmpListAdapter forwards it unchecked;
                    // nothing is shown when newInstanceForImagelink returns null.
                    ImagesDialogFragment imagesDialogFragment = ImagesDialogFragment.newInstanceForImagelink(imageUrl);
                    if (imagesDialogFragment != null) {
                        imagesDialogFragment.show(getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
                    }
                }
            });
            rvEmplist.setAdapter(empListAdapter);
        }


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogArea.dismiss();
            }
        });

        // onKey returns true for every key, so all key events are consumed and only back closes
        // the dialog, since setCancelable(false) is set above.
        dialogArea.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogArea.dismiss();
                }
                return true;
            }
        });

        dialogArea.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard_summary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_datepicker) {
            showDatePickerDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPresentClickListener(int position, PlantCount plantCount) {
        showPlantSummary(plantCount, true);
    }

    @Override
    public void onAbsentClickListener(int position, PlantCount plantCount) {
        showPlantSummary(plantCount, false);
    }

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
        dialogDate.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final DatePicker datePicker = dialogDate.findViewById(R.id.datePicker);
        // Setting the maximum to now keeps future days from being picked.
        datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());

        Button btnDismissDate = dialogDate.findViewById(R.id.btnDismissDate);
        btnDismissDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = datePicker.getDayOfMonth();
                // DatePicker months start at zero, so adding one turns January's 0 into 1.
                int month = datePicker.getMonth() + 1;
                int year = datePicker.getYear();
                String displayDate = SharedObjects.pad(day) + "-" + SharedObjects.pad(month) + "-" + year;
                // The subtitle is shown day-month-year, while the request uses year-month-day; the
                // same three numbers feed both strings.
                selectedDate = year + "-" + SharedObjects.pad(month) + "-" + SharedObjects.pad(day);
                toolbar.setSubtitle(displayDate);
                // Unlike onCreate, no connectivity check runs here; an offline request ends in
                // onFailure with the generic toast. Closing the dialog without the button leaves
                // selectedDate as it was.
                getDashboardSummary();
                dialogDate.dismiss();
            }
        });
        dialogDate.show();
    }
}
