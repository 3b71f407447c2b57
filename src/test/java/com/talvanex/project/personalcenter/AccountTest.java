/*
 * Robolectric tests of the account and settings screens. They cover registration with an SMS code,
 * forgotten and changed passwords, nickname and avatar edits, member levels, the personal centre,
 * sign-out, the settings switches and target, update checks, the about page and feedback. Every
 * screen is driven by clicks and typed text, and results are checked in toasts, preferences and
 * BackendServer's tables, which are reset before each test. open starts a screen with a title, and
 * follow builds the screen the previous one started, so a test walks the same chain a user would.
 * answer hands a finished edit screen's result back to PersonalEditActivity.
 */
package com.talvanex.project.personalcenter;

import static com.talvanex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvanex.R;
import com.talvanex.TestSupport;
import com.talvanex.fragment.TabFragmentC;
import com.talvanex.project.personalcenter.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

/** Account and settings jobs J16-J28 through the screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // The server is kept in a field for its tables, its SMS codes and its list of failing
        // paths.
        server = BackendServer.start();
        server.reset();
    }

    private static <T extends Activity> T open(Class<T> c, String title) {
        // Every opened screen gets the "action" extra "Test" besides its title.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("head_title", title).putExtra("action", "Test");
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Opens the screen the activity started last, with its intent; checks its class. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from, Class<T> c) {
        // peek leaves the intent queued, so answer can still take it with getNextStartedActivity
        // when it delivers the result.
        Intent i = shadowOf(from).peekNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // The screen is built from the started intent, so extras set by the caller reach it.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        TestSupport.click(a.findViewById(id));
    }

    private static void toast(String text) {
        // This compares against the latest toast only, so an earlier toast with the same text does
        // not count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String pref(String file, String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * This returns the first member row whose field equals the value, or null if none does.
     */
    private JSONObject member(String key, String value) {
        for (Object o : server.table("member")) {
            if (value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void registerWithSmsCode() {
        LoginActivity login = open(LoginActivity.class, "登录");
        click(login, R.id.tv_register);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        type(reg, R.id.et_phone, "13912345678");
        // Asking for a code makes BackendServer record one for this number, which smsCode reads
        // back.
        click(reg, R.id.btn_code);
        toast("验证码发送成功");
        // Appending "9" makes a code that is one digit too long, so it cannot match.
        type(reg, R.id.et_code, server.smsCode("13912345678") + "9");
        type(reg, R.id.et_pwd, "abc123");
        type(reg, R.id.et_pwd_new, "abc123");
        click(reg, R.id.btn_register);
        toast("验证码错误");
        type(reg, R.id.et_code, server.smsCode("13912345678"));
        click(reg, R.id.btn_register);
        // Registering finishes the screen and logs the new member in, so member_id in the
        // preferences is the new row's id.
        waitFor(reg::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(member("member_mobile", "13912345678").getString("member_id"), pref("loginUser", "member_id"));
    }

    /** Asks for a reset code for 15900000003, types the code given and goes on to ResetPwd. */
    private ResetPwdActivity forgetPwd(String code) {
        LoginActivity login = open(LoginActivity.class, "登录");
        click(login, R.id.tv_forget_pwd);
        ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
        type(forget, R.id.et_phone, "15900000003");
        click(forget, R.id.btn_code);
        toast("获取验证码成功");
        click(forget, R.id.btn_next);
        // Pressing next before a code is typed only shows a toast and starts nothing.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_code, code == null ? server.smsCode("15900000003") : code);
        click(forget, R.id.btn_next);
        return follow(forget, ResetPwdActivity.class);
    }

    @Test
    public void resetForgottenPassword() {
        // The code "x" is not checked on this screen and is only rejected when the reset is sent.
        ResetPwdActivity wrong = forgetPwd("x"); // the server checks the code
        type(wrong, R.id.et_pwd, "newpw1");
        type(wrong, R.id.et_newpwd, "newpw1");
        click(wrong, R.id.btn_next);
        toast("验证码错误");
        // Member 3's password stays at its initial value after the rejected reset.
        assertEquals("654321", member("member_id", "3").getString("member_passwd"));
        ResetPwdActivity reset = forgetPwd(null);
        type(reset, R.id.et_pwd, "newpw1");
        click(reset, R.id.btn_next);
        // Leaving the confirmation empty is refused before anything is sent.
        assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_newpwd, "newpw2");
        click(reset, R.id.btn_next);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_newpwd, "newpw1");
        click(reset, R.id.btn_next);
        waitFor(reset::isFinishing);
        assertEquals("newpw1", member("member_id", "3").getString("member_passwd"));
        // A successful reset leads to the success screen, which leads back to login.
        SuccessActivity success = follow(reset, SuccessActivity.class);
        click(success, R.id.btn_to_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    private static <T extends Activity> T row(PersonalEditActivity edit, int row, Class<T> c) {
        click(edit, row);
        return follow(edit, c);
    }

    /** Hands the edit screen's result back to PersonalEdit, as Android does when it finishes. */
    private static void answer(PersonalEditActivity edit, Activity screen) {
        // The result exists only once the screen has finished.
        waitFor(screen::isFinishing);
        // The intent that started the screen is still queued because follow only peeked at it.
        // Passing it back pairs the result with the original request.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        toast("修改成功");
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        TestSupport.login(1);
        PersonalEditActivity edit = open(PersonalEditActivity.class, "修改个人资料");
        EditPwdActivity pwd = row(edit, R.id.rl_edit_pwd, EditPwdActivity.class);
        type(pwd, R.id.et_old_pwd, "123456");
        type(pwd, R.id.et_new_pwd, "654321");
        // The confirmation differs by one digit, so the change is refused locally.
        type(pwd, R.id.et_sure_new_pwd, "65432");
        click(pwd, R.id.btn_make_sure);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.et_sure_new_pwd, "654321");
        click(pwd, R.id.btn_make_sure);
        answer(edit, pwd);
        // Logging in with the new password proves the server stored it.
        LoginActivity login = open(LoginActivity.class, "登录");
        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.et_pwd, "654321");
        click(login, R.id.btn_login);
        toast("登录成功");
    }

    @Test
    public void changeNickname() {
        TestSupport.login(1);
        PersonalEditActivity edit = open(PersonalEditActivity.class, "修改个人资料");
        // The current name must have loaded before the edit row is used.
        waitFor(() -> text(edit, R.id.tv_username).equals("书香小明"));
        EditUsernameActivity name = row(edit, R.id.rl_edit_username, EditUsernameActivity.class);
        // Confirming with an empty name is refused.
        click(name, R.id.btn_make_sure);
        assertEquals("还没有输入", ShadowToast.getTextOfLatestToast());
        type(name, R.id.et_username, "新名字");
        click(name, R.id.btn_make_sure);
        answer(edit, name);
        waitFor(() -> text(edit, R.id.tv_username).equals("新名字"));
    }

    @Test
    public void changeAvatarWithGalleryAndCrop() throws Exception {
        TestSupport.login(1);
        PersonalEditActivity edit = open(PersonalEditActivity.class, "修改个人资料");
        ImageView head = edit.findViewById(R.id.iv_head);
        waitFor(() -> loaded(head)); // the old avatar
        Drawable old = head.getDrawable();
        click(edit, R.id.rl_edit_head);
        // The edit-head dialog offers a gallery button, and pressing it starts a pick for a
        // result.
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery));
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Returning a picked image URI makes the screen start a crop on it.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        Bitmap red = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", picked)); // no bitmap
        // With no "data" bitmap the avatar stays as it was.
        assertEquals(old, head.getDrawable());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", red));
        // The shown bitmap is the same instance the crop returned.
        assertEquals(red, ((BitmapDrawable) head.getDrawable()).getBitmap());
        toast("上传成功");
        String url = member("member_id", "1").getString("member_avatar");
        BufferedImage jpeg = ImageIO.read(new URL(url)); // what the server stored, through the stand-in's proxy
        assertEquals(150, jpeg.getWidth());
        // The mask keeps the top four bits of each channel, to tolerate JPEG error. 0xf00000 means
        // red is at least 0xf0 while green and blue stay below 0x10.
        assertEquals(0xf00000, jpeg.getRGB(75, 75) & 0xf0f0f0); // red
        // A different drawable appears once the new avatar URL is downloaded and bound.
        waitFor(() -> loaded(head) && head.getDrawable() != old); // the new avatar URL, bound
    }

    /** True once xUtils has bound a downloaded image (not its placeholder or failure picture). */
    private static boolean loaded(ImageView v) {
        // The class is matched by simple name only, so xUtils' type need not be referenced.
        return v.getDrawable().getClass().getSimpleName().equals("ReusableBitmapDrawable");
    }

    @Test
    public void memberLevelAndRules() {
        TestSupport.login(1);
        PersonalEditActivity edit = open(PersonalEditActivity.class, "修改个人资料");
        // The level text is filled in from the member's data once the server answers.
        waitFor(() -> text(edit, R.id.tv_level).equals("银卡会员"));
        MemberLevelActivity level = row(edit, R.id.rl_look_level, MemberLevelActivity.class);
        ListView list = level.findViewById(R.id.content_view);
        // The level list holds three rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 1's price line carries the rule text for that level.
        TextView price = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_price);
        assertEquals("购买图书总额500元以下；", price.getText().toString());
    }

    @Test
    public void memberLevelShowsAFailAnswer() {
        MemberLevelActivity level = open(MemberLevelActivity.class, "会员等级");
        level.onSuccess("{\"code\":\"fail\",\"error\":\"服务器繁忙\"}", "1001"); // a fail answer carries no data
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalCentreHeaderAndGates() {
        PersonalActivity personal = open(PersonalActivity.class, "个人中心");
        // Without a login, the header shows the not-logged-in text.
        assertEquals("未登录", text(personal, R.id.tv_username));
        click(personal, R.id.rl_friends);
        // The friends row sends a logged-out user to login.
        follow(personal, LoginActivity.class);
        TestSupport.login(1);
        // A new instance is built after login so it reads the stored member.
        personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // This effectively final copy is needed for the lambda below.
        PersonalActivity p = personal;
        waitFor(() -> text(p, R.id.tv_username).equals("书香小明"));
        click(p, R.id.rl_friends);
        follow(p, FriendsActivity.class);
    }

    @Test
    public void signOutFromTabC() {
        SetupActivity anonymous = open(SetupActivity.class, "设置");
        click(anonymous, R.id.btn_sign_out);
        // Signing out with no member stored only shows a toast.
        assertEquals("未登录账户", ShadowToast.getTextOfLatestToast());
        TestSupport.login(1);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds TabFragmentC synchronously, so its views exist at once in a bare
        // FragmentActivity.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TabFragmentC()).commitNow();
        waitFor(() -> text(host, R.id.tv_username).equals("书香小明"));
        // In TabFragmentC this row opens SetupActivity, while in SetupActivity the same id checks
        // for updates.
        click(host, R.id.rl_set);
        Intent started = shadowOf(host).getNextStartedActivity();
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, started).setup().get();
        click(setup, R.id.btn_sign_out);
        assertTrue(setup.isFinishing());
        // Sign-out clears member_id, so the default "" is read back.
        assertEquals("", pref("loginUser", "member_id"));
        // Delivering the sign-out result to the host makes the fragment show a toast and reset its
        // header.
        shadowOf(host).receiveResult(started, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
        toast("退出成功");
        assertEquals("未登录", text(host, R.id.tv_username));
    }

    @Test
    public void settingsSwitchesWriteStepInfo() {
        SetupActivity setup = open(SetupActivity.class, "设置");
        ImageView step = setup.findViewById(R.id.sw_step);
        assertEquals(R.mipmap.on, shadowOf(step.getDrawable()).getCreatedFromResId()); // counting runs on a fresh install
        click(setup, R.id.sw_step);
        // Each click flips the switch and writes "0" or "1" to "stepInfo".
        assertEquals("0", pref("stepInfo", "step_switch"));
        assertEquals(R.mipmap.off, shadowOf(step.getDrawable()).getCreatedFromResId());
        click(setup, R.id.sw_step);
        assertEquals("1", pref("stepInfo", "step_switch"));
        click(setup, R.id.sw_notification);
        // The notification switch starts off, so one click writes "1".
        assertEquals("1", pref("stepInfo", "notification_bar"));
    }

    @Test
    public void setDailyStepTarget() {
        SetupActivity setup = open(SetupActivity.class, "设置");
        click(setup, R.id.rl_target);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText target = dialog.findViewById(R.id.et_content);
        // Submitting an empty target sets an error on the field and keeps the dialog open.
        TestSupport.click(dialog.findViewById(R.id.btn_add));
        assertEquals("输入内如不能为空", target.getError().toString());
        target.setText("8000");
        TestSupport.click(dialog.findViewById(R.id.btn_add));
        assertEquals("8000", pref("stepInfo", "step_num"));
        // A valid target closes the dialog once it is stored.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void updateCheckOffersNewVersion() {
        SetupActivity setup = open(SetupActivity.class, "设置");
        // In SetupActivity this row runs the update check, whose answer offers a new version.
        click(setup, R.id.rl_set);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void updateCheckFailureClosesWaitDialog() {
        // The update path is made to fail, so the wait dialog must close on the network error.
        server.failing.add("apk_update/apk_update");
        SetupActivity setup = open(SetupActivity.class, "设置");
        click(setup, R.id.rl_set);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        toast("网络错误，请稍后再试");
        assertTrue(!wait.isShowing());
        // The second check opens a new wait dialog, which is then closed by a fail answer
        // delivered straight to onSuccess.
        click(setup, R.id.rl_set);
        Dialog wait2 = ShadowDialog.getLatestDialog();
        setup.onSuccess("{\"code\":\"fail\",\"error\":\"暂无更新\"}", "1001"); // the server's fail answer
        assertEquals("暂无更新", ShadowToast.getTextOfLatestToast());
        assertTrue(!wait2.isShowing());
    }

    @Test
    public void aboutUs() {
        SetupActivity setup = open(SetupActivity.class, "设置");
        click(setup, R.id.rl_about);
        AboutActivity about = follow(setup, AboutActivity.class);
        // The about text loads from the server, and only its opening is checked.
        waitFor(() -> text(about, R.id.tv_content).startsWith("走路捐书"));
    }

    @Test
    public void feedbackIsStored() {
        SetupActivity anonymous = open(SetupActivity.class, "设置");
        // Without a login, feedback shows a toast and opens login.
        click(anonymous, R.id.rl_feedback);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        follow(anonymous, LoginActivity.class);
        TestSupport.login(1);
        SetupActivity setup = open(SetupActivity.class, "设置");
        click(setup, R.id.rl_feedback);
        FeedbackActivity feedback = follow(setup, FeedbackActivity.class);
        // An empty submission is refused.
        click(feedback, R.id.btn_submit);
        assertEquals("请先输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_content, "希望多些童书");
        click(feedback, R.id.btn_submit);
        waitFor(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // The text lands as the first row of BackendServer's "feedback" table.
        assertEquals("希望多些童书", server.table("feedback").getJSONObject(0).getString("content"));
    }
}
