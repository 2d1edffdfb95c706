/*
 * Binds a list of plant entries to summary rows, one row per entry in list order. Each bind reads
 * the entry's name and the sizes of its present and absent lists, then attaches tap handlers to
 * the two count areas. The handlers capture the entry and its bind-time position, so a tap reports
 * the entry that was bound rather than looking the list up again. The adapter keeps the list
 * reference it was given, so changes to that list show only after the caller notifies the adapter.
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
import com.dordedor.bean.PlantCountMarketing;
import com.dordedor.utils.AppConstants;

import java.util.ArrayList;

/**
 * Shows one row per PlantCountMarketing: the plant name in upper case, plus present and absent
 * counts taken from the list sizes. A zero count shows an alert instead of calling the listener.
 */
public class SummaryCountMarketingAdapter extends RecyclerView.Adapter<SummaryCountMarketingAdapter.ViewHolder> {

    ArrayList<PlantCountMarketing> arrPlants;
    Context context;
    /**
     * Must not be null: a tap on a non-zero count calls it without a null check.
     */
    OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onPresentClickListener(int position, PlantCountMarketing pc);

        void onAbsentClickListener(int position, PlantCountMarketing pc);
    }

    public SummaryCountMarketingAdapter(ArrayList<PlantCountMarketing> arrPlants, Context context, OnItemClickListener onItemClickListener) {
        this.arrPlants = arrPlants;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.itemview_dashboard_summary, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final PlantCountMarketing plant = arrPlants.get(position);
        // toUpperCase() uses the device's default locale, and a null name would throw during
        // binding.
        holder.txtPlantName.setText(plant.getName().toUpperCase());
        holder.txtPresentCount.setText(String.valueOf(plant.getArrPresent().size()));
        holder.txtAbsentCount.setText(String.valueOf(plant.getArrAbsent().size()));

        holder.llAbsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is checked at tap time against the entry's current list. If the absent
                // list has been emptied since binding, the alert appears even though the row still
                // shows the old count.
                if (plant.getArrAbsent().size() > 0) {
                    onItemClickListener.onAbsentClickListener(position, plant);
                } else {
                    AppConstants.showAlertDialog(context.getString(R.string.dashboard_summary), context.getString(R.string.msg_absent_count_ziro), context);
                }
            }
        });
        holder.llPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same tap-time rule as the absent area: an entry whose present list is now empty
                // gets the alert instead of the listener.
                if (plant.getArrPresent().size() > 0) {
                    onItemClickListener.onPresentClickListener(position, plant);
                } else {
                    AppConstants.showAlertDialog(context.getString(R.string.dashboard_summary), context.getString(R.string.msg_present_count_ziro), context);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per entry, with no header or footer rows, so adapter positions match list
        // indexes.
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
