/*
 * Binds leave balance beans to rows that show the leave name, its balance, the amount used and
 * whether it carries forward. The activity passes in the filtered list, and the adapter keeps that
 * same list object; adapterList and getItem read from it. A row tap is passed to the optional
 * OnItemClickListener with the bound position and its bean.
 */
package com.dordedor.mis;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordedor.R;
import com.dordedor.bean.LeaveBalanceBean;
import com.dordedor.utils.AppConstants;

import java.util.ArrayList;

public class LeaveBalanceAdapter extends RecyclerView.Adapter<LeaveBalanceAdapter.ViewHolder> {
    /**
     * The list is held by reference, not copied; changes made to it by the caller show up here.
     */
    ArrayList<LeaveBalanceBean.Result> list;
    Context context;

    public LeaveBalanceAdapter(ArrayList<LeaveBalanceBean.Result> list, Context context) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_leave_balance_mis, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final LeaveBalanceBean.Result bean = list.get(position);
        try {
            holder.txtName.setText(bean.getLeave_name());

            // The raw text is set first, so it stays on screen if parsing the next line fails.
            holder.txtBalance.setText(bean.getLeave_balance());
            // Non-positive balances show "0"; for example "2.5" is shown as
            // AppConstants.formatValue(2.5f), and "-1" as "0". An unparseable value throws into
            // the catch, which skips the used and carry-forward fields for this row.
            float balance = Float.parseFloat(bean.getLeave_balance());
            if (balance > 0) {
                holder.txtBalance.setText(AppConstants.formatValue(balance));
            } else {
                holder.txtBalance.setText("0");
            }

            float usedBalance = Float.parseFloat(bean.getLeave_used());
            Log.e("usedBalance", "" + usedBalance);
            if (usedBalance > 0) {
                holder.txtUsed.setText(AppConstants.formatValue(usedBalance));
            } else {
                holder.txtUsed.setText("0");
            }

            // Only "1", in any case, reads as Yes; any other value, including empty, shows No.
            if (bean.getCarry_forward().equalsIgnoreCase("1")) {
                holder.txtCarryForward.setText(context.getString(R.string.carry_forward) + " : Yes");
            } else {
                holder.txtCarryForward.setText(context.getString(R.string.carry_forward) + " : No");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The click handler keeps the position from bind time, and taps are ignored while no
        // listener is set.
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
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the four text views of one row, looked up once when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        TextView txtUsed;
        TextView txtBalance;
        TextView txtCarryForward;

        public ViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtUsed = view.findViewById(R.id.txtUsed);
            txtBalance = view.findViewById(R.id.txtBalance);
            txtCarryForward = view.findViewById(R.id.txtCarryForward);
        }
    }

    public interface OnItemClickListener {
        public void onItemClickListener(int position, LeaveBalanceBean.Result bean);
    }

    public ArrayList<LeaveBalanceBean.Result> adapterList() {
        return list;
    }

    public LeaveBalanceBean.Result getItem(int position) {
        return list.get(position);
    }

}
