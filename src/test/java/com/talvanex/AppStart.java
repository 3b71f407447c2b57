/*
 * Walks the app's first run under Robolectric with native graphics. It starts the local backend,
 * binds the step service the way StartTest does, and launches whatever Activity the package's
 * launcher intent names. Control moves from screen to screen: open rebuilds each next Activity
 * from the intent the previous one recorded, and until runs the main looper until a condition
 * holds so timers and server answers can arrive. save draws the decor view into a PNG, and the
 * shot counter numbers the files in the order save is called.
 */
package com.talvanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.jude.rollviewpager.RollPagerView;
import com.talvanex.stepcounter.service.StepService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xutils.image.AsyncDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * The start: does the host's part under Robolectric (backend stand-in, launcher intent, the device's
 * clock and screen) and walks the app's first run: splash, guide, main screen and its three tabs.
 * Each screen reached is printed and saved as target/screenshots/NN-name.png.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Numbering for screenshot file names; it is incremented before use, so the first file is 01.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // The backend must already be running before the launcher Activity is built, because the
        // update dialog and the home images waited for below come from its answers.
        BackendServer.start();
        StartTest.bindLikeDevice(StepService.class);
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the test starts at whichever
        // Activity the manifest marks as launcher.
        Activity activity = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The splash gets 1000 ms of device time to draw before its screenshot; a next started
        // Activity is expected only after 1500 ms more, 2500 ms in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        save(activity.getWindow().getDecorView(), "splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Robolectric only records the started intent, so open has to build the next screen
        // itself.
        activity = open(shadowOf(activity).getNextStartedActivity());

        // The guide is optional: if the splash went straight to the main screen, the walk carries
        // on without it.
        if (activity instanceof GuideActivity) {
            ViewPager pager = activity.findViewById(R.id.viewpager);
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                // Passing false switches the page without animation, and the idle lets it lay out
                // before the guide-1 to guide-N shots.
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                save(activity.getWindow().getDecorView(), "guide-" + (i + 1));
            }
            TestSupport.click(activity.findViewById(R.id.btn_start));
            activity = open(shadowOf(activity).getNextStartedActivity());
        }

        // MainActivity checks for an update at start: the stand-in offers one
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        save(dialog.getWindow().getDecorView(), "update-dialog");
        // Declining the update leaves the main screen in front for the rest of the walk.
        TestSupport.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));

        GridView grid = activity.findViewById(R.id.content_view);
        // A cell still holding an xUtils AsyncDrawable is loading, so waiting on the last child
        // keeps placeholders out of the home screenshot.
        until(() -> grid.getChildCount() > 0 && loaded(grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_pic)));
        ViewPager banner = ((RollPagerView) activity.findViewById(R.id.roll_view_pager)).getViewPager();
        until(() -> banner.getChildCount() > 0 && loaded((ImageView) banner.getChildAt(0)));
        save(activity.getWindow().getDecorView(), "main-home");
        ViewGroup tabs = activity.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        // Index 0 is the home tab already shown, so with three tabs this saves main-tab-2 and
        // main-tab-3.
        for (int i = 1; i < tabs.getChildCount(); i++) {
            TestSupport.click(tabs.getChildAt(i));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            save(activity.getWindow().getDecorView(), "main-tab-" + (i + 1));
        }
    }

    /** Lets the device's clock run (frames, animations, server answers) until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 100 ms device time plus 50 ms real sleep for background
        // threads: 20 s of device time, about 10 s of wall time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so success on the last round does not
        // count as a timeout.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    private static boolean loaded(ImageView view) {
        // A null view, or one with no drawable yet, counts as not loaded.
        return view != null && view.getDrawable() != null && !(view.getDrawable() instanceof AsyncDrawable);
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; with none, getComponent returns null and
        // this line throws.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Screen: " + screen.getName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void save(View view, String name) throws Exception {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // For example, a third call with "main-home" writes target/screenshots/03-main-home.png,
        // relative to the working directory.
        File file = new File("target/screenshots", String.format("%02d-%s.png", ++shot, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot " + file);
    }
}
