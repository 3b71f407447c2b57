/*
 * Robolectric tests of the start-up path: the splash leads to the guide or straight to
 * MainActivity depending on the "isFirstIn" flag in "first_pref", MainActivity switches between
 * three bottom tabs and offers an update at start, the home tab fills its grid and banner from
 * BackendServer, and an offline start shows the tips view. Every test resets BackendServer first,
 * so its tables hold their initial rows. splashEnds, main and tab build and drive the screens.
 * bindLikeDevice registers a service binder before MainActivity asks to bind it. Answers from the
 * server arrive on the main looper, so assertions on them go through waitFor.
 */
package com.talvanex;

import static com.talvanex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.talvanex.fragment.TabFragmentA;
import com.talvanex.fragment.TabFragmentB;
import com.talvanex.fragment.TabFragmentC;
import com.talvanex.project.readbooks.activity.ChildrenInfoActivity;
import com.talvanex.stepcounter.service.StepService;
import com.talvanex.view.TipsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        BackendServer.start().reset();
    }

    /** Launches the splash and lets its 2 s fade end; returns the screen it opens. */
    private Intent splashEnds() {
        // setupActivity runs the splash through create, start and resume. Its delayed transition
        // only runs once the main looper is advanced on the next line.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // 2500 ms is 500 ms more than the 2 s fade, so the posted start of the next screen and the
        // finish have both run by the time the looper stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(splash.isFinishing());
        // This returns null if the splash started nothing, and the callers then fail on
        // getComponent.
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Binding as a device does: the service's own onBind answers; a null binder never connects. */
    static void bindLikeDevice(Class<? extends Service> service) {
        // The binder is keyed by this ComponentName, so only bindService calls that name
        // StepService (or whichever class is passed) are answered.
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), service);
        // The service is fully created first and its own onBind is called with an explicit intent.
        // Whatever it returns is what a real bind would hand to the connection.
        IBinder binder = Robolectric.setupService(service).onBind(new Intent().setComponent(name));
        if (binder == null) {
            // A null binder makes the component unbindable, so bindService reports failure instead
            // of connecting with null.
            shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(name);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, binder);
        }
    }

    private MainActivity main() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    private Fragment tab(MainActivity main, int position) {
        // The item container holds one child per tab, in bar order, so positions 0, 1 and 2 select
        // tabs A, B and C, as tabsSwitchAndUpdateIsOfferedAtStart asserts.
        ViewGroup items = main.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        TestSupport.click(items.getChildAt(position));
        // The click only queues the fragment transaction. Idling commits it before the fragment in
        // layFrame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.layFrame);
    }

    @Test
    public void firstRunShowsGuideWhoseLastPageEntersMain() {
        Intent next = splashEnds();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // The guide is built from the splash's own intent, so any extras the splash added reach
        // it.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages, where the start button is meant to be used.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.click(guide.findViewById(R.id.btn_start));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The default passed here is true, so reading false proves the guide wrote the flag rather
        // than it being absent.
        assertFalse(guide.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
    }

    @Test
    public void secondRunGoesStraightToMain() {
        // commit writes synchronously, so the splash built in splashEnds already reads false.
        RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstIn", false).commit();
        assertEquals(MainActivity.class.getName(), splashEnds().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchAndUpdateIsOfferedAtStart() {
        // This has to come before main(), because MainActivity binds StepService while it is being
        // set up.
        bindLikeDevice(StepService.class);
        MainActivity main = main();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layFrame) instanceof TabFragmentA);
        assertTrue(tab(main, 1) instanceof TabFragmentB);
        assertTrue(tab(main, 2) instanceof TabFragmentC);
        // Going back to position 0 shows TabFragmentA again, so switching replaces the fragment in
        // layFrame each time.
        assertTrue(tab(main, 0) instanceof TabFragmentA);
        // checkUpdate at start: the stand-in serves vercode 2 > versionCode 1, not forced
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        // A shown negative button means the user can dismiss the prompt.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void homeTabFillsAndChildOpensDetails() {
        MainActivity main = main();
        GridView grid = main.findViewById(R.id.content_view);
        // Both the grid adapter and the author text must be present before the counts are
        // compared. The grid and the saying are only checked once data has arrived.
        waitFor(() -> grid.getAdapter() != null && ((TextView) main.findViewById(R.id.tv_daysaying_author)).length() > 0);
        RollPagerView banner = main.findViewById(R.id.roll_view_pager);
        // getRealCount excludes the looping adapter's extra pages, so 3 is the number of banner
        // entries actually shown.
        waitFor(() -> ((LoopPagerAdapter) banner.getViewPager().getAdapter()).getRealCount() == 3);
        // The grid shows exactly one cell per row of the "child" table.
        assertEquals(BackendServer.start().table("child").size(), grid.getAdapter().getCount());
        assertTrue(((TextView) main.findViewById(R.id.tv_daysaying_content)).length() > 0);
        // With the network present, the tips view stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tips_view).getVisibility());
        // This clicks the second cell, with position 1 and id 1.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChildrenInfoActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject child = BackendServer.start().table("child").getJSONObject(1);
        // The child_id extra is the id of row 1 in the "child" table, so the grid keeps the
        // table's row order.
        assertEquals(child.getString("id"), intent.getStringExtra("child_id"));
        assertEquals("详情", intent.getStringExtra("head_title"));
    }

    @Test
    public void noNetworkShowsTips() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports that there is no connection at
        // all.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = main();
        shadowOf(Looper.getMainLooper()).idle();
        TipsView tips = main.findViewById(R.id.tips_view);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // The grid is hidden while the tips view is shown.
        assertEquals(View.GONE, main.findViewById(R.id.content_view).getVisibility());
    }
}
