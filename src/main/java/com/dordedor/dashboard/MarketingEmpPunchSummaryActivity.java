/*
 * Shows a punch summary for the PresentEmp list passed in the launching intent under "emplist",
 * using MarketingEmpPunchSummaryAdapter in a RecyclerView and titling the toolbar with the first
 * entry's user name. The activity registers itself as the adapter's click listener, so a tapped
 * row image opens ImagesDialogFragment. When launched with a non-empty FROM_NOTIFICATION extra,
 * back navigation restarts MainActivityUFO instead of only finishing.
 */
package com.dordedor.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.dordedor.R;
import com.dordedor.bean.LoginBean;
import com.dordedor.bean.PresentEmp;
import com.dordedor.home.MainActivityUFO;
import com.dordedor.image_overview.ImagesDialogFragment;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MarketingEmpPunchSummaryActivity extends AppCompatActivity implements MarketingEmpPunchSummaryAdapter.OnItemClickListener {
    Toolbar toolbar;
    private RecyclerView rvDashboardSummary;
    ArrayList<PresentEmp> arrEmployee;
    MarketingEmpPunchSummaryAdapter punchSummaryAdapter;
    SharedObjects sharedObjects;
    String fromIntent = "";
    String selectedDate = "";
    LoginBean.Result loginInfo;

    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the views inflated by this activity use its
        // font settings.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketingemp_punch_summary);

        // Only emptiness matters later: onBackPressed chooses between returning to MainActivityUFO
        // and a plain finish based on whether fromIntent is empty.
        if (getIntent()!=null && getIntent().hasExtra(AppConstants.FROM_NOTIFICATION)) {
            fromIntent = getIntent().getStringExtra(AppConstants.FROM_NOTIFICATION);
        }

        arrEmployee = getIntent().getParcelableArrayListExtra("emplist");

        toolbar = findViewById(R.id.toolbar);
        // Reads element 0, so the intent must supply a list with at least one entry by this point.
        toolbar.setTitle(arrEmployee.get(0).getUser_name());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // initView must run before setPunchAdapter, because the adapter is attached to
        // rvDashboardSummary, which initView looks up.
        initView();

        setPunchAdapter();
    }

    private void setPunchAdapter() {
        // With an empty list no adapter is attached, and the RecyclerView stays blank.
        if (arrEmployee.size() > 0) {
            punchSummaryAdapter = new MarketingEmpPunchSummaryAdapter(arrEmployee, this, true);
            rvDashboardSummary.setAdapter(punchSummaryAdapter);
            punchSummaryAdapter.setOnItemClickListener(this);
        }
    }

    private void initView() {

        sharedObjects = new SharedObjects(this);
        loginInfo = sharedObjects.getUserInfo();

        rvDashboardSummary = findViewById(R.id.rvDashboardSummary);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (!TextUtils.isEmpty(fromIntent)) {
            Intent intent = new Intent(this, MainActivityUFO.class);
            // CLEAR_TOP removes any activities above an existing MainActivityUFO in its task, so
            // back from a notification lands on the main screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Only call after showProgressDialog has created the dialog, since progressDialog is read
     * without a null check.
     */
    public void dismissProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onImageClickListener(String link) {
        ImagesDialogFragment imagesDialogFragment = ImagesDialogFragment.newInstanceForImagelink(link);
        // The dialog is shown only when the factory returns a fragment, tagged with the fragment's
        // simple class name.
        if (imagesDialogFragment != null) {
            imagesDialogFragment.show(getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
        }
    }
}
