/*
 * Drives the air waybill screens end to end under Robolectric against the stub server. Each test
 * seeds the driver settings and may run a download or an ExchangeService round on a worker thread.
 * It then opens a screen through the main drawer or a direct intent and feeds it a barcode: a
 * Honeywell event, typed dialog input or a ZXing result. Finally it checks the local tables and
 * the JSON or form bodies StubServer recorded. idleUntil pumps the main looper while polling, so
 * assertions run only after both threads settle. sentEvent reads the newest upload, so it must
 * follow an exchange.
 */
package de.welbevo.logistiqo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.honeywell.aidc.BarcodeReadEvent;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.server.ServerRule;
import de.welbevo.logistiqo.server.StubServer;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.BarcodeItemHelper;
import de.welbevo.logistiqo.sqllitetables.BarcodeItem;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Air waybills: opened from the main screen's drawer, scanned through the app's input paths. */
@RunWith(AppTestRunner.class)
public class AwbTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * One application instance backs the preferences, the helpers and every activity and service
     * the tests build.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests override keys through this same preferences file, so a screen built afterwards sees
     * the change.
     */
    private SharedPreferences settings;

    @Before
    public void driver() {
        // Mode 0 is MODE_PRIVATE; the file name must match the one the app reads, or the seeded
        // driver profile is invisible to it.
        settings = context.getSharedPreferences("logistiqo_preferences", 0);
        // commit() writes synchronously, so the profile and both feature flags are stored before
        // any activity is created; tests only add or override keys on top of this.
        settings.edit().putString("phone", "1701234567").putString("client_name", "Log")
                .putString("vehicle", "HH-LQ 100").putString("user", "Max")
                .putBoolean("with_airwaybill", true).putBoolean("with_warehouse", true).commit();
    }

    @Test
    public void listFilledByExchangeSearchedAndIssueScanUploaded() {
        // This first exchange round downloads the shipments the issue list shows; without it the
        // list stays empty and the wait below times out.
        exchange();
        AwbIssueActivity issue = (AwbIssueActivity) open(R.id.nav_awb_issue, AwbIssueActivity.class);
        ListView list = issue.findViewById(R.id.barcode_list);
        // The list fills asynchronously, so its two rows are awaited rather than read at once.
        idleUntil(() -> list.getCount() == 2);

        Toolbar bar = issue.findViewById(R.id.action_bar);
        // The search field is the action view of the toolbar's search item; setQuery with submit
        // false only triggers the text filter.
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.search).getActionView();
        search.setQuery("176", false);
        // Only one of the two waybills matches "176", so the filtered list drops from 2 to 1.
        idleUntil(() -> list.getCount() == 1);
        assertEquals("176-98765432", text(row(list, 0), R.id.awb_number));

        // The scan button opens the input method dialog; submitting it with its default choice
        // comes before the Honeywell event is delivered.
        issue.findViewById(R.id.btn_scan_item).performClick();
        submit(ShadowDialog.getLatestDialog());
        issue.onBarcodeEvent(new BarcodeReadEvent(this, "176-98765432"));
        idle();
        // A second round uploads the stored scan, and sentEvent then reads its node from the last
        // event request.
        exchange();
        assertEquals("SCAN_AWB_ISSUE", sentEvent().get("actioncode"));
        assertEquals("176-98765432", sentEvent().get("barcode"));
    }

    @Test
    public void scanOnTheIssueScreenOpenedForAwbRegistrationIsStoredAsThat() {
        // A direct intent with actioncode SCAN_AWB reuses the issue screen for registration
        // instead of issue.
        Intent intent = new Intent(context, AwbIssueActivity.class).putExtra("actioncode", "SCAN_AWB");
        AwbIssueActivity screen = Robolectric.buildActivity(AwbIssueActivity.class, intent).setup().get();
        screen.onBarcodeEvent(new BarcodeReadEvent(this, "176-98765432"));
        idle();
        // Index 0 is valid because this is the only event stored in this test.
        assertEquals("SCAN_AWB", new AppEventHelper(context).getAllEvents().get(0).getActioncode());
    }

    @Test
    public void podStoredAndUploaded() {
        // Statuses are downloaded first; runInBackground blocks until the worker thread ends.
        runInBackground(() -> new DownloadStatus(context).start(Config.PROTOCOL + Config.getServer2() + Config.STATUSSERVLET));
        exchange();
        AwbIssueActivity issue = (AwbIssueActivity) open(R.id.nav_awb_issue, AwbIssueActivity.class);
        ListView list = issue.findViewById(R.id.barcode_list);
        idleUntil(() -> list.getCount() == 2);
        // The click passes row 1's position and id; the intent it starts is taken from the shadow
        // to build AwbActivity.
        list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
        AwbActivity awb = Robolectric.buildActivity(AwbActivity.class,
                shadowOf(issue).getNextStartedActivity()).setup().get();
        assertEquals("020-12345675", text(awb, R.id.app_awb_number));
        assertEquals("12.05.2025", text(awb, R.id.app_awb_date));
        // The waybill has exactly one detail row in the downloaded data.
        assertEquals(1, ((ViewGroup) awb.findViewById(R.id.app_awb_detail_view)).getChildCount());

        awb.findViewById(R.id.btn_awb_pod).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog text is the status prefix, ": ", and the DELIVERED label upper-cased.
        assertEquals(context.getString(R.string.status_will_be_change_to) + ": "
                + context.getString(R.string.status_DELIVERED).toUpperCase(), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        exchange();
        Map<?, ?> event = sentEvent();
        assertEquals("DELIVERED_AWB", event.get("actioncode"));
        // JSON numbers come back from the stub as Long, hence 1004L rather than an int.
        assertEquals(1004L, event.get("idShipment"));
        assertEquals("020-12345675", event.get("number"));
    }

    @Test
    public void awbAndWarehouseReceiptWithStorageLocation() {
        // Storage locations must be stored before use_storage_space is switched on, so the
        // location dialog has choices.
        runInBackground(() -> new DownloadStorageLocation(context)
                .start(Config.PROTOCOL + Config.getServer2() + Config.STORE_LOC_SERVLET));
        settings.edit().putBoolean("use_storage_space", true).commit();

        Activity receipt = open(R.id.nav_awb_receipt, AwbReceiptActivity.class);
        // Typing a waybill number stores it under awb_number and reveals the next button.
        type(receipt, "020-12345675");
        assertEquals("020-12345675", settings.getString("awb_number", ""));
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.btn_scan_awb_next).getVisibility());

        // its SCAN_IN mode has no opener now (the main screen's warehouse receipt is ScanWarehouseActivity)
        Activity warehouse = Robolectric.buildActivity(AwbReceiptActivity.class,
                new Intent(context, AwbReceiptActivity.class).putExtra("actioncode", "SCAN_IN")).setup().get();
        // With use_storage_space on, a package scanned in SCAN_IN mode opens the storage location
        // dialog.
        type(warehouse, "PCS-0001");
        Dialog storage = ShadowDialog.getLatestDialog();
        RadioGroup locations = storage.findViewById(R.id.driver_radiobuttons);
        // Three choices are offered; the second is picked, and the stored item below records its
        // name A-02 and id "2".
        assertEquals(3, locations.getChildCount());
        locations.getChildAt(1).performClick();
        storage.findViewById(R.id.submitButton).performClick();

        List<BarcodeItem> items = new BarcodeItemHelper(context).getAllBarcodeItems(true, "SCAN_IN", "020-12345675");
        assertEquals(1, items.size());
        assertEquals("A-02", items.get(0).getStorageLocation());
        assertEquals("2", items.get(0).getIdStorageLocation());
        assertEquals("Log", items.get(0).getClient());
        assertEquals(1, ((ListView) warehouse.findViewById(R.id.barcode_list)).getCount());

        exchange();
        // Scan-in items go to their own servlet, not the event servlet, with the location in each
        // node.
        Map<?, ?> scans = (Map<?, ?>) StubServer.received(Config.SCAN_IN_EVENT_SERVLET).get(0).json();
        assertEquals("A-02", ((Map<?, ?>) ((List<?>) scans.get("nodes")).get(0)).get("storagelocation"));
        // After the upload the item's processed flag reads the string "true".
        assertEquals("true", new BarcodeItemHelper(context).getBarcodeItem(items.get(0).getId()).getProcessed());
    }

    @Test
    public void warehouseReceiptLooksUpTheBarcodeAndUploads() {
        // The waybill number is preset so the next button works without typing; use_honeywell off
        // sends scans to the camera path.
        settings.edit().putString("awb_number", "020-12345675").putBoolean("use_honeywell", false).commit();
        Activity receipt = open(R.id.nav_awb_receipt, AwbReceiptActivity.class);
        receipt.findViewById(R.id.btn_scan_awb_next).performClick();
        Intent next = shadowOf(receipt).getNextStartedActivity();
        assertEquals("SCAN_AWB_WAREHOUSE_RECEIPT", next.getStringExtra("actioncode"));
        AwbReceiptWarehouseActivity warehouse = Robolectric.buildActivity(AwbReceiptWarehouseActivity.class, next).setup().get();

        // Registering a package under this name lets the app find a ZXing scanner to launch.
        PackageInfo zxing = new PackageInfo();
        zxing.packageName = "com.google.zxing.client.android";
        shadowOf(context.getPackageManager()).installPackage(zxing);
        warehouse.findViewById(R.id.btn_scan_item).performClick();
        submit(ShadowDialog.getLatestDialog());
        Intent scan = shadowOf(warehouse).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The result arrives as SCAN_RESULT, as a ZXing scan returns it, and reaches the
        // activity's result handler.
        shadowOf(warehouse).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "020-12345675-1"));
        idle();

        // The scanned barcode is first looked up by a form post carrying the actioncode and the
        // barcode.
        StubServer.Request lookup = StubServer.received(Config.BARCODESERVLET).get(0);
        assertEquals("SCAN_AWB_WAREHOUSE_RECEIPT", lookup.form("actioncode"));
        assertEquals("020-12345675-1", lookup.form("barcode"));
        View row = row(warehouse.findViewById(R.id.barcode_list), 0);
        assertEquals("020-12345675", text(row, R.id.number));
        // The lookup answer fills the row with the waybill number and receiver.
        assertEquals("Weser Markt KG", text(row, R.id.receiver));

        exchange();
        Map<?, ?> event = sentEvent();
        assertEquals("SCAN_AWB_WAREHOUSE_RECEIPT", event.get("actioncode"));
        assertEquals("020-12345675", event.get("awb"));
        assertEquals("020-12345675-1", event.get("barcode"));
    }

    @Test
    public void rememberedTypedInputAndTooShortBarcodeRefused() {
        // With awb_number preset, the warehouse screen can be built directly with its actioncode.
        settings.edit().putString("awb_number", "020-12345675").commit();
        Intent intent = new Intent(context, AwbReceiptWarehouseActivity.class).putExtra("actioncode", "SCAN_AWB_WAREHOUSE_RECEIPT");
        Activity first = Robolectric.buildActivity(AwbReceiptWarehouseActivity.class, intent).setup().get();
        first.findViewById(R.id.btn_scan_item).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ((RadioButton) choice.findViewById(R.id.cb_input)).setChecked(true);
        ((CheckBox) choice.findViewById(R.id.cb_save_input)).setChecked(true);
        // Checking "save input" makes the typed-input choice remembered; the barcode dialog that
        // follows is dismissed unused.
        submit(choice);
        ShadowDialog.getLatestDialog().dismiss();

        // A fresh screen with the same intent skips the method dialog because the choice was
        // saved, so the latest dialog is the barcode input.
        Activity again = Robolectric.buildActivity(AwbReceiptWarehouseActivity.class, intent).setup().get();
        again.findViewById(R.id.btn_scan_item).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_barcode)).setText("AB");
        submit(input);

        // The refusal shows a toast and neither stores an item nor sends a lookup.
        assertEquals(context.getString(R.string.missing_barcode), ShadowToast.getTextOfLatestToast());
        assertTrue(new BarcodeItemHelper(context).getBarcodeItemsByBarcode("AB").isEmpty());
        assertTrue(StubServer.received(Config.BARCODESERVLET).isEmpty());
    }

    /** Opens a drawer item of the main screen and starts the screen it asks for. */
    private Activity open(int navId, Class<? extends Activity> screen) {
        // MainActivity is set up fully so its drawer exists; the selected item only queues an
        // intent, which is then started here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(navId));
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Chooses typed input in the method dialog and types the barcode. */
    private void type(Activity activity, String barcode) {
        // The method dialog comes first; choosing typed input opens a second dialog for the
        // barcode itself.
        activity.findViewById(R.id.btn_scan_item).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ((RadioButton) choice.findViewById(R.id.cb_input)).setChecked(true);
        submit(choice);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_barcode)).setText(barcode);
        submit(input);
    }

    /**
     * Idling after the click runs handlers posted to the main looper, such as the next dialog or a
     * database write.
     */
    private static void submit(Dialog dialog) {
        dialog.findViewById(R.id.submitBarcodeButton).performClick();
        idle();
    }

    /** One round of the exchange: events up, shipments down. */
    private void exchange() {
        // The service is created but never started; its sync method is called directly on a worker
        // thread.
        ExchangeService service = Robolectric.buildService(ExchangeService.class).create().get();
        runInBackground(service::syncronizeWithServer);
    }

    /**
     * Reads the last node of the last event request; it throws if no event upload was recorded.
     */
    private Map<?, ?> sentEvent() {
        List<StubServer.Request> sent = StubServer.received(Config.EVENTSERVLET);
        Map<?, ?> json = (Map<?, ?>) sent.get(sent.size() - 1).json();
        List<?> nodes = (List<?>) json.get("nodes");
        return (Map<?, ?>) nodes.get(nodes.size() - 1);
    }

    /**
     * The worker runs off the main thread, while the test thread keeps pumping the looper so work
     * the worker posts there can still run.
     */
    private static void runInBackground(Runnable work) {
        Thread thread = new Thread(work);
        thread.start();
        idleUntil(() -> !thread.isAlive());
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void idleUntil(BooleanSupplier done) {
        // At most 200 rounds of 50 ms, about ten seconds; a final idle and assertion turn a
        // timeout into a test failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue(done.getAsBoolean());
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, independent of the list's
        // layout.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
