/*
 * Logs in and stores the account, password and token as the app would, then confirms the backend
 * still accepts the token. It then logs out through the exit screen. Afterwards it checks that the
 * static fields and all three stored keys are cleared, and polls the backend until the old token
 * is refused with 401. Finally it resumes the main screen to see the log-out link hidden.
 */
package com.brirono.xbs.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.TestSupport;
import com.brirono.xbs.assistant.base.AppConstants;
import com.brirono.xbs.assistant.util.ConfigStore;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Log out from the main screen's link. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void logOutEndsTokenClearsLoginAndHidesLink() throws Exception {
        TestSupport.logIn("admin", "123456");
        final String token = AppConstants.userToken;
        ActivityController<DeviceMainActivity> controller = Robolectric.buildActivity(DeviceMainActivity.class).setup();
        DeviceMainActivity main = controller.get();
        ConfigStore store = new ConfigStore();
        store.putValue(main, "account", "admin");
        store.putValue(main, "password", "123456");
        store.putValue(main, "userToken", token);
        // Baseline: the token works before logout, so the later 401 follows from logging out.
        assertEquals(200, status(token));

        TestSupport.click(main, R.id.tv_exit_login);
        DeviceExitActivity exit = TestSupport.open(TestSupport.nextStarted(main));
        assertEquals("admin", ((TextView) exit.findViewById(R.id.tv_account)).getText().toString());
        TestSupport.click(exit, R.id.btn_exit);
        assertEquals(DeviceLoginActivity.class.getName(),
                TestSupport.nextStarted(exit).getComponent().getClassName());
        assertNull(AppConstants.userToken);
        assertNull(AppConstants.account);
        for (String key : new String[]{"account", "password", "userToken"}) {
            assertNull(store.getValue(main, key));
        }
        // The backend's refusal is polled for rather than checked once, as it may come after the
        // exit screen has moved on.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return status(token) == 401;
            }
        });

        // back on the main screen
        controller.pause().stop().start().resume();
        assertEquals(View.GONE, main.findViewById(R.id.tv_exit_login).getVisibility());
    }

    /** The backend's answer to a request that needs a login, with this token. */
    private static int status(String token) throws Exception {
        // Builds the address from the app's server_url string resource, so the test queries the
        // same backend the app uses.
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url) + "a/u/org/getSysOrgList/1/10";
        Response response = new OkHttpClient().newCall(
                new Request.Builder().url(url).header("userToken", token).build()).execute();
        // close() releases only the body; the status code stays readable afterwards.
        response.close();
        return response.code();
    }
}
