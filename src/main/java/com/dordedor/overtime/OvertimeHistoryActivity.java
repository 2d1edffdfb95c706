/*
 * Fetches the signed-in employee's overtime records from the overtimeHistory endpoint and shows
 * them in rvOvertime, or shows txtEmpty when there are none. onCreate loads the login info from
 * SharedObjects and calls getOvertimeHistory only when a network is present. The response callback
 * replaces arrOvertime, and setOvertimeAdapter rebuilds the adapter and switches between the list
 * and the empty text. A progress dialog is shown for the request and closed in both callbacks.
 */
package com.dordedor.overtime;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dordedor.R;
import com.dordedor.bean.CompOffBean;
import com.dordedor.bean.LoginBean;
import com.dordedor.comp_off.CompOfflistAdapter;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.SharedObjects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the signed-in employee's overtime days (date, hours worked, comp-off earned) through
 * CompOfflistAdapter.
 */
public class OvertimeHistoryActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView rvOvertime;
    TextView txtEmpty;
    SharedObjects sharedObjects;
    LoginBean.Result loginInfo;
    /**
     * Replaced, not mutated, by each response, and setOvertimeAdapter builds a fresh adapter over
     * the current reference.
     */
    ArrayList<CompOffBean> arrOvertime = new ArrayList<>();
    CompOfflistAdapter compOfflistAdapter;
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overtime_history);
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
        sharedObjects = new SharedObjects(this);
        loginInfo = sharedObjects.getUserInfo();
        rvOvertime = findViewById(R.id.rvOvertime);
        txtEmpty = findViewById(R.id.txtEmpty);

        // When offline, only an alert appears: no adapter is set, so the list and the empty text
        // keep their layout state.
        if (SharedObjects.isNetworkConnected(this)) {
            getOvertimeHistory();
        } else {
            SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }
    }

    /**
     * Posts {"user_id": empl_id}. Status "1" lists "result", "2" logs out, any other status
     * empties the list and shows the message.
     */
    private void getOvertimeHistory() {
        showProgressDialog();
        JsonObject js = new JsonObject();
        js.addProperty("user_id", loginInfo.getEmpl_id());
        RestClient.get().overtimeHistory(js).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Dismissed before parsing, so a parse error, which is caught below, still leaves
                // no spinner on screen.
                dismissProgressDialog();
                try {
                    Log.e("overtimeHistory : ", String.valueOf(response.body()));
                    // A non-success HTTP code falls through without any change, so the list keeps
                    // whatever it showed before.
                    if (response.isSuccessful()) {
                        JSONObject objMain = new JSONObject(response.body().toString());
                        if (objMain.getString("status").equals("1")) {
                            // optJSONArray gives null when "result" is missing or is not an array;
                            // that becomes an empty list, and the screen shows the empty text.
                            JSONArray result = objMain.optJSONArray("result");
                            arrOvertime = result == null ? new ArrayList<CompOffBean>()
                                    : new Gson().<ArrayList<CompOffBean>>fromJson(result.toString(), new TypeToken<ArrayList<CompOffBean>>() {
                            }.getType());
                            setOvertimeAdapter();
                        } else if (objMain.getString("status").equals("2")) {
                            // Status "2" clears the stored preferences through SharedObjects and
                            // leaves the list untouched.
                            sharedObjects.removeAllPreferenceOnLogout(OvertimeHistoryActivity.this);
                        } else {
                            arrOvertime = new ArrayList<>();
                            setOvertimeAdapter();
                            SharedObjects.showAlertDialog(OvertimeHistoryActivity.this, getString(R.string.scr_overtime_title), objMain.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    // A missing "status" or "message" key, or a body that is not a JSON object,
                    // throws above and is only printed, so the screen stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A transport failure shows a toast but does not redraw the list.
                dismissProgressDialog();
                Toast.makeText(OvertimeHistoryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setOvertimeAdapter() {
        compOfflistAdapter = new CompOfflistAdapter(arrOvertime, this);
        rvOvertime.setAdapter(compOfflistAdapter);
        rvOvertime.setVisibility(arrOvertime.size() > 0 ? View.VISIBLE : View.GONE);
        txtEmpty.setVisibility(arrOvertime.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Each call creates a new dialog and keeps only the newest one in progressDialog, which is the
     * one dismissProgressDialog closes. The dialog is cancelable, so the back key closes it while
     * the request carries on.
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
