/*
 * Runs the SQLite helpers and the app message content provider directly, with no screens. Each
 * test stores rows through a helper, changes them, and reads them back through the same or a
 * sibling query, so the flags, updates and raw queries are checked against one database.
 */
package de.welbevo.logistiqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.welbevo.logistiqo.contentproviders.AppMessageContentProvider;
import de.welbevo.logistiqo.databasehelpers.AppMessageDatabaseHelper;
import de.welbevo.logistiqo.databasetables.AppMessageTable;
import de.welbevo.logistiqo.sqllitehelper.BarcodeItemHelper;
import de.welbevo.logistiqo.sqllitehelper.PalletHelper;
import de.welbevo.logistiqo.sqllitehelper.ScanManifestItemHelper;
import de.welbevo.logistiqo.sqllitehelper.ScanRetourItemHelper;
import de.welbevo.logistiqo.sqllitehelper.ShipmentBarcodeHelper;
import de.welbevo.logistiqo.sqllitetables.BarcodeItem;
import de.welbevo.logistiqo.sqllitetables.Pallet;
import de.welbevo.logistiqo.sqllitetables.ScanManifestItem;
import de.welbevo.logistiqo.sqllitetables.ScanRetourItem;
import de.welbevo.logistiqo.sqllitetables.ShipmentBarcode;

/**
 * The data layer on Robolectric's SQLite: the processed/deleted flags, updates of freshly
 * inserted items, and the raw queries' rows.
 */
@RunWith(AppTestRunner.class)
public class DataLayerTest {

    /**
     * The application context the helpers and content resolver open their databases with.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void processedFlagsSelectAndDelete() {
        // Two unprocessed manifest items are stored; the first one read back is then marked
        // processed and saved.
        ScanManifestItemHelper manifestItems = new ScanManifestItemHelper(context);
        manifestItems.addScanManifestItem(new ScanManifestItem());
        manifestItems.addScanManifestItem(new ScanManifestItem());
        ScanManifestItem done = manifestItems.getAllScanManifestItems().get(0);
        done.setProcessed(true);
        manifestItems.updateScanManifestItem(done);
        // Both the no-argument non-processed query and the (false, null) variant count 1, the
        // remaining unprocessed item.
        assertEquals(1, manifestItems.getAllScanManifestItemsNonProcessed().size());
        assertEquals(1, manifestItems.getAllScanManifestItems(false, null).size());
        manifestItems.deleteProcessedScanManifestItems();
        // deleteProcessed removed the processed item, so the first item left is the unprocessed
        // one.
        assertFalse(manifestItems.getAllScanManifestItems().get(0).isProcessed());
        manifestItems.deleteAllScanManifestItems();
        assertTrue(manifestItems.getAllScanManifestItems().isEmpty());

        ScanRetourItemHelper retourItems = new ScanRetourItemHelper(context);
        ScanRetourItem retour = new ScanRetourItem();
        // The retour item is flagged before insertion, so deleteProcessed removes it and leaves
        // the other one.
        retour.setProcessed(true);
        retourItems.addScanRetourItem(retour);
        retourItems.addScanRetourItem(new ScanRetourItem());
        retourItems.deleteProcessedScanRetourItems();
        assertEquals(1, retourItems.getAllScanRetourItemsNonProcessed().size());
        assertEquals(1, retourItems.getAllScanRetourItems().size());
        retourItems.deleteAllScanRetourItems();
        assertTrue(retourItems.getAllScanRetourItems().isEmpty());

        PalletHelper pallets = new PalletHelper(context);
        Pallet pallet = new Pallet();
        // The pallet is looked up by shipment with the id as a string, "7".
        pallet.setIdShipment(7);
        pallets.addPallet(pallet);
        pallet = pallets.getPalletsByShipment("7").get(0);
        pallet.setDeleted(true);
        pallets.updatePallet(pallet);
        // A deleted pallet is still found by id but left out of the per-shipment query.
        assertTrue(pallets.getPallet(pallet.getId()).isDeleted());
        assertTrue(pallets.getPalletsByShipment("7").isEmpty());
    }

    @Test
    public void insertedItemsCanBeUpdated() {
        BarcodeItemHelper barcodeItems = new BarcodeItemHelper(context);
        BarcodeItem item = new BarcodeItem("c", "u", "awb", "4711", "SCAN", "01.01.24 10:00", "false", "");
        // The same object is updated right after add; an update count of 1 shows the update found
        // the inserted row.
        barcodeItems.addBarcodeItem(item);
        item.setStorageLocation("B2");
        assertEquals(1, barcodeItems.updateBarcodeItem(item));
        assertEquals("B2", barcodeItems.getBarcodeItemsByBarcode("4711").get(0).getStorageLocation());

        ShipmentBarcodeHelper shipmentBarcodes = new ShipmentBarcodeHelper(context);
        // Two rows share barcode and number and differ only by date; both are kept and read back
        // in insertion order.
        for (String date : new String[]{"2024-01-01", "2024-01-02"}) {
            ShipmentBarcode barcode = new ShipmentBarcode();
            barcode.setBarcode("SB");
            barcode.setNumber("N1");
            barcode.setDate(date);
            shipmentBarcodes.addShipmentBarcode(barcode);
        }
        ArrayList<ShipmentBarcode> stored = shipmentBarcodes.getAllShipmentBarcodeNonProcessed();
        assertEquals(2, stored.size());
        assertEquals("2024-01-02", stored.get(1).getDate());
    }

    @Test
    public void rawQueryGivesEachRowItsOwnCursor() {
        for (String title : new String[]{"first", "second"}) {
            ContentValues values = new ContentValues();
            values.put(AppMessageTable.COLUMN_TITLE, title);
            // Rows are inserted through the content provider, so getData reads what the provider
            // stored.
            context.getContentResolver().insert(AppMessageContentProvider.APPMESSAGE_URI, values);
        }
        // getData returns one cursor per result row, each already on its row, so getString works
        // without moveToFirst.
        List<Cursor> rows = new AppMessageDatabaseHelper(context).getData("SELECT title FROM appmessage ORDER BY _id");
        assertEquals("first", rows.get(0).getString(0));
        assertEquals("second", rows.get(1).getString(0));
    }
}
