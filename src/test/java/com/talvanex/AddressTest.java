/*
 * Robolectric tests for the member's address screens, run against BackendServer, which is reset
 * and logged in as member 1 before each test. Helpers open the list and wait for its adapter,
 * follow the next started Activity, drag the region wheels by whole rows, and fill and save the
 * address form. The tests then check toasts, list rows, the region text and the backend's address
 * table.
 */
package com.talvanex;

import static com.talvanex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvanex.project.personalcenter.activity.AddressActivity;
import com.talvanex.project.personalcenter.activity.AddressAddActivity;
import com.talvanex.project.personalcenter.activity.AddressEditActivity;
import com.talvanex.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.BackendServer;

/** J29-J31: the member's addresses: list, default, delete, add and edit with the region wheels. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        BackendServer.start().reset();
        TestSupport.login(1);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock so posted work, such as the wheel's snap and request
        // callbacks, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private AddressActivity screen;

    /** Opens the list as SetupActivity does and waits for the server's rows. */
    private ListView openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("head_title", "收货地址管理");
        screen = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.content_view);
        idle(1000);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(ListView list, int position) {
        // A fresh row view is built from the adapter on each call, so it shows the current data
        // without a layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // Checks that the screen launched the expected Activity, then builds that Activity from
        // the same Intent so its extras carry over.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A finger drags the wheel up by the given number of rows (0: a nudge), lets go, and the wheel snaps. */
    private static void swipe(WheelView wheel, int rows) {
        // A row is taken as 40 dp, the same height WheelView falls back to.
        float step = 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0);
        waitFor(() -> wheel.dispatchTouchEvent(down)); // true once the wheel has its list from the server
        // Five moves over 500 ms take the finger up by rows × step + 5 px. The extra 5 px make a
        // 0-row nudge a real drag that the snap rounds away. With step 40 and rows -1, the finger
        // goes down 35 px, the offset falls by 35 and the wheel settles one row up.
        for (int i = 1; i <= 5; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10, 100 - (rows * step + 5) * i / 5, 0));
        }
        // The last two events stay where the drag ended, so the tracker sees no late movement and
        // the release snaps to the dragged row instead of flinging on.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, 10, 95 - rows * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 10, 95 - rows * step, 0));
        // One second covers the 300 ms snap and its finishing callbacks.
        idle(1000);
    }

    /**
     * Postcode and street stay fixed; only name and phone vary between tests, and the form is
     * saved at once.
     */
    private static void fill(Activity form, String name, String phone) {
        ((EditText) form.findViewById(R.id.et_receipt_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_tel_phpone)).setText(phone);
        ((EditText) form.findViewById(R.id.et_postcode)).setText("518000");
        ((EditText) form.findViewById(R.id.et_address_info)).setText("科技园1号");
        TestSupport.click(form.findViewById(R.id.btn_save));
    }

    @Test
    public void addWithRegionFromWheelsShowsInList() {
        ListView list = openList();
        // The backend starts with two addresses for this member.
        assertEquals(2, list.getAdapter().getCount());
        TestSupport.click(screen.findViewById(R.id.btn_add));
        AddressAddActivity form = start(screen, AddressAddActivity.class);
        TextView region = form.findViewById(R.id.select_address_tv);
        TestSupport.click(region);
        // The region picker opens as a popup window whose content view holds the three wheels.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        swipe(pop.findViewById(R.id.wv_address_province), 1); // 北京市 → 广东省
        swipe(pop.findViewById(R.id.wv_address_city), 1);     // 广州市 → 深圳市
        // A 0-row nudge keeps the area's current item but still runs a full drag and snap.
        swipe(pop.findViewById(R.id.wv_address_area), 0);     // 南山区
        TestSupport.click(pop.findViewById(R.id.btn_myinfo_sure));
        // The picker joins province, city and area with 、.
        assertEquals("广东省、深圳市、南山区", region.getText().toString());

        fill(form, "王小华", "13912345678");
        waitFor(form::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        list = openList();
        assertEquals(3, list.getAdapter().getCount());
        View last = row(list, 2);
        assertEquals("王小华", ((TextView) last.findViewById(R.id.tv_receipt_name)).getText().toString());
        // The list row joins region and street with ，, so the separator differs between the form
        // and the list.
        assertEquals("广东省，深圳市，南山区，科技园1号", ((TextView) last.findViewById(R.id.tv_address_info)).getText().toString());
    }

    /** Picking a city or province again drops the choices below it, and the form asks for a whole region. */
    @Test
    public void changedRegionDropsLowerChoicesAndSaveAsksForIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressAddActivity.class).putExtra("head_title", "新增收货地址");
        AddressAddActivity form = Robolectric.buildActivity(AddressAddActivity.class, intent).setup().get();
        TextView region = form.findViewById(R.id.select_address_tv);
        // Redoing the city leaves the area empty, and redoing the province leaves both city and
        // area empty.
        String[] picked = {"广东省、广州市、", "四川省、、"};
        for (int i = 0; i < 2; i++) {
            TestSupport.click(region);
            View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            swipe(pop.findViewById(R.id.wv_address_province), 1); // 广东省
            swipe(pop.findViewById(R.id.wv_address_city), 1);     // 深圳市
            swipe(pop.findViewById(R.id.wv_address_area), 0);     // 南山区
            // After a whole region is picked, the first pass moves the city back one row and the
            // second pass moves the province on one row.
            swipe(pop.findViewById(i == 0 ? R.id.wv_address_city : R.id.wv_address_province), i == 0 ? -1 : 1);
            TestSupport.click(pop.findViewById(R.id.btn_myinfo_sure));
            assertEquals(picked[i], region.getText().toString());
        }
        fill(form, "王小华", "13912345678");
        assertEquals("请选择省、市、区", ShadowToast.getTextOfLatestToast());
        // The address table keeps its three starting rows, so nothing was stored.
        assertEquals(3, BackendServer.start().table("address").size());
    }

    /** A failed list request ends the refresh with "加载失败"; an answer without a data array shows no addresses. */
    @Test
    public void listShowsFailedOrEmptyAnswers() {
        // Every request to this route fails at the backend.
        BackendServer.start().failing.add("member/get_address_list");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("head_title", "收货地址管理");
        screen = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        idle(1000);
        ViewGroup tips = screen.findViewById(R.id.tips_view);
        waitFor(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals("加载失败", ((TextView) tips.getChildAt(0)).getText().toString());
        // Child 1 of the refresh view is its header label, checked to be back at its
        // pull-to-refresh text.
        assertEquals("下拉刷新", ((TextView) ((ViewGroup) screen.findViewById(R.id.refresh_view)).getChildAt(1)).getText().toString());
        // The answer is fed straight to the screen under code 1001, which the test uses for the
        // list request; a fail code with no data array must still empty the list.
        screen.onSuccess("{\"code\":\"fail\",\"error\":\"暂无地址\"}", "1001");
        idle(10);
        assertEquals(0, ((ListView) screen.findViewById(R.id.content_view)).getAdapter().getCount());
        assertEquals("暂无内容", ((TextView) tips.getChildAt(0)).getText().toString());
    }

    @Test
    public void emptyNameOrBadPhoneIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressAddActivity.class).putExtra("head_title", "新增收货地址");
        AddressAddActivity form = Robolectric.buildActivity(AddressAddActivity.class, intent).setup().get();
        fill(form, "", "13912345678");
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        // Ten digits are refused as a phone number.
        fill(form, "王小华", "1391234567");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(3, BackendServer.start().table("address").size());
    }

    @Test
    public void setDefault() {
        ListView list = openList();
        TestSupport.click(row(list, 1).findViewById(R.id.cb_default_title));
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        idle(100);
        // Rows are rebuilt from the adapter, so this waits for the reload with the new default,
        // then checks that the first row lost it.
        waitFor(() -> ((CheckBox) row(list, 1).findViewById(R.id.cb_default_title)).isChecked());
        assertTrue(!((CheckBox) row(list, 0).findViewById(R.id.cb_default_title)).isChecked());
    }

    @Test
    public void delete() {
        ListView list = openList();
        TestSupport.click(row(list, 1).findViewById(R.id.tv_delete));
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("张小明", ((TextView) row(list, 0).findViewById(R.id.tv_receipt_name)).getText().toString());
    }

    @Test
    public void editKeepsRegionWhenNotChosenAgain() {
        ListView list = openList();
        TestSupport.click(row(list, 0).findViewById(R.id.tv_edit));
        // Lets the click's posted work run before looking for the started Activity.
        idle(10);
        AddressEditActivity form = start(screen, AddressEditActivity.class);
        EditText name = form.findViewById(R.id.et_receipt_name);
        // The form fills itself from the server, so the test waits for the stored name.
        waitFor(() -> "张小明".equals(name.getText().toString()));
        assertEquals("北京市、北京市、朝阳区", ((TextView) form.findViewById(R.id.select_address_tv)).getText().toString());
        // Saving without opening the region picker must keep the stored region.
        fill(form, "张明明", "13800000001");
        waitFor(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The list is opened again to read the saved row back from the server.
        View first = row(openList(), 0);
        assertEquals("张明明", ((TextView) first.findViewById(R.id.tv_receipt_name)).getText().toString());
        assertEquals("北京市，北京市，朝阳区，科技园1号", ((TextView) first.findViewById(R.id.tv_address_info)).getText().toString());
    }
}
