/*
 * Robolectric tests cover the book screens against the BackendServer. They exercise search with
 * sorting and a filter popup, and book details with slides, body HTML, recommendations,
 * collecting, calling and sharing. They also cover buying, donating steps, the selected-books page
 * and the footprint list. Each test resets the server and opens a screen with string extras given
 * as key/value pairs; on pull-to-refresh screens it first advances the main looper past the
 * refresh delay. Results are read from adapters, text views, toasts, started intents and the
 * server's tables. Failure paths mark an endpoint as failing or replace its answer, and some tests
 * log a member in between two openings of a screen so that the second one sees the login.
 */
package com.talvanex.project.readbooks;

import static android.os.Looper.getMainLooper;
import static com.talvanex.TestSupport.login;
import static com.talvanex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.TestSupport;
import com.talvanex.project.personalcenter.activity.FootprintActivity;
import com.talvanex.project.personalcenter.activity.LoginActivity;
import com.talvanex.project.personalcenter.activity.SearchHometownActivity;
import com.talvanex.project.personalcenter.activity.SelectedBooksActivity;
import com.talvanex.project.readbooks.activity.BookDetailsActivity;
import com.talvanex.project.readbooks.activity.BuyActivity;
import com.talvanex.project.readbooks.activity.DonateActivity;
import com.talvanex.project.readbooks.activity.PayActivity;
import com.talvanex.project.readbooks.activity.SearchActivity;
import com.talvanex.project.readbooks.bean.GoodsInfo;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.BackendServer;

/** Books (J32-J40): search, sort, filter, details, footprint, dialer, share, buy, donate, selected books. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {
    /**
     * One server handle is kept per test instance; setUp resets it, and tests add failing
     * endpoints or canned answers to it before opening the screens that call them.
     */
    private final BackendServer server = BackendServer.start();

    @Before
    public void setUp() {
        server.reset();
    }

    /**
     * Extras come in key/value pairs: extras[0] is a key, extras[1] its value, and so on, so an
     * odd count throws on the last key. A null value, as details passes for child_id, is stored as
     * a null string extra.
     */
    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The order_type extra selects the screen's mode: with "1" the donate button is hidden, while
     * the donate test opens it with "2" and a child id, and then the buy button is hidden instead.
     */
    private static BookDetailsActivity details(String goodsId, String orderType, String childId) {
        return open(BookDetailsActivity.class, "head_title", "图书详情", "goods_id", goodsId, "order_type", orderType, "child_id", childId);
    }

    /** Pull-to-refresh screens load 1 s after they open. */
    private static void afterRefreshDelay() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Joins the goods names in a grid's adapter with commas, or returns an empty string while the
     * adapter is still null, so waitFor conditions can compare the whole order at once; for
     * example, two books give "A,B".
     */
    private static String names(AdapterView<?> grid) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            s.append(i > 0 ? "," : "").append(((GoodsInfo) grid.getAdapter().getItem(i)).getGoods_name());
        }
        return s.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** xUtils drops any @Event click within 300 ms of the one before. */
    private static void click(Activity a, int id) {
        TestSupport.click(a.findViewById(id));
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Fires the keyboard search action on the field after putting text and focus in it; an empty
     * string makes the screen list every book again, as the sorting test shows.
     */
    private static void search(SearchActivity a, String words) {
        EditText et = a.findViewById(R.id.et_search);
        et.setText(words);
        shadowOf(a).setCurrentFocus(et);   // the user typed into the box
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchSortsBySalesAndPrice() {
        SearchActivity a = open(SearchActivity.class, "head_title", "搜索");
        afterRefreshDelay();
        AdapterView<?> grid = a.findViewById(R.id.content_view);
        // The first refresh lists all five books; a one-character keyword then narrows the list to
        // the two titles that contain it.
        waitFor(() -> names(grid).split(",").length == 5);
        search(a, "小");
        waitFor(() -> names(grid).equals("窗边的小豆豆,小王子"));
        // Each sort click reorders the same two results, and the whole comma-joined order is
        // compared, so this checks both the ordering and that the keyword filter is kept.
        click(a, R.id.ll_sales);
        waitFor(() -> names(grid).equals("小王子,窗边的小豆豆"));
        click(a, R.id.ll_price);
        waitFor(() -> names(grid).equals("窗边的小豆豆,小王子"));
        search(a, "");   // an empty search lists every book again
        waitFor(() -> grid.getAdapter().getCount() == 5);
        // Position 0 of the unfiltered list opens details with goods_id 1 and order_type 1, the
        // buy mode the details tests use.
        grid.performItemClick(null, 0, 0);
        Intent intent = next(a);
        assertEquals("1", intent.getStringExtra("goods_id"));
        assertEquals("1", intent.getStringExtra("order_type"));
    }

    // A failed pull-to-refresh ends the refresh and says so; so does a list reply without data
    @Test
    public void searchShowsFailedAndEmptyReplies() {
        // With the list endpoint failing, the refresh must still end: the head view returns to its
        // pull-down prompt and the tips view shows the failure text while the grid is hidden.
        server.failing.add("books/get_books_list");
        SearchActivity a = open(SearchActivity.class, "head_title", "搜索");
        afterRefreshDelay();
        // mHeadView is a private field of the refresh layout, so reflection is used to read the
        // header text.
        TextView head = ReflectionHelpers.getField(a.findViewById(R.id.refresh_view), "mHeadView");
        TextView tips = (TextView) ((ViewGroup) a.findViewById(R.id.tips_view)).getChildAt(0);
        waitFor(() -> "加载失败".equals(tips.getText().toString()));
        assertEquals("下拉刷新", head.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.content_view).getVisibility());
        AdapterView<?> grid = a.findViewById(R.id.content_view);
        // The search succeeds because only books/get_books_list is failing, so it brings the grid
        // back and hides the tips.
        search(a, "小");
        waitFor(() -> grid.getVisibility() == View.VISIBLE && names(grid).equals("窗边的小豆豆,小王子"));
        assertEquals(View.GONE, a.findViewById(R.id.tips_view).getVisibility());
        // A canned reply with code fail and no data must be handled like a failure, hiding the
        // grid and showing the tips again.
        server.answers.put("search/index", "{\"code\":\"fail\",\"error\":\"服务器错误\"}");
        search(a, "王子");
        waitFor(() -> grid.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tips_view).getVisibility());
        assertEquals("加载失败", tips.getText().toString());
    }

    @Test
    public void filterPopupNarrowsByCategoryAndPrice() {
        SearchActivity a = open(SearchActivity.class, "head_title", "搜索");
        click(a, R.id.ll_screen);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View v = pop.getContentView();
        AdapterView<?> category = v.findViewById(R.id.gv_category);
        AdapterView<?> area = v.findViewById(R.id.gv_author_area);
        AdapterView<?> press = v.findViewById(R.id.gv_press);
        // The popup's three grids fill separately, so the test waits until all three adapters are
        // set before reading cells.
        waitFor(() -> category.getAdapter() != null && area.getAdapter() != null && press.getAdapter() != null);
        // Cell 3 of the category grid is the literature category chosen below; with a minimum
        // price of 30, the filtered grid keeps a single book.
        TextView cell = category.getAdapter().getView(3, null, category).findViewById(R.id.tv_name);
        assertEquals("文学", cell.getText().toString());
        assertEquals(3, area.getAdapter().getCount());
        assertEquals("科学普及出版社", ((TextView) press.getAdapter().getView(2, null, press).findViewById(R.id.tv_name)).getText());
        category.performItemClick(null, 3, 3);
        ((EditText) v.findViewById(R.id.et_min_price)).setText("30");
        // Clicking complete closes the popup at once, and the filtered result arrives later, so it
        // is waited for.
        TestSupport.click(v.findViewById(R.id.btn_complete));
        assertFalse(pop.isShowing());
        AdapterView<?> grid = a.findViewById(R.id.content_view);
        waitFor(() -> names(grid).equals("窗边的小豆豆"));
    }

    @Test
    public void bookDetailsShowSlidesBodyAndRecommendations() {
        BookDetailsActivity a = details("1", "1", null);
        waitFor(() -> text(a, R.id.tv_title).equals("《小王子》"));
        assertEquals("¥22.00", text(a, R.id.tv_price));
        assertEquals("需22000步", text(a, R.id.tv_walknum));
        assertEquals(View.GONE, a.findViewById(R.id.btn_donate).getVisibility());
        RollPagerView slides = a.findViewById(R.id.roll_view_pager);
        assertEquals(View.VISIBLE, slides.getVisibility());
        // getRealCount reads the number of slides behind the looping adapter; two are expected for
        // book 1.
        assertEquals(2, ((LoopPagerAdapter) slides.getViewPager().getAdapter()).getRealCount());
        WebView body = a.findViewById(R.id.wv_body);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("飞行员在沙漠里遇见了小王子"));
        AdapterView<?> rec = a.findViewById(R.id.content_view);
        waitFor(() -> rec.getAdapter() != null && rec.getAdapter().getCount() == 3);
        View goTop = a.findViewById(R.id.iv_totop);
        // The go-to-top button follows the scroll position: scrolling down 200 pixels shows it,
        // and clicking it scrolls back to 0 and hides it.
        a.findViewById(R.id.sv_content).scrollTo(0, 200);
        assertEquals(View.VISIBLE, goTop.getVisibility());
        TestSupport.click(goTop);
        assertEquals(0, a.findViewById(R.id.sv_content).getScrollY());
        assertEquals(View.GONE, goTop.getVisibility());
        // Picking a recommendation finishes this details screen and starts another one for goods
        // 2.
        rec.performItemClick(null, 1, 1);
        assertTrue(a.isFinishing());
        assertEquals("2", next(a).getStringExtra("goods_id"));

        details("99", "1", null);   // a book that is gone
        waitFor(() -> "图书不存在".equals(ShadowToast.getTextOfLatestToast()));

        server.failing.add("books/get_books_details");   // both requests fail: the wait dialog goes, a message shows
        server.failing.add("books/get_goods_rec");
        details("1", "1", null);
        // The latest dialog is read right after opening, while both requests are still pending, so
        // it is the screen's wait dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        assertEquals("网络错误，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectAddsToFootprint() {
        BookDetailsActivity a = details("4", "1", null);
        // Without a login, collecting is refused; the second screen is opened after login(1)
        // because the first was built while logged out.
        click(a, R.id.ll_collection);
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        login(1);
        BookDetailsActivity b = details("4", "1", null);
        click(b, R.id.ll_collection);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The newest footprint row is the last element of the table, and it must hold book 4 and
        // member 1.
        JSONObject last = server.table("footprint").getJSONObject(server.table("footprint").size() - 1);
        assertEquals("4", last.getString("goods_id"));
        assertEquals("1", last.getString("member_id"));
    }

    @Test
    public void customerServiceOpensDialer() {
        BookDetailsActivity a = details("1", "1", null);
        click(a, R.id.ll_call_us);
        Intent intent = next(a);
        // ACTION_DIAL only fills in the number in the dialer and places no call.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:10000000000", intent.getDataString());
    }

    @Test
    public void shareToWeChatAndQq() {
        BookDetailsActivity a = details("1", "1", null);
        waitFor(() -> text(a, R.id.tv_title).equals("《小王子》"));
        click(a, R.id.ll_share);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        TestSupport.click(pop.getContentView().findViewById(R.id.weixin_friend));
        // WeChat is not installed under Robolectric, so the WeChat target reports that with a
        // toast; the QQ target reports a share error instead.
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
        TestSupport.click(pop.getContentView().findViewById(R.id.qq_friend));
        assertEquals("分享出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyPlacesOrderAndOpensPay() {
        BookDetailsActivity d = details("1", "1", null);
        click(d, R.id.btn_buy);
        // Buying while logged out starts the login screen instead of the order screen.
        assertEquals(LoginActivity.class.getName(), next(d).getComponent().getClassName());
        login(1);
        d = details("1", "1", null);
        click(d, R.id.btn_buy);
        Intent toBuy = next(d);
        assertEquals(BuyActivity.class.getName(), toBuy.getComponent().getClassName());
        assertEquals("确认订单", toBuy.getStringExtra("head_title"));

        // The order screen is built from the intent the details screen started, so the goods it
        // shows come from that intent.
        BuyActivity a = Robolectric.buildActivity(BuyActivity.class, toBuy).setup().get();
        AdapterView<?> addresses = a.findViewById(R.id.lv_address);
        waitFor(() -> addresses.getAdapter() != null && text(a, R.id.tv_title).equals("《小王子》"));
        assertEquals(2, addresses.getAdapter().getCount());
        // The default address row is the one with a background drawable; clicking row 1 picks the
        // second address, whose id 2 must end up on the order.
        assertNotNull(addresses.getAdapter().getView(0, null, addresses).getBackground());   // the default is chosen
        addresses.performItemClick(null, 1, 1);
        click(a, R.id.btn_submit);
        waitFor(a::isFinishing);
        JSONArray orders = server.table("order");
        JSONObject order = orders.getJSONObject(orders.size() - 1);
        assertEquals("2", order.getString("address_id"));
        // The new order is stored with order_state 10, and the pay screen must receive the same
        // order_sn the server stored.
        assertEquals("10", order.getString("order_state"));
        Intent toPay = next(a);
        assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());
        assertEquals("支付", toPay.getStringExtra("head_title"));
        assertEquals(order.getString("order_sn"), toPay.getStringExtra("order_sn"));
    }

    @Test
    public void buyWithoutAddressIsRefused() {
        // Member 3 has no address, so submit is refused with a toast and nothing is started; next
        // returns null when no activity was started.
        login(3);
        BuyActivity a = open(BuyActivity.class, "head_title", "确认订单", "goods_id", "1");
        AdapterView<?> addresses = a.findViewById(R.id.lv_address);
        waitFor(() -> addresses.getAdapter() != null);
        click(a, R.id.btn_submit);
        assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
    }

    @Test
    public void donateSpendsStepsAndMarksChild() {
        login(3);   // 10900 steps, the book needs 12000
        BookDetailsActivity d = details("4", "2", "3");
        assertEquals(View.GONE, d.findViewById(R.id.btn_buy).getVisibility());
        // In donate mode the child_id extra of the details screen is passed on to the donate
        // screen.
        click(d, R.id.btn_donate);
        Intent toDonate = next(d);
        assertEquals(DonateActivity.class.getName(), toDonate.getComponent().getClassName());
        assertEquals("3", toDonate.getStringExtra("child_id"));
        DonateActivity a = Robolectric.buildActivity(DonateActivity.class, toDonate).setup().get();
        waitFor(() -> text(a, R.id.tv_child_name).startsWith("小兰") && text(a, R.id.tv_walknum).equals("需12000步"));
        click(a, R.id.btn_submit);
        // Because 10900 steps fall short of 12000, the submit is refused and the screen stays
        // open.
        waitFor(() -> "步数不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        login(1);
        // The same donate intent is reused after logging in as member 1, so a fresh screen is
        // built that reads the new login.
        DonateActivity b = Robolectric.buildActivity(DonateActivity.class, toDonate).setup().get();
        click(b, R.id.btn_submit);
        waitFor(b::isFinishing);
        assertEquals("捐书成功", ShadowToast.getTextOfLatestToast());
        JSONArray exchange = server.table("exchange");
        // The exchange row records the 12000 steps spent. The hometown search then finds exactly
        // one donee for the keyword, which shows the donation marked the child.
        assertEquals(12000, exchange.getJSONObject(exchange.size() - 1).getIntValue("walknum"));
        SearchHometownActivity home = open(SearchHometownActivity.class, "head_title", "搜索", "keywords", "会宁");
        AdapterView<?> given = home.findViewById(R.id.donee_view);
        waitFor(() -> given.getAdapter() != null && given.getAdapter().getCount() == 1);
    }

    @Test
    public void selectedBooksShowBannerAndGrid() {
        SelectedBooksActivity a = open(SelectedBooksActivity.class, "head_title", "精选好书");
        AdapterView<?> grid = a.findViewById(R.id.content_view);
        RollPagerView banner = a.findViewById(R.id.roll_view_pager);
        // The grid and the banner fill separately, so one wait covers both: five books and two
        // banner images.
        waitFor(() -> names(grid).split(",").length == 5
                && ((LoopPagerAdapter) banner.getViewPager().getAdapter()).getRealCount() == 2);
        grid.performItemClick(null, 2, 2);
        // Clicking position 2 passes goods_id 3 to the details screen.
        assertEquals("3", next(a).getStringExtra("goods_id"));
    }

    /**
     * Reads the message from the first child of the tips view, where these screens show load
     * errors.
     */
    private static String tips(Activity a) {
        return ((TextView) ((ViewGroup) a.findViewById(R.id.tips_view)).getChildAt(0)).getText().toString();
    }

    @Test
    public void selectedBooksEndTheirWaitOnFailure() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Clearing the active network makes the device look offline; the saved info is put back
        // before the second opening, so only the first screen sees no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        SelectedBooksActivity offline = open(SelectedBooksActivity.class, "head_title", "精选好书");
        // Offline, the screen shows the network-unavailable tip and leaves no wait dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络不可用，请检查网络", tips(offline));
        shadowOf(cm).setActiveNetworkInfo(network);
        // Online but with the list endpoint failing, the wait dialog must still close and the tips
        // must show the failure text.
        server.failing.add("books/get_books_list");
        SelectedBooksActivity a = open(SelectedBooksActivity.class, "head_title", "精选好书");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("加载失败", tips(a));
    }

    @Test
    public void footprintListsCollectedBooks() {
        login(1);
        FootprintActivity a = open(FootprintActivity.class, "head_title", "我的足迹");
        afterRefreshDelay();
        AdapterView<?> list = a.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("窗边的小豆豆", ((TextView) row.findViewById(R.id.tv_goods_name)).getText().toString());
        // Row 0 shows its price with a space after the currency sign, unlike the details screen's
        // price.
        assertEquals("¥ 32.00", ((TextView) row.findViewById(R.id.tv_goods_price)).getText().toString());
        TestSupport.click(row.findViewById(R.id.iv_goods_image));
        // The looper is idled so the click has run before the private order_id field is read by
        // reflection; row 0 sets it to "5".
        shadowOf(getMainLooper()).idle();
        assertEquals("5", ReflectionHelpers.getField(a, "order_id"));
        list.performItemClick(null, 1, 1);
        assertEquals("2", next(a).getStringExtra("goods_id"));
    }

    @Test
    public void footprintShowsFailures() {
        login(1);
        server.failing.add("member/get_my_footprint");
        FootprintActivity a = open(FootprintActivity.class, "head_title", "我的足迹");
        afterRefreshDelay();
        waitFor(() -> "加载失败".equals(tips(a)));
        // Calling onSuccess directly feeds the screen a fail reply with no request behind it; the
        // error text from that reply becomes the toast.
        a.onSuccess("{\"code\":\"fail\",\"error\":\"请先登录\"}", "1001"); // a fail answer carries no data
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
