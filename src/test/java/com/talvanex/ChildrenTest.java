/*
 * Drives the child detail page and the hometown search screens against BackendServer, reset before
 * every test so rows and counts start from its seed tables. Helpers build an Activity straight
 * from an intent with string extras and wait until the detail page has filled in its follow count,
 * unit name and comment header. Other helpers type into the latest dialog and send, or count
 * backend rows whose field matches a value. Tests tap views, then compare screen text, toasts,
 * started intents and backend tables. Login state comes from TestSupport.login, called before the
 * page opens or, in the follow test, before the login result is delivered.
 */
package com.talvanex;

import static com.talvanex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvanex.project.personalcenter.activity.DoneedActivity;
import com.talvanex.project.personalcenter.activity.LoginActivity;
import com.talvanex.project.personalcenter.activity.PersonalSearchActivity;
import com.talvanex.project.personalcenter.activity.SearchHometownActivity;
import com.talvanex.project.readbooks.activity.BookDetailsActivity;
import com.talvanex.project.readbooks.activity.ChildrenInfoActivity;
import com.talvanex.pullableview.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {

    @Before
    public void setUp() {
        // Resetting per test keeps rows added by one test (follows, reviews, likes, replies) out
        // of another test's counts.
        BackendServer.start().reset();
    }

    private static <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Extras are read as key, value pairs in order: open(X, "head_title", t, "child_id", "1")
        // puts two extras. An odd count indexes past the end and throws.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static ChildrenInfoActivity child(String id) {
        ChildrenInfoActivity a = open(ChildrenInfoActivity.class, "head_title", "详情", "child_id", id);
        // The page counts as loaded only when all three fields are set; the header must start with
        // its prefix and two spaces, which shows the comment count has been written.
        waitFor(() -> text(a, R.id.tv_follow_count).length() > 0 && text(a, R.id.tv_units_name).length() > 0
                && text(a, R.id.tv_comment).startsWith("评论  "));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void toast(String text) {
        // Waits instead of asserting once, because these toasts follow a server answer; a null
        // latest toast just keeps the wait going.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types into CommentPopWin and sends. */
    private static void send(String content) {
        // Takes the newest dialog to be the comment popup, so send must come after the tap that
        // opens it.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_content)).setText(content);
        TestSupport.click(d.findViewById(R.id.btn_send));
    }

    private static long count(String table, String key, Object value) {
        // Both sides are compared as strings, so count("follow", "child_id", 3) matches a stored 3
        // as well as "3".
        return BackendServer.start().table(table).stream().filter(o -> String.valueOf(value)
                .equals(((JSONObject) o).getString(key))).count();
    }

    // J41: details, followers and comments with their replies; donate opens the book in order_type "2"
    @Test
    public void childPageShowsDetailsFollowersAndComments() {
        // Member 2 is logged in, so the page opens in the already-followed state checked below.
        TestSupport.login(2);
        ChildrenInfoActivity a = child("1");
        assertEquals("昭觉县希望小学", text(a, R.id.tv_units_name));
        assertEquals("阿果想读一本关于星星的书。", text(a, R.id.tv_brief));
        assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.tv_child_describe))
                .getLastLoadDataWithBaseURL().data.contains("阿果每天走一小时去上学"));
        assertEquals("  2人关注", text(a, R.id.tv_follow_count));
        assertEquals("已关注", text(a, R.id.tv_follow));
        assertEquals(2, ((android.widget.GridView) a.findViewById(R.id.gv_follow)).getAdapter().getCount());
        assertEquals("评论  2", text(a, R.id.tv_comment));
        ListView comments = a.findViewById(R.id.content_view);
        // getView builds the row from the adapter directly, so the row can be inspected without
        // scrolling the ListView.
        View row = comments.getAdapter().getView(1, null, comments);
        assertEquals("阿果加油，书很快就到！", ((TextView) row.findViewById(R.id.commentItemContent)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.like_num)).getText().toString());
        ListView replies = row.findViewById(R.id.replyList);
        assertTrue(((TextView) replies.getAdapter().getView(0, null, replies)).getText().toString().endsWith("：一起加油！"));
        TestSupport.click(replies.getAdapter().getView(0, null, replies));   // a reply row reaches the page's reply callback
        assertEquals("二级的回复", ShadowToast.getTextOfLatestToast());

        // Donating from a child page passes order_type "2", the book's goods_id and the page's
        // child_id to the book screen.
        TestSupport.click(a.findViewById(R.id.btn_donate));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("order_type"));
        assertEquals("1", next.getStringExtra("goods_id"));
        assertEquals("1", next.getStringExtra("child_id"));
    }

    // Sharing: no WeChat on the device; the QQ stand-in reports an error
    @Test
    public void sharingWithoutWeChatOrQq() {
        ChildrenInfoActivity a = child("2");
        TestSupport.click(a.findViewById(R.id.title_right_imageview));
        // The share button opens a PopupWindow, reached through the application shadow's latest
        // popup.
        View pop = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        TestSupport.click(pop.findViewById(R.id.weixin_friend));
        // These toasts are checked right after the click because no backend request comes before
        // them.
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
        TestSupport.click(pop.findViewById(R.id.qq_friend));
        assertEquals("分享出错", ShadowToast.getTextOfLatestToast());
    }

    // J42 + mend: logged out, follow opens the login gate; after the login result, follow and unfollow work
    @Test
    public void followAfterLoginGateThenUnfollow() {
        ChildrenInfoActivity a = child("3");
        TestSupport.click(a.findViewById(R.id.tv_follow));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The login screen is started for a result, and receiveResult below delivers that result
        // back to this page.
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // The session is set before the result arrives, so the page's RESULT_OK handling finds a
        // logged-in member.
        TestSupport.login(1);
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("msg", "登录成功"));
        TestSupport.click(a.findViewById(R.id.tv_follow));
        toast("关注成功");
        waitFor(() -> "已关注".equals(text(a, R.id.tv_follow)));
        assertEquals("  1人关注", text(a, R.id.tv_follow_count));
        // Counting follow rows for child 3 checks the insert on the server as well as the label,
        // and the count of 0 later checks the delete.
        assertEquals(1, count("follow", "child_id", 3));
        TestSupport.click(a.findViewById(R.id.tv_follow));
        toast("取消关注成功");
        waitFor(() -> "关注".equals(text(a, R.id.tv_follow)));
        assertEquals(0, count("follow", "child_id", 3));
    }

    // J43: an empty comment is refused; a comment is posted and the list reloads
    @Test
    public void commentOnChild() {
        TestSupport.login(1);
        ChildrenInfoActivity a = child("2");
        TestSupport.click(a.findViewById(R.id.tv_comment));
        // The empty text is refused before any request, so the toast is asserted at once.
        send("");
        assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());
        send("木呷加油");
        toast("评论成功");
        // The header changing to a count of 1 shows the list reloaded after posting.
        waitFor(() -> "评论  1".equals(text(a, R.id.tv_comment)));
        assertEquals(1, count("review", "review_content", "木呷加油"));
    }

    // J44: like a comment, then reply to it through the row's reply button
    @Test
    public void likeAndReplyToComment() {
        TestSupport.login(1);
        ChildrenInfoActivity a = child("1");
        ListView comments = a.findViewById(R.id.content_view);
        View row = comments.getAdapter().getView(0, null, comments); // newest first: review 2 by member 4
        TestSupport.click(row.findViewById(R.id.ll_dig));
        toast("点赞成功");
        assertEquals(1, count("like", "review_id", 2));

        TestSupport.click(row.findViewById(R.id.ll_comm));
        // The idle lets the reply dialog show, so send finds it as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        send("谢谢你");
        toast("评论成功");
        // Index 1 assumes the reset table already holds one reply, so the new reply is the second
        // row; parent_id 4 is the author of review 2.
        JSONObject reply = (JSONObject) BackendServer.start().table("reply").get(1);
        assertEquals("谢谢你", reply.getString("reply_content"));
        assertEquals("4", reply.getString("parent_id"));
        assertEquals("2", reply.getString("review_id"));
    }

    // J45: empty keyword refused; hometown search lists children to help and those given, then the "more" list
    @Test
    public void searchChildrenByHometown() {
        PersonalSearchActivity s = open(PersonalSearchActivity.class, "head_title", "搜一搜");
        // With an empty keyword the tap only shows a toast and starts nothing.
        TestSupport.click(s.findViewById(R.id.iv_hometown));
        assertEquals("请输入查询关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.et_hometown)).setText("昭觉");
        TestSupport.click(s.findViewById(R.id.iv_hometown));
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals("昭觉", next.getStringExtra("keywords"));

        // The search screen is built from the recorded intent so its keywords extra arrives.
        SearchHometownActivity h = Robolectric.buildActivity(SearchHometownActivity.class, next).setup().get();
        ListView toHelp = h.findViewById(R.id.content_view);
        ListView given = h.findViewById(R.id.donee_view);
        waitFor(() -> toHelp.getAdapter() != null);
        assertEquals(2, toHelp.getAdapter().getCount());
        assertEquals(1, given.getAdapter().getCount());
        // A null view and position 0 are enough for item listeners that read only the position.
        given.performItemClick(null, 0, 0);
        assertEquals("4", shadowOf(h).getNextStartedActivity().getStringExtra("child_id"));
        TestSupport.click(h.findViewById(R.id.ll_more));
        next = shadowOf(h).getNextStartedActivity();
        assertEquals(DoneedActivity.class.getName(), next.getComponent().getClassName());

        DoneedActivity d = Robolectric.buildActivity(DoneedActivity.class, next).setup().get();
        // A second of device time lets the list's first load start before waitFor polls for the
        // adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = d.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent page = shadowOf(d).getNextStartedActivity();
        assertEquals("4", page.getStringExtra("child_id"));
        assertEquals("详情", page.getStringExtra("head_title"));
    }

    // J45: a failed load of the given children ends its refresh, so pulling down loads again
    @Test
    public void doneedRefreshEndsOnFailure() {
        // Paths in failing get an error answer until the set is cleared, so this screen's first
        // load fails.
        BackendServer.start().failing.add("member/child_finish_more");
        DoneedActivity d = open(DoneedActivity.class, "head_title", "已受赠人", "search", "昭觉");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = d.findViewById(R.id.content_view);
        // A hidden list is the failure state checked here.
        waitFor(() -> list.getVisibility() == View.GONE); // 加载失败
        BackendServer.start().failing.clear();
        ((PullToRefreshLayout) d.findViewById(R.id.refresh_view)).autoRefresh(); // pull down again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }
}
