/*
 * Keeps a tab's rows in step with a static leave list on its host activity, chosen by the host's
 * type. redraw filters that list through isShown and installs a fresh adapter, so each redraw
 * reflects the list's current contents. On ManageLeaveMainActivity the tab the user sees registers
 * itself as the pending listener in onResume and when it becomes visible, and the host's onRefresh
 * call leads to a redraw. Approve and reject taps from the adapter go to whichever of the two host
 * types is attached; on any other host they are dropped.
 */
package com.dordedor.manage_leave;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordedor.R;
import com.dordedor.bean.ManagerLeaveHistoryBean;
import com.dordedor.team_leave.TeamLeaveActivity;

import java.util.ArrayList;

/**
 * A tab of the manager's leave screens. It shows the rows of its host's shared leave list
 * (ManageLeaveMainActivity.arrLeave or TeamLeaveActivity.arrLeave) that the subclass accepts, and
 * sends approve and reject to the host. On ManageLeaveMainActivity the tab on screen is also the
 * host's PendingListener.
 */
public abstract class BaseLeaveFragment extends Fragment implements ManagerLeaveAdapter.OnLeaveActionListener, ManageLeaveMainActivity.PendingListener {

    RecyclerView rvManagerLeave;
    TextView txtNoLeave;

    /**
     * Decides, for each row of the host's list, whether this tab shows it.
     */
    protected abstract boolean isShown(ManagerLeaveHistoryBean.Result item);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manager_leave, container, false);
        rvManagerLeave = view.findViewById(R.id.rvManagerLeave);
        txtNoLeave = view.findViewById(R.id.txtNoLeave);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the tab the user sees takes over as listener, but every resumed tab redraws.
        if (getUserVisibleHint()) {
            listenToHost();
        }
        redraw();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may call this before the view exists; registering needs no view, and redraw
        // waits for onResume.
        if (isVisibleToUser) {
            listenToHost();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so that redraw returns early once the view is gone, since the fragment object can
        // outlive its view.
        rvManagerLeave = null;
        txtNoLeave = null;
    }

    @Override
    public void onRefresh() {
        redraw();
    }

    protected void listenToHost() {
        if (getActivity() instanceof ManageLeaveMainActivity) {
            ((ManageLeaveMainActivity) getActivity()).setPendingListener(this);
        }
    }

    /**
     * Rebuilds the rows from the host's current list; does nothing while the view is not created.
     */
    protected void redraw() {
        FragmentActivity activity = getActivity();
        if (rvManagerLeave == null || activity == null) {
            return;
        }
        // Any host other than TeamLeaveActivity reads ManageLeaveMainActivity's list.
        ArrayList<ManagerLeaveHistoryBean.Result> source = activity instanceof TeamLeaveActivity ? TeamLeaveActivity.arrLeave : ManageLeaveMainActivity.arrLeave;
        ArrayList<ManagerLeaveHistoryBean.Result> rows = new ArrayList<>();
        if (source != null) {
            for (ManagerLeaveHistoryBean.Result item : source) {
                if (isShown(item)) {
                    rows.add(item);
                }
            }
        }
        // A new adapter on every call, rather than updating the old one, so rows always come from
        // the filtered copy just built.
        rvManagerLeave.setAdapter(new ManagerLeaveAdapter(rows, activity, this));
        rvManagerLeave.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        txtNoLeave.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onApproveLeave(ManagerLeaveHistoryBean.Result item) {
        if (getActivity() instanceof TeamLeaveActivity) {
            ((TeamLeaveActivity) getActivity()).setApproveLeave(item);
        } else if (getActivity() instanceof ManageLeaveMainActivity) {
            ((ManageLeaveMainActivity) getActivity()).setApproveLeave(item);
        }
    }

    @Override
    public void onRejectLeave(ManagerLeaveHistoryBean.Result item, String comment) {
        if (getActivity() instanceof TeamLeaveActivity) {
            ((TeamLeaveActivity) getActivity()).setRejectLeave(item, comment);
        } else if (getActivity() instanceof ManageLeaveMainActivity) {
            ((ManageLeaveMainActivity) getActivity()).setRejectLeave(item, comment);
        }
    }
}
