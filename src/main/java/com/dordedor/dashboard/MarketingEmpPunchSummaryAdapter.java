/*
 * Binds a PresentEmp list to two row layouts. A row with a non-empty client name uses the
 * marketing layout, which shows the client name, contact number and client image. Every other row
 * uses the office layout, which shows the user name and designation. Both layouts show the user
 * avatar, the formatted clock-in time and a location text that opens a map through a geo URI.
 * Image taps go to the OnItemClickListener. getItemViewType, onCreateViewHolder and
 * onBindViewHolder agree through the view type values 1 and 2 and the two holder classes.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dordedor.R;
import com.dordedor.bean.PresentEmp;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.CircleTransform;
import com.dordedor.utils.SharedObjects;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class MarketingEmpPunchSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<PresentEmp> arrEmployee;
    Context context;
    MarketingEmpPunchSummaryAdapter.OnItemClickListener onItemClickListener;

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * show only after the adapter is notified.
     */
    public MarketingEmpPunchSummaryAdapter(ArrayList<PresentEmp> arrEmployee, Context context, boolean isMarketingEnable) {

        this.arrEmployee = arrEmployee;
        this.context = context;
    }

    // OnItemClickListener handler
    public void setOnItemClickListener(MarketingEmpPunchSummaryAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;

        // Type 1 gets the marketing layout, and any other value, including the 2 from
        // getItemViewType, gets the office layout.
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.itemview_present_emp_punch_marketing, parent, false);
            return new PresentViewHolder(view);
        } else{
            view = LayoutInflater.from(this.context).inflate(R.layout.itemview_present_emp_punch, parent, false);
            return new PresentOfficeViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // An empty client name picks the office row. For example, client_name "" returns 2 and
        // builds PresentOfficeViewHolder, while "Client A" returns 1 and builds PresentViewHolder.
        // getClient_name must not return null here.
        if (arrEmployee.get(position).getClient_name().equals("")) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Branching on the holder class matches the view type, because onCreateViewHolder builds
        // PresentViewHolder only for type 1.
        if (holder instanceof PresentViewHolder) {
            PresentViewHolder viewHolder = (PresentViewHolder) holder;
            // A null or empty URL skips the network load. Setting the default avatar also resets a
            // recycled view that last showed another row's photo.
            if (arrEmployee.get(position).getUser_image()!=null && !arrEmployee.get(position).getUser_image().equals("")) {
                try {
                    // Picasso shows the default avatar while loading and on failure, and passes
                    // the loaded bitmap through CircleTransform before display.
                    Picasso.with(context).load(arrEmployee.get(position).getUser_image())
                            .placeholder(R.drawable.ic_user_avatar)
                            .transform(new CircleTransform())
                            .error(R.drawable.ic_user_avatar)
                            .into(viewHolder.imgUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                viewHolder.imgUser.setImageResource(R.drawable.ic_user_avatar);
            }

            viewHolder.imgUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time. The value is passed as stored, so
                    // it may be null or empty when the row has no photo.
                    onItemClickListener.onImageClickListener(arrEmployee.get(position).getUser_image());
                }
            });

            viewHolder.imgClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the client image URL as stored, which may also be null or empty.
                    onItemClickListener.onImageClickListener(arrEmployee.get(position).getClient_image());
                }
            });

            viewHolder.txtInLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Builds a geo URI centred on the coordinates with a labelled marker. For
                        // example, latitude "12.5", longitude "77.1" and name "X" give
                        // "geo:12.5,77.1?q=12.5,77.1(X)".
                        final String geoUri = String.format(Locale.ENGLISH, "geo:%s,%s?q=%s,%s(%s)",
                                arrEmployee.get(position).getLatitude(),
                                arrEmployee.get(position).getLongitude(),
                                arrEmployee.get(position).getLatitude(),
                                arrEmployee.get(position).getLongitude(),
                                arrEmployee.get(position).getUser_name());

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                        // The intent starts only if some installed app can handle it, so
                        // startActivity does not throw ActivityNotFoundException when no map app
                        // exists.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            try {
                if (arrEmployee.get(position).getClient_image()!=null && !arrEmployee.get(position).getClient_image().equals("")) {
                    // CenterCrop runs before RoundedCorners, so the 15-pixel corner radius is
                    // applied to the already-cropped image.
                    RequestOptions options = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15));
                    Glide.with(context).load(arrEmployee.get(position).getClient_image())
                            .apply(options).into(viewHolder.imgClient);
                } else {
                    // Clearing cancels any pending Glide request on this view and removes the
                    // image, so a recycled row does not keep the previous client's photo.
                    Glide.with(context).clear(viewHolder.imgClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // In marketing rows the name and designation views show the client's name and contact
            // number instead of the employee's.
            viewHolder.txtEmpName.setText(arrEmployee.get(position).getClient_name());
            viewHolder.txtDesignation.setText(arrEmployee.get(position).getClient_contact_number());

            if (arrEmployee.get(position).getClock_in()!=null) {
                // Reformats the clock-in string from the clock-in pattern to the attendance
                // display pattern. A null clock-in clears the text.
                String formatted = SharedObjects.convertDateFormat(arrEmployee.get(position).getClock_in(),
                        AppConstants.DATE_TIME_FORMAT_CLOCK_IN,
                        AppConstants.DATE_TIME_ATTENDANCE);
                viewHolder.txtIn.setText(formatted);
            } else {
                viewHolder.txtIn.setText("");
            }

        } else {
            // This cast is only reached for office rows, which are PresentOfficeViewHolder by the
            // branch above.
            PresentOfficeViewHolder viewHolder = (PresentOfficeViewHolder) holder;
            if (arrEmployee.get(position).getUser_image()!=null && !arrEmployee.get(position).getUser_image().equals("")) {

                try {
                    Picasso.with(context).load(arrEmployee.get(position).getUser_image())
                            .placeholder(R.drawable.ic_user_avatar)
                            .transform(new CircleTransform())
                            .error(R.drawable.ic_user_avatar)
                            .into(viewHolder.imgUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                viewHolder.imgUser.setImageResource(R.drawable.ic_user_avatar);
            }

            viewHolder.imgUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onImageClickListener(arrEmployee.get(position).getUser_image());
                }
            });

            // Same geo intent as the marketing row, built from this row's coordinates and user
            // name.
            viewHolder.txtInLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        final String geoUri = String.format(Locale.ENGLISH, "geo:%s,%s?q=%s,%s(%s)",
                                arrEmployee.get(position).getLatitude(),
                                arrEmployee.get(position).getLongitude(),
                                arrEmployee.get(position).getLatitude(),
                                arrEmployee.get(position).getLongitude(),
                                arrEmployee.get(position).getUser_name());

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Office rows show the employee's own name and designation in these views.
            viewHolder.txtEmpName.setText(arrEmployee.get(position).getUser_name());
            viewHolder.txtDesignation.setText(arrEmployee.get(position).getDesignation());

            if (arrEmployee.get(position).getClock_in()!=null) {
                String formatted = SharedObjects.convertDateFormat(arrEmployee.get(position).getClock_in(),
                        AppConstants.DATE_TIME_FORMAT_CLOCK_IN,
                        AppConstants.DATE_TIME_ATTENDANCE);
                viewHolder.txtIn.setText(formatted);
            } else {
                // RecyclerView reuses holders, so without this reset a row with no clock-in would
                // keep the time of the row bound before it.
                viewHolder.txtIn.setText("");
            }

        }
    }

    @Override
    public int getItemCount() {
        // One row for each PresentEmp in the list.
        return arrEmployee.size();
    }

    /**
     * Holds the marketing row's view lookups. They are found once per inflated view, so binding
     * needs no findViewById calls.
     */
    public class PresentViewHolder extends RecyclerView.ViewHolder {

        TextView txtDesignation, txtEmpName, txtIn;
        LinearLayout llPinchInOut;

        TextView txtInLoc;
        LinearLayout llPinchInOutLoc;
        ImageView imgUser, imgClient;

        public PresentViewHolder(@NonNull View itemView) {
            super(itemView);

            txtDesignation = itemView.findViewById(R.id.txtDesignation);
            txtEmpName = itemView.findViewById(R.id.txtEmpName);
            txtIn = itemView.findViewById(R.id.txtIn);
            llPinchInOut = itemView.findViewById(R.id.llPinchInOut);

            txtInLoc = itemView.findViewById(R.id.txtInLoc);
            llPinchInOutLoc = itemView.findViewById(R.id.llPinchInOutLoc);

            imgUser = itemView.findViewById(R.id.imgUser);
            imgClient = itemView.findViewById(R.id.imgClient);
        }
    }

    /**
     * Holds the office row's view lookups. This layout has no client image, so image taps can only
     * report the user image.
     */
    public class PresentOfficeViewHolder extends RecyclerView.ViewHolder {

        TextView txtDesignation, txtEmpName, txtIn, txtOut;
        LinearLayout llPinchInOut;

        TextView txtInLoc, txtOutLoc;
        LinearLayout llPinchInOutLoc;
        ImageView imgUser;

        public PresentOfficeViewHolder(@NonNull View itemView) {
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

    // OnItemClickListener Interface
    public interface OnItemClickListener {
        /**
         * Receives the URL of the tapped image, which may be null or empty when the row has none.
         */
        void onImageClickListener(String link);
    }
}
