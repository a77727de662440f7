/*
 * Checks the login screen in its password and SMS-code modes, and the main screen's automatic
 * login from stored values. It also checks that an answer arriving after the login screen is
 * destroyed changes nothing. Success shows in three places: the screen finishing, the static
 * AppConstants.account and userToken fields, and the values kept under account, password and
 * userToken, read back through ConfigStore. The SMS test takes the code from standard output,
 * where it appears as a line SMS, phone number, digits.
 */
package com.brirono.xbs.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.TestSupport;
import com.brirono.xbs.assistant.base.AppConstants;
import com.brirono.xbs.assistant.util.ConfigStore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Log in with password or SMS code, automatic log-in from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Reads and writes the same stored values the app keeps; each call takes a Context, here
     * whichever screen is at hand.
     */
    private final ConfigStore store = new ConfigStore();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void passwordLoginStoresTokenAndCloses() throws Exception {
        final DeviceLoginActivity login = Robolectric.setupActivity(DeviceLoginActivity.class);
        type(login, R.id.et_account, "admin");
        type(login, R.id.et_pwd, "123456");
        TestSupport.click(login, R.id.btn_login);
        // Login answers asynchronously, so the test polls until the screen finishes before reading
        // the token.
        waitFinishing(login);
        assertEquals("admin", AppConstants.account);
        assertNotNull(AppConstants.userToken);
        assertEquals("admin", store.getValue(login, "account"));
        assertEquals("123456", store.getValue(login, "password"));
        assertEquals(AppConstants.userToken, store.getValue(login, "userToken"));
    }

    @Test
    public void passwordLoginRefusals() throws Exception {
        final DeviceLoginActivity login = Robolectric.setupActivity(DeviceLoginActivity.class);
        type(login, R.id.et_account, "admin");
        // The password field is still empty, so the check fails before any request and the toast
        // can be read at once.
        TestSupport.click(login, R.id.btn_login);
        assertEquals("账号或密码不能为空!", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_pwd, "654321");
        // Offline, the request fails with the generic 登录失败! toast; back online, the wrong password
        // 654321 reaches the backend and is refused with 账号或密码错误.
        TestSupport.offline(true);
        TestSupport.click(login, R.id.btn_login);
        TestSupport.waitToast("登录失败!");
        TestSupport.offline(false);
        TestSupport.click(login, R.id.btn_login);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "账号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused login leaves the screen open and stores no token anywhere.
        assertFalse(login.isFinishing());
        assertNull(AppConstants.userToken);
        assertNull(store.getValue(login, "userToken"));
    }

    @Test
    public void smsCodeLoginHoldsTokenAndCloses() throws Exception {
        final DeviceLoginActivity login = Robolectric.setupActivity(DeviceLoginActivity.class);
        // Switches to SMS mode, where login and the code button each refuse at once while their
        // field is empty.
        login.findViewById(R.id.rb_msg_login).performClick();
        TestSupport.click(login, R.id.btn_login);
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        TestSupport.click(login, R.id.btn_auth_code);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Captures what is printed while the code is requested; autoflush puts each println into
        // the buffer straight away.
        System.setOut(new PrintStream(out, true));
        try {
            type(login, R.id.et_phone, "13800000000");
            TestSupport.click(login, R.id.btn_auth_code);
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "已经发送验证码!".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            // Restored in finally, so a failed wait does not leave System.out pointing at the
            // buffer for later tests.
            System.setOut(console);
        }
        // The digits after the phone number on the printed SMS line are the code to type in.
        Matcher sms = Pattern.compile("SMS 13800000000 (\\d+)").matcher(out.toString());
        assertTrue(sms.find());
        type(login, R.id.et_code, sms.group(1));
        TestSupport.click(login, R.id.btn_login);
        waitFinishing(login);
        assertNotNull(AppConstants.userToken);
    }

    @Test
    public void autoLoginBranches() throws Exception {
        // Each tap on btn_device meets a different case in turn: nothing stored, wrong stored
        // password, right stored password, and a token already held.
        DeviceMainActivity main = Robolectric.setupActivity(DeviceMainActivity.class);
        // nothing stored
        TestSupport.click(main, R.id.btn_device);
        assertOpens(DeviceLoginActivity.class, TestSupport.nextStarted(main));

        // stored but refused
        store.putValue(main, "account", "admin");
        store.putValue(main, "password", "654321");
        TestSupport.click(main, R.id.btn_device);
        assertOpens(DeviceLoginActivity.class, TestSupport.nextStarted(main));
        assertNull(AppConstants.userToken);

        // stored and accepted
        store.putValue(main, "password", "123456");
        TestSupport.click(main, R.id.btn_device);
        assertOpens(DeviceListActivity.class, TestSupport.nextStarted(main));
        // A successful automatic login also persists the token.
        assertNotNull(AppConstants.userToken);
        assertEquals(AppConstants.userToken, store.getValue(main, "userToken"));

        // token held: straight on, no request
        TestSupport.click(main, R.id.btn_device);
        assertOpens(DeviceListActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void destroyedScreenGetsNoAnswer() throws Exception {
        ActivityController<DeviceLoginActivity> controller =
                Robolectric.buildActivity(DeviceLoginActivity.class).setup();
        type(controller.get(), R.id.et_account, "admin");
        type(controller.get(), R.id.et_pwd, "123456");
        controller.get().findViewById(R.id.btn_login).performClick();
        // the answer comes back meanwhile and waits on the main looper
        Thread.sleep(500);
        controller.pause().stop().destroy();
        // Runs the queued answer only after destroy; the token staying null shows the destroyed
        // screen did not act on it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppConstants.userToken);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Polls until finish() has been called, which these tests take as a successful login.
     */
    private static void waitFinishing(final Activity activity) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares only the target class name of the started intent, not its extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
