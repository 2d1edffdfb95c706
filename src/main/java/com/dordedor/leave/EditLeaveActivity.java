package com.dordedor.leave;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dordedor.R;
import com.dordedor.bean.LeaveHistoryBean;
import com.dordedor.retrofit.RestClient;
import com.dordedor.utils.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import retrofit2.Call;

/**
 * The apply-leave form filled from the leave in the "bean" extra (a LeaveHistoryBean.Result);
 * saving sends the change with its leave_id.
 */
public class EditLeaveActivity extends ApplyLeaveActivity {

    LeaveHistoryBean.Result bean;

    @Override
    protected void fillForm() {
        setTitle(R.string.scr_edit_leave_title);
        bean = (LeaveHistoryBean.Result) getIntent().getExtras().get("bean");
        preselectLeaveName = bean.getName();
        // from_date and to_date may carry a time after the date; parse(String) reads the date part.
        SimpleDateFormat api = new SimpleDateFormat(AppConstants.DATE_FORMAT_API);
        try {
            fromDate.setTime(api.parse(bean.getFrom_date()));
            toDate.setTime(api.parse(bean.getTo_date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int duration = Arrays.asList(DURATION_CODES).indexOf(String.valueOf(bean.getDuration()).toLowerCase());
        spnDuration.setSelection(Math.max(duration, 0));
        if (!TextUtils.isEmpty(bean.getReason())) {
            edtReason.setText(bean.getReason());
        }
    }

    @Override
    protected Call<JsonElement> leaveCall(JsonObject body) {
        body.addProperty("leave_id", bean.getLeave_id());
        return RestClient.get().editLeave(body);
    }

    /**
     * LeaveHistoryActivity loads its list only when created, so it is brought back with
     * CLEAR_TOP, which recreates it and shows the change.
     */
    @Override
    protected void onLeaveSaved() {
        startActivity(new Intent(this, LeaveHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
