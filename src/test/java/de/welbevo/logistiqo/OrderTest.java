/*
 * Runs the order screens end to end under Robolectric, each test changing the StubServer shipment
 * table, syncing it in through ExchangeService and opening one order from MainActivity's filtered
 * list. Each screen is reached by reading the next started intent from the previous screen's
 * shadow and building that activity, and finished screens hand their result back through
 * returnResult. Uploads leave on background threads or through IntentService loops, so event,
 * await and loop poll the server's request log or a helper's non-processed list, idling the main
 * looper between 100 ms sleeps for at most 300 rounds. referenceData stores the phone and client
 * name and loads drivers, statuses, shipment types, transport units and problem types before every
 * test.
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
import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.contentproviders.AppOrderContentProvider;
import de.welbevo.logistiqo.server.ServerRule;
import de.welbevo.logistiqo.server.StubServer;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.CheckboxDetailHelper;
import de.welbevo.logistiqo.sqllitehelper.ImageItemHelper;
import de.welbevo.logistiqo.sqllitehelper.PalletExchangeItemHelper;
import de.welbevo.logistiqo.sqllitehelper.PaymentItemHelper;
import de.welbevo.logistiqo.sqllitehelper.StatusItemHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;
import de.welbevo.logistiqo.sqllitetables.CheckboxDetail;
import de.welbevo.logistiqo.sqllitetables.PalletExchangeItem;

/**
 * The order jobs against the stand-in server, each reached from the main screen's order
 * list, and the rules they rest on: the status mapping of a returned screen, the pallet and waybill
 * checks.
 */
@RunWith(AppTestRunner.class)
public class OrderTest {

    /**
     * Saved as the phone setting in referenceData and written into MULTI_STOP; the payment upload
     * must carry it back as createdby, and the status and image senders are handed it directly.
     */
    private static final String PHONE = "1701234567";

    /** Two senders and two receivers, two services, no pallets. */
    private static final String MULTI_STOP = "{\"id\":1501,\"number\":\"1501\",\"shipmentIds\":\"1501\","
            + "\"client\":\"Log\",\"clientId\":1,\"phone\":\"" + PHONE + "\",\"statuscode\":\"ASSIGNED\","
            + "\"statusdesc\":\"color:#ffffff;background-color:#1e88e5\",\"companyName\":\"Elbe Handel\","
            + "\"customerReference\":\"PO-1501\",\"loadon\":\"12.05.2025\",\"unloadon\":\"13.05.2025\","
            + "\"type\":\"DELIVERY\",\"typetext\":\"\",\"retour\":false,\"pallet\":false,\"manager\":false,"
            + "\"idshipmenttype\":1,\"directory\":\"2025/1501\",\"year\":\"2025\",\"detailnodes\":["
            + stop(51, 1, "Lager Nord") + "," + stop(52, 1, "Lager Sued") + ","
            + stop(53, 2, "Markt Ost") + "," + stop(54, 2, "Markt West") + "],\"goodsnodes\":[],"
            + "\"servicenodes\":[{\"id\":1,\"service\":\"Transport\"},{\"id\":2,\"service\":\"Lift\"}],"
            + "\"surchargenodes\":[]}";

    /**
     * As a JUnit rule it wraps every test method; the tests reach the server's shipment table and
     * request log only through StubServer's static methods, never through this field.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The one application context behind every helper, content resolver and settings read below,
     * so screens and assertions see the same databases and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the assertions read keys such as jsonShipment and
     * stocktake_damage_report from this file, so the screens must write to the same file name.
     */
    private final SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", 0);

    /**
     * Runs before every test, so each test starts from freshly downloaded reference data and its
     * own FileProvider roots.
     */
    @Before
    public void referenceData() throws Exception {
        // FileProvider keeps the storage roots of the first test in a static cache; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it must be made accessible before the map can be
        // read and cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // one shared storage as on a device: Robolectric puts Downloads outside the storage directory
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Granting fine location up front means any permission check for it on the order screens
        // already passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // commit writes synchronously, so phone and client name are stored before the downloads
        // below and any screen read them.
        settings.edit().putString("phone", PHONE).putString("client_name", "Log").commit();
        // Every reference download URL is this protocol plus server, followed by the servlet path
        // from Config.
        String base = Config.PROTOCOL + Config.getServer2();
        // Only the driver download's boolean result is asserted; the four downloads after it are
        // started without checking their outcome.
        assertTrue(new DownloadDriver(context).start(base + Config.DRIVERSERVLET));
        new DownloadStatus(context).start(base + Config.STATUSSERVLET);
        new DownloadShipmentType(context).start(base + Config.SHIPMENTTYPE_SERVLET);
        new DownloadTransportUnit(context).start(base + Config.TRANSPORT_UNIT_PREFIX);
        new DownloadProblemType(context).start(base + Config.PROBLEM_TYPE_SERVLET);
    }

    @Test
    public void statusButtonSendsItsEvent() throws Exception {
        // Shipment 1001 must already be in the server's shipments table, because open fails unless
        // exactly one list row matches.
        AppOrderActivity order = open("1001");
        order.findViewById(R.id.btn_accept).performClick();
        // Confirms the status change in the dialog the accept button opens; without this click no
        // event is sent.
        yes();
        JSONObject status = event("changeStatusValue", "ACCEPTED");
        assertEquals(1001, status.getInt("idShipment"));
        assertEquals(label("ACCEPTED"), statusName(order));
        assertFalse(order.findViewById(R.id.btn_accept).isEnabled());
        // The content provider row is checked only after the status queue is empty, so the stored
        // JSON shows the state after the upload finished.
        await(() -> new StatusItemHelper(context).getAllStatusItemsNonProcessed().isEmpty());
        // Selects the stored order row by _id and reads only its json column.
        Cursor row = context.getContentResolver().query(AppOrderContentProvider.APPORDER_URI,
                new String[]{"json"}, "_id=?", new String[]{"1001"}, null);
        assertTrue(row.moveToFirst());
        assertEquals("ACCEPTED", new JSONObject(row.getString(0)).getString("statuscode"));
        row.close();
    }

    @Test
    public void driverIsAssignedThroughTheServiceChoice() throws Exception {
        // Only this copy of MULTI_STOP sets manager to true; the other test adds it unchanged, so
        // the assign driver path is tried with manager set.
        StubServer.add("shipments", MULTI_STOP.replace("\"manager\":false", "\"manager\":true"));
        AppOrderActivity order = open("1501");
        order.findViewById(R.id.btn_assign_driver).performClick();
        SelectServiceActivity services = next(SelectServiceActivity.class, order);
        // The service choices use their service id as view id, so id 2 picks the second service
        // node, which the upload must return as idService 2.
        services.findViewById(2).performClick();
        services.findViewById(R.id.btn_service_next).performClick();
        SelectDriverActivity drivers = next(SelectDriverActivity.class, services);
        // Driver rows are also found by id; id 2 must come back as idDriver 2 in the event node.
        drivers.findViewById(2).performClick();
        drivers.findViewById(R.id.btn_driver_next).performClick();
        AssignDriverActivity assign = next(AssignDriverActivity.class, drivers);
        assertEquals("Erika Kurier", text(assign, R.id.app_order_assign_driver));
        assign.findViewById(R.id.btn_driver_ok).performClick();
        yes();

        // The assignment is only saved locally until an explicit sync sends it, so the last
        // EVENTSERVLET request is read after this call.
        Robolectric.buildService(ExchangeService.class).create().get().syncronizeWithServer();
        JSONObject event = new JSONObject(last(Config.EVENTSERVLET).form("json")).getJSONArray("nodes").getJSONObject(0);
        assertEquals("ASSIGNED", event.getString("actioncode"));
        assertEquals(1501, event.getInt("idShipment"));
        assertEquals(2, event.getInt("idDriver"));
        assertEquals(2, event.getInt("idService"));
        assertEquals(2, event.getInt("idSubcontractor"));
    }

    @Test
    public void collectWithSignAndPhotoEndsCollected() throws Exception {
        // Without palletnodes the OK button is not held back by a missing pallet exchange, the
        // check palletExchangeIsRecordedAndUploadedAndOkWaitsForIt runs into.
        shipment(1001).remove("palletnodes");
        AppOrderActivity order = open("1001");
        order.findViewById(R.id.btn_collected).performClick();
        // The started intent is kept rather than consumed by next, because returnResult needs it
        // later as the request to answer.
        Intent toExtras = shadowOf(order).getNextStartedActivity();
        AppOrderExtrasActivity extras = build(AppOrderExtrasActivity.class, toExtras);

        extras.findViewById(R.id.btn_action_sign).performClick();
        Intent toSign = shadowOf(extras).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), toSign.getComponent().getClassName());
        // Row 11 is the sender detail of shipment 1001; the pallet upload in another test also
        // reports iddetail 11 for COLLECTED.
        assertEquals(11, toSign.getIntExtra("idSenderRow", 0));

        // The capture intent must resolve to some activity, otherwise no camera intent is started
        // and getNextStartedActivity would find nothing.
        installCamera();
        extras.findViewById(R.id.btn_photo).performClick();
        Intent capture = shadowOf(extras).getNextStartedActivity();
        assertEquals("de.welbevo.logistiqo.fileprovider",
                ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // The screen reads the photo from currentPhotoPath once RESULT_OK comes back, so a real
        // JPEG must be written there first, as a camera would.
        jpeg(new File(extras.currentPhotoPath));
        shadowOf(extras).receiveResult(capture, Activity.RESULT_OK, null);
        JSONObject photo = event("image_type", "PHOTO");
        assertEquals("COLLECTED", photo.getString("action_code"));
        // After a successful upload the captured file no longer exists at its path.
        assertFalse(new File(extras.currentPhotoPath).exists());

        // OK confirms COLLECTED; the extras screen then finishes, and its result is passed back to
        // update the order screen.
        extras.findViewById(R.id.btn_ok).performClick();
        yes();
        assertEquals(1001, event("changeStatusValue", "COLLECTED").getInt("idShipment"));
        // Passing back the extras result updates the order screen's status name to COLLECTED.
        returnResult(order, toExtras, extras);
        assertEquals(label("COLLECTED"), statusName(order));
    }

    @Test
    public void deliverEndsInProofOfDelivery() throws Exception {
        shipment(1001).remove("palletnodes");
        AppOrderActivity order = open("1001");
        order.findViewById(R.id.btn_delivered).performClick();
        Intent toExtras = shadowOf(order).getNextStartedActivity();
        AppOrderExtrasActivity extras = build(AppOrderExtrasActivity.class, toExtras);
        extras.findViewById(R.id.btn_ok).performClick();
        yes();
        // The call's return value is unused; it only waits until a POD status upload arrives and
        // fails otherwise.
        event("changeStatusValue", "POD");
        returnResult(order, toExtras, extras);
        assertEquals(label("POD"), statusName(order));
        // After POD the deliver button stays disabled, matching
        // returnedStatusIsShownAndSetsTheButtons, where only PROBLEM enables collection again.
        assertFalse(order.findViewById(R.id.btn_delivered).isEnabled());
    }

    @Test
    public void senderAndReceiverAreChosenAmongSeveralStops() throws Exception {
        StubServer.add("shipments", MULTI_STOP);
        AppOrderActivity order = open("1501");
        // With two receiver stops (53 and 54) the at gate button goes to SelectReceiverActivity
        // first instead of changing the status at once.
        order.findViewById(R.id.btn_atgate_delivery).performClick();
        Intent toReceiver = shadowOf(order).getNextStartedActivity();
        SelectReceiverActivity receiver = build(SelectReceiverActivity.class, toReceiver);
        // Stop views use their detail id as view id, so 54 picks the second receiver, which the
        // stored event must name as idReceiver 54.
        receiver.findViewById(54).performClick();
        receiver.findViewById(R.id.btn_receiver_next).performClick();
        yes();
        // The local event table is read directly; index 0 is the first stored event, here the at
        // gate one.
        AppEvent event = new AppEventHelper(context).getAllEvents().get(0);
        assertEquals("ATGATEDELIVERY", event.getActioncode());
        assertEquals(54, event.getIdReceiver().intValue());
        returnResult(order, toReceiver, receiver);
        assertEquals(label("ATGATEDELIVERY"), statusName(order));

        order.findViewById(R.id.btn_delivered).performClick();
        AppOrderExtrasActivity extras = next(AppOrderExtrasActivity.class, order);
        // With several stops the pallet button asks for sender then receiver before the pallet
        // screen, which gets both row ids and DELIVERED as action code.
        extras.findViewById(R.id.btn_pallets).performClick();
        SelectSenderActivity sender = next(SelectSenderActivity.class, extras);
        sender.findViewById(51).performClick();
        sender.findViewById(R.id.btn_sender_next).performClick();
        receiver = next(SelectReceiverActivity.class, sender);
        receiver.findViewById(53).performClick();
        receiver.findViewById(R.id.btn_receiver_next).performClick();
        Intent toPallets = shadowOf(receiver).getNextStartedActivity();
        assertEquals(PalletExchangeActivity.class.getName(), toPallets.getComponent().getClassName());
        assertEquals(51, toPallets.getIntExtra("idSenderRow", 0));
        assertEquals(53, toPallets.getIntExtra("idReceiverRow", 0));
        assertEquals("DELIVERED", toPallets.getStringExtra("actioncode"));
    }

    @Test
    public void signatureIsUploadedAsAnImageItem() throws Exception {
        shipment(1001).remove("palletnodes");
        AppOrderActivity order = open("1001");
        order.findViewById(R.id.btn_delivered).performClick();
        AppOrderExtrasActivity extras = next(AppOrderExtrasActivity.class, order);
        extras.findViewById(R.id.btn_action_sign).performClick();
        SignActivity sign = next(SignActivity.class, extras);
        // the folder ManifestService makes at start
        new File(Environment.getExternalStorageDirectory(), "Logistiqo").mkdirs();
        // Submit starts disabled and is used only after a stroke is drawn and a signer name
        // entered.
        View submit = sign.findViewById(R.id.btn_submit_sign);
        assertFalse(submit.isEnabled());
        // A down at (20,20) and an up 10 ms later at (200,120) draw one stroke on the signature
        // view.
        sign.mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        sign.mv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200, 120, 0));
        ((EditText) sign.findViewById(R.id.col_signedby)).setText("Herr Lange");
        submit.performClick();
        yes();

        JSONObject image = event("image_type", "SIGN");
        assertEquals("Herr Lange", image.getString("signby"));
        assertEquals("DELIVERED", image.getString("action_code"));
        // Row 12 is the receiver detail of shipment 1001, chosen without a selection screen
        // because that shipment has a single receiver.
        assertEquals(12, image.getInt("idReceiver"));
        // The image field holds the signature as Base64; bytes 1 to 3 of a PNG file are the ASCII
        // letters PNG, which shows the upload is PNG encoded.
        byte[] png = java.util.Base64.getDecoder().decode(image.getString("image"));
        assertEquals("PNG", new String(png, 1, 3));
        // The image queue must empty, meaning the image item was marked processed after upload.
        await(() -> new ImageItemHelper(context).getAllImageItemsNonProcessed().isEmpty());
    }

    @Test
    public void cashPaymentIsUploaded() throws Exception {
        AppOrderActivity order = open("1001");
        order.findViewById(R.id.btn_delivered).performClick();
        AppOrderExtrasActivity extras = next(AppOrderExtrasActivity.class, order);
        extras.findViewById(R.id.btn_cash).performClick();
        PaymentActivity payment = next(PaymentActivity.class, extras);
        // The payment screen starts with unpaid checked, so picking paid is a real change before
        // confirming.
        assertTrue(((RadioButton) payment.findViewById(R.id.radioUnpaid)).isChecked());
        payment.findViewById(R.id.radioPaid).performClick();
        payment.findViewById(R.id.btnConfirm).performClick();

        PaymentService service = Robolectric.buildService(PaymentService.class).create().get();
        PaymentItemHelper payments = new PaymentItemHelper(context);
        // PaymentService sends queued payments from onHandleIntent, so it runs on its own thread
        // until the queue is empty and then is stopped.
        loop(service, () -> service.onHandleIntent(null), () -> payments.getAllPaymentItemsNonProcessed().isEmpty());
        // The last request to the payment servlet carries a nodes array; its first node is the
        // payment just confirmed.
        JSONObject node = new JSONObject(last(Config.PAYMENT_EVENT_SERVICE).form("json")).getJSONArray("nodes").getJSONObject(0);
        assertEquals("PAID", node.getString("code"));
        assertEquals(1001, node.getInt("idShipment"));
        assertEquals(PHONE, node.getString("createdby"));
    }

    @Test
    public void palletExchangeIsRecordedAndUploadedAndOkWaitsForIt() throws Exception {
        AppOrderActivity order = open("1001");
        order.findViewById(R.id.btn_collected).performClick();
        AppOrderExtrasActivity extras = next(AppOrderExtrasActivity.class, order);
        // Shipment 1001 keeps its palletnodes here, so OK is refused with the missing pallet
        // exchange message until one is saved.
        extras.findViewById(R.id.btn_ok).performClick();
        assertTrue(message().contains(context.getString(R.string.missing_pallet_exchange)));

        extras.findViewById(R.id.btn_pallets).performClick();
        PalletExchangeActivity pallets = next(PalletExchangeActivity.class, extras);
        ((EditText) pallets.findViewById(R.id.pallet_exchange_submitted)).setText("2");
        ((EditText) pallets.findViewById(R.id.pallet_exchange_obtained)).setText("1");
        // Saving 2 given and 1 taken adds one row to the list, and the pallet service later
        // uploads it as qtyout 2 and qtyin 1.
        pallets.findViewById(R.id.btn_pallet_exchange_save).performClick();
        assertEquals(1, ((ListView) pallets.findViewById(R.id.pallet_exchange_list)).getCount());

        PalletExchangeService service = Robolectric.buildService(PalletExchangeService.class).create().get();
        PalletExchangeItemHelper items = new PalletExchangeItemHelper(context);
        // The pallet service runs on a thread until every pallet item is processed; only then is
        // the uploaded node read.
        loop(service, () -> service.onHandleIntent(null), () -> items.getAllPalletExchangeItemsNonProcessed().isEmpty());
        JSONObject node = new JSONObject(last(Config.PALLET_EXCHANGE_EVENT_SERVICE).form("json")).getJSONArray("nodes").getJSONObject(0);
        assertEquals("EUR pallet", node.getString("unit"));
        assertEquals(2, node.getInt("qtyout"));
        assertEquals(1, node.getInt("qtyin"));
        assertEquals(11, node.getInt("iddetail"));
        assertEquals("COLLECTED", node.getString("actioncode"));

        // With 2 pallets given, the planned exchange is met, so OK now reaches the status
        // confirmation instead of the warning.
        extras.findViewById(R.id.btn_ok).performClick();
        assertTrue(message().startsWith(context.getString(R.string.status_will_be_change_to)));
    }

    @Test
    public void problemIsReported() throws Exception {
        AppOrderActivity order = open("1001");
        order.findViewById(R.id.btn_problem).performClick();
        Intent toProblem = shadowOf(order).getNextStartedActivity();
        AppOrderProblemActivity problem = build(AppOrderProblemActivity.class, toProblem);
        EditText text = problem.findViewById(R.id.problem_text);
        // Problem types use their id as view id; picking type 3 makes the description field
        // visible and is uploaded as changeProblemTypeStatus 3.
        problem.findViewById(3).performClick();
        assertEquals(View.VISIBLE, text.getVisibility());
        text.setText("Rampe gesperrt");
        problem.findViewById(R.id.btn_problem_send).performClick();
        yes();
        JSONObject status = event("changeStatusValue", "PROBLEM");
        assertEquals(3, status.getInt("changeProblemTypeStatus"));
        assertEquals("Rampe gesperrt", status.getString("changeProblemDescription"));
        returnResult(order, toProblem, problem);
        assertEquals(label("PROBLEM"), statusName(order));
    }

    @Test
    public void goodsRowShowsItsPhotoForEditing() throws Exception {
        // The archive file name carries the shipment number 1001 and goods id 101, which the row
        // screen uses to find its photo; the test only needs the file at this path.
        File photo = new File(Environment.getExternalStorageDirectory(), "Logistiqo/Archive/art_p_SH2025_1001_CL1_DT12052025_100000_ID101.jpg");
        photo.getParentFile().mkdirs();
        jpeg(photo);
        AppOrderActivity order = open("1001");
        // Goods rows are searched by the text they show, as their position within the details list
        // is not fixed.
        click(order.findViewById(R.id.app_order_details), "Kaffee 1kg");
        ShipmentArticleActivity goods = next(ShipmentArticleActivity.class, order);
        ListView list = goods.findViewById(R.id.shipmentarticle_list);
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        ShipmentArticleRowActivity row = next(ShipmentArticleRowActivity.class, goods);
        assertEquals("Kaffee 1kg", text(row, R.id.article_name1));

        // The first child of image_layout is the container holding one thumbnail for each found
        // photo; exactly one is expected for goods row 101.
        ViewGroup images = (ViewGroup) ((ViewGroup) row.findViewById(R.id.image_layout)).getChildAt(0);
        assertEquals(1, images.getChildCount());
        images.getChildAt(0).performClick();
        EditPhotoActivity edit = next(EditPhotoActivity.class, row);
        assertEquals(photo.getAbsolutePath(), edit.getIntent().getStringExtra("filename"));
        // A set background shows the editor loaded the photo named in the filename extra.
        assertNotNull(edit.collectView.getBackground());

        installCamera();
        row.findViewById(R.id.btn_photo).performClick();
        // The new photo's output Uri must use the app's FileProvider authority, the same as on the
        // extras screen.
        assertEquals("de.welbevo.logistiqo.fileprovider",
                ((Uri) shadowOf(row).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());

        row.findViewById(R.id.btn_action_problem).performClick();
        Intent toProblem = shadowOf(row).getNextStartedActivity();
        // The problem button of a goods row opens the problem screen with ARTICLE_PROBLEM and the
        // goods row id as a string.
        assertEquals("ARTICLE_PROBLEM", toProblem.getStringExtra("actioncode"));
        assertEquals("101", toProblem.getStringExtra("idGoodsRow"));
    }

    @Test
    public void damageFormIsSavedAndRestored() throws Exception {
        String base = Config.PROTOCOL + Config.getServer2();
        // Barcode types and checkbox details are loaded only here, as only the damage report
        // screen reads them.
        new DownloadBarcodeType(context).start(base + Config.BARCODE_TYPE_SERVLET);
        new DownloadCheckboxDetail(context).start(base + Config.CHECKBOX_SERVLET);
        // The settingsaction prefix stocktake_ is joined with barcode_type and damage_report to
        // form the settings keys this screen uses.
        settings.edit().putString("stocktake_barcode_type", "ARTICLE").commit();
        Intent intent = new Intent(context, DamageReportActivity.class)
                .putExtra("actioncode", "SCAN_ARTICLE_STOCKTAKE").putExtra("settingsaction", "stocktake_");

        DamageReportActivity report = build(DamageReportActivity.class, intent);
        ListView list = report.findViewById(R.id.damage_report_list);
        // The checkbox detail download gives three rows: a checkbox in row 0, a yes or no choice
        // in row 1 and a text field in row 2.
        assertEquals(3, list.getCount());
        list.getChildAt(0).findViewById(R.id.damage_cb).performClick();
        list.getChildAt(1).findViewById(R.id.rb_no).performClick();
        // Each click is saved at once as JSON whose nodes array keeps the list order, with
        // selected for a checkbox and selectedNo for the no choice.
        JSONArray saved = new JSONObject(settings.getString("stocktake_damage_report", "")).getJSONArray("nodes");
        assertTrue(saved.getJSONObject(0).getBoolean("selected"));
        assertTrue(saved.getJSONObject(1).getBoolean("selectedNo"));

        // A second screen built with the same intent restores both choices from the saved
        // settings.
        report = build(DamageReportActivity.class, intent);
        list = report.findViewById(R.id.damage_report_list);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.damage_cb)).isChecked());
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.rb_no)).isChecked());
        shadowOf(report).clickMenuItem(R.id.reset_form);
        // Resetting stores an empty string rather than removing the key, so the default null is
        // not returned.
        assertEquals("", settings.getString("stocktake_damage_report", null));
    }

    @Test
    public void damageNumberPastIntRangeIsNotStored() throws Exception {
        String base = Config.PROTOCOL + Config.getServer2();
        new DownloadBarcodeType(context).start(base + Config.BARCODE_TYPE_SERVLET);
        new DownloadCheckboxDetail(context).start(base + Config.CHECKBOX_SERVLET);
        // Adds a fourth detail of type NUMBER at position 4, which appears as list row 3 after the
        // three downloaded rows.
        CheckboxDetail pieces = new CheckboxDetail();
        pieces.setId(4);
        pieces.setPosition(4);
        pieces.setName("Pieces damaged");
        pieces.setIdAppCheckbox(2);
        pieces.setType("NUMBER");
        new CheckboxDetailHelper(context).addCheckboxDetail(pieces);
        settings.edit().putString("stocktake_barcode_type", "ARTICLE").commit();
        DamageReportActivity report = build(DamageReportActivity.class, new Intent(context, DamageReportActivity.class)
                .putExtra("actioncode", "SCAN_ARTICLE_STOCKTAKE").putExtra("settingsaction", "stocktake_"));
        ListView list = report.findViewById(R.id.damage_report_list);
        EditText number = list.getChildAt(3).findViewById(R.id.damage_number);
        number.requestFocus();
        // Eleven digits exceed the int maximum 2147483647, so the value cannot be held as an int.
        number.setText("99999999999");
        // Moving focus away from the number field is what triggers saving; with the value out of
        // range nothing is written and the key stays empty.
        list.getChildAt(2).findViewById(R.id.damage_text).requestFocus();
        assertEquals("", settings.getString("stocktake_damage_report", ""));
    }

    @Test
    public void deliveryNoteIsRequestedAndOpened() throws Exception {
        AppOrderActivity order = open("1001");
        order.findViewById(R.id.btn_delivery_note).performClick();
        DownloadManager downloads = context.getSystemService(DownloadManager.class);
        // The delivery note is requested through DownloadManager; the request for the screen's
        // downloadReference shows the URL built from id and shipmentIds.
        Uri note = shadowOf(shadowOf(downloads).getRequest(order.downloadReference)).getUri();
        assertEquals("https://demo.tracklane.example/tracklane/DeliveryNoteServlet?id=1001&shipmentIds=1001", note.toString());

        // the system's download: fetch into Downloads, then report completion
        HttpURLConnection connection = (HttpURLConnection) new URL(note.toString()).openConnection();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "deliveryNote1001.pdf");
        file.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, file.toPath());
        }
        // The completion broadcast reaches the screen's registered receiver, which then opens the
        // saved file.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        Intent view = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The note is opened as application/pdf through the app's FileProvider, so the viewer is
        // handed a content Uri instead of a file path.
        assertEquals("application/pdf", view.getType());
        assertEquals("de.welbevo.logistiqo.fileprovider", view.getData().getAuthority());
        // The saved file starts with the PDF header, so the server's answer was stored unchanged.
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("%PDF"));

        // A json extra with a subdomain makes PdfActivity build its download URL for that
        // subdomain's host instead of the order screen's host.
        PdfActivity pdf = build(PdfActivity.class, new Intent(context, PdfActivity.class)
                .putExtra("json", "{\"id\":1002,\"shipmentIds\":\"1002\",\"subdomain\":\"demo\"}"));
        assertEquals("https://demo.delivery-portal.example/portal/DeliveryNoteServlet?id=1002&shipmentIds=1002",
                shadowOf(shadowOf(downloads).getRequest(pdf.downloadReference)).getUri().toString());

        // a closed screen no longer waits for downloads
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Receivers for the completion intent are counted before fresh copies of both screens go
        // through setup and destroy.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size();
        // Each screen is rebuilt from its own intent, fully set up and destroyed; an equal count
        // afterwards shows both unregister their receiver on destroy.
        for (Activity screen : new Activity[]{order, pdf}) Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup().destroy();
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());
    }

    @Test
    public void statusAndImageServicesResendWhatFailed() throws Exception {
        File picture = new File(context.getCacheDir(), "photo.jpg");
        jpeg(picture);
        String servlet = Config.APP_EVENT_SERVLET;
        // The static servlet path is pointed at an unavailable path so both sends fail and their
        // items stay queued for the services below.
        Config.APP_EVENT_SERVLET = "/controller/Unavailable";
        try {
            new StatusSender(context, "Log", PHONE, "HH-LQ 100", 1001, "1001", 0, 0, 1).send("DEPOT", null);
            new ImageSender().send(picture.getPath(), "Log", 1001, "1001", "HH-LQ 100", PHONE, 1, context, "DEPOT", "", "");
            // Two requests reaching the unavailable path show both senders tried once before the
            // path is restored.
            await(() -> StubServer.received(Config.APP_EVENT_SERVLET).size() == 2);
        } finally {
            // Restored in finally because the field is static and would otherwise send every later
            // upload to the unavailable path.
            Config.APP_EVENT_SERVLET = servlet;
        }
        StatusItemHelper statusItems = new StatusItemHelper(context);
        ImageItemHelper imageItems = new ImageItemHelper(context);
        // Each failed send leaves exactly one unprocessed item, one status and one image.
        assertEquals(1, statusItems.getAllStatusItemsNonProcessed().size());
        assertEquals(1, imageItems.getAllImageItemsNonProcessed().size());

        StatusItemService statusService = Robolectric.buildService(StatusItemService.class).create().get();
        // Each service retries its queue against the restored path until the queue is empty; the
        // uploads then appear on the event servlet.
        loop(statusService, () -> statusService.onHandleIntent(null), () -> statusItems.getAllStatusItemsNonProcessed().isEmpty());
        ImageItemService imageService = Robolectric.buildService(ImageItemService.class).create().get();
        loop(imageService, () -> imageService.onHandleIntent(null), () -> imageItems.getAllImageItemsNonProcessed().isEmpty());
        assertEquals(1001, event("changeStatusValue", "DEPOT").getInt("idShipment"));
        assertEquals("DEPOT", event("image_type", "PHOTO").getString("action_code"));
    }

    @Test
    public void returnedStatusIsShownAndSetsTheButtons() throws Exception {
        AppOrderActivity order = open("1001");
        for (String status : new String[]{"COLLECTED", "ATGATEDELIVERY", "DELIVERED", "POD", "PROBLEM"}) {
            // Result code 2 carries a new status; for each of the five codes the name, the saved
            // jsonShipment statuscode and the collect button must follow.
            order.onActivityResult(1, 2, new Intent().putExtra("status", status));
            assertEquals(label(status), statusName(order));
            assertEquals(status, new JSONObject(settings.getString("jsonShipment", "")).getString("statuscode"));
            // Only PROBLEM enables collecting again; after COLLECTED, ATGATEDELIVERY, DELIVERED or
            // POD the button is disabled.
            assertEquals(status.equals("PROBLEM"), order.findViewById(R.id.btn_collected).isEnabled());
        }
        // RESULT_OK is -1, not 2, so this POD result is ignored and the status stays PROBLEM.
        order.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("status", "POD"));
        assertEquals(label("PROBLEM"), statusName(order));
    }

    @Test
    public void statusButtonsFollowTheCurrentStatus() throws Exception {
        // Editing the server row before open means the next sync delivers the order as already
        // collected.
        shipment(1001).put("statuscode", "COLLECTED");
        AppOrderActivity order = open("1001");
        assertFalse(order.findViewById(R.id.btn_accept).isEnabled());
        assertFalse(order.findViewById(R.id.btn_collected).isEnabled());
        assertTrue(order.findViewById(R.id.btn_atgate_delivery).isEnabled());
        assertTrue(order.findViewById(R.id.btn_delivered).isEnabled());

        shipment(1001).put("statuscode", "QUOTE");
        order = open("1001");
        assertFalse(order.findViewById(R.id.btn_accept).isEnabled());
        // For QUOTE the deliver and problem buttons are removed from the layout instead of
        // disabled.
        assertEquals(View.GONE, order.findViewById(R.id.btn_delivered).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.btn_problem).getVisibility());
    }

    @Test
    public void signWaitsUntilThePlannedPalletsAreExchanged() throws Exception {
        AppOrderActivity order = open("1001");
        order.findViewById(R.id.btn_collected).performClick();
        AppOrderExtrasActivity extras = next(AppOrderExtrasActivity.class, order);
        PalletExchangeItemHelper items = new PalletExchangeItemHelper(context);
        // Shipment 1001 plans 2 EUR pallets; one saved item with qtyOut 1 falls short, so signing
        // shows a warning naming the shortfall and starts no screen.
        items.addpalletExchangeItem(pallets(1));
        extras.findViewById(R.id.btn_action_sign).performClick();
        assertTrue(message().contains("2 EUR"));
        assertNull(shadowOf(extras).getNextStartedActivity());

        // A second item brings the total out to 1 + 1 = 2, matching the plan, so signing now opens
        // SignActivity.
        items.addpalletExchangeItem(pallets(1));
        extras.findViewById(R.id.btn_action_sign).performClick();
        assertEquals(SignActivity.class.getName(), shadowOf(extras).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void okWaitsForTheWaybillOfEveryReceiver() throws Exception {
        // With with_waybill on, the extras screen shows the scan button and OK first checks every
        // receiver for a waybill number.
        settings.edit().putBoolean("with_waybill", true).commit();
        shipment(1001).remove("palletnodes");
        AppOrderActivity order = open("1001");
        order.findViewById(R.id.btn_collected).performClick();
        AppOrderExtrasActivity extras = next(AppOrderExtrasActivity.class, order);
        assertEquals(View.VISIBLE, extras.findViewById(R.id.btn_scan_waybill).getVisibility());
        extras.findViewById(R.id.btn_ok).performClick();
        assertTrue(message().contains(context.getString(R.string.missing_waybill_number) + ":\nWeser Markt KG"));

        ((Map<String, Object>) ((List<?>) shipment(1001).get("detailnodes")).get(1)).put("waybill", "WB-12");
        order = open("1001");
        order.findViewById(R.id.btn_collected).performClick();
        extras = next(AppOrderExtrasActivity.class, order);
        extras.findViewById(R.id.btn_ok).performClick();
        assertTrue(message().startsWith(context.getString(R.string.status_will_be_change_to)));
    }

    private void installCamera() {
        // Package and class names only need to be non-empty so the capture intent resolves to some
        // activity.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Exchanges the orders and opens one from the main screen's list, as a driver's tap does. */
    private AppOrderActivity open(String number) {
        // App.block_download is a static field and keeps its value between tests, so each open
        // starts with it cleared.
        App.block_download = false;
        Robolectric.buildService(ExchangeService.class).create().get().syncronizeWithServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.order_list);
        // Filtering by the number narrows the list; results arrive through the main looper, so the
        // count is polled, and a number matching several rows fails.
        main.onQueryTextChange(number);
        await(() -> list.getCount() == 1);
        // Position 0 is the single remaining row; next then expects the order screen as the
        // started activity.
        list.performItemClick(null, 0, 0);
        return next(AppOrderActivity.class, main);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> shipment(int id) {
        for (Object row : StubServer.table("shipments")) {
            if (((Number) ((Map<?, ?>) row).get("id")).intValue() == id) {
                return (Map<String, Object>) row;
            }
        }
        throw new AssertionError("no shipment " + id);
    }

    /**
     * Builds a detail node with its type written as a string; MULTI_STOP uses type 1 for the stops
     * offered as senders and type 2 for those offered as receivers.
     */
    private static String stop(int id, int type, String name) {
        return "{\"id\":" + id + ",\"type\":\"" + type + "\",\"showfulladdress\":true,\"fixedTime\":false,"
                + "\"avis\":false,\"name\":\"" + name + "\",\"city\":\"Hamburg\",\"loadaddrss\":[]}";
    }

    private PalletExchangeItem pallets(int out) {
        // One COLLECTED EUR pallet item for shipment 1001 with only qtyOut set; qtyIn keeps
        // whatever PalletExchangeItem defaults to.
        PalletExchangeItem item = new PalletExchangeItem();
        item.setIdShipment(1001);
        item.setUnit("EUR pallet");
        item.setQtyOut(out);
        item.setActioncode("COLLECTED");
        return item;
    }

    private static <T extends Activity> T next(Class<T> type, Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next screen
        // started after the last one read.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent);
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup runs create, start and resume; idling afterwards runs work the screen posted while
        // starting, such as list loading.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity caller, Intent request, Activity finished) {
        // The finished screen must have called finish; its result code and data go back with the
        // original request so the caller matches the request code.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The name the status download stores for a code. */
    private String label(String code) {
        // Looks up the resource named status_ plus the code, e.g. status_POD for POD, and
        // upper-cases its text to match the status name field.
        return context.getString(context.getResources().getIdentifier("status_" + code, "string", context.getPackageName())).toUpperCase();
    }

    private static String statusName(Activity order) {
        return text(order, R.id.app_order_status_name);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the direct child of list that shows text. */
    private static void click(ViewGroup list, String text) {
        // Only direct children are candidates; shows searches inside each one, so a match anywhere
        // within a row clicks the whole row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first: a TextView, EditText included, matches on exact content; a group matches if any
     * descendant does.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String message() {
        // Idling first lets a dialog posted by the last click be shown; if none was ever shown,
        // getLatestAlertDialog gives null and this call fails.
        idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void yes() {
        // Idle before the click so the dialog exists, and after it so work posted by the positive
        // button runs before the test goes on.
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap at quality 90 is enough for a real JPEG that decoders and uploads
            // accept.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The inner JSON of the AppEventService upload whose key has value (waits for it). */
    private static JSONObject event(String key, String value) throws Exception {
        // Up to 300 rounds of 100 ms, about 30 seconds; each pass rescans every request to the
        // event servlet.
        for (int i = 0; i < 300; i++) {
            for (StubServer.Request request : StubServer.received(Config.APP_EVENT_SERVLET)) {
                // The form field json is an object whose json member is itself a JSON string, so
                // it is parsed twice; optString gives an empty string for a missing key.
                JSONObject inner = new JSONObject(new JSONObject(request.form("json")).getString("json"));
                if (value.equals(inner.optString(key))) {
                    return inner;
                }
            }
            idle();
            sleep();
        }
        throw new AssertionError("no upload with " + key + "=" + value);
    }

    private static StubServer.Request last(String path) {
        List<StubServer.Request> requests = StubServer.received(path);
        // Fails with the path as message when nothing was sent there, instead of an index error.
        assertFalse(path, requests.isEmpty());
        return requests.get(requests.size() - 1);
    }

    /** Runs a service's upload loop until done holds, then stops it. */
    private static void loop(IntentService service, Runnable handle, BooleanSupplier done) throws Exception {
        // The handler runs on its own thread so the test thread stays free to idle the main looper
        // while waiting.
        Thread thread = new Thread(handle);
        thread.start();
        await(done);
        // onDestroy followed by interrupt ends the handler thread; join waits for it so it cannot
        // reach into the next test.
        service.onDestroy();
        thread.interrupt();
        thread.join();
    }

    private static void await(BooleanSupplier condition) {
        // Stops at the first true check or after 300 rounds; the final assert reports a condition
        // still false at timeout.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            sleep();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        // Runs every task queued on the main looper, including posted UI updates and dialog work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            // 100 ms gives the background threads time to finish before the next check.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Wrapped as unchecked so the polling helpers and lambdas need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
