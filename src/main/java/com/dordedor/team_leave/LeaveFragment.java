package com.dordedor.team_leave;

import com.dordedor.bean.ManagerLeaveHistoryBean;
import com.dordedor.manage_leave.BaseLeaveFragment;

/**
 * The Leave tab of TeamLeaveActivity: leave requests, every type except "23" and "24".
 */
public class LeaveFragment extends BaseLeaveFragment {

    @Override
    protected boolean isShown(ManagerLeaveHistoryBean.Result item) {
        return !"23".equals(item.getLeave_type_id()) && !"24".equals(item.getLeave_type_id());
    }

    public void refreshTabs() {
        redraw();
    }
}
