/*
 * End-to-end tests of step counting. A shadow sensor feeds readings to a real StepService, the
 * steps tab of MainActivity reaches it through bindService, polls its count, and shows steps,
 * distance, calories, minutes and a progress ring against the target kept in the "stepInfo"
 * preferences. The counter stores daily totals in the "basepedo" xUtils database and reports them
 * to BackendServer once a member is logged in. Other tests drive the week ranking, rules, history
 * and share screens against BackendServer's "steps" and "member" tables. startCounter must run
 * before MainActivity is built so that bindService finds the service. walk delivers readings and
 * then moves the clock past one poll so the views are updated.
 */
package com.talvanex;

import static com.talvanex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.talvanex.fragment.TabFragmentA;
import com.talvanex.fragment.TabFragmentB;
import com.talvanex.project.personalcenter.activity.SetupActivity;
import com.talvanex.project.personalcenter.activity.SearchAddFriendsActivity;
import com.talvanex.project.readbooks.activity.BookDetailsActivity;
import com.talvanex.project.rememberstep.activity.HistoryActivity;
import com.talvanex.project.rememberstep.activity.HistoryMoreActivity;
import com.talvanex.project.rememberstep.activity.RulesActivity;
import com.talvanex.project.rememberstep.activity.WeekRankingActivity;
import com.talvanex.stepcounter.pojo.StepData;
import com.talvanex.stepcounter.service.StepService;
import com.talvanex.stepcounter.utils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.DbManager;
import org.xutils.x;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;

import stubserver.BackendServer;

/** Steps: the tab (TabFragmentB) with its background counter (StepService), ranking, rules, history, sharing. */
@RunWith(RobolectricTestRunner.class)
public class StepsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Each test gets a fresh instance, so this starts null. openStepsTab treats null as "no
     * counter yet" and installs a step-counter sensor.
     */
    private Sensor sensor;

    @Before
    public void setUp() throws Exception {
        BackendServer.start().reset();
        // xUtils keeps the opened "basepedo" across tests: start each test with no step records
        x.getDb(new DbManager.DaoConfig().setDbName("basepedo")).delete(StepData.class);
    }

    /** The device's step sensor, and the running StepService that the tab's bindService reaches. */
    private void startCounter(int type) {
        // The sensor is added before the service is created, so the service finds a sensor of this
        // type when its onCreate runs.
        sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
        StepService service = Robolectric.buildService(StepService.class).create().get();
        // The binder of this one service instance is registered for StepService's component. The
        // tab's bindService then talks to the same counter that receives the sensor events.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
                service.onBind(new Intent()));
    }

    /**
     * Each value is sent as values[0] with the other two axes at 0. For a step counter that value
     * is a running total, so only differences between readings count as steps.
     */
    private void walk(float... counts) {
        for (float c : counts) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{c, 0, 0}).build());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the tab polls every 500 ms
    }

    private MainActivity openStepsTab() {
        // A test that already called startCounter, for example with the accelerometer, keeps its
        // own sensor.
        if (sensor == null) {
            startCounter(Sensor.TYPE_STEP_COUNTER);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 1 is the steps tab, TabFragmentB, as theBackIconGoesHomeThroughTheBottomBar
        // confirms.
        bar(activity).selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static BottomNavigationBar bar(Activity activity) {
        return activity.findViewById(R.id.bottom_navigation_bar);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T launch(Class<T> c, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("head_title", title);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static ListView list(Activity activity) {
        // The adapter is set by the screen's answer, so this waits for it as well as advancing the
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lists load 1 s after the refresh starts
        ListView list = activity.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static long weekSteps(int memberId) {
        // with(MONDAY) gives this week's Monday, which is the same day or earlier (a Sunday maps
        // six days back). ISO date strings sort in date order, so compareTo >= 0 keeps exactly
        // this week's rows.
        String monday = LocalDate.now().with(DayOfWeek.MONDAY).toString();
        return BackendServer.start().table("steps").stream().map(o -> (JSONObject) o)
                .filter(r -> r.getIntValue("member_id") == memberId && r.getString("addtime").compareTo(monday) >= 0)
                .mapToLong(r -> r.getLongValue("walknum")).sum();
    }

    @Test
    public void stepsShowOnTheTabAgainstTheSavedTarget() {
        // commit writes the 20000 target before the tab reads it.
        app.getSharedPreferences("stepInfo", Context.MODE_PRIVATE).edit().putString("step_num", "20000").commit();
        MainActivity activity = openStepsTab();
        // The first reading, 500, becomes the baseline, so 10500 gives 10000 steps, and
        // 10000/20000 puts the ring at 50. The expected 5.0 km, 375 kcal and 125 minutes equal 0.5
        // m, 0.0375 kcal and 1/80 minute per step.
        walk(500, 10500);
        assertEquals("10000", text(activity, R.id.tv_text_step));
        assertEquals("5.0", text(activity, R.id.tv_text_kilometre));
        assertEquals("375", text(activity, R.id.tv_text_kcal));
        assertEquals("125", text(activity, R.id.tv_text_minute));
        assertEquals(50, (int) ReflectionHelpers.getField(activity.findViewById(R.id.circleProgressbar), "mProgress"));
        // The tab also starts StepService as a started service, and not only by binding.
        assertEquals(StepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no "notification_bar" preference written, counting shows no notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void aNewDayStartsAtZeroAndShowsInTheNotification() {
        StepData yesterday = new StepData();
        // Yesterday's ISO date is stored with 8000 steps, so a stored day exists before today has
        // any row.
        yesterday.setToday(LocalDate.now().minusDays(1).toString());
        yesterday.setStep("8000");
        DbUtils.createDb(app, "basepedo");
        DbUtils.insert(yesterday);
        // "1" turns the step notification on before the counter starts.
        app.getSharedPreferences("stepInfo", Context.MODE_PRIVATE).edit().putString("notification_bar", "1").commit();
        startCounter(Sensor.TYPE_STEP_COUNTER);
        MainActivity activity = openStepsTab();
        // The reading 7000 becomes today's baseline. 7030 gives 30, and yesterday's 8000 is not
        // carried into today.
        walk(7000, 7030);
        assertEquals("30", text(activity, R.id.tv_text_step));
        // Yesterday's stored row keeps its 8000 after today starts.
        assertEquals("8000", DbUtils.getQueryByWhere(StepData.class, "today", new String[]{yesterday.getToday()}).get(0).getStep());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("今日步数：30步", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void withoutAStepSensorTheAccelerometerCounts() {
        // Without a step counter, the service has to turn raw accelerometer readings into steps.
        // The readings below are expected to produce exactly 2.
        startCounter(Sensor.TYPE_ACCELEROMETER);
        MainActivity activity = openStepsTab();
        walk(9.8f, 13, 8, 13, 10, 13, 8); // m/s², two peaks above 11.5 with a dip below 9 between
        assertEquals("2", text(activity, R.id.tv_text_step));
    }

    @Test
    public void theSwitchOffStopsTheCounter() {
        // "0" has the switch off before the tab is ever opened.
        app.getSharedPreferences("stepInfo", Context.MODE_PRIVATE).edit().putString("step_switch", "0").commit();
        MainActivity activity = openStepsTab();
        String before = text(activity, R.id.tv_text_step);
        // Readings arrive at the sensor but must change nothing shown.
        walk(500, 900);
        assertEquals(before, text(activity, R.id.tv_text_step));
        // With the switch off at start, the service is neither started nor bound.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    /**
     * This reads the first stored row for today's ISO date and throws if the counter has stored
     * none.
     */
    private static String storedToday() {
        return DbUtils.getQueryByWhere(StepData.class, "today", new String[]{LocalDate.now().toString()}).get(0).getStep();
    }

    @Test
    public void theSwitchTurnedOffInSettingsPausesTheRunningCounter() {
        MainActivity activity = openStepsTab();
        // The baseline is 3000, so the tab shows 500.
        walk(3000, 3500);
        SetupActivity setup = launch(SetupActivity.class, "设置");
        TestSupport.click(setup.findViewById(R.id.sw_step)); // off
        // This reading arrives while counting is paused and must not be added.
        walk(4000);
        assertEquals("500", text(activity, R.id.tv_text_step));
        // The database also keeps 500, so the paused counter stores nothing new.
        assertEquals("500", storedToday());
        TestSupport.click(setup.findViewById(R.id.sw_step)); // on: counts from here, not the 500 walked while off
        walk(4100);
        // The expected 600 is 500 plus 4100 minus 4000: the last reading seen while off is taken
        // as the new baseline.
        assertEquals("600", text(activity, R.id.tv_text_step));
    }

    @Test
    public void theNotificationFollowsTheSettingWhileCounting() {
        openStepsTab();
        // This gives 30 steps, and the notification is off by default.
        walk(100, 130);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        SetupActivity setup = launch(SetupActivity.class, "设置");
        TestSupport.click(setup.findViewById(R.id.sw_notification)); // on
        // This gives 150 minus the first reading 100, which is 50, and the notification now shows
        // that count.
        walk(150);
        assertEquals("今日步数：50步", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        TestSupport.click(setup.findViewById(R.id.sw_notification)); // off
        // Switching off removes the notification right away, without another reading.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void aTargetThatIsNotAWholeNumberAboveZeroCountsAs10000() {
        // The sensor is set up here because this test builds the activity itself instead of using
        // openStepsTab.
        startCounter(Sensor.TYPE_STEP_COUNTER);
        SharedPreferences stepInfo = app.getSharedPreferences("stepInfo", Context.MODE_PRIVATE);
        stepInfo.edit().putString("step_num", "6000").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        bar(controller.get()).selectTab(1);
        // The baseline is 0, so 3000 steps against the 6000 target puts the ring at 50.
        walk(0, 3000);
        View ring = controller.get().findViewById(R.id.circleProgressbar);
        assertEquals(50, (int) ReflectionHelpers.getField(ring, "mProgress"));
        // "0" is not above zero, and 12345678901 is larger than an int can hold. Both are expected
        // to fall back to the 10000 target.
        for (String target : new String[]{"0", "12345678901"}) {
            stepInfo.edit().putString("step_num", target).commit();
            // Taking the activity through a full stop and restart makes the tab come back with the
            // newly written target.
            controller.pause().stop().restart().resume();
            // Sending the same total 3000 keeps the count at 3000, so only the target changes:
            // 3000/10000 is 30.
            walk(3000);
            // The target is passed as the assertion message, so a failure names which value broke.
            assertEquals(target, 30, (int) ReflectionHelpers.getField(ring, "mProgress"));
        }
    }

    @Test
    public void aLoggedInStartReportsTodaysSteps() {
        startCounter(Sensor.TYPE_STEP_COUNTER);
        // The counter records 10000 steps before any member is logged in or any screen exists.
        walk(100, 10100);
        TestSupport.login(1);
        // Building MainActivity after login is what makes it upload today's steps.
        Robolectric.buildActivity(MainActivity.class).setup();
        String today = LocalDate.now().toString();
        // This polls the "steps" table until member 1 has a row for today with 10000 steps.
        waitFor(() -> BackendServer.start().table("steps").stream().map(o -> (JSONObject) o).anyMatch(r ->
                r.getIntValue("member_id") == 1 && today.equals(r.getString("addtime")) && r.getIntValue("walknum") == 10000));
        JSONObject row = BackendServer.start().table("steps").stream().map(o -> (JSONObject) o)
                .filter(r -> r.getIntValue("member_id") == 1 && today.equals(r.getString("addtime"))).findFirst().get();
        // The uploaded figures match the ones the tab shows for 10000 steps in
        // stepsShowOnTheTabAgainstTheSavedTarget.
        assertEquals("5.0/375/125", row.getString("kilometre_num") + "/" + row.getString("kcal_num") + "/" + row.getString("minute"));
    }

    @Test
    public void theRecommendedBookOpens() {
        MainActivity activity = openStepsTab();
        // The recommended book's name fills in only after the server answers, and the click needs
        // that data.
        waitFor(() -> text(activity, R.id.tv_goods_name).length() > 0);
        TestSupport.click(activity.findViewById(R.id.ll_tuijian));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("goods_id").length() > 0);
    }

    @Test
    public void theRankingListsTheWeeksTotalsAndFollowingOpensTheMember() {
        TestSupport.login(1);
        MainActivity main = openStepsTab();
        TestSupport.click(main.findViewById(R.id.tv_look_week_ranking));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("本周排名", intent.getStringExtra("head_title"));
        WeekRankingActivity activity = Robolectric.buildActivity(WeekRankingActivity.class, intent).setup().get();
        ListView list = list(activity);
        // Rows are found by member name, not by position. Either stays null if that name is
        // missing, and the asserts below then throw.
        View mine = null, other = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.tv_member_name)).getText().toString();
            mine = "书香小明".equals(name) ? row : mine;
            other = "阅读达人".equals(name) ? row : other;
        }
        // Member 1's row must show the same weekly total that weekSteps sums from the "steps"
        // table.
        assertEquals(weekSteps(1) + "", ((TextView) mine.findViewById(R.id.tv_walknum)).getText().toString());
        TestSupport.click(other.findViewById(R.id.tv_likes));
        // Following a member finishes the ranking screen once the server accepts.
        waitFor(activity::isFinishing);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchAddFriendsActivity.class.getName(), next.getComponent().getClassName());
        // The profile screen opened is expected to receive the id 2 for the followed member.
        assertEquals("2", next.getStringExtra("friends_id"));
    }

    @Test
    public void theRankingWithoutNetworkSaysSo() {
        // The network is off before the ranking opens, so its first load fails.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WeekRankingActivity activity = launch(WeekRankingActivity.class, "本周排名");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup tips = activity.findViewById(R.id.tips_view);
        // The tips view's first child is the text that tells the user there is no network.
        assertEquals("网络不可用，请检查网络", ((TextView) tips.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, tips.getVisibility());
    }

    @Test
    public void theRulesShow() {
        RulesActivity activity = launch(RulesActivity.class, "规则");
        // startsWith checks only the opening of the rules text from the server.
        waitFor(() -> text(activity, R.id.tv_content).startsWith("\t\t每天的步数"));
    }

    @Test
    public void historyShowsTotalsAndMoreHistoryPages() {
        TestSupport.login(1);
        HistoryActivity activity = launch(HistoryActivity.class, "查看历史");
        // This is member 1's total over every date in the "steps" table.
        long all = BackendServer.start().table("steps").stream().map(o -> (JSONObject) o)
                .filter(r -> r.getIntValue("member_id") == 1).mapToLong(r -> r.getLongValue("walknum")).sum();
        // The three fields are expected as total, 15000 exchanged, and total minus 15000. A total
        // of 40000 would read "40000/15000/25000".
        waitFor(() -> (all + "/15000/" + (all - 15000)).equals(text(activity, R.id.tv_all_worknum) + "/"
                + text(activity, R.id.tv_exchange_worknum) + "/" + text(activity, R.id.tv_available)));
        // The first page of history holds 10 rows.
        assertEquals(10, list(activity).getAdapter().getCount());
        TestSupport.click(activity.findViewById(R.id.tv_looks_more));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryMoreActivity.class.getName(), intent.getComponent().getClassName());
        HistoryMoreActivity more = Robolectric.buildActivity(HistoryMoreActivity.class, intent).setup().get();
        ListView page = list(more);
        assertEquals(10, page.getAdapter().getCount());
        // Selecting the last row puts the list at its bottom, where a pull up loads the next page.
        page.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        View pull = more.findViewById(R.id.refresh_view);
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. The finger
        // goes down at y 300 and is lifted at y 50, an upward drag of 250 px.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0)); // pull up: load more
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> page.getAdapter().getCount() == 12); // the second page follows the first
    }

    @Test
    public void failedOrDatalessListAnswersEndTheRefreshAndShowNoRows() {
        TestSupport.login(1);
        // BackendServer answers these two paths with a failure.
        BackendServer.start().failing.addAll(java.util.List.of("work/history_list", "work/week_ranking"));
        for (Class<? extends Activity> c : java.util.List.of(HistoryMoreActivity.class, WeekRankingActivity.class)) {
            // Only the screen class matters here; the title is shared.
            Activity activity = launch(c, "查看历史");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor(() -> activity.findViewById(R.id.tips_view).getVisibility() == View.VISIBLE);
            assertEquals(0, (int) ReflectionHelpers.getField(activity.findViewById(R.id.refresh_view), "state")); // not refreshing
        }
        String noData = "{\"code\":\"fail\",\"error\":\"请先登录\"}"; // a reply without a data array
        HistoryActivity history = launch(HistoryActivity.class, "查看历史");
        // Each reply is delivered by calling onSuccess directly with the request code that screen
        // handles, with no server round trip.
        history.onSuccess(noData, "1002");
        HistoryMoreActivity more = launch(HistoryMoreActivity.class, "查看历史");
        more.onSuccess(noData, "1001");
        WeekRankingActivity ranking = launch(WeekRankingActivity.class, "本周排名");
        ranking.onSuccess(noData, "1001");
        for (Activity a : new Activity[]{history, more, ranking}) {
            // Each screen still has an adapter, but it holds no rows.
            assertEquals(0, ((ListView) a.findViewById(R.id.content_view)).getAdapter().getCount());
        }
    }

    @Test
    public void leavingTheTabStopsItsPollAndUnbindsAndComingBackStartsThemAgain() {
        MainActivity activity = openStepsTab();
        // This gives 200 steps.
        walk(100, 300);
        // The old tab's view is kept so it can be read after the tab is left.
        TextView left = activity.findViewById(R.id.tv_text_step);
        bar(activity).selectTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the tab releases its binding to the service.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        walk(400);
        assertEquals("200", left.getText().toString()); // the left tab's views are polled no more
        bar(activity).selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The service kept counting while unbound, with the baseline still at 100, so 500 shows
        // 400.
        walk(500);
        assertEquals("400", text(activity, R.id.tv_text_step));
        // Returning binds exactly once again, with no leftover or duplicate connection.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void sharingSaysWhatIsMissing() {
        MainActivity activity = openStepsTab();
        // The share button opens a popup window with one button for each target.
        TestSupport.click(activity.findViewById(R.id.iv_share));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TestSupport.click(popup.getContentView().findViewById(R.id.weixin_friend));
        // No WeChat app is installed under Robolectric, so the user is told so.
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
        TestSupport.click(popup.getContentView().findViewById(R.id.qq_friend));
        // Sharing to QQ also fails here and shows the generic error toast.
        assertEquals("分享出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBackIconGoesHomeThroughTheBottomBar() {
        MainActivity activity = openStepsTab();
        // The back icon selects tab 0 through the bar rather than finishing the activity.
        TestSupport.click(activity.findViewById(R.id.iv_back));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bar(activity).getCurrentSelectedPosition());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layFrame) instanceof TabFragmentA);
        bar(activity).selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 1 can be selected again after going home this way.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layFrame) instanceof TabFragmentB);
    }
}
