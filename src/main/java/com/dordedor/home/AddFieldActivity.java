/*
 * Collects a new client record (name, address, contact person, state, city, GPS fix and one camera
 * photo) and posts it to the server. onCreate wires the views, loads the state list when online
 * and starts location updates. Choosing a state fetches its cities, and each fetch refills its
 * spinner and clears the selections that depend on it. Fixes arrive through
 * onLocationUpdateListener into mCurrentLocation, which both the address button and the submit
 * button need. Picked photos go into imageList, and the first is base64-encoded into imageBase64,
 * which also marks whether a photo exists.
 */
package com.dordedor.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dordedor.R;
import com.dordedor.bean.CityBean;
import com.dordedor.bean.FieldImage;
import com.dordedor.bean.LoginBean;
import com.dordedor.bean.StateBean;
import com.dordedor.image_overview.ImagesDialogFragment;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.EqualSpacingItemDecoration;
import com.dordedor.utils.LocationAddress;
import com.dordedor.utils.LocationUpdateListener;
import com.dordedor.utils.MyLocationManagerGoogleApi;
import com.dordedor.utils.SharedObjects;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the click listener for every button and image registered in initView, and as the
 * location callback target for MyLocationManagerGoogleApi, so one onClick switch and one
 * onLocationUpdateListener serve the whole screen.
 */
public class AddFieldActivity extends AppCompatActivity implements View.OnClickListener, LocationUpdateListener {

    Toolbar toolbar;
    ImageView ivDelete,ivcat;
    RecyclerView RvImages;
    Spinner spnOfficeState, spnOfficeCity;
    ArrayAdapter<String> adapterSpnOfficeState, adapterSpnOfficeCity;
    /**
     * Holds the state rows from the last getStates response. Spinner positions index into this
     * list, so it must be the same list the state adapter was built from.
     */
    ArrayList<StateBean.Result> arrOfficeState = new ArrayList<>();
    ArrayList<CityBean.Result> arrOfficeCity = new ArrayList<>();
    /**
     * Names of the chosen state and city, sent as-is in addClient. They stay empty until the
     * spinners report a selection, and are reset to empty whenever their adapters are rebuilt.
     */
    String officeState = "", officeCity = "";
    FloatingActionButton fabGetAddress, fabGetContact;
    ProgressBar progress;
    MaterialEditText edtClientName, edtClientAddress, edtContactPersonName, edtContactPersonMobile;
    Button btnOk, btnCancel;
    MyLocationManagerGoogleApi myLocationManager;
    /**
     * Latest fix from the location manager, or null until the first update arrives. Submitting and
     * address lookup both refuse to run while it is null.
     */
    public Location mCurrentLocation;
    SharedObjects sharedObjects;
    LoginBean.Result loginInfo;
    /**
     * Only the most recently created dialog is kept here, because showProgressDialog replaces the
     * reference on every call.
     */
    private ProgressDialog progressDialog;

    /**
     * Request code given to startActivityForResult for the contacts picker; onActivityResult
     * matches on it to read the chosen phone row.
     */
    private static final int REQUEST_IMAGE_CODE = 12345;
    private final static int PICK_CONTACT = 12;
    private String TAG = "AddField";
    /**
     * Captured photos in order of capture. Entry 0 is the one encoded as the attachment.
     */
    ArrayList<FieldImage> imageList = new ArrayList<>();
    FieldImageAdapter fieldImageAdapter;
    /**
     * Base64 text of the first captured photo, sent as the attachment. An empty string means no
     * photo, and the ivcat tap uses this to choose between opening the camera and showing the
     * photo.
     */
    String imageBase64 = "";
    /**
     * Wraps the base context with Calligraphy so that custom fonts declared in layouts are applied
     * to this screen's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_field);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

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
        initView();
        if (!SharedObjects.isNetworkConnected(this)) {
            SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        } else {
            getStates();
        }
        startLocationUpdates();
    }

    /**
     * Looks up every view and registers this activity as the click listener. The signed-in user's
     * info is read here because addClient later sends its id as created_by. The image list is
     * recreated before the adapter is bound to it, so the adapter and the field share one list.
     */
    private void initView() {
        sharedObjects = new SharedObjects(this);
        loginInfo = sharedObjects.getUserInfo();
        ivDelete = findViewById(R.id.ivDelete);
        ivcat = findViewById(R.id.ivcat);
        ivDelete.setOnClickListener(this);
        ivcat.setOnClickListener(this);
        RvImages = findViewById(R.id.RvImages);
        spnOfficeState = findViewById(R.id.spnOfficeState);
        spnOfficeCity = findViewById(R.id.spnOfficeCity);
        fabGetAddress = findViewById(R.id.fabGetAddress);
        fabGetAddress.setOnClickListener(this);
        progress = findViewById(R.id.progress);
        edtClientName = findViewById(R.id.edtClientName);
        edtClientAddress = findViewById(R.id.edtClientAddress);
        edtContactPersonName = findViewById(R.id.edtContactPersonName);
        edtContactPersonMobile = findViewById(R.id.edtContactPersonMobile);
        fabGetContact = findViewById(R.id.fabGetContact);
        fabGetContact.setOnClickListener(this);
        btnOk = findViewById(R.id.btnOk);
        btnCancel = findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        imageList=new ArrayList<>();
        BindImageAdapter();
    }
    /**
     * Builds the photo grid adapter over imageList and handles its two callbacks: tapping a tile
     * and deleting one. The spacing decoration adds 20 between cells in grid mode.
     */
    private void BindImageAdapter() {
        fieldImageAdapter = new FieldImageAdapter(imageList, this);
        fieldImageAdapter.setOnImageItemClickListener(new FieldImageAdapter.OnImageItemClickListener() {
            @Override
            public void onImageItemClickListener(int position, FieldImage image) {
                // Tapping still works while the list holds up to five entries, so a sixth capture
                // is possible. Once six are held, any tap only shows the limit message. A null
                // image is treated as the add tile and opens the camera, and a real image opens a
                // full-size viewer on its file.
                if (imageList.size() <= 5) {
                    if (image == null) {
                        ImagePicker.cameraOnly().start(AddFieldActivity.this);
                    } else {
                        ImagesDialogFragment imagesDialogFragment = ImagesDialogFragment.newInstance(new File(image.getLink()));
                        if (imagesDialogFragment != null) {
                            imagesDialogFragment.show(getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
                        }
                    }
                } else {
                    Toast.makeText(AddFieldActivity.this, getResources().getString(R.string.capture_images_validation),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemDeleteClickListener(int position, FieldImage image) {
                // Removes by adapter position, then redraws the whole grid. The attachment is
                // encoded again from the new entry 0, or cleared with the last image.
                imageList.remove(position);
                imageBase64 = imageList.isEmpty() ? "" : AppConstants.getBase64FromPath(imageList.get(0).getLink());
                fieldImageAdapter.notifyDataSetChanged();
            }
        });

        RvImages.setAdapter(fieldImageAdapter);
        RvImages.addItemDecoration(new EqualSpacingItemDecoration(20, EqualSpacingItemDecoration.GRID));
    }
    /**
     * Fits as many 85 dp columns as the grid's current width allows. For example, with a width of
     * 1080 px and a density of 3.0, one cell is 255 px, and 1080 / 255 = 4.23, which floors to 4
     * columns. The cast requires the RecyclerView's layout manager to be a GridLayoutManager.
     */
    public void calculateCellSize(){
        int size = (int) Math.floor(RvImages.getWidth() / convertDPToPixels(85));
        GridLayoutManager layoutManager = (GridLayoutManager) RvImages.getLayoutManager();
        layoutManager.setSpanCount(size);
    }
    /**
     * Converts density-independent pixels to physical pixels using the default display's density.
     * For example, 85 dp on a density of 2.0 gives 170.0 px.
     */
    public float convertDPToPixels(int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return dp * displayMetrics.density;
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case MyLocationManagerGoogleApi.REQUEST_LOCATION_SETTINGS:
                // If the user accepts, the flag is cleared and updates restart. If the user
                // declines, the flag is set and the settings dialog is shown again, so the user is
                // asked until they agree. Other result codes are ignored.
                switch (resultCode) {
                    case RESULT_OK:
                        Log.e(TAG, "User agreed to make required location settings changes.");
                        AppConstants.USER_DISAGREE_LOCATION = false;
                        myLocationManager.startLocation(this);
                        break;
                    case RESULT_CANCELED:
                        Log.e(TAG, "User chose not to make required location settings changes.");
                        AppConstants.USER_DISAGREE_LOCATION = true;
                        myLocationManager.showLocationSettingDialog();
                        break;
                }
                break;
            // Both request codes are handled as image picker results.
            // Only the first returned image is used.
            case 553:
            case REQUEST_IMAGE_CODE:
                if (resultCode == RESULT_OK) {
                    List<Image> images = ImagePicker.getImages(data);
                    if (images.size() > 0) {
                        // The preview in ivcat shows the new photo, with the add icon as
                        // placeholder and fallback. The attachment is then encoded from entry 0 of
                        // the list rather than from this new photo, so once a photo exists, later
                        // captures do not replace the attachment.
                        Picasso.with(this).load(new File(images.get(0).getPath())).error(R.drawable.ic_add).placeholder(R.drawable.ic_add).into(ivcat);
                        imageList.add(new FieldImage(0, images.get(0).getPath()));
                        ivDelete.setVisibility(View.VISIBLE);
                        imageBase64 = AppConstants.getBase64FromPath(imageList.get(0).getLink());
                    }
                }
                break;
            case PICK_CONTACT:
                if (resultCode == RESULT_OK) {

                    // Queries the picked phone row and reads its number and display name from the
                    // first row of the cursor.
                    Uri contactData = data.getData();

                    Cursor c = getContentResolver().query(contactData, null, null, null, null);

                    c.moveToFirst();

                    int phoneColumnIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    int nameColumnIndex = c
                            .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);

                    Log.d("phone number", c.getString(phoneColumnIndex));
                    Log.d("Name", c.getString(nameColumnIndex));

                    String phoneNumber = c.getString(phoneColumnIndex);
                    String contactName = c.getString(nameColumnIndex);
                    // Dashes are stripped from the number, so "98-7654-3210" becomes "9876543210".
                    // This keeps the text digits-only for the length check on submit.
                    if (phoneNumber != null && phoneNumber.contains("-")) {
                        phoneNumber = phoneNumber.replace("-", "");
                    }
                    c.close();

                    edtContactPersonMobile.setText(phoneNumber);
                    // The picked name is used only when the name field is blank, so a name the
                    // user has typed is kept while the number is always replaced.
                    if (edtContactPersonName.getText().toString().trim().equals("")) {
                        edtContactPersonName.setText(contactName);
                    }
                }
                break;
        }
    }


    @Override
    public void onLocationUpdateListener(Location mCurrentLocation) {
        this.mCurrentLocation = mCurrentLocation;
        Log.e("New Current : ", " Latitude is " + mCurrentLocation.getLatitude() + " Longitude is " + mCurrentLocation.getLongitude());
    }

    /**
     * Creates a new location manager each time and starts it with this activity as the listener.
     * onBackPressed and onDestroy stop it through the same field.
     */
    protected void startLocationUpdates() {
        myLocationManager = new MyLocationManagerGoogleApi(this);
        myLocationManager.startLocation(this);
    }

    @Override
    public void onBackPressed() {
        // Location updates are stopped here as well as in onDestroy. Calling finish after super
        // makes sure the screen closes even when back is triggered from code, such as after a
        // successful submit.
        super.onBackPressed();
        if (myLocationManager != null)
            myLocationManager.stopLocation();
        finish();
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed without back, as on rotation, also stops its location updates.
        if (myLocationManager != null)
            myLocationManager.stopLocation();
        super.onDestroy();
    }


    /**
     * Loads every state for the office spinner. A status of "1" fills the list from the response
     * (an absent result gives an empty list), "2" clears stored preferences through
     * removeAllPreferenceOnLogout, and any other status empties the list and shows the server
     * message.
     */
    private void getStates() {
        showProgressDialog();
        RestClient.get().getStates().enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                try {
                    AddFieldActivity.this.dismissProgressDialog();
                    Log.e("getStates : ", response.body().toString());
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equals("1")) {
                            StateBean stateBean = new Gson().fromJson(response.body().toString(), StateBean.class);
                            if (stateBean.getResult() != null) {
                                arrOfficeState = stateBean.getResult();
                            } else {
                                arrOfficeState = new ArrayList<>();
                            }
                        } else if (jsonObject.getString("status").equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(AddFieldActivity.this);
                        } else {
                            arrOfficeState = new ArrayList<>();
                            Toast.makeText(AddFieldActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        // The spinner is rebuilt on each successful HTTP response, whatever the
                        // status. Parse or other errors are caught and only printed, which leaves
                        // the spinner as it was.
                        setStateAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A network failure still installs an empty adapter, so the spinner and the
                // selected names are reset rather than left unset.
                arrOfficeState = new ArrayList<>();
                setStateAdapter();
                AddFieldActivity.this.dismissProgressDialog();
                Log.e("getStates : ", "Error");
            }
        });
    }

    /**
     * Clears both selected names, then shows the states through an ArrayAdapter, which labels each
     * row with the item's toString().
     */
    private void setStateAdapter() {
        officeState = "";
        officeCity = "";
            adapterSpnOfficeState = new ArrayAdapter(this, R.layout.itemview_spinner, arrOfficeState);
            spnOfficeState.setAdapter(adapterSpnOfficeState);
            spnOfficeState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Selecting a state, including the initial selection the spinner reports after
                    // its adapter is set, immediately requests that state's cities. The state list
                    // therefore drives the city list with no extra step.
                    if (arrOfficeState != null && arrOfficeState.size() > 0) {
                        officeState = arrOfficeState.get(position).getState();
                        Log.e("officeState", officeState);
                        getCity(officeState);
                    } else {
                        officeState = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
    }

    private void getCity(String state) {
        // Any dialog still open from getStates is closed before a new one is created, because
        // showProgressDialog overwrites the only reference to it.
        dismissProgressDialog();
        showProgressDialog();
        JsonObject requestObj = new JsonObject();
        requestObj.addProperty("state", state);
        // Posts a body of the form {"state": name} and handles the response with the same status
        // rules as getStates: "1" fills the list, "2" clears preferences, anything else empties
        // the list and shows the message.
        RestClient.post().getCity(requestObj).enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                try {
                    AddFieldActivity.this.dismissProgressDialog();
                    Log.e("getCity : ", response.body().toString());
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equals("1")) {
                            CityBean cityBean = new Gson().fromJson(response.body().toString(), CityBean.class);
                            if (cityBean.getResult() != null) {
                                arrOfficeCity = cityBean.getResult();
                            } else {
                                arrOfficeCity = new ArrayList<>();
                            }
                        } else if (jsonObject.getString("status").equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(AddFieldActivity.this);
                        } else {
                            arrOfficeCity = new ArrayList<>();
                            Toast.makeText(AddFieldActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        setCityAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                arrOfficeCity = new ArrayList<>();
                setCityAdapter();
                AddFieldActivity.this.dismissProgressDialog();
                Log.e("getCity : ", "Error");
            }
        });
    }

    /**
     * Clears the chosen city and rebuilds the city spinner from arrOfficeCity. The city is set
     * again only when the spinner reports a selection from a non-empty list.
     */
    private void setCityAdapter() {
        officeCity = "";
            adapterSpnOfficeCity = new ArrayAdapter(this, R.layout.itemview_spinner, arrOfficeCity);
            spnOfficeCity.setAdapter(adapterSpnOfficeCity);
            spnOfficeCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (arrOfficeCity != null && arrOfficeCity.size() > 0) {
                        officeCity = arrOfficeCity.get(position).getCity();
                        Log.e("officeCity", officeCity);
                    } else {
                        officeCity = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
    }

    /**
     * The OK button is disabled while the request is in flight so a second tap cannot send a
     * duplicate client. It is enabled again on every response and on failure. The caller must make
     * sure mCurrentLocation is not null, because its coordinates are read here directly.
     */
    private void addClient() {
        btnOk.setEnabled(false);
        showProgressDialog();
        JsonObject requestObj = new JsonObject();
        requestObj.addProperty("office_type", "6"); // hard coded value
        requestObj.addProperty("client_type", "2");
        requestObj.addProperty("state", officeState);
        requestObj.addProperty("city", officeCity);
        requestObj.addProperty("client_name", edtClientName.getText().toString().trim());
        requestObj.addProperty("address", edtClientAddress.getText().toString().trim());
        requestObj.addProperty("latitude", mCurrentLocation.getLatitude());
        requestObj.addProperty("longitude", mCurrentLocation.getLongitude());
        requestObj.addProperty("created_by", loginInfo.getId());
        // Only the first captured photo is sent, as base64 text. When that photo was deleted, the
        // text comes from the photo that took its place.
        requestObj.addProperty("attechment", imageBase64);
        requestObj.addProperty("contact_person_name", edtContactPersonName.getText().toString().trim());
        requestObj.addProperty("contact_person_mobile_number",  edtContactPersonMobile.getText().toString().trim());
        RestClient.post().addClient(requestObj).enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                try {
                    btnOk.setEnabled(true);
                    Log.e("addClient ", String.valueOf(response.body()));
                    AddFieldActivity.this.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // On status "1" the server message is shown and the screen closes through
                        // onBackPressed, which also stops location updates. Status "2" clears
                        // preferences, and any other status shows the server message in an alert
                        // and leaves the form open for correction.
                        if (jsonObject.getString("status").equals("1")) {
                            Toast.makeText(AddFieldActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        } else if (jsonObject.getString("status").equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(AddFieldActivity.this);
                        } else {
                            SharedObjects.showAlertDialog(AddFieldActivity.this, getString(R.string.add_field), jsonObject.getString("message"));
                        }
                    } else {
                        Toast.makeText(AddFieldActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                AddFieldActivity.this.dismissProgressDialog();
                btnOk.setEnabled(true);
                Toast.makeText(AddFieldActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each call builds and shows a new dialog. Because it is cancelable, the user can dismiss it
     * with back while a request runs, and the callback's later dismiss call then does nothing.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Must be called only after showProgressDialog, since the field is read without a null check.
     * Only the most recently shown dialog is closed.
     */
    public void dismissProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Submitting needs a network connection and a location fix. The fields are then
            // checked in order, and only the first one that fails gets an error. A mobile number
            // shorter than 10 characters is rejected, so "98765" fails. At least one captured
            // photo is also required before addClient runs.
            case R.id.btnOk:
                if (SharedObjects.isNetworkConnected(this)) {
                    if (mCurrentLocation != null) {
                        if (TextUtils.isEmpty(edtClientName.getText().toString().trim()))
                            edtClientName.setError(getString(R.string.enter_client_name));
                        else if (TextUtils.isEmpty(edtClientAddress.getText().toString().trim()))
                            edtClientAddress.setError(getString(R.string.enter_client_address));
                        else if (TextUtils.isEmpty(edtContactPersonName.getText().toString().trim()))
                            edtContactPersonName.setError(getString(R.string.enter_contact_person_name));
                        else if (TextUtils.isEmpty(edtContactPersonMobile.getText().toString().trim()))
                            edtContactPersonMobile.setError(getString(R.string.enter_contact_person_number));
                        else if (edtContactPersonMobile.getText().toString().length() < 10)
                            edtContactPersonMobile.setError(getString(R.string.enter_enter_valid_mobile_number));
                        else if (imageList.size() == 0)
                            Toast.makeText(getApplicationContext(), getString(R.string.please_capture_an_image),
                                    Toast.LENGTH_SHORT).show();
                        else {
                            addClient();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.cannot_fetch_location),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));
                }
                break;
            case R.id.btnCancel:
                onBackPressed();
                break;
            // The address is looked up at once from the current coordinates. The 1.5 second delay
            // only keeps the progress bar visible before the text is placed in the field, which
            // was cleared when the tap began.
            case R.id.fabGetAddress:
                if (SharedObjects.isNetworkConnected(this)) {
                    progress.setVisibility(View.VISIBLE);
                    edtClientAddress.setText("");
                    if (mCurrentLocation != null) {
                        final String address = LocationAddress.getAddress(
                                mCurrentLocation.getLatitude(),
                                mCurrentLocation.getLongitude(), this);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                edtClientAddress.setText(address);
                                progress.setVisibility(View.GONE);
                            }
                        }, 1500);
                    } else {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getString(R.string.cannot_fetch_location),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title), getString(R.string.err_internet));
                }
                break;
            case R.id.fabGetContact:
                // Opens the system picker over phone rows, so the returned URI points to a single
                // number that onActivityResult can read from.
                intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, PICK_CONTACT);
                break;
            case R.id.ivDelete:
                // Clears the preview and the attachment, and puts a new empty list in imageList.
                // After this, a tap on ivcat opens the camera again, because imageBase64 is empty.
                ivcat.setImageBitmap(null);
                ivDelete.setVisibility(View.GONE);
                imageList = new ArrayList<>();

                imageBase64 = "";
                break;
            case R.id.ivcat:
                // An empty attachment means no photo is held, so the camera opens. Otherwise the
                // first captured photo is shown full size in a dialog.
                if (imageBase64.equals(""))
                    ImagePicker.cameraOnly().start(this);
                else {
                    ImagesDialogFragment imagesDialogFragment = ImagesDialogFragment.newInstance(new File(imageList.get(0).getLink()));
                    if (imagesDialogFragment != null) {
                        imagesDialogFragment.show(getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
                    }
                }
                break;
        }
    }

}
