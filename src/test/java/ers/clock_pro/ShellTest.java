/*
 * Runs the options-menu screens (settings, support, about, my location) and the USB-attach
 * receiver under Robolectric against the test server. option waits for a toolbar menu item, then
 * performs it. row finds a settings row by its label, and checked and enabled read a row's
 * checkbox and whether it can be clicked, so the tests see the settings screen as a user does.
 * Each test opens home, follows the screen it starts with Drive.next, and checks toasts, server
 * rows and the local setting.
 */
package ers.clock_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Worker;
import ers.clock_pro.host.GpsStandIn;
import ers.clock_pro.service.TrackingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The options menu jobs (settings, support, about, my location) on the stand-in server, and the USB
 * reader opening the app.
 */
public class ShellTest extends AppTest {

    /** Taps an item of the shell's options menu. */
    static void option(ApplicationActivity application, int id) {
        Toolbar toolbar = application.findViewById(R.id.toolbar);
        // The toolbar menu can still be empty when home returns, so the item is waited for before
        // it is checked and performed.
        Drive.until(() -> toolbar.getMenu().findItem(id) != null);
        assertTrue(toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    /** The settings row whose name is the text. */
    private static View row(SettingsActivity settings, String name) {
        // Labels sit under either of two ids; a child with neither is skipped. Throws an
        // AssertionError naming the label if no row matches.
        ViewGroup rows = settings.findViewById(R.id.settings_item_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.setting_item_name);
            if (label == null) label = rows.getChildAt(i).findViewById(R.id.name);
            if (label != null && label.getText().toString().equals(name)) return rows.getChildAt(i);
        }
        throw new AssertionError("No row " + name);
    }

    private static boolean checked(SettingsActivity settings, int name) {
        return ((CheckBox) row(settings, settings.getString(name)).findViewById(R.id.setting_item_checkbox)).isChecked();
    }

    private static boolean enabled(SettingsActivity settings, int name) {
        // A row counts as enabled when it can be clicked.
        return row(settings, settings.getString(name)).isClickable();
    }

    @Test
    public void settingsFollowTheSettingKeepTheirRulesAndSaveStartsTracking() throws Exception {
        GpsStandIn.fix(context, -33.9249, 18.4241);
        ApplicationActivity application = home();
        option(application, R.id.action_settings);
        SettingsActivity settings = Drive.next(SettingsActivity.class);
        Drive.until(() -> settings.findViewById(R.id.settings_scrollview).getVisibility() == View.VISIBLE);

        // Rows as the seeded setting has them.
        assertTrue(checked(settings, R.string.fingerprint_sensor));
        assertTrue(checked(settings, R.string.jobcode_freehand));
        assertFalse(checked(settings, R.string.location_sensor));
        assertFalse(checked(settings, R.string.mobile_tracking));
        assertTrue(enabled(settings, R.string.online_verification));
        assertFalse(enabled(settings, R.string.tracking_distance));
        assertFalse(enabled(settings, R.string.manual_geofence_clocking));

        // Rules: freehand needs job code support; tracking and geofencing exclude each other.
        row(settings, settings.getString(R.string.jobcode_support)).performClick();
        assertFalse(enabled(settings, R.string.jobcode_freehand));
        assertFalse(checked(settings, R.string.jobcode_freehand));
        row(settings, settings.getString(R.string.jobcode_support)).performClick();
        // Each click turns a row on and the next click turns it off, so geofencing and tracking
        // are each on alone. Tracking is left on for the save.
        row(settings, settings.getString(R.string.geofencing)).performClick();
        assertTrue(enabled(settings, R.string.manual_geofence_clocking));
        assertFalse(enabled(settings, R.string.mobile_tracking));
        row(settings, settings.getString(R.string.geofencing)).performClick();
        row(settings, settings.getString(R.string.mobile_tracking)).performClick();
        assertFalse(enabled(settings, R.string.geofencing));
        assertTrue(enabled(settings, R.string.tracking_distance));

        settings.findViewById(R.id.setting_item_button).performClick();
        Drive.until(() -> settings.getString(R.string.settings_save_success).equals(toast()));

        // The setting is stored on the server as JSON text in its data column.
        JSONObject saved = new JSONObject(server.query("SELECT data FROM setting WHERE account_id=1").getJSONObject(0).getString("data"));
        assertTrue(saved.getBoolean("mobile_tracking"));
        assertFalse(saved.getBoolean("jobcode_freehand"));
        assertEquals("500", saved.getString("tracking_distance"));
        assertEquals(7, saved.getInt("face_set"));
        Worker.run(() -> assertTrue(AppDatabase.getInstance(context).settingDao().getSetting().isMobileTracking()));
        assertTrue(CommonShared.isReload());

        // Tracking starts once the saved setting is downloaded again.
        Drive.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TrackingService.class.getName(), service.getComponent().getClassName());
        // Tracking's start and stop alarms are both scheduled.
        assertEquals(2, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void settingsTurnedWhileLoadingShowTheSettingWithGeofencingExcludingTracking() throws Exception {
        // The geofencing setting is on from the start.
        home("geofencing", "1");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Turned before the rows are built: the setting is read again, not the empty state.
        controller.recreate();
        SettingsActivity settings = controller.get();
        Drive.until(() -> settings.findViewById(R.id.settings_scrollview).getVisibility() == View.VISIBLE);
        assertTrue(checked(settings, R.string.fingerprint_sensor));
        assertTrue(checked(settings, R.string.geofencing));
        assertFalse(enabled(settings, R.string.mobile_tracking));
        // Taken through to destroy, so the activity does not stay alive past the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void supportTicketReachesTheServerAndEmptyFieldsAreRefused() throws Exception {
        ApplicationActivity application = home();
        option(application, R.id.action_support);
        SupportActivity support = Drive.next(SupportActivity.class);
        EditText subject = support.findViewById(R.id.ticket_subject);
        EditText message = support.findViewById(R.id.ticket_message);

        subject.setText("Reader");
        // With the message empty the ticket is refused with the required-fields toast, and no
        // ticket row is expected on the server from this click.
        support.findViewById(R.id.create_ticket_button).performClick();
        Drive.until(() -> support.getString(R.string.required_fields).equals(toast()));

        message.setText("The reader does not light up.");
        support.findViewById(R.id.create_ticket_button).performClick();
        Drive.until(() -> support.getString(R.string.ticket_create_success).equals(toast()));
        JSONObject ticket = server.query("SELECT subject, message FROM ticket").getJSONObject(0);
        assertEquals("Reader", ticket.getString("subject"));
        assertEquals("The reader does not light up.", ticket.getString("message"));
        // The subject field is cleared once the ticket has been created.
        assertEquals("", subject.getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndMyLocationOpensTheMapAtTheFix() throws Exception {
        ApplicationActivity application = home();
        option(application, R.id.action_about_app);
        AboutUsActivity about = Drive.next(AboutUsActivity.class);
        assertEquals(about.getString(R.string.version, "1.0"), ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        GpsStandIn.fix(context, -33.9249, 18.4241);
        option(application, R.id.action_my_location);
        Drive.next(MyLocationActivity.class);
        MapsActivity map = Drive.next(MapsActivity.class);
        assertEquals(map.getString(R.string.my_location), map.getTitle().toString());
        // The map gets the fix's latitude as a string extra.
        assertEquals("-33.9249", map.getIntent().getStringExtra("lat"));
    }

    @Test
    public void pluggingInTheReaderOpensTheAppUnlessItIsOpen() {
        // While the flag is set the attach broadcast starts no activity. Drive.until(() -> true)
        // lets the broadcast be handled before the check.
        ApplicationActivity.active = true;
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        Drive.until(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ApplicationActivity.active = false;
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        Drive.next(MainActivity.class);
    }
}
