/*
 * Decides at launch whether to skip sign-in; otherwise it takes a user name and password, posts
 * them through RestClient, and on success stores the user in SharedObjects' preferences before
 * opening MainActivityUFO. onCreate reads two preferences, USER_INFO and STATUS, and login writes
 * exactly those two, so after one successful sign-in later launches go straight to the home
 * screen. attemptLogin validates the fields and checks the network before login runs.
 * showProgressDialog and dismissProgressDialog bracket the request and share the progressDialog
 * field.
 */
package com.dordedor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dordedor.bean.LoginBean;
import com.dordedor.home.MainActivityUFO;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Launcher. A stored, logged-in user goes straight to the home; anyone else signs in here with
 * user name and password.
 */
public class LoginActivity extends AppCompatActivity {

    MaterialEditText edtUserName, edtPassword;
    Button btnLogin;
    SharedObjects sharedObjects;
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context here, before any layout is inflated, so the views
        // created in onCreate pick up the configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedObjects = new SharedObjects(this);
        // Both conditions must hold: a non-empty stored user and STATUS equal to STATUS_LOGIN. The
        // early return skips setContentView, so the view fields stay null on that path.
        if (!TextUtils.isEmpty(sharedObjects.preferencesEditor.getPreference(AppConstants.USER_INFO))
                && AppConstants.STATUS_LOGIN.equals(sharedObjects.preferencesEditor.getPreference(AppConstants.STATUS))) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        edtUserName = findViewById(R.id.edtUserName);
        edtPassword = findViewById(R.id.edtPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        // The user name is trimmed but the password is not, so spaces in the password are sent as
        // typed. The user name is checked first, so when both fields are empty only its error
        // shows.
        String userName = edtUserName.getText().toString().trim();
        String password = edtPassword.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            edtUserName.setError(getString(R.string.scr_err_user_name));
            edtUserName.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            edtPassword.setError(getString(R.string.scr_err_password));
            edtPassword.requestFocus();
        } else if (SharedObjects.isNetworkConnected(this)) {
            login(userName, password);
        } else {
            SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }
    }

    /**
     * Status "1" stores "result" as the user (Gson JSON of LoginBean.Result) and marks the status
     * logged in; any other status shows the server's message.
     */
    private void login(String userName, String password) {
        showProgressDialog();
        // The request body is the JSON object {"username": ..., "password": ...}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", userName);
        jsonObject.addProperty("password", password);
        RestClient.get().login(jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The dialog is dismissed before parsing, so it closes whether the status is good,
                // bad or the parse throws.
                dismissProgressDialog();
                try {
                    Log.e("login : ", String.valueOf(response.body()));
                    // Only a 2xx reply is read; any other reply ends here with only the dialog
                    // closed.
                    if (response.isSuccessful()) {
                        // The Gson JsonElement is turned back into text and parsed with org.json.
                        // A missing "status", "result" or "message" key throws JSONException,
                        // which the catch below swallows.
                        JSONObject objMain = new JSONObject(response.body().toString());
                        if (objMain.getString("status").equals("1")) {
                            // "result" passes through LoginBean.Result and back to Gson JSON, so
                            // the stored user keeps only the fields that class declares.
                            LoginBean.Result user = new Gson().fromJson(objMain.getJSONObject("result").toString(), LoginBean.Result.class);
                            sharedObjects.preferencesEditor.setPreference(AppConstants.USER_INFO, new Gson().toJson(user));
                            // STATUS is written after USER_INFO; the check in onCreate needs both
                            // to skip this screen.
                            sharedObjects.preferencesEditor.setPreference(AppConstants.STATUS, AppConstants.STATUS_LOGIN);
                            openHome();
                        } else {
                            SharedObjects.showAlertDialog(LoginActivity.this, getString(R.string.scr_login_title), objMain.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Runs on transport errors or when the reply cannot be converted; nothing is
                // stored.
                dismissProgressDialog();
                Toast.makeText(LoginActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openHome() {
        startActivity(new Intent(this, MainActivityUFO.class));
        finish();
    }

    public void showProgressDialog() {
        // A new dialog replaces the field on every call. Because it is cancelable, the user can
        // dismiss it while the request keeps running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // The null check covers a dismiss before any dialog was shown, and isShowing avoids
        // dismissing one the user already cancelled.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
