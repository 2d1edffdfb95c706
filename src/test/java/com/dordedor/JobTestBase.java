package com.dordedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.dordedor.dashboard.NavigationDrawer;
import com.dordedor.home.MainActivityUFO;
import com.dordedor.stubserver.HrStubServer;
import com.dordedor.utils.AppConstants;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the HR stub server in-process on the app's port and drives the app's screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected static HrStubServer server;

    @Before
    public void resetServer() {
        if (server == null) {
            server = HrStubServer.start(port());
        }
        server.reset();
        // AttendanceActivity asks for these through Dexter, whose pending request would outlive a test
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConstants.POSITION = 0;
        AppConstants.PENDING_LEAVE_COUNT = 0;
        AppConstants.PENDING_SELF_LEAVE_COUNT = 0;
    }

    /** The port of the app's base-URL setting. */
    public static int port() {
        return java.net.URI.create(com.dordedor.retrofit.RestClient.BASE_URL).getPort();
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, as replies arrive. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending replies and delayed tasks run for a while. */
    public static void settle() {
        long end = System.currentTimeMillis() + 700;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The activity that {@code from} starts next, built and resumed as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in on the launcher screen as a seeded user (password: name + "@123") and returns the home. */
    public static MainActivityUFO login(String user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edtUserName)).setText(user);
        ((TextView) login.findViewById(R.id.edtPassword)).setText(user + "@123");
        login.findViewById(R.id.btnLogin).performClick();
        return next(login, MainActivityUFO.class);
    }

    /** Chooses a drawer item the way a tap on it does. */
    public static void drawer(NavigationDrawer screen, int itemId) {
        NavigationView nav = screen.findViewById(R.id.navigationView);
        nav.getMenu().performIdentifierAction(itemId, 0);
    }

    public static <T extends Activity> T fromDrawer(NavigationDrawer screen, int itemId, Class<T> type) {
        drawer(screen, itemId);
        return next(screen, type);
    }

    public static void click(Activity a, int id) {
        assertNotNull(a.findViewById(id));
        a.findViewById(id).performClick();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Runs the action while the server answers the call with HTTP 500: the spinner goes and a toast tells the failure. */
    public static void failing(String call, Runnable action) {
        server.failWith(call, 500);
        int toasts = ShadowToast.shownToastCount();
        action.run();
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(spinner.isShowing());
    }

    /** The texts that the latest dialog shows. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return texts(d.getWindow().getDecorView());
    }

    public static String texts(View root) {
        StringBuilder b = new StringBuilder();
        collect(root, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), b);
            }
        }
    }
}
