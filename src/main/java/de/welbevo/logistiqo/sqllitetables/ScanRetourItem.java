/*
 * Mutable holder for one scanned return. It carries the barcode with its unit, pieces and
 * reference, plus the vehicle, container and date. It also holds a problem type, scan-in and
 * scan-out times, who scanned it, and a lat and lng position. Every value passes through its
 * accessor unchanged.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * One scanned return item. The id is null until SQLite assigns it.
 */
public class ScanRetourItem {

	private Integer id;
	/**
	 * Apart from id, every value here is a String, including keys such as idShipmentType,
	 * idShipmentDetail and idProblemType. None of them is parsed or range-checked in this class.
	 */
	private String idShipmentType;
	private String idShipmentDetail;
	private String actioncode;
	private String barcode;
	private String unit;
	/**
	 * pieces is text, not a number, so a count of 3 is held as the string "3".
	 */
	private String pieces;
	private String reference;
	private String vehicle;
	private String container;
	private String date;
	/**
	 * The problem type is kept both as a key string and as its own text. Nothing in this class
	 * keeps the two consistent.
	 */
	private String idProblemType;
	private String problemType;
	/**
	 * Defaults to false until set.
	 */
	private boolean processed;
	/**
	 * Scan-in and scan-out times are two independent strings, and either can stay null while the
	 * other is set.
	 */
	private String scannedInOn;
	private String scannedOutOn;
	private String scannedBy;
	/**
	 * The position is stored as text, the same way PalletExchangeItem does it.
	 */
	private String lat;
	private String lng;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getIdShipmentType() {
		return idShipmentType;
	}

	public void setIdShipmentType(String idShipmentType) {
		this.idShipmentType = idShipmentType;
	}

	public String getIdShipmentDetail() {
		return idShipmentDetail;
	}

	public void setIdShipmentDetail(String idShipmentDetail) {
		this.idShipmentDetail = idShipmentDetail;
	}

	public String getActioncode() {
		return actioncode;
	}

	public void setActioncode(String actioncode) {
		this.actioncode = actioncode;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPieces() {
		return pieces;
	}

	public void setPieces(String pieces) {
		this.pieces = pieces;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIdProblemType() {
		return idProblemType;
	}

	public void setIdProblemType(String idProblemType) {
		this.idProblemType = idProblemType;
	}

	public String getProblemType() {
		return problemType;
	}

	public void setProblemType(String problemType) {
		this.problemType = problemType;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public String getScannedInOn() {
		return scannedInOn;
	}

	public void setScannedInOn(String scannedInOn) {
		this.scannedInOn = scannedInOn;
	}

	public String getScannedOutOn() {
		return scannedOutOn;
	}

	public void setScannedOutOn(String scannedOutOn) {
		this.scannedOutOn = scannedOutOn;
	}

	public String getScannedBy() {
		return scannedBy;
	}

	public void setScannedBy(String scannedBy) {
		this.scannedBy = scannedBy;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
