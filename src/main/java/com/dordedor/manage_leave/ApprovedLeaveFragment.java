/*
 * Shows only the rows of the host's list whose status is Approved, ignoring case; setApproveLeave
 * re-registers with the host and then redraws.
 */
package com.dordedor.manage_leave;

import com.dordedor.bean.ManagerLeaveHistoryBean;

/**
 * The Approved tab of ManageLeaveMainActivity.
 */
public class ApprovedLeaveFragment extends BaseLeaveFragment {

    @Override
    protected boolean isShown(ManagerLeaveHistoryBean.Result item) {
        return "Approved".equalsIgnoreCase(item.getLeave_status());
    }

    public void setApproveLeave() {
        listenToHost();
        redraw();
    }
}
