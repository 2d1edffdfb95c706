package com.dordedor.badge_tab;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dordedor.R;

/**
 * A TabLayout whose tabs can carry a count badge next to their title. A tab gets its badge view
 * the first time setBadgeText is called for it; the title keeps following the pager's page title.
 */
public class BadgedTabLayout extends TabLayout {

    public BadgedTabLayout(Context context) {
        super(context);
    }

    public BadgedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgedTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows text as the badge of the tab at index; null or empty text hides the badge.
     */
    public void setBadgeText(int index, @Nullable String text) {
        Tab tab = getTabAt(index);
        if (tab == null) {
            return;
        }
        View custom = tab.getCustomView();
        if (custom == null) {
            custom = LayoutInflater.from(getContext()).inflate(R.layout.tab_badged, null);
            if (getTabTextColors() != null) {
                ((TextView) custom.findViewById(android.R.id.text1)).setTextColor(getTabTextColors());
            }
            tab.setCustomView(custom);
        }
        TextView txtTabBadge = custom.findViewById(R.id.txtTabBadge);
        txtTabBadge.setText(text);
        txtTabBadge.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
