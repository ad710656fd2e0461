/*
 * Each test first launches StartActivity and then MainActivity against the stub server. It opens
 * screens from the navigation menu and drives them with simulated barcode reads, dialogs and
 * clicks. It then runs the exchange service once and checks what reached the event servlet. open,
 * openRow and next follow the intents each step starts. until idles the main looper and polls for
 * screens that load asynchronously. uploaded flattens the posted events into one map keyed by
 * actioncode.
 */
package de.welbevo.logistiqo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.server.ServerRule;
import de.welbevo.logistiqo.server.StubServer;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.BarcodeTypeHelper;
import de.welbevo.logistiqo.sqllitetables.BarcodeType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * From the main screen: article stocktake, receipt and issue with the site and article
 * look-ups, a picklist, and a palletize order packed and palletized; the exchange uploads what
 * they queue.
 */
@RunWith(AppTestRunner.class)
public class ArticleTest {

    /**
     * Applied around every test. uploaded later reads the requests it saw through
     * StubServer.received.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Main screen shared by the test steps; open drives its navigation menu.
     */
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // The phone preference is written before StartActivity is built, and commit writes it
        // synchronously so the screen sees it on creation.
        RuntimeEnvironment.getApplication().getSharedPreferences("logistiqo_preferences", 0).edit()
                .putString("phone", "1701234567").commit();
        // StartActivity is set up only for its side effect of starting the next screen.
        Robolectric.buildActivity(StartActivity.class).setup();
        // until keeps calling next until an intent for MainActivity appears, then builds the
        // activity from that intent.
        main = Robolectric.buildActivity(MainActivity.class, until(() -> next(MainActivity.class))).setup().get();
    }

    @Test
    public void stocktakeReceiptAndIssueAreQueuedAndUploaded() throws Exception {
        // Stocktake: picker index 1 is chosen for the storage space, then a product code and a W
        // code are scanned and quantity 3 is entered.
        ScanArticleActivity stocktake = open(R.id.nav_article_stocktake, ScanArticleActivity.class);
        click(stocktake, R.id.edit_article_storage_space);
        // The click just opened this dialog, so it is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.storage_space_stringpicker)).setValue(1);
        click(dialog.findViewById(R.id.btn_submit_storage_space));
        // Both codes go in one call. The uploaded barcode is expected to join their digits without
        // the P and W prefixes, as 4006381333931;4711000001;ARTICLE.
        scan(stocktake, "P4006381333931", "W14711000001");
        quantity(stocktake, "3");
        click(stocktake, R.id.btn_scan_submit);

        // the receipt's barcode type has no quantity field: each receipt counts one
        ScanArticleActivity receipt = open(R.id.nav_article_receipt, ScanArticleActivity.class);
        // Two receipts are submitted. uploaded keeps only the last event per actioncode, so the
        // assertion sees quantity 1, not a total of 2.
        for (int i = 0; i < 2; i++) {
            scan(receipt, "B-01", "P4006381333931", "W14711000001");
            click(receipt, R.id.btn_scan_submit);
        }

        // Issue by product search: the barcode is typed without its P prefix, and the screen is
        // expected to fill in receipt PO-4712 and tour T-1.
        ScanArticleActivity issue = open(R.id.nav_article_issue, ScanArticleActivity.class);
        click(issue, R.id.edit_article_product);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.product_barcode_input)).setText("4006381333931");
        click(dialog.findViewById(R.id.btn_submit_product_barcode_input));
        // The lookup finishes asynchronously, so the test waits for the receipt field instead of
        // asserting at once.
        until(() -> "PO-4712".equals(text(issue, R.id.scan_article_receipt)));
        assertEquals("T-1", text(issue, R.id.scan_article_tour));
        scan(issue, "B-01");
        // This first issue is closed without submitting, so only the second issue below queues an
        // event.
        issue.finish();

        // The reopened issue screen is expected to load two site numbers, and picker index 1
        // should upload site S-12.
        ScanArticleActivity again = open(R.id.nav_article_issue, ScanArticleActivity.class);
        // siteNumbers is read straight from the activity, so the wait relies on that field being
        // visible to the test.
        until(() -> again.siteNumbers != null && again.siteNumbers.size() == 2);
        click(again, R.id.edit_article_site);
        dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.site_stringpicker)).setValue(1);
        click(dialog.findViewById(R.id.btn_submit_site_input));
        scan(again, "B-01");
        quantity(again, "2");
        click(again, R.id.btn_scan_submit);

        // A single exchange run uploads the events queued by all three screens.
        Map<String, JSONObject> up = uploaded();
        JSONObject event = up.get("SCAN_ARTICLE_STOCKTAKE");
        assertEquals("4006381333931;4711000001;ARTICLE", event.getString("barcode"));
        assertEquals("B0", event.getString("storagelocation"));
        assertEquals("3", event.getString("quantity"));
        event = up.get("SCAN_ARTICLE_RECEIPT");
        assertEquals("B-01", event.getString("storagelocation"));
        assertEquals("1", event.getString("quantity"));
        event = up.get("SCAN_ARTICLE_ISSUE");
        assertEquals("4006381333931;PO-4712;ARTICLE", event.getString("barcode"));
        assertEquals("S-12", event.getString("sitenumber"));
        assertEquals("2", event.getString("quantity"));
        // The expected date is today's date formatted as dd.MM.yyyy.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), event.getString("date"));
    }

    @Test
    public void picklistIsPickedAndAWrongArticleRefused() throws Exception {
        // The exchange runs before the menu is opened, and the list is then expected to hold
        // exactly one picklist, order 1002.
        sync();
        ScanArticlePicklistActivity pick = openRow(open(R.id.nav_picklist, ScanArticlePicklistListActivity.class),
                ScanArticlePicklistActivity.class);
        assertEquals("1002", text(pick, R.id.app_order_number));

        // A product that is not on the picklist must raise an alert whose message equals the
        // string resource.
        scan(pick, "P4006381333955");
        assertEquals(pick.getString(R.string.barcode_not_in_pickinglist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The storage location is scanned first, then the listed product, and quantity 4 is
        // submitted.
        scan(pick, "B-01", "P4006381333931");
        quantity(pick, "4");
        click(pick, R.id.btn_scan_submit);

        JSONObject event = uploaded().get("SCAN_ARTICLE_PICKLIST");
        assertEquals("4006381333931;PO-4712;ARTICLE", event.getString("barcode"));
        assertEquals("B-01", event.getString("storagelocation"));
        assertEquals("4", event.getString("quantity"));
    }

    @Test
    public void picklistListIsFilteredByNumber() throws Exception {
        sync();
        ScanArticlePicklistListActivity list = open(R.id.nav_picklist, ScanArticlePicklistListActivity.class);
        ListView rows = list.findViewById(android.R.id.list);
        until(() -> rows.getCount() == 1);
        // The filter is called directly. 1001 matches no row, and 1002 brings back the single row,
        // each checked after the list refreshes.
        list.onQueryTextChange("1001");
        until(() -> rows.getCount() == 0);
        list.onQueryTextChange("1002");
        until(() -> rows.getCount() == 1);
    }

    @Test
    public void palletListIsPackedAndPalletized() throws Exception {
        sync();
        // The palletize list leads to the pallet list, which leads to packaging, each step reached
        // by clicking the only row.
        ScanArticlePalletListActivity pallets = openRow(open(R.id.nav_palletize, ScanArticlePalletizeListActivity.class),
                ScanArticlePalletListActivity.class);
        ScanArticlePackagingActivity packing = openRow(pallets, ScanArticlePackagingActivity.class);
        assertEquals("1", text(packing, R.id.selected_pallet_number));
        scan(packing, "P4006381333955");
        quantity(packing, "2");
        click(packing, R.id.btn_scan_submit);
        // Submitting adds exactly one packed article line to the pallet.
        assertEquals(1, ((ListView) packing.findViewById(R.id.pallet_article_list)).getCount());

        // no screen starts it; it reads the order the palletize list stored in "json"
        ScanArticlePalletizeActivity palletize = Robolectric.buildActivity(ScanArticlePalletizeActivity.class).setup().get();
        // The palletize screen queues its own SCAN_ARTICLE_PALLETIZE event with quantity 3.
        scan(palletize, "P4006381333955");
        quantity(palletize, "3");
        click(palletize, R.id.btn_scan_submit);

        Map<String, JSONObject> up = uploaded();
        JSONObject packed = up.get("SCAN_ARTICLE_PACKAGING");
        // Both events carry article key 503 for the same scanned product, each with its own
        // quantity, 2 and 3.
        assertEquals(503, packed.getInt("idarticle"));
        assertEquals("1", packed.getString("number"));
        assertEquals("2", packed.getString("quantity"));
        JSONObject palletized = up.get("SCAN_ARTICLE_PALLETIZE");
        assertEquals(503, palletized.getInt("idarticle"));
        assertEquals("3", palletized.getString("quantity"));
    }

    @Test
    public void packedArticleWhoseTypeHidesTheQuantityCountsOnePiece() throws Exception {
        sync();
        BarcodeTypeHelper types = new BarcodeTypeHelper(RuntimeEnvironment.getApplication());
        // Type 11 is a precondition: its qty flag must be false, or the test proves nothing.
        BarcodeType quantityHidden = types.getBarcodeType(11);
        assertFalse(quantityHidden.isQty());
        // The copy is saved under id 99 with the packaging code, so the packaging screen picks up
        // a type that hides the quantity.
        quantityHidden.setId(99);
        quantityHidden.setCode("SCAN_ARTICLE_PACKAGING");
        types.addBarcodeType(quantityHidden);
        ScanArticlePackagingActivity packing = openRow(openRow(open(R.id.nav_palletize, ScanArticlePalletizeListActivity.class),
                ScanArticlePalletListActivity.class), ScanArticlePackagingActivity.class);
        scan(packing, "P4006381333955");
        // No quantity is entered here, and the upload is still expected to carry quantity 1.
        click(packing, R.id.btn_scan_submit);
        assertEquals("1", uploaded().get("SCAN_ARTICLE_PACKAGING").getString("quantity"));
    }

    /**
     * Fires the menu item on the main screen, then waits for the started intent and builds that
     * activity from it.
     */
    private <T extends Activity> T open(int navItem, Class<T> screen) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItem, 0);
        return Robolectric.buildActivity(screen, until(() -> next(screen))).setup().get();
    }

    private <T extends Activity> T openRow(Activity list, Class<T> screen) throws Exception {
        // The pallet list has its own list id, while the other list screens use android.R.id.list.
        ListView rows = list.findViewById(list instanceof ScanArticlePalletListActivity ? R.id.pallet_list : android.R.id.list);
        until(() -> rows.getCount() == 1);
        // Clicks row 0 only after the list holds exactly one row.
        rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
        // next is not polled here, so the row click must start the screen at once.
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    /**
     * Takes the next started intent. It returns null when none has started yet, which lets until
     * keep polling. A non-null intent for another class fails the assertion.
     */
    private static Intent next(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent == null || intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }

    /**
     * Delivers each barcode in order as a separate read event to the screen's Honeywell listener.
     */
    private static void scan(BarcodeReader.BarcodeListener screen, String... barcodes) {
        for (String barcode : barcodes) {
            screen.onBarcodeEvent(new BarcodeReadEvent(screen, barcode));
        }
    }

    /**
     * Opens the quantity dialog, types the value into it and submits.
     */
    private static void quantity(Activity screen, String qty) {
        click(screen, R.id.btn_edit_article_items);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.scan_article_qty)).setText(qty);
        click(dialog.findViewById(R.id.btn_submit_article_input));
    }

    private static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    private static void click(android.view.View view) {
        // Fails unless the view is visible and enabled, and performClick must report that a
        // listener handled the click.
        assertTrue(view.isShown() && view.isEnabled());
        assertTrue(view.performClick());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void sync() {
        // Creates the exchange service without starting it and calls the synchronization directly
        // on the test thread.
        Robolectric.buildService(ExchangeService.class).create().get().syncronizeWithServer();
    }

    /** Runs the exchange and returns the uploaded events by actioncode; none stays queued. */
    private static Map<String, JSONObject> uploaded() throws Exception {
        sync();
        // The local event queue must be empty after the run, meaning every queued event was sent.
        assertTrue(new AppEventHelper(RuntimeEnvironment.getApplication()).getAllEvents().isEmpty());
        Map<String, JSONObject> events = new HashMap<>();
        // The json form field of each request holds a nodes array. Events from all requests land
        // in one map keyed by actioncode, so a later event with the same code replaces an earlier
        // one.
        for (StubServer.Request r : StubServer.received(Config.EVENTSERVLET)) {
            JSONArray nodes = new JSONObject(r.form("json")).getJSONArray("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                events.put(nodes.getJSONObject(i).getString("actioncode"), nodes.getJSONObject(i));
            }
        }
        return events;
    }

    private static <T> T until(Callable<T> done) throws Exception {
        // Up to 500 tries with 20 ms sleeps between them, about 10 seconds in all. The looper is
        // idled before each check.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            T t = done.call();
            // A result counts as done when it is non-null and not Boolean.FALSE, so the same
            // helper serves boolean conditions and intent lookups.
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
