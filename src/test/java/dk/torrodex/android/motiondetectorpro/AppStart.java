package dk.torrodex.android.motiondetectorpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import dk.torrodex.android.motiondetectorpro.activity.IntroductionActivity;
import dk.torrodex.android.motiondetectorpro.activity.R;
import dk.torrodex.android.motiondetectorpro.activity.SplashActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, Robolectric (not part of the test suite): launches the launcher as Android would and
 * prints each screen it reaches and what it shows. On the introduction it clicks the Next button of the page on the
 * screen, as a person would, to the setup. The app's database is kept in target/app-data between runs.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        File kept = new File("target/app-data");
        // The file "x" need not exist; only its parent, the databases directory, is used.
        File databases = RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile();
        // Restores the last run's database before the splash reads it. On a first run the kept
        // folder is missing and nothing is copied.
        copy(kept, databases);

        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits at most 100 * 20 ms = 2 s for the splash to finish, running its queued work on the
        // way.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen = show(shadowOf(screen).getNextStartedActivity());
        while (screen instanceof IntroductionActivity) {
            View window = screen.getWindow().getDecorView();
            // get() throws if no Next button is visible on the current page.
            onScreen(window, new ArrayList<>()).stream().filter(view -> view.getId() == R.id.introductionNext)
                    .findFirst().get().performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);    // the next page scrolls in as the screen is drawn
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            // If the introduction has finished, the screen it started is shown next; otherwise the
            // same introduction, now on its next page, is printed again.
            screen = screen.isFinishing() ? show(shadowOf(screen).getNextStartedActivity()) : print(screen);
        }
        // Saves the database for the next run.
        copy(databases, kept);
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return print(screen);
    }

    private static Activity print(Activity screen) {
        StringBuilder shown = new StringBuilder();
        for (TextView view : onScreen(screen.getWindow().getDecorView(), new ArrayList<>())) {
            shown.append("\n  ").append(view.getText());
        }
        System.out.println("Motion Detector Pro shows " + screen.getClass().getSimpleName() + ":" + shown);
        return screen;
    }

    /** The texts on the screen: shown, not transparent, and inside the window (not a page beside the pager's). */
    private static List<TextView> onScreen(View view, List<TextView> found) {
        // getGlobalVisibleRect is false for a view lying outside the window, such as a page beside
        // the pager's current one.
        if (!view.isShown() || view.getAlpha() == 0 || !view.getGlobalVisibleRect(new Rect())) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add((TextView) view);
        }
        // The loop condition also checks for ViewGroup, so leaf views end the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            onScreen(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static void copy(File from, File to) throws Exception {
        to.mkdirs();
        File[] files = from.listFiles();
        // listFiles gives null when the source folder does not exist, which leaves nothing to
        // copy.
        for (int i = 0; files != null && i < files.length; i++) {
            Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
