/*
 * Lets the user edit their profile and send the changes to the server. onCreate reads the profile
 * passed under the "user_profile" extra and then calls initView, which fills the form from it;
 * initView reads the profile's fields, so it must run after that read. A date dialog and eight
 * blood group radio buttons keep selectedDate and selectedBloodGroup up to date, and UpdateProfile
 * later reads both. Tapping the update button runs ValidateValues, then UpdateProfile, which posts
 * a JSON body through RestClient. The server's status field then decides whether the screen closes
 * with RESULT_OK, clears preferences or shows the message.
 */
package com.dordedor.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dordedor.R;
import com.dordedor.bean.LoginBean;
import com.dordedor.bean.UserProfile;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One onClick handles every click listener this activity registers, branching on the view id, so a
 * new clickable view needs both setOnClickListener(this) and a case there.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    LoginBean.Result loginInfo;
    SharedObjects sharedObjects;
    private ProgressDialog progressDialog;
    private static final int REQUEST_IMAGE_CODE = 12345;

    private LinearLayout llMyDetailsTitle, llMyDetails, llPersonalDetailsTitle;
    private View MyDetailsActivate, MyPersonalDetailsActivate;
    private MaterialEditText edtEmail, edtMobileNo, edtHomeAddress;
    private ToggleSwitch toogleRelationship, toogleGender;
    private TextView txtDOB, txtDOBSelect;
    private Button btnUpdateProfile;
    private RadioButton radioBtnAPos, radioBtnANeg, radioBtnBPos, radioBtnBNeg, radioBtnABPos, radioBtnABNeg, radioBtnOPos, radioBtnONeg;
    RadioGroup rbBloodGorup;
    /**
     * Holds the ids of the eight blood group buttons, filled in initView before the first
     * radioBtnSelection call, so that radioBtnSelection can walk all eight.
     */
    ArrayList<Integer> arrRadioBtnId = new ArrayList<>();
    /**
     * Date of birth in the yyyy-MM-dd form sent as "dob"; set from the profile in initView and
     * replaced when the date dialog is confirmed.
     */
    String selectedDate = "";
    /**
     * Text of the checked blood group button, sent as the blood group; radioBtnSelection
     * overwrites it on every selection.
     */
    String selectedBloodGroup = "";

    UserProfile userProfile;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font settings apply to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The profile must be read before initView, which dereferences it at once.
        userProfile = getIntent().getParcelableExtra("user_profile");
        initView();

        // The toolbar's up arrow goes through onBackPressed, so it closes the screen the same way
        // as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        sharedObjects = new SharedObjects(this);
        // loginInfo supplies the user id sent with the update request.
        loginInfo = sharedObjects.getUserInfo();
        toolbar = findViewById(R.id.toolbar);

        MyDetailsActivate = findViewById(R.id.MyDetailsActivate);
        llMyDetailsTitle = findViewById(R.id.llMyDetailsTitle);
        MyPersonalDetailsActivate = findViewById(R.id.MyPersonalDetailsActivate);
        llPersonalDetailsTitle = findViewById(R.id.llPersonalDetailsTitle);

        edtEmail = findViewById(R.id.edtEmail);
        edtMobileNo = findViewById(R.id.edtMobileNo);

        toogleGender = findViewById(R.id.toogleGender);

        edtHomeAddress = findViewById(R.id.edtHomeAddress);
        txtDOB = findViewById(R.id.txtDOB);
        txtDOBSelect = findViewById(R.id.txtDOBSelect);
        txtDOBSelect.setOnClickListener(this);

        radioBtnAPos = findViewById(R.id.radioBtnAPos);
        radioBtnANeg = findViewById(R.id.radioBtnANeg);
        radioBtnBPos = findViewById(R.id.radioBtnBPos);
        radioBtnBNeg = findViewById(R.id.radioBtnBNeg);
        radioBtnABPos = findViewById(R.id.radioBtnABPos);
        radioBtnABNeg = findViewById(R.id.radioBtnABNeg);
        radioBtnOPos = findViewById(R.id.radioBtnOPos);
        radioBtnONeg = findViewById(R.id.radioBtnONeg);
        rbBloodGorup = findViewById(R.id.rbBloodGorup);

        radioBtnAPos.setOnClickListener(this);
        radioBtnANeg.setOnClickListener(this);
        radioBtnBPos.setOnClickListener(this);
        radioBtnBNeg.setOnClickListener(this);
        radioBtnABPos.setOnClickListener(this);
        radioBtnABNeg.setOnClickListener(this);
        radioBtnOPos.setOnClickListener(this);
        radioBtnONeg.setOnClickListener(this);

        toogleRelationship = findViewById(R.id.toogleRelationship);
        btnUpdateProfile = findViewById(R.id.btnUpdateProfile);
        btnUpdateProfile.setOnClickListener(this);

        llMyDetails = findViewById(R.id.llMyDetails);

        // A+ is checked as a default; if the profile's blood group matches none of the eight
        // strings tested below, this default is what gets sent.
        radioBtnAPos.setChecked(true);

        selectedBloodGroup = radioBtnAPos.getText().toString();

        arrRadioBtnId.add(R.id.radioBtnAPos);
        arrRadioBtnId.add(R.id.radioBtnANeg);
        arrRadioBtnId.add(R.id.radioBtnBPos);
        arrRadioBtnId.add(R.id.radioBtnBNeg);
        arrRadioBtnId.add(R.id.radioBtnABPos);
        arrRadioBtnId.add(R.id.radioBtnABNeg);
        arrRadioBtnId.add(R.id.radioBtnOPos);
        arrRadioBtnId.add(R.id.radioBtnONeg);

        edtEmail.setText(userProfile.getEmail());
        edtMobileNo.setText(userProfile.getPhone_number());
        edtHomeAddress.setText(userProfile.getHome_address());
        selectedDate = userProfile.getBirth_date();
        // The screen shows the date in the dd MMM yyyy display format, while selectedDate keeps
        // the API string unchanged for the request.
        txtDOB.setText(SharedObjects.convertDateFormat(userProfile.getBirth_date(),AppConstants.DATE_FORMAT_API,AppConstants.DATE_FORMAT_DD_MMM_YYYY));


        // Toggle position 1 means the married string resource and 0 anything else; UpdateProfile
        // maps the positions back the same way, so both places must change together.
        if(userProfile.getMarital_status().equals(getResources().getString(R.string.married))){
            toogleRelationship.setCheckedTogglePosition(1);
        }else{
            toogleRelationship.setCheckedTogglePosition(0);
        }
        // "M" selects position 0, and any other value selects position 1, which UpdateProfile
        // sends back as "F".
        if(userProfile.getGender().equals("M")){
            toogleGender.setCheckedTogglePosition(0);
        }else{
            toogleGender.setCheckedTogglePosition(1);
        }

        // Maps the stored blood group text to its button id, so the button's label and
        // selectedBloodGroup match the profile.
        if(userProfile.getBlood_group().equals("O+")){
            radioBtnSelection(R.id.radioBtnOPos);
        }else if(userProfile.getBlood_group().equals("O-")){
            radioBtnSelection(R.id.radioBtnONeg);
        }else if(userProfile.getBlood_group().equals("A+")){
            radioBtnSelection(R.id.radioBtnAPos);
        }else if(userProfile.getBlood_group().equals("A-")){
            radioBtnSelection(R.id.radioBtnANeg);
        }else if(userProfile.getBlood_group().equals("AB+")){
            radioBtnSelection(R.id.radioBtnABPos);
        }else if(userProfile.getBlood_group().equals("AB-")){
            radioBtnSelection(R.id.radioBtnABNeg);
        }else if(userProfile.getBlood_group().equals("B+")){
            radioBtnSelection(R.id.radioBtnBPos);
        }else if(userProfile.getBlood_group().equals("B-")){
            radioBtnSelection(R.id.radioBtnBNeg);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also calls finish after the superclass handling, so the activity closes even when it is
        // reached from the update callback.
        finish();
    }

    /**
     * Each call builds a new dialog and replaces the field, so dismissProgressDialog can only
     * close the most recent one; the dialog is cancelable, so the back key can hide it before the
     * request ends.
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
     * Must only run after showProgressDialog, because progressDialog is null until then.
     */
    public void dismissProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtDOBSelect:
                showDatePickerDialog();
                break;
            case R.id.btnUpdateProfile:
                ValidateValues();
                break;
            case R.id.radioBtnAPos:
                radioBtnSelection(R.id.radioBtnAPos);
                break;
            case R.id.radioBtnANeg:
                radioBtnSelection(R.id.radioBtnANeg);
                break;
            case R.id.radioBtnBPos:
                radioBtnSelection(R.id.radioBtnBPos);
                break;
            case R.id.radioBtnBNeg:
                radioBtnSelection(R.id.radioBtnBNeg);
                break;
            case R.id.radioBtnABPos:
                radioBtnSelection(R.id.radioBtnABPos);
                break;
            case R.id.radioBtnABNeg:
                radioBtnSelection(R.id.radioBtnABNeg);
                break;
            case R.id.radioBtnOPos:
                radioBtnSelection(R.id.radioBtnOPos);
                break;
            case R.id.radioBtnONeg:
                radioBtnSelection(R.id.radioBtnONeg);
                break;
        }

    }

    /**
     * Checks run in order (email, mobile, address, date of birth) and stop at the first failure,
     * so the user sees one error at a time; the request only starts after every check passes.
     */
    private void ValidateValues() {
        if (!ValidateEmail()) {
            return;
        } else if (!ValidateMobile()) {
            return;
        } else if(!ValidateHomeAddress()){
            return;
        } else if (txtDOB.getText().toString().trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.error_msg_dateofbirth), Toast.LENGTH_SHORT).show();
            return;
        } else if(txtDOB.getText().toString().trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.error_msg_dateofbirth), Toast.LENGTH_SHORT);
        }

        // Without a connection an alert is shown and no request or progress dialog is started.
        if (SharedObjects.isNetworkConnected(this)) {
            UpdateProfile();
        } else {
            SharedObjects.showAlertDialog (this, getString(R.string.err_internet_title), getString(R.string.err_internet));
        }
    }

    private void UpdateProfile() {
        String email = edtEmail.getText().toString().trim();
        String phoneNumber = edtMobileNo.getText().toString().trim();
        String homeAddress = edtHomeAddress.getText().toString().trim();
        String gender = "";
        String marital_status = "";


        // Position 0 sends "M" and position 1 sends "F", mirroring the mapping in initView.
        if (toogleGender.getCheckedTogglePosition() == 0) {
            gender = "M";
        } else {
            gender = "F";
        }

        // The sent value is the localized single or married string resource, the same text
        // initView compares against.
        if (toogleRelationship.getCheckedTogglePosition() == 0) {
            marital_status = getResources().getString(R.string.single);
        } else {
            marital_status = getResources().getString(R.string.married);
        }

        // The dialog is shown before the call is queued and is dismissed in every callback path,
        // including the exception path.
        showProgressDialog();
        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("user_id", loginInfo.getEmpl_id());
        mJsonObject.addProperty("email", email);
        mJsonObject.addProperty("phone", phoneNumber);
        // The one phone number field is sent under both "phone" and "mobile".
        mJsonObject.addProperty("mobile", phoneNumber);
        mJsonObject.addProperty("blood_groop", selectedBloodGroup);
        mJsonObject.addProperty("home_address", homeAddress);
        mJsonObject.addProperty("dob", selectedDate);
        mJsonObject.addProperty("gender", gender);
        mJsonObject.addProperty("marital_status", marital_status);

        // Retrofit's enqueue runs the request off the main thread and delivers both callbacks on
        // the Android main thread, so they can touch views and dialogs directly.
        RestClient.get().updateProfile(mJsonObject).enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.e("updateProfile : ", String.valueOf(response.body()));
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        // Status "1" sets RESULT_OK and closes the screen, "2" clears stored
                        // preferences through removeAllPreferenceOnLogout, and any other value
                        // shows the server's "message" in an alert.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getString("status").equals("1")) {
                            setResult(RESULT_OK);
                            onBackPressed();
                        }else if (jsonObject.getString("status").equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(EditProfileActivity.this);
                        } else {
                            SharedObjects.showAlertDialog(EditProfileActivity.this, getString(R.string.attendance_history), jsonObject.getString("message"));
                        }
                    } else {
                        // A non-2xx HTTP response shows the generic error toast without reading
                        // the body.
                        Toast.makeText(EditProfileActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("updateProfileError:", t.toString());
                dismissProgressDialog();
                Toast.makeText(EditProfileActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Only requires non-blank text after trimming; the field gets an inline error and focus.
     */
    private boolean ValidateHomeAddress() {
        if (edtHomeAddress.getText().toString().trim().isEmpty()) {
            edtHomeAddress.setError(getResources().getString(R.string.errAddress));
            requestFocus(edtHomeAddress);
            return false;
        }
        return true;
    }

    /**
     * An empty value and a value shorter than 10 characters show the same required message; for
     * example, "98765" has length 5 and fails. No upper length or digit check is made.
     */
    private boolean ValidateMobile() {
        String mobile = edtMobileNo.getText().toString().trim();

        if (mobile.isEmpty()) {
            edtMobileNo.setError(getResources().getString(R.string.errMobileRequired));
            requestFocus(edtMobileNo);
            return false;
        } else if (mobile.length() < 10) {
            edtMobileNo.setError(getResources().getString(R.string.errMobileRequired));
            requestFocus(edtMobileNo);
            return false;
        }
        return true;
    }

    /**
     * A blank email gets the required message; otherwise the format is checked by
     * SharedObjects.isValidEmail and gets the invalid message if it fails.
     */
    private boolean ValidateEmail() {
        String email = edtEmail.getText().toString().trim();

        if (email.isEmpty()) {
            edtEmail.setError(getResources().getString(R.string.errEmailRequired));
            requestFocus(edtEmail);
            return false;
        } else if (!SharedObjects.isValidEmail(email)) {
            edtEmail.setError(getResources().getString(R.string.errEmailInvalid));
            requestFocus(edtEmail);
            return false;
        }
        return true;

    }

    /**
     * The soft keyboard is forced visible only when the view actually took focus, so the user can
     * fix the flagged field straight away.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Records the chosen button's text, then checks the matching id and unchecks every other one
     * in arrRadioBtnId. For example, the O- id leaves O- checked and the other seven unchecked,
     * whether the call came from a click or from initView.
     */
    private void radioBtnSelection(int id) {
        RadioButton selectedRadioButton = findViewById(id);
        selectedBloodGroup = selectedRadioButton.getText().toString();
        for (int i = 0; i < arrRadioBtnId.size(); i++) {
            if (arrRadioBtnId.get(i) == id) {
                RadioButton radioButton = findViewById(arrRadioBtnId.get(i));
                radioButton.setChecked(true);
            } else {
                RadioButton radioButton = findViewById(arrRadioBtnId.get(i));
                radioButton.setChecked(false);
            }
        }
    }

    /**
     * Builds a centered, untitled dialog from datepicker_layout with a transparent background and
     * a 0.8 dim behind it; the picked date is only applied when its button is pressed.
     */
    private void showDatePickerDialog() {
        final Dialog dialogDate = new Dialog(this);
        dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogDate.setContentView(R.layout.datepicker_layout);
        dialogDate.setCancelable(true);

        Window w = dialogDate.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Clears the blur-behind flag so that only the dim set on the next line darkens the
        // screen.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        lp.dimAmount = 0.8f;
        w.setAttributes(lp);

        dialogDate.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final DatePicker datePicker = (DatePicker) dialogDate
                .findViewById(R.id.datePicker);

        // The current time becomes the picker's maximum date, so a future birth date cannot be
        // chosen.
        Calendar calendar = Calendar.getInstance();

        try {
            // The picker starts from the profile's stored birth date, not from selectedDate, so a
            // date chosen earlier on this screen is not preselected when the dialog reopens.
            String oldDate = userProfile.getBirth_date();
            if(!oldDate.equals("")) {
                // stored date is yyyy-MM-dd; DatePicker months are 0-11
                int year = Integer.parseInt(oldDate.substring(0, 4));
                int month = Integer.parseInt(oldDate.substring(5, 7)) - 1;
                int day = Integer.parseInt(oldDate.substring(8, 10));

                // The change listener is null because the date is read from the picker only when
                // the dismiss button is pressed.
                datePicker.init(year, month, day, null);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        datePicker.setMaxDate(calendar.getTimeInMillis());

        Button dismissButton = (Button) dialogDate
                .findViewById(R.id.btnDismissDate);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int day = datePicker.getDayOfMonth();
                // For example, a picker month of 2 (March) becomes 3 here, so both strings below
                // use month numbers from 1 to 12.
                int month = datePicker.getMonth() + 1; // DatePicker months are 0-11
                int year = datePicker.getYear();
                // The display string is day-month-year so it can be parsed with
                // AppConstants.DATE_FORMAT, while selectedDate is built year-month-day to match
                // the format the API expects.
                String datetime = SharedObjects.pad(day) + "-" + SharedObjects.pad(month) + "-"
                        + year;

                selectedDate = year + "-" + SharedObjects.pad(month) + "-" + SharedObjects.pad(day);
                txtDOB.setText(SharedObjects.convertDateFormat(datetime,AppConstants.DATE_FORMAT,AppConstants.DATE_FORMAT_DD_MMM_YYYY));
                dialogDate.dismiss();

            }
        });
        // Cancelable is set, so dismissing it without pressing the button leaves selectedDate and
        // txtDOB unchanged.
        dialogDate.show();
    }

}
