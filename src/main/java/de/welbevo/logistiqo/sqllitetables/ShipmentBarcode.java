/*
 * Mutable holder for one scanned shipment barcode. It carries the reference, number, date, vehicle
 * and container, a processed flag, and who scanned it and when. The accessors add no logic.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * One scanned shipment barcode waiting for upload. The id is null until SQLite assigns it.
 */
public class ShipmentBarcode {

	/**
	 * The id is boxed, so it is null until set.
	 */
	private Integer id;
	/**
	 * Every scan value is a String, so number and date are kept as scanned text and never parsed
	 * here.
	 */
	private String barcode;
	private String reference;
	private String number;
	private String date;
	private String vehicle;
	private String container;
	/**
	 * Defaults to false until set.
	 */
	private boolean processed;
	/**
	 * Only one scan time is kept, unlike ScanRetourItem, which has separate in and out times.
	 */
	private String scannedOn;
	private String scannedBy;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getVehicle() {
		return vehicle;
	}

	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public String getScannedOn() {
		return scannedOn;
	}

	public void setScannedOn(String scannedOn) {
		this.scannedOn = scannedOn;
	}

	public String getScannedBy() {
		return scannedBy;
	}

	public void setScannedBy(String scannedBy) {
		this.scannedBy = scannedBy;
	}
}
