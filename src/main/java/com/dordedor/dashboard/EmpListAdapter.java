/*
 * Binds one plant's employees into rows of the summary dialog, using one of two layouts. Present
 * rows hold an avatar, clock-in and clock-out times and map links, while absent rows hold the id,
 * name and designation. isPresentList is fixed at construction and drives getItemViewType, so one
 * list never mixes the two layouts. Avatar taps go to the OnItemClickListener set through
 * setOnItemClickListener, and location taps open a geo: URI in whatever app can handle it.
 */
package com.dordedor.dashboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordedor.R;
import com.dordedor.bean.PresentEmp;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.CircleTransform;
import com.dordedor.utils.SharedObjects;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class EmpListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<PresentEmp> arrEmployee;
    Context context;
    /**
     * Must be set through setOnItemClickListener before an avatar is tapped, or the click handler
     * throws a NullPointerException.
     */
    OnItemClickListener onItemClickListener;
    boolean isPresentList;

    public EmpListAdapter(ArrayList<PresentEmp> arrEmployee, Context context, boolean isPresentList) {
        this.arrEmployee = arrEmployee;
        this.context = context;
        this.isPresentList = isPresentList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // 1 inflates the present layout; any other value inflates the absent one.
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.itemview_present_emp, viewGroup, false);
            return new PresentViewHolder(view);

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.itemview_absent_emp, viewGroup, false);
            return new AbsentViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // The holder class follows the view type, so a PresentViewHolder exactly means
        // isPresentList is true.
        if (holder instanceof PresentViewHolder) {

            final PresentViewHolder presentViewHolder = (PresentViewHolder) holder;

            // A null or empty URL sets the default avatar directly. Any other URL is loaded by
            // Picasso with that avatar as placeholder and error fallback, and cropped to a circle.
            // The explicit else also resets a recycled row that held an earlier photo.
            if (arrEmployee.get(position).getUser_image() != null && !arrEmployee.get(position).getUser_image().equals("")) {
                try {
                    Picasso.with(context)
                            .load(arrEmployee.get(position).getUser_image())
                            .placeholder(R.drawable.ic_user_avatar)
                            .transform(new CircleTransform())
                            .error(R.drawable.ic_user_avatar)
                            .into(presentViewHolder.imgUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                presentViewHolder.imgUser.setImageResource(R.drawable.ic_user_avatar);
            }

            presentViewHolder.imgUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is passed as-is, including null or "", and the listener decides what
                    // to show.
                    onItemClickListener.onImageClickListener(arrEmployee.get(position).getUser_image());
                }
            });

            presentViewHolder.txtInLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The coordinates fill both the map center and the query, and the user
                        // name in parentheses labels the pin. For example, latitude "12.5",
                        // longitude "77.1" and name "A" give "geo:12.5,77.1?q=12.5,77.1(A)". The
                        // resolveActivity check skips startActivity when no installed app handles
                        // geo: URIs.
                        String uri = String.format(Locale.ENGLISH, "geo:%s,%s?q=%s,%s(%s)", arrEmployee.get(position).getLatitude(), arrEmployee.get(position).getLongitude(), arrEmployee.get(position).getLatitude(), arrEmployee.get(position).getLongitude(), arrEmployee.get(position).getUser_name());
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            presentViewHolder.txtOutLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The out link builds the same URI from the same latitude and longitude
                        // fields as the in link.
                        String uri = String.format(Locale.ENGLISH, "geo:%s,%s?q=%s,%s(%s)", arrEmployee.get(position).getLatitude(), arrEmployee.get(position).getLongitude(), arrEmployee.get(position).getLatitude(), arrEmployee.get(position).getLongitude(), arrEmployee.get(position).getUser_name());
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            presentViewHolder.txtEmpName.setText(arrEmployee.get(position).getUser_name());
            presentViewHolder.txtDesignation.setText(arrEmployee.get(position).getDesignation());

            if (isPresentList) {

                // There are four cases. Both times present and different show both times and both
                // links. Both present and equal, or only clock-in, show the in time with a blank
                // out label. Only clock-out shows the out time with a blank in label. When both
                // are null, no branch runs, and a recycled row keeps its earlier text and link
                // visibility.
                if (arrEmployee.get(position).getClock_in() != null && arrEmployee.get(position).getClock_out() != null) {

                    if (arrEmployee.get(position).getClock_in().equals(arrEmployee.get(position).getClock_out())) {
                        // convertDateFormat rewrites the raw time from the clock-in pattern into
                        // the attendance display pattern.
                        String txtIn = "In - " + SharedObjects.convertDateFormat(arrEmployee.get(position).getClock_in(), AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_TIME_ATTENDANCE);
                        presentViewHolder.txtIn.setText(txtIn);
                        presentViewHolder.txtOut.setText("Out - ");
                        presentViewHolder.txtInLoc.setVisibility(View.VISIBLE);
                        // INVISIBLE hides the out link but keeps its space, so the row layout does
                        // not shift.
                        presentViewHolder.txtOutLoc.setVisibility(View.INVISIBLE);
                    } else {
                        String txtIn = "In - " + SharedObjects.convertDateFormat(arrEmployee.get(position).getClock_in(), AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_TIME_ATTENDANCE);
                        String txtOut = "Out - " + SharedObjects.convertDateFormat(arrEmployee.get(position).getClock_out(), AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_TIME_ATTENDANCE);
                        presentViewHolder.txtIn.setText(txtIn);
                        presentViewHolder.txtOut.setText(txtOut);
                        presentViewHolder.txtInLoc.setVisibility(View.VISIBLE);
                        presentViewHolder.txtOutLoc.setVisibility(View.VISIBLE);
                    }

                } else if (arrEmployee.get(position).getClock_in() != null) {
                    String txtIn = "In - " + SharedObjects.convertDateFormat(arrEmployee.get(position).getClock_in(), AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_TIME_ATTENDANCE);
                    presentViewHolder.txtIn.setText(txtIn);
                    presentViewHolder.txtOut.setText("Out - ");
                    presentViewHolder.txtInLoc.setVisibility(View.VISIBLE);
                    presentViewHolder.txtOutLoc.setVisibility(View.INVISIBLE);
                } else if (arrEmployee.get(position).getClock_out() != null) {
                    String txtOut = "Out - " + SharedObjects.convertDateFormat(arrEmployee.get(position).getClock_out(), AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_TIME_ATTENDANCE);
                    presentViewHolder.txtIn.setText("In - ");
                    presentViewHolder.txtOut.setText(txtOut);
                    presentViewHolder.txtOutLoc.setVisibility(View.VISIBLE);
                    presentViewHolder.txtInLoc.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            AbsentViewHolder absentViewHolder = (AbsentViewHolder) holder;
            absentViewHolder.txtEmpID.setText(arrEmployee.get(position).getUser_id());
            absentViewHolder.txtEmpName.setText(arrEmployee.get(position).getUser_name());
            absentViewHolder.txtDesignation.setText(arrEmployee.get(position).getDesignation());
        }
    }

    @Override
    public int getItemCount() {
        return arrEmployee.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for present and 2 for absent, matching the layout test in onCreateViewHolder.
        return isPresentList ? 1 : 2;
    }

    public class PresentViewHolder extends RecyclerView.ViewHolder {
        TextView txtDesignation, txtEmpName, txtIn, txtOut, txtInLoc, txtOutLoc;
        LinearLayout llPinchInOut, llPinchInOutLoc;
        ImageView imgUser;

        public PresentViewHolder(@NonNull View itemView) {
            super(itemView);
            txtDesignation = itemView.findViewById(R.id.txtDesignation);
            txtEmpName = itemView.findViewById(R.id.txtEmpName);
            txtIn = itemView.findViewById(R.id.txtIn);
            txtOut = itemView.findViewById(R.id.txtOut);
            llPinchInOut = itemView.findViewById(R.id.llPinchInOut);
            txtInLoc = itemView.findViewById(R.id.txtInLoc);
            txtOutLoc = itemView.findViewById(R.id.txtOutLoc);
            llPinchInOutLoc = itemView.findViewById(R.id.llPinchInOutLoc);
            imgUser = itemView.findViewById(R.id.imgUser);
        }
    }

    public class AbsentViewHolder extends RecyclerView.ViewHolder {
        TextView txtEmpID, txtDesignation, txtEmpName;

        public AbsentViewHolder(@NonNull View itemView) {
            super(itemView);
            txtEmpID = itemView.findViewById(R.id.txtEmpID);
            txtDesignation = itemView.findViewById(R.id.txtDesignation);
            txtEmpName = itemView.findViewById(R.id.txtEmpName);
        }
    }

    /**
     * Lets the hosting screen react to a tap on an employee's avatar with that employee's image
     * URL.
     */
    public interface OnItemClickListener {
        public void onImageClickListener(String imageUrl);
    }
}
