/*
 * Drives the device editor under Robolectric against the backend. Each test logs in as admin, puts
 * two pictures in the shared pictures folder and gives the geocoder two places. It then reaches
 * DeviceAddActivity either by scanning a code or through the device screen's edit button. The
 * helpers click, type, answer the organisation and classify pickers, tick pictures in the picker
 * dialog and count photo-row cells. fetch and served read the saved device back through
 * AuthenticatedApi and compare uploaded files byte for byte. A save counts as done when the
 * activity finishes, and a failure shows as the latest toast's text.
 */
package com.brirono.xbs.assistant.ui.activity;

import static com.brirono.xbs.assistant.ui.activity.DeviceInfoTest.all;
import static com.brirono.xbs.assistant.ui.activity.DeviceInfoTest.seed;
import static com.brirono.xbs.assistant.ui.activity.DeviceInfoTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirono.http.callback.StringCallback;
import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.TestSupport;
import com.brirono.xbs.assistant.util.AuthenticatedApi;
import com.yalantis.ucrop.dialog.SweetAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding or editing a device: the form, its pickers, photo rows and saving. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddTest {

    /** Android's Geocoder answering the places the test sets, whichever Geocoder asks. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Static so setUp can set it before the shadow runs; every getFromLocation call returns
         * this same list, whatever the coordinates and maxResults.
         */
        static List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return places;
        }
    }

    /**
     * Compared exactly with the toast text, so it must match the editor's message character for
     * character.
     */
    private static final String MISSING = "请请确认名称、关键字、组织和分类是否填写！";

    /**
     * Local copies of the red and blue images: a is picker item 0 and b is item 1, as the previews
     * and uploads below show.
     */
    private File a, b;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // The app's requests carry the held token, so each test starts logged in.
        TestSupport.logIn("admin", "123456");
        // two pictures for the photo picker
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Files.copy needs the parent folder to exist, and without REPLACE_EXISTING it also throws
        // if the target file is already there.
        pictures.mkdirs();
        a = new File(pictures, "a.png");
        b = new File(pictures, "b.png");
        Files.copy(new File("stubs/images/red.png").toPath(), a.toPath());
        Files.copy(new File("stubs/images/blue.png").toPath(), b.toPath());
        // Two candidates returned for any location; the location test picks the second one, list
        // item 1.
        PlacesGeocoder.places = Arrays.asList(place("鄞州区天童南路", "宁波文化广场"), place("镇海区庄市大道", "宁波大学"));
    }

    private static Address place(String street, String name) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("浙江省");
        address.setLocality("宁波市");
        address.setAddressLine(0, "浙江省宁波市" + street);
        address.setFeatureName(name);
        return address;
    }

    /** The editor opened from the device screen's edit. */
    private static DeviceAddActivity editor(String id, String name) throws Exception {
        // The device screen's right title-bar button starts the editor, which is then built from
        // that intent.
        DeviceInfoActivity info = DeviceInfoTest.byId(id, name);
        TestSupport.click(info, R.id.tb_right);
        return TestSupport.open(TestSupport.nextStarted(info));
    }

    /** The editor of a free code, located at a place in 宁波市 once the city shows. */
    private static DeviceAddActivity located(String code) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the scan, so the editor may request location once the address icon is
        // clicked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceAddActivity add = TestSupport.scan(code);
        TestSupport.click(add, R.id.iv_address);
        // Before any fix arrives, the address icon only toasts that no further address data was
        // obtained.
        assertEquals("没有获取到跟多的地址数据!", ShadowToast.getTextOfLatestToast());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(29.87);
        location.setLongitude(121.55);
        // simulateLocation delivers the fix to the app's registered listeners; the editor then
        // fills the province and city into the address field.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        DeviceInfoTest.waitText(add, R.id.et_device_address, "浙江省宁波市");
        return add;
    }

    /**
     * isFinishing turns true once the activity calls finish(), which the tests take as a completed
     * save.
     */
    private static void waitFinished(final Activity activity) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private static void waitToast(final String text) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A cell of a photo row: child 0 is the picture (or the add cell), child 1 its delete mark. */
    static ViewGroup cell(Activity activity, int row, int position) {
        // Idling one second first lets layout and delayed work run.
        // findViewHolderForAdapterPosition returns null for a position not yet laid out, and the
        // cast would then fail.
        TestSupport.idleFor(1);
        RecyclerView view = (RecyclerView) activity.findViewById(row);
        return (ViewGroup) view.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int cells(Activity activity, int row) {
        // The count includes the trailing add cell: an empty row has 1, and one picture gives 2.
        return ((RecyclerView) activity.findViewById(row)).getAdapter().getItemCount();
    }

    /** Ticks the pictures in the open photo picker and confirms. */
    private static void pick(int... positions) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int position : positions) {
            // Each click toggles that item's tick in the multi-choice list; the position is passed
            // as both position and id.
            dialog.getListView().performItemClick(null, position, position);
        }
        // With no positions, pick() only confirms the ticks the dialog already holds.
        confirm(dialog);
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs the tasks already due, so the dialog's choice reaches the editor before
        // the next assert.
        TestSupport.idleFor(0);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Feeds back the organisation (code 0) or classification (code 1) screen's pick. */
    private static void picked(DeviceAddActivity add, int from, int code, String id, String name) throws Exception {
        // The click must come first, so the editor has started the picker whose intent
        // receiveResult uses to route the answer back.
        TestSupport.click(add, from);
        // Code 0 answers the organisation picker with ORG_ID and ORG_NAME, and code 1 the classify
        // picker with CLASS_ID and CLASS_NAME. The same number also goes in as the result code.
        String[] keys = code == 0 ? new String[]{"ORG_ID", "ORG_NAME"} : new String[]{"CLASS_ID", "CLASS_NAME"};
        shadowOf(add).receiveResult(TestSupport.nextStarted(add), code,
                new Intent().putExtra(keys[0], id).putExtra(keys[1], name));
    }

    /** The data of a GET through the app's request layer. */
    private static JSONObject fetch(String path) throws Exception {
        final String[] answer = new String[1];
        new AuthenticatedApi().get(DeviceAddTest.class, path, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                answer[0] = s;
            }
        });
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // Returns data.myEquipment of the answer, the saved device as the backend reports it.
        return new JSONObject(answer[0]).getJSONObject("data").getJSONObject("myEquipment");
    }

    /** Checks that the files list holds one url and the object store serves the file there. */
    private static String served(JSONObject device, String list, File file) throws Exception {
        JSONArray files = device.getJSONArray(list);
        // Exactly one entry is expected, so a replaced picture must not leave its old entry
        // behind.
        assertEquals(1, files.length());
        String url = files.getJSONObject(0).getString("fileContent");
        // Downloaded with a bare client, without the app's token header, then compared byte for
        // byte with the local file.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        assertArrayEquals(Files.readAllBytes(file.toPath()), response.body().bytes());
        return url;
    }

    @Test
    public void editFormIsFilledAndDeleteStopsAtTheCity() throws Exception {
        DeviceAddActivity add = editor("d01", "1号循环水泵");
        assertEquals("编辑设备信息", text(add, R.id.tb_center));
        // Field ids and wanted texts pair by index, so the two arrays must stay aligned when a
        // field is added.
        int[] ids = {R.id.et_device_name, R.id.et_device_word, R.id.et_device_brand, R.id.et_device_type,
                R.id.et_device_standard, R.id.et_device_count, R.id.et_device_param, R.id.et_device_description,
                R.id.tv_device_org, R.id.tv_device_class, R.id.tv_device_start_use_time, R.id.et_worker_name,
                R.id.et_worker_num, R.id.et_device_status, R.id.et_device_advice, R.id.et_contract_start_time,
                R.id.et_contract_end_time};
        String[] want = {"1号循环水泵", "取水 泵房", "格兰富", "CR32-2", "标准型", "1台", "额定功率 15kW", "1号循环水泵，运行稳定",
                "滨江水厂", "水泵", "2022-02-15", "李工", "13700000001", "正常运行", "按期保养", "2023-01-01", "2025-12-31"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(want[i], text(add, ids[i]));
        }
        // The life span may render as 10年 or 10.0年, so either form of the number passes.
        assertTrue(text(add, R.id.et_device_life).matches("10(\\.0)?年"));

        EditText address = (EditText) add.findViewById(R.id.et_device_address);
        // The edit screen opens with the province and city prefix already in the address field.
        assertTrue(address.getText().toString().startsWith("浙江省杭州市"));
        address.setText("浙江省杭州市X");
        // With the cursor at the end of the seven characters, the first delete removes X. The
        // second would cut into the six-character city prefix and is refused, so the prefix
        // remains.
        address.setSelection(7);
        for (int i = 0; i < 2; i++) {
            address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        assertEquals("浙江省杭州市", address.getText().toString());
    }

    @Test
    public void datePickersWriteTheirFields() throws Exception {
        // A free code, so the scan opens an empty editor for a new device.
        DeviceAddActivity add = TestSupport.scan("XBS1003");
        int[] rows = {R.id.rl_use, R.id.rl_contract_start_time, R.id.rl_contract_end_time};
        int[] fields = {R.id.tv_device_start_use_time, R.id.et_contract_start_time, R.id.et_contract_end_time};
        Calendar today = Calendar.getInstance();
        Calendar first = Calendar.getInstance(), last = Calendar.getInstance();
        // clear() zeroes the time fields, so the bounds are midnight on 1 January 2012 and 30
        // December 2050 and can match the picker's min and max exactly.
        first.clear();
        first.set(2012, 0, 1);
        last.clear();
        last.set(2050, 11, 30);
        for (int i = 0; i < 3; i++) {
            TestSupport.click(add, rows[i]);
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            android.widget.DatePicker picker = dialog.getDatePicker();
            // Each picker opens on today's date.
            assertEquals(today.get(Calendar.YEAR), picker.getYear());
            assertEquals(today.get(Calendar.MONTH), picker.getMonth());
            assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
            assertEquals(first.getTimeInMillis(), picker.getMinDate());
            assertEquals(last.getTimeInMillis(), picker.getMaxDate());
            // Months are zero-based: year 2024, month 2 and day 5+i give 5, 6 and 7 March, written
            // as 2024-03-05 to 2024-03-07.
            dialog.updateDate(2024, 2, 5 + i);
            confirm(dialog);
            assertEquals("2024-03-0" + (5 + i), text(add, fields[i]));
        }
    }

    @Test
    @Config(shadows = PlacesGeocoder.class)
    public void locationFillsTheCityAndThePickedAddressFollowsIt() throws Exception {
        final DeviceAddActivity add = located("XBS1003");
        // the address candidates come after the city
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The click is retried on each pass of the wait until a dialog shows.
                add.findViewById(R.id.iv_address).performClick();
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches the dialog's view tree for its ListView, since the dialog is found only as the
        // latest dialog.
        for (View view : all(dialog.getWindow().getDecorView())) {
            if (view instanceof ListView) {
                ListView list = (ListView) view;
                assertEquals("浙江省宁波市镇海区庄市大道宁波大学", list.getAdapter().getItem(1));
                list.performItemClick(null, 1, 1);
            }
        }
        for (View view : all(dialog.getWindow().getDecorView())) {
            // The confirm button is found by its text, not by an id.
            if (view instanceof TextView && "确定".equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
        // The picked candidate replaces the whole field text.
        assertEquals("浙江省宁波市镇海区庄市大道宁波大学", text(add, R.id.et_device_address));
    }

    @Test
    public void photoRowsPickDeleteAndPreview() throws Exception {
        DeviceAddActivity add = editor("d18", "园区监控主机");
        // d18 starts with one picture, so the row has 2 cells: that picture and the add cell.
        assertEquals(2, cells(add, R.id.rv_device_img));
        assertTrue(cell(add, R.id.rv_device_img, 0).getChildAt(0).performClick());
        Intent preview = shadowOf(add).getNextStartedActivity();
        // Tapping a picture starts a view intent on its url.
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertEquals(seed("blue.png"), preview.getDataString());

        // Cell 1 is the add cell; ticking item 0 (file a) adds a picture, giving 3 cells.
        assertTrue(cell(add, R.id.rv_device_img, 1).getChildAt(0).performClick());
        pick(0);
        assertEquals(3, cells(add, R.id.rv_device_img));
        // picked again: the chosen picture is ticked and the whole choice comes back
        assertTrue(cell(add, R.id.rv_device_img, 2).getChildAt(0).performClick());
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Idled so the dialog's list applies the checked state carried over from the last pick.
        TestSupport.idleFor(1);
        assertTrue(list.isItemChecked(0));
        assertFalse(list.isItemChecked(1));
        // Confirming the same choice again still gives 3 cells, so a repeated pick replaces the
        // local pictures rather than adding to them.
        pick();
        assertEquals(3, cells(add, R.id.rv_device_img));

        // Child 1 is the delete mark. Removing the network picture at position 0 leaves a at
        // position 0 and 2 cells.
        assertTrue(cell(add, R.id.rv_device_img, 0).getChildAt(1).performClick());
        assertEquals(2, cells(add, R.id.rv_device_img));
        assertTrue(cell(add, R.id.rv_device_img, 0).getChildAt(0).performClick());
        assertEquals("file://" + a.getAbsolutePath(), shadowOf(add).getNextStartedActivity().getDataString());

        // saved: only the new picture is uploaded, the removed one is deleted, the editor answers
        TestSupport.click(add, R.id.tb_right);
        waitFinished(add);
        // An edit finishes with a result intent, unlike a new device below.
        assertNotNull(shadowOf(add).getResultIntent());
        JSONObject device = fetch("a/u/equipment/getMyEquipment/d18");
        // The one stored image is a's upload under a new url, not the removed picture's url.
        assertFalse(served(device, "myEquipmentImages", a).equals(seed("blue.png")));
        // The floor plan was not touched, so it keeps its original url.
        assertEquals(seed("red.png"), device.getJSONArray("myEquipmentBluePrint").getJSONObject(0).getString("fileContent"));
    }

    @Test
    @Config(shadows = PlacesGeocoder.class)
    public void newDeviceIsSavedWithItsCityPictureAndFloorPlan() throws Exception {
        DeviceAddActivity add = located("XBS1001");
        type(add, R.id.et_device_name, "2号发电机");
        type(add, R.id.et_device_word, "备用");
        // The typed address begins with the province and city the fix filled in.
        type(add, R.id.et_device_address, "浙江省宁波市鄞州区市心路20号");
        picked(add, R.id.rl_org, 0, "o3", "科创园区");
        picked(add, R.id.rl_sort, 1, "c11", "发电机");
        assertTrue(cell(add, R.id.rv_device_img, 0).getChildAt(0).performClick());
        pick(0);
        assertTrue(cell(add, R.id.rv_device_address, 0).getChildAt(0).performClick());
        // Item 1, file b, goes into the floor plan row.
        pick(1);

        TestSupport.click(add, R.id.tb_right);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog shows as soon as save is pressed, before the uploads finish.
        assertTrue(loading instanceof SweetAlertDialog && loading.isShowing());
        waitFinished(add);
        // A new device finishes without a result intent.
        assertNull(shadowOf(add).getResultIntent());
        JSONObject device = fetch("a/u/equipment/getMyEquipmentByCode/XBS1001");
        assertEquals("2号发电机", device.getString("deviceName"));
        // The province and city prefix is stored apart as cityStr and removed from the front of
        // deviceAddress.
        assertEquals("浙江省宁波市", device.getString("cityStr"));
        assertEquals("鄞州区市心路20号", device.getString("deviceAddress"));
        assertEquals("o3", device.getJSONObject("sysOrg").getString("id"));
        assertEquals("c11", device.getJSONObject("myEquipmentClassify").getString("id"));
        // One picture and one floor plan, each uploaded and served with the local file's bytes.
        served(device, "myEquipmentImages", a);
        served(device, "myEquipmentBluePrint", b);
    }

    @Test
    public void saveNeedsTheFieldsAndReportsFailedUploads() throws Exception {
        DeviceAddActivity add = TestSupport.scan("XBS1003");
        TestSupport.click(add, R.id.rl_sort);
        // The classify row refuses to open before an organisation is chosen.
        assertEquals("请先选择组织!", ShadowToast.getTextOfLatestToast());
        TestSupport.click(add, R.id.tb_right);
        // An empty form is refused with the missing-fields toast.
        assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
        // Reset so that the next assert can only pass on a freshly shown toast.
        ShadowToast.reset();
        type(add, R.id.et_device_name, "2号发电机");
        type(add, R.id.et_device_word, "备用");
        picked(add, R.id.rl_org, 0, "o3", "科创园区");
        TestSupport.click(add, R.id.tb_right);
        // Name, keyword and organisation are filled but no classify is chosen, so the save is
        // still refused.
        assertEquals(MISSING, ShadowToast.getTextOfLatestToast());

        picked(add, R.id.rl_sort, 1, "c11", "发电机");
        TestSupport.offline(true); // the save has no answer
        TestSupport.click(add, R.id.tb_right);
        waitToast("保存失败!");
        // After the failure, the loading dialog is dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.offline(false);
        assertTrue(cell(add, R.id.rv_device_img, 0).getChildAt(0).performClick());
        pick(0);
        assertEquals(2, cells(add, R.id.rv_device_img));
        // Deleting the local file after picking it makes its upload fail while the form is
        // otherwise complete.
        assertTrue(a.delete());
        TestSupport.click(add, R.id.tb_right);
        waitToast("图片或图纸上传失败!");
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        // the upload credentials refused
        com.brirono.xbs.assistant.base.AppConstants.userToken = null;
        // Without a token the credentials request is refused, and the save reports the general
        // failure rather than the upload one.
        TestSupport.click(add, R.id.tb_right);
        waitToast("保存失败!");
        // After the failure the editor stays open.
        assertFalse(add.isFinishing());
    }
}
