/*
 * Tests that drive the employee screens in a Robolectric environment: the employee list opened
 * from the navigation drawer, the add/edit screen, fingerprint enrolment, and both kinds of face
 * enrolment. Each step leaves a screen by pausing it before Drive.next picks up the activity that
 * replaced it, and returns with back. Results are checked three ways: in the views, in the local
 * AppDatabase through Worker.run, and on the test server through its PHP endpoints with the api
 * key. The helpers row and enter find a screen row by its name and fill in its text dialog, and
 * serverEmployee reads one employee's server record.
 */
package ers.clock_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Employee;
import ers.clock_pro.db.Worker;
import ers.clock_pro.fragments.ManageEmployeesFragment;
import ers.clock_pro.host.CameraStandIn;
import ers.clock_pro.host.FingerprintReaderStandIn;

import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Native graphics mode gives real pixel data, so face() can paint colours and the decoded pictures
 * can be measured and sampled pixel by pixel.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmployeesTest extends AppTest {

    /** Logs in as thandi and opens Manage employees from the drawer. */
    private ManageEmployeesFragment openManageEmployees() throws Exception {
        // home() supplies the logged-in application shell, whose drawer holds the Manage employees
        // item.
        ApplicationActivity application = home();
        ((NavigationView) application.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage_employees, 0);
        // Drive.fragment hands back the ManageEmployeesFragment the drawer action placed in the
        // shell.
        return Drive.fragment(application, ManageEmployeesFragment.class);
    }

    /** Closes a screen and resumes the one below it, as returning to it does. */
    private static void back(Activity screen, Activity below) {
        // The pause comes before finish, as when a screen is left; then the lower screen gets
        // performResume, which is not public, by reflection, with a reason label that is only a
        // tag.
        getInstrumentation().callActivityOnPause(screen);
        screen.finish();
        ReflectionHelpers.callInstanceMethod(Activity.class, below, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
    }

    /** The employee screen's row with this name. */
    private static View row(ManageEmployeeActivity activity, String name) {
        ViewGroup container = activity.findViewById(R.id.item_container);
        // Matching is by prefix, so the first row whose name starts with the text wins; a row
        // titled with extra text after the name still matches.
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView nameT = container.getChildAt(i).findViewById(R.id.name);
            if (nameT != null && nameT.getText().toString().startsWith(name)) return container.getChildAt(i);
        }
        // Failing with an AssertionError makes a wrong or missing row name fail the test at this
        // spot.
        throw new AssertionError("No row " + name);
    }

    /** Taps a text row and enters the value in its dialog. */
    private static void enter(ManageEmployeeActivity activity, int name, String value) {
        // The row's click shows a text dialog, which is taken as the most recently shown
        // AlertDialog.
        row(activity, activity.getString(name)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close makes sure the value was taken before the next row is
        // tapped.
        Drive.until(() -> !dialog.isShowing());
    }

    private JSONObject serverEmployee(long id) throws Exception {
        // get_data.php returns every employee; the one whose employee_id matches is picked out
        // below.
        JSONArray employees = new JSONObject(server.post("get_data.php", "api_key", apiKey())).getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            if (employees.getJSONObject(i).getLong("employee_id") == id) return employees.getJSONObject(i);
        }
        // No match gives null, for an id the server does not know.
        return null;
    }

    @Test
    public void addAndEditAnEmployee() throws Exception {
        ManageEmployeesFragment fragment = openManageEmployees();
        ApplicationActivity application = (ApplicationActivity) fragment.getActivity();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // The list starts with three employees, and the first shows as "(pin) name", e.g. "(1001)
        // Thandi Mokoena".
        Drive.until(() -> list.getChildCount() == 3);
        assertEquals("(1001) Thandi Mokoena", ((TextView) list.getChildAt(0).findViewById(R.id.employee_description)).getText().toString());

        // Add: the options menu item, the three fields, Save.
        shadowOf(application).clickMenuItem(R.id.action_apply_leave);
        // The shell is paused as the system would pause it when the add screen opens on top,
        // before Drive.next looks for that screen.
        getInstrumentation().callActivityOnPause(application);
        ManageEmployeeActivity add = Drive.next(ManageEmployeeActivity.class);
        // The rows are filled in only once their container is visible.
        Drive.until(() -> add.findViewById(R.id.item_container).getVisibility() == View.VISIBLE);
        enter(add, R.string.full_name, "Sipho Dlamini");
        enter(add, R.string.pin_code, "1004");
        enter(add, R.string.export_code, "EMP004");
        add.findViewById(R.id.setting_item_button).performClick();
        // After a successful save the same screen switches its title to edit mode; that title
        // change marks the save as finished.
        Drive.until(() -> add.getTitle().toString().equals(add.getString(R.string.edit_employee)));
        // Face enrolment is offered once the employee exists.
        assertEquals(View.VISIBLE, row(add, add.getString(R.string.enroll_face_data)).getVisibility());

        AppDatabase db = AppDatabase.getInstance(context);
        // A one-slot array lets the lambda passed to Worker.run hand the stored employee back out,
        // since a local variable captured by a lambda must stay effectively final.
        final Employee[] stored = new Employee[1];
        Worker.run(() -> {
            for (Employee e : db.employeeDao().getAll()) if (e.getEmployeeFullname().equals("Sipho Dlamini")) stored[0] = e;
        });
        // The local record's remote id is the employee_id the server uses, which ties the two
        // stores together.
        JSONObject added = serverEmployee(stored[0].getRemoteId());
        assertEquals("Sipho Dlamini", added.getString("employee_fullname"));
        assertEquals("1004", added.getString("employee_pin"));
        assertEquals("EMP004", added.getString("employee_export_code"));

        back(add, application);
        // The rows shown stay in the adapter until the reload hands it the new list.
        assertEquals(3, list.getAdapter().getItemCount());
        // The reload adds the new employee as the fourth row.
        Drive.until(() -> list.getChildCount() == 4);

        // Edit: the new row opens the screen with the pin fixed; name and export code are sent.
        list.getChildAt(3).performClick();
        // This is the same pause-then-next order as for the add screen.
        getInstrumentation().callActivityOnPause(application);
        ManageEmployeeActivity edit = Drive.next(ManageEmployeeActivity.class);
        Drive.until(() -> edit.findViewById(R.id.item_container).getVisibility() == View.VISIBLE);
        assertEquals(edit.getString(R.string.edit_employee), edit.getTitle().toString());
        // In edit mode the pin row cannot be tapped, so the pin stays as it was set.
        assertTrue(!row(edit, edit.getString(R.string.pin_code)).isClickable());
        enter(edit, R.string.full_name, "Sipho Ndlovu");
        enter(edit, R.string.export_code, "EMP104");
        edit.findViewById(R.id.setting_item_button).performClick();
        // The save button showing again is taken as the end of the edit's save.
        Drive.until(() -> edit.findViewById(R.id.setting_item_button).getVisibility() == View.VISIBLE);

        JSONObject edited = serverEmployee(stored[0].getRemoteId());
        assertEquals("Sipho Ndlovu", edited.getString("employee_fullname"));
        assertEquals("EMP104", edited.getString("employee_export_code"));
        // The pin was not sent with the edit, and the server still holds the one set on add.
        assertEquals("1004", edited.getString("employee_pin"));
        // The local copy is looked up by the same remote id and must carry the new export code
        // too.
        Worker.run(() -> assertEquals("EMP104", db.employeeDao().getEmployeeById(stored[0].getRemoteId()).getEmployeeExportCode()));

        back(edit, application);
        // Back on the list, the fourth row must show the edited name with the unchanged pin, as
        // "(1004) Sipho Ndlovu".
        Drive.until(() -> list.getChildCount() == 4
                && ((TextView) list.getChildAt(3).findViewById(R.id.employee_description)).getText().toString().equals("(1004) Sipho Ndlovu"));
    }

    /** Opens the employee of the list's row from the list, as a tap does, leaving the shell paused. */
    private static ManageEmployeeActivity openEmployee(ManageEmployeesFragment fragment, int position) {
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Position is zero-based, so the list needs more than position rows before that row exists
        // to tap.
        Drive.until(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
        getInstrumentation().callActivityOnPause(fragment.getActivity());
        ManageEmployeeActivity employee = Drive.next(ManageEmployeeActivity.class);
        Drive.until(() -> employee.findViewById(R.id.item_container).getVisibility() == View.VISIBLE);
        return employee;
    }

    /** The reader's capture threads: a new one polls for fingers once startCapture has had its own scan. */
    private static Set<Thread> captureThreads() {
        // Capture threads are known only by their name prefix; comparing a set taken before an
        // action with one taken after shows whether a new capture thread started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("FingerprintCapture-"))
                .collect(Collectors.toSet());
    }

    /** A read of the finger: the same bytes but one, as three reads of one finger differ a little. */
    private static byte[] read(byte[] finger, int n) {
        // Cloning keeps the caller's finger bytes unchanged across reads.
        byte[] read = finger.clone();
        // XOR with 0x55 always changes the byte, at index n*7: n from 0 to 3 gives indexes 0, 7,
        // 14 and 21, all inside a 600-byte finger. Each read therefore differs from the finger in
        // one byte and from any other read in two.
        read[n * 7] ^= 0x55;
        return read;
    }

    @Test
    public void enrolAFingerThroughThreeReads() throws Exception {
        // online_verification is switched on for this test.
        server.setting("online_verification", "1");
        ManageEmployeesFragment fragment = openManageEmployees();
        ManageEmployeeActivity employee = openEmployee(fragment, 2);
        // The template_count row opens the list of fingers for this employee.
        row(employee, employee.getString(R.string.template_count)).performClick();
        ManageTemplatesActivity templates = Drive.next(ManageTemplatesActivity.class);
        RecyclerView fingers = templates.findViewById(R.id.mt_recycler_view);
        // Rows 0 and 1 are both used below, so at least two finger rows must be shown.
        Drive.until(() -> fingers.getChildCount() > 1);

        FingerprintReaderStandIn.plugIn(context);
        Set<Thread> before = captureThreads();
        fingers.getChildAt(0).performClick();
        getInstrumentation().callActivityOnPause(templates);
        EnrollTemplateActivity enrol = Drive.next(EnrollTemplateActivity.class);
        TextView status = enrol.findViewById(R.id.device_status_text);
        // Placing a finger before a new capture thread is running could go unread, so the wait
        // needs both the connected status and a thread that was not in the earlier set.
        Drive.until(() -> status.getText().toString().equals(enrol.getString(R.string.device_connected))
                && !before.containsAll(captureThreads()));

        byte[] finger = new byte[600];
        // A fixed seed gives the same finger bytes on every run.
        new Random(103).nextBytes(finger);
        finger[599] = 1;
        int[] slots = {R.id.img1, R.id.img2, R.id.img3};
        // Each of the three reads must fill its own slot, img1 to img3 in order, before the next
        // finger is placed.
        for (int n = 0; n < 3; n++) {
            FingerprintReaderStandIn.placeFinger(read(finger, n));
            ImageView slot = enrol.findViewById(slots[n]);
            Drive.until(() -> slot.getDrawable() != null);
        }
        // Save is offered only after all three reads.
        Drive.until(() -> enrol.findViewById(R.id.save_btn).getVisibility() == View.VISIBLE);

        // With the reader gone, Save says so and stays offered.
        FingerprintReaderStandIn.unplug();
        // With the reader unplugged, the status goes back to searching before Save is tried.
        Drive.until(() -> status.getText().toString().equals(enrol.getString(R.string.searching_for_device)));
        enrol.findViewById(R.id.save_btn).performClick();
        // toast() holds the latest toast text; saving without a reader is refused with this
        // message.
        Drive.until(() -> toast().equals(enrol.getString(R.string.fingerprint_device_required)));
        assertEquals(View.VISIBLE, enrol.findViewById(R.id.save_btn).getVisibility());
        FingerprintReaderStandIn.plugIn(context);
        // After plugging back in, the same Save button is used again.
        Drive.until(() -> status.getText().toString().equals(enrol.getString(R.string.device_connected)));
        enrol.findViewById(R.id.save_btn).performClick();
        Drive.until(() -> toast().equals(enrol.getString(R.string.template_saved_successfully)));

        AppDatabase db = AppDatabase.getInstance(context);
        // Employee 103 is the third list row opened above, and finger 0 is the first finger row.
        Worker.run(() -> assertNotNull(db.templateDao().getTemplateByEmployeeAndFinger(103, 0)));
        JSONArray onServer = serverEmployee(103).getJSONArray("templates");
        // Exactly one template reaches the server, for the finger that was enrolled.
        assertEquals(1, onServer.length());
        assertEquals(0, onServer.getJSONObject(0).getInt("finger_id"));

        // Back on the list the finger shows enrolled; once the reader is let go, the next read of
        // that finger is identified.
        back(enrol, templates);
        // The enrolled finger's row now shows the check-circle drawable.
        Drive.until(() -> shadowOf(((ImageView) fingers.getChildAt(0).findViewById(R.id.main_img)).getDrawable())
                .getCreatedFromResId() == R.drawable.baseline_check_circle_24);
        // The finished screen's status returning to searching shows that the reader was released
        // before another screen takes it.
        Drive.until(() -> status.getText().toString().equals(enrol.getString(R.string.searching_for_device)));
        Set<Thread> earlier = captureThreads();
        fingers.getChildAt(1).performClick();
        getInstrumentation().callActivityOnPause(templates);
        EnrollTemplateActivity again = Drive.next(EnrollTemplateActivity.class);
        // A new capture thread must start for the second screen before the finger is placed.
        Drive.until(() -> !earlier.containsAll(captureThreads()));
        // Read 3 changes byte 21, so it is a fourth read of the same finger that was enrolled.
        FingerprintReaderStandIn.placeFinger(read(finger, 3));
        Drive.until(() -> toast().equals(again.getString(R.string.finger_already_enrolled_on_device)));
        // An identified finger fills no slot.
        assertNull(((ImageView) again.findViewById(R.id.img1)).getDrawable());
        getInstrumentation().callActivityOnPause(again);
    }

    /** A face for the cameras: red above, blue below, so a picture sent on its side shows. */
    private static Bitmap face() {
        // The picture is 300 wide and 400 tall, with rows 0 to 199 painted red over a blue fill. A
        // copy turned on its side would not have red at a quarter of its height and blue at three
        // quarters, which the checks below sample.
        Bitmap face = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        face.eraseColor(Color.BLUE);
        new Canvas(face).drawRect(0, 0, 300, 200, red);
        return face;
    }

    /** The picture an image view shows, null for none or the placeholder. */
    private static Bitmap picture(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Only a BitmapDrawable has a picture; other drawables count as none.
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // The crop placeholder is also a bitmap, so it is excluded by its resource id.
        return bitmap != null && shadowOf(drawable).getCreatedFromResId() != R.drawable.ic_crop_free_white_48dp ? bitmap : null;
    }

    @Test
    public void faceTemplateRemovedAndAdded() throws Exception {
        // Facial recognition is switched on with face_set at 0 for this test.
        server.setting("facial_recognition", "1", "face_set", "0");
        CameraStandIn.install();
        CameraStandIn.showFace(face());
        // Camera access is granted up front, so enrolment can open the camera directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ManageEmployeeActivity employee = openEmployee(openManageEmployees(), 0);
        ImageView shown = employee.findViewById(R.id.fri_image);
        // The first employee already has a stored face, shown in the image.
        Drive.until(() -> shown.getVisibility() == View.VISIBLE && picture(shown) != null);
        // With these settings the enroll face data row is hidden.
        assertEquals(View.GONE, row(employee, employee.getString(R.string.enroll_face_data)).getVisibility());

        // The stored face is deleted after the question.
        employee.findViewById(R.id.fri_overlay).performClick();
        // The removal question is an androidx dialog; its positive button constant is the same
        // shared DialogInterface value.
        Drive.until(() -> ShadowDialog.getLatestDialog() != null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Drive.until(() -> toast().equals("Template removed successfully"));
        Drive.until(() -> shown.getVisibility() == View.VISIBLE
                && shadowOf(shown.getDrawable()).getCreatedFromResId() == R.drawable.ic_crop_free_white_48dp);
        // After removal the server has no template for employee 101.
        assertTrue(!new JSONObject(server.post("simple_face/get_template.php", "api_key", apiKey(), "employee_id", "101")).getBoolean("success"));

        // Without one, the item opens enrolment, whose picture is sent with add_template.
        employee.findViewById(R.id.fri_overlay).performClick();
        // With no face stored, the same overlay tap now opens enrolment.
        getInstrumentation().callActivityOnPause(employee);
        SimpleFaceEnrollmentActivity enrol = Drive.next(SimpleFaceEnrollmentActivity.class);
        // The preview container gains a child once the camera is showing.
        Drive.until(() -> ((ViewGroup) enrol.findViewById(R.id.sfc_camera_preview)).getChildCount() > 0);
        enrol.findViewById(R.id.sfc_camera_i).performClick();
        Drive.next(SuccessActivity.class);
        // A successful capture replaces the enrolment screen with SuccessActivity.
        assertTrue(enrol.isFinishing());

        JSONObject template = new JSONObject(server.post("simple_face/get_template.php", "api_key", apiKey(), "employee_id", "101"));
        // The server returns the picture as base64; decoding gives the PNG bytes.
        byte[] png = Base64.decode(template.getString("base64_image"), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Sampling at a quarter and three quarters of the height, in the middle column, checks the
        // upload is upright: red on top, blue below.
        assertTrue(Color.red(sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 4)) > 200);
        assertTrue(Color.blue(sent.getPixel(sent.getWidth() / 2, sent.getHeight() * 3 / 4)) > 200);

        back(enrol, employee);
        // The employee screen shows a picture of the same height as the one sent.
        Drive.until(() -> picture(shown) != null && picture(shown).getHeight() == sent.getHeight());
    }

    @Test
    public void faceEnrolmentOpensTheCameraOnlyWithAccessAndWhileShown() throws Exception {
        server.setting("facial_recognition", "1", "face_set", "0");
        CameraStandIn.install();
        CameraStandIn.showFace(face());
        ManageEmployeeActivity employee = openEmployee(openManageEmployees(), 1);
        ImageView shown = employee.findViewById(R.id.fri_image);
        // The second employee has no face, so only the placeholder shows.
        Drive.until(() -> shown.getVisibility() == View.VISIBLE && shown.getDrawable() != null
                && shadowOf(shown.getDrawable()).getCreatedFromResId() == R.drawable.ic_crop_free_white_48dp);
        employee.findViewById(R.id.fri_overlay).performClick();
        getInstrumentation().callActivityOnPause(employee);
        SimpleFaceEnrollmentActivity enrol = Drive.next(SimpleFaceEnrollmentActivity.class);
        // Without camera access a tap on the camera button does nothing.
        enrol.findViewById(R.id.sfc_camera_i).performClick();

        // Access is granted in the system's dialog: the screen pauses, gets the answer and resumes.
        getInstrumentation().callActivityOnPause(enrol);
        // The grant is set in the shadow before the result is delivered, so a permission check
        // made while handling it sees camera access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric shows no system dialog, so the answer goes straight to the screen's first
        // fragment, with request code 0.
        enrol.getSupportFragmentManager().getFragments().get(0).onRequestPermissionsResult(0,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Resuming with the grant in place is when the camera can open.
        ReflectionHelpers.callInstanceMethod(Activity.class, enrol, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "granted"));

        // An upload that fails after the screen was left leaves the camera closed until it resumes.
        server.stop();
        // With the server stopped the upload fails, and the screen is paused right after the tap
        // so the failure arrives while it is left.
        enrol.findViewById(R.id.sfc_camera_i).performClick();
        getInstrumentation().callActivityOnPause(enrol);
        Drive.until(() -> toast().startsWith("Failed to enroll facial template"));
        // A false result means no camera took the frame, so the failed upload did not reopen the
        // camera while paused.
        assertFalse(CameraStandIn.deliverPreviewFrame());
        server.restart();
        // After the server comes back, resuming the screen lets the next tap capture and upload.
        ReflectionHelpers.callInstanceMethod(Activity.class, enrol, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        enrol.findViewById(R.id.sfc_camera_i).performClick();
        Drive.next(SuccessActivity.class);
        // Employee 102 is the second list row opened above.
        assertTrue(new JSONObject(server.post("simple_face/get_template.php", "api_key", apiKey(), "employee_id", "102")).getBoolean("success"));
    }

    @Test
    public void faceDataAddedToTheFaceSetAndRemoved() throws Exception {
        CameraStandIn.install();
        CameraStandIn.showFace(face());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ManageEmployeeActivity employee = openEmployee(openManageEmployees(), 1);
        // This test uses the enroll face data row, which the two tests above hide by setting
        // face_set to 0.
        row(employee, employee.getString(R.string.enroll_face_data)).performClick();
        getInstrumentation().callActivityOnPause(employee);
        EnrollFaceDataActivity enrol = Drive.next(EnrollFaceDataActivity.class);
        ImageView shown = enrol.findViewById(R.id.face_img);
        // Ready means the camera preview is attached and the face image shows no picture yet.
        Drive.until(() -> ((ViewGroup) enrol.findViewById(R.id.camera_preview)).getChildCount() > 0
                && shown.getVisibility() == View.VISIBLE && picture(shown) == null);

        // Left while the face is sent: the camera stays released when the upload ends.
        enrol.findViewById(R.id.enroll_face_b).performClick();
        // Pausing right after the tap means the upload completes while the screen is left.
        getInstrumentation().callActivityOnPause(enrol);
        Drive.until(() -> shown.getVisibility() == View.VISIBLE && picture(shown) != null);
        assertEquals("Face data saved successfully.", toast());
        // The camera stays released after the upload ends, so no preview frame is taken.
        assertTrue(!CameraStandIn.deliverPreviewFrame());
        // Face set 7 is the set the test reads this employee's face from.
        JSONObject face = new JSONObject(server.post("bio_desee/get_face.php", "api_key", apiKey(), "face_set_id", "7", "employee_id", "102"));
        // The server gives a relative url; the stored image is fetched from the server's base url
        // and decoded.
        Bitmap stored = BitmapFactory.decodeStream(new URL(server.url() + "/" + face.getString("url")).openStream());
        // The picture shown matches the stored image's width.
        assertEquals(stored.getWidth(), picture(shown).getWidth());

        enrol.findViewById(R.id.remove_btn).performClick();
        Drive.until(() -> toast().equals("Face data removed successfully.") && shown.getVisibility() == View.VISIBLE && picture(shown) == null);
        // After removal the server no longer has this employee's face.
        assertTrue(!new JSONObject(server.post("bio_desee/get_face.php", "api_key", apiKey(), "face_set_id", "7", "employee_id", "102")).getBoolean("success"));
    }
}
