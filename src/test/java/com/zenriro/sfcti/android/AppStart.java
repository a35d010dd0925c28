package com.zenriro.sfcti.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenriro.sfcti.android.ui.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app from its launcher against the org replacement, signs in
 * through the login screen's custom domain, and writes a screenshot of each screen it reaches
 * into target/screens/. The org replacement assigns no licence, so the sign-in ends at the org's
 * licence refusal.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    /** The start assigns no licence: that is left to a test's own call. */
    @Override
    protected void licenseUsers() {
    }

    @Test
    public void start() throws Exception {
        LoginActivity login = Host.openSignIn().get();
        shot(login, null, "1-sign-in");
        Host.signIn(login, org);
        String refused = login.getString(R.string.login_activity_alert_dialog_server_error_title);
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && refused.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Host.showFrames(login, Duration.ofMillis(500));
        shot(login, dialog.getWindow().getDecorView(), "2-licence-refused");
    }

    /** Draws the activity's window, and a dialog's window centred over it as the display shows it. */
    private static void shot(Activity activity, View dialog, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        if (dialog != null) {
            canvas.drawARGB(0x99, 0, 0, 0);
            canvas.translate((view.getWidth() - dialog.getWidth()) / 2f, (view.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + ": target/screens/" + name + ".png");
    }
}
