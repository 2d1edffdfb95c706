/*
 * Loads the office list into a spinner, tracks the device location through
 * MyLocationManagerGoogleApi, and on save sends the selected office's id, the latest location and
 * the typed radius to the server. The office request and the location updates both start in
 * onCreate and arrive independently. Choosing an office copies its stored radius into the field.
 * On a status "1" reply to the update the screen closes, and on status "2" the saved preferences
 * are cleared. Location updates are stopped in onDestroy.
 */
package com.dordedor.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dordedor.R;
import com.dordedor.bean.OfficeOrClientBean;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.LocationUpdateListener;
import com.dordedor.utils.MyLocationManagerGoogleApi;
import com.dordedor.utils.SharedObjects;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lets an admin move an office to the current location and set its radius.
 */
public class UpdateOfficeActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, LocationUpdateListener {

    Toolbar toolbar;
    Spinner spnOffice;
    TextView txtCurrentLocation;
    EditText edtRadius;
    Button btnSave;
    SharedObjects sharedObjects;
    MyLocationManagerGoogleApi myLocationManager;
    /**
     * Stays null until the first location callback. Save refuses to send until then, and after
     * that it sends the most recent fix.
     */
    Location mCurrentLocation;
    /**
     * Spinner positions match this list one to one, because setOfficeAdapter builds the names from
     * it in the same order.
     */
    ArrayList<OfficeOrClientBean.Result> arrOffices = new ArrayList<>();
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_office);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.update_office_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sharedObjects = new SharedObjects(this);
        spnOffice = findViewById(R.id.spnOffice);
        txtCurrentLocation = findViewById(R.id.txtCurrentLocation);
        edtRadius = findViewById(R.id.edtRadius);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        spnOffice.setOnItemSelectedListener(this);

        if (SharedObjects.isNetworkConnected(this)) {
            getAllOffices();
        } else {
            SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }
        // Location tracking starts whether or not the office list could be requested, so a
        // location can arrive before any office is listed.
        myLocationManager = new MyLocationManagerGoogleApi(this);
        myLocationManager.startLocation(this);
    }

    private void getAllOffices() {
        showProgressDialog();
        RestClient.get().getAllOffices().enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            OfficeOrClientBean bean = new Gson().fromJson(response.body().toString(), OfficeOrClientBean.class);
                            arrOffices = bean.getResult() != null ? bean.getResult() : new ArrayList<OfficeOrClientBean.Result>();
                        } else if (status.equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(UpdateOfficeActivity.this);
                            // Returning skips setOfficeAdapter, so the spinner stays empty.
                            return;
                        } else {
                            arrOffices = new ArrayList<>();
                            SharedObjects.showAlertDialog(UpdateOfficeActivity.this, getString(R.string.update_office_title), jsonObject.getString("message"));
                        }
                        // Runs for status "1" and for other statuses, not for "2". With another
                        // status the list was just emptied, so the spinner is cleared. An HTTP
                        // error never reaches this line, and the spinner keeps its previous
                        // contents.
                        setOfficeAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissProgressDialog();
                Toast.makeText(UpdateOfficeActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setOfficeAdapter() {
        ArrayList<String> names = new ArrayList<>();
        for (OfficeOrClientBean.Result office : arrOffices) {
            names.add(office.getClient_name());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Once a non-empty adapter is set, the spinner selects position 0 and calls
        // onItemSelected, which fills the radius from the first office.
        spnOffice.setAdapter(adapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Overwrites whatever was typed and clears any earlier radius error, so switching offices
        // discards unsaved edits.
        edtRadius.setText(arrOffices.get(position).getRadius());
        edtRadius.setError(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btnSave) {
            return;
        }
        String radius = edtRadius.getText().toString().trim();
        // Returns INVALID_POSITION (-1) when nothing is selected, which the range check below
        // rejects.
        int position = spnOffice.getSelectedItemPosition();
        // The checks run in order: network, selected office, location, radius. Only the first one
        // that fails shows a message.
        if (!SharedObjects.isNetworkConnected(this)) {
            SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        } else if (position < 0 || position >= arrOffices.size()) {
            Toast.makeText(this, getString(R.string.update_office_select), Toast.LENGTH_SHORT).show();
        } else if (mCurrentLocation == null) {
            Toast.makeText(this, getString(R.string.cannot_fetch_location), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(radius) || !TextUtils.isDigitsOnly(radius) || Integer.parseInt(radius) <= 0) {
            edtRadius.setError(getString(R.string.update_office_enter_radius));
            edtRadius.requestFocus();
        } else {
            updateOffice(arrOffices.get(position), radius);
        }
    }

    private void updateOffice(OfficeOrClientBean.Result office, String radius) {
        showProgressDialog();
        // The button stays disabled until either callback re-enables it, so repeated taps cannot
        // send the same update twice.
        btnSave.setEnabled(false);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("office_id", office.getId());
        // The coordinates are sent as the decimal strings of the fix held at the moment of the
        // tap; later location updates do not change this request.
        jsonObject.addProperty("latitude", String.valueOf(mCurrentLocation.getLatitude()));
        jsonObject.addProperty("longitude", String.valueOf(mCurrentLocation.getLongitude()));
        jsonObject.addProperty("radius", radius);
        RestClient.get().updateOffice(jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissProgressDialog();
                btnSave.setEnabled(true);
                try {
                    if (response.isSuccessful()) {
                        JSONObject body = new JSONObject(response.body().toString());
                        String status = body.getString("status");
                        if (status.equals("1")) {
                            Toast.makeText(UpdateOfficeActivity.this, body.getString("message"), Toast.LENGTH_SHORT).show();
                            // The screen closes only on success. Every other outcome leaves the
                            // form open with its values so the user can try again.
                            finish();
                        } else if (status.equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(UpdateOfficeActivity.this);
                        } else {
                            SharedObjects.showAlertDialog(UpdateOfficeActivity.this, getString(R.string.update_office_title), body.getString("message"));
                        }
                    } else {
                        // An HTTP error shows the generic message; server-side statuses are shown
                        // in the branches above.
                        Toast.makeText(UpdateOfficeActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissProgressDialog();
                btnSave.setEnabled(true);
                Toast.makeText(UpdateOfficeActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLocationUpdateListener(Location location) {
        // Each update overwrites the previous fix. The label shows the raw double values of
        // latitude and longitude.
        mCurrentLocation = location;
        txtCurrentLocation.setText(getString(R.string.update_office_lat_long,
                String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the location-settings request. OK clears the global refusal flag
        // and restarts updates. Cancel sets the flag and shows the settings dialog again.
        if (requestCode == MyLocationManagerGoogleApi.REQUEST_LOCATION_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                AppConstants.USER_DISAGREE_LOCATION = false;
                myLocationManager.startLocation(this);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AppConstants.USER_DISAGREE_LOCATION = true;
                myLocationManager.showLocationSettingDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops updates before the activity is torn down so no callback reaches a destroyed
        // screen.
        if (myLocationManager != null)
            myLocationManager.stopLocation();
        super.onDestroy();
    }

    public void showProgressDialog() {
        // Each call makes a new dialog and keeps only the latest in progressDialog, which is the
        // one dismissProgressDialog closes.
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
