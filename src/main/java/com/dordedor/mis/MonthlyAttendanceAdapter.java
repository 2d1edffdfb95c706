/*
 * Binds a list of daily attendance results to rows of itemview_monthly_attendance, one row per
 * list entry and in list order. onBindViewHolder fills the four text views through format. format
 * converts the server's clock-in timestamp pattern to a display pattern, falls back to the raw
 * text when conversion yields nothing, and shows "-" when the value is empty. A row click goes to
 * the optional OnItemClickListener with the row position and its result.
 */
package com.dordedor.mis;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordedor.R;
import com.dordedor.bean.MonthlyAttendanceMISBean;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;

import java.util.ArrayList;

/**
 * Renders one row per day of a month: date, first clock-in, last clock-out and hours worked.
 */
public class MonthlyAttendanceAdapter extends RecyclerView.Adapter<MonthlyAttendanceAdapter.ViewHolder> {
    /**
     * Held by reference as passed in; getItemCount reads its size, so later changes to the
     * caller's list appear once the adapter is notified.
     */
    ArrayList<MonthlyAttendanceMISBean.Result> list;
    Context context;
    OnItemClickListener onItemClickListener;

    public MonthlyAttendanceAdapter(ArrayList<MonthlyAttendanceMISBean.Result> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_monthly_attendance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        MonthlyAttendanceMISBean.Result bean = list.get(position);
        holder.txtDate.setText(format(bean.getDate(), AppConstants.DATE_FORMAT_DD_MMM_YYYY));
        holder.txtClockIn.setText(format(bean.getClock_in(), AppConstants.DATE_TIME_ATTENDANCE));
        // A clock-out string equal to the clock-in one, including both being null, shows "-", so a
        // day with a single punch shows no clock-out time.
        holder.txtClockOut.setText(TextUtils.equals(bean.getClock_out(), bean.getClock_in())
                ? "-" : format(bean.getClock_out(), AppConstants.DATE_TIME_ATTENDANCE));
        holder.txtHours.setText(TextUtils.isEmpty(bean.getWork_hours()) ? "-" : bean.getWork_hours());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one a click does nothing. The position passed
                // is the one captured when this row was bound.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(position, list.get(position));
                }
            }
        });
    }

    /**
     * The date column and both time columns are all parsed with DATE_TIME_FORMAT_CLOCK_IN and
     * differ only in the output pattern. An empty result from convertDateFormat leaves the raw
     * server value on screen rather than a blank cell.
     */
    private String format(String value, String toPattern) {
        if (TextUtils.isEmpty(value)) {
            return "-";
        }
        String converted = SharedObjects.convertDateFormat(value, AppConstants.DATE_TIME_FORMAT_CLOCK_IN, toPattern);
        return TextUtils.isEmpty(converted) ? value : converted;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate, txtClockIn, txtClockOut, txtHours;

        public ViewHolder(View view) {
            super(view);
            txtDate = view.findViewById(R.id.txtDate);
            txtClockIn = view.findViewById(R.id.txtClockIn);
            txtClockOut = view.findViewById(R.id.txtClockOut);
            txtHours = view.findViewById(R.id.txtHours);
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, MonthlyAttendanceMISBean.Result bean);
    }
}
