/*
 * Binds comp-off entries to rows of itemview_ot_list. Each row shows the converted comp-off date,
 * the first five characters of the work value as hours, and the comp-off count. Empty fields clear
 * their views. A click listener can be set separately with setOnItemClickListener, and it receives
 * the clicked position and bean. adapterList and getItem give callers direct access to the backing
 * list.
 */
package com.dordedor.comp_off;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordedor.R;
import com.dordedor.bean.CompOffBean;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;

import java.util.ArrayList;

public class CompOfflistAdapter extends RecyclerView.Adapter<CompOfflistAdapter.MyViewHolder> {
    ArrayList<CompOffBean> list;
    Context context;
    /**
     * Null until setOnItemClickListener is called, and rows clicked before then do nothing.
     */
    CompOfflistAdapter.OnItemClickListener onItemClickListener;

    public CompOfflistAdapter(ArrayList<CompOffBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnItemClickListener(CompOfflistAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public CompOfflistAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_ot_list, parent, false);
        return new CompOfflistAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CompOfflistAdapter.MyViewHolder holder, final int position) {
        try {
            CompOffBean bean = list.get(position);
            // Each field is bound only when its value is non-empty. An empty value clears the
            // reused view's earlier text.
            if (!TextUtils.isEmpty(bean.getCompoff_date())) {
                // The comp-off date is converted from the API date format to DATE_FORMAT.
                String date = SharedObjects.convertDateFormat(bean.getCompoff_date(), AppConstants.DATE_FORMAT_API, AppConstants.DATE_FORMAT);
                holder.txtName.setText(date);
            } else {
                holder.txtName.setText("");
            }

            if (!TextUtils.isEmpty(bean.getWork())) {
                                // Keeps the first five characters, so "08:30:00" becomes "08:30".
                                // A non-empty work value needs at least five characters.
                                holder.txtHours.setText(context.getResources().getString(R.string.compoff_hours, bean.getWork().substring(0, 5)));
            } else {
                holder.txtHours.setText("");
            }
            if (!TextUtils.isEmpty(bean.getCompOff())) {
                                holder.txtCompOff.setText(context.getResources().getString(R.string.compoff_count, bean.getCompOff()));
            } else {
                holder.txtCompOff.setText("");
            }

            // The listener field is read at click time, so a listener set after binding still
            // receives clicks. The position used is the one captured at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClickListener(position, list.get(position));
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

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Adds nothing beyond the superclass behavior.
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Returns the same list instance the adapter reads, so changes made through it affect the rows
     * after the adapter is notified.
     */
    public ArrayList<CompOffBean> adapterList() {
        return this.list;
    }

    /**
     * Relies on ArrayList's own bounds check and throws for an out-of-range position.
     */
    public CompOffBean getItem(int position) {
        return list.get(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtHours, txtCompOff;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtHours = itemView.findViewById(R.id.txtHours);
            txtCompOff = itemView.findViewById(R.id.txtCompOff);
        }
    }

    public interface OnItemClickListener {
        /**
         * Called with the bound position and the bean at that position in the list.
         */
        void onItemClickListener(int position, CompOffBean bean);
    }
}
