/*
 * Lists office or client entries by name and narrows them by typed text. It keeps two list
 * references: arrAll, the full source, and arrFiltered, the rows on screen. Both start as the same
 * list passed to the constructor. getFilter returns a new Filter on each call: performFiltering
 * scans arrAll, and publishResults swaps in the matches and refreshes. Bound rows and click
 * positions always index arrFiltered.
 */
package com.dordedor.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dordedor.R;
import com.dordedor.bean.OfficeOrClientBean;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists offices or field clients by name. The filter keeps the rows whose name contains the typed
 * text, ignoring case; a tap hands over the row as shown, from the filtered list.
 */
public class OfficeAdapter extends RecyclerView.Adapter<OfficeAdapter.ViewHolder> implements Filterable {

    ArrayList<OfficeOrClientBean.Result> arrAll;
    /**
     * Until the first filter result is published, this is the same object as arrAll. After that it
     * is a new list, so later edits to the caller's list show only when the filter runs again.
     */
    ArrayList<OfficeOrClientBean.Result> arrFiltered;
    Context context;
    OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClickListener(int position, OfficeOrClientBean.Result item);
    }

    public OfficeAdapter(ArrayList<OfficeOrClientBean.Result> arrList, Context context) {
        this.arrAll = arrList;
        this.arrFiltered = arrList;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.itemview_office, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.txtOfficeName.setText(arrFiltered.get(position).getClient_name());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time. If it were taken at bind time, a tap after the
                // filtered list changed could point to the wrong row.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    // The position indexes the filtered list. If a query leaves two rows, pos 1 is
                    // the second match, not arrAll.get(1).
                    onItemClickListener.onItemClickListener(pos, arrFiltered.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is trimmed and lower-cased in the default locale. For example, " main
                // " becomes "main", which matches the name "Head Main Office".
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                ArrayList<OfficeOrClientBean.Result> matches = new ArrayList<>();
                for (OfficeOrClientBean.Result item : arrAll) {
                    // A null name is compared as an empty string, so it matches only when the
                    // query is empty.
                    String name = item.getClient_name() == null ? "" : item.getClient_name().toLowerCase(Locale.getDefault());
                    // A null or blank constraint keeps every entry in arrAll order, which restores
                    // the full list.
                    if (query.isEmpty() || name.contains(query)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The reference is replaced rather than the old list being edited, so the caller's
                // list, also held in arrAll, is never changed by filtering.
                arrFiltered = (ArrayList<OfficeOrClientBean.Result>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtOfficeName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtOfficeName = itemView.findViewById(R.id.txtOfficeName);
        }
    }
}
