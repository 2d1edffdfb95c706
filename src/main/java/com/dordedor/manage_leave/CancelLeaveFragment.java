/*
 * Shows only the rows of the host's list whose status is Rejected, ignoring case; setCancelLeave
 * re-registers with the host and then redraws.
 */
package com.dordedor.manage_leave;

import com.dordedor.bean.ManagerLeaveHistoryBean;

/**
 * The Rejected tab of ManageLeaveMainActivity.
 */
public class CancelLeaveFragment extends BaseLeaveFragment {

    @Override
    protected boolean isShown(ManagerLeaveHistoryBean.Result item) {
        return "Rejected".equalsIgnoreCase(item.getLeave_status());
    }

    public void setCancelLeave() {
        listenToHost();
        redraw();
    }
}
