/*
 * Runs the employee attendance screen. It works out which office or field client the user is at,
 * takes a camera selfie and posts a clock-in with the current location, address, range flag and
 * optional visit details. onCreate binds the views and asks the server for the last clock-in; once
 * permissions allow, it starts the camera, a Bluetooth beacon scan and location updates. Location
 * fixes are reverse-geocoded and, in office mode, matched against each office's radius; a beacon
 * hit matches an office by MAC address and from then on blocks location matching. The selection
 * lives in shared fields that the dialogs, matchers and reset methods write and clockIn reads, and
 * a punch requests a picture 1500 ms before clockIn reads the selfie that onPicture stored in
 * preferences.
 */
package com.dordedor.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.dordedor.R;
import com.dordedor.bean.CheckClockInBean;
import com.dordedor.bean.FieldImage;
import com.dordedor.bean.LoginBean;
import com.dordedor.bean.OfficeOrClientBean;
import com.dordedor.bean.ReverseGeoBean;
import com.dordedor.image_overview.ImagesDialogFragment;
import com.dordedor.retrofit.RestClient;
import com.dordedor.sweetdialog.SweetAlertDialog;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.LocationUpdateListener;
import com.dordedor.utils.MyLocationManagerGoogleApi;
import com.dordedor.utils.SharedObjects;
import com.dordedor.utils.SimpleDividerItemDecoration;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;
import com.ufobeaconsdk.callback.OnFailureListener;
import com.ufobeaconsdk.callback.OnScanSuccessListener;
import com.ufobeaconsdk.callback.OnSuccessListener;
import com.ufobeaconsdk.main.UFOBeaconManager;
import com.ufobeaconsdk.main.UFODevice;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.toptas.fancyshowcase.FancyShowCaseView;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own click listener for every view wired in initView and in the field dialog,
 * its own map callback and its own location listener, so one onClick switch and one
 * onActivityResult switch serve all of them.
 */
public class AttendanceActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, OnMapReadyCallback, LocationUpdateListener {

    /**
     * Request code for the contact picker started by fabGetContact; onActivityResult matches it to
     * fill the contact fields of the field dialog.
     */
    private static final int PICK_CONTACT = 12;
    /**
     * Rebuilt by setOfficeClientAdapter each time a non-empty list is shown; the search box
     * filters whichever instance is current.
     */
    OfficeAdapter officeAdapter;
    Toolbar toolbar;
    /**
     * Default Bluetooth adapter; startScan turns it on when it is off, and a successful stopScan
     * turns it off again.
     */
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Beacon scanner created in initView; its scan hits flow into onBeaconsInRangeChange and then
     * setOfficeUsingBeacon.
     */
    UFOBeaconManager ufoBeaconManager;
    CardView cardPunchView;
    TextView txtUserName, txtRange, txtOfficeName, txtOfficeAddress, txtClockInDetail, txtAddress, txtSelection, txtLastClockIn, txtSelectedOffice, txtNoRecord;
    FloatingActionButton fabAddOffice, fabAddField;
    CircleImageView imgUser, imgPreview;
    /**
     * Read once from preferences in initView; supplies the employee id, state, city and unit for
     * requests, plus the is_field and admin flags that shape the screen.
     */
    LoginBean.Result loginInfo;
    ProgressBar progressBarOfficeDialog;
    SharedObjects sharedObjects;
    LinearLayout llPunch, llCircle;
    /**
     * Sent to the server as in_range "1" or "0". Set by setOfficeByLocation, by a tap in the
     * office list and by a beacon match; cleared by the resets. resetFieldParameter does not touch
     * it.
     */
    boolean isWithinRange = false;
    private CameraView camera;
    /**
     * Guards against registering a second CameraListener, since each registered listener would
     * call onPicture for the same shot.
     */
    private boolean isCameraListenerAdded = false;
    /**
     * Last captured picture, mirrored when the device reports exactly two cameras; it is shown in
     * imgPreview and encoded into preferences.
     */
    Bitmap mainbitmap;
    TextView txtLoadMoreOffice;
    private GoogleMap mMap;
    Dialog dialogArea, dialogOffice;
    /**
     * Replaced by a new map on every scan hit, so it only ever holds the device from the latest
     * hit.
     */
    protected Map<String, UFODevice> mBeaconsInRange = new HashMap<>();
    /**
     * Beacons sorted nearest first by onBeaconsInRangeChange; setOfficeUsingBeacon reads only
     * index 0.
     */
    private ArrayList<UFODevice> arrBeacons = new ArrayList<>();
    /**
     * Full office or client list from the last successful request.
     */
    ArrayList<OfficeOrClientBean.Result> arrOfficeClient = new ArrayList<>();
    /**
     * List that the adapter, the location and beacon matchers and the punch checks all read. After
     * a successful load it is the same object as arrOfficeClient.
     */
    ArrayList<OfficeOrClientBean.Result> arrOfficeClientTemp = new ArrayList<>();
    MaterialEditText edtSearch;
    /**
     * Main-thread handler; the scan callback posts the beacon list handling through it.
     */
    Handler mHandler = new Handler();
    /**
     * Latest fix from onLocationUpdateListener. It stays null until the first fix arrives, and
     * while it is null punching is refused.
     */
    public Location mCurrentLocation;

    /**
     * clientId is the id of the chosen office or client, sent as client_id; an empty value blocks
     * a punch. clockInId holds the id from the last check or clock-in response.
     */
    String clockInId = "", clientId = "", beaconName = "", batteryLevel = "";
    /**
     * Details of the last clock-in as returned by checkClockInOut.
     */
    String clockInClientId, clockInClientType, clockInLat, clockInLong;
    /**
     * Range radius in meters, shared by every matcher. A distance counts as in range only when its
     * rounded value is strictly below it, and it falls back to 50 when a place gives no integer
     * radius.
     */
    private static int RADIUS = 50;

    /**
     * Position 0 is office mode and position 1 is field mode; the position decides client_type "1"
     * or "2", the punch path and which reset runs.
     */
    ToggleSwitch toogleOfficeOrField;
    Switch switchOfficeField;
    CheckBox cbOnTour;
    private ProgressDialog progressDialog;
    private String address = "";
    MyLocationManagerGoogleApi myLocationManager;
    private String TAG = "Attendance";
    RecyclerView rvOffice;
    ImageView ivcat, ivDelete;
    FloatingActionButton fabGetContact;
    /**
     * Visit reason and Base64 client photo from the field dialog; both are sent with the next
     * clock-in and cleared after its response.
     */
    String reasonToVisitField = "", imageBase64 = "";
    /**
     * Place currently chosen by a list tap, location match or beacon match; null when nothing is
     * chosen.
     */
    OfficeOrClientBean.Result selectedOfficeBean;
    MaterialEditText edtContactPersonName, edtContactPersonMobile;
    /**
     * Contact person values copied from the field dialog on Yes and cleared by
     * resetFieldParameter.
     */
    String contact_person_name = "", contact_person_mobile_number = "";
    /**
     * Photos picked for a field visit. Each pick appends an entry, while only entry 0 is encoded,
     * previewed and opened in the viewer.
     */
    ArrayList<FieldImage> imageList = new ArrayList<>();


    /**
     * Wraps the base context with Calligraphy so that its fonts are applied to the views this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The order matters here: initView must run first because it loads loginInfo and binds the
     * views that checkClockInOut, the profile image and the permission path use. With no network,
     * neither the clock-in status nor the camera, beacon scan or location updates are started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        // Keeps the soft keyboard hidden when the screen opens, even with edit fields in the
        // dialogs.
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

        // Creates the beacon manager and sets the initial office or field mode from the login data
        // before anything reads them.
        initView();
        if (SharedObjects.isNetworkConnected(AttendanceActivity.this)) {

            checkClockInOut();
        } else {
            SharedObjects.showAlertDialog(AttendanceActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }
        // The map arrives asynchronously in onMapReady; each later location update calls
        // onMapReady again, so the marker follows the user.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        imgUser.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_user_avatar));
        // The default avatar is set first so it stays visible when the profile URL is empty or
        // Picasso fails to load it.
        if (!loginInfo.getProfile().equals("")) {
            Picasso.with(AttendanceActivity.this).load(loginInfo.getProfile()).error(R.drawable.ic_user_avatar).placeholder(R.drawable.ic_user_avatar).resize(100, 100).into(imgUser);
        }
        txtUserName.setText(loginInfo.getDisplay_name());

        if (SharedObjects.isNetworkConnected(AttendanceActivity.this)) {


            // On API 23 and above the four runtime permissions must be granted before the camera,
            // scan and location start; below that, permissions come with installation, so
            // everything starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermission();
            } else {
                initCamera();
                startScan();
                if (camera != null)
                    camera.start();

                startLocationUpdates();
            }

        } else {
            SharedObjects.showAlertDialog(AttendanceActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }

    }

    /**
     * Builds a new selection dialog on each call and fills it from whatever list is already
     * loaded. The request that onClick fires just before calls setOfficeClientAdapter again when
     * it returns, and because rvOffice now exists the list refreshes inside the open dialog.
     */
    private void showOfficeSelectionDialog() {

        dialogOffice = new Dialog(this);
        dialogOffice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOffice.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        dialogOffice.setContentView(R.layout.dialog_office_selection);

        // Not cancelable, so the dialog closes only through imgClose or by tapping an entry.
        dialogOffice.setCancelable(false);
        Window window = dialogOffice.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Centered, full width, with the background dimmed to 0.8 and the blur flag cleared.
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        wlp.dimAmount = 0.8f;
        window.setAttributes(wlp);
        dialogOffice.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        txtLoadMoreOffice = dialogOffice.findViewById(R.id.txtLoadMoreOffice);

        TextView txtTitle = dialogOffice.findViewById(R.id.txtTitle);
        // Only the title differs by mode; the load-more link is hidden in both.
        if (toogleOfficeOrField.getCheckedTogglePosition() == 0) {
            txtTitle.setText("Select Office");
            txtLoadMoreOffice.setVisibility(View.GONE);
        } else {
            txtTitle.setText("Select Field");
            txtLoadMoreOffice.setVisibility(View.GONE);
        }

        progressBarOfficeDialog = dialogOffice.findViewById(R.id.progressBarOfficeDialog);
        progressBarOfficeDialog.setVisibility(View.GONE);
        edtSearch = dialogOffice.findViewById(R.id.edtSearch);
        rvOffice = dialogOffice.findViewById(R.id.rvOffice);
        txtNoRecord = dialogOffice.findViewById(R.id.txtNoRecord);
        // Each dialog has a new RecyclerView, so the divider is added once per list.
        rvOffice.addItemDecoration(new SimpleDividerItemDecoration(AttendanceActivity.this));
        // The search key only hides the keyboard; the filtering itself is done by the text watcher
        // below.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SharedObjects.hideKeyboard(edtSearch, AttendanceActivity.this);
                    return true;
                }
                return false;
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

                // officeAdapter is null until a non-empty list has been shown, and until then
                // typing filters nothing.
                if (officeAdapter != null) {
                    officeAdapter.getFilter().filter(arg0.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });
        // Fills the new RecyclerView from the current list; setOfficeClientAdapter had returned
        // early until rvOffice was bound just above.
        setOfficeClientAdapter();
        ImageView imgClose = dialogOffice.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogOffice.dismiss();
            }
        });

        // Tapping load-more only hides the link.
        txtLoadMoreOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtLoadMoreOffice.setVisibility(View.GONE);
            }
        });

        dialogOffice.show();
    }

    /**
     * Releases the camera and stops location updates; a camera error is logged so the rest of the
     * teardown still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (camera != null) {
                camera.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (myLocationManager != null)
            myLocationManager.stopLocation();
        super.onDestroy();
    }

    /**
     * Restarts the camera preview that onPause stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume: ", "Yes");
        if (camera != null)
            camera.start();
    }

    /**
     * Runs when the activity becomes visible again, for example after the contact picker, the
     * image picker or the add screens. When the field dialog was built earlier and is no longer
     * showing, the current mode's selection is reset and its list refetched.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (camera != null)
            camera.start();

        // A null dialogArea means the field dialog was never opened in this activity, so nothing
        // is reset.
        if (dialogArea == null) {
        } else {
            if (!dialogArea.isShowing()) {
                if (toogleOfficeOrField.getCheckedTogglePosition() == 0) {
                    resetOffice();
                } else {
                    resetField();
                }
                Log.e("onStart: ", "Yes");
            }
        }

    }

    /**
     * Clears the whole selection, shows the add-field button and reloads the field clients ("2").
     * Unlike resetOffice, it does not restart the beacon scan.
     */
    private void resetField() {
        scanBeaconName = "";
        selectedOfficeBean = null;
        isFromBeacon = false;
        isWithinRange = false;
        clientId = "";
        setInRange(isWithinRange);
        fabAddField.setVisibility(View.VISIBLE);
        getOfficeOrClient("2");
        txtSelectedOffice.setText(getString(R.string.select_field));
    }

    /**
     * Clears the selection and restarts the beacon scan. It also reloads the offices ("1"), whose
     * successful response runs setOfficeByLocation to pick an office in radius.
     */
    private void resetOffice() {
        scanBeaconName = "";
        selectedOfficeBean = null;
        isFromBeacon = false;
        isWithinRange = false;
        clientId = "";
        setInRange(isWithinRange);
        startScan();
        fabAddField.setVisibility(View.GONE);
        getOfficeOrClient("1");
        txtSelectedOffice.setText(getString(R.string.select_office));
    }

    /**
     * Asks for storage, phone state, fine location and camera together. onSameThread delivers the
     * callbacks on the calling thread, here the main thread.
     */
    private void requestPermission() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    // Two independent checks: everything starts only when all four permissions are
                    // granted, and the settings dialog appears when any permission was permanently
                    // denied. A plain denial does neither, so nothing starts.
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            Log.e("Permissions", "All permissions are granted!");
                            initCamera();
                            startScan();
                            if (camera != null)
                                camera.start();
                            startLocationUpdates();
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }

                    // Continues the request without showing any explanation to the user.
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Creates the beacon manager and shared helpers, loads the login data, binds every view and
     * registers this activity as the click listener for the punch, preview, selection, switch,
     * checkbox and add buttons.
     */
    private void initView() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ufoBeaconManager = new UFOBeaconManager(this);
        sharedObjects = new SharedObjects(AttendanceActivity.this);
        loginInfo = sharedObjects.getUserInfo();
        cardPunchView = findViewById(R.id.cardPunchView);
        imgUser = findViewById(R.id.imgUser);
        txtUserName = findViewById(R.id.txtUserName);
        txtClockInDetail = findViewById(R.id.txtClockInDetail);
        txtRange = findViewById(R.id.txtRange);
        txtLastClockIn = findViewById(R.id.txtLastClockIn);
        txtOfficeName = findViewById(R.id.txtOfficeName);
        txtOfficeAddress = findViewById(R.id.txtOfficeAddress);
        txtAddress = findViewById(R.id.txtAddress);
        fabAddOffice = findViewById(R.id.fabAddOffice);
        fabAddField = findViewById(R.id.fabAddField);
        txtSelection = findViewById(R.id.txtSelection);
        switchOfficeField = findViewById(R.id.switchOfficeField);
        switchOfficeField.setOnClickListener(this);
        fabAddOffice.setOnClickListener(this);
        fabAddField.setOnClickListener(this);

        llCircle = findViewById(R.id.llCircle);
        camera = findViewById(R.id.camera);
        imgPreview = findViewById(R.id.imgPreview);
        imgPreview.setOnClickListener(this);

        llPunch = findViewById(R.id.llPunch);
        llPunch.setOnClickListener(this);
        txtSelectedOffice = findViewById(R.id.txtSelectedOffice);
        txtSelectedOffice.setOnClickListener(this);

        cbOnTour = findViewById(R.id.cbOnTour);
        cbOnTour.setOnClickListener(this);
        toogleOfficeOrField = findViewById(R.id.toogleOfficeOrField);
        // Position 0 being checked means office mode; any other event, including position 0
        // becoming unchecked, resets to field mode.
        toogleOfficeOrField.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                if (position == 0 && isChecked) {
                    resetOffice();
                } else
                    resetField();

                Log.e(TAG, "onToggleSwitchChangeListener: " + position + "-" + isChecked);
            }
        });


        // Users with is_field "1" start in field mode with the add-field button visible; all
        // others start in office mode.
        if (loginInfo.getIs_field().equals("1")) {
            fabAddField.setVisibility(View.VISIBLE);
            toogleOfficeOrField.setCheckedTogglePosition(1);
        } else {
            fabAddField.setVisibility(View.GONE);
            toogleOfficeOrField.setCheckedTogglePosition(0);
        }


    }

    /**
     * Sets the camera facing and, on the first call, the picture listener. It then shows the
     * stored selfie as the preview when one exists, or otherwise hides the preview and shows the
     * one-time face-framing hint.
     */
    private void initCamera() {
        // Devices reporting two or three cameras use the front camera; any other count uses the
        // back camera.
        if (getCameraCount() == 2 || getCameraCount() == 3)
            camera.setFacing(Facing.FRONT);
        else
            camera.setFacing(Facing.BACK);
        camera.setRotation(0);
        // The listener is added once, as initCamera runs again after each picture, after the
        // preview is cleared and after the field dialog is confirmed.
        if (!isCameraListenerAdded) {
            // The flag is set before the listener is added, so a repeated call skips this block.
            isCameraListenerAdded = true;
            camera.addCameraListener(new CameraListener() {
                @Override
                public void onCameraOpened(CameraOptions options) {
                }

                @Override
                public void onPictureTaken(byte[] picture) {
                    onPicture(picture);
                }
            });
        }

        // A stored selfie means the user already took a picture that has not yet been sent or
        // discarded.
        if (!TextUtils.isEmpty(sharedObjects.preferencesEditor.getPreference(AppConstants.USER_IMAGE))) {
            imgPreview.setVisibility(View.VISIBLE);
            // The stored selfie is Base64 text written by onPicture.
            byte[] imageBytes = Base64.decode(sharedObjects.preferencesEditor.getPreference(AppConstants.USER_IMAGE).getBytes(), Base64.DEFAULT);
            Bitmap storedSelfie = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            imgPreview.setImageBitmap(storedSelfie);
        } else {
            imgPreview.setVisibility(View.GONE);
            // IS_FIRST_TIME is written before the hint is shown, so the showcase appears only once
            // per install.
            if (TextUtils.isEmpty(sharedObjects.preferencesEditor.getPreference(AppConstants.IS_FIRST_TIME))) {
                sharedObjects.preferencesEditor.setPreference(AppConstants.IS_FIRST_TIME, "NotFirstTime");
                new FancyShowCaseView.Builder(AttendanceActivity.this)
                        .focusOn(llCircle)
                        .title(getString(R.string.bring_the_face_in_frame))
                        .build()
                        .show();
            }
        }
    }

    /**
     * Decodes the JPEG off the caller's path to a bitmap of at most 500 by 500, shows it and
     * stores it as Base64 text under USER_IMAGE. clockIn sends that text as user_image, and
     * initCamera restores it as the preview.
     */
    private void onPicture(byte[] jpeg) {
        CameraUtils.decodeBitmap(jpeg, 500, 500, new CameraUtils.BitmapCallback() {
            @SuppressLint("WrongThread")
            @Override
            public void onBitmapReady(Bitmap mainBitmap) {
                imgPreview.setVisibility(View.VISIBLE);
                // Only the exact count of two triggers the mirror, so on a three-camera device the
                // front picture is kept as captured.
                if (getCameraCount() == 2) {
                    mainbitmap = flip(mainBitmap);
                } else
                    mainbitmap = mainBitmap;

                imgPreview.setImageBitmap(mainbitmap);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the stored size.
                mainbitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                // DEFAULT flags insert line breaks into the text, and the decode in initCamera
                // uses the same flags.
                String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                sharedObjects.preferencesEditor.setPreference(AppConstants.USER_IMAGE, encoded);
                // Reapplies the camera facing and loads the preview from the selfie just stored.
                initCamera();
            }
        });

    }

    /**
     * Number of cameras reported by the platform, used to choose the facing and whether to mirror
     * the picture.
     */
    public int getCameraCount() {

        return Camera.getNumberOfCameras();

    }


    /**
     * Posts the user's state, city, unit and id with client_type ("1" for offices, "2" for field
     * clients) and replaces both lists with the result. Status "1" loads the list (and for offices
     * tries the location match), "2" ends the session, and anything else empties the lists with
     * the server message. The adapter is refreshed only for a successful HTTP response.
     */
    private void getOfficeOrClient(String clientType) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("client_type", clientType);
        jsonObject.addProperty("state", loginInfo.getState());
        jsonObject.addProperty("city", loginInfo.getCity());
        jsonObject.addProperty("unit", loginInfo.getUnit());
        jsonObject.addProperty("user_id", loginInfo.getEmpl_id());
        jsonObject.addProperty("office_type", "");

        // Runs asynchronously; callers such as the selection dialog show stale data until this
        // returns.
        RestClient.post().getOfficeOrClient(jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {

                        // A missing status key or a null body throws here, and the catch below
                        // leaves the lists as they were.
                        JSONObject responseJson = new JSONObject(response.body().toString());
                        if (responseJson.getString("status").equals("1")) {
                            OfficeOrClientBean officeOrClientBean = new Gson().fromJson(response.body().toString(), OfficeOrClientBean.class);
                            if (officeOrClientBean.getResult() != null) {
                                // After these lines both fields refer to the one list returned by
                                // Gson.
                                arrOfficeClientTemp = new ArrayList<>();
                                arrOfficeClient = new ArrayList<>();
                                arrOfficeClient = officeOrClientBean.getResult();
                                arrOfficeClientTemp = officeOrClientBean.getResult();

                                // Only office lists run the automatic location match; field
                                // clients are always chosen by hand.
                                if (clientType.equalsIgnoreCase("1")) {
                                    setOfficeByLocation();
                                }
                            } else {
                                arrOfficeClient = new ArrayList<>();
                                arrOfficeClientTemp = new ArrayList<>();
                            }
                        } else if (responseJson.getString("status").equals("2")) {
                            // Status "2" is treated as an ended session: every stored preference
                            // is cleared.
                            sharedObjects.removeAllPreferenceOnLogout(AttendanceActivity.this);
                        } else {
                            // Any other status shows the server message near the center of the
                            // screen; both modes use the same toast.
                            arrOfficeClientTemp = new ArrayList<>();
                            arrOfficeClient = new ArrayList<>();
                            if (clientType.equalsIgnoreCase("1")) {
                                Toast toast = Toast.makeText(AttendanceActivity.this, responseJson.getString("message"), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL,0,100);
                                toast.show();
                            } else {
                                Toast toast = Toast.makeText(AttendanceActivity.this, responseJson.getString("message"), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL,0,100);
                                toast.show();
                            }
                        }
                        // Refreshes the open dialog, if any, from the new list;
                        // setOfficeClientAdapter returns early when no dialog was ever built.
                        setOfficeClientAdapter();
                    }
                    Log.e("arrOfficeClient", "" + arrOfficeClientTemp.size());
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            // A network failure empties both lists and refreshes, so an open dialog shows its
            // no-record text.
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("OfficeOrClient : ", "Error");
                dismissProgressDialog();
                arrOfficeClientTemp = new ArrayList<>();
                arrOfficeClient = new ArrayList<>();
                setOfficeClientAdapter();
                Toast.makeText(AttendanceActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * After a 1000 ms delay, walks the offices in list order and stops at the first whose rounded
     * distance from the fix is below its radius, making it the selection. For example, with radius
     * "100", 99.4 m rounds to 99 and matches, while 99.6 m rounds to 100 and does not. Without a
     * fix nothing happens, and a coordinate that is not a number throws NumberFormatException,
     * ending the walk.
     */
    private void setOfficeByLocation() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null fix leaves the selection and badge untouched.
                    if (mCurrentLocation != null) {
                        boolean isInRange = false;
                        for (int i = 0; i < arrOfficeClientTemp.size(); i++) {

                            OfficeOrClientBean.Result officeOrClientBean = arrOfficeClientTemp.get(i);

                            if (!TextUtils.isEmpty(officeOrClientBean.getRadius()) && TextUtils.isDigitsOnly(officeOrClientBean.getRadius())) {
                                // RADIUS is static and is overwritten for every entry the loop
                                // visits, so after the loop it holds the radius of the last entry
                                // checked. That is the matched office when there was a match. A
                                // radius that is not an integer counts as the default 50.
                                RADIUS = Integer.parseInt(officeOrClientBean.getRadius());
                            } else {
                                RADIUS = 50;
                            }
                            // Entries lacking either coordinate are skipped, although the radius
                            // step above still overwrote RADIUS for them.
                            if (!TextUtils.isEmpty(officeOrClientBean.getLatitude()) && !TextUtils.isEmpty(officeOrClientBean.getLongitude())) {
                                double latitude = Double.parseDouble(officeOrClientBean.getLatitude());
                                double longitude = Double.parseDouble(officeOrClientBean.getLongitude());

                                float[] result = new float[1];
                                // Writes the distance in meters between the fix and the office
                                // into result[0].
                                Location.distanceBetween(mCurrentLocation.getLatitude(),
                                        mCurrentLocation.getLongitude(), latitude, longitude, result);
                                float distanceInMeters = result[0];
                                int distance = Math.round(distanceInMeters);
                                // Every entry compared overwrites isWithinRange, so when nothing
                                // matches it ends false from the last comparison.
                                isWithinRange = distance < RADIUS;
                                if (isWithinRange) {
                                    clientId = officeOrClientBean.getId();
                                    selectedOfficeBean = officeOrClientBean;
                                    isInRange = true;
                                    txtSelectedOffice.setText(officeOrClientBean.getClient_name());
                                    setInRange(true);
                                    break;
                                }
                            }
                        }

                        // A choice made earlier by tap or beacon keeps its clientId and
                        // selectedOfficeBean but is flagged out of range, so a punch still sends
                        // that client with in_range "0".
                        if (selectedOfficeBean != null && !isInRange) {
                            isWithinRange = false;
                            setInRange(isWithinRange);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Only updates the badge text and background; callers set isWithinRange separately and keep
     * the two in step.
     */
    private void setInRange(boolean isInRange) {
        txtRange.setText(getString(isInRange ? R.string.in_range : R.string.out_range));
        if (isInRange)
            txtRange.setBackground(ContextCompat.getDrawable(AttendanceActivity.this, R.drawable.status_in_range_new));
        else
            txtRange.setBackground(ContextCompat.getDrawable(AttendanceActivity.this, R.drawable.status_out_range_new));
    }

    /**
     * Binds the current list to the dialog's RecyclerView, or shows the no-record text when the
     * list is empty. It does nothing before the selection dialog has been built, because rvOffice
     * is bound there.
     */
    private void setOfficeClientAdapter() {

        if (rvOffice == null) {
            return;
        }
        if (arrOfficeClientTemp.size() > 0) {
            showData(true);
            // A new adapter on each refresh, which the search watcher then filters.
            officeAdapter = new OfficeAdapter(arrOfficeClientTemp, AttendanceActivity.this);
            rvOffice.setAdapter(officeAdapter);
            // A tap selects the place by hand: it sets the selection, radius and range, then
            // closes the dialog. It does not clear isFromBeacon.
            officeAdapter.setOnItemClickListener(new OfficeAdapter.OnItemClickListener() {
                @Override
                public void onItemClickListener(int position, OfficeOrClientBean.Result officeOrClientBean) {
                    selectedOfficeBean = officeOrClientBean;
                    clientId = officeOrClientBean.getId();
                    // Same radius rule as the location matcher: "75" gives 75, while "", "-5" or
                    // "75.5" give 50.
                    if (!TextUtils.isEmpty(officeOrClientBean.getRadius()) && TextUtils.isDigitsOnly(officeOrClientBean.getRadius())) {
                        RADIUS = Integer.parseInt(officeOrClientBean.getRadius());
                        Log.e("RADIUS", "" + RADIUS);
                    } else {
                        RADIUS = 50;
                    }
                    Log.e("Selected Office : ", officeOrClientBean.getId() + " " + officeOrClientBean.getClient_name());
                    txtSelectedOffice.setText(officeOrClientBean.getClient_name());

                    boolean hasLatLng = !TextUtils.isEmpty(officeOrClientBean.getLatitude()) && !TextUtils.isEmpty(officeOrClientBean.getLongitude());
                    double latitude = hasLatLng ? Double.parseDouble(officeOrClientBean.getLatitude()) : 0;
                    double longitude = hasLatLng ? Double.parseDouble(officeOrClientBean.getLongitude()) : 0;

                    // The range is recomputed only when a fix is known. Without one, isWithinRange
                    // keeps its previous value while the badge stays unchanged. A place without
                    // coordinates is out of range.
                    if (mCurrentLocation != null) {
                        float[] result = new float[1];
                        Location.distanceBetween(mCurrentLocation.getLatitude(),
                                mCurrentLocation.getLongitude(), latitude, longitude, result);
                        float distanceInMeters = result[0];
                        Log.e("distanceInMeters", "" + distanceInMeters);
                        // Rounding decides edge cases: with the default radius of 50, 49.4 m
                        // rounds to 49 and is in range, but 49.5 m rounds to 50 and is out.
                        int distance = Math.round(distanceInMeters);
                        isWithinRange = hasLatLng && distance < RADIUS;
                        Log.e("isWithinRange", "" + isWithinRange);
                        if (isWithinRange) {
                            setInRange(true);
                        } else {
                            setInRange(false);
                        }
                    }

                    // dialogOffice is always set here, since rvOffice came from it.
                    if (dialogOffice.isShowing()) {
                        dialogOffice.dismiss();
                    }

                }
            });
        } else {
            // An empty list also clears scanBeaconName, so the next clock-in sends an empty
            // beacon_name.
            showData(false);
            arrOfficeClientTemp = new ArrayList<>();
            this.scanBeaconName = "";
        }
    }

    /**
     * Switches between the list and the no-record text inside the selection dialog.
     */
    private void showData(boolean isAdapterSet) {
        txtNoRecord.setVisibility(isAdapterSet ? View.GONE : View.VISIBLE);
        rvOffice.setVisibility(isAdapterSet ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches the user's last clock-in and fills the summary card: the time converted from the
     * server format to the display format, the office name and address, and a note when punch_type
     * is "m". It runs from onCreate and again after each successful clock-in.
     */
    private void checkClockInOut() {

        // The request is asynchronous, so the card stays empty until it returns.
        RestClient.get().checkClockIn(loginInfo.getEmpl_id()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.e("checkClockInOut : ", String.valueOf(response.body()));

                    if (response.isSuccessful()) {

                        JSONObject responseJson = new JSONObject(response.body().toString());
                        if (responseJson.getString("status").equals("1")) {
                            CheckClockInBean clockInBean = new Gson().fromJson(response.body().toString(), CheckClockInBean.class);
                            if (clockInBean.getResult() != null) {

                                clockInId = clockInBean.getResult().getId();
                                Log.e("clockInId", clockInId);

                                // Only punch type "m" shows the machine note; any other type hides
                                // it.
                                if (clockInBean.getResult().getPunch_type().equalsIgnoreCase("m")) {
                                    txtClockInDetail.setText("Last clock in by punch machine");
                                    txtClockInDetail.setVisibility(View.VISIBLE);
                                } else {
                                    txtClockInDetail.setVisibility(View.GONE);
                                }
                                // The last clock-in's client, type and coordinates are kept in
                                // fields.
                                clockInClientId = clockInBean.getResult().getClient_id();
                                clockInClientType = clockInBean.getResult().getClient_type();
                                clockInLat = clockInBean.getResult().getLatitude();
                                clockInLong = clockInBean.getResult().getLongitude();
                                // A blank clock-in time leaves the last-clock-in label as it was,
                                // which after a punch is the local time set by submitClockIn.
                                if (!TextUtils.isEmpty(clockInBean.getResult().getClock_in_date_time()))
                                    txtLastClockIn.setText(SharedObjects.convertDateFormat(clockInBean.getResult().getClock_in_date_time(),
                                            AppConstants.DATE_TIME_FORMAT_CLOCK_IN,
                                            AppConstants.DATE_TIME_FORMAT_DISPLAY));

                                try {
                                    // A blank name or address is shown as "-".
                                    String office_name = "-", office_addr = "-";

                                    if (!TextUtils.isEmpty(clockInBean.getResult().getClient_name())) {
                                        office_name = clockInBean.getResult().getClient_name();
                                    }

                                    if (!TextUtils.isEmpty(clockInBean.getResult().getClient_address())) {
                                        office_addr = clockInBean.getResult().getClient_address();
                                    }

                                    txtOfficeName.setText(office_name);
                                    txtOfficeAddress.setText(office_addr);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (responseJson.getString("status").equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(AttendanceActivity.this);
                        } else {
                            txtClockInDetail.setVisibility(View.GONE);
                            Toast.makeText(AttendanceActivity.this, responseJson.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                        // Runs for every successful HTTP response whatever its status: admins with
                        // admin_type "5" get the add-office button and lose the punch card.
                        try {
                            if (loginInfo.getIs_admin().equals("1") && loginInfo.getAdmin_type().equals("5")) {
                                fabAddOffice.setVisibility(View.VISIBLE);
                                cardPunchView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        txtClockInDetail.setVisibility(View.GONE);
                        Toast.makeText(AttendanceActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                txtClockInDetail.setVisibility(View.GONE);
                Log.e("checkClockInOut : ", "Error");
                Toast.makeText(AttendanceActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The base call already finishes the activity; location updates are stopped here as well as in
     * onDestroy.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (myLocationManager != null)
            myLocationManager.stopLocation();
        finish();
    }


    /**
     * Spinner-style selection listener: sets clientId from the entry at the chosen position,
     * provided the list is non-empty.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (arrOfficeClientTemp != null && arrOfficeClientTemp.size() > 0) {
            clientId = arrOfficeClientTemp.get(position).getId();
            double latitude = Double.parseDouble(arrOfficeClientTemp.get(position).getLatitude());
            double longitude = Double.parseDouble(arrOfficeClientTemp.get(position).getLongitude());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Builds and posts the clock-in. The body holds the user, the chosen client, the fix, the
     * geocoded address, the range flag, the stored selfie, the matched beacon name and the
     * field-visit contact and photo. Whatever the response, it resets the field values and
     * re-enables the punch button; only a status "1" removes the stored selfie and refreshes the
     * summary card.
     */
    private void clockIn() {
        // isWithinRange as it stands when the delayed call runs, which a location update or beacon
        // hit in the last 1500 ms may have changed.
        String inRangeFlag = isWithinRange ? "1" : "0";
        Log.e("isWithinRange", "" + isWithinRange + " " + inRangeFlag);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", loginInfo.getEmpl_id());
        jsonObject.addProperty("client_id", clientId);
        // Without a fix, zero coordinates are sent and the "unable to get location" text replaces
        // both the comment and the address, so a typed visit reason is not sent.
        if (mCurrentLocation != null) {
            jsonObject.addProperty("clock_in_latitude", String.valueOf(mCurrentLocation.getLatitude()));
            jsonObject.addProperty("clock_in_longitude", String.valueOf(mCurrentLocation.getLongitude()));
            jsonObject.addProperty("clock_in_comment", reasonToVisitField);
            jsonObject.addProperty("clock_in_address", txtAddress.getText().toString());
        } else {
            jsonObject.addProperty("clock_in_latitude", "0.0");
            jsonObject.addProperty("clock_in_longitude", "0.0");
            jsonObject.addProperty("clock_in_comment", getString(R.string.unable_to_get_latlong));
            jsonObject.addProperty("clock_in_address", getString(R.string.unable_to_get_latlong));
        }

        jsonObject.addProperty("is_mobile_off", "0");
        jsonObject.addProperty("battery_level", batteryLevel);
        jsonObject.addProperty("is_internet_off", "0");
        // The device's current time formatted in the server's clock-in format.
        jsonObject.addProperty("clock_in_date_time", SharedObjects.getTodaysDate(AppConstants.DATE_TIME_FORMAT_CLOCK_IN));
        // Empty when onPicture has not yet stored a picture from this punch's capture.
        jsonObject.addProperty("user_image", sharedObjects.preferencesEditor.getPreference(AppConstants.USER_IMAGE));
        // Empty unless a beacon matched an office since the last reset or stopScan.
        jsonObject.addProperty("beacon_name", scanBeaconName);
        jsonObject.addProperty("in_range", inRangeFlag);
        jsonObject.addProperty("punch_type", "a");
        jsonObject.addProperty("contact_person_name", contact_person_name);
        jsonObject.addProperty("contact_person_mobile_number", contact_person_mobile_number);
        // Empty in office mode, or in field mode when compressing the picked photo failed.
        jsonObject.addProperty("client_image", imageBase64);

        // Writes the request body to a log file whose name is the current time's text form
        // followed by clockin.txt.
        AppConstants.logClockInRequest(AttendanceActivity.this, Calendar.getInstance().getTime() + "clockin.txt", jsonObject.toString());
        // showProgressDialog replaces the field with a new dialog, so the one already opened by
        // the field dialog's Yes must be closed first or it would stay on screen with nothing able
        // to dismiss it.
        dismissProgressDialog();
        showProgressDialog();
        // Asynchronous; the punch button stays disabled until one of the callbacks below
        // re-enables it.
        RestClient.get().clockIn(jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.e("clockIn ", String.valueOf(response.body()));

                    // These resets run before the status is read, so even a rejected punch
                    // requires a new selection and a refilled field dialog.
                    dismissProgressDialog();
                    reasonToVisitField = "";
                    llPunch.setEnabled(true);

                    // Clears the client and field data and marks the badge out of range, but
                    // leaves isWithinRange as it was.
                    resetFieldParameter();
                    if (response.isSuccessful()) {
                        JSONObject responseJson = new JSONObject(response.body().toString());

                        if (responseJson.getString("status").equals("1")) {

                            // The new clock-in id comes from the result field of the response.
                            clockInId = responseJson.getString("result");
                            // Because resetFieldParameter does not change isWithinRange, this
                            // normally matches the in_range value that was sent: in range shows
                            // the success alert, out of range asks the user to punch again.
                            if (isWithinRange) {
                                showSweetAlert("", "Your attendance is marked successfully", 2);
                            } else {
                                showSweetAlert("", "Please punch again", 1);
                            }
                            // The selfie is consumed only on success, so the next punch needs a
                            // new picture. On error statuses it stays stored, and initCamera shows
                            // it again.
                            sharedObjects.preferencesEditor.removeSinglePreference(AppConstants.USER_IMAGE);
                            // Stores punch as "out" in preferences after a successful clock-in.
                            sharedObjects.preferencesEditor.setPreference("punch", "out");
                            // Refreshes the summary card with the clock-in just recorded.
                            checkClockInOut();
                            imgPreview.setVisibility(View.GONE);
                        } else if (responseJson.getString("status").equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(AttendanceActivity.this);
                        } else {
                            showSweetAlert("", responseJson.getString("message"), 1);
                        }
                    } else {
                        showSweetAlert("", getString(R.string.something_went_wrong), 3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A network failure resets the field data and hides the preview, but keeps the stored
            // selfie in preferences.
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.toString());
                dismissProgressDialog();
                resetFieldParameter();
                reasonToVisitField = "";
                llPunch.setEnabled(true);
                imgPreview.setVisibility(View.GONE);
                showSweetAlert("", getString(R.string.something_went_wrong), 3);
            }
        });
    }

    /**
     * Clears everything tied to one punch: the client, the chosen place, the contact details, the
     * visit reason and the photo. isWithinRange, isFromBeacon and scanBeaconName are not cleared
     * here.
     */
    private void resetFieldParameter() {
        imageList = new ArrayList<>();
        contact_person_name = "";
        contact_person_mobile_number = "";
        imageBase64 = "";
        reasonToVisitField = "";
        clientId = "";
        selectedOfficeBean = null;

        // Each mode puts its own prompt on the label and marks the badge out of range.
        if (toogleOfficeOrField.getCheckedTogglePosition() == 0) {
            txtSelectedOffice.setText(getString(R.string.select_office));
            setInRange(false);
        } else {
            txtSelectedOffice.setText(getString(R.string.select_field));
            setInRange(false);
        }

    }

    /**
     * Shows a one-button alert that closes itself. Callers here pass type 2 after attendance is
     * marked, 1 for a retry or server rejection message and 3 for request failures.
     */
    public void showSweetAlert(String title, String message, int type) {
        new SweetAlertDialog(AttendanceActivity.this, type)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText(getString(R.string.close))
                .showCancelButton(false)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();

                    }
                }).show();
    }

    /**
     * One dispatcher for every view that registered this activity as its listener, including the
     * dialog views bound in showFieldPunchInDialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the phone-number picker; the chosen row is read in onActivityResult under
            // PICK_CONTACT.
            case R.id.fabGetContact:
                Intent contactIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactIntent, PICK_CONTACT);
                break;
            // The switch changes mode on its own checked state, not on the toggle: checked loads
            // field clients, unchecked loads offices and restores the admin or punch layout. In
            // both cases the chosen client is dropped first.
            case R.id.switchOfficeField:
                // Clears the chosen client before the mode changes so a punch cannot send a client
                // from the other list.
                clientId = "";
                if (SharedObjects.isNetworkConnected(AttendanceActivity.this)) {
                    if (switchOfficeField.isChecked()) {
                        cbOnTour.setVisibility(View.GONE);
                        txtSelection.setText(getString(R.string.field_mode));
                        txtSelectedOffice.setText(getString(R.string.select_field));
                        getOfficeOrClient("2");
                        fabAddOffice.setVisibility(View.GONE);
                        fabAddField.setVisibility(View.VISIBLE);
                    } else {
                        cbOnTour.setVisibility(View.VISIBLE);
                        txtSelection.setText(getString(R.string.office_mode));
                        txtSelectedOffice.setText(getString(R.string.select_office));
                        getOfficeOrClient("1");
                        fabAddField.setVisibility(View.GONE);
                        if (loginInfo.getIs_admin().equals("1") && loginInfo.getAdmin_type().equals("5")) {
                            fabAddOffice.setVisibility(View.VISIBLE);
                            cardPunchView.setVisibility(View.GONE);
                            fabAddField.setVisibility(View.GONE);
                        } else {
                            fabAddOffice.setVisibility(View.GONE);
                            cardPunchView.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    SharedObjects.showAlertDialog(AttendanceActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
                }

                break;
            case R.id.fabAddOffice:
                startActivity(new Intent(AttendanceActivity.this, UpdateOfficeActivity.class));
                break;
            case R.id.fabAddField:
                startActivity(new Intent(AttendanceActivity.this, AddFieldActivity.class));
                break;

            // Refreshes the list for the toggle's mode and opens the selection dialog at once. The
            // dialog first shows the list already loaded and updates when the request returns.
            case R.id.txtSelectedOffice:
                if (SharedObjects.isNetworkConnected(AttendanceActivity.this)) {
                    if (toogleOfficeOrField.getCheckedTogglePosition() == 1) {
                        getOfficeOrClient("2");
                        fabAddField.setVisibility(View.VISIBLE);
                    } else {
                        getOfficeOrClient("1");
                        fabAddField.setVisibility(View.GONE);
                    }
                    showOfficeSelectionDialog();
                } else {
                    SharedObjects.showAlertDialog(AttendanceActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
                }

                break;

            // A punch needs network, a fix, a loaded list and a chosen client. In office mode the
            // picture is taken and the clock-in submitted directly; in field mode the visit dialog
            // opens first.
            case R.id.llPunch:
                try {
                    if (SharedObjects.isNetworkConnected(AttendanceActivity.this)) {
                        if (mCurrentLocation != null) {
                            // The bean is built with type "in", which selects the submitting
                            // branch below.
                            ReverseGeoBean geoBean = new ReverseGeoBean(mCurrentLocation, "in"); // type in

                            // Office mode punches straight away with the client chosen by tap,
                            // location or beacon.
                            if (arrOfficeClientTemp.size() > 0 && toogleOfficeOrField.getCheckedTogglePosition() == 0 && !TextUtils.isEmpty(clientId)) {
                                // Disabled to block double punches until the clock-in response, or
                                // a failure path, re-enables it.
                                llPunch.setEnabled(false);
                                // Capture is asynchronous: onPicture stores the selfie later,
                                // while submitClockIn delays clockIn by 1500 ms before the stored
                                // image is read.
                                camera.capturePicture();
                                if (geoBean.getType().equalsIgnoreCase("out")) {
                                } else if (geoBean.getType().equalsIgnoreCase("in")) {
                                    submitClockIn();
                                }
                            } else if (arrOfficeClientTemp.size() > 0 && toogleOfficeOrField.getCheckedTogglePosition() == 1 && !TextUtils.isEmpty(clientId)) {
                                // Field mode collects the visit details first; the dialog's Yes
                                // button then takes the picture and submits.
                                showFieldPunchInDialog(geoBean);
                            } else
                                Toast.makeText(getApplicationContext(), getString(R.string.please_select_off_clie_off), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getApplicationContext(), getString(R.string.cannot_fetch_location), Toast.LENGTH_SHORT).show();
                    } else {
                        SharedObjects.showAlertDialog(AttendanceActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.cbOnTour:
                if (!SharedObjects.isNetworkConnected(AttendanceActivity.this)) {
                    SharedObjects.showAlertDialog(AttendanceActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));
                }
                break;

            // Tapping the preview discards the stored selfie and hides it, so the next punch sends
            // a newly captured picture.
            case R.id.imgPreview:
                imgPreview.setVisibility(View.GONE);
                sharedObjects.preferencesEditor.removeSinglePreference(AppConstants.USER_IMAGE);
                initCamera();
                break;
            // Camera thumbnail in the field dialog: with no photo yet it opens the camera-only
            // picker, otherwise it shows the first photo full size.
            case R.id.ivcat:


                if (imageBase64.equals("")) {
                    ImagePicker.cameraOnly().start(AttendanceActivity.this);
                } else {
                    // Opens entry 0 of imageList, which exists whenever imageBase64 is non-empty,
                    // because both are set by the same pick.
                    ImagesDialogFragment showDialogFragment = ImagesDialogFragment.newInstance(new File(imageList.get(0).getLink()));
                    if (showDialogFragment != null) {
                        showDialogFragment.show(getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
                    }
                }

                break;
            // Deleting the photo clears both the list and the encoded text, so Yes refuses to
            // submit until a new photo is taken.
            case R.id.ivDelete:
                ivcat.setImageBitmap(null);
                ivDelete.setVisibility(View.GONE);
                imageList = new ArrayList<>();
                imageBase64 = "";
                break;
        }
    }

    /**
     * Builds the field-visit dialog and binds its views to fields so that onClick and
     * onActivityResult can reach them. Yes validates the reason, contact name, a mobile of at
     * least 10 characters and a photo, in that order, showing the first failure only. It then
     * closes the dialog, takes the selfie, copies the entered values into fields and submits the
     * clock-in.
     */
    public void showFieldPunchInDialog(ReverseGeoBean geoBean) {
        dialogArea = new Dialog(AttendanceActivity.this);
        dialogArea.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogArea.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogArea.setContentView(R.layout.dialog_field_visit_reason);
        dialogArea.setCancelable(false);

        Window window = dialogArea.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        wlp.dimAmount = 0.8f;
        window.setAttributes(wlp);
        dialogArea.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialEditText edtReason = dialogArea.findViewById(R.id.edtReason);
        edtContactPersonName = dialogArea.findViewById(R.id.edtContactPersonName);
        edtContactPersonMobile = dialogArea.findViewById(R.id.edtContactPersonMobile);
        // Contact picker button; its result fills the mobile field and, when it is empty, the name
        // field.
        fabGetContact = dialogArea.findViewById(R.id.fabGetContact);
        fabGetContact.setOnClickListener(this);

        // Delete and thumbnail buttons share the activity's onClick with the rest of the screen.
        ivDelete = dialogArea.findViewById(R.id.ivDelete);
        ivcat = dialogArea.findViewById(R.id.ivcat);
        ivDelete.setOnClickListener(this);
        ivcat.setOnClickListener(this);

        Button btnNo = dialogArea.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling drops the chosen client and any picked photo, so a new selection is
                // needed before the next punch.
                resetFieldParameter();
                dialogArea.dismiss();
            }
        });
        Button btnYes = dialogArea.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the reason and the contact fields are trimmed for the emptiness checks.
                if (TextUtils.isEmpty(edtReason.getText().toString().trim())) {
                    edtReason.setError("Please enter reason for visit");
                } else if (TextUtils.isEmpty(edtContactPersonName.getText().toString().trim())) {
                    edtContactPersonName.setError(getString(R.string.enter_contact_person_name));
                } else if (TextUtils.isEmpty(edtContactPersonMobile.getText().toString().trim())) {
                    edtContactPersonMobile.setError(getString(R.string.enter_contact_person_number));
                } else if (edtContactPersonMobile.getText().toString().length() < 10) {
                    edtContactPersonMobile.setError(getString(R.string.enter_enter_valid_mobile_number));
                } else if (imageList.size() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_capture_an_image), Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog closes before the camera is reinitialized and started again for
                    // the selfie.
                    dialogArea.dismiss();
                    initCamera();
                    if (camera != null) {
                        camera.start();
                    }

                    // The progress dialog is shown before the network check; the offline branch
                    // closes it and re-enables punching.
                    showProgressDialog();
                    if (SharedObjects.isNetworkConnected(AttendanceActivity.this)) {
                        llPunch.setEnabled(false);
                        // Asynchronous capture; the visit values copied below are in place well
                        // before the delayed clockIn reads them.
                        camera.capturePicture();
                        contact_person_name = edtContactPersonName.getText().toString().trim();
                        contact_person_mobile_number = edtContactPersonMobile.getText().toString().trim();
                        reasonToVisitField = edtReason.getText().toString().trim();

                        if (geoBean.getType().equalsIgnoreCase("out")) {

                        } else if (geoBean.getType().equalsIgnoreCase("in")) {
                            submitClockIn();
                        }
                    } else {
                        dismissProgressDialog();
                        llPunch.setEnabled(true);
                        SharedObjects.showAlertDialog(AttendanceActivity.this, getString(R.string.err_internet_title), getString(R.string.err_internet));

                    }
                }

            }
        });

        // The back key is consumed: it resets the field values, closes the dialog and re-enables
        // the punch button instead of leaving the screen.
        dialogArea.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    resetFieldParameter();
                    dialogArea.dismiss();
                    llPunch.setEnabled(true);
                    return true;
                }
                return false;
            }
        });

        dialogArea.show();
    }

    /**
     * Shows the current local time as the last clock-in at once, then calls clockIn after 1500 ms
     * when a fix exists. A later successful checkClockInOut replaces the label with the server's
     * time.
     */
    private void submitClockIn() {
        txtLastClockIn.setText(SharedObjects.getTodaysDate(AppConstants.DATE_TIME_FORMAT_DISPLAY));
        if (mCurrentLocation != null) {
            // The 1500 ms wait falls between the capture request and clockIn reading the stored
            // selfie.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clockIn();
                }
            }, 1500);
        } else {
            dismissProgressDialog();
            llPunch.setEnabled(true);
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_fetch_location), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Adds the menu whose history item opens the attendance history screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_leave, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_leave_history) {
            startActivity(new Intent(this, AttendanceHistoryActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called once by the map fragment and again on every location update. With a fix, it clears
     * the map, animates to the fix at zoom level 17 and drops a rose marker there; without one, it
     * only enables zoom gestures.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        if (mCurrentLocation != null) {
            mMap.clear();
            LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            CameraUpdate cameraZoom = CameraUpdateFactory.newLatLngZoom(latLng, 17);
            mMap.animateCamera(cameraZoom);
            mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE)));
        }
    }

    /**
     * Handles three results: a picked contact for the field dialog, the answer to the
     * location-settings prompt and the photo from the image picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case PICK_CONTACT:
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    // Reads the first row of the picked phone entry for its number and display
                    // name.
                    Cursor cur = getContentResolver().query(contactData, null, null, null, null);
                    cur.moveToFirst();
                    int numberColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    Log.d("phone number", cur.getString(numberColumn));
                    Log.d("Name", cur.getString(nameColumn));

                    String phone = cur.getString(numberColumn);
                    String name = cur.getString(nameColumn);
                    // Dashes are stripped, so "987-654-3210" becomes "9876543210"; other
                    // separators such as spaces are kept.
                    if (phone != null) {
                        if (phone.contains("-")) {
                            phone = phone.replace("-", "");
                        }
                    }
                    cur.close();
                    edtContactPersonMobile.setText(phone);
                    // A name the user already typed is kept; the contact's name fills only an
                    // empty field.
                    if (edtContactPersonName.getText().toString().trim().equals("")) {
                        edtContactPersonName.setText(name);
                    }
                }
                break;
            case MyLocationManagerGoogleApi.REQUEST_LOCATION_SETTINGS:
                switch (resultCode) {
                    // Agreeing restarts location updates; declining records the refusal and shows
                    // the settings prompt again.
                    case Activity.RESULT_OK:
                        Log.e(TAG, "User agreed to make required location settings changes.");
                        AppConstants.USER_DISAGREE_LOCATION = false;
                        myLocationManager.startLocation(AttendanceActivity.this);
                        break;
                    case Activity.RESULT_CANCELED:

                        Log.e(TAG, "User chose not to make required location settings changes.");
                        AppConstants.USER_DISAGREE_LOCATION = true;
                        myLocationManager.showLocationSettingDialog();
                        break;
                }
                break;
            // Request code 553 carries the pictures returned by ImagePicker.getImages; only the
            // first one is used.
            case 553:
                if (resultCode == Activity.RESULT_OK) {
                    List<Image> pickedImages = ImagePicker.getImages(data);
                    if (pickedImages.size() > 0) {

                        Picasso.with(AttendanceActivity.this).load(new File(pickedImages.get(0).getPath()))
                                .error(R.drawable.ic_add).placeholder(R.drawable.ic_add)
                                .into(ivcat);

                        // Appended, so after a second pick without deleting, entry 0 is still the
                        // earlier photo and is the one encoded.
                        imageList.add(new FieldImage(0, pickedImages.get(0).getPath()));
                        ivDelete.setVisibility(View.VISIBLE);

                        // Compresses the photo to a bitmap and stores it as Base64 for
                        // client_image; on IOException imageBase64 keeps its previous value.
                        try {
                            Bitmap compressedImage = new Compressor(this)
                                    .compressToBitmap(new File(imageList.get(0).getLink()));
                            imageBase64 = AppConstants.bitmapToBase64(compressedImage);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


                break;
        }
    }

    /**
     * Receives each fix: stores it, geocodes its address in the background, runs the office radius
     * match in office mode when no beacon has chosen the office, and redraws the map.
     */
    @Override
    public void onLocationUpdateListener(Location location) {
        mCurrentLocation = location;
        Log.e("New Current : ", " Latitude is " + mCurrentLocation.getLatitude() + " Longitude is " + mCurrentLocation.getLongitude());
        // Only the location is set on this bean; the address-only task reads nothing else from it.
        ReverseGeoBean geoBean = new ReverseGeoBean(mCurrentLocation, "address"); // type address
        new AddressOnlyGeocodingTask(AttendanceActivity.this).execute(geoBean);

        if (toogleOfficeOrField.getCheckedTogglePosition() == 0) {
            // A beacon match takes precedence: while isFromBeacon is true, fixes do not change the
            // office until a reset clears it.
            if (!isFromBeacon) {
                setOfficeByLocation();
            }
        }
        // mMap is null until the map is ready; onMapReady also places the first marker once it
        // arrives.
        if (mMap != null) {
            onMapReady(mMap);
        }
    }


    /**
     * Creates a new location manager and passes this activity as the receiver of fixes in
     * onLocationUpdateListener.
     */
    protected void startLocationUpdates() {
        myLocationManager = new MyLocationManagerGoogleApi(this);
        //location is recieved here
        myLocationManager.startLocation(AttendanceActivity.this);
    }

    /**
     * Shown when a permission was permanently denied. The positive button opens this app's system
     * settings page; the negative button only closes the dialog.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permission_title));
        builder.setMessage(getString(R.string.permission_msg));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    // navigating user to app settings
    private void openSettings() {
        // Opens the details page for this package; onActivityResult has no case for request code
        // 101, so returning from it triggers nothing here.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                Dialog dialog = googleAPI.getErrorDialog(this, result,
                        12);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                showAlertDialog("Update Google Play services", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Non-cancelable alert whose OK button closes both the dialog and the activity.
     */
    public void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceActivity.this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });

        builder.create().show();
    }

    /**
     * Stops the camera preview while the activity is hidden; onResume and onStart start it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (camera != null) {
                camera.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a horizontally mirrored copy of the bitmap at the default density.
     */
    Bitmap flip(Bitmap d) {
        Matrix m = new Matrix();
        // A scale of -1 on x mirrors the image left to right while keeping its height unchanged.
        m.preScale(-1, 1);
        Bitmap dst = Bitmap.createBitmap(d, 0, 0, d.getWidth(), d.getHeight(), m, false);
        dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        return dst;


    }

    private class ReverseGeocodingTask extends AsyncTask<ReverseGeoBean, Void, ReverseGeoBean> {
        Context mContext;
        String result;
        private ProgressDialog dialog;

        public ReverseGeocodingTask(Context context) {
            super();
            mContext = context;
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog.setMessage("Fetching location, please wait...");
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ReverseGeoBean doInBackground(ReverseGeoBean... geoData) {
            String type = null;
            try {
                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                Location fetchedLoc = geoData[0].getLocation();
                type = geoData[0].getType();

                List<Address> addresses = null;
                if (fetchedLoc != null) {
                    try {
                        addresses = geocoder.getFromLocation(fetchedLoc.getLatitude(),
                                fetchedLoc.getLongitude(), 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);

                    StringBuilder strReturnedAddress = new StringBuilder();
                    String strFirstLine = address.getAddressLine(0);
                    String locality = address.getLocality();
                    String subLocality = address.getSubLocality();
                    String adminArea = address.getAdminArea();
                    String countryName = address.getCountryName();
                    String postalCode = address.getPostalCode();

                    if (strFirstLine.length() > 20) {
                        strReturnedAddress.append(address.getAddressLine(0));
                    } else {
                        strReturnedAddress.append(strFirstLine).append(", ").append(subLocality)
                                .append(", ").append(locality)
                                .append(", ").append(adminArea)
                                .append(" ").append(postalCode)
                                .append(", ").append(countryName);
                    }
                    result = strReturnedAddress.toString();
                } else {
                    result = mContext.getString(R.string.unable_to_get_latlong);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return new ReverseGeoBean(type, result);
        }

        @Override
        protected void onPostExecute(ReverseGeoBean geoBean) {
            super.onPostExecute(geoBean);
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                address = geoBean.getAddress();
                String type = geoBean.getType();
                if (!TextUtils.isEmpty(address)) {
                    txtAddress.setText(address);
                }
                if (type.equalsIgnoreCase("out")) {
                } else if (type.equalsIgnoreCase("in")) {
                    submitClockIn();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverse-geocodes a fix on a background thread into one display line and puts it on the
     * address label that clockIn later sends as clock_in_address.
     */
    private class AddressOnlyGeocodingTask extends AsyncTask<ReverseGeoBean, Void, ReverseGeoBean> {
        Context mContext;
        String result;

        public AddressOnlyGeocodingTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Asks the Geocoder for one address. When the lookup throws IOException or finds nothing,
         * the result is the "unable to get location" text; any other exception leaves the result
         * null, so the label keeps its previous text.
         */
        @Override
        protected ReverseGeoBean doInBackground(ReverseGeoBean... geoData) {
            try {
                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                Location fetchedLoc = geoData[0].getLocation();
                if (fetchedLoc != null) {
                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocation(fetchedLoc.getLatitude(),
                                fetchedLoc.getLongitude(), 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);

                        StringBuilder strReturnedAddress = new StringBuilder();
                        for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                        }
                        String strFirstLine = address.getAddressLine(0);
                        String locality = address.getLocality();
                        String subLocality = address.getSubLocality();
                        String adminArea = address.getAdminArea();
                        String countryName = address.getCountryName();
                        String postalCode = address.getPostalCode();

                        // A first line longer than 20 characters is used alone; a shorter one is
                        // followed by sub-locality, locality, admin area with postal code, and
                        // country. Any of those parts that is missing is appended as the text
                        // null.
                        if (strFirstLine.length() > 20) {
                            strReturnedAddress.append(address.getAddressLine(0));
                        } else {
                            strReturnedAddress.append(strFirstLine).append(", ").append(subLocality)
                                    .append(", ").append(locality)
                                    .append(", ").append(adminArea)
                                    .append(" ").append(postalCode)
                                    .append(", ").append(countryName);
                        }
                        result = strReturnedAddress.toString();
                    } else {
                        result = mContext.getString(R.string.unable_to_get_latlong);
                    }
                } else {
                    result = mContext.getString(R.string.unable_to_get_latlong);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return new ReverseGeoBean(result);
        }

        /**
         * Stores the address in the activity's address field and shows it, but only when it is
         * non-empty.
         */
        @Override
        protected void onPostExecute(ReverseGeoBean geoBean) {
            super.onPostExecute(geoBean);
            try {
                address = geoBean.getAddress();
                if (!TextUtils.isEmpty(address)) {
                    txtAddress.setText(address);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Creates a new spinner dialog on each call and replaces the field, so dismissProgressDialog
     * can close only the most recent one. It is skipped while the activity is finishing.
     */
    public void showProgressDialog() {
        try {
            progressDialog = new ProgressDialog(AttendanceActivity.this);
            progressDialog.setMax(100);
            progressDialog.setMessage(getString(R.string.please_wait));
            // Cancelable, so the user can close the spinner while a request is still running.
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (!isFinishing())
                progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes only the dialog currently held in the field, and only while it is showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Turns Bluetooth on if needed and, after 2000 ms, starts the beacon scan and enables the
     * beacon manager. Each hit goes to onBeaconsInRangeChange on the main thread; on a failure
     * while the scan is running, the scan is stopped and started again 1500 ms later.
     */
    private void startScan() {

        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ufoBeaconManager != null) {
                        Log.e("Scan ", "start");
                        // Scan hits arrive on the library's callback and are moved to the main
                        // thread before any field or view is touched.
                        ufoBeaconManager.startScan(new OnScanSuccessListener() {
                            @Override
                            public void onSuccess(final UFODevice ufoDevice) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A new map per hit means the list built below holds only
                                        // the device from this hit.
                                        mBeaconsInRange = new HashMap<>();
                                        mBeaconsInRange.put(ufoDevice.getBtdevice().getAddress(), ufoDevice);
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ArrayList<UFODevice> list = new ArrayList<>(mBeaconsInRange.values());
                                                if (list.size() > 0) {
                                                    arrBeacons = new ArrayList<>();
                                                    onBeaconsInRangeChange(list);

                                                } else {
                                                    selectedOfficeBean = null;
                                                    isFromBeacon = false;
                                                    isWithinRange = false;
                                                    clientId = "";
                                                    txtSelectedOffice.setText(getString(R.string.select_office));
                                                    setInRange(isWithinRange);
                                                }

                                            }
                                        });
                                    }
                                });
                            }
                        }, new OnFailureListener() {
                            // Restarts only when the manager still reports a running scan.
                            // stopScan's success disables Bluetooth, so it is enabled again just
                            // before the new scan, which waits its own 2000 ms.
                            @Override
                            public void onFailure(int i, String s) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ufoBeaconManager.isScanRunning()) {
                                            arrBeacons = new ArrayList<>();
                                            stopScan();
                                            Log.e("onFailure ", "stopScan");
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mBluetoothAdapter.enable();
                                                    startScan();
                                                }
                                            }, 1500);

                                        }
                                    }
                                });
                            }
                        });

                        // Turns the beacon manager on; its success and failure are only logged.
                        ufoBeaconManager.enable(new OnSuccessListener() {
                            @Override
                            public void onSuccess(boolean b) {
                                Log.e("enable onSuccess" , "enable" + b);
                            }
                        }, new OnFailureListener() {
                            @Override
                            public void onFailure(int i, String s) {
                                Log.e("enable onFailure", "onFailure");
                            }
                        });
                    }
                }
            }, 2000);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the beacons nearest first. In the foreground it tries to match the nearest one to an
     * office; in the background it posts a notification that reopens this screen in a new, cleared
     * task.
     */
    protected void onBeaconsInRangeChange(ArrayList<UFODevice> arrUFOBeacons) {

        Collections.sort(arrUFOBeacons, new Comparator<UFODevice>() {

            @Override
            public int compare(UFODevice p1, UFODevice p2) {
                // Ascending order by distance, so index 0 is the closest beacon.
                return Double.compare(p1.getDistance(), p2.getDistance());
            }
        });

        arrBeacons = arrUFOBeacons;
        Log.e("Beacons Found : ", arrBeacons.get(0).getBtdevice().getAddress());


        // The office match runs only while the app is in the foreground; in the background nothing
        // is selected.
        if (!SharedObjects.isAppInBackground(AttendanceActivity.this)) {
            setOfficeUsingBeacon();

        } else {
            try {
                Intent intent = new Intent(this, AttendanceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // One-shot pending intent, so tapping the notification launches the screen once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);


                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setContentText("Would you like to punch in?");
                Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/raw/notification");
                // The vibrate pattern waits 100 ms and then gives three 500 ms pulses separated by
                // 100 ms pauses.
                long[] pattern = {100, 500, 100, 500, 100, 500};

                builder.setSmallIcon(R.mipmap.ic_launcher);
                // Titled with the name of the last matched beacon, or with the app name when none
                // has matched.
                if (TextUtils.isEmpty(this.scanBeaconName)) {
                    builder.setContentTitle(getString(R.string.app_name));

                } else {
                    builder.setContentTitle(this.scanBeaconName);
                }
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                builder.setSound(alarmSound); //This sets the sound to play
                builder.setVibrate(pattern);
                builder.setOnlyAlertOnce(true);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                try {

                    // Posts only when this app has no active notification at all, so repeated
                    // beacon hits do not stack alerts. getActiveNotifications needs API 23; below
                    // it the same id 101 is posted again, which onlyAlertOnce keeps quiet.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || notificationManager.getActiveNotifications().length == 0) {
                        notificationManager.notify(101, builder.build());
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Stops the beacon scan; on success it clears the matched beacon name and turns Bluetooth off
     * on the main thread, while a failure changes nothing.
     */
    private void stopScan() {
        try {
            if (ufoBeaconManager != null) {
                ufoBeaconManager.stopScan(new OnSuccessListener() {
                    @Override
                    public void onSuccess(boolean b) {
                        scanBeaconName = "";
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mBluetoothAdapter.isEnabled()) {
                                    mBluetoothAdapter.disable();
                                }
                            }
                        });
                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(int i, String s) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True once a beacon's MAC matched an office; while true, location fixes no longer pick an
     * office. resetOffice, resetField and a failed beacon match clear it.
     */
    boolean isFromBeacon = false;
    /**
     * Display name of the matched beacon, sent as beacon_name and used as the notification title.
     */
    String scanBeaconName = "";

    /**
     * Office mode only: loads the office list when it is empty, then after 1500 ms checks the
     * nearest beacon against the offices' beacon MACs. A beacon that matches no office clears the
     * whole selection, even one chosen by location or by hand.
     */
    private void setOfficeUsingBeacon() {

        if (toogleOfficeOrField.getCheckedTogglePosition() == 0) {
            // The fetch is asynchronous, so whether the delayed check below sees the loaded list
            // depends on the request finishing within 1500 ms.
            if (arrOfficeClientTemp == null || arrOfficeClientTemp.size() == 0) {
                getOfficeOrClient("1");
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // arrBeacons holds the device from the latest hit, sorted, and index 0 is
                        // used.
                        if (arrBeacons != null && arrBeacons.size() > 0) {
                            String beaconAddress = arrBeacons.get(0).getBtdevice().getAddress();
                            boolean isBeaconFound = isOfficeBeaconFound(beaconAddress);
                            // No matching office means the beacon selection is withdrawn and the
                            // badge goes out of range.
                            if (!isBeaconFound) {
                                selectedOfficeBean = null;
                                isFromBeacon = false;
                                isWithinRange = false;
                                clientId = "";
                                txtSelectedOffice.setText(getString(R.string.select_office));
                                setInRange(isWithinRange);
                                Log.e("isFromBeacon", "" + isFromBeacon);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);


        }
    }

    /**
     * Searches every office's beacon list for the MAC without regard to case; the first office in
     * list order that matches becomes the selection, in range and marked as beacon-chosen. Returns
     * false, leaving all state untouched, when no office lists that MAC.
     */
    private boolean isOfficeBeaconFound(String beaconMac) {
        for (int i = 0; i < arrOfficeClientTemp.size(); i++) {
            if (arrOfficeClientTemp.get(i).getBeacon_name() != null && arrOfficeClientTemp.get(i).getBeacon_name().size() > 0) {
                for (int j = 0; j < arrOfficeClientTemp.get(i).getBeacon_name().size(); j++) {
                    // An office with a null or empty beacon list is skipped by the check above.
                    if (arrOfficeClientTemp.get(i).getBeacon_name().get(j).getBeacon_mac_id().equalsIgnoreCase(beaconMac)) {
                        isFromBeacon = true;
                        Log.e("isFromBeacon", "" + isFromBeacon);
                        scanBeaconName = arrOfficeClientTemp.get(i).getBeacon_name().get(j).getBeacon_name();
                        selectedOfficeBean = arrOfficeClientTemp.get(i);
                        isWithinRange = true;
                        clientId = arrOfficeClientTemp.get(i).getId();
                        txtSelectedOffice.setText(arrOfficeClientTemp.get(i).getClient_name());
                        setInRange(isWithinRange);
                        // Stops at the first match, so a MAC listed under two offices always
                        // selects the earlier one.
                        return true;
                    }
                }
            }

        }
        return false;
    }

    private void getAllOffice() {
        showProgressDialog();
        RestClient.get().getAllOffices().enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    dismissProgressDialog();
                    if (response.isSuccessful()) {

                        JSONObject responseJson = new JSONObject(response.body().toString());
                        if (responseJson.getString("status").equals("1")) {
                            OfficeOrClientBean officeOrClientBean = new Gson().fromJson(response.body().toString(), OfficeOrClientBean.class);
                            if (officeOrClientBean.getResult() != null) {
                                arrOfficeClientTemp = new ArrayList<>();
                                arrOfficeClient = new ArrayList<>();
                                arrOfficeClient = officeOrClientBean.getResult();
                                arrOfficeClientTemp = officeOrClientBean.getResult();

                                setOfficeByLocation();
                            } else {
                                arrOfficeClient = new ArrayList<>();
                                arrOfficeClientTemp = new ArrayList<>();
                            }
                        } else {
                            arrOfficeClientTemp = new ArrayList<>();
                            arrOfficeClient = new ArrayList<>();
                            SharedObjects.showAlertDialog(AttendanceActivity.this, getString(R.string.office), responseJson.getString("message"));
                        }
                        setOfficeClientAdapter();
                    }
                    Log.e("arrOfficeClient", "" + arrOfficeClientTemp.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("OfficeOrClient : ", "Error");
                dismissProgressDialog();
                arrOfficeClient = new ArrayList<>();
                arrOfficeClientTemp = new ArrayList<>();
                setOfficeClientAdapter();
                Toast.makeText(AttendanceActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }


}
