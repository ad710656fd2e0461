/*
 * Holds one scanned barcode together with its shipment, article and location details as a mutable
 * bean whose fields are read and written through plain getters and setters. There are two
 * constructors: an empty one, and one taking client, user, awb, barcode, actioncode, timestamp,
 * processed and pallet; all other fields are filled by setters afterwards. Unset fields stay null,
 * except processed, which starts as "false", and reversed, which starts as Boolean false.
 * Identifiers such as idArticle and idShipment are Strings here while AppEvent keeps them as
 * Integer, so copying between the two needs conversion.
 */
package de.welbevo.logistiqo.sqllitetables;

public class BarcodeItem {
	private Integer id;
	private String client;
	private String user;
	private String awb;
	private String barcode;
	private String storageLocation;
	private String idStorageLocation;
	private String idCollectGoods;
	private String actioncode;
	private String timestamp;
	/**
	 * The text "false" survives only through the empty constructor; the eight-argument constructor
	 * overwrites it with whatever is passed, including null.
	 */
	private String processed="false";
	private String shipmentNumber;
	private String customer;
	private String sender;
	private String receiver;
	private String articleName;
	private String item;
	/**
	 * plannedQuantity and quantity are both text, so comparing 10 planned against 8 scanned means
	 * parsing both values first.
	 */
	private String plannedQuantity;
	private String quantity;
	private String weight;
	private String slc;
	private String llc;
	/**
	 * The accessors are getIdMmanifest and setIdMmanifest, so code that looks the property up by
	 * name must use idMmanifest, not idManifest.
	 */
	private String idMmanifest;
	private String fromDepot;
	private String toDepot;
	/**
	 * Kept as a plain String rather than a BarcodeType object; any link between the two is made by
	 * callers.
	 */
	private String barcodeType;
	private String errorText;
	/**
	 * Boxed Boolean starting at false; setReversed(null) makes getReversed return null, and
	 * unboxing that to boolean throws NullPointerException.
	 */
	private Boolean reversed=false;
	private String pallet;
	private String idArticle;
	private String idShipment;
	private String lot;
	private String siteNumber;	



	/**
	 * Leaves every field at its declared default, so the item is filled one value at a time
	 * through setters.
	 */
	public BarcodeItem() {
	}
	
	/**
	 * All eight parameters are Strings bound by position, so passing them in the wrong order still
	 * compiles; the other fields, such as the storage location and the shipment and article
	 * details, stay null until set.
	 */
	public BarcodeItem(String client,String user, String awb, String barcode, String actioncode, String timestamp,String processed,String pallet) {
		this.client = client;
		this.user=user;
		this.awb = awb;
		this.barcode = barcode;
		this.actioncode = actioncode;
		this.timestamp = timestamp;
		this.processed=processed;
		this.pallet=pallet;
		}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
	public String getAwb() {
		return awb;
	}

	public void setAwb(String awb) {
		this.awb = awb;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getStorageLocation() {
		return storageLocation;
	}

	public void setStorageLocation(String storageLocation) {
		this.storageLocation = storageLocation;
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

	public String getProcessed() {
		return processed;
	}

	public void setProcessed(String processed) {
		this.processed = processed;
	}

	public String getShipmentNumber() {
		return shipmentNumber;
	}

	public void setShipmentNumber(String shipmentNumber) {
		this.shipmentNumber = shipmentNumber;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getArticleName() {
		return articleName;
	}

	public void setArticleName(String articleName) {
		this.articleName = articleName;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getPlannedQuantity() {
		return plannedQuantity;
	}

	public void setPlannedQuantity(String plannedQuantity) {
		this.plannedQuantity = plannedQuantity;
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

	public String getIdMmanifest() {
		return idMmanifest;
	}

	public void setIdMmanifest(String idMmanifest) {
		this.idMmanifest = idMmanifest;
	}

	public String getFromDepot() {
		return fromDepot;
	}

	public void setFromDepot(String fromDepot) {
		this.fromDepot = fromDepot;
	}

	public String getToDepot() {
		return toDepot;
	}

	public void setToDepot(String toDepot) {
		this.toDepot = toDepot;
	}

	public String getBarcodeType() {
		return barcodeType;
	}

	public void setBarcodeType(String barcodeType) {
		this.barcodeType = barcodeType;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public Boolean getReversed() {
		return reversed;
	}

	public void setReversed(Boolean reversed) {
		this.reversed = reversed;
	}

	public String getPallet() {
		return pallet;
	}

	public void setPallet(String pallet) {
		this.pallet = pallet;
	}

	public String getIdArticle() {
		return idArticle;
	}

	public void setIdArticle(String idArticle) {
		this.idArticle = idArticle;
	}

	public String getIdShipment() {
		return idShipment;
	}

	public void setIdShipment(String idShipment) {
		this.idShipment = idShipment;
	}

	public String getLot() {
		return lot;
	}

	public void setLot(String lot) {
		this.lot = lot;
	}

	public String getSiteNumber() {
		return siteNumber;
	}

	public void setSiteNumber(String siteNumber) {
		this.siteNumber = siteNumber;
	}

}
