package dk.torrodex.android.motiondetectorpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.torrodex.android.motiondetectorpro.activity.IntroductionActivity;
import dk.torrodex.android.motiondetectorpro.activity.SplashActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app in its host, Robolectric (not part of the test suite): launches the launcher as Android would and
 * prints each screen it reaches and what it shows. On the introduction it goes through the pages with next, as a
 * person would, to the setup. The app's database is kept in target/app-data between runs. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        File kept = new File("target/app-data");
        File databases = RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile();
        copy(kept, databases);

        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        screen = show(next);
        if (screen instanceof IntroductionActivity) {
            for (int page = IntroductionActivity.INTRODUCTION_1; page <= IntroductionActivity.INTRODUCTION_3; page++) {
                ((IntroductionActivity) screen).onIntroductionFragmentNext(page);
                shadowOf(Looper.getMainLooper()).idle();
            }
            show(shadowOf(screen).getNextStartedActivity());
        }
        copy(databases, kept);
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Motion Detector Pro shows " + type.getSimpleName() + ":"
                + texts(screen.getWindow().getDecorView(), new StringBuilder()));
        return screen;
    }

    private static StringBuilder texts(View view, StringBuilder shown) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
        return shown;
    }

    private static void copy(File from, File to) throws Exception {
        to.mkdirs();
        File[] files = from.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
