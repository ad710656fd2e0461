/*
 * Keeps a flat, mutable record of string identifiers, barcode and reference text, location and
 * problem data, three boolean flags, scan times and coordinates, with one getter and one setter
 * per field. No accessor validates, converts or reads another field, so values can be set in any
 * order and a setter stores whatever it receives, null included. On a fresh instance every object
 * field is null and every boolean flag is false. Data that looks numeric, such as pieces, lat and
 * lng, is held as text, so parsing and range checks fall to the caller.
 */
package de.welbevo.logistiqo.sqllitetables;

public class ScanManifestItem {

    /**
     * Boxed so an instance can exist without an id; getId returns null until setId is called, and
     * unboxing that null into an int throws NullPointerException.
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
     * Integer here, while idGroup through idShipmentGoodsReceipt are Strings, so code that reads
     * it as a number must handle null before unboxing.
     */
    private Integer idBarcodeType;
    /**
     * Independent of idBarcodeType; nothing in this class checks that the barcode text fits the
     * stored type.
     */
    private String barcode;
    private String customerReference;
    private String reference;
    private String description;
    private String actioncode;
    private String storagespace;
    private String pallet;
    private String constructionIndex;
    private String loadCarrierNumber;
    private String idProblemType;
    private String problemType;
    private String unit;
    /**
     * Stored as text, so a count must be parsed before use: "3" becomes 3 through
     * Integer.parseInt, while a null or non-numeric value makes that call throw
     * NumberFormatException.
     */
    private String pieces;
    private String slc;
    private String llc;
    /**
     * Primitive booleans, so retour, processed and createnew can never be null and read false
     * until a setter stores true.
     */
    private boolean retour;
    private boolean processed;
    private boolean createnew = false;
    /**
     * Both timestamps are plain Strings with no format enforced here, so sorting or comparing them
     * depends on the format callers write.
     */
    private String scannedInOn;
    private String scannedOutOn;
    private String scannedBy;
    /**
     * Coordinates are kept as text; nothing here checks that they parse as numbers or lie within
     * latitude or longitude ranges.
     */
    private String lat;
    private String lng;

    public Integer getId() {
        return id;
    }

    /**
     * Accepts null, which returns the instance to the state of having no id.
     */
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

    public Integer getIdBarcodeType() {
        return idBarcodeType;
    }

    public void setIdBarcodeType(Integer idBarcodeType) {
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

    public String getConstructionIndex() {
        return constructionIndex;
    }

    public void setConstructionIndex(String constructionIndex) {
        this.constructionIndex = constructionIndex;
    }

    public String getLoadCarrierNumber() {
        return loadCarrierNumber;
    }

    public void setLoadCarrierNumber(String loadCarrierNumber) {
        this.loadCarrierNumber = loadCarrierNumber;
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
     * The is prefix follows from the field being a primitive boolean; the other two flags use the
     * same pattern.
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

    /**
     * Reads back whatever setCreatenew last stored, or false on an instance where it was never
     * called.
     */
    public boolean isCreatenew() {
        return createnew;
    }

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
     * Stores the text unchanged; nothing here ties lat and lng together, so keeping the pair
     * consistent is up to the caller.
     */
    public void setLng(String lng) {
        this.lng = lng;
    }
}
