/*
 * Drives each stage of the app's start chain through Robolectric activities and services against
 * StubServer, from the permission screen to the data exchange and its error page. Each test seeds
 * the "logistiqo_preferences" file, builds one screen or service, and checks the intent it
 * started, the stored preferences, static App fields or the requests StubServer recorded. Work
 * that runs off the main thread is awaited by polling loops that idle the main looper and sleep
 * 100 ms per round. The tests share the preferences file, the static App flags and StubServer's
 * tables, which is why block_download is cleared before every test.
 */
package de.welbevo.logistiqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.server.ServerRule;
import de.welbevo.logistiqo.server.StubServer;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start chain against the stand-in server: permissions, phone and PIN, login, start-up
 * sync, push token, main screen and the data exchange.
 */
@RunWith(AppTestRunner.class)
public class StartChainTest {

    /**
     * National number without a country code; the PIN test prefixes "49" to it, giving
     * "491701234567".
     */
    private static final String PHONE = "1701234567";

    /**
     * A plain rule, so JUnit applies it around each test method rather than once per class.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the tests seed and read this file by name.
     */
    private final SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", 0);

    @Before
    public void reset() {
        // The main-screen test ends with the flag set and the exchange test sets it itself, so it
        // is cleared before each test.
        App.block_download = false;
    }

    @Test
    public void permissionGateGoesOnOnlyWhenAllAreGranted() {
        PermissionActivity denied = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // A denied result, even for a single permission, must not lead on to the next screen.
        denied.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(denied).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // With all five permissions granted beforehand, setup alone is expected to start
        // VerifyActivity, without any permission result.
        PermissionActivity granted = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertStarted(VerifyActivity.class, shadowOf(granted).getNextStartedActivity());
    }

    @Test
    public void phoneIsRegisteredAndOnlyTheRightPinVerifies() {
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        // Runs work posted during setup before the fields are filled in.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) verify.findViewById(R.id.verify_input_country_code)).setText("49");
        ((EditText) verify.findViewById(R.id.verify_input_phone)).setText(PHONE);
        verify.findViewById(R.id.btn_verify).performClick();
        // Registration runs in the background, so awaitNext polls for the started activity instead
        // of reading it once.
        assertStarted(VerifyPinActivity.class, awaitNext(verify));
        // StubServer gives the PIN for the full number, and the app is expected to have stored the
        // same PIN under "pin".
        String pin = StubServer.pin("49" + PHONE);
        assertEquals(pin, settings.getString("pin", "-"));

        // a device without a ready SIM is not shown the PIN
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // The SIM state has to be set before this build, because the screen decides on its toast
        // while it is being created.
        VerifyPinActivity verifyPin = Robolectric.buildActivity(VerifyPinActivity.class).setup().get();
        assertEquals(context.getString(R.string.pin_sent_by_sms), ShadowToast.getTextOfLatestToast());
        EditText input = verifyPin.findViewById(R.id.verify_input_pin_code);
        // Appending "9" always gives a different string, for example a PIN of 1234 becomes 12349.
        input.setText(pin + "9");
        verifyPin.findViewById(R.id.btn_verify_pin).performClick();
        assertNull(shadowOf(verifyPin).getNextStartedActivity());
        // A wrong PIN must neither start an activity nor write "verified".
        assertFalse(settings.contains("verified"));
        input.setText(pin);
        verifyPin.findViewById(R.id.btn_verify_pin).performClick();
        assertStarted(LoginActivity.class, shadowOf(verifyPin).getNextStartedActivity());
        assertTrue(settings.contains("verified"));
    }

    @Test
    public void registeredPhoneGoesStraightToLoginOrToTheCardLogin() {
        // With "verified" and "phone" already stored, VerifyActivity is expected to skip phone
        // entry as soon as it is set up.
        settings.edit().putString("verified", "01.01.2025 10:00").putString("phone", PHONE).commit();
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        assertStarted(LoginActivity.class, shadowOf(verify).getNextStartedActivity());

        // Only with_rfid is added, so the previous keys stay and the flag alone chooses the card
        // login.
        settings.edit().putBoolean("with_rfid", true).commit();
        verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        assertStarted(NfcPreActivity.class, shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void cardLoginLogsTheCardsDriverInAndRefusesAnUnknownCard() {
        settings.edit().putString("phone", PHONE).putString("client_name", "Log").commit();
        // The loop below waits while this flag is true, so it starts cleared.
        App.block_verify_nfc = false;
        ActivityController<NfcPreActivity> nfc = Robolectric.buildActivity(NfcPreActivity.class).setup();
        // newIntent delivers the tag intent as if a card had been read while the screen was in
        // front.
        nfc.newIntent(card("CARD-9999"));
        // At most 100 rounds of about 100 ms, so about 10 s.
        for (int i = 0; i < 100 && App.block_verify_nfc; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertEquals(context.getString(R.string.nfc_card_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(nfc.get()).getNextStartedActivity());

        // The same controller takes the second card, so the refused card must leave the screen
        // open.
        nfc.newIntent(card("CARD-0001"));
        assertStarted(StartActivity.class, awaitNext(nfc.get()));
        // StubServer is expected to link CARD-0001 to this driver, and the name goes both to
        // preferences and to App.USER.
        assertEquals("Max Fahrer", settings.getString("user", ""));
        assertEquals("Max Fahrer", App.USER);
    }

    @Test
    public void loginStoresTheUserAndStartsTheSync() {
        settings.edit().putString("phone", PHONE).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // Clicking with the user field still empty must not start the sync screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.login_user)).setText("Max");
        login.findViewById(R.id.btn_login).performClick();
        assertStarted(StartActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals("Max", settings.getString("user", ""));
        assertEquals("Max", App.USER);
        // App.PHONE is expected to be filled from the stored phone during login.
        assertEquals(PHONE, App.PHONE);
    }

    @Test
    public void startUpSyncFillsTheTablesAndOpensTheMainScreen() {
        settings.edit().putString("phone", PHONE).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The start-up sync runs in the background, so awaitNext waits until it opens the main
        // screen.
        assertStarted(MainActivity.class, awaitNext(start));
        // with_manifest and client_name are not seeded here, so these values are expected to come
        // from the sync.
        assertTrue(settings.getBoolean("with_manifest", false));
        assertEquals("Log", settings.getString("client_name", ""));
        assertFalse(new AppOrderStatusHelper(context).getAllOrderStatuss().isEmpty());
    }

    @Test
    public void startUpShowsNoConnectionWhenTheDriverDownloadFails() {
        String servlet = Config.DRIVERSERVLET;
        // A path StubServer does not serve makes the driver download fail, and the finally block
        // restores the static field for later tests even if an assertion fails.
        Config.DRIVERSERVLET = "/controller/Missing";
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            String message = context.getString(R.string.no_connection_to_internet);
            AlertDialog dialog = null;
            // Polls at most 200 rounds, about 20 s, and skips earlier dialogs whose message
            // differs until the latest one shows the no-connection text.
            for (int i = 0; i < 200 && (dialog == null || !message.equals(shadowOf(dialog).getMessage().toString())); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                sleep();
            }
            assertEquals(message, shadowOf(dialog).getMessage().toString());
            // After the failure the start screen must not go on to the main screen.
            assertNull(shadowOf(start).getNextStartedActivity());
        } finally {
            Config.DRIVERSERVLET = servlet;
        }
    }

    @Test
    public void refreshedTokenIsSentWithTheStoredPin() {
        settings.edit().putString("phone", PHONE).putString("pin", "4711").commit();
        // The service is only created and onNewToken is called directly; the request is read right
        // after, with no wait.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        // last takes the most recent request to that path, so older requests in the same test do
        // not matter.
        StubServer.Request request = last(Config.UPDATE_TOKEN_SERVLET);
        assertEquals("token-1", request.form("token"));
        assertEquals("4711", request.form("pin"));
        assertEquals(PHONE, request.form("phone"));
    }

    @Test
    public void mainScreenListsTheExchangedOrdersAndSearches() {
        settings.edit().putString("phone", PHONE).putString("client_name", "Log")
                .putBoolean("with_article", true).commit();
        // The exchange runs directly on the test thread before the main screen is built.
        Robolectric.buildService(ExchangeService.class).create().get().syncronizeWithServer();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.order_list);
        // StubServer is expected to hold three orders for this phone; the list is polled because
        // it may fill after setup.
        awaitCount(list, 3);
        // The query "1002" narrows the three orders down to one.
        main.onQueryTextChange("1002");
        awaitCount(list, 1);

        // Position 0 of the filtered list is order 1002, which is expected to be written to
        // "jsonShipment" and to set block_download.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertStarted(AppOrderActivity.class, intent);
        assertEquals("MainActivity", intent.getStringExtra("from"));
        assertTrue(settings.getString("jsonShipment", "").contains("\"number\":\"1002\""));
        assertTrue(App.block_download);

        // The item is taken from the real navigation menu, so its id must exist there.
        main.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_article_stocktake));
        intent = shadowOf(main).getNextStartedActivity();
        assertStarted(ScanArticleActivity.class, intent);
        assertEquals(Config.SCAN_ARTICLE_STOCKTAKE, intent.getStringExtra("actioncode"));
    }

    @Test
    public void requestedShipmentComesWithTheForcedDownload() {
        settings.edit().putString("phone", PHONE).putString("client_name", "Log")
                .putBoolean("with_shipment_request", true).commit();
        // Copies the first shipment row and gives it a new id, a new number and another phone, so
        // the normal exchange for PHONE leaves it out and the list stays at three.
        Map<String, Object> other = new LinkedHashMap<>((Map<String, Object>) StubServer.table("shipments").get(0));
        other.put("id", 1006L);
        other.put("number", "1006");
        other.put("phone", "1707654321");
        StubServer.table("shipments").add(other);
        ExchangeService exchange = Robolectric.buildService(ExchangeService.class).create().get();
        exchange.syncronizeWithServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.order_list);
        awaitCount(list, 3);

        requestShipment(main, "10");
        // The too-short "10" is refused with the missing_barcode toast.
        assertEquals(context.getString(R.string.missing_barcode), ShadowToast.getTextOfLatestToast());
        requestShipment(main, "1006");
        // Waits up to about 10 s for the background request to set "requestShipment".
        for (int i = 0; i < 100 && !settings.getBoolean("requestShipment", false); i++) sleep();
        exchange.syncronizeWithServer();
        // The next exchange must send force=1, which brings the requested order in as the fourth
        // list entry.
        assertEquals("1", last(Config.ORDERSERVLET).form("force"));
        awaitCount(list, 4);
        // Exactly one request reached the server, so the refused "10" was never sent.
        assertEquals(1, StubServer.received(Config.REQUEST_SHIPMENT_SERVLET).size());
    }

    @Test
    public void exchangeUploadsAQueuedEventAndHonoursTheDownloadBlock() {
        settings.edit().putString("phone", PHONE).putString("client_name", "Log").commit();
        AppEventHelper helper = new AppEventHelper(context);
        AppEvent event = new AppEvent();
        event.setBarcode("4711");
        event.setActioncode("SCAN_AWB_ISSUE");
        // Queues the event locally; the exchange must upload it and then empty the table.
        helper.addEvent(event);

        // With the download blocked, the exchange is expected to upload events but send nothing to
        // ORDERSERVLET.
        App.block_download = true;
        Robolectric.buildService(ExchangeService.class).create().get().syncronizeWithServer();

        assertTrue(helper.getAllEvents().isEmpty());
        assertTrue(last(Config.EVENTSERVLET).form("json").contains("\"barcode\":\"4711\""));
        assertTrue(StubServer.received(Config.ORDERSERVLET).isEmpty());
    }

    @Test
    public void aFailedExchangeIsShownOnTheErrorPage() {
        StubServer.add("shipments", "[]"); // a row the server can't read: it answers 500
        Robolectric.buildService(ExchangeService.class).create().get().syncronizeWithServer();

        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The failed exchange is expected to post notification 123457, whose content intent opens
        // the error page.
        Notification notification = shadowOf(notifications).getNotification(123457);
        ErrorInfo page = Robolectric.buildActivity(ErrorInfo.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        // The page text ends with the failing servlet path followed by the HTTP status 500.
        assertTrue(((TextView) page.findViewById(R.id.errorTextView)).getText().toString().endsWith(Config.ORDERSERVLET + " 500"));
        // Opening the error page is expected to cancel the notification.
        assertNull(shadowOf(notifications).getNotification(123457));
    }

    /** An NFC tag intent carrying the app's MIME record with the card's data. */
    private static Intent card(String data) {
        // The card text travels as a MIME record of the app's own type; getBytes uses the
        // platform's default charset.
        NdefMessage message = new NdefMessage(NdefRecord.createMime("application/de.welbevo.logistiqo", data.getBytes()));
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
    }

    private static void assertStarted(Class<? extends Activity> expected, Intent intent) {
        // A missing intent fails here first, before the class name is compared.
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** Types a barcode into the main screen's shipment request dialog and submits it. */
    private static void requestShipment(MainActivity main, String barcode) {
        // The dialog lookups below use the latest dialog, so this click must open it first.
        main.findViewById(R.id.btn_request_shipment).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_barcode)).setText(barcode);
        ShadowDialog.getLatestDialog().findViewById(R.id.submitBarcodeButton).performClick();
    }

    /** Lets background tasks finish until the activity starts the next one (at most 30 s). */
    private static Intent awaitNext(Activity activity) {
        // 300 rounds of about 100 ms give the 30 s limit; on timeout null is returned, and
        // assertStarted turns that into a failure.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            sleep();
        }
        return null;
    }

    private static void awaitCount(ListView list, int count) {
        // At most 100 rounds, about 10 s, before the count is asserted.
        for (int i = 0; i < 100 && list.getCount() != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertEquals(count, list.getCount());
    }

    private static StubServer.Request last(String path) {
        java.util.List<StubServer.Request> requests = StubServer.received(path);
        // Fails the test when nothing reached the path, instead of throwing an index error.
        assertFalse(requests.isEmpty());
        return requests.get(requests.size() - 1);
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked so that the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
