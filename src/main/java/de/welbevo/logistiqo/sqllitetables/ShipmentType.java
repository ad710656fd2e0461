/*
 * Holds a record of a code, a name, a transport unit id and a long set of Boolean switches, with
 * one getter and one setter per field and no logic between them. The switches are boxed Boolean,
 * so each has three states: true, false, and null until its setter runs. A caller that tests one
 * directly, as in if (type.getScanRetour()), throws NullPointerException on null, while
 * Boolean.TRUE.equals(type.getScanRetour()) treats null as false. Getters use the get prefix
 * rather than is because the fields are Boolean objects.
 */
package de.welbevo.logistiqo.sqllitetables;

public class ShipmentType {

    /**
     * Boxed like idTransportUnit, so both read null until set, and unboxing either unset value
     * throws NullPointerException.
     */
    private Integer id;
    /**
     * code and name are stored as given, with no check for null, blank or duplicate values across
     * instances.
     */
    private String code;
    private String name;
    /**
     * Only an identifier is kept, not the unit itself, so resolving it is left to the caller.
     */
    private Integer idTransportUnit;
    /**
     * Nothing here enforces that any combination of these four flags is set or excluded, so all of
     * them may be true, false or null at once.
     */
    private Boolean warehouseReceipt;
    private Boolean goodsReceipt;
    private Boolean picklist;
    private Boolean goodsIssue;
    private Boolean senderInApp;
    private Boolean receiverInApp;
    private Boolean serviceInApp;
    private Boolean goodsInApp;
    /**
     * Each button switch is read on its own; setting one never changes another.
     */
    private Boolean deliveryNoteButtonInApp;
    private Boolean collectedButtonInApp;
    private Boolean acceptedButtonInApp;
    private Boolean atLoadSiteButtonInApp;
    private Boolean depotButtonInApp;
    private Boolean deliveryButtonInApp;
    private Boolean atUnloadSiteButtonInApp;
    private Boolean podStatusButtonInApp;
    private Boolean scanButtonInApp;
    /**
     * Unlike the primitive retour flag on the scan item classes, this can be null, so passing
     * getScanRetour() straight into setRetour throws NullPointerException when unset and needs a
     * default such as Boolean.TRUE.equals(...).
     */
    private Boolean scanRetour;
    private Boolean palletExchange;
    private Boolean constructionIndex;
    private Boolean loadCarrier;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIdTransportUnit() {
        return idTransportUnit;
    }

    public void setIdTransportUnit(Integer idTransportUnit) {
        this.idTransportUnit = idTransportUnit;
    }

    /**
     * Returns the Boolean object itself, so a null result means the setter was never called or was
     * given null.
     */
    public Boolean getWarehouseReceipt() {
        return warehouseReceipt;
    }

    public void setWarehouseReceipt(Boolean warehouseReceipt) {
        this.warehouseReceipt = warehouseReceipt;
    }

    public Boolean getGoodsReceipt() {
        return goodsReceipt;
    }

    public void setGoodsReceipt(Boolean goodsReceipt) {
        this.goodsReceipt = goodsReceipt;
    }

    public Boolean getPicklist() {
        return picklist;
    }

    public void setPicklist(Boolean picklist) {
        this.picklist = picklist;
    }

    public Boolean getGoodsIssue() {
        return goodsIssue;
    }

    public void setGoodsIssue(Boolean goodsIssue) {
        this.goodsIssue = goodsIssue;
    }

    /**
     * Declared before getSenderInApp although senderInApp comes first among the fields; member
     * order has no effect on behaviour.
     */
    public Boolean getReceiverInApp() {
        return receiverInApp;
    }

    public void setReceiverInApp(Boolean receiverInApp) {
        this.receiverInApp = receiverInApp;
    }

    public Boolean getSenderInApp() {
        return senderInApp;
    }

    public void setSenderInApp(Boolean senderInApp) {
        this.senderInApp = senderInApp;
    }

    public Boolean getServiceInApp() {
        return serviceInApp;
    }

    public void setServiceInApp(Boolean serviceInApp) {
        this.serviceInApp = serviceInApp;
    }

    public Boolean getGoodsInApp() {
        return goodsInApp;
    }

    public void setGoodsInApp(Boolean goodsInApp) {
        this.goodsInApp = goodsInApp;
    }

    public Boolean getDeliveryNoteButtonInApp() {
        return deliveryNoteButtonInApp;
    }

    public void setDeliveryNoteButtonInApp(Boolean deliveryNoteButtonInApp) {
        this.deliveryNoteButtonInApp = deliveryNoteButtonInApp;
    }

    public Boolean getCollectedButtonInApp() {
        return collectedButtonInApp;
    }

    public void setCollectedButtonInApp(Boolean collectedButtonInApp) {
        this.collectedButtonInApp = collectedButtonInApp;
    }

    public Boolean getAcceptedButtonInApp() {
        return acceptedButtonInApp;
    }

    public void setAcceptedButtonInApp(Boolean acceptedButtonInApp) {
        this.acceptedButtonInApp = acceptedButtonInApp;
    }

    public Boolean getAtLoadSiteButtonInApp() {
        return atLoadSiteButtonInApp;
    }

    public void setAtLoadSiteButtonInApp(Boolean atLoadSiteButtonInApp) {
        this.atLoadSiteButtonInApp = atLoadSiteButtonInApp;
    }

    public Boolean getDepotButtonInApp() {
        return depotButtonInApp;
    }

    public void setDepotButtonInApp(Boolean depotButtonInApp) {
        this.depotButtonInApp = depotButtonInApp;
    }

    public Boolean getDeliveryButtonInApp() {
        return deliveryButtonInApp;
    }

    public void setDeliveryButtonInApp(Boolean deliveryButtonInApp) {
        this.deliveryButtonInApp = deliveryButtonInApp;
    }

    public Boolean getAtUnloadSiteButtonInApp() {
        return atUnloadSiteButtonInApp;
    }

    public void setAtUnloadSiteButtonInApp(Boolean atUnloadSiteButtonInApp) {
        this.atUnloadSiteButtonInApp = atUnloadSiteButtonInApp;
    }

    public Boolean getPodStatusButtonInApp() {
        return podStatusButtonInApp;
    }

    public void setPodStatusButtonInApp(Boolean podStatusButtonInApp) {
        this.podStatusButtonInApp = podStatusButtonInApp;
    }

    public Boolean getScanButtonInApp() {
        return scanButtonInApp;
    }

    public void setScanButtonInApp(Boolean scanButtonInApp) {
        this.scanButtonInApp = scanButtonInApp;
    }

    public Boolean getScanRetour() {
        return scanRetour;
    }

    public void setScanRetour(Boolean scanRetour) {
        this.scanRetour = scanRetour;
    }

    public Boolean getPalletExchange() {
        return palletExchange;
    }

    public void setPalletExchange(Boolean palletExchange) {
        this.palletExchange = palletExchange;
    }

    public Boolean getConstructionIndex() {
        return constructionIndex;
    }

    public void setConstructionIndex(Boolean constructionIndex) {
        this.constructionIndex = constructionIndex;
    }

    public Boolean getLoadCarrier() {
        return loadCarrier;
    }

    public void setLoadCarrier(Boolean loadCarrier) {
        // Accepts null, which puts the switch back into its unset state.
        this.loadCarrier = loadCarrier;
    }
}
