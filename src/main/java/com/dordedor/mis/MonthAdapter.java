/*
 * Shows a list of month beans as cards and highlights each bean marked selected, using the primary
 * colour with white text. Selection state lives in the beans: this code reads isSelected but never
 * changes it, so callers must update the beans and rebind for the highlight to change.
 * getSelectedMonth reads the same flags to report the chosen month. Row taps go to the optional
 * OnItemClickListener with the bound position and bean.
 */
package com.dordedor.mis;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordedor.R;
import com.dordedor.bean.MonthBean;

import java.util.ArrayList;

public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.ViewHolder> {
    /**
     * The caller's list object, kept as passed in; selection is read from its beans.
     */
    ArrayList<MonthBean> list;
    Context context;

    public MonthAdapter(ArrayList<MonthBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_month, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final MonthBean bean = list.get(position);
        try {
            holder.txtMonth.setText(bean.getMonthName());

            // Both branches set both colours, so a recycled card never keeps the previous row's
            // highlight.
            if (bean.isSelected()) {
                holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.txtMonth.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.txtMonth.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener receives the position captured at bind time and the bean at that index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(position, list.get(position));
                }
            }
        });
    }

    /**
     * Returns the month of the last selected bean in list order, or 1 if none is selected or the
     * list is empty; for example, with months 3 and 7 both selected it returns 7.
     */
    public int getSelectedMonth() {
        int selectedMonth = 1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected()) {
                selectedMonth = list.get(i).getMonth();
            }
        }
        return selectedMonth;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches the month label and the card whose background shows selection.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtMonth;
        CardView card;

        public ViewHolder(View view) {
            super(view);
            txtMonth = view.findViewById(R.id.txtMonth);
            card = view.findViewById(R.id.card);
        }
    }

    public interface OnItemClickListener {
        public void onItemClickListener(int position, MonthBean bean);
    }

    public ArrayList<MonthBean> adapterList() {
        return list;
    }

    public MonthBean getItem(int position) {
        return list.get(position);
    }

}
