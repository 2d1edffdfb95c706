/*
 * Boots the app under Robolectric the way a person would see it, against the HR stub server, and
 * signs in when a user is given. It then dumps the screen's texts and renders the window into a
 * bitmap saved as a PNG.
 */
package com.dordedor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.dordedor.stubserver.HrStubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way the host does: `mvn test -Dtest=StartApp [-Duser=amit -Dpassword=amit@123]`.
 * Starts the HR stub server in-process unless one runs, launches the manifest's launcher activity, prints
 * the texts the screen shows and saves a picture of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HrStubServer server = null;
        // Opening a socket on the port tells whether a server already listens there; if the
        // connection fails, one is started in-process.
        try (Socket ignored = new Socket("localhost", JobTestBase.port())) {
            System.out.println("HR stub server already runs");
        } catch (java.io.IOException notRunning) {
            // Only a server started here is held in this variable, so only that one is stopped at
            // the end.
            server = HrStubServer.start(JobTestBase.port());
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, PackageManager.MATCH_ALL).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity screen = Robolectric.buildActivity(type, main).setup().get();
        String user = System.getProperty("user");
        // Sign-in happens only when a user is given and the first screen is the login screen; the
        // password defaults to the user name plus "@123", for example amit becomes amit@123.
        if (user != null && screen instanceof LoginActivity) {
            JobTestBase.type(screen, R.id.edtUserName, user);
            JobTestBase.type(screen, R.id.edtPassword, System.getProperty("password", user + "@123"));
            screen.findViewById(R.id.btnLogin).performClick();
            screen = JobTestBase.next(screen, com.dordedor.home.MainActivityUFO.class);
            JobTestBase.settle();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("=== " + screen.getClass().getName() + "\n" + JobTestBase.texts(root));
        // Bitmap.createBitmap rejects a width or height of zero, so a view that was never laid out
        // still gets a 1 by 1 picture.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
        // A server that was already running before this test is left running.
        if (server != null) {
            server.stop();
        }
    }
}
