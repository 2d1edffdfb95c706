package com.dordedor.team_leave;

import com.dordedor.bean.ManagerLeaveHistoryBean;
import com.dordedor.manage_leave.BaseLeaveFragment;

/**
 * The Regul. tab of TeamLeaveActivity: attendance regularisation requests, type "24".
 */
public class ARFragment extends BaseLeaveFragment {

    @Override
    protected boolean isShown(ManagerLeaveHistoryBean.Result item) {
        return "24".equals(item.getLeave_type_id());
    }

    public void refreshTabs() {
        redraw();
    }
}
