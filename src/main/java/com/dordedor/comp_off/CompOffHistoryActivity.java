/*
 * Loads and shows the signed-in user's comp-off history. onCreate sets up the toolbar, stores the
 * optional FROM_NOTIFICATION extra and calls initView, which reads the saved login info and finds
 * the views. If the device is online it then posts the user's id to the compOffHistory endpoint.
 * The response's "status" decides what happens: parse the "result" array into a list for the
 * adapter, call removeAllPreferenceOnLogout, or show an empty list with the server's message. A
 * progress dialog is shown before the request and dismissed in both callbacks, and back navigation
 * reopens MainActivityUFO when the screen came from a notification.
 */
package com.dordedor.comp_off;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dordedor.R;
import com.dordedor.bean.CompOffHistoryBean;
import com.dordedor.bean.LoginBean;
import com.dordedor.home.MainActivityUFO;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CompOffHistoryActivity extends AppCompatActivity implements CompOffHistoryAdapter.OnItemClickListener {
    Toolbar toolbar;
    LoginBean.Result loginInfo;
    SharedObjects sharedObjects;
    /**
     * fromIntent holds the FROM_NOTIFICATION extra. When it stays empty, onBackPressed only
     * finishes this activity.
     */
    String fromIntent = "", selectedDate = "";
    private ProgressDialog progressDialog;
    /**
     * Null until the first response arrives. Each status "1" or unknown-status response replaces
     * it, and setCompOffHistoryAdapter reads it.
     */
    ArrayList<CompOffHistoryBean> arrCompOffHistory;
    CompOffHistoryAdapter compOffHistoryAdapter;
    LinearLayout llEmpty;
    RelativeLayout llMain;
    private RecyclerView rvCompOffHistory;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comp_off_history);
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
        if (getIntent() != null && getIntent().hasExtra(AppConstants.FROM_NOTIFICATION)) {
            fromIntent = getIntent().getStringExtra(AppConstants.FROM_NOTIFICATION);
        }
        // Must run before the request, because getCompOffHistory reads loginInfo and
        // setCompOffHistoryAdapter uses the views found here.
        initView();
        if (SharedObjects.isNetworkConnected(this)) {
            getCompOffHistory();
        } else {
            SharedObjects.showAlertDialog(CompOffHistoryActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }

    }

    /**
     * Sends the JSON body {"user_id": <empl_id>} asynchronously. Retrofit runs the callbacks on
     * the main thread, so they can touch views directly.
     */
    private void getCompOffHistory() {
        showProgressDialog();
        JsonObject js = new JsonObject();
        js.addProperty("user_id", loginInfo.getEmpl_id());
        RestClient.get().compOffHistory(js).enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.e("compOffHistory : ", String.valueOf(response.body()));
                    // Dismissed before the success check, so the dialog also closes for non-2xx
                    // responses. Those responses leave the list and views unchanged.
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        JSONObject objMain = new JSONObject(response.body().toString());
                        // getString throws JSONException when "status" is missing. The catch below
                        // only logs it.
                        if (objMain.getString("status").equals("1")) {
                            arrCompOffHistory = new ArrayList<>();
                            Type type = new TypeToken<ArrayList<CompOffHistoryBean>>() {
                            }.getType();
                            // The "result" array is turned back into text and parsed by Gson into
                            // beans. This replaces the empty list created just above.
                            arrCompOffHistory = new Gson().fromJson(objMain.getJSONArray("result").toString(), type);
                            setCompOffHistoryAdapter();
                        } else if (objMain.getString("status").equals("2")) {
                            // Status "2" does not update the list. It only calls
                            // removeAllPreferenceOnLogout, and the activity stays open.
                            sharedObjects.removeAllPreferenceOnLogout(CompOffHistoryActivity.this);
                        } else {
                            // For any other status, an empty list makes setCompOffHistoryAdapter
                            // show the empty layout before the server's message appears.
                            arrCompOffHistory = new ArrayList<>();
                            setCompOffHistoryAdapter();
                            SharedObjects.showAlertDialog(CompOffHistoryActivity.this, getString(R.string.dashboard_summary), objMain.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("compOffHistory : ", "Error");
                dismissProgressDialog();
                Toast.makeText(CompOffHistoryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A non-empty list gets a new adapter bound to the RecyclerView. An empty list only switches
     * to the empty layout, and any earlier adapter stays attached but hidden.
     */
    private void setCompOffHistoryAdapter() {
        if (arrCompOffHistory.size() > 0) {
            compOffHistoryAdapter = new CompOffHistoryAdapter(arrCompOffHistory, CompOffHistoryActivity.this, this);
            rvCompOffHistory.setAdapter(compOffHistoryAdapter);
            showList(true);
        } else {
            showList(false);
        }

    }

    /**
     * Keeps the two layouts mutually exclusive: true shows the list and hides the empty view,
     * false does the reverse.
     */
    private void showList(boolean flag) {
        llEmpty.setVisibility(flag ? View.GONE : View.VISIBLE);
        llMain.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        sharedObjects = new SharedObjects(this);
        loginInfo = sharedObjects.getUserInfo();
        // The RecyclerView is looked up by the rvOvertimeHistory id.
        rvCompOffHistory = findViewById(R.id.rvOvertimeHistory);
        llEmpty = findViewById(R.id.llEmpty);
        llMain = findViewById(R.id.llMain);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!TextUtils.isEmpty(fromIntent)) {
            Intent i = new Intent(this, MainActivityUFO.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Creates a new dialog on each call and overwrites the field. Because it is cancelable, the
     * user can close it while the request is still running.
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
     * Precondition: showProgressDialog must have run first, otherwise progressDialog is null.
     */
    public void dismissProgressDialog() {
        if (progressDialog.isShowing()
        )
            progressDialog.dismiss();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
