/*
 * Lists marketing employees in the absent-row layout with id, name and designation, and reports a
 * row tap by passing that employee's punch list to OnItemClickListener. onCreateViewHolder ignores
 * the view type, so every row uses that one layout whatever isPresentList holds.
 */
package com.dordedor.dashboard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordedor.R;
import com.dordedor.bean.PresentEmp;
import com.dordedor.bean.PresentEmpMarketing;

import java.util.ArrayList;

public class MarketingEmpListAdapter extends RecyclerView.Adapter<MarketingEmpListAdapter.AbsentViewHolder> {

    ArrayList<PresentEmpMarketing> arrEmployee;
    Context context;
    /**
     * Must be set through setOnItemClickListener before any row is tapped, or the click handler
     * throws a NullPointerException.
     */
    OnItemClickListener onItemClickListener;
    boolean isPresentList;

    public MarketingEmpListAdapter(ArrayList<PresentEmpMarketing> arrEmployee, Context context, boolean isPresentList) {
        this.arrEmployee = arrEmployee;
        this.context = context;
        this.isPresentList = isPresentList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public AbsentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.itemview_absent_emp, viewGroup, false);
        return new AbsentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AbsentViewHolder holder, final int position) {
            holder.txtEmpID.setText(arrEmployee.get(position).getUser_id());
            holder.txtEmpName.setText(arrEmployee.get(position).getUser_name());
            holder.txtDesignation.setText(arrEmployee.get(position).getDesignation());
            // The whole row is clickable, and the tap hands over getPresent_employee_punch for the
            // employee at the position bound here.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onEmpClickListener(arrEmployee.get(position).getPresent_employee_punch());
                }
            });
    }

    @Override
    public int getItemCount() {
        return arrEmployee.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned 1 or 2 has no effect on the layout, because onCreateViewHolder always
        // inflates the same one.
        return isPresentList ? 1 : 2;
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
     * Lets the hosting screen open the punch records of a tapped marketing employee.
     */
    public interface OnItemClickListener {
        public void onEmpClickListener(ArrayList<PresentEmp> arrEmployee);
    }
}
