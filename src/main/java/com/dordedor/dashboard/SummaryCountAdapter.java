/*
 * Binds a list of PlantCount rows that show each plant's name and the sizes of its present and
 * absent lists. A tap on either count reaches the OnItemClickListener only when that list is
 * non-empty; otherwise an alert says the count is zero. The list and listener are fixed at
 * construction, and the adapter never changes the list.
 */
package com.dordedor.dashboard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordedor.R;
import com.dordedor.bean.PlantCount;
import com.dordedor.utils.AppConstants;

import java.util.ArrayList;

public class SummaryCountAdapter extends RecyclerView.Adapter<SummaryCountAdapter.ViewHolder> {

    ArrayList<PlantCount> arrPlants;
    Context context;
    OnItemClickListener onItemClickListener;

    /**
     * Implemented by the hosting screen; each call passes the row position and that row's plant.
     */
    public interface OnItemClickListener {
        void onPresentClickListener(int position, PlantCount pc);

        void onAbsentClickListener(int position, PlantCount pc);
    }

    public SummaryCountAdapter(ArrayList<PlantCount> arrPlants, Context context, OnItemClickListener onItemClickListener) {
        this.arrPlants = arrPlants;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.itemview_dashboard_summary, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // The counts are list sizes, not separate totals, so they match what the tap handlers
        // check.
        holder.txtPlantName.setText(arrPlants.get(position).getName().toUpperCase());
        holder.txtAbsentCount.setText(String.valueOf(arrPlants.get(position).getArrAbsent().size()));
        holder.txtPresentCount.setText(String.valueOf(arrPlants.get(position).getArrPresent().size()));

        // Each bind replaces both listeners, so a recycled view holds handlers for its current
        // position.
        holder.llAbsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a plant with 0 absent employees shows "0", and tapping it opens the
                // zero-count alert instead of calling the listener.
                if (arrPlants.get(position).getArrAbsent().size() > 0) {
                    onItemClickListener.onAbsentClickListener(position, arrPlants.get(position));
                } else {
                    AppConstants.showAlertDialog(context.getString(R.string.dashboard_summary), context.getString(R.string.msg_absent_count_ziro), context);
                }
            }
        });
        holder.llPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrPlants.get(position).getArrPresent().size() > 0) {
                    onItemClickListener.onPresentClickListener(position, arrPlants.get(position));
                } else {
                    AppConstants.showAlertDialog(context.getString(R.string.dashboard_summary), context.getString(R.string.msg_present_count_ziro), context);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the list given to the constructor, so that list must not be null.
        return arrPlants.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtPlantName;
        TextView txtPresentCount;
        TextView txtAbsentCount;
        LinearLayout llPresent, llAbsent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtPlantName = itemView.findViewById(R.id.txtPlantName);
            txtPresentCount = itemView.findViewById(R.id.txtPresentCount);
            txtAbsentCount = itemView.findViewById(R.id.txtAbsentCount);
            llPresent = itemView.findViewById(R.id.llPresent);
            llAbsent = itemView.findViewById(R.id.llAbsent);
        }
    }
}
