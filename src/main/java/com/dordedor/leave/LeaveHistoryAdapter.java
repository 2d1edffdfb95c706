/*
 * Binds each leave in a list to a row showing name, status, reason, start and end dates, day count
 * and duration, and passes row taps to a single OnItemClickListener. The constructor keeps the
 * caller's list object, and getItemCount, getItem and adapterList all read that same list. The
 * status text drives both the tint of the status label and the colour of the status image through
 * the same case-insensitive matches.
 */
package com.dordedor.leave;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordedor.R;
import com.dordedor.bean.LeaveHistoryBean;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;

import java.util.ArrayList;

/**
 * Adapter to show applied leave to user
 */
public class LeaveHistoryAdapter extends RecyclerView.Adapter<LeaveHistoryAdapter.ViewHolder> {

    /**
     * The caller's list, stored by reference; sorting or replacing entries in it changes what this
     * adapter shows on the next bind.
     */
    ArrayList<LeaveHistoryBean.Result> arrList;
    Context context;

    /**
     * Stays null until setOnItemClickListener is called; taps before that are ignored by the null
     * check in onBindViewHolder.
     */
    OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClickListener(int position, LeaveHistoryBean.Result item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }


    /**
     * Holds the row views looked up once per inflated row, so binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llFromDate;
        ImageView imgStatus;
        TextView txtStatus;
        TextView txtName;
        TextView txtFromDate;
        TextView txtToDate;
        TextView txtDuration;
        TextView txtDayCount;
        TextView txtReason;
        TextView txtToDate1;
        TextView txtFromDate1;


        public ViewHolder(View itemView) {
            super(itemView);
            this.llFromDate = itemView.findViewById(R.id.llFromDate);
            this.imgStatus = itemView.findViewById(R.id.imgStatus);
            this.txtStatus = itemView.findViewById(R.id.txtStatus);
            this.txtName = itemView.findViewById(R.id.txtName);
            this.txtFromDate = itemView.findViewById(R.id.txtFromDate);
            this.txtToDate = itemView.findViewById(R.id.txtToDate);
            this.txtDuration = itemView.findViewById(R.id.txtDuration);
            this.txtDayCount = itemView.findViewById(R.id.txtDayCount);
            this.txtReason = itemView.findViewById(R.id.txtReason);
            this.txtToDate1 = itemView.findViewById(R.id.txtToDate1);
            this.txtFromDate1 = itemView.findViewById(R.id.txtFromDate1);

        }

    }

    public LeaveHistoryAdapter(ArrayList<LeaveHistoryBean.Result> data, Context context) {
        this.arrList = data;
        this.context = context;

    }

    @Override
    public LeaveHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_leave_history, parent, false);
        return new LeaveHistoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LeaveHistoryAdapter.ViewHolder holder, final int position) {

        // Only NumberFormatException is caught; if a month part is not a number, the rest of the
        // binding, including the tap handler, is skipped for that row.
        try {
            final LeaveHistoryBean.Result bean = arrList.get(position);

            holder.txtName.setText(bean.getName());
            // Label and image get their colours from the same status text, so both helpers must
            // recognise the same status strings.
            holder.txtStatus.setBackground(getColoredDrawable(bean.getLeave_status()));
            holder.txtStatus.setText(bean.getLeave_status());
            holder.imgStatus.setBackgroundColor(getColoredStatus(bean.getLeave_status()));
            // An empty reason clears txtReason, so a recycled row shows no earlier leave's reason.
            if (!TextUtils.isEmpty(bean.getReason())) {
                holder.txtReason.setText(bean.getReason());
            } else {
                holder.txtReason.setText("");
            }

            // Both dates go from the clock-in format to DATE_FORMAT, so a leave starting and
            // ending on the same day with different times gives equal strings.
            String fromDate = SharedObjects.convertDateFormat(bean.getFrom_date(), AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_FORMAT);
            String toDate = SharedObjects.convertDateFormat(bean.getTo_date(), AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_FORMAT);

            if (fromDate.equalsIgnoreCase(toDate)) {
                // When start and end format to the same day string, the llFromDate block is hidden
                // so a one-day leave is not shown twice.
                holder.llFromDate.setVisibility(View.GONE);
            } else {
                holder.llFromDate.setVisibility(View.VISIBLE);
            }

            // Each formatted date is split on "-"; for parts d, m and y the row shows d in one
            // view, then getMonth(m) and y on two lines in the next.
            String[] dateFromArr = fromDate.split("-");
            String[] dateToArr = toDate.split("-");


            holder.txtFromDate.setText(dateFromArr[0]);
            holder.txtFromDate1.setText(AppConstants.getMonth(Integer.parseInt(dateFromArr[1])) + "\n" + dateFromArr[2]);

            holder.txtToDate.setText(dateToArr[0]);
            holder.txtToDate1.setText(AppConstants.getMonth(Integer.parseInt(dateToArr[1])) + "\n" + dateToArr[2]);

            // The count is shown with a fixed singular suffix, so 2 becomes "2 Day".
            holder.txtDayCount.setText(bean.getDays_count() + " Day");
            // An unknown duration code yields an empty string, so the row shows "()".
            holder.txtDuration.setText("(" + getLeaveDuration(bean.getDuration()) + ")");

            // The tap handler uses the position captured at bind time and reads the item from the
            // list at that index.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClickListener(position, arrList.get(position));
                    }
                }
            });

        } catch (NumberFormatException e) {
            e.printStackTrace();

        }

    }

    /**
     * Returns a colour int for the status image; an unmatched status returns 0, which as an ARGB
     * value is fully transparent.
     */
    private int getColoredStatus(String leave_status) {
        if (leave_status.equalsIgnoreCase("Cancel") || leave_status.equalsIgnoreCase("Rejected") || leave_status.equalsIgnoreCase("Cancellation request")) {
            return ContextCompat.getColor(context, R.color.tomato);
        } else if (leave_status.equalsIgnoreCase("Approved")) {
            return ContextCompat.getColor(context, R.color.greenBlue);
        } else if (leave_status.equalsIgnoreCase("Pending")) {
            return ContextCompat.getColor(context, R.color.warmGreyTwo);
        } else {
            return 0;
        }
    }

    /**
     * Maps the short codes f, sh and fh, in any case, to their labels; anything else gives an
     * empty string.
     */
    private String getLeaveDuration(String duration) {
        if (duration.equalsIgnoreCase("f")) {
            return "Full Day";
        } else if (duration.equalsIgnoreCase("sh")) {
            return "Second Half";
        } else if (duration.equalsIgnoreCase("fh")) {
            return "First Half";
        } else {
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return arrList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Returns the list itself, not a copy, so changes made through it affect this adapter.
     */
    public ArrayList<LeaveHistoryBean.Result> adapterList() {
        return arrList;
    }

    public LeaveHistoryBean.Result getItem(int pos) {
        return arrList.get(pos);
    }

    private Drawable getColoredDrawable(String status) {
        // The bg_status drawable is tinted with MULTIPLY so its shape keeps its alpha while taking
        // the status colour.
        Drawable drawable = context.getResources().getDrawable(R.drawable.bg_status);
        if (status.equalsIgnoreCase("Cancel") || status.equalsIgnoreCase("Rejected") || status.equalsIgnoreCase("Cancellation request")) {
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.tomato), PorterDuff.Mode.MULTIPLY));
        } else if (status.equalsIgnoreCase("Approved")) {
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.greenBlue), PorterDuff.Mode.MULTIPLY));
        } else if (status.equalsIgnoreCase("Pending")) {
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.warmGreyTwo), PorterDuff.Mode.MULTIPLY));
        }
        // For a status none of the checks match, the drawable is returned with no colour filter.
        return drawable;
    }

}
