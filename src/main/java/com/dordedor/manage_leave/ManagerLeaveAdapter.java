/*
 * Binds each entry of a supplied list to a row of the manager leave layout. The status text drives
 * both colour and actions: getStatusColor maps it to the colour of the status badge and side
 * strip, and isAwaitingManager decides whether approve and reject are shown. Approve goes straight
 * to the listener. Reject opens a dialog that calls the listener only with a non-empty trimmed
 * comment. Dates are converted from the API form to the display form, and a leave of a single day
 * shows one date.
 */
package com.dordedor.manage_leave;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordedor.R;
import com.dordedor.bean.ManagerLeaveHistoryBean;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

/**
 * Rows of a manager's team leave list: employee, leave type, dates, days, duration, reason and a
 * coloured status. Rows awaiting the manager (Pending, Cancellation request) offer approve and
 * reject; reject first asks for a comment and refuses an empty one.
 */
public class ManagerLeaveAdapter extends RecyclerView.Adapter<ManagerLeaveAdapter.ViewHolder> {

    /**
     * Stored as given by the caller; rows are read from it at bind time.
     */
    ArrayList<ManagerLeaveHistoryBean.Result> arrList;
    Context context;
    OnLeaveActionListener onLeaveActionListener;

    public interface OnLeaveActionListener {
        void onApproveLeave(ManagerLeaveHistoryBean.Result item);

        void onRejectLeave(ManagerLeaveHistoryBean.Result item, String comment);
    }

    public ManagerLeaveAdapter(ArrayList<ManagerLeaveHistoryBean.Result> arrList, Context context, OnLeaveActionListener listener) {
        this.arrList = arrList;
        this.context = context;
        this.onLeaveActionListener = listener;
    }

    /**
     * Static so it can be called without an adapter instance; matching ignores case, and a null
     * status matches neither value.
     */
    static boolean isAwaitingManager(ManagerLeaveHistoryBean.Result item) {
        return "Pending".equalsIgnoreCase(item.getLeave_status()) || "Cancellation request".equalsIgnoreCase(item.getLeave_status());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.itemview_manager_leave, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ManagerLeaveHistoryBean.Result bean = arrList.get(position);
        // A null status becomes empty, so the equalsIgnoreCase calls made on it in getStatusColor
        // do not fail.
        String status = bean.getLeave_status() == null ? "" : bean.getLeave_status();

        holder.txtEmpName.setText(bean.getUser_name());
        setTextOrHide(holder.txtLeaveType, bean.getName());
        holder.txtStatus.setText(status);
        holder.txtStatus.setBackground(getColoredDrawable(status));
        holder.imgStatus.setBackgroundColor(getStatusColor(status));

        String fromDate = formatDate(bean.getFrom_date());
        String toDate = formatDate(bean.getTo_date());
        // One date when the leave has no end or ends on its start day; otherwise both dates go
        // into the wdg_leave_dates string.
        if (TextUtils.isEmpty(toDate) || fromDate.equals(toDate)) {
            holder.txtLeaveDates.setText(fromDate);
        } else {
            holder.txtLeaveDates.setText(context.getString(R.string.wdg_leave_dates, fromDate, toDate));
        }
        holder.txtDayCount.setText(context.getString(R.string.wdg_leave_day_count, bean.getDays_count()));
        // An unknown or null duration code gives empty parentheses.
        holder.txtDuration.setText("(" + getLeaveDuration(bean.getDuration()) + ")");
        setTextOrHide(holder.txtReason, bean.getReason());

        holder.llLeaveActions.setVisibility(isAwaitingManager(bean) ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind, so a recycled holder acts on its current row and not
        // the one it showed before.
        holder.btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeaveActionListener.onApproveLeave(bean);
            }
        });
        holder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRejectDialog(bean);
            }
        });
    }

    private void showRejectDialog(final ManagerLeaveHistoryBean.Result bean) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reject_leave);
        // Not cancelable, so only No, or Yes with a comment, closes the dialog.
        dialog.setCancelable(false);
        final MaterialEditText edtRejectReason = dialog.findViewById(R.id.edtRejectReason);
        Button btnRejectNo = dialog.findViewById(R.id.btnRejectNo);
        Button btnRejectYes = dialog.findViewById(R.id.btnRejectYes);
        btnRejectNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnRejectYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A comment of only spaces trims to empty, which keeps the dialog open and shows
                // an error on the field.
                String comment = edtRejectReason.getText() == null ? "" : edtRejectReason.getText().toString().trim();
                if (comment.isEmpty()) {
                    edtRejectReason.setError(context.getString(R.string.wdg_reject_reason_required));
                } else {
                    dialog.dismiss();
                    // The dialog is dismissed before the listener runs.
                    onLeaveActionListener.onRejectLeave(bean, comment);
                }
            }
        });
        dialog.show();
    }

    private void setTextOrHide(TextView textView, String text) {
        textView.setText(text);
        // Null or empty text hides the view, so rows without a type or reason take no space.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Dates come as yyyy-MM-dd, possibly followed by a time; shown in DATE_FORMAT, or as given
     * when they cannot be read.
     */
    private String formatDate(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String date = SharedObjects.convertDateFormat(value, AppConstants.DATE_FORMAT_API, AppConstants.DATE_FORMAT);
        return TextUtils.isEmpty(date) ? value : date;
    }

    private String getLeaveDuration(String duration) {
        // These codes match ApplyLeaveActivity.DURATION_CODES, compared ignoring case.
        if ("f".equalsIgnoreCase(duration)) {
            return context.getString(R.string.wdg_full_day);
        } else if ("sh".equalsIgnoreCase(duration)) {
            return context.getString(R.string.wdg_second_half);
        } else if ("fh".equalsIgnoreCase(duration)) {
            return context.getString(R.string.wdg_first_half);
        }
        return "";
    }

    private int getStatusColor(String status) {
        // Cancel, Rejected and Cancellation request share the tomato colour.
        if (status.equalsIgnoreCase("Cancel") || status.equalsIgnoreCase("Rejected") || status.equalsIgnoreCase("Cancellation request")) {
            return ContextCompat.getColor(context, R.color.tomato);
        } else if (status.equalsIgnoreCase("Approved")) {
            return ContextCompat.getColor(context, R.color.greenBlue);
        } else if (status.equalsIgnoreCase("Pending")) {
            return ContextCompat.getColor(context, R.color.warmGreyTwo);
        }
        // 0 means no colour: getColoredDrawable then leaves the badge untinted, and imgStatus gets
        // a fully transparent background.
        return 0;
    }

    private Drawable getColoredDrawable(String status) {
        // mutate() gives this row its own drawable state, so the tint does not spread to other
        // rows that use the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_status).mutate();
        int color = getStatusColor(status);
        if (color != 0) {
            // MULTIPLY blends the status colour with the drawable's own pixels.
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
        return drawable;
    }

    @Override
    public int getItemCount() {
        return arrList.size();
    }

    /**
     * Looks up the row's views once per holder, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgStatus;
        TextView txtEmpName, txtLeaveType, txtStatus, txtLeaveDates, txtDayCount, txtDuration, txtReason;
        LinearLayout llLeaveActions;
        Button btnApprove, btnReject;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgStatus = itemView.findViewById(R.id.imgStatus);
            txtEmpName = itemView.findViewById(R.id.txtEmpName);
            txtLeaveType = itemView.findViewById(R.id.txtLeaveType);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            txtLeaveDates = itemView.findViewById(R.id.txtLeaveDates);
            txtDayCount = itemView.findViewById(R.id.txtDayCount);
            txtDuration = itemView.findViewById(R.id.txtDuration);
            txtReason = itemView.findViewById(R.id.txtReason);
            llLeaveActions = itemView.findViewById(R.id.llLeaveActions);
            btnApprove = itemView.findViewById(R.id.btnApprove);
            btnReject = itemView.findViewById(R.id.btnReject);
        }
    }
}
