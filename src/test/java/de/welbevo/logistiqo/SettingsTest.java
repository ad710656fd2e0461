/*
 * Tests that drive the app's settings, reference-list, vehicle, location, message, update and text
 * screens, along with its messaging service and alarm receiver, under Robolectric. Each test
 * checks the results in the shared preferences, the local SQLite helper tables, the views on
 * screen and the requests that StubServer records. Every test begins with the phone, client and
 * country values that setUp writes. Work that finishes later is awaited with waitFor, which runs
 * the main looper and polls a condition. The text and shown helpers read what TextViews display.
 */
package de.welbevo.logistiqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.contentproviders.AppMessageContentProvider;
import de.welbevo.logistiqo.server.ServerRule;
import de.welbevo.logistiqo.server.StubServer;
import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitehelper.AppProblemTypeHelper;
import de.welbevo.logistiqo.sqllitehelper.BarcodeTypeHelper;
import de.welbevo.logistiqo.sqllitehelper.BranchHelper;
import de.welbevo.logistiqo.sqllitehelper.CheckboxDetailHelper;
import de.welbevo.logistiqo.sqllitehelper.ShipmentTypeHelper;
import de.welbevo.logistiqo.sqllitehelper.StoreLocationHelper;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;
import de.welbevo.logistiqo.sqllitetables.AppProblemType;

/**
 * Settings, reference lists, vehicle, location, messages, app update and the static pages,
 * driven through the app's screens and services against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * Phone number seeded into the preferences; the location test expects it back as the upload's
     * "phone" form field.
     */
    private static final String PHONE = "1701234567";

    /**
     * As a JUnit rule, ServerRule is applied around every test method.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = app.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
        // commit() writes synchronously, so an activity built afterwards in the same test already
        // sees these values.
        prefs.edit().putString("phone", PHONE).putString("client_name", "Log")
                .putString("countryCode", "27").putString("alpha2", "ZA").commit();
    }

    @Test
    public void settingsSaveAndDatabaseReset() {
        // Row id 99 is seeded here so that its absence after the reset shows the table was emptied
        // first, not merged with the server rows.
        AppOrderStatus stale = new AppOrderStatus();
        stale.setId(99);
        stale.setCode("STALE");
        new AppOrderStatusHelper(app).addOrderStatus(stale);
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.change_values_cb).performClick();
        ((EditText) a.findViewById(R.id.email_setting)).setText("driver@cargo-portal.example");
        ((CheckBox) a.findViewById(R.id.reset_db)).setChecked(true);
        // The reset box is ticked before submitting, so this single click both saves the email and
        // triggers the database reset and download.
        a.findViewById(R.id.submit_setting).performClick();

        assertEquals("driver@cargo-portal.example", prefs.getString("email", ""));
        // with_waybill is never set by this test, so a true value here and on screen shows the
        // save itself stores it.
        assertTrue(prefs.getBoolean("with_waybill", false));
        assertEquals("true", text(a, R.id.with_waybill));
        // Waits until the local status count equals the number of rows in the server's "statuses"
        // table.
        waitFor(() -> new AppOrderStatusHelper(app).getAllOrderStatuss().size() == StubServer.table("statuses").size());
        assertTrue(new AppOrderStatusHelper(app).getAllOrderStatuss().stream().noneMatch(s -> s.getId() == 99));
        // Each of these three endpoints must receive at least one request after the reset. Each
        // lambda captures that iteration's path.
        for (String path : new String[]{Config.DRIVERSERVLET, Config.PROBLEM_TYPE_SERVLET, Config.STORE_LOC_SERVLET}) {
            waitFor(() -> !StubServer.received(path).isEmpty());
        }
    }

    @Test
    public void scanSettingIsKept() {
        Activity a = Robolectric.buildActivity(SettingScanActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.use_zebra)).setChecked(false);
        ((CheckBox) a.findViewById(R.id.skip_col)).setChecked(true);
        a.findViewById(R.id.submit_setting).performClick();

        // A second instance shows whether the boxes are restored from stored values rather than
        // just kept by the first instance.
        a = Robolectric.buildActivity(SettingScanActivity.class).setup().get();
        assertFalse(((CheckBox) a.findViewById(R.id.use_zebra)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.skip_col)).isChecked());
        // The preference default is true here, so reading false proves the unchecked state was
        // actually written.
        assertFalse(prefs.getBoolean("use_zebra", true));
    }

    @Test
    public void moreSettingsMenuOpensEachScreen() {
        Activity a = Robolectric.buildActivity(MoreSettingsActivity.class).setup().get();
        // Each row pairs a menu item id with the activity class that clicking it must start.
        Object[][] items = {{R.id.action_settings_scan, SettingScanActivity.class},
                {R.id.action_storage_spaces, StorageLocationActivity.class},
                {R.id.action_app_order_status_list, AppOrderStatusListActivity.class},
                {R.id.action_app_shipment_type_list, ShipmentTypeActivity.class},
                {R.id.action_app_problem_type_list, ProblemTypeActivity.class},
                {R.id.action_barcode_type_list, BarcodeTypeActivity.class},
                {R.id.action_checkbox_detail_list, CheckboxDetailActivity.class},
                {R.id.action_site, BranchActivity.class},
                {R.id.action_location, LocationUpdateActivity.class},
                {R.id.action_message, MessageActivity.class}};
        for (Object[] item : items) {
            shadowOf(a).clickMenuItem((Integer) item[0]);
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the activity its own click started.
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void referenceListsShowTheServersRowsAfterReset() {
        // Each row holds the screen class, its list id, its reset button id, the server table name
        // and a supplier that counts that table's local rows.
        Object[][] lists = {
                {AppOrderStatusListActivity.class, R.id.app_order_status_list, R.id.reset_app_order_statuses, "statuses",
                        (IntSupplier) () -> new AppOrderStatusHelper(app).getAllOrderStatuss().size()},
                {ShipmentTypeActivity.class, R.id.shipment_type_list, R.id.reset_shipment_types, "shipmenttypes",
                        (IntSupplier) () -> new ShipmentTypeHelper(app).getAllShipmentTypes().size()},
                {ProblemTypeActivity.class, R.id.problem_type_list, R.id.reset_problem_types, "problemtypes",
                        (IntSupplier) () -> new AppProblemTypeHelper(app).getAllProblemTypes().size()},
                {BarcodeTypeActivity.class, R.id.barcode_type_list, R.id.reset_barcode_types, "barcodetypes",
                        (IntSupplier) () -> new BarcodeTypeHelper(app).getAllBarcodeTypes().size()},
                {CheckboxDetailActivity.class, R.id.checkbox_detail_list, R.id.reset_checkbox_details, "checkboxes",
                        (IntSupplier) () -> new CheckboxDetailHelper(app).getAllCheckboxDetails().size()},
                {StorageLocationActivity.class, R.id.storage_space_list, R.id.reset_storage_spaces, "storagelocations",
                        (IntSupplier) () -> new StoreLocationHelper(app).getAllStorageLocations().size()},
                {BranchActivity.class, R.id.site_list, R.id.reset_sites, "branches",
                        (IntSupplier) () -> new BranchHelper(app).getAllBranchs().size()}};
        for (Object[] list : lists) {
            Class<? extends Activity> screen = (Class<? extends Activity>) list[0];
            // The expected count is read from the server table before the reset. For example,
            // seven server rows mean both the database and the list must reach 7.
            int rows = StubServer.table((String) list[3]).size();
            Activity shown = Robolectric.buildActivity(screen).setup().get();
            shown.findViewById((Integer) list[2]).performClick();
            // First waits for the database to hold every row, then for the open screen's adapter
            // to show them.
            waitFor(() -> ((IntSupplier) list[4]).getAsInt() == rows);
            // the open screen shows them, as does one opened afterwards
            waitFor(() -> ((ListView) shown.findViewById((Integer) list[1])).getAdapter().getCount() == rows);
            // A fresh instance builds its list from the database, so this checks the stored rows,
            // not the already open screen's state.
            ListView reopened = Robolectric.buildActivity(screen).setup().get().findViewById((Integer) list[1]);
            assertEquals(screen.getSimpleName(), rows, reopened.getAdapter().getCount());
        }
        // the resets store every field the start-up downloads store
        for (AppProblemType p : new AppProblemTypeHelper(app).getAllProblemTypes()) {
            // Spot checks that the group and statusok fields survive the reset for two known
            // codes.
            if (p.getCode().equals("MISSING")) assertEquals(2, (int) p.getGroup());
            if (p.getCode().equals("ENTER_TEXT")) assertTrue(p.getStatusok());
        }
        // Checks that the first barcode type kept its id field config value.
        assertEquals(1, (int) new BarcodeTypeHelper(app).getAllBarcodeTypes().get(0).getIdFieldConfig());
    }

    @Test
    public void chosenVehicleIsSentAndSurvivesARestart() {
        // The same URL form the app builds: protocol, first server, then the vehicle endpoint.
        String url = Config.PROTOCOL + Config.getServer1() + Config.VEHICLE_SERVLET;
        assertTrue(new DownloadVehicle(app).start(url));
        Activity a = Robolectric.buildActivity(DriverActivity.class).setup().get();
        RadioGroup group = a.findViewById(R.id.rg);
        // One radio button per vehicle row is expected, so a second row must exist for the click
        // below.
        assertEquals(StubServer.table("vehicles").size(), group.getChildCount());
        RadioButton second = (RadioButton) group.getChildAt(1);
        second.performClick();
        assertEquals(second.getText().toString(), text(a, R.id.choosen_vehicle));

        // Starting StartActivity sends the driver request. The test waits until it has started its
        // next screen before reading what was sent.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        List<StubServer.Request> sent = StubServer.received(Config.DRIVERSERVLET);
        // Only the latest driver request is checked, since earlier tests in the run may also have
        // posted to this endpoint.
        assertEquals(second.getText().toString(), sent.get(sent.size() - 1).form("vehicle"));
        assertEquals(second.getText().toString(), prefs.getString("vehicle", ""));
    }

    @Test
    public void locationFixIsShownAndUploaded() {
        // The permission and the enabled GPS provider are set before the screen starts, so its
        // location request can be registered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity a = Robolectric.buildActivity(LocationUpdateActivity.class).setup().get();
        // Runs the work posted during setup so the listener exists before a fix arrives.
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.55);
        fix.setLongitude(9.99);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Delivers the simulated fix to the registered listener before the button reads it.
        idle();
        a.findViewById(R.id.btnShowLocation).performClick();
        // Shown as latitude, comma, space, longitude.
        assertEquals("53.55, 9.99", text(a, R.id.lblLocation));

        new RequestUpdateGeoTask(a).execute();
        waitFor(() -> !StubServer.received(Config.UPDATE_GEO_SERVLET).isEmpty());
        // The first request to the geo endpoint must carry the seeded phone and the same
        // coordinates as strings.
        StubServer.Request sent = StubServer.received(Config.UPDATE_GEO_SERVLET).get(0);
        assertEquals(PHONE, sent.form("phone"));
        assertEquals("53.55", sent.form("lat"));
        assertEquals("9.99", sent.form("lng"));
    }

    @Test
    public void pushMessageIsStoredNotifiedAndListed() {
        // The gcm.notification extras carry the title and body. The date and user extras are plain
        // data fields of the same message.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Depot closed")
                .putExtra("gcm.notification.body", "Use gate 2")
                .putExtra("date", "01.02.2024 08:00").putExtra("user", "dispatch");
        // create() followed by startCommand with flags 0 and start id 1 hands the intent to the
        // service the way the system would.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        // Column index 1 in this projection is createdBy, which must hold the push's user extra.
        Cursor c = app.getContentResolver().query(AppMessageContentProvider.APPMESSAGE_URI,
                new String[]{"title", "createdBy"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("dispatch", c.getString(1));
        c.close();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under this id must carry the push title.
        assertEquals("Depot closed", shadowOf(shadowOf(nm).getNotification(100001)).getContentTitle());

        Activity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = a.findViewById(R.id.message_list);
        // The list fills from the provider asynchronously, so the test waits for exactly the one
        // stored message.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // getView with a null convertView builds a fresh row for the first message, whose body
        // view is then read.
        assertEquals("Use gate 2", text(list.getAdapter().getView(0, null, list), R.id.message_body));
    }

    @Test
    public void updateIsDownloadedAndHandedToTheInstaller() {
        ActivityController<SelfInstallActivity> c = Robolectric.buildActivity(SelfInstallActivity.class).setup();
        c.get().findViewById(R.id.btnProgressBar).performClick();
        // The download runs in the background. The installer intent appears on the application
        // once it has finished.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file size must equal that of the APK named by the stub.server.apk system property,
        // which shows the download was complete.
        File apk = new File(app.getExternalFilesDir("Download"), "app-release.apk");
        assertEquals(new File(System.getProperty("stub.server.apk")).length(), apk.length());
    }

    @Test
    public void staticPagesShowTheirTexts() {
        assertEquals(app.getString(R.string.imprint_text), shown(Robolectric.buildActivity(ImprintActivity.class).setup().get()));
        assertEquals(app.getString(R.string.data_protection_text),
                shown(Robolectric.buildActivity(DataProtectionActivity.class).setup().get()));
        // This screen's content holds no text at all, so the concatenation is empty.
        assertEquals("", shown(Robolectric.buildActivity(Test29Activity.class).setup().get()));
        Activity error = Robolectric.buildActivity(ErrorActivity.class,
                new Intent(app, ErrorActivity.class).putExtra("error", "boom")).setup().get();
        // ErrorActivity puts "Exception: " in front of the error extra.
        assertEquals("Exception: boom", text(error, R.id.error_text));
        // Set before ErrorInfo is built, because the screen reads this static field.
        App.errormsg = "sync failed";
        assertEquals("sync failed", text(Robolectric.buildActivity(ErrorInfo.class).setup().get(), R.id.errorTextView));
    }

    @Test
    public void alarmPostsSyncNotification() {
        // An empty intent is enough for the receiver to post its sync notification.
        new AlarmReceiver().onReceive(app, new Intent());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be active afterwards.
        assertEquals(1, shadowOf(nm).size());
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of every TextView of a screen's content, one after the other. */
    private static String shown(Activity a) {
        // android.R.id.content is the root that holds the activity's own layout.
        return shown(a.findViewById(android.R.id.content));
    }

    private static String shown(View v) {
        // A TextView, or a subclass such as EditText or Button, yields its text and is not
        // searched further.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder texts = new StringBuilder();
        // The instanceof test in the loop condition makes a view that is neither text nor a group
        // yield "". For example, a layout holding TextViews "A" and "B" yields "AB".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Overload for views that are not activities, such as list rows.
     */
    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper on the calling thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        // Makes at most 200 rounds of looper idling plus a 50 ms sleep, about ten seconds, and
        // stops early once the condition holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so the test fails instead of ignoring
                // it.
                throw new AssertionError(e);
            }
        }
        // A final idle and check fail with "timed out" if the condition still does not hold after
        // the last round.
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
