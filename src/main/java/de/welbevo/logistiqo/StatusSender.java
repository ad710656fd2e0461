/*
 * Records a status change for one or several shipments and triggers an upload. For each shipment
 * id, send builds a StatusItem whose JSON carries the status, problem details, ids, vehicle, phone
 * and position. It stores that item through StatusItemHelper and then starts a
 * StatusItemSyncronizer.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.location.Location;

import de.welbevo.logistiqo.sqllitehelper.StatusItemHelper;
import de.welbevo.logistiqo.sqllitetables.StatusItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class StatusSender {
    String shipmentIds;
    Integer idShipment;
    Integer idSender;
    Integer idReceiver;
    Integer clientId;
    String clientDB;
    String phone;
    String vehicle;

    Context context;


    public StatusSender(Context ctx,String _clientDB, String _phone, String _vehicle, Integer _idShipment, String _shipmentIds, Integer _idSender, Integer _idReceiver, Integer _clientId) {

        context = ctx;
        clientDB = _clientDB;
        phone = _phone;
        vehicle = _vehicle;
        idShipment = _idShipment;
        shipmentIds = _shipmentIds;
        idSender = _idSender;
        idReceiver = _idReceiver;
        clientId = _clientId;
    }


    /**
     * Plain status change: problem type 0 and an empty description.
     */
    public void send(String status, Location location) throws Exception{
        send(status,location,0,"");
    }

    public void send(String status, Location location,Integer problemTypeStatus,String problemDescription) throws Exception {
        double lat = 0;
        double lng = 0;
        // Without a location, the payload reports lat and lng as 0.0.
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }

        List<Integer> list = new LinkedList<>();
        list.add(idShipment);
        // A comma in shipmentIds replaces the single idShipment with the parsed list. Commas and
        // semicolons both separate, so "12, 15;18" gives [12, 15, 18]. Without a comma, even
        // "12;15" is ignored and only idShipment is used. A non-numeric part throws before any
        // item is stored.
        if(shipmentIds.contains(",")){
            list = new LinkedList<>();
            String[] split = shipmentIds.replace(",",";").split(";");
            for(String s:split){
                list.add(Integer.valueOf(s.trim()));
            }
        }
        for (Integer id: list) {

            // Random eight-digit reference, zero-padded: 4217 becomes "00004217".
            String reference = String.format("%08d", new Random().nextInt(100000000));

            StatusItem statusItem;
            statusItem = new StatusItem();
            statusItem.setProcessed(false);
            statusItem.setType("STATUS");
            statusItem.setReference(reference);
            statusItem.setDatabase(clientDB);
            statusItem.setCreatedOn(new Date());
            JSONObject jObjSub = new JSONObject();

            jObjSub.put("type", "STATUS");
            jObjSub.put("reference", reference);
            // Pattern is day, month, year, an underscore, then 24-hour time, formatted in the
            // device's default time zone.
            jObjSub.put("statusChangedOn", new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date()));

            jObjSub.put("idShipment", id);
            jObjSub.put("idSender", idSender);
            jObjSub.put("idReceiver", idReceiver);

            jObjSub.put("changeStatusValue", status);
            jObjSub.put("changeProblemTypeStatus", problemTypeStatus);
            jObjSub.put("changeProblemDescription", problemDescription);


            jObjSub.put("vehicle", vehicle);
            jObjSub.put("phone", phone);
            jObjSub.put("clientId", clientId);

            jObjSub.put("lat", lat);
            jObjSub.put("lng", lng);

            statusItem.setJson(jObjSub.toString());

            // store the status item locally, then push pending items to the server
            StatusItemHelper statusItemHelper = new StatusItemHelper(context);
            statusItemHelper.addStatusItem(statusItem);

            // A sync starts for each shipment id, so three ids launch three upload tasks, each
            // reading all pending items.
            StatusItemSyncronizer statusItemSyncronizer = new StatusItemSyncronizer(context, phone, clientDB);
            statusItemSyncronizer.syncronizeWithServer();

        }
    }

}
