/*
 * Shows the signed-in employee's profile from the server and lets the user pick and upload a new
 * profile picture or open the edit screen. onCreate runs initView, which reads the stored login
 * info and binds the views, then getProfileDetails fetches the profile by employee id, and
 * BindData fills the views from the parsed result. The userProfile field stays null until a load
 * succeeds, and the picture tap and the edit button check it first. The images field holds the
 * last picked picture, and the progressDialog field is shared by both network calls.
 * onActivityResult tells the edit screen's result from the picker's by request code.
 */
package com.dordedor.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dordedor.R;
import com.dordedor.bean.LoginBean;
import com.dordedor.bean.UserProfile;
import com.dordedor.image_overview.ImagesDialogFragment;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Request code for the edit screen; onActivityResult matches it to decide whether to reload
     * the profile.
     */
    public static final int PROFILE_EDIT = 147;
    Button btnEditProfile;
    TextView txtError, txtName, txtDivision, txtEmail, txtPhone, txtDesignation,
            txtDOJ, txtBloodGroup, txtRole, txtGender, txtAddress, txtDOB, txtMaritalStatus, txtIsField, txtUnit,
            txtFromTime, txtToTime, txtAge;
    CircleImageView ivProfilePic, ivProfilePicEdit;
    ImageView imgBack;
    SharedObjects sharedObjects;
    /**
     * Read once in initView from stored preferences; its employee id keys both network calls and
     * its designation is shown as is.
     */
    LoginBean.Result loginInfo;
    /**
     * Stays null until the first successful load; set again on each reload and passed whole to the
     * edit screen.
     */
    UserProfile userProfile;
    /**
     * Each showProgressDialog call creates a new dialog, and this field keeps only the latest, so
     * dismissProgressDialog closes that one.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the picker's result; while it is non-empty, tapping the picture shows the first local
     * file instead of the server URL. An upload failure empties it.
     */
    List<Image> images = new ArrayList<>();
    View MyDetailsActivate, MyPersonalDetailsActivate;
    /**
     * The two detail sections and their title rows; showMyDetailsView keeps exactly one section
     * and its indicator visible.
     */
    LinearLayout llMyDetailsTitle, llPersonalDetailsTitle, llMyDetails, llPersonalDetails;
    /**
     * Request code passed to the image picker and matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE_CODE = 12345;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any view is inflated, is what lets Calligraphy
        // apply its fonts to this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // initView must come first because it sets sharedObjects and loginInfo, which the request
        // and its callback read.
        initView();
        // Without a connection no request is made and the views keep their layout defaults.
        if (SharedObjects.isNetworkConnected(ProfileActivity.this)) {
            getProfileDetails();
        } else {
            SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title),
                    getString(R.string.err_internet));
        }
    }

    /**
     * Shows the spinner, then asks for the profile by employee id. Retrofit delivers the callback
     * on the main thread, so the views can be touched there. Status "1" parses and binds the data,
     * status "2" calls removeAllPreferenceOnLogout, and any other status shows the server's
     * message in an alert. A non-2xx reply only shows a toast.
     */
    private void getProfileDetails() {
        showProgressDialog();
        RestClient.get().getProfileDetails(loginInfo.getEmpl_id()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.e("getProfileDetails : ", String.valueOf(response.body()));
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        // The body is parsed again with org.json to read the status; a parse error
                        // falls to the catch below and leaves the screen unfilled.
                        JSONObject jo = new JSONObject(response.body().toString());
                        if (jo.getString("status").equals("1")) {
                            JSONObject joData = jo.getJSONObject("data");
                            // Gson maps the data object onto UserProfile, but the raw object is
                            // still passed on because BindData reads shift_details from it
                            // directly.
                            userProfile = new Gson().fromJson(joData.toString(), UserProfile.class);
                            BindData(joData);
                        } else if (jo.getString("status").equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(ProfileActivity.this);
                        } else {
                            SharedObjects.showAlertDialog(ProfileActivity.this,
                                    getString(R.string.attendance_history),
                                    jo.getString("message"));
                        }
                    } else {
                        Toast.makeText(ProfileActivity.this, getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("getProfileDetailsError:", t.toString());
                dismissProgressDialog();
                Toast.makeText(ProfileActivity.this, getString(R.string.something_went_wrong),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the views from userProfile and the raw data object. All steps share one try block, so
     * a missing resource, a missing JSON key or a bad number stops binding at that point and
     * leaves the later views unchanged.
     */
    private void BindData(JSONObject jo) throws JSONException {
        try {
            txtName.setText(userProfile.getFull_name());
            txtGender.setText(userProfile.getGender());
            txtAddress.setText(userProfile.getHome_address());
            // The birth date is converted from AppConstants.DATE_FORMAT_API to
            // DATE_FORMAT_DD_MMM_YYYY for display.
            txtDOB.setText(SharedObjects.convertDateFormat(userProfile.getBirth_date(),
                    AppConstants.DATE_FORMAT_API, AppConstants.DATE_FORMAT_DD_MMM_YYYY));
            txtMaritalStatus.setText(userProfile.getMarital_status());
            // With no picture URL the view keeps its current image. Otherwise Picasso shows the
            // avatar while loading and on error, and scales the result to 200 by 200.
            if (userProfile.getProfile() != null && !userProfile.getProfile().equals("")) {
                Picasso.with(ProfileActivity.this)
                        .load(userProfile.getProfile())
                        .error(R.drawable.ic_user_avatar)
                        .placeholder(R.drawable.ic_user_avatar)
                        .resize(200, 200) // optional
                        .into(ivProfilePic);
            }
            // Designation comes from the stored login info, not from the loaded profile.
            txtDesignation.setText(loginInfo.getDesignation());
            // Division, email, phone, join date, blood group and role show "N/A" when null or
            // empty; name, gender, address, marital status and unit are set as they come.
            if (userProfile.getDivision() != null && !userProfile.getDivision().equals("")) {
                txtDivision.setText(userProfile.getDivision());
            } else {
                txtDivision.setText("N/A");
            }
            if (userProfile.getEmail() != null && !userProfile.getEmail().equals("")) {
                txtEmail.setText(userProfile.getEmail());
            } else {
                txtEmail.setText("N/A");
            }
            if (userProfile.getPhone_number() != null && !userProfile.getPhone_number().equals("")) {
                txtPhone.setText(userProfile.getPhone_number());
            } else {
                txtPhone.setText("N/A");
            }
            if (userProfile.getDate_of_join() != null && !userProfile.getDate_of_join().equals("")) {
                txtDOJ.setText(userProfile.getDate_of_join());
            } else {
                txtDOJ.setText("N/A");
            }
            if (userProfile.getBlood_group() != null && !userProfile.getBlood_group().equals("")) {
                txtBloodGroup.setText(userProfile.getBlood_group());
            } else {
                txtBloodGroup.setText("N/A");
            }
            if (userProfile.getRole() != null && !userProfile.getRole().equals("")) {
                txtRole.setText(userProfile.getRole());
            } else {
                txtRole.setText("N/A");
            }
            String isfield = "";
            // Only "0" gives the office-staff label; any other value, empty included, gives the
            // marketing-staff label.
            if (userProfile.getIs_field().equals("0")) {
                isfield = getResources().getString(R.string.office_staff);
            } else {
                isfield = getResources().getString(R.string.marketing_staff);
            }
            txtIsField.setText(isfield);
            txtUnit.setText(userProfile.getUnit_name());
            String dob = userProfile.getBirth_date();
            // Fixed offsets expect four year digits, then a two-digit month at 5 and day at 8:
            // "1990-04-15" gives year 1990, month 4 and day 15 for getAge. A shorter or
            // non-numeric date throws, and the age and shift views are left unset.
            int year = Integer.parseInt(dob.substring(0, 4));
            int month = Integer.parseInt(dob.substring(5, 7));
            int day_of_month = Integer.parseInt(dob.substring(8, 10));
            txtAge.setText(SharedObjects.getAge(year, month, day_of_month));
            // The shift times are converted from HOUR_WORK_API to DATE_TIME_ATTENDANCE for
            // display. The raw values are stored on userProfile so they travel with it to the edit
            // screen.
            JSONObject joShift = jo.getJSONObject("shift_details");
            txtFromTime.setText(SharedObjects.convertDateFormat(joShift.getString("from"),
                    AppConstants.HOUR_WORK_API, AppConstants.DATE_TIME_ATTENDANCE));
            txtToTime.setText(SharedObjects.convertDateFormat(joShift.getString("to"),
                    AppConstants.HOUR_WORK_API, AppConstants.DATE_TIME_ATTENDANCE));
            userProfile.setShiftFrom(joShift.getString("from"));
            userProfile.setShiftTo(joShift.getString("to"));
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds every view and registers this activity as the click listener for back, the picture,
     * the edit-picture icon, both section titles and the edit button, which are the ids onClick
     * handles.
     */
    private void initView() {
        sharedObjects = new SharedObjects(this);
        loginInfo = sharedObjects.getUserInfo();
        txtError = findViewById(R.id.txtError);
        txtName = findViewById(R.id.txtName);
        txtDivision = findViewById(R.id.txtDivision);
        txtEmail = findViewById(R.id.txtEmail);
        txtPhone = findViewById(R.id.txtPhone);
        txtDesignation = findViewById(R.id.txtDesignation);
        txtDOJ = findViewById(R.id.txtDOJ);
        txtBloodGroup = findViewById(R.id.txtBloodGroup);
        txtRole = findViewById(R.id.txtRole);
        txtGender = findViewById(R.id.txtGender);
        txtAddress = findViewById(R.id.txtAddress);
        txtDOB = findViewById(R.id.txtDOB);
        txtMaritalStatus = findViewById(R.id.txtMaritalStatus);
        txtIsField = findViewById(R.id.txtIsField);
        txtUnit = findViewById(R.id.txtUnit);
        txtFromTime = findViewById(R.id.txtFromTime);
        txtToTime = findViewById(R.id.txtToTime);
        txtAge = findViewById(R.id.txtAge);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        ivProfilePic = findViewById(R.id.ivProfilePic);
        ivProfilePic.setOnClickListener(this);
        ivProfilePicEdit = findViewById(R.id.ivProfilePicEdit);
        ivProfilePicEdit.setOnClickListener(this);
        llMyDetailsTitle = findViewById(R.id.llMyDetailsTitle);
        llPersonalDetailsTitle = findViewById(R.id.llPersonalDetailsTitle);
        llMyDetailsTitle.setOnClickListener(this);
        llPersonalDetailsTitle.setOnClickListener(this);
        llMyDetails = findViewById(R.id.llMyDetails);
        llPersonalDetails = findViewById(R.id.llPersonalDetails);
        MyPersonalDetailsActivate = findViewById(R.id.MyPersonalDetailsActivate);
        MyDetailsActivate = findViewById(R.id.MyDetailsActivate);
        btnEditProfile = findViewById(R.id.btnEditProfile);
        btnEditProfile.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling, so the activity closes in either case.
        finish();
    }

    /**
     * The dialog is cancelable, so the user can dismiss it while the request keeps running; the
     * callback's later dismiss then finds it not showing and does nothing.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // The check makes repeated calls harmless, as in the upload callback, where the catch
        // block may dismiss a second time.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view; ids not listed do nothing.
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.ivProfilePic:
                // With no picture on the server, or no profile loaded yet, tapping the picture opens
                // the picker. Otherwise a just-picked local file is shown in preference to the server
                // URL.
                if (userProfile == null || userProfile.getProfile() == null || userProfile.getProfile().equals("")) {
                    takeImage();
                } else {
                    // A picture picked in this session is previewed from its file path, even after
                    // a successful upload, because userProfile's URL is not updated then.
                    if (images.size() > 0) {
                        ImagesDialogFragment imagesDialogFragment = ImagesDialogFragment
                                .newInstance(new File(images.get(0).getPath()));
                        if (imagesDialogFragment != null)
                            imagesDialogFragment.show(getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
                    } else {
                        ImagesDialogFragment imagesDialogFragment = ImagesDialogFragment
                                .newInstanceForImagelink(userProfile.getProfile());
                        if (imagesDialogFragment != null)
                            imagesDialogFragment.show(getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
                    }
                }
                break;
            case R.id.ivProfilePicEdit:
                takeImage();
                break;
            // Title taps switch sections: true shows my details and false shows personal details.
            case R.id.llMyDetailsTitle:
                showMyDetailsView(true);
                break;
            case R.id.llPersonalDetailsTitle:
                showMyDetailsView(false);
                break;
            case R.id.btnEditProfile:
                // The edit screen is filled from the loaded profile, so it opens only once one is.
                if (userProfile != null)
                    startEditProfile();
                break;
        }
    }

    /**
     * Opens the picker for a single still image from a flat gallery or the camera. The result
     * returns to onActivityResult under REQUEST_IMAGE_CODE.
     */
    private void takeImage() {
        ImagePicker.create(ProfileActivity.this)
                .returnMode(ReturnMode.ALL)
                .folderMode(false)
                .single()
                .showCamera(true)
                .folderMode(false)
                .includeVideo(false)
                .toolbarFolderTitle("Folder")
                .toolbarImageTitle("Tap to select")
                .theme(R.style.FilePickerTheme)
                .start(REQUEST_IMAGE_CODE);
    }

    /**
     * Sends the loaded profile, with the shift times set by BindData, as the "user_profile" extra.
     * The result comes back under PROFILE_EDIT.
     */
    private void startEditProfile() {
        Intent intent = new Intent(this, EditProfileActivity.class);
        intent.putExtra("user_profile", userProfile);
        startActivityForResult(intent, PROFILE_EDIT);
    }

    /**
     * Visibility is set on both the content and its indicator, so the chosen tab's marker follows
     * the shown section.
     */
    private void showMyDetailsView(boolean ismydetails) {
        llMyDetails.setVisibility(ismydetails ? View.VISIBLE : View.GONE);
        MyDetailsActivate.setVisibility(ismydetails ? View.VISIBLE : View.GONE);

        llPersonalDetails.setVisibility(ismydetails ? View.GONE : View.VISIBLE);
        MyPersonalDetailsActivate.setVisibility(ismydetails ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers a reload; a cancelled edit keeps the current data on screen.
        if (requestCode == PROFILE_EDIT) {
            if (resultCode == RESULT_OK) {
                if (SharedObjects.isNetworkConnected(ProfileActivity.this)) {
                    getProfileDetails();
                } else {
                    SharedObjects.showAlertDialog(this, getString(R.string.err_internet_title),
                            getString(R.string.err_internet));
                }
            }
        } else if (requestCode == REQUEST_IMAGE_CODE && resultCode == RESULT_OK) {
            // The picked image is shown with Glide at once, before the upload is confirmed, then
            // read from its path as base64 and sent.
            images = new ArrayList<>();
            images = ImagePicker.getImages(data);
            if (images.size() > 0) {
                Glide.with(ProfileActivity.this)
                        .load(new File(images.get(0).getPath()))
                        .apply(new RequestOptions().override(200, 200))
                        .into(ivProfilePic);
                // convert to base 64 image for upload from path
                String base64Image = AppConstants.getBase64FromPath(images.get(0).getPath());
                UploadProfileImage(base64Image);
            }
        }
    }

    /**
     * Posts a JSON body with user_id and the base64 user_image. On status "1" the returned image
     * URL is written into the stored login info, so screens that read getUserInfo see the new
     * picture; the loginInfo field and userProfile keep their old values. Status "2" calls
     * removeAllPreferenceOnLogout and other statuses show the server's message.
     */
    private void UploadProfileImage(String user_image) {
        showProgressDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", loginInfo.getEmpl_id());
        jsonObject.addProperty("user_image", user_image);
        RestClient.get().updateProfileImage(jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.e("updateProfileImage : ", String.valueOf(response.body()));
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        JSONObject jo = new JSONObject(response.body().toString());
                        if (jo.getString("status").equals("1")) {
                            // The stored copy is read fresh and saved back as JSON under
                            // USER_INFO, rather than editing the loginInfo field.
                            LoginBean.Result userInfo = sharedObjects.getUserInfo();
                            userInfo.setProfile(jo.getString("image"));
                            sharedObjects.preferencesEditor.setPreference(AppConstants.USER_INFO,
                                    new Gson().toJson(userInfo));
                            Toast.makeText(ProfileActivity.this, ProfileActivity.this.getString(R.string.profile_pic_updated),
                                    Toast.LENGTH_SHORT).show();
                        } else if (jo.getString("status").equals("2")) {
                            sharedObjects.removeAllPreferenceOnLogout(ProfileActivity.this);
                        } else {
                            SharedObjects.showAlertDialog(ProfileActivity.this,
                                    getString(R.string.attendance_history),
                                    jo.getString("message"));
                        }
                    } else {
                        Toast.makeText(ProfileActivity.this, getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // The dialog is closed here too. A second call does nothing because
                    // dismissProgressDialog checks isShowing.
                    dismissProgressDialog();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // The Glide preview has already replaced the picture, so on failure the server
                // picture or the default avatar is put back. Emptying images makes later taps use
                // the server URL again.
                images = new ArrayList<>();
                if (userProfile != null && userProfile.getProfile() != null && !userProfile.getProfile().equals("")) {
                    Picasso.with(ProfileActivity.this)
                            .load(userProfile.getProfile())
                            .error(R.drawable.ic_user_avatar)
                            .placeholder(R.drawable.ic_user_avatar)
                            .resize(200, 200) // optional
                            .into(ivProfilePic);
                } else {
                    ivProfilePic.setImageResource(R.drawable.ic_user_avatar);
                }
                Log.e("updateProfileImageError:", t.toString());
                dismissProgressDialog();
                Toast.makeText(ProfileActivity.this, getString(R.string.something_went_wrong),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
