/*
 * Binds comp-off history beans to rows of itemview_comp_off_history. Each row shows the formatted
 * comp-off date, the status on a tinted badge, a status-colored strip, the reason and comment, the
 * created date split into parts, and the comp-off count. The status string drives both color
 * helpers, which compare it case-insensitively: "Cancel", "Rejected" and "Cancellation request"
 * map to tomato, "Approved" to greenBlue and "Pending" to warmGreyTwo. In onBindViewHolder, exact
 * status matches decide which of the reason and comment blocks are visible. The activity passes
 * its list and itself as the listener.
 */
package com.dordedor.comp_off;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordedor.R;
import com.dordedor.bean.CompOffHistoryBean;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;

import java.util.ArrayList;

public class CompOffHistoryAdapter extends RecyclerView.Adapter<CompOffHistoryAdapter.ViewHolder> {
    /**
     * Holds the caller's list by reference, and getItemCount reads its size on every call.
     */
    ArrayList<CompOffHistoryBean> list;
    Context context;
    OnItemClickListener onItemClickListener;

    public CompOffHistoryAdapter(ArrayList<CompOffHistoryBean> compOffHistoryBeans, Context context, OnItemClickListener onItemClickListener) {
        list = compOffHistoryBeans;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout params but not attached, because
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.itemview_comp_off_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            final CompOffHistoryBean bean = list.get(position);
            // comp_off_date is converted from the API date format to the DD_MMM_YYYY format
            // constant.
            holder.txtName.setText(SharedObjects.convertDateFormat(bean.getComp_off_date(), AppConstants.DATE_FORMAT_API, AppConstants.DATE_FORMAT_DD_MMM_YYYY));
            holder.txtStatus.setBackground(getColoredDrawable(bean.getComp_off_status()));
            holder.txtStatus.setText(bean.getComp_off_status());
            holder.imgStatus.setBackgroundColor(getColoredStatus(bean.getComp_off_status()));
            // Reason and comment are reset to "" when empty, so a recycled row does not keep the
            // previous bean's text.
            if (!TextUtils.isEmpty(bean.getReason()))
                holder.txtReason.setText(bean.getReason());
            else
                holder.txtReason.setText("");
            if (!TextUtils.isEmpty(bean.getComment()))
                holder.txtComment.setText(bean.getComment());
            else
                holder.txtComment.setText("");

            // These checks use exact, case-sensitive equals. A status that matches none of the
            // three strings leaves llReason and llComment visible or hidden as the recycled view
            // last had them. "Rejected" is the only status that shows the reason block.
            if (bean.getComp_off_status().equals("Approved")) {
                if (!TextUtils.isEmpty(bean.getComment()))
                    holder.txtComment.setText(bean.getComment());
                holder.llReason.setVisibility(View.GONE);
                holder.llComment.setVisibility(View.VISIBLE);
            } else if (bean.getComp_off_status().equals("Rejected")) {
                if (!TextUtils.isEmpty(bean.getReason()))
                    holder.txtReason.setText(bean.getReason());
                if (!TextUtils.isEmpty(bean.getComment()))
                    holder.txtComment.setText(bean.getComment());
                holder.llReason.setVisibility(View.VISIBLE);
                holder.llComment.setVisibility(View.VISIBLE);
            } else if (bean.getComp_off_status().equals("Pending")) {
                if (!TextUtils.isEmpty(bean.getComment()))
                    holder.txtComment.setText(bean.getComment());
                holder.llReason.setVisibility(View.GONE);
                holder.llComment.setVisibility(View.VISIBLE);
            }
            // created_date is converted to DATE_FORMAT and split on "-", and the code expects at
            // least three parts. Part 0 goes to txtFromDate. Part 1 must be numeric: a middle part
            // "03" becomes 3 and is passed to AppConstants.getMonth. Part 2 is placed under the
            // month after a newline.
            String date = SharedObjects.convertDateFormat(bean.getCreated_date(), AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_FORMAT);
            String arrDate[] = date.split("-");
            holder.txtFromDate.setText(arrDate[0]);
            holder.txtFromDate1.setText(AppConstants.getMonth(Integer.parseInt(arrDate[1])) + "\n" + arrDate[2]);
            // compoff_count is a string resource formatted with the bean's comp_off value.
            holder.txtDayCount.setText(context.getResources().getString(R.string.compoff_count, bean.getComp_off()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                    }
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Each inflated row looks up its child views once, and onBindViewHolder reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtFromDate, txtToDate, txtDuration, txtDayCount, txtName, txtStatus;
        LinearLayout llReason, llComment;
        ImageView imgStatus;
        TextView txtFromDate1, txtToDate1;
        TextView txtReason, txtComment;

        public ViewHolder(View itemView) {
            super(itemView);
            llReason = itemView.findViewById(R.id.llReason);
            llComment = itemView.findViewById(R.id.llComment);
            imgStatus = itemView.findViewById(R.id.imgStatus);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            txtName = itemView.findViewById(R.id.txtName);
            txtFromDate = itemView.findViewById(R.id.txtFromDate);
            txtToDate = itemView.findViewById(R.id.txtToDate);
            txtDuration = itemView.findViewById(R.id.txtDuration);
            txtDayCount = itemView.findViewById(R.id.txtDayCount);
            txtReason = itemView.findViewById(R.id.txtReason);
            txtComment = itemView.findViewById(R.id.txtComment);
            txtToDate1 = itemView.findViewById(R.id.txtToDate1);
            txtFromDate1 = itemView.findViewById(R.id.txtFromDate1);
        }
    }

    public interface OnItemClickListener {

    }

    /**
     * Loads bg_status and tints it with a MULTIPLY color filter according to the status. Any
     * status other than the listed ones gets the drawable back with no filter added.
     */
    private Drawable getColoredDrawable(String status_txt) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.bg_status);
        if (status_txt.equalsIgnoreCase("Cancel") || status_txt.equalsIgnoreCase("Rejected") || status_txt.equalsIgnoreCase("Cancellation request")) {
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.tomato), PorterDuff.Mode.MULTIPLY));
        } else if (status_txt.equalsIgnoreCase("Approved")) {
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.greenBlue), PorterDuff.Mode.MULTIPLY));
        } else if (status_txt.equalsIgnoreCase("Pending")) {
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.warmGreyTwo), PorterDuff.Mode.MULTIPLY));
        }
        return drawable;
    }

    /**
     * Returns the strip color for a status. An unmatched status returns 0, which as an ARGB color
     * is fully transparent, so the strip shows no color.
     */
    private int getColoredStatus(String status_txt) {
        if (status_txt.equalsIgnoreCase("Cancel") || status_txt.equalsIgnoreCase("Rejected") || status_txt.equalsIgnoreCase("Cancellation request")) {
            return ContextCompat.getColor(context, R.color.tomato);
        } else if (status_txt.equalsIgnoreCase("Approved")) {
            return ContextCompat.getColor(context, R.color.greenBlue);
        } else if (status_txt.equalsIgnoreCase("Pending")) {
            return ContextCompat.getColor(context, R.color.warmGreyTwo);
        } else
            return 0;
    }
}
