/*
 * Robolectric tests that open the device screen, either by device id after logging in or by
 * scanning a code without logging in, and check its fields, photo banner, edit button and repair
 * actions. They also cover the editor round trip, the detail screen's call flow, the floor-plan
 * list and the photo pager. Each test starts from TestSupport.setUp in the @Before method, and
 * whether the edit button shows depends on which account, if any, is logged in. Screens started by
 * a click are taken as the next started Intent and opened from it. Small static helpers build seed
 * image URLs, read and poll TextViews, and flatten a view tree so nested images can be found.
 */
package com.brirono.xbs.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.widget.banner.FlyBanner;
import com.brirono.widget.photoview.PhotoPagerActivity;
import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.TestSupport;
import com.brirono.xbs.assistant.bean.DeviceQrRespBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device screen, its details, floor plans and the photo pager. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /** The seed pictures as the backend serves them. */
    static String seed(String name) {
        // The server_url string is used as a bare prefix, so any separating slash before
        // "oss/seed/" has to come from the resource itself.
        return RuntimeEnvironment.getApplication().getString(R.string.server_url) + "oss/seed/" + name;
    }

    static String text(Activity activity, int id) {
        // Casts without checking, so the id must belong to a TextView under this activity; any
        // other id fails the test with an exception rather than a false assertion.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitText(final Activity activity, final int id, final String want) throws Exception {
        // The view is read again on every poll, because the screen fills its fields only after its
        // asynchronous load returns.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return want.equals(text(activity, id));
            }
        });
    }

    /** Opens the device screen on a device, as the lists do, once it shows the name. */
    static DeviceInfoActivity byId(String id, String name) throws Exception {
        // The id goes in the "DEVICE_ID" extra, which is the key the list screens put on the
        // Intents they start.
        DeviceInfoActivity info = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(),
                DeviceInfoActivity.class).putExtra("DEVICE_ID", id));
        // Fields arrive asynchronously, so the helper returns only once the expected name is
        // shown, and callers can then read every other field directly.
        waitText(info, R.id.tv_device_name_content, name);
        return info;
    }

    /** Every view under root, depth first. */
    static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // The loop bound is read again each pass, because the list grows while it is walked.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    // Children are inserted right after their parent instead of appended, which
                    // gives pre-order: root R with children A and B, where A holds C, gives [R, A,
                    // B] and then [R, A, C, B].
                    views.add(i + 1 + j, group.getChildAt(j));
                }
            }
        }
        return views;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void deviceByIdShowsFieldsPhotosAndEdit() throws Exception {
        TestSupport.logIn("admin", "123456");
        DeviceInfoActivity info = byId("d01", "1号循环水泵");
        int[] ids = {R.id.tv_device_brand_content, R.id.tv_device_type_content, R.id.tv_device_count_content,
                R.id.tv_device_param_content, R.id.tv_device_start_time_content, R.id.tv_device_end_time_content};
        String[] want = {"格兰富", "CR32-2", "1台", "额定功率 15kW", "2023-01-01", "2025-12-31"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(want[i], text(info, ids[i]));
        }
        FlyBanner banner = (FlyBanner) info.findViewById(R.id.device_info_banner);
        // The banner's first child is its ViewPager and its second child holds the dots, so two
        // photos mean two pages, two dots and the first dot selected.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        ViewGroup dots = (ViewGroup) banner.getChildAt(1);
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());

        // For this account the toolbar's right button is the edit entry; the scan and
        // other-account tests expect it to be GONE.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tb_right).getVisibility());
        TestSupport.click(info, R.id.tb_right);
        Intent edit = TestSupport.nextStarted(info);
        assertEquals(DeviceAddActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the whole response bean under "EDIT", and the bean's equipment id
        // must be the shown device.
        assertEquals("d01", ((DeviceQrRespBean) edit.getSerializableExtra("EDIT")).getMyEquipment().getId());

        TestSupport.click(info, R.id.btn_repair);
        assertEquals("此功能暂未开通!", ShadowToast.getTextOfLatestToast());
        // The toast is reset so that the next check cannot pass on the toast the repair button has
        // already shown.
        ShadowToast.reset();
        TestSupport.click(info, R.id.tv_device_repair_more);
        assertEquals("此功能暂未开通!", ShadowToast.getTextOfLatestToast());
        // The "more" link shows the same toast and also starts the history screen.
        assertEquals(DeviceHistoryActivity.class.getName(),
                TestSupport.nextStarted(info).getComponent().getClassName());
    }

    @Test
    public void scannedWithoutLoginShowsTheGivenDeviceWithoutEdit() throws Exception {
        DeviceInfoActivity info = TestSupport.scan("XBS0016");
        assertEquals("3号客梯", text(info, R.id.tv_device_name_content));
        assertEquals("奥的斯", text(info, R.id.tv_device_brand_content));
        // Without a login the toolbar's right button stays hidden, even though the device itself
        // is shown.
        assertEquals(View.GONE, info.findViewById(R.id.tb_right).getVisibility());
    }

    @Test
    public void editorResultReloadsTheDevice() throws Exception {
        TestSupport.logIn("admin", "123456");
        DeviceInfoActivity info = byId("d17", "柴油发电机组");
        TestSupport.click(info, R.id.tb_right);
        Intent edit = TestSupport.nextStarted(info);
        final DeviceAddActivity editor = TestSupport.open(edit);
        ((EditText) editor.findViewById(R.id.et_device_name)).setText("柴油发电机组B");
        // Clicking the second child of the first photo cell removes the device's one photo, which
        // the empty banner confirms at the end.
        assertTrue(DeviceAddTest.cell(editor, R.id.rv_device_img, 0).getChildAt(1).performClick()); // its only photo
        TestSupport.click(editor, R.id.tb_right);
        // Saving finishes the editor once its request returns, so the test polls for that before
        // reading the result.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        // The editor's result code and Intent are handed back to the device screen by hand, using
        // the Intent it started, so the device screen's result handling runs.
        shadowOf(info).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitText(info, R.id.tv_device_name_content, "柴油发电机组B");
        FlyBanner banner = (FlyBanner) info.findViewById(R.id.device_info_banner);
        // After the reload the banner has no pages, because the photo was removed in the editor.
        assertEquals(0, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void anotherOrganisationsDeviceHasNoEdit() throws Exception {
        TestSupport.logIn("zhangsan", "abc123");
        DeviceInfoActivity info = byId("d15", "中央空调冷水机组");
        // A different account opening this device gets no edit button.
        assertEquals(View.GONE, info.findViewById(R.id.tb_right).getVisibility());
    }

    @Test
    public void detailsShowEveryFieldAndCallTheContact() throws Exception {
        TestSupport.logIn("admin", "123456");
        DeviceInfoActivity info = byId("d01", "1号循环水泵");
        TestSupport.click(info, R.id.tv_read_more);
        DeviceDetailActivity detail = TestSupport.open(TestSupport.nextStarted(info));
        int[] ids = {R.id.tv_device_name_content, R.id.tv_device_brand_content, R.id.tv_device_type_content,
                R.id.tv_device_standard_content, R.id.tv_device_count_content, R.id.tv_device_param_content,
                R.id.tv_device_description_content, R.id.tv_device_org_content, R.id.tv_device_sort_content,
                R.id.tv_device_worker_content, R.id.tv_device_num_content, R.id.tv_device_status_content,
                R.id.tv_device_advice_content, R.id.tv_contract_start_content, R.id.tv_contract_end_content};
        String[] want = {"1号循环水泵", "格兰富", "CR32-2", "标准型", "1台", "额定功率 15kW", "1号循环水泵，运行稳定",
                "滨江水厂", "水泵", "李工", "13700000001", "正常运行", "按期保养", "2023-01-01", "2025-12-31"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(want[i], text(detail, ids[i]));
        }
        // The regex accepts "3年" or "3.0年", so whole-number and one-decimal formatting both pass.
        assertTrue(text(detail, R.id.tv_device_use_time_content).matches("3(\\.0)?年"));
        assertTrue(text(detail, R.id.tv_device_life_content).matches("10(\\.0)?年"));
        String address = text(detail, R.id.tv_device_address_content);
        // Only the start and the end of the address are fixed; the message argument prints the
        // actual address if the check fails.
        assertTrue(address, address.startsWith("浙江省杭州市") && address.endsWith("园区路1号"));

        TestSupport.click(detail, R.id.iv_device_call);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.tv_cancel) != null);
        // performClick returns true only when a click listener is attached, so this asserts that
        // the confirm button is wired.
        assertTrue(dialog.findViewById(R.id.tv_sure).performClick());
        ShadowActivity.PermissionsRequest ask = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, ask.requestedPermissions[0]); // asked first
        // The permission grant is delivered by hand, as a user accepting the request would.
        detail.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(detail).getNextStartedActivity();
        // Other activity starts may already be queued, so Intents are drained until the call
        // Intent appears.
        while (!Intent.ACTION_CALL.equals(call.getAction())) {
            call = shadowOf(detail).getNextStartedActivity();
        }
        assertEquals("tel:13700000001", call.getDataString());
    }

    @Test
    public void floorPlanTapOpensThePagerOnTheListAtThatImage() throws Exception {
        TestSupport.logIn("admin", "123456");
        DeviceInfoActivity info = byId("d01", "1号循环水泵");
        TestSupport.click(info, R.id.iv_device_map);
        Intent map = TestSupport.nextStarted(info);
        // The "PAPER" extra carries the floor-plan URLs, which for this device is a single plan.
        assertEquals(Arrays.asList(seed("yellow.png")), map.getStringArrayListExtra("PAPER"));
        // two plans, so that the index shows
        ArrayList<String> plans = new ArrayList<>(Arrays.asList(seed("yellow.png"), seed("red.png")));
        // The same Intent is reopened with two plans, so that tapping the second one gives a
        // non-zero index.
        DeviceLocationActivity location = TestSupport.open(map.putStringArrayListExtra("PAPER", plans));
        TestSupport.idleFor(1);
        List<View> images = new ArrayList<>();
        // Each plan image sits inside a RecyclerView row, so the whole tree is flattened and
        // filtered by the image id.
        for (View view : all(location.findViewById(R.id.rv_device_location))) {
            if (view.getId() == R.id.iv_device_location) {
                images.add(view);
            }
        }
        assertEquals(2, images.size());
        assertTrue(images.get(1).performClick());
        Intent pager = TestSupport.nextStarted(location);
        assertEquals(PhotoPagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(plans, pager.getStringArrayListExtra("photoUrlList"));
        // Tapping the second image opens the pager with the full list and index 1.
        assertEquals(1, pager.getIntExtra("image_index", -1));
    }

    @Test
    public void pagerOpensAtTheGivenImage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPagerActivity.class)
                .putStringArrayListExtra("photoUrlList", new ArrayList<>(Arrays.asList(seed("green.png"),
                        seed("blue.png"), seed("red.png"))))
                .putExtra("image_index", 2);
        // The pager is built directly from an Intent, with no login and no earlier screen.
        PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();
        ViewPager pages = (ViewPager) pager.findViewById(R.id.vp_photo_pager);
        assertEquals(3, pages.getAdapter().getCount());
        // The pager starts on the page given by "image_index", here the third of three.
        assertEquals(2, pages.getCurrentItem());
    }
}
