package com.dordedor.manage_leave;

import com.dordedor.bean.ManagerLeaveHistoryBean;

/**
 * The Pending tab of ManageLeaveMainActivity: rows awaiting the manager, Pending and Cancellation
 * request, each with approve and reject.
 */
public class PendingLeaveFragment extends BaseLeaveFragment {

    @Override
    protected boolean isShown(ManagerLeaveHistoryBean.Result item) {
        return ManagerLeaveAdapter.isAwaitingManager(item);
    }

    public void setPendingLeave() {
        listenToHost();
        redraw();
    }
}
