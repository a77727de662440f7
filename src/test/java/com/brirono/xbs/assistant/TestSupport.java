package com.brirono.xbs.assistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.StringCallback;
import com.brirono.http.client.HttpManager;
import com.brirono.xbs.assistant.base.AppConstants;
import com.brirono.xbs.assistant.bean.LoginRespBean;
import com.brirono.xbs.assistant.ui.activity.DeviceMainActivity;
import com.brirono.xbs.assistant.util.AuthenticatedApi;
import com.brirono.xbs.assistant.util.JsonUtil;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.StubServer;
import okhttp3.Call;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared by the tests: the backend stand-in on this machine (at the app's server_url), a clean login state, and waiting for
 * answers that arrive on the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend stand-in unless one already answers on the port, and forgets any login. */
    public static void setUp() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        if (!listening(port)) {
            StubServer.start(port, new File("stubs/backend-data.json"));
        }
        AppConstants.userToken = null;
        AppConstants.account = null;
    }

    /** Points the app's requests at a closed port on this machine (no answer at all), or back at the backend. */
    public static void offline(boolean offline) {
        HttpManager.getInstance().init(offline ? "http://127.0.0.1:1/"
                : RuntimeEnvironment.getApplication().getString(R.string.server_url));
    }

    private static boolean listening(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Logs in through the app's own request layer and holds the token, as the login screen does. */
    public static void logIn(String account, String password) throws Exception {
        final String[] answer = new String[1];
        new AuthenticatedApi().post(TestSupport.class, "a/login/loginOnPass", account, password, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                answer[0] = s;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        AppConstants.userToken = JsonUtil.fromJson(answer[0], LoginRespBean.class).getData().getUserToken();
        AppConstants.account = account;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper's delayed tasks for that many seconds (the screens' delays). */
    public static void idleFor(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Waits until the activity starts another of the app's screens, and returns that intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                // the system's permission dialog is started as an activity too
                while (next[0] != null && next[0].getComponent() == null) {
                    next[0] = shadowOf(activity).getNextStartedActivity();
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Starts the screen the intent names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Scans the code on the main screen, as the QR screen hands it back, and opens the screen it leads to. */
    public static <T extends Activity> T scan(String code) throws Exception {
        DeviceMainActivity main = Robolectric.buildActivity(DeviceMainActivity.class).setup().get();
        click(main, R.id.btn_scan);
        Intent qr = nextStarted(main);
        shadowOf(main).receiveResult(qr, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", code));
        return open(nextStarted(main));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the latest toast reads that text. */
    public static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the list holds that many rows, its header and footer rows included. */
    public static void waitRows(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** A finger event on the list at that raw y, then a frame. */
    public static void touch(View list, int action, int y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0);
        list.onTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** Pulls the list far enough down at its top (refresh) or up at its end (load more), and lets go. */
    public static void pull(RecyclerView list, boolean down) {
        int y = down ? 100 : 350;
        row(list, down ? 0 : list.getAdapter().getItemCount() - 1);
        touch(list, MotionEvent.ACTION_DOWN, y);
        for (int i = 0; i < 5; i++) {
            y += down ? 50 : -50;
            touch(list, MotionEvent.ACTION_MOVE, y);
        }
        touch(list, MotionEvent.ACTION_UP, y);
    }

    /** Scrolls the row at that position into view and returns it. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The rows' texts in views of that id, from the top to the end. */
    public static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = (TextView) row(list, i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
