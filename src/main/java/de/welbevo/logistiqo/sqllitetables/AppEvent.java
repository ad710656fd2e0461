/*
 * Holds one recorded event as a mutable bean: each private field is read and written only through
 * a plain getter and setter that store or return the value as given, with no validation, parsing
 * or derived values. Nothing is computed here, so the meaning of each value is set by the code
 * that fills and reads the object. Some identifiers are Integer while others with similar names
 * are String, and numeric-looking values such as quantity, weight and coordinates are kept as
 * text, so callers convert them themselves. A new instance has every field null except processed.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * Only the implicit no-argument constructor exists, so an event is built empty and filled through
 * setters; with no equals or hashCode of its own, two events holding equal values still compare as
 * different objects.
 */
public class AppEvent {
	/**
	 * Boxed Integer, so an event whose id was never set reads as null rather than 0.
	 */
	private Integer id;
	
	/**
	 * These Integer ids start as null; unboxing one to int before it is set throws
	 * NullPointerException.
	 */
	private Integer idShipment;
	private Integer idDriver;
	private Integer idService; 
	private String client;
	private Integer idSubcontractor;
	private Integer idArticle;
	private String palletNumbers;
	private Integer idSender;
	private Integer idReceiver;
	private String barcode;
	private String number;
	private String phone;
	private String vehicle;
	private String signby;
	private String awb;
	private String storageLocation;
	private String problemType;
	/**
	 * Unlike idShipment and the other Integer ids, idProblemType, idStorageLocation,
	 * idCollectGoods, idIssueReceiver and idManifest are Strings, so moving an id between the two
	 * groups needs an explicit conversion.
	 */
	private String idProblemType;
	private String idStorageLocation;
	private String idCollectGoods;
	/**
	 * Quantity and weight are text, so arithmetic needs parsing first, and the caller must handle
	 * a null or non-numeric value.
	 */
	private String quantity;
	private String weight;
	private String slc;
	private String llc;
	private String plbc;
	private String lot;
	private String postingDate;
	private String idIssueReceiver;
	private String idManifest;
	private String actioncode;
	private String timestamp;
	/**
	 * Whatever is stored here is returned unchanged; nothing in this class parses or checks its
	 * content.
	 */
	private String json;
	/**
	 * Starts as the text "false", not a Boolean, so a fresh event reads as unprocessed; checks
	 * must compare strings, as in "false".equals(getProcessed()), and setProcessed(null) makes
	 * that check false.
	 */
	private String processed="false";
	private String qtyPerUnit;
	/**
	 * Coordinates are kept as text, so a value such as "52.52" must be parsed before any distance
	 * or map calculation.
	 */
	private String lat;
	private String lng;
	private String siteNumber;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getIdShipment() {
		return idShipment;
	}
	public void setIdShipment(Integer idShipment) {
		this.idShipment = idShipment;
	}
	public Integer getIdDriver() {
		return idDriver;
	}
	public void setIdDriver(Integer idDriver) {
		this.idDriver = idDriver;
	}
	public Integer getIdService() {
		return idService;
	}
	public void setIdService(Integer idService) {
		this.idService = idService;
	}
	public String getClient() {
		return client;
	}
	public Integer getIdSubcontractor() {
		return idSubcontractor;
	}
	public void setIdSubcontractor(Integer idSubcontractor) {
		this.idSubcontractor = idSubcontractor;
	}
	public Integer getIdArticle() {
		return idArticle;
	}
	public void setIdArticle(Integer idArticle) {
		this.idArticle = idArticle;
	}
	public String getPalletNumbers() {
		return palletNumbers;
	}
	public void setPalletNumbers(String palletNumbers) {
		this.palletNumbers = palletNumbers;
	}
	public void setClient(String client) {
		this.client = client;
	}
	public Integer getIdSender() {
		return idSender;
	}
	public void setIdSender(Integer idSender) {
		this.idSender = idSender;
	}
	public Integer getIdReceiver() {
		return idReceiver;
	}
	public void setIdReceiver(Integer idReceiver) {
		this.idReceiver = idReceiver;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getVehicle() {
		return vehicle;
	}
	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}
	public String getSignby() {
		return signby;
	}
	public void setSignby(String signby) {
		this.signby = signby;
	}
	public String getAwb() {
		return awb;
	}
	public void setAwb(String awb) {
		this.awb = awb;
	}
	public String getStorageLocation() {
		return storageLocation;
	}
	public void setStorageLocation(String storageLocation) {
		this.storageLocation = storageLocation;
	}
	public String getProblemType() {
		return problemType;
	}
	public void setProblemType(String problemType) {
		this.problemType = problemType;
	}
	public String getIdProblemType() {
		return idProblemType;
	}
	public void setIdProblemType(String idProblemType) {
		this.idProblemType = idProblemType;
	}
	public String getIdStorageLocation() {
		return idStorageLocation;
	}
	public void setIdStorageLocation(String idStorageLocation) {
		this.idStorageLocation = idStorageLocation;
	}
	public String getIdCollectGoods() {
		return idCollectGoods;
	}
	public void setIdCollectGoods(String idCollectGoods) {
		this.idCollectGoods = idCollectGoods;
	}
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getSlc() {
		return slc;
	}
	public void setSlc(String slc) {
		this.slc = slc;
	}
	public String getLlc() {
		return llc;
	}
	public void setLlc(String llc) {
		this.llc = llc;
	}
	public String getLot() {
		return lot;
	}
	public void setLot(String lot) {
		this.lot = lot;
	}
	public String getIdIssueReceiver() {
		return idIssueReceiver;
	}
	public void setIdIssueReceiver(String idIssueReceiver) {
		this.idIssueReceiver = idIssueReceiver;
	}
	public String getIdManifest() {
		return idManifest;
	}
	public void setIdManifest(String idManifest) {
		this.idManifest = idManifest;
	}
	public String getActioncode() {
		return actioncode;
	}
	public void setActioncode(String actioncode) {
		this.actioncode = actioncode;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	/**
	 * Returns null only after setProcessed(null), because the field is initialised to "false".
	 */
	public String getProcessed() {
		return processed;
	}
	public void setProcessed(String processed) {
		this.processed = processed;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	public String getPostingDate() {
		return postingDate;
	}
	public void setPostingDate(String postingDate) {
		this.postingDate = postingDate;
	}
	public String getQtyPerUnit() {
		return qtyPerUnit;
	}
	public void setQtyPerUnit(String qtyPerUnit) {
		this.qtyPerUnit = qtyPerUnit;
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
	public String getPlbc() {
		return plbc;
	}
	public void setPlbc(String plbc) {
		this.plbc = plbc;
	}
	public String getSiteNumber() {
		return siteNumber;
	}
	public void setSiteNumber(String siteNumber) {
		this.siteNumber = siteNumber;
	}

}
