/*
 * Exercises clocking end to end under Robolectric, mostly by clicking through the ClockActivity
 * wizard, ClockFragment or ClockFragment2 and then reading back the clocks the server stores
 * through get_clocks.php. The screen tests first open the home screen through AppTest's home
 * helper, whose arguments are setting names and values in pairs, and count the server's clocks
 * before acting. Later asserts then index only the clocks a test added. Drive.until polls a
 * condition until it holds, so loads and sends that run off the main thread are awaited rather
 * than slept on. The reader tests go below the screens: they drive USBTransportDevice,
 * FingerprintSensor and ZK directly while FingerprintReaderStandIn is plugged in or pulled out.
 * One test checks that BluetoothHandler picks the named unit out of the paired devices.
 */
package ers.clock_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.usb.USBTransportDevice;
import com.quanetia.android.biometric.module.fingerprint.FingerprintCaptureListener;
import com.quanetia.android.biometric.module.fingerprint.FingerprintFactory;
import com.quanetia.android.biometric.module.fingerprint.FingerprintSensor;
import com.quanetia.android.biometric.module.fingerprint.exception.FingerprintSensorException;
import com.quanetia.android.biometric.module.fingerprint.meta.FingerprintData;

import ers.clock_pro.common.BitmapHandler;
import ers.clock_pro.common.Common;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Setting;
import ers.clock_pro.db.Worker;
import ers.clock_pro.fragments.ClockFragment;
import ers.clock_pro.fragments.ClockFragment2;
import ers.clock_pro.fragments.HomeFragment;
import ers.clock_pro.host.CameraStandIn;
import ers.clock_pro.host.FingerprintReaderStandIn;
import ers.clock_pro.host.GpsStandIn;
import ers.clock_pro.zk.BluetoothHandler;
import ers.clock_pro.zk.ZK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Clocking from the home screen on the stand-in server: the ClockActivity wizard, ClockFragment2,
 * a finger on the reader, and the clocks ClockProcessor sends once the server answers again.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClockTest extends AppTest {
    /** Pieter van Wyk's (102) seeded template for finger 0. */
    private static final String SEEDED_FINGER_102 = "+6WJ8NwG1OUTKnbZ0DhNd4QKaiq5tAsoOBaO5eU90N0DtbptGeqe2XYIFFXJ26JE9bg2xNsyXDGNNmaBaj1qkxoRSDYghzF9r20mbMxD8mDj+hQUA2I0yXZc8xbJegakYHIfjg53nWnAQHu6Go0RU6DC37XXz2Wd8JtJ4LzcV4o=";

    /**
     * Runs before every test: CameraStandIn is installed and CAMERA is granted, so camera pages
     * find a camera and the permission already in place.
     */
    @Before
    public void start() throws Exception {
        CameraStandIn.install();
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The clocks the server holds, oldest first. */
    private JSONArray serverClocks() {
        // Asks for every clock from second 0 up to the current second (milliseconds divided by
        // 1000) and unwraps the data array. Any failure, network or JSON, becomes an
        // AssertionError, so lambdas passed to Drive.until can call this without handling checked
        // exceptions.
        try {
            return new JSONObject(server.post("get_clocks.php", "api_key", apiKey(), "from", "0",
                    "to", String.valueOf(System.currentTimeMillis() / 1000))).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the list has laid out more than position children, then returns that layout
     * child. This is a child index, not an adapter position.
     */
    private static View row(RecyclerView list, int position) {
        Drive.until(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /**
     * Casts to TextView, so any other kind of view throws ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps the function key with the description in ClockFragment2's opened key list. */
    private static void functionKey(View screen, String description) {
        // The key must be visible before it is clicked, since the list may still be filling after
        // main_clock_button_overlay is tapped. The click goes to the inner fab button, not to the
        // container row.
        View key = key(screen, R.id.fab_button_container, description);
        Drive.until(() -> key.getVisibility() == View.VISIBLE);
        key.findViewById(R.id.function_key_fab_button).performClick();
    }

    /** The function key with the description in a clock screen's key list. */
    private static View key(View screen, int list, String description) {
        // Waits for exactly four inflated keys before searching, so a lookup made while the list
        // is filling does not miss a key. Names are matched exactly, and a description that
        // matches no key fails the test.
        ViewGroup keys = screen.findViewById(list);
        Drive.until(() -> keys.getChildCount() == 4);
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (text(keys.getChildAt(i).findViewById(R.id.function_key_name)).equals(description)) {
                return keys.getChildAt(i);
            }
        }
        throw new AssertionError("No function key " + description);
    }

    @Test
    public void wizardSavesOneClockForEachChosenEmployee() throws Exception {
        // Only the fingerprint sensor is switched off, so the wizard shows its key, employee, job,
        // camera and summary pages in turn.
        ApplicationActivity application = home("fingerprint_sensor", "0");
        int before = serverClocks().length();
        application.findViewById(R.id.home_clock_b).performClick();
        // The home button starts ClockActivity by intent, which Robolectric does not launch by
        // itself. The test takes the queued intent and builds the activity with a controller, so
        // it can pause and resume it later.
        Drive.until(() -> shadowOf(context).peekNextStartedActivity() != null);
        Intent intent = shadowOf(context).getNextStartedActivity();
        ActivityController<ClockActivity> controller = Robolectric.buildActivity(ClockActivity.class, intent).setup();
        ClockActivity clock = controller.get();
        View next = clock.findViewById(R.id.next_overlay);

        // The second function key; every saved clock later carries direction_id 2, which ties this
        // row to that direction.
        row(clock.findViewById(R.id.function_key_recycler_view), 1).findViewById(R.id.function_key_overlay).performClick();
        next.performClick();
        RecyclerView employees = clock.findViewById(R.id.clock_employee_recycler_view);
        // Rows 0 and 1 choose two employees, asserted below as employee_id 101 and 102.
        row(employees, 0).findViewById(R.id.clock_employee_overlay).performClick();
        row(employees, 1).findViewById(R.id.clock_employee_overlay).performClick();
        next.performClick();
        // The second job code row, asserted below as SITE-A.
        row(clock.findViewById(R.id.clock_job_code_recyclerview), 1).findViewById(R.id.cjci_overlay).performClick();
        next.performClick();

        // The camera page takes the photo from the preview; pausing releases the camera.
        Drive.until(CameraStandIn::deliverPreviewFrame);
        // Paused, the page must let the camera go, so no frame is delivered. After stop, restart
        // and resume, frames come again and the capture button has a preview to take the photo
        // from.
        controller.pause();
        assertFalse(CameraStandIn.deliverPreviewFrame());
        controller.stop().restart().resume();
        assertTrue(CameraStandIn.deliverPreviewFrame());
        clock.findViewById(R.id.ck_camera_i).performClick();
        next.performClick();
        // The summary page is ready once it shows the chosen employee's name; only then is the
        // comment typed.
        Drive.until(() -> text(clock.findViewById(R.id.s_employee_val)).contains("Pieter"));
        ((EditText) clock.findViewById(R.id.s_comment_e)).setText("Loading bay");
        next.performClick();
        Drive.next(SuccessActivity.class);

        JSONArray clocks = serverClocks();
        // One clock per chosen employee, appended after before in choice order: i = 0 gives 101
        // and i = 1 gives 102, both with the same direction, job code and comment.
        assertEquals(before + 2, clocks.length());
        for (int i = 0; i < 2; i++) {
            JSONObject saved = clocks.getJSONObject(before + i);
            assertEquals(101 + i, saved.getInt("employee_id"));
            assertEquals(2, saved.getInt("direction_id"));
            assertEquals("SITE-A", saved.getString("jobcode"));
            assertEquals("Loading bay", saved.getString("comment"));
        }
        // No unprocessed local clock means both were sent, not merely stored. The DAO query runs
        // inside Worker.run.
        Worker.run(() -> assertEquals(0, AppDatabase.getInstance(context).clockDao().getUnprocessedClocks().size()));
    }

    @Test
    public void wizardPickersFollowQuickTapsAndTyping() throws Exception {
        // With camera_support at 0 there is no camera page, so the job page's next goes straight
        // to the summary.
        ApplicationActivity application = home("fingerprint_sensor", "0", "camera_support", "0");
        application.findViewById(R.id.home_clock_b).performClick();
        ClockActivity clock = Drive.next(ClockActivity.class);
        View next = clock.findViewById(R.id.next_overlay);

        // A second row tapped before the list is laid out again is the one chosen.
        RecyclerView keys = clock.findViewById(R.id.function_key_recycler_view);
        // Both row views are fetched before either click, so the second tap lands on a view the
        // first tap may be rebinding. The summary's "In" below shows that the later tap, row 0, is
        // the one kept.
        View out = row(keys, 1).findViewById(R.id.function_key_overlay);
        View in = row(keys, 0).findViewById(R.id.function_key_overlay);
        out.performClick();
        in.performClick();
        next.performClick();

        RecyclerView employees = clock.findViewById(R.id.clock_employee_recycler_view);
        // The list follows the text typed last, even when it comes while the first load runs.
        EditText search = clock.findViewById(R.id.clock_employee_search);
        // "a" starts a search whose load may still be running when the full name replaces it.
        // Waiting for exactly one item shows the list follows the text typed last.
        search.setText("a");
        search.setText("Pieter");
        Drive.until(() -> employees.getAdapter().getItemCount() == 1);
        row(employees, 0).findViewById(R.id.clock_employee_overlay).performClick();
        next.performClick();

        RecyclerView jobs = clock.findViewById(R.id.clock_job_code_recyclerview);
        // Admin is tapped and then maintenance, and the search is then narrowed to one row. The
        // summary's "MAINT - Maintenance" shows that the last tap is kept and survives the
        // filtering.
        View admin = row(jobs, 0).findViewById(R.id.cjci_overlay);
        View maintenance = row(jobs, 3).findViewById(R.id.cjci_overlay);
        admin.performClick();
        maintenance.performClick();
        EditText jobSearch = clock.findViewById(R.id.clock_job_code_search);
        jobSearch.setText("A");
        jobSearch.setText("MAINT");
        Drive.until(() -> jobs.getAdapter().getItemCount() == 1);
        next.performClick();

        Drive.until(() -> text(clock.findViewById(R.id.s_employee_val)).contains("Pieter"));
        assertEquals("In", text(clock.findViewById(R.id.s_clock_direction_val)));
        assertEquals("MAINT - Maintenance", text(clock.findViewById(R.id.s_jobcode_val)));
    }

    @Test
    public void clockFragmentClocksOnceForTwoTapsAndSendsARefusedClockOnceAccepted() throws Exception {
        // With the pickers, camera and comment switched off, ClockFragment clocks straight from a
        // key. Location and the last-clock list are switched on for the checks that follow.
        ApplicationActivity application = home("fingerprint_sensor", "0", "multiple_employees", "0",
                "jobcode_support", "0", "camera_support", "0", "clock_comment", "0", "location_sensor", "1",
                "display_last_clock", "1");
        // Sets the position the app reads; the saved clock's lat is compared with it within 1e-6.
        GpsStandIn.fix(context, -26.2041, 28.0473);
        int before = serverClocks().length();
        Drive.fragment(application, HomeFragment.class).getView().findViewById(R.id.home_clock_screen_b).performClick();
        View view = Drive.fragment(application, ClockFragment.class).getView();

        // A key tapped again while its clock runs clocks once.
        view.findViewById(R.id.clock_fab).performClick();
        // The same button is tapped twice. Only one clock is expected, which the exact count of
        // before + 2 after one more clock, further down, confirms.
        View in = key(view, R.id.function_key_container, "In").findViewById(R.id.function_key_fab_button);
        in.performClick();
        in.performClick();
        String added = context.getString(R.string.clock_added_successfully);
        Drive.until(() -> toast().startsWith(added) && serverClocks().length() >= before + 1);
        assertEquals(-26.2041, serverClocks().getJSONObject(before).getDouble("lat"), 1e-6);

        // Scrolled from the last of the last clocks back to the second, it shows both arrows.
        RecyclerView lastClocks = view.findViewById(R.id.last_clock_container);
        // With no view cache, scrolling back to position 1 has to rebind it, so the arrows are set
        // fresh after the last item has been visited.
        lastClocks.setItemViewCacheSize(0);
        Drive.until(() -> lastClocks.getAdapter().getItemCount() > 2);
        int last = lastClocks.getAdapter().getItemCount() - 1;
        lastClocks.scrollToPosition(last);
        Drive.until(() -> lastClocks.findViewHolderForAdapterPosition(last) != null);
        lastClocks.scrollToPosition(1);
        Drive.until(() -> lastClocks.findViewHolderForAdapterPosition(1) != null);
        View second = lastClocks.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, second.findViewById(R.id.arrow_left).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.arrow_right).getVisibility());

        // A clock the server refuses is kept and sent once it accepts again.
        server.query("UPDATE api_key SET api_key='off-'||api_key");
        // Cleared so the wait below sees this clock's toast and not the first one.
        ShadowToast.reset();
        view.findViewById(R.id.clock_fab).performClick();
        key(view, R.id.function_key_container, "Out").findViewById(R.id.function_key_fab_button).performClick();
        Drive.until(() -> toast().startsWith(added));
        // substr from 5 drops the four characters of "off-", but only on keys that carry the
        // prefix, so the original keys come back.
        server.query("UPDATE api_key SET api_key=substr(api_key, 5) WHERE api_key LIKE 'off-%'");
        Drive.until(() -> serverClocks().length() >= before + 2);
        assertEquals(before + 2, serverClocks().length());
        assertEquals(2, serverClocks().getJSONObject(before + 1).getInt("direction_id"));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void wizardWithManualGeofenceClocksTheGeofencesJobCode() throws Exception {
        // With the pickers and camera off and manual geofence clocking on, the wizard goes from
        // the keys to the summary with a single next.
        ApplicationActivity application = home("fingerprint_sensor", "0", "multiple_employees", "0",
                "camera_support", "0", "location_sensor", "1", "geofencing", "1", "manual_geofence_clocking", "1");
        GpsStandIn.fix(context, -33.9249, 18.4241);
        int before = serverClocks().length();
        application.findViewById(R.id.home_clock_b).performClick();
        ClockActivity clock = Drive.next(ClockActivity.class);
        clock.findViewById(R.id.next_overlay).performClick();
        Drive.until(() -> text(clock.findViewById(R.id.s_employee_val)).contains("Thandi"));
        // The location overlay opens MapsActivity, which gets the GPS latitude as a string extra.
        clock.findViewById(R.id.location_overlay).performClick();
        assertEquals("-33.9249", Drive.next(MapsActivity.class).getIntent().getStringExtra("lat"));

        // The clock's job code, ADM, comes from the geofence around the fixed position, since no
        // job was picked.
        clock.findViewById(R.id.next_overlay).performClick();
        Drive.next(SuccessActivity.class);
        JSONObject saved = serverClocks().getJSONObject(before);
        assertEquals(101, saved.getInt("employee_id"));
        assertEquals("ADM", saved.getString("jobcode"));
        assertEquals(-33.9249, saved.getDouble("lat"), 1e-6);
    }

    @Test
    public void faceIsSentAgainAfterAFailedIdentifyRequest() throws Exception {
        ApplicationActivity application = home("fingerprint_sensor", "0", "facial_recognition", "1");
        // The camera is shown the server's own profile image, decoded from base64, so
        // identification has a face it can match.
        CameraStandIn.showFace(BitmapHandler.decodeBase64(new JSONObject(server.post("get_profile_image.php",
                "api_key", apiKey())).getString("base64_image")));
        application.findViewById(R.id.home_clock_b).performClick();
        ClockActivity clock = Drive.next(ClockActivity.class);
        clock.findViewById(R.id.next_overlay).performClick();
        // Two nexts pass the key and employee pages and reach the camera page.
        clock.findViewById(R.id.next_overlay).performClick();
        Drive.until(() -> clock.findViewById(R.id.ck_camera_preview) != null);

        TextView message = clock.findViewById(R.id.facial_msg);
        // While the server is down, identify requests fail, the message reads Unidentified and
        // frames keep arriving. After the restart, the same face must be sent again until it is
        // matched to pin 1001.
        server.stop();
        Drive.until(() -> CameraStandIn.deliverPreviewFrame() && text(message).equals("Unidentified"));
        server.restart();
        // Identified, the camera stops and frames no longer arrive.
        Drive.until(() -> !CameraStandIn.deliverPreviewFrame() && text(message).equals("(1001) Thandi Mokoena"));
    }

    @Test
    public void clockFragment2ClocksTheChosenEmployeeAndJobAndAsksAboutARepeatedDirection() throws Exception {
        // Geofencing at this fixed point is expected to tag the clock with geofence 501.
        ApplicationActivity application = home("fingerprint_sensor", "0", "location_sensor", "1", "geofencing", "1",
                "manual_geofence_clocking", "1");
        GpsStandIn.fix(context, -33.9249, 18.4241);
        int before = serverClocks().length();
        application.findViewById(R.id.home_clock_screen2_b).performClick();
        ClockFragment2 screen = Drive.fragment(application, ClockFragment2.class);
        View view = screen.getView();

        // The options button swaps the main view for the option overlays. Waiting for GONE keeps
        // the overlay taps off a view that is still changing.
        view.findViewById(R.id.options_btn_container).performClick();
        Drive.until(() -> view.findViewById(R.id.main_view).getVisibility() == View.GONE);
        view.findViewById(R.id.employee_overlay).performClick();
        // Employee row 1 and job row 1 are asserted below as 102 and SITE-A.
        row(view.findViewById(R.id.employee_recycler_view), 1).performClick();
        view.findViewById(R.id.job_code_overlay).performClick();
        row(view.findViewById(R.id.jobcode_recycler_view), 1).performClick();
        view.findViewById(R.id.comment_overlay).performClick();
        ((EditText) view.findViewById(R.id.ticket_message)).setText("Site visit");
        view.findViewById(R.id.options_btn_container).performClick();
        Drive.until(() -> view.findViewById(R.id.main_view).getVisibility() == View.VISIBLE);
        // Opens the key list; "In" gives direction_id 1.
        view.findViewById(R.id.main_clock_button_overlay).performClick();
        functionKey(view, "In");

        Drive.until(() -> serverClocks().length() == before + 1);
        JSONObject saved = serverClocks().getJSONObject(before);
        assertEquals(102, saved.getInt("employee_id"));
        assertEquals(1, saved.getInt("direction_id"));
        assertEquals("SITE-A", saved.getString("jobcode"));
        assertEquals("Site visit", saved.getString("comment"));
        // geofence_id is read straight from the server's clock table by the saved clock_id.
        assertEquals(501, server.query("SELECT geofence_id FROM clock WHERE id=?", saved.getString("clock_id")).getJSONObject(0).getInt("geofence_id"));
        RecyclerView lastClocks = view.findViewById(R.id.last_clock_recycler_view);
        EditText comment = view.findViewById(R.id.ticket_message);
        // Three last clocks and an emptied comment show that the screen reset after a clock was
        // accepted, before the repeat below.
        Drive.until(() -> lastClocks.getAdapter().getItemCount() == 3 && comment.length() == 0);

        // The same direction again for the same employee asks first; No discards the clock.
        comment.setText("Again");
        view.findViewById(R.id.main_clock_button_overlay).performClick();
        functionKey(view, "In");
        // The negative button discards the repeated clock; the toast is clock_discarded and the
        // server count stays at before + 1.
        Drive.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Drive.until(() -> context.getString(R.string.clock_discarded).equals(toast()));
        assertEquals(before + 1, serverClocks().length());
    }

    @Test
    public void fingerOnTheReaderOpensTheClockForItsEmployee() throws Exception {
        FingerprintReaderStandIn.plugIn(context);
        home();
        // The template stored for employee 102 is turned into the raw bytes the reader plays back.
        byte[] finger = Common.templateToBytes(SEEDED_FINGER_102);
        // The reader takes one scan for itself when capture starts, so the finger goes back on
        // until the app has read it.
        Drive.until(() -> {
            FingerprintReaderStandIn.placeFinger(finger);
            return shadowOf(context).peekNextStartedActivity() != null;
        });
        ClockActivity clock = Drive.next(ClockActivity.class);
        // The clock screen opens for the template's own employee.
        assertEquals(102, clock.getIntent().getIntExtra("employee_id", 0));
    }

    /** The reader's USB parameters, as ZK passes them. */
    private static Map<String, Object> readerParams() {
        // Vendor id and product id as ints under ZK's parameter keys. Both readers registered
        // below share them, which is why init finds two.
        Map<String, Object> params = new HashMap<>();
        params.put("param.key.vid", 6997);
        params.put("param.key.pid", 289);
        return params;
    }

    /** A capture listener that hands each template read to ok and counts every call in calls. */
    private static FingerprintCaptureListener listener(Consumer<byte[]> ok, AtomicInteger calls) {
        // Every callback bumps calls, so a quiet stop shows as an unchanged count. Only captureOK
        // passes its template on.
        return new FingerprintCaptureListener() {
            public void captureOK(int mode, byte[] image, int[] imageSize, byte[] template) {
                calls.incrementAndGet();
                ok.accept(template);
            }

            public void captureError(FingerprintSensorException exception) {
                calls.incrementAndGet();
            }

            public void isConnected(boolean isConnected) {
                calls.incrementAndGet();
            }
        };
    }

    @Test
    public void twoReadersAreOpenedAndLetGoEachByItsOwnIndex() throws Exception {
        UsbDevice reader = FingerprintReaderStandIn.plugIn(context);
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // A second reader with the same ids and serial "0002", sharing the first reader's
        // configuration, is added to the USB manager.
        shadowOf(manager).addOrUpdateUsbDevice(new UsbDevice.Builder("/dev/bus/usb/001/006", 6997, 289, 0, 0, 0,
                "ZKTeco", "Fingerprint Reader", "1.0", new UsbConfiguration[] {reader.getConfiguration(0)}, "0002",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        // Answers "0002" for any package name.
                        return "0002";
                    }
                }), true);
        // The other reader comes first in the device list, so the stand-in reader is index 1.
        assertEquals(1, new ArrayList<>(manager.getDeviceList().values()).indexOf(reader));
        USBTransportDevice usb = new USBTransportDevice(context);
        usb.addParameters(readerParams());
        // init returns how many matching readers it found.
        assertEquals(2, usb.init());
        // Both readers are opened, and index 0 is then closed and freed. Reader 1 must still
        // answer, so each index holds its own handle.
        usb.open(1);
        usb.open(0);
        usb.close(0);
        usb.free(0);
        // A frame for command 120, sized by getPacketLength and filled by packetData, goes to
        // reader 1. The 13-byte reply that echoes 120 in byte 1 shows reader 1 answered.
        FingerprintData cancel = new FingerprintData();
        cancel.setCommand((byte) 120);
        byte[] frame = new byte[cancel.getPacketLength()];
        cancel.packetData(frame);
        usb.control(1, frame, frame.length, 500);
        byte[] reply = new byte[64];
        assertEquals(13, usb.read(1, reply, reply.length, 500));
        assertEquals(120, reply[1]);
        // Freeing a reader closes its connection.
        UsbDeviceConnection connection = ReflectionHelpers.getField(((List<?>) ReflectionHelpers.getField(usb, "usbHandlerList")).get(1), "usbDeviceConnection");
        usb.free(1);
        assertEquals(-1, connection.controlTransfer(0x40, 0xFA, 0, 0, frame, frame.length, 500));
        usb.destroy();
    }

    @Test
    public void readerPulledOutDuringCaptureFailsWithItsUsbStatusAndStopsQuietly() throws Exception {
        FingerprintReaderStandIn.plugIn(context);
        // The sensor comes from the factory over USB with the same parameters, and a counting
        // listener sits on index 0.
        FingerprintSensor sensor = FingerprintFactory.createFingerprintSensor(context, TransportType.USB, readerParams());
        AtomicInteger calls = new AtomicInteger();
        sensor.setFingerprintCaptureListener(0, listener(template -> { }, calls));
        sensor.open(0);
        sensor.startCapture(0);
        // Pulled out after capture started, the next template read must throw with internal error
        // code -1. Getting past acquireTemplate fails the test.
        FingerprintReaderStandIn.unplug();
        try {
            sensor.acquireTemplate(0, new byte[2048]);
            throw new AssertionError("read from an unplugged reader");
        } catch (FingerprintSensorException e) {
            assertEquals(-1, e.getInternalErrorCode());
        }
        // The capture thread fails too and waits 3 s to reconnect; stopped in that wait, it stays quiet.
        Thread.sleep(500);
        sensor.stopCapture(0);
        int stopped = calls.get();
        Thread.sleep(2000);
        assertEquals(stopped, calls.get());
        sensor.destroy();
    }

    @Test
    public void readerLostAsCaptureStartsIsTakenUpAgain() throws Exception {
        FingerprintReaderStandIn.plugIn(context);
        // The setting switches the fingerprint sensor on for ZK, which also gets the app database.
        Setting setting = new Setting();
        setting.setFingerprintSensor(true);
        ZK zk = new ZK(context, AppDatabase.getInstance(context), setting);
        AtomicReference<byte[]> read = new AtomicReference<>();
        zk.setFingerprintCaptureListener(listener(read::set, new AtomicInteger()));
        AtomicBoolean unplugged = new AtomicBoolean();
        // getAndSet pulls the reader out on the first init only, so later inits find it in. The
        // test plugs it back and waits for a template, which shows that ZK took the reader up
        // again.
        zk.setOnInitCallback(() -> {
            if (!unplugged.getAndSet(true)) FingerprintReaderStandIn.unplug();
        });
        zk.start();
        Drive.until(unplugged::get);
        FingerprintReaderStandIn.plugIn(context);
        byte[] finger = Common.templateToBytes(SEEDED_FINGER_102);
        Drive.until(() -> {
            FingerprintReaderStandIn.placeFinger(finger);
            return read.get() != null;
        });
        zk.stop();
    }

    @Test
    public void bluetoothUnitIsFoundPastAPairedDeviceWithoutAName() {
        // The permission lets BluetoothHandler read device names.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice unit = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(unit).setName("Dual-SPP-ZK");
        // A LinkedHashSet keeps the nameless device first, so the handler must pass over it to
        // find the named unit's address.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(adapter.getRemoteDevice("00:11:22:33:44:55"), unit)));
        BluetoothHandler handler = new BluetoothHandler(context);
        assertTrue(handler.isBluetoothSupportedByDevice());
        assertEquals("00:11:22:33:44:66", handler.findMacOfSlk20RBluetoothUnit());
    }

    @Test
    public void clockSavedWhileTheServerIsDownIsSentWhenItAnswersAgain() throws Exception {
        // With the pickers, camera and comment off, the wizard is two nexts to success.
        ApplicationActivity application = home("fingerprint_sensor", "0", "multiple_employees", "0",
                "jobcode_support", "0", "camera_support", "0", "clock_comment", "0");
        int before = serverClocks().length();
        // Stopped before the clock, the send fails, so one unprocessed clock stays in the local
        // table. After the restart it reaches the server as employee 101, and nothing unprocessed
        // is left.
        server.stop();
        application.findViewById(R.id.home_clock_b).performClick();
        ClockActivity clock = Drive.next(ClockActivity.class);
        clock.findViewById(R.id.next_overlay).performClick();
        clock.findViewById(R.id.next_overlay).performClick();
        Drive.next(SuccessActivity.class);
        AppDatabase db = AppDatabase.getInstance(context);
        Worker.run(() -> assertEquals(1, db.clockDao().getUnprocessedClocks().size()));

        server.restart();
        Drive.until(() -> serverClocks().length() == before + 1);
        assertEquals(101, serverClocks().getJSONObject(before).getInt("employee_id"));
        Worker.run(() -> assertEquals(0, db.clockDao().getUnprocessedClocks().size()));
    }
}
