/*
 * Binds a list of per-user attendance results to RecyclerView rows. Each row has two panels in one
 * inflated item view, and each bind picks one of them. Leave, holiday, off-day and absent day
 * types show a leave panel with a status label. All other day types show an attendance panel with
 * clock-in and clock-out times, range labels, punch types, hours worked and map links. The adapter
 * reads the list passed to its constructor on every bind, count and click. Row taps go to an
 * optional listener, and location links open a geo URI in any app that can handle it.
 */
package com.dordedor.test;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordedor.R;
import com.dordedor.bean.AttendanceDetailUserBean;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;

import java.util.ArrayList;
import java.util.Locale;

public class MyAttendanceTeamAdapter extends RecyclerView.Adapter<MyAttendanceTeamAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy. adapterList returns this same instance, so
     * changes made through either reference change what later binds show.
     */
    ArrayList<AttendanceDetailUserBean.Result> list;
    /**
     * Used for string and color resources, for the package manager lookup and for starting the map
     * activity from the location links.
     */
    Context context;
    /**
     * Null until setOnItemClickListener is called; while it is null, row taps do nothing.
     */
    OnItemClickListener onItemClickListener;

    public MyAttendanceTeamAdapter(ArrayList<AttendanceDetailUserBean.Result> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyAttendanceTeamAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the parent's layout params apply but the RecyclerView adds the
        // row to itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_attendance_team, parent, false);
        return new MyAttendanceTeamAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyAttendanceTeamAdapter.ViewHolder holder, final int position) {
        // An exception thrown anywhere in binding, such as from a null day type, is printed and
        // swallowed. The row then keeps whatever earlier steps had set plus leftovers from the row
        // this holder last showed. The item click listener sits outside this try, so it is still
        // attached.
        try {
            final AttendanceDetailUserBean.Result bean = list.get(position);

            // Day types are matched case-insensitively against a fixed set of leave-style codes.
            // The half-day forms must match exactly, including the space and parentheses, so "cl
            // (h)" matches but "CL(H)" does not. For these the row shows the bean's status text as
            // the leave name.
            if (bean.getDay_type().equalsIgnoreCase("Off Day")
                    || bean.getDay_type().equalsIgnoreCase("pl")
                    || bean.getDay_type().equalsIgnoreCase("comp")
                    || bean.getDay_type().equalsIgnoreCase("cl")
                    || bean.getDay_type().equalsIgnoreCase("od")
                    || bean.getDay_type().equalsIgnoreCase("ml")
                    || bean.getDay_type().equalsIgnoreCase("HLD")
                    || bean.getDay_type().equalsIgnoreCase("sl")
                    || bean.getDay_type().equalsIgnoreCase("tr")
                    || bean.getDay_type().equalsIgnoreCase("lwp")
                    || bean.getDay_type().equalsIgnoreCase("rl")
                    || bean.getDay_type().equalsIgnoreCase("CL (H)")
                    || bean.getDay_type().equalsIgnoreCase("OD (H)")
                    || bean.getDay_type().equalsIgnoreCase("SL (H)")
                    || bean.getDay_type().equalsIgnoreCase("ML (H)")
                    || bean.getDay_type().equalsIgnoreCase("PL (H)")
                    || bean.getDay_type().equalsIgnoreCase("COMP (H)")) {

                holder.llAttendance.setVisibility(View.GONE);
                holder.llLeave.setVisibility(View.VISIBLE);
                holder.txtLeaveNameLeave.setText(bean.getStatus());
                if (!TextUtils.isEmpty(bean.getUser_name())) {
                    holder.txtUserNameLeave.setText(bean.getUser_name());
                    // Initials take the first character of each space-separated word, so "Ann Lee"
                    // gives "AL". Leading and repeated spaces are skipped.
                    String[] split = bean.getUser_name().trim().split(" +");
                    String initials = "";
                    for (int i = 0; i < split.length; i++) {
                        initials = initials + split[i].substring(0, 1);
                    }
                    holder.txtNameSingleLetterLeave.setText(initials);
                }

            } else if (bean.getDay_type().equalsIgnoreCase("a")) {

                holder.llAttendance.setVisibility(View.GONE);
                holder.llLeave.setVisibility(View.VISIBLE);
                holder.txtLeaveNameLeave.setText("Absent");
                if (!TextUtils.isEmpty(bean.getUser_name())) {
                    holder.txtUserNameLeave.setText(bean.getUser_name());
                    String[] split = bean.getUser_name().trim().split(" +");
                    String initials = "";
                    for (int i = 0; i < split.length; i++) {
                        initials = initials + split[i].substring(0, 1);
                    }
                    holder.txtNameSingleLetterLeave.setText(initials);
                }

            } else {

                // Present days and other day types differ in when a single punch shows the clock-in location link
                boolean isPresent = bean.getDay_type().startsWith("P");

                // Both branches fill the same name, initials, status and panel views. They differ
                // only in how txtInLoc is handled further down.
                if (isPresent) {

                    holder.llAttendance.setVisibility(View.VISIBLE);
                    holder.llLeave.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(bean.getUser_name())) {
                        holder.txtUserName.setText(bean.getUser_name());
                        String[] split = bean.getUser_name().trim().split(" +");
                        String initials = "";
                        for (int i = 0; i < split.length; i++) {
                            initials = initials + split[i].substring(0, 1);
                        }
                        holder.txtNameSingleLetter.setText(initials);
                    }
                    holder.txtLeaveDetail.setText(bean.getStatus());

                } else {

                    if (!TextUtils.isEmpty(bean.getUser_name())) {
                        holder.txtUserName.setText(bean.getUser_name());
                        String[] split = bean.getUser_name().trim().split(" +");
                        String initials = "";
                        for (int i = 0; i < split.length; i++) {
                            initials = initials + split[i].substring(0, 1);
                        }
                        holder.txtNameSingleLetter.setText(initials);
                    }
                    holder.txtLeaveDetail.setText(bean.getStatus());
                    holder.llAttendance.setVisibility(View.VISIBLE);
                    holder.llLeave.setVisibility(View.GONE);
                }

                // The hours-worked string is shown exactly as received; an empty or null value
                // hides the view.
                if (!TextUtils.isEmpty(bean.getTime_diff())) {
                    holder.txtHourWorked.setText(bean.getTime_diff());
                    holder.txtHourWorked.setVisibility(View.VISIBLE);
                } else {
                    holder.txtHourWorked.setVisibility(View.GONE);
                }

                // When clock-in and clock-out are the same non-empty string, the row is treated as
                // a single punch. Only clock-in data is shown, and the clock-out columns read "-".
                // Any difference, even a missing clock-out, goes to the two-punch branch below.
                if (!TextUtils.isEmpty(bean.getTimeoftrack())
                        && !TextUtils.isEmpty(bean.getTimeoftrackout())
                        && bean.getTimeoftrack().equalsIgnoreCase(bean.getTimeoftrackout())) {
                    if (!TextUtils.isEmpty(bean.getTimeoftrack())) {
                        // The time is converted from the AppConstants.DATE_TIME_FORMAT_CLOCK_IN
                        // pattern to AppConstants.DATE_TIME_ATTENDANCE before display.
                        String time = SharedObjects.convertDateFormat(bean.getTimeoftrack(), AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_TIME_ATTENDANCE);
                        holder.txtClockIn.setText(time);
                        holder.txtClockIn.setVisibility(View.VISIBLE);
                        // Only present rows make the clock-in location link visible here. For
                        // other day types txtInLoc keeps the visibility the recycled holder
                        // already had.
                        if (isPresent) {
                            holder.txtInLoc.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (isPresent) {
                            holder.txtInLoc.setVisibility(View.GONE);
                        }
                        holder.txtClockIn.setVisibility(View.GONE);
                    }
                    // The range label shows only when the punch type is non-empty and not "m". In
                    // that case in_range "1" gives a green in-range label and any other non-empty
                    // value gives an error-colored out-of-range label. For example, in_range "0"
                    // with punch type "g" shows out-of-range; punch type "M" hides the label
                    // whatever in_range says.
                    if (!TextUtils.isEmpty(bean.getIn_range())) {
                        if (bean.getIn_range().equals("1") && !TextUtils.isEmpty(bean.getPunch_type()) && !bean.getPunch_type().equalsIgnoreCase("m")) {
                            holder.txtClockInRange.setText(context.getString(R.string.in_range));
                            holder.txtClockInRange.setTextColor(ContextCompat.getColor(context, R.color.green));
                            holder.txtClockInRange.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(bean.getPunch_type()) && !bean.getPunch_type().equalsIgnoreCase("m")) {
                            holder.txtClockInRange.setTextColor(ContextCompat.getColor(context, R.color.error));
                            holder.txtClockInRange.setText(context.getString(R.string.out_range));
                            holder.txtClockInRange.setVisibility(View.VISIBLE);
                        } else {
                            holder.txtClockInRange.setVisibility(View.GONE);
                        }
                    } else {
                        holder.txtClockInRange.setVisibility(View.GONE);
                    }
                    // The punch type is shown uppercased, so "g" becomes "G". The one exception is
                    // "a" or "A", which is shown as "Ap".
                    if (!TextUtils.isEmpty(bean.getPunch_type())) {
                        if (bean.getPunch_type().equalsIgnoreCase("a")) {
                            holder.txtClockInType.setText("Ap");
                        } else {
                            holder.txtClockInType.setText(bean.getPunch_type().toUpperCase());
                        }
                        holder.txtClockInType.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtClockInType.setVisibility(View.GONE);
                    }
                    // Only the text is replaced here, and the clock-out location link is hidden.
                    // Visibility of the other clock-out views stays as set by whatever row this
                    // holder last showed.
                    holder.txtClockOut.setText("-");
                    holder.txtClockOutRange.setText("-");
                    holder.txtClockOutType.setText("-");
                    holder.txtOutLoc.setVisibility(View.GONE);
                } else {
                    // This branch is for two different punches, or when either time is missing.
                    // Clock-in and clock-out are each shown or hidden on their own, and a missing
                    // time also hides its location link.
                    if (!TextUtils.isEmpty(bean.getTimeoftrack())) {
                        String time = SharedObjects.convertDateFormat(bean.getTimeoftrack(), AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_TIME_ATTENDANCE);
                        holder.txtClockIn.setText(time);
                        holder.txtClockIn.setVisibility(View.VISIBLE);
                        holder.txtInLoc.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtClockIn.setVisibility(View.GONE);
                        holder.txtInLoc.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(bean.getIn_range())) {
                        if (bean.getIn_range().equals("1") && !TextUtils.isEmpty(bean.getPunch_type()) && !bean.getPunch_type().equalsIgnoreCase("m")) {
                            holder.txtClockInRange.setText(context.getString(R.string.in_range));
                            holder.txtClockInRange.setTextColor(ContextCompat.getColor(context, R.color.green));
                            holder.txtClockInRange.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(bean.getPunch_type()) && !bean.getPunch_type().equalsIgnoreCase("m")) {
                            holder.txtClockInRange.setTextColor(ContextCompat.getColor(context, R.color.error));
                            holder.txtClockInRange.setText(context.getString(R.string.out_range));
                            holder.txtClockInRange.setVisibility(View.VISIBLE);
                        } else {
                            holder.txtClockInRange.setVisibility(View.GONE);
                        }
                    } else {
                        holder.txtClockInRange.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(bean.getPunch_type())) {
                        if (bean.getPunch_type().equalsIgnoreCase("a")) {
                            holder.txtClockInType.setText("Ap");
                        } else {
                            holder.txtClockInType.setText(bean.getPunch_type().toUpperCase());
                        }
                        holder.txtClockInType.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtClockInType.setVisibility(View.GONE);
                    }
                    // The clock-out time uses the same two format constants as the clock-in time.
                    if (!TextUtils.isEmpty(bean.getTimeoftrackout())) {
                        String time = SharedObjects.convertDateFormat(bean.getTimeoftrackout(), AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_TIME_ATTENDANCE);
                        holder.txtClockOut.setText(time);
                        holder.txtClockOut.setVisibility(View.VISIBLE);
                        holder.txtOutLoc.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtOutLoc.setVisibility(View.GONE);
                        holder.txtClockOut.setVisibility(View.GONE);
                    }
                    // Clock-out range follows the same rule as clock-in, but reads in_range1 and
                    // punch_type1.
                    if (!TextUtils.isEmpty(bean.getIn_range1())) {
                        if (bean.getIn_range1().equals("1") && !TextUtils.isEmpty(bean.getPunch_type1()) && !bean.getPunch_type1().equalsIgnoreCase("m")) {
                            holder.txtClockOutRange.setText(context.getString(R.string.in_range));
                            holder.txtClockOutRange.setTextColor(ContextCompat.getColor(context, R.color.green));
                            holder.txtClockOutRange.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(bean.getPunch_type1()) && !bean.getPunch_type1().equalsIgnoreCase("m")) {
                            holder.txtClockOutRange.setTextColor(ContextCompat.getColor(context, R.color.error));
                            holder.txtClockOutRange.setText(context.getString(R.string.out_range));
                            holder.txtClockOutRange.setVisibility(View.VISIBLE);
                        } else {
                            holder.txtClockOutRange.setVisibility(View.GONE);
                        }
                    } else {
                        holder.txtClockOutRange.setVisibility(View.GONE);
                    }
                    // Clock-out punch type uses the same "Ap" and uppercase mapping as clock-in,
                    // applied to punch_type1.
                    if (!TextUtils.isEmpty(bean.getPunch_type1())) {
                        if (bean.getPunch_type1().equalsIgnoreCase("a")) {
                            holder.txtClockOutType.setText("Ap");
                        } else {
                            holder.txtClockOutType.setText(bean.getPunch_type1().toUpperCase());
                        }
                        holder.txtClockOutType.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtClockOutType.setVisibility(View.GONE);
                    }
                }

            }

            // The location listeners are set again on every bind and capture this row's bean, so a
            // recycled holder opens the coordinates of the row it now shows. They are attached
            // even when the link view is hidden.
            holder.txtInLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The coordinates fill both the map centre and the query, with the user
                        // name as the pin label in parentheses. For example, latitude "12.5",
                        // longitude "77.1" and name "Ann Lee" give "geo:12.5,77.1?q=12.5,77.1(Ann
                        // Lee)".
                        String geouri =
                                String.format(Locale.ENGLISH, "geo:%s,%s?q=%s,%s(%s)", bean.getLatitude(), bean.getLongitude(), bean.getLatitude(), bean.getLongitude(), bean.getUser_name());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geouri));
                        // resolveActivity returns null when no installed app handles the geo URI;
                        // the tap is then ignored instead of starting an activity that would fail.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.txtOutLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clock-out map opens only when both clock-out coordinates are non-null;
                    // otherwise the tap does nothing.
                    if (bean.getClockout_latitude() != null && bean.getClockout_longitude() != null)
                        try {
                            String geouri =
                                    String.format(Locale.ENGLISH, "geo:%s,%s?q=%s,%s(%s)", bean.getClockout_latitude(), bean.getClockout_longitude(), bean.getClockout_latitude(), bean.getClockout_longitude(), bean.getUser_name());
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geouri));
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener gets the position this row was bound with and the item read from the list
        // at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(position, list.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the held list, so the list passed to the constructor must
        // be non-null.
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only passes the call to the base class; no state is set when the adapter is attached.
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Returns the same list the adapter binds from, not a copy.
     */
    public ArrayList<AttendanceDetailUserBean.Result> adapterList() {
        return list;
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for any pos outside 0 to size minus one.
     */
    public AttendanceDetailUserBean.Result getItem(int pos) {
        return list.get(pos);
    }

    /**
     * Looks up both panels' views once per inflated row, because each bind switches between the
     * leave and attendance panels and must reach the views in both.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtLeaveDetail, txtUserName, txtUserNameLeave, txtNameSingleLetterLeave, txtNameSingleLetter;
        TextView txtHourWorked, txtClockOut, txtClockIn, txtLeaveNameLeave, txtOutLoc, txtInLoc;
        TextView txtClockInType, txtClockOutType, txtClockInRange, txtClockOutRange;
        LinearLayout llAttendance, llLeave;

        /**
         * Each id is looked up in the inflated itemview_attendance_team layout. findViewById
         * returns null for an id missing from that layout, and binding would then fail on the
         * first use of that view.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            txtLeaveDetail = itemView.findViewById(R.id.txtLeaveDetail);
            txtUserName = itemView.findViewById(R.id.txtUserName);
            txtUserNameLeave = itemView.findViewById(R.id.txtUserNameLeave);
            txtNameSingleLetterLeave = itemView.findViewById(R.id.txtNameSingleLetterLeave);
            txtNameSingleLetter = itemView.findViewById(R.id.txtNameSingleLetter);
            txtHourWorked = itemView.findViewById(R.id.txtHourWorked);
            txtClockOut = itemView.findViewById(R.id.txtClockOut);
            txtClockIn = itemView.findViewById(R.id.txtClockIn);
            llAttendance = itemView.findViewById(R.id.llAttendance);
            llLeave = itemView.findViewById(R.id.llLeave);
            txtLeaveNameLeave = itemView.findViewById(R.id.txtLeaveNameLeave);
            txtClockOutRange = itemView.findViewById(R.id.txtClockOutRange);
            txtClockInRange = itemView.findViewById(R.id.txtClockInRange);
            txtClockOutType = itemView.findViewById(R.id.txtClockOutType);
            txtClockInType = itemView.findViewById(R.id.txtClockInType);
            txtInLoc = itemView.findViewById(R.id.txtInLoc);
            txtOutLoc = itemView.findViewById(R.id.txtOutLoc);
        }
    }

    /**
     * Called on a row tap with the bound position and the item then at that position in the list.
     */
    public interface OnItemClickListener {

        void onItemClickListener(int pos, final AttendanceDetailUserBean.Result item);
    }
}
