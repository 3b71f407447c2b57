/*
 * Takes member 1's four seeded orders through the order lists, the detail screen, the review
 * screen and payment. Before each test the backend is reset and member 1 is logged in. open builds
 * a list screen and waits for its adapter, and tap clicks a button inside a row built by that
 * adapter. next takes the intent the current screen started, checks its target, builds that screen
 * and makes it current, so calls must follow the order in which screens open. Outcomes are checked
 * on screen, in toasts and in the backend order table through state; payment results are queued
 * with PayProvider before the pay button is pressed.
 */
package com.talvanex;

import static com.talvanex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvanex.project.personalcenter.activity.OrderActivity;
import com.talvanex.project.personalcenter.activity.OrderAssessActivity;
import com.talvanex.project.personalcenter.activity.OrderDFHActivity;
import com.talvanex.project.personalcenter.activity.OrderDFKActivity;
import com.talvanex.project.personalcenter.activity.OrderDPJActivity;
import com.talvanex.project.personalcenter.activity.OrderDSHActivity;
import com.talvanex.project.readbooks.activity.PayActivity;
import com.talvanex.project.readbooks.activity.PaySuccessDetailsActivity;
import com.talvanex.utils.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import paystub.PayProvider;
import stubserver.BackendServer;

/** J52-J58: member 1's orders (1..4 in states 10/20/30/40) through the order screens and the payment. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * The current screen, whose started intents next reads; open and next both replace it.
     */
    private Activity screen;

    @Before
    public void setUp() {
        BackendServer.start().reset();
        TestSupport.login(1);
    }

    /** Opens an order list as the personal centre does and waits for the server's rows. */
    private ListView open(Class<? extends Activity> type, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("head_title", title);
        screen = Robolectric.buildActivity(type, intent).setup().get();
        ListView list = screen.findViewById(R.id.content_view);
        // A second of device time lets the list load start; the adapter is set only once the
        // answer arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static void tap(ListView list, int position, int id) {
        // getView builds a fresh row instead of using the one on screen; the click still reaches
        // the screen through the row's listeners.
        TestSupport.click(list.getAdapter().getView(position, null, list).findViewById(id));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T next(Class<T> type) {
        // Peeking waits without taking the intent, so getNextStartedActivity then takes exactly
        // the one that appeared.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(type, intent).setup().get();
        return type.cast(screen);
    }

    private static String state(int orderId) {
        // Scans every order row; it returns null when no row has the id, as after a delete.
        for (Object o : BackendServer.start().table("order")) {
            if (((JSONObject) o).getIntValue("order_id") == orderId) {
                return ((JSONObject) o).getString("order_state");
            }
        }
        return null;
    }

    @Test
    public void allOrdersAndDetails() {
        ListView list = open(OrderActivity.class, "全部订单");
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("共4件商品", text(screen, R.id.tv_num));
        assertEquals("合计：¥ 111.3", text(screen, R.id.tv_count));
        // Newest first puts order 4 at position 0, so position 1 is order 3.
        list.performItemClick(null, 1, 1); // newest first: order 3
        Activity details = next(PaySuccessDetailsActivity.class);
        waitFor(() -> !text(details, R.id.tv_state).isEmpty());
        assertEquals("待收货", text(details, R.id.tv_state));
        assertEquals("合计：¥37.60", text(details, R.id.tv_order_amount));
        assertEquals("收货人：张大明", text(details, R.id.tv_receipt_name));
    }

    @Test
    public void listsByState() {
        Class<?>[] screens = {OrderDFKActivity.class, OrderDFHActivity.class, OrderDSHActivity.class, OrderDPJActivity.class};
        String[] titles = {"待付款", "待发货", "待收货", "待评价"};
        for (int i = 0; i < 4; i++) {
            @SuppressWarnings("unchecked")
            ListView list = open((Class<? extends Activity>) screens[i], titles[i]);
            assertEquals(1, list.getAdapter().getCount());
            list.performItemClick(null, 0, 0);
            // Each state screen lists just one order: unpaid holds order 1 (state 10), to ship
            // order 2 (20), to receive order 3 (30) and to review order 4 (40), so the expected id
            // is i + 1.
            assertEquals(String.valueOf(i + 1), shadowOf(screen).getNextStartedActivity().getStringExtra("order_id"));
        }
    }

    /** A failed list request ends the refresh with "加载失败"; an answer without a data array shows no orders. */
    @Test
    public void listsShowFailedOrEmptyAnswers() {
        Class<?>[] screens = {OrderActivity.class, OrderDFKActivity.class, OrderDFHActivity.class, OrderDSHActivity.class, OrderDPJActivity.class};
        for (Class<?> type : screens) {
            // Added again on every pass because each pass clears the set at its end.
            BackendServer.start().failing.add("order/order_list");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("head_title", "订单");
            screen = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ViewGroup tips = screen.findViewById(R.id.tips_view);
            waitFor(() -> tips.getVisibility() == View.VISIBLE);
            assertEquals("加载失败", ((TextView) tips.getChildAt(0)).getText().toString());
            // The pull header's text at child 1 reading the idle prompt shows the refresh has
            // ended.
            assertEquals("下拉刷新", ((TextView) ((ViewGroup) screen.findViewById(R.id.refresh_view)).getChildAt(1)).getText().toString());

            ((HttpUtils.HttpCallback) screen).onSuccess("{\"code\":\"fail\",\"error\":\"暂无订单\"}", "1001");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((ListView) screen.findViewById(R.id.content_view)).getAdapter().getCount());
            assertEquals("暂无内容", ((TextView) tips.getChildAt(0)).getText().toString());
            BackendServer.start().failing.clear();
        }
        // After the loop, only the cancel request fails, so the list itself loads and the cancel
        // shows the network error toast.
        BackendServer.start().failing.add("order/cancel_order");
        tap(open(OrderDFKActivity.class, "待付款"), 0, R.id.tv_cancel_order);
        waitFor(() -> "网络错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a row's button on the only order of a list; the server's answer shows and the list reloads empty. */
    private void actOnOnlyOrder(Class<? extends Activity> type, String title, int button, String answer) {
        ListView list = open(type, title);
        tap(list, 0, button);
        waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        // The order has left the screen's state, so the reload returns an empty list.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void cancelUnpaid() {
        actOnOnlyOrder(OrderDFKActivity.class, "待付款", R.id.tv_cancel_order, "订单已取消");
        // Cancelling sets order_state "0"; receipt gives "40"; deleting removes the row, so state
        // returns null.
        assertEquals("0", state(1));
    }

    @Test
    public void confirmReceipt() {
        actOnOnlyOrder(OrderDSHActivity.class, "待收货", R.id.tv_payment, "确认收货成功");
        assertEquals("40", state(3));
    }

    @Test
    public void deleteReviewStage() {
        actOnOnlyOrder(OrderDPJActivity.class, "待评价", R.id.tv_delete, "删除成功");
        assertNull(state(4));
    }

    @Test
    public void review() {
        tap(open(OrderDPJActivity.class, "待评价"), 0, R.id.tv_assess);
        OrderAssessActivity assess = next(OrderAssessActivity.class);
        assertEquals("草房子", text(assess, R.id.tv_goods_name));
        TestSupport.click(assess.findViewById(R.id.btn_submit));
        assertEquals("请先输入评价内容", ShadowToast.getTextOfLatestToast());
        ((EditText) assess.findViewById(R.id.et_content)).setText("孩子很喜欢");
        TestSupport.click(assess.findViewById(R.id.btn_submit));
        // The review screen finishing marks the submit answer's arrival, after which the toast and
        // tables are checked.
        waitFor(assess::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The reviewed order moves from 40 to 50, and its text is stored in order_review.
        assertEquals("50", state(4));
        assertEquals("孩子很喜欢", ((JSONObject) BackendServer.start().table("order_review").get(0)).getString("content"));
    }

    private PayActivity openPay() {
        tap(open(OrderDFKActivity.class, "待付款"), 0, R.id.tv_payment);
        PayActivity pay = next(PayActivity.class);
        assertEquals("T20240001", pay.getIntent().getStringExtra("order_sn"));
        waitFor(() -> !text(pay, R.id.tv_order_amount).isEmpty());
        assertEquals("合计：¥22.00", text(pay, R.id.tv_order_amount));
        // Returns right after pressing pay, so each caller checks the outcome for whatever answer
        // PayProvider had queued.
        TestSupport.click(pay.findViewById(R.id.btn_pay));
        return pay;
    }

    @Test
    public void payNotPaidStaysUnpaid() {
        PayActivity pay = openPay();
        assertEquals("支付未成功，请重新支付", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals("10", state(1));
    }

    @Test
    public void payingAnOrderNoLongerUnpaidReachesNoProvider() throws InterruptedException {
        ListView list = open(OrderDFKActivity.class, "待付款");
        ((JSONObject) BackendServer.start().table("order").get(0)).put("order_state", 20); // paid since the list loaded
        tap(list, 0, R.id.tv_payment);
        PayActivity pay = next(PayActivity.class);
        for (int i = 0; i < 50; i++) { // order_list answers without the order
            // Fifty rounds of idle plus 20 ms of real sleep, about one second, give the background
            // request time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        PayProvider.answerPaidOnce();
        TestSupport.click(pay.findViewById(R.id.btn_pay));
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        // pay still returning true shows the queued paid answer was never used.
        assertTrue(PayProvider.pay("T20240001", "22.00")); // the paid answer was not spent
        assertEquals("20", state(1));
    }

    @Test
    public void payPaidAwaitsShipment() {
        // Queued before openPay so that pressing pay uses it.
        PayProvider.answerPaidOnce();
        openPay();
        Activity details = next(PaySuccessDetailsActivity.class);
        assertEquals("1", details.getIntent().getStringExtra("order_id"));
        waitFor(() -> !text(details, R.id.tv_state).isEmpty());
        assertEquals("待发货", text(details, R.id.tv_state));
        assertEquals("20", state(1));
    }
}
