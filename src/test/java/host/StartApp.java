/*
 * Drives the app under Robolectric by hand and prints what it ends up showing. It starts an
 * AppServer and sets the system property app.api.base_url to the server's base URL. It then builds
 * the activity named by the launch intent, then the one that activity started, and so on until an
 * activity starts nothing. Finally it takes the latest showing dialog, or else the chosen top
 * activity's window, prints the text of every shown TextView depth-first and writes a PNG of it.
 * idle() runs after each setup and once more before the screen is read, so posted and background
 * work can land first.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import appserver.AppServer;

/**
 * The start command's host (README): Robolectric plays Android. It starts the server replacement,
 * points the app at it, launches the app's launcher activity from the launcher intent (following
 * the activities it starts, as Android would), then prints what the screen shows and saves a
 * screenshot to target/screen.png. Not part of the test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        // Set before the first activity is built, so anything the app reads from this property
        // during setup already sees the server's URL.
        System.setProperty("app.api.base_url", server.getBaseUrl());
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity top = null;
        while (intent != null) {
            // Each intent must be explicit: an intent with no component makes getComponent()
            // return null and this line throws.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity next = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            // A finishing activity, such as one that forwards and finishes, becomes top only when
            // nothing has yet. Example: A starts B and finishes, B stays; top is A after the first
            // pass, then B. Top is never null after the first pass.
            if (!next.isFinishing() || top == null) {
                top = next;
            }
            intent = shadowOf(next).getNextStartedActivity();
        }
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is captured through its own window's decor view, so the output is the
        // dialog's content rather than the activity beneath it.
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        System.out.println("== " + (dialog != null && dialog.isShowing() ? "dialog over " : "") + top.getClass().getSimpleName() + " ==");
        print(screen);
        save(screen, new File("target/screen.png"));
        System.out.println("screenshot: target/screen.png; server: " + server.getBaseUrl());
        server.stop();
    }

    /**
     * Twenty rounds of main-looper idling with 50 ms real sleeps, about one second in all, let
     * background threads post their results back. An interrupt ends the wait early without
     * rethrowing.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields extend TextView and print too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // Clamped to 1 because Bitmap.createBitmap rejects a zero width or height, which a view
        // that was never laid out reports.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
