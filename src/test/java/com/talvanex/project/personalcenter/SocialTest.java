/*
 * Robolectric tests cover the social screens against the BackendServer, after resetting it and
 * logging in member 1: friend search and details, following and friend requests, the friends'
 * circle with posting, groups, nearby people and the message inbox. Small helpers build each
 * screen from an intent, read text views, wait for list adapters or web view HTML, and look in the
 * server's tables for rows a screen should have written. Screens are chained: each one is built
 * from the intent the previous screen started. This checks both what was launched and what the
 * launched screen shows.
 */
package com.talvanex.project.personalcenter;

import static com.talvanex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.talvanex.R;
import com.talvanex.TestSupport;
import com.talvanex.project.personalcenter.activity.AppearActivity;
import com.talvanex.project.personalcenter.activity.FriendsActivity;
import com.talvanex.project.personalcenter.activity.MessageActivity;
import com.talvanex.project.personalcenter.activity.MessageDetailsActivity;
import com.talvanex.project.personalcenter.activity.MyGroupActivity;
import com.talvanex.project.personalcenter.activity.NearbyPeopleActivity;
import com.talvanex.project.personalcenter.activity.PersonalSearchActivity;
import com.talvanex.project.personalcenter.activity.SearchAddFriendsActivity;
import com.talvanex.project.personalcenter.activity.SearchFriendsActivity;
import com.talvanex.project.personalcenter.activity.SearchFriendsDetailsActivity;
import com.talvanex.pullableview.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import stubserver.BackendServer;

/** Social jobs J46-J51: book friends, circle and posting, groups, messages, nearby people. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Before
    public void setUp() {
        BackendServer.start().reset();
        // Every test runs as member 1, so the member ids in the table checks below are relative to
        // this login.
        TestSupport.login(1);
    }

    /**
     * Returns the controller rather than the activity so a test can later drive lifecycle calls
     * such as pause and resume on the same screen.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static Intent titled(Class<?> type, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("head_title", title);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        TestSupport.click(a.findViewById(id));
    }

    /** Lets a pull-to-refresh list load (its refresh waits 1 s) and returns the list. */
    private static AbsListView loaded(Activity a) {
        // Idling the main looper for two seconds runs the delayed refresh; the adapter is set only
        // once the reply is handled, so the wait on it follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AbsListView list = a.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Returns the HTML last loaded into the screen's web view, but only once it contains the
     * expected text, because the page is loaded again from each reply and an earlier load may not
     * hold it yet.
     */
    private static String shown(Activity a, String expected) {
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webView));
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.contains(expected));
        return web.getLastLoadDataWithBaseURL().data;
    }

    /**
     * Scans a server table for a row whose two integer fields match; for example, has("attention",
     * "member_id", 1, "attention_id", 2) is true once member 1 follows member 2.
     */
    private static boolean has(String table, String k1, int v1, String k2, int v2) {
        return BackendServer.start().table(table).stream().map(o -> (com.alibaba.fastjson.JSONObject) o)
                .anyMatch(r -> r.getIntValue(k1) == v1 && r.getIntValue(k2) == v2);
    }

    @Test
    public void findFollowAndAddBookFriend() {
        PersonalSearchActivity search = open(PersonalSearchActivity.class, titled(PersonalSearchActivity.class, "搜一搜")).get();
        // With the keyword box still empty the search is refused with a toast, and no results
        // screen is started.
        click(search, R.id.iv_books_friends);
        assertEquals("请输入查询关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_books_friends)).setText("阅读");
        click(search, R.id.iv_books_friends);
        // The results screen is built from the intent the search screen started, so the keyword
        // extra it carries drives the query.
        SearchFriendsActivity found = open(SearchFriendsActivity.class, shadowOf(search).getNextStartedActivity()).get();
        AbsListView grid = loaded(found);
        assertEquals(1, grid.getAdapter().getCount());
        // Clicking the only result must hand member 2 to the details screen through the
        // attention_id extra.
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(found).getNextStartedActivity();
        assertEquals("2", next.getStringExtra("attention_id"));

        SearchFriendsDetailsActivity details = open(SearchFriendsDetailsActivity.class, next).get();
        waitFor(() -> "阅读达人".equals(text(details, R.id.tv_username)));
        assertEquals("普通会员", text(details, R.id.tv_level));
        click(details, R.id.tv_follow);
        // Following closes the details screen, and an attention row for member 1 following member
        // 2 must then exist.
        waitFor(details::isFinishing);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(has("attention", "member_id", 1, "attention_id", 2));

        // The add-friend screen comes from the intent the details screen started; sending the
        // request writes a message row addressed to member 2 from member 1.
        SearchAddFriendsActivity add = open(SearchAddFriendsActivity.class, shadowOf(details).getNextStartedActivity()).get();
        waitFor(() -> "阅读达人".equals(text(add, R.id.tv_username)));
        click(add, R.id.tv_add_friends);
        waitFor(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(has("message", "member_id", 2, "from_id", 1));
    }

    @Test
    public void friendSearchFailureEndsTheRefresh() {
        // Failing the member search makes the first refresh fail and hides the grid. After the
        // failures are cleared, a second refresh must load the single result, so a failed refresh
        // must not leave the layout stuck.
        BackendServer.start().failing.add("member/search_member");
        Intent intent = titled(SearchFriendsActivity.class, "搜一搜").putExtra("keywords", "阅读");
        SearchFriendsActivity found = open(SearchFriendsActivity.class, intent).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View grid = found.findViewById(R.id.content_view);
        waitFor(() -> grid.getVisibility() == View.GONE); // 加载失败
        BackendServer.start().failing.clear();
        ((PullToRefreshLayout) found.findViewById(R.id.refresh_view)).autoRefresh(); // pull down again
        assertEquals(1, loaded(found).getAdapter().getCount());
    }

    @Test
    public void nearbyPeopleIsATitledScreen() {
        PersonalSearchActivity search = open(PersonalSearchActivity.class, titled(PersonalSearchActivity.class, "搜一搜")).get();
        click(search, R.id.tv_people_nearby);
        NearbyPeopleActivity nearby = open(NearbyPeopleActivity.class, shadowOf(search).getNextStartedActivity()).get();
        assertEquals("附近的人", text(nearby, R.id.title_middle_textview));
        // Clicking the header's left image finishes the screen at once, with no wait.
        TestSupport.click(nearby.findViewById(R.id.title_left_imageview));
        assertTrue(nearby.isFinishing());
    }

    @Test
    public void circleShowsFriendsPostsAndKeepsLinksInside() {
        FriendsActivity circle = open(FriendsActivity.class, titled(FriendsActivity.class, "书友圈")).get();
        assertEquals("书友圈", text(circle, R.id.title_middle_textview));
        String html = shown(circle, "书友圈");
        assertTrue(html.contains("捐书小王") && html.contains("今天走了一万步。") && html.contains("《小王子》真好看"));
        assertFalse(html.contains("周末去爬山")); // member 2 is not a friend
        WebView web = circle.findViewById(R.id.webView);
        // shouldOverrideUrlLoading returning true means the client handles the link itself, and
        // the last loaded URL shows the link opened in this same web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://img.example/avatar/blue.png"));
        assertEquals("http://img.example/avatar/blue.png", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void postShowsInTheCircle() {
        // The controller is kept so the circle screen can be paused and resumed after the post is
        // made.
        ActivityController<FriendsActivity> controller = open(FriendsActivity.class, titled(FriendsActivity.class, "书友圈"));
        FriendsActivity circle = controller.get();
        shown(circle, "书友圈");
        click(circle, R.id.title_right_textview);
        AppearActivity appear = open(AppearActivity.class, shadowOf(circle).getNextStartedActivity()).get();
        click(appear, R.id.title_right_textview);
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        ((EditText) appear.findViewById(R.id.et_content)).setText("读完了《草房子》");
        click(appear, R.id.title_right_textview);
        waitFor(appear::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the circle must reload its page, since the new post is expected
        // only after this lifecycle round trip.
        controller.pause().resume();
        shown(circle, "读完了《草房子》");
    }

    @Test
    public void myGroupsShowsTheMembersGroups() {
        MyGroupActivity groups = open(MyGroupActivity.class, titled(MyGroupActivity.class, "我的群组")).get();
        String html = shown(groups, "凉山捐书群");
        // Only the logged-in member's groups appear, so a group of another member must be absent
        // from the HTML.
        assertFalse(html.contains("晨跑打卡"));
        WebView web = groups.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://img.example/g"));
        assertEquals("http://img.example/g", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Counts the visible BadgeView instances in a view tree by recursing through ViewGroup
     * children; for example, a row with one visible badge gives 1, and the same row after its
     * badge is hidden gives 0.
     */
    private static int badges(View v) {
        int n = v instanceof BadgeView && v.getVisibility() == View.VISIBLE ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += badges(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    @Test
    public void recycledMessageRowsShowTheirOwnBadge() {
        BackendServer.start().table("message").getJSONObject(0).put("state", "1"); // the system message is read
        // Because the seed row is edited before the inbox opens, the inbox's second row is a read
        // message.
        MessageActivity inbox = open(MessageActivity.class, titled(MessageActivity.class, "消息中心")).get();
        AbsListView list = loaded(inbox);
        View row = list.getAdapter().getView(0, null, list); // the unread friend request
        list.getAdapter().getView(0, row, list); // bound again while scrolling
        // Binding the same row twice must still leave exactly one visible badge, so a rebind must
        // not add a second one.
        assertEquals(1, badges(row));
        list.getAdapter().getView(1, row, list); // recycled for the read system message
        // Reusing the row for a read message must hide the badge it had, so the count drops to 0.
        assertEquals(0, badges(row));
    }

    @Test
    public void messagesAgreeFollowReadAndRefuse() {
        MessageActivity inbox = open(MessageActivity.class, titled(MessageActivity.class, "消息中心")).get();
        AbsListView list = loaded(inbox);
        // The inbox holds two messages: the unread friend request at position 0 and the system
        // message at position 1.
        assertEquals(2, list.getAdapter().getCount());
        View request = list.getAdapter().getView(0, null, list);
        assertEquals("好友请求", ((TextView) request.findViewById(R.id.tv_msg_class)).getText().toString());
        ViewGroup classBox = (ViewGroup) request.findViewById(R.id.tv_msg_class).getParent();
        assertEquals("1", ((TextView) classBox.getChildAt(1)).getText().toString()); // unread badge
        assertEquals(View.GONE, request.findViewById(R.id.tv_looks).getVisibility());
        // Agreeing creates a friend row from member 2 to member 1. Refusing the same request
        // afterwards is answered with an already-handled toast, so a request can be acted on only
        // once.
        TestSupport.click(request.findViewById(R.id.tv_agree));
        waitFor(() -> "已同意".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(has("friend", "member_id", 2, "friends_id", 1));
        TestSupport.click(request.findViewById(R.id.tv_refuse));
        waitFor(() -> "该请求已处理".equals(ShadowToast.getTextOfLatestToast()));

        // Clicking the request opens its details screen, whose follow button writes the same
        // attention row as the search flow.
        list.performItemClick(null, 0, 0);
        MessageDetailsActivity details = open(MessageDetailsActivity.class, shadowOf(inbox).getNextStartedActivity()).get();
        waitFor(() -> "阅读达人 请求添加你为好友".equals(text(details, R.id.tv_content)));
        click(details, R.id.tv_follow);
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(has("attention", "member_id", 1, "attention_id", 2));

        list.performItemClick(null, 1, 1); // the system message: reading it marks it read
        MessageDetailsActivity system = open(MessageDetailsActivity.class, shadowOf(inbox).getNextStartedActivity()).get();
        waitFor(() -> text(system, R.id.tv_content).contains("草房子"));
        assertEquals(View.GONE, system.findViewById(R.id.ll_btn).getVisibility());
        // The old adapter reference is kept so the test can wait for the pull-down to install a
        // new one before clicking row 1 again; clicking the old adapter's rows would read data
        // from before the refresh.
        Object before = list.getAdapter();
        ((PullToRefreshLayout) inbox.findViewById(R.id.refresh_view)).autoRefresh(); // pull down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> list.getAdapter() != before);
        list.performItemClick(null, 1, 1);
        MessageDetailsActivity read = open(MessageDetailsActivity.class, shadowOf(inbox).getNextStartedActivity()).get();
        // After the reload, row 1 opens a details screen with the button row shown, and refusing
        // from it is confirmed by a toast.
        assertEquals(View.VISIBLE, read.findViewById(R.id.ll_btn).getVisibility());
        click(read, R.id.tv_refuse);
        waitFor(() -> "已拒绝".equals(ShadowToast.getTextOfLatestToast()));
    }
}
