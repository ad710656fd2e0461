/*
 * Drives the manifest list, manifest, stop and scan screens and ManifestService against the stub
 * server. setUp adds a barcode type for new items and downloads statuses, transport units and
 * barcode types. download() then fetches manifests and groups, visit() opens the list and taps a
 * row, and scans arrive as DataWedge broadcasts. sync() runs one ManifestService pass on its own
 * thread, stops it once the group download was requested, and the uploads are read back from
 * StubServer. await pumps the main looper while polling, for up to about twenty seconds.
 */
package de.welbevo.logistiqo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.contentproviders.AppOrderContentProvider;
import de.welbevo.logistiqo.contentproviders.ManifestContentProvider;
import de.welbevo.logistiqo.server.ServerRule;
import de.welbevo.logistiqo.server.StubServer;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.ManifestDetailItemHelper;
import de.welbevo.logistiqo.sqllitehelper.ScanManifestItemHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;
import de.welbevo.logistiqo.sqllitetables.ScanManifestItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
import org.robolectric.util.ReflectionHelpers;

/** Manifests and groups from the stand-in server through the manifest screens and ManifestService. */
@RunWith(AppTestRunner.class)
public class ManifestTest {

    /**
     * The article barcode the stub manifests carry as goods on stops 601 and 602.
     */
    private static final String ARTICLE = "4006381333931";

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Set in setUp; the item helper below is built at field initialization, so it takes the
     * application directly.
     */
    private Context context;
    private SharedPreferences settings;
    private final ScanManifestItemHelper items = new ScanManifestItemHelper(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        settings = context.getSharedPreferences("logistiqo_preferences", 0);
        settings.edit().putString("phone", "1701234567").putString("client_name", "Log")
                .putBoolean("use_honeywell", false).commit();
        // a configuration for new items (the choice offered by ScanManifestActivity), with SLC and LLC
        Map<String, Object> receipt = null;
        // Barcode type ids come from JSON as Long, so the match is against 4L; if none matches,
        // receipt stays null and the put below throws.
        for (Object type : StubServer.table("barcodetypes")) {
            if (((Map<?, ?>) type).get("id").equals(4L)) receipt = new LinkedHashMap<>((Map<String, Object>) type);
        }
        // The copy gets id 5, code SCAN_ARTICLE_RECEIPT, type NEW, and both SLC and LLC on. It is
        // added to the server table before the barcode type download, so the app stores it; a
        // later test expects idbarcodetype 5.
        receipt.put("id", 5L);
        receipt.put("code", "SCAN_ARTICLE_RECEIPT");
        receipt.put("type", "NEW");
        receipt.put("slc", true);
        receipt.put("llc", true);
        StubServer.table("barcodetypes").add(receipt);
        String base = Config.PROTOCOL + Config.getServer2();
        // These downloads run on the test thread, so the reference data is stored before each test
        // body starts.
        new DownloadStatus(context).start(base + Config.STATUSSERVLET);
        new DownloadTransportUnit(context).start(base + Config.TRANSPORT_UNIT_PREFIX);
        new DownloadBarcodeType(context).start(base + Config.BARCODE_TYPE_SERVLET);
    }

    @Test
    public void listedSearchedRefreshedAndKeptOnNochange() {
        download();
        ManifestListActivity list = Robolectric.buildActivity(ManifestListActivity.class,
                new Intent(context, ManifestListActivity.class).putExtra("actioncode", "SCAN_IN")).setup().get();
        ListView listView = list.findViewById(R.id.manifest_list);
        // The list loads asynchronously; two manifests are expected before searching.
        await(() -> listView.getAdapter().getCount() == 2);

        // The options menu is inflated into a MenuBuilder so its search view can be driven
        // directly.
        MenuBuilder menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("G", false);
        await(() -> listView.getAdapter().getCount() == 1);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("", false);
        await(() -> listView.getAdapter().getCount() == 2);

        // NOCHANGE leaves the local rows alone, so a row deleted here stays deleted
        context.getContentResolver().delete(ManifestContentProvider.MANIFEST_URI, "_id=?", new String[]{"501"});
        download();
        await(() -> listView.getAdapter().getCount() == 1);

        // pull to refresh asks for a forced download, which brings the row back
        SwipeRefreshLayout refresh = list.findViewById(R.id.swiperefresh_manifest_group);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        download();
        await(() -> listView.getAdapter().getCount() == 2);
        // Each servlet saw three requests, "0", "0", then "1". download() always passes "0", so
        // the refresh's forcing reached the next download.
        assertEquals(List.of("0", "0", "1"), forms(Config.MANIFEST_SERVLET, "force"));
        assertEquals(List.of("0", "0", "1"), forms(Config.MANIFEST_GROUP_SERVLET, "force"));

        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_shipment, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manifestOpenedAndStopRoutedBySiteScan() {
        ((Map<String, Object>) detail(0, 1)).put("sitenumber", "S-602");
        download();
        ManifestActivity manifest = open("SCAN_OUT", 0);
        assertEquals("M-501", ((TextView) manifest.findViewById(R.id.manifest_number)).getText().toString());

        scan("S-602");
        Intent routed = shadowOf(manifest).getNextStartedActivity();
        assertEquals(ScanManifestActivity.class.getName(), routed.getComponent().getClassName());
        // The stop scan opens the scan screen for detail 602 and passes the stop's site name.
        assertEquals("602", routed.getStringExtra("idshipmentdetail"));
        assertEquals("Weser Markt KG", routed.getStringExtra("site"));

        // A barcode that is no site number stays on the manifest screen and appears as one row in
        // its barcode list.
        scan("SO1234567");
        assertEquals(1, ((ListView) manifest.findViewById(R.id.shipment_barcode_list)).getAdapter().getCount());

        shadowOf(manifest).clickMenuItem(R.id.send_mail_form);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.email_input)).setText("dispo@example.com");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit_send_mail).performClick();
        TextView answer = ShadowDialog.getLatestDialog().findViewById(R.id.server_response);
        // The reply arrives off the main thread, so the dialog's response text is awaited.
        await(() -> answer.getText().toString().startsWith("Mail sent to dispo@example.com: SCAN_OUT M-501"));
        StubServer.Request mail = StubServer.received("/controller/SendMail").get(0);
        // The mail request names manifest 501 and the group kind MANIFEST.
        assertEquals("501", mail.form("shipmentId"));
        assertEquals("MANIFEST", mail.form("group"));
    }

    @Test
    public void headerShownStopoverStartedAndOrderOpenedOnce() {
        download();
        for (int id : new int[]{1001, 1002}) {
            // Orders 1001 and 1002 are stored with a JSON body so tapping a stop can open its
            // order.
            ContentValues order = new ContentValues();
            order.put("_id", "" + id);
            order.put("number", "" + id);
            order.put("json", "{\"id\":" + id + "}");
            context.getContentResolver().insert(AppOrderContentProvider.APPORDER_URI, order);
        }
        ManifestActivity manifest = open("MANIFEST", 0);
        LinearLayout details = manifest.findViewById(R.id.manifest_details);

        // Draining the started-intent queue first means the count below only sees starts caused by
        // the tap.
        started(AppOrderActivity.class);
        details.getChildAt(1).performClick();
        // One tap on the stop starts AppOrderActivity exactly once.
        assertEquals(1, started(AppOrderActivity.class));

        manifest.findViewById(R.id.main_panel).performClick();
        // Tapping the header opens the status screen, which shows the depot HB.
        Activity status = start(shadowOf(manifest).getNextStartedActivity());
        assertEquals("HB", ((TextView) status.findViewById(R.id.manifest_to_depot)).getText().toString());

        // The fourth child of the stop list opens the stopover screen with its action button.
        details.getChildAt(3).performClick();
        Activity stopover = start(shadowOf(manifest).getNextStartedActivity());
        Button action = stopover.findViewById(R.id.btn_stopover_action);
        action.performClick();
        assertEquals(context.getString(R.string.status_will_be_change_to) + ": MANIFEST START",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming stores a MANIFEST_START event for shipment 603 and disables the button, so
        // the stop can't be started twice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AppEvent event = new AppEventHelper(context).getAllEvents().get(0);
        assertEquals("MANIFEST_START", event.getActioncode());
        assertEquals(603, (int) event.getIdShipment());
        assertFalse(action.isEnabled());

        App.block_download = true;
        // One exchange round uploads the stored event; JSON numbers read back as Long, hence 603L.
        Robolectric.setupService(ExchangeService.class).syncronizeWithServer();
        Map<String, Object> sent = (Map<String, Object>) ((List<Object>) ((Map<String, Object>)
                StubServer.received(Config.EVENTSERVLET).get(0).json()).get("nodes")).get(0);
        assertEquals("MANIFEST_START", sent.get("actioncode"));
        assertEquals(603L, sent.get("idShipment"));
    }

    @Test
    public void goodsScannedInAndOutAndUploaded() throws Exception {
        download();
        for (String actioncode : new String[]{"SCAN_IN", "SCAN_OUT"}) {
            // SCAN_IN uses the list's second row and SCAN_OUT its first, since the list for each
            // action differs.
            ManifestActivity manifest = open(actioncode, actioncode.equals("SCAN_IN") ? 1 : 0);
            scan(ARTICLE);
            ScanManifestActivity scanScreen = (ScanManifestActivity) start(shadowOf(manifest).getNextStartedActivity());
            // Submitting with the manifest's configuration closes the scan screen.
            scanScreen.getBtn_scan_submit().performClick();
            assertTrue(scanScreen.isFinishing());
            sync();
            Map<String, Object> sent = sentNode(actioncode);
            // The uploaded node's id identifies the local item, which is marked processed with the
            // matching scanned-in or scanned-out time set.
            ScanManifestItem item = items.getScanManifestItem(((Long) sent.get("id")).intValue());
            assertEquals(ARTICLE, sent.get("barcode"));
            assertEquals("601", sent.get("iddetail"));
            assertTrue(item.isProcessed());
            assertFalse((actioncode.equals("SCAN_IN") ? item.getScannedInOn() : item.getScannedOutOn()).isEmpty());
        }
    }

    @Test
    public void newItemWithConfigurationQuantityAndReference() throws Exception {
        download();
        ManifestActivity manifest = open("SCAN_IN", 1);
        // The add menu item opens the scan screen for a new item rather than for a scanned
        // article.
        shadowOf(manifest).clickMenuItem(R.id.add_shipment);
        ScanManifestActivity scanScreen = (ScanManifestActivity) start(shadowOf(manifest).getNextStartedActivity());

        scanScreen.findViewById(R.id.edit_configuration_layout).performClick();
        RadioGroup configurations = ShadowDialog.getLatestDialog().findViewById(R.id.configuration_radiobuttons);
        for (int i = 0; i < configurations.getChildCount(); i++) {
            // The radio labelled NEW is the type added in setUp.
            if (((TextView) configurations.getChildAt(i)).getText().toString().equals("NEW")) configurations.getChildAt(i).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit_configuration).performClick();

        scanScreen.findViewById(R.id.edit_article_quantity).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_qty)).setText("3");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_slc)).setText("12");
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();

        scanScreen.findViewById(R.id.edit_new_reference).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_reference)).setText("REF-NEW");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit_reference).performClick();

        // Two barcodes are processed in turn; the submit button shows only after both arrived.
        scanScreen.processContent("400100200300");
        scanScreen.processContent("B-01");
        assertEquals(View.VISIBLE, scanScreen.getBtn_scan_submit().getVisibility());
        scanScreen.getBtn_scan_submit().performClick();
        sync();
        Map<String, Object> sent = sentNode("SCAN_IN");
        // The node carries the new-item flag, reference, quantity, SLC and the id 5 of the chosen
        // configuration.
        assertEquals(true, sent.get("createnew"));
        assertEquals("REF-NEW", sent.get("customerref"));
        assertEquals("3", sent.get("quantity"));
        assertEquals("12", sent.get("slc"));
        assertEquals(5L, sent.get("idbarcodetype"));
    }

    @Test
    public void shortEkBarcodeIsTakenAsArticle() {
        download();
        ManifestActivity manifest = open("SCAN_IN", 1);
        scan(ARTICLE);
        ScanManifestActivity scanScreen = (ScanManifestActivity) start(shadowOf(manifest).getNextStartedActivity());
        // The "EK" prefix is dropped and the remaining ten digits are shown as the article.
        scanScreen.processContent("EK4001002003");
        assertEquals("4001002003", ((TextView) scanScreen.findViewById(R.id.scan_article_product)).getText().toString());
    }

    @Test
    public void goodsScannedInWhenTheConfigurationsTransportUnitIsNotStored() throws Exception {
        // Every barcode type now names transport unit 3, and the types are downloaded again; the
        // scan must still submit and upload.
        for (Object type : StubServer.table("barcodetypes")) ((Map<String, Object>) type).put("idTransportUnit", 3L);
        new DownloadBarcodeType(context).start(Config.PROTOCOL + Config.getServer2() + Config.BARCODE_TYPE_SERVLET);
        download();
        ManifestActivity manifest = open("SCAN_IN", 1);
        scan(ARTICLE);
        ScanManifestActivity scanScreen = (ScanManifestActivity) start(shadowOf(manifest).getNextStartedActivity());
        scanScreen.getBtn_scan_submit().performClick();
        assertTrue(scanScreen.isFinishing());
        sync();
        assertEquals(ARTICLE, sentNode("SCAN_IN").get("barcode"));
    }

    @Test
    public void scanScreenOfAManifestWithoutAConfigurationClosesWithAMessage() {
        // With idbarcodetype removed from every manifest, the scan screen closes at once with the
        // missing configuration message.
        for (Object m : StubServer.table("manifests")) ((Map<String, Object>) m).remove("idbarcodetype");
        download();
        ManifestActivity manifest = open("SCAN_IN", 1);
        scan(ARTICLE);
        ScanManifestActivity scanScreen = (ScanManifestActivity) start(shadowOf(manifest).getNextStartedActivity());
        assertTrue(scanScreen.isFinishing());
        assertEquals(context.getString(R.string.missing_configuration), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoStopsAddedInOneVisitAreShownStoredAndUploaded() throws Exception {
        download();
        // The controller is kept so the manifest screen can be paused and resumed after each added
        // stop.
        ActivityController<ManifestActivity> visit = visit("MANIFEST", 0);
        LinearLayout details = visit.get().findViewById(R.id.manifest_details);
        // Stops shown before adding; two more are expected afterwards.
        int shown = details.getChildCount();
        for (String site : new String[]{"Lager Nord", "Lager Sued"}) {
            shadowOf(visit.get()).clickMenuItem(R.id.add_shipment);
            Activity add = start(shadowOf(visit.get()).getNextStartedActivity());
            ((EditText) add.findViewById(R.id.edit_site)).setText(site);
            ((EditText) add.findViewById(R.id.edit_deliverynote)).setText("LS-" + site);
            add.findViewById(R.id.btn_add_shipment).performClick();
            // Pausing and resuming reloads the stop list, so each new stop appears before the next
            // is added.
            visit.pause().resume();
        }
        assertEquals(shown + 2, details.getChildCount());
        // The new stops are written into manifest 501's stored JSON, not only shown.
        android.database.Cursor row = context.getContentResolver().query(ManifestContentProvider.MANIFEST_URI,
                new String[]{"json"}, "_id=?", new String[]{"501"}, null);
        row.moveToFirst();
        String stored = row.getString(0);
        row.close();
        assertTrue(stored.contains("Lager Nord") && stored.contains("Lager Sued"));

        sync();
        Map<Object, Object> positions = new LinkedHashMap<>();
        for (StubServer.Request r : StubServer.received(Config.MANIFEST_EVENT_SERVLET)) {
            Map<String, Object> json = (Map<String, Object>) r.json();
            assertEquals("CREATE_SHIPMENT", json.get("action"));
            for (Object node : (List<Object>) json.get("nodes")) {
                assertEquals(501L, ((Map<?, ?>) node).get("idmanifest"));
                positions.put(((Map<?, ?>) node).get("name"), ((Map<?, ?>) node).get("position"));
            }
        }
        // The two stops go up as CREATE_SHIPMENT for manifest 501 at positions 4 and 5.
        assertEquals(Map.of("Lager Nord", 4L, "Lager Sued", 5L), positions);
        // Once uploaded, no manifest detail item remains unprocessed.
        assertTrue(new ManifestDetailItemHelper(context).getAllManifestDetailItemsNonProcessed().isEmpty());
    }

    @Test
    public void serviceSyncsAndGroupNotificationOpensTheGroup() throws Exception {
        // The service pass downloads by itself; notifications for group 901 and manifest 501
        // follow.
        sync();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(901) != null);
        assertNotNull(shadowOf(notifications).getNotification(501));
        open("MANIFEST", 0);

        // The saved intent of the group notification's PendingIntent targets
        // ManifestNotificationActivity, which then starts the group screen.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(901).contentIntent).getSavedIntent();
        assertEquals(ManifestNotificationActivity.class.getName(), tap.getComponent().getClassName());
        Activity group = start(shadowOf(start(tap)).getNextStartedActivity());
        assertEquals("G-901", ((TextView) group.findViewById(R.id.manifest_number)).getText().toString());
        // The group screen opens for G-901 with actioncode SCAN_IN.
        assertEquals("SCAN_IN", group.getIntent().getStringExtra("actioncode"));
    }

    @Test
    public void changedGoodsRowUpdatesTheItemOfItsOwnStop() {
        download();
        // stops 601 and 602 carry the same article at the same storage; only 602's row changes
        ((Map<String, Object>) ((List<Object>) ((Map<String, Object>) detail(0, 1)).get("goodsnodes")).get(0)).put("pieces", "5");
        // After the second download, 601 keeps 2 pieces and 602 has 5, so the change updated only
        // the item of its own stop.
        download();
        Map<String, String> pieces = new LinkedHashMap<>();
        for (ScanManifestItem item : items.getAllScanManifestItemsForIdManifest(501)) {
            // Items are keyed by their stop id so both stops' rows can be compared.
            if (item.getBarcode().equals(ARTICLE)) pieces.put(item.getIdShipmentDetail(), item.getPieces());
        }
        assertEquals(List.of("2", "5"), List.of(pieces.get("601"), pieces.get("602")));
    }

    private void download() {
        String base = Config.PROTOCOL + Config.getServer2();
        // Both downloads run synchronously on the test thread with force "0".
        new DownloadManifest(context).start(base + Config.MANIFEST_SERVLET, "0.0", "0.0", "0");
        new DownloadManifestGroup(context).start(base + Config.MANIFEST_GROUP_SERVLET, "0.0", "0.0", "0");
    }

    /** One pass of ManifestService: uploads, then both downloads; stopped once the group download is answered. */
    private void sync() throws Exception {
        // setupService creates the service; its pass runs on a worker so the test thread can keep
        // pumping the looper.
        ManifestService service = Robolectric.setupService(ManifestService.class);
        // The group request count before the pass; a higher count marks the pass as far enough
        // along to stop.
        int before = StubServer.received(Config.MANIFEST_GROUP_SERVLET).size();
        Thread pass = new Thread(() -> service.onHandleIntent(new Intent(context, ManifestService.class)));
        pass.start();
        await(() -> StubServer.received(Config.MANIFEST_GROUP_SERVLET).size() > before);
        // onDestroy ends the pass, and the wait below makes sure the thread has finished before
        // assertions run.
        service.onDestroy();
        await(() -> !pass.isAlive());
    }

    private ManifestActivity open(String actioncode, int row) {
        return visit(actioncode, row).get();
    }

    /** Opens the manifest list for an action and taps a row, then starts the ManifestActivity it asks for. */
    private ActivityController<ManifestActivity> visit(String actioncode, int row) {
        ManifestListActivity list = Robolectric.buildActivity(ManifestListActivity.class,
                new Intent(context, ManifestListActivity.class).putExtra("actioncode", actioncode)).setup().get();
        ListView listView = list.findViewById(R.id.manifest_list);
        await(() -> listView.getAdapter().getCount() > row);
        // A null view is enough for the row click; the tap queues a ManifestActivity intent.
        listView.performItemClick(null, row, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ManifestActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume; the controller is returned so callers can drive
        // further lifecycle steps.
        return Robolectric.buildActivity(ManifestActivity.class, intent).setup();
    }

    private Activity start(Intent intent) {
        try {
            // The activity class is loaded from the intent's component name, so any started screen
            // can be built the same way.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes every started intent off the queue and counts those for one activity. */
    private int started(Class<?> activity) {
        int count = 0;
        // The loop ends when the queue is empty, so it also drains intents for other activities.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) count++;
        }
        return count;
    }

    /** A scan as the DataWedge intent delivers it. */
    private void scan(String barcode) {
        // The app receives scans through this broadcast action and DataWedge's data_string extra;
        // idling runs its receiver.
        context.sendBroadcast(new Intent("com.logistiqo.ACTION").putExtra("com.symbol.datawedge.data_string", barcode));
        idle();
    }

    /**
     * Returns the server's stop row itself, so tests can change it before the next download.
     */
    private Object detail(int manifest, int detail) {
        Map<String, Object> m = (Map<String, Object>) StubServer.table("manifests").get(manifest);
        return ((List<Object>) m.get("detailnodes")).get(detail);
    }

    private List<String> forms(String path, String key) {
        List<String> values = new ArrayList<>();
        // One value per recorded request, in request order.
        for (StubServer.Request r : StubServer.received(path)) values.add(r.form(key));
        return values;
    }

    /**
     * Reads the first node of the latest manifest event upload and checks which action it was sent
     * for.
     */
    private Map<String, Object> sentNode(String action) {
        List<StubServer.Request> sent = StubServer.received(Config.MANIFEST_EVENT_SERVLET);
        Map<String, Object> json = (Map<String, Object>) sent.get(sent.size() - 1).json();
        assertEquals(action, json.get("action"));
        return (Map<String, Object>) ((List<Object>) json.get("nodes")).get(0);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) {
        // At most 400 rounds of 50 ms, about twenty seconds, then a final idle and a failing
        // assertion on timeout.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }
}
