// Stand-in for belka.us.androidtoggleswitch.widgets.ToggleSwitch (androidtoggleswitch 1.2.x), written from the app's calls.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

/** The toggle switch of the layouts; see {@link BaseToggleSwitch}. */
public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context) {
        this(context, null);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
