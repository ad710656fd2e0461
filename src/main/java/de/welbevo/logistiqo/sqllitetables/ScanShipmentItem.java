/*
 * Holds the same kind of flat, mutable record as ScanManifestItem, with one getter and one setter
 * per field and no checks, conversions or links between fields. Two differences matter when moving
 * data between the classes: idBarcodeType is a String here rather than an Integer, and there are
 * no constructionIndex or loadCarrierNumber fields. Copying from a ScanManifestItem therefore
 * needs a conversion for the first and drops the other two. A fresh instance has null object
 * fields and false flags.
 */
package de.welbevo.logistiqo.sqllitetables;

public class ScanShipmentItem {

    /**
     * Boxed, so it stays null until setId is called; auto-unboxing a null id throws
     * NullPointerException.
     */
    private Integer id;

    private String idGroup;
    private String idManifest;
    private String idType;
    private String idShipmentDetail;
    private String idShipmentGoods;
    private String idShipmentPallet;
    private String idShipmentPalletReceipt;
    private String idShipmentGoodsReceipt;
    /**
     * Text here, so taking the value from ScanManifestItem's Integer needs String.valueOf, which
     * turns null into the text "null", or an explicit null check; going the other way,
     * Integer.valueOf("7") gives 7 and non-numeric text throws NumberFormatException.
     */
    private String idBarcodeType;
    private String barcode;
    private String customerReference;
    private String reference;
    private String description;
    private String actioncode;
    private String storagespace;
    private String pallet;
    private String idProblemType;
    private String problemType;
    private String unit;
    /**
     * Stored as text, so arithmetic needs Integer.parseInt first, and null or non-numeric text
     * makes that throw NumberFormatException.
     */
    private String pieces;
    private String slc;
    private String llc;
    /**
     * Primitive flags cannot be null, so unlike ShipmentType's Boolean getters these always return
     * true or false.
     */
    private boolean retour;
    private boolean processed;
    private boolean createnew = false;
    /**
     * Timestamps are plain Strings with no format enforced, so their ordering depends on what
     * callers write.
     */
    private String scannedInOn;
    private String scannedOutOn;
    private String scannedBy;
    /**
     * Coordinates are text and are not checked for numeric form or range.
     */
    private String lat;
    private String lng;

    /**
     * Returns null for an instance whose id has not been set.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(String idGroup) {
        this.idGroup = idGroup;
    }

    public String getIdManifest() {
        return idManifest;
    }

    public void setIdManifest(String idManifest) {
        this.idManifest = idManifest;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdShipmentDetail() {
        return idShipmentDetail;
    }

    public void setIdShipmentDetail(String idShipmentDetail) {
        this.idShipmentDetail = idShipmentDetail;
    }

    public String getIdShipmentGoods() {
        return idShipmentGoods;
    }

    public void setIdShipmentGoods(String idShipmentGoods) {
        this.idShipmentGoods = idShipmentGoods;
    }

    public String getIdShipmentPallet() {
        return idShipmentPallet;
    }

    public void setIdShipmentPallet(String idShipmentPallet) {
        this.idShipmentPallet = idShipmentPallet;
    }

    public String getIdShipmentPalletReceipt() {
        return idShipmentPalletReceipt;
    }

    public void setIdShipmentPalletReceipt(String idShipmentPalletReceipt) {
        this.idShipmentPalletReceipt = idShipmentPalletReceipt;
    }

    public String getIdShipmentGoodsReceipt() {
        return idShipmentGoodsReceipt;
    }

    public void setIdShipmentGoodsReceipt(String idShipmentGoodsReceipt) {
        this.idShipmentGoodsReceipt = idShipmentGoodsReceipt;
    }

    public String getIdBarcodeType() {
        return idBarcodeType;
    }

    public void setIdBarcodeType(String idBarcodeType) {
        this.idBarcodeType = idBarcodeType;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCustomerReference() {
        return customerReference;
    }

    public void setCustomerReference(String customerReference) {
        this.customerReference = customerReference;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActioncode() {
        return actioncode;
    }

    public void setActioncode(String actioncode) {
        this.actioncode = actioncode;
    }

    public String getStoragespace() {
        return storagespace;
    }

    public void setStoragespace(String storagespace) {
        this.storagespace = storagespace;
    }

    public String getPallet() {
        return pallet;
    }

    public void setPallet(String pallet) {
        this.pallet = pallet;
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

    /**
     * The is prefix follows from retour being a primitive boolean; processed and createnew follow
     * the same pattern.
     */
    public boolean isRetour() {
        return retour;
    }

    public void setRetour(boolean retour) {
        this.retour = retour;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public boolean isCreatenew() {
        return createnew;
    }

    /**
     * Overwrites the flag; no other setter changes it, so it keeps its last value until set again.
     */
    public void setCreatenew(boolean createnew) {
        this.createnew = createnew;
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

    /**
     * Stores the text unchanged; no setter here keeps lat and lng consistent with each other.
     */
    public void setLng(String lng) {
        this.lng = lng;
    }
}
