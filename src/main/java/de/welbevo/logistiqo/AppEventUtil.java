/*
 * Fills a caller-supplied AppEvent from a shipment JSON object plus the given action code, phone
 * and vehicle, setting every other id to 0 and the count fields to "0".
 */
package de.welbevo.logistiqo;

import de.welbevo.logistiqo.sqllitetables.AppEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AppEventUtil {

	public static void initAppEvent(AppEvent appEvent, JSONObject oShip,
			String actioncode, String phone, String vehicle) throws Exception {
		// getInt and getString throw when a key is missing, so a shipment without id, client or
		// number aborts partway and leaves the event partly filled.
		appEvent.setIdShipment(oShip.getInt("id"));
		appEvent.setIdSender(0);
		appEvent.setIdReceiver(0);
		appEvent.setIdService(0);
		appEvent.setIdDriver(0);
		appEvent.setIdSubcontractor(0);
		appEvent.setClient(oShip.getString("client"));
		appEvent.setBarcode("");
		appEvent.setNumber(oShip.getString("number"));
		appEvent.setPhone(phone);
		appEvent.setVehicle(vehicle);
		appEvent.setActioncode(actioncode);
		appEvent.setQuantity("0");
		appEvent.setSlc("0");
		appEvent.setLlc("0");
		// Local time as 14 digits, year down to second, with no separators.
		appEvent.setTimestamp(new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()));
	}

}
