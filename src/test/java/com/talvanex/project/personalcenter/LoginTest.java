/*
 * Robolectric tests drive the login screen against the BackendServer. Each test resets the server,
 * launches LoginActivity with a title and an action extra, fills the phone and password fields and
 * clicks the login button. The assertions then read what the screen left behind: its result code,
 * the member id saved in the "loginUser" shared preferences, the latest toast, and whether the
 * wait dialog is still up. The failing case marks the login endpoint as failing before the screen
 * opens.
 */
package com.talvanex.project.personalcenter;

import static com.talvanex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.talvanex.R;
import com.talvanex.TestSupport;
import com.talvanex.base.BaseApplication;
import com.talvanex.project.personalcenter.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Resetting before every test keeps the members and failing endpoints of one test out of
        // the next; the failing test adds its endpoint only after this reset.
        BackendServer.start().reset();
    }

    private LoginActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("head_title", "登录");
        intent.putExtra("action", "TabFragmentC");
        // setup() runs the activity through create, start and resume, so its views exist before
        // the fields are filled.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void typeAndLogin(LoginActivity activity, String phone, String pwd) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        TestSupport.click(activity.findViewById(R.id.btn_login));
    }

    @Test
    public void loginStoresMemberAndReturnsOk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        LoginActivity activity = launch();
        typeAndLogin(activity, "13800000001", "123456");
        // The login reply is handled later, so the test waits for the screen to finish before
        // reading its result code and the stored member id.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", activity.getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("member_id", ""));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badPhoneOrPasswordIsRefused() {
        LoginActivity activity = launch();
        // A ten-digit phone is refused at once with the phone-format toast, with no wait; the
        // wrong password needs the server reply, so it is waited for.
        typeAndLogin(activity, "1381234567", "123456");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        typeAndLogin(activity, "13800000001", "wrong");
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void failedLoginClosesWaitDialog() {
        BackendServer.start().failing.add("login/login");
        LoginActivity activity = launch();
        typeAndLogin(activity, "13800000001", "123456");
        // The wait dialog must show right after the click, before the failing reply comes back and
        // closes it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "网络错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
