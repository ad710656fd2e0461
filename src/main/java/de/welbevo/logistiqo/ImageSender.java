/*
 * Turns a photo file into a queued image item and starts its upload. send re-encodes the file in
 * place as a lower-quality JPEG and reads it back as a Base64 string. It stores that string, with
 * shipment, vehicle, phone and action details, in the JSON of a new non-processed ImageItem row.
 * It then starts an ImageItemSyncronizer for the phone and database and deletes the file; the
 * upload works from the stored row, so the file is no longer needed.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import de.welbevo.logistiqo.sqllitehelper.ImageItemHelper;
import de.welbevo.logistiqo.sqllitetables.ImageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

// Used for Sending Images
public class ImageSender {

    public void send(String filepath, String database, Integer idShipment, String shipmentIds, String vehicle,
                     String phone, Integer clientId,  Context context, String actionCode, String signBy, String article) throws Exception {
        // Decode file path into bitmap

        Bitmap bitmap = BitmapFactory.decodeFile(filepath);

        // Recreate file and use low quality
        File file = new File(filepath);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // Quality 40 of 100 overwrites the original file with a smaller JPEG, which shrinks
            // the Base64 payload sent later.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
        } finally {
            fos.close();
        }

        byte[] bytes;

        // Convert file into base64 string
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and up use java.util.Base64, older versions use android.util.Base64 with
            // NO_WRAP; both give a single line with no line breaks.
            Path path = Paths.get(file.getAbsolutePath());
            bytes =  Files.readAllBytes(path);
            bytes = Base64.getEncoder().encode(bytes);
        } else {
            // The buffer is sized from the file length, so the whole compressed file is read into
            // one array.
            bytes = new byte[(int)file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(bytes);
            bytes = android.util.Base64.encode(bytes, android.util.Base64.NO_WRAP);
            fis.close();
        }

        // Base64 output is ASCII, so the default charset turns it into the same text.
        String image = new String(bytes);

        // Random eight-digit reference number
        Random rnd = new Random();
        // Zero-padded to eight digits, e.g. 4711 becomes "00004711".
        String referenceId = String.format("%08d", rnd.nextInt(100000000));

        // Create a new ImageItem
        ImageItem imageItem = new ImageItem();
        imageItem.setProcessed(false);    // has to be submitted
        imageItem.setType("IMAGE");
        imageItem.setReference(referenceId);
        imageItem.setDatabase(database);
        imageItem.setCreatedOn(new Date());

        // Prepare JSON for ImageItem

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "IMAGE");
        jsonObject.put("reference", referenceId);
        jsonObject.put("image", image);
        // The pattern gives day, month and four-digit year, then an underscore and the 24-hour
        // time: 15 characters in all.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
        String dateTime = simpleDateFormat.format(new Date());
        jsonObject.put("createdOn", dateTime);
        jsonObject.put("idShipment", idShipment);
        jsonObject.put("shipmentIds", shipmentIds);
        // idReceiver is always sent as 0, and image_type as PHOTO.
        jsonObject.put("idReceiver", 0);
        jsonObject.put("action_code", actionCode);
        jsonObject.put("image_type", "PHOTO");
        jsonObject.put("vehicle", vehicle);
        jsonObject.put("phone", phone);
        jsonObject.put("clientId", clientId);
        jsonObject.put("signby", signBy);
        jsonObject.put("article", article);

        // Add JSON to ImageItem

        imageItem.setJson(jsonObject.toString());

        // Add new ImageItem to DB

        ImageItemHelper imageItemHelper = new ImageItemHelper(context);
        // The row is written before the sync starts, so the background query for non-processed
        // rows can include it.
        imageItemHelper.addImageItem(imageItem);

        // Sync with server
        ImageItemSyncronizer synchronizer = new ImageItemSyncronizer(context, phone, database);
        // The sync runs in the background; send returns without waiting for the upload.
        synchronizer.syncronizeWithServer();

        // Delete file from device
        new File(filepath).delete();
    }

}
