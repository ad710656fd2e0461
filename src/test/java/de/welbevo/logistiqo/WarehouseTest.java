/*
 * Exercises the warehouse scan screens, the barcode photo, return packaging and shipment barcode
 * screens against StubServer. Barcodes go in either as intents passed to newIntent or as
 * broadcasts of the zebra action. The upload services' onHandleIntent runs on a worker thread
 * through run, and the test reads the first JSON node StubServer recorded for the servlet. setUp
 * seeds the preferences that all tests share: the zebra scanner is chosen, storage space and
 * Google location are off, and "jsonShipment" holds the first shipment row, which the warehouse
 * screens read their sender and receiver from.
 */
package de.welbevo.logistiqo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.server.ServerRule;
import de.welbevo.logistiqo.server.StubServer;
import de.welbevo.logistiqo.sqllitehelper.ScanRetourItemHelper;
import de.welbevo.logistiqo.sqllitehelper.ShipmentBarcodeHelper;
import de.welbevo.logistiqo.sqllitetables.BarcodeItem;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Warehouse scans, barcode photo, return packaging and shipment barcodes against the stand-in server. */
@RunWith(AppTestRunner.class)
public class WarehouseTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences settings;

    @Before
    public void setUp() {
        settings = context.getSharedPreferences("logistiqo_preferences", 0);
        // "jsonShipment" is written as StubServer's own JSON of its first shipments row, so its
        // values match what the server serves.
        settings.edit().putString("client_name", "Log").putString("phone", "1701234567").putString("user", "Max")
                .putBoolean("use_foxconn", false).putBoolean("use_honeywell", false).putBoolean("use_zebra", true)
                .putBoolean("use_storage_space", false).putBoolean("use_google", false)
                .putString("jsonShipment", StubServer.Json.write(StubServer.table("shipments").get(0))).commit();
    }

    @Test
    public void goodsScannedForSenderReceiverPairAreUploaded() throws Exception {
        // warehouse passes idSenderRow 11 and idReceiverRow 12, which the node below must carry.
        ActivityController<ScanWarehouseActivity> c = warehouse("COLLECTED_SCAN");
        assertEquals("Weser Markt KG", text(c.get(), R.id.scan_receiver));
        c.newIntent(dataWedge("1001-1"));

        ExchangeService exchange = Robolectric.buildService(ExchangeService.class).create().get();
        // The worker thread runs the service round while run idles the main looper, and it stops
        // waiting once EVENTSERVLET has a request.
        run(() -> exchange.onHandleIntent(null), () -> !StubServer.received(Config.EVENTSERVLET).isEmpty());
        exchange.onDestroy();
        // Takes the first request's JSON body, its "nodes" list and the first node of that list.
        Map<?, ?> node = (Map<?, ?>) ((List<?>) ((Map<?, ?>) StubServer.received(Config.EVENTSERVLET).get(0).json()).get("nodes")).get(0);
        assertEquals("1001-1", node.get("barcode"));
        assertEquals("COLLECTED_SCAN", node.get("actioncode"));
        assertEquals(11, ((Number) node.get("idSender")).intValue());
        assertEquals(12, ((Number) node.get("idReceiver")).intValue());
        // String.valueOf lets the id match whether it comes back as a number or as a string.
        assertEquals("101", String.valueOf(node.get("idcollectgoods")));
    }

    @Test
    public void waybillIsRegisteredKeptAndOpensTheGoodsScan() throws Exception {
        ActivityController<ScanWarehouseActivity> c = warehouse("COLLECTED_SCAN_WAYBILL");
        // Before a waybill is scanned, the button to go on to the goods scan is hidden.
        assertEquals(View.GONE, c.get().findViewById(R.id.btn_next_scan).getVisibility());
        c.newIntent(dataWedge("WB4711"));
        // Running the full teardown first ensures that whatever the screen stores on its way out
        // is in the preferences before they are read.
        c.pause().stop().destroy();

        // Index 1 of "detailnodes" is expected to be the receiver row, which now keeps the
        // waybill.
        JSONObject receiver = new JSONObject(settings.getString("jsonShipment", "")).getJSONArray("detailnodes").getJSONObject(1);
        assertEquals("WB4711", receiver.getString("waybill"));
        ScanWarehouseActivity again = warehouse("COLLECTED_SCAN_WAYBILL").get();
        // Reopened with the same action, the screen lists the kept waybill.
        assertEquals(1, ((ListView) again.findViewById(R.id.barcode_list)).getAdapter().getCount());
        again.findViewById(R.id.btn_next_scan).performClick();

        Intent next = shadowOf(again).getNextStartedActivity();
        // The intent the button started is used to build the item scan screen, so its extras come
        // from the warehouse screen.
        ActivityController<ScanWarehouseItemActivity> item = Robolectric.buildActivity(ScanWarehouseItemActivity.class, next).setup();
        item.newIntent(dataWedge("1001-1"));
        assertEquals(1, ((ListView) item.get().findViewById(R.id.barcode_list)).getAdapter().getCount());
    }

    @Test
    public void waybillBarcodeInTheReceiptListKeepsTheListedScans() {
        ActivityController<ScanWarehouseActivity> c = warehouse("SCAN_IN");
        c.newIntent(dataWedge("1001-1"));
        c.newIntent(dataWedge("WB4711"));
        c.pause().stop().destroy();

        // Read from a fresh screen, so the list has to come from stored data and not from the
        // destroyed one.
        ListAdapter list = ((ListView) warehouse("SCAN_IN").get().findViewById(R.id.barcode_list)).getAdapter();
        assertEquals(2, list.getCount());
        // The goods scan sits at index 1, after the waybill entry.
        assertEquals("1001-1", ((BarcodeItem) list.getItem(1)).getBarcode());
    }

    @Test
    public void issuedQuantityIsUploadedWithoutAStorageLocation() throws Exception {
        // With quantity scan-out on, a scan opens the quantity dialog instead of storing right
        // away.
        settings.edit().putBoolean("use_qty_scan_out", true).commit();
        warehouse("SCAN_OUT").newIntent(dataWedge("1001-1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.edit_qty).performClick();
        ((EditText) dialog.findViewById(R.id.edit_qty)).setText("3");
        dialog.findViewById(R.id.submitButton).performClick();

        ExchangeService exchange = Robolectric.buildService(ExchangeService.class).create().get();
        run(() -> exchange.onHandleIntent(null), () -> !StubServer.received(Config.EVENTSERVLET).isEmpty());
        exchange.onDestroy();
        Map<?, ?> node = (Map<?, ?>) ((List<?>) ((Map<?, ?>) StubServer.received(Config.EVENTSERVLET).get(0).json()).get("nodes")).get(0);
        assertEquals("3", node.get("quantity"));
        // setUp turned use_storage_space off, and the node is expected to carry "0" as its storage
        // location.
        assertEquals("0", node.get("idstoragelocation"));
    }

    @Test
    public void barcodePhotoShowsTheServersShipmentData() throws Exception {
        ActivityController<ScanWarehouseActivity> c = warehouse("SCAN_PHOTO");
        c.newIntent(dataWedge("1001-1"));

        // The photo screen is built from the intent the scan started.
        BarcodePhotoActivity photo = Robolectric.buildActivity(BarcodePhotoActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup().get();
        // The empty loop means that run only idles the main looper until the server's number
        // appears.
        run(() -> {}, () -> text(photo, R.id.number).length() > 0);
        assertEquals("SCAN_PHOTO", StubServer.received(Config.BARCODESERVLET).get(0).form("actioncode"));
        assertEquals("1001", text(photo, R.id.number));
        assertEquals("Nordhafen Handel GmbH", text(photo, R.id.sender));
        assertEquals("Weser Markt KG", text(photo, R.id.receiver));
        assertEquals("EUR pallet 1", text(photo, R.id.barcodeitem));
    }

    @Test
    public void returnPackagingIsScannedOnceWithPositionAndUploaded() throws Exception {
        // Google location plus the fine-location permission are needed before the screen is set
        // up; the fix is simulated after setup but before the scans.
        settings.edit().putBoolean("use_google", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(context, ScanRetourActivity.class).putExtra("companyCode", "NORD").putExtra("idretour", "1")
                .putExtra("idReceiverRow", 12).putExtra("addrnoSnd", "A-100").putExtra("addrnoRec", "A-200");
        ScanRetourActivity retour = Robolectric.buildActivity(ScanRetourActivity.class, intent).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.0793);
        fix.setLongitude(8.8017);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        zebra("GEB-0001");
        // A second scan of the same barcode is refused with a toast and stores no second item.
        zebra("GEB-0001");
        assertEquals("Barcode already scanned", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new ScanRetourItemHelper(context).getAllScanRetourItems().size());

        RetourService service = Robolectric.buildService(RetourService.class).create().get();
        // The round counts as finished once no unprocessed return item is left.
        run(() -> service.onHandleIntent(null), () -> new ScanRetourItemHelper(context).getAllScanRetourItemsNonProcessed().isEmpty());
        service.onDestroy();
        Map<?, ?> node = (Map<?, ?>) ((List<?>) ((Map<?, ?>) StubServer.received(Config.RETOUR_EVENT_SERVLET).get(0).json()).get("nodes")).get(0);
        assertEquals("GEB-0001", node.get("barcode"));
        // "12" comes from the idReceiverRow extra above, and the latitude comes from the simulated
        // fix.
        assertEquals("12", node.get("iddetail"));
        assertEquals("53.0793", node.get("lat"));
        // Only one upload request, since only one item was stored.
        assertEquals(1, StubServer.received(Config.RETOUR_EVENT_SERVLET).size());
    }

    @Test
    public void shipmentBarcodesAreScannedWithVehicleAndUploaded() throws Exception {
        // Problem types are fetched before the screen opens, so scanning PROBLEM_1 can show the
        // "Damaged" label.
        new DownloadProblemType(context).start(Config.PROTOCOL + Config.getServer2() + Config.PROBLEM_TYPE_SERVLET);
        ShipmentBarcodeActivity scan = Robolectric.buildActivity(ShipmentBarcodeActivity.class,
                new Intent(context, ShipmentBarcodeActivity.class).putExtra("actioncode", Config.SCAN_SHIPMENT_ISSUE)).setup().get();
        // Vehicle and container are typed in first, and the node is expected to carry both.
        type(scan, R.id.edit_vehicle, R.id.vehicle_edit, "HH-LQ 100", R.id.btn_submit_vehicle);
        type(scan, R.id.edit_container, R.id.container_edit, "C-7", R.id.btn_submit_container);
        // The problem code is scanned before the shipment barcode, and its damage label is shown
        // right away.
        zebra("PROBLEM_1");
        assertEquals("Damaged", text(scan, R.id.scan_article_damage));
        zebra("SO-1001");

        ShipmentBarcodeService service = Robolectric.buildService(ShipmentBarcodeService.class).create().get();
        run(() -> service.onHandleIntent(null), () -> new ShipmentBarcodeHelper(context).getAllShipmentBarcodeNonProcessed().isEmpty());
        service.onDestroy();
        Map<?, ?> node = (Map<?, ?>) ((List<?>) ((Map<?, ?>) StubServer.received(Config.SHIPMENT_BARCODE_SERVLET).get(0).json()).get("nodes")).get(0);
        assertEquals("SO-1001", node.get("barcode"));
        assertEquals("HH-LQ 100", node.get("vehicle"));
        assertEquals("C-7", node.get("container"));
    }

    private ActivityController<ScanWarehouseActivity> warehouse(String actioncode) {
        Intent intent = new Intent(context, ScanWarehouseActivity.class).putExtra("actioncode", actioncode)
                .putExtra("idSenderRow", 11).putExtra("idReceiverRow", 12);
        return Robolectric.buildActivity(ScanWarehouseActivity.class, intent).setup();
    }

    private static Intent dataWedge(String barcode) {
        // Delivered by newIntent rather than broadcast, with this action and extra key.
        return new Intent("de.welbevo.logistiqo.SCANLABEL").putExtra("com.motorolasolutions.emdk.datawedge.data_string", barcode);
    }

    private void zebra(String barcode) {
        // A broadcast of another action and extra key; idling runs the registered receiver before
        // the next step.
        context.sendBroadcast(new Intent("com.logistiqo.ACTION").putExtra("com.symbol.datawedge.data_string", barcode));
        shadowOf(getMainLooper()).idle();
    }

    private static void type(Activity activity, int row, int edit, String value, int submit) {
        // Clicking the row opens the input dialog, which is then taken as the latest dialog.
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(edit)).setText(value);
        dialog.findViewById(submit).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs a service loop on its own thread while the main looper idles, until done or 20 s. */
    private static void run(Runnable loop, BooleanSupplier done) throws InterruptedException {
        Thread t = new Thread(loop);
        // A daemon thread does not keep the JVM alive if the service round never returns; the
        // thread is never joined.
        t.setDaemon(true);
        t.start();
        // done is checked before each idle, and the loop gives up after 20 s; the assertion then
        // reports a round that did not finish.
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("service finished its round", done.getAsBoolean());
    }
}
