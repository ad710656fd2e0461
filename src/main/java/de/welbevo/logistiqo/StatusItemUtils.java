/*
 * Stamps a StatusItem with the given client database, the type "STATUS", an unprocessed flag and
 * the current time as its creation time.
 */
package de.welbevo.logistiqo;

import de.welbevo.logistiqo.sqllitetables.StatusItem;

import java.util.Date;

public class StatusItemUtils {
    public static void init(StatusItem statusItem, String clientDB, String phone, String vehicle, String json, Double lat, Double lng, Integer idShipment, Integer idSender, Integer idReceiver) {
        statusItem.setDatabase(clientDB);
        statusItem.setType("STATUS");
        statusItem.setProcessed(false);
        statusItem.setCreatedOn(new Date());

    }
}
