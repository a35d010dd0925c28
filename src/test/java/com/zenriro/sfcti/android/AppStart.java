package com.zenriro.sfcti.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AbsListView;

import com.zenriro.sfcti.android.ui.activity.LoginActivity;
import com.zenriro.sfcti.android.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app from its launcher against the org replacement, signs in
 * through the login screen's custom domain, lets the first sync run, and writes a screenshot of
 * each screen it reaches into target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        LoginActivity login = Host.openSignIn().get();
        shot(login, "1-sign-in");
        Host.signIn(login, org);
        Host.idleUntil(login::isFinishing);

        Activity launch = Robolectric.buildActivity(com.zenriro.sfcti.android.ui.activity.LaunchActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        Host.idleUntil(() -> ((AbsListView) main.findViewById(R.id.gridView)).getCount() > 0);
        Host.showFrames(main, Duration.ofMillis(500));
        shot(main, "2-tutorial");

        // The user closes the first-run tutorial; the menu opens as a hint, and back closes it.
        main.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
        Host.showFrames(main, Duration.ofMillis(2500));
        shot(main, "3-menu");
        main.onBackPressed();
        Host.showFrames(main, Duration.ofMillis(1000));
        shot(main, "4-tasks");
    }

    private static void shot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + ": target/screens/" + name + ".png");
    }
}
