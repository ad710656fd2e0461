/*
 * Holds one configuration record identified by an id and a code: identifiers and names, boolean
 * switches, limits and defaults kept as text, and regular-expression patterns kept as uncompiled
 * strings. Each field has a plain getter and setter, with is-prefixed getters for the primitive
 * boolean switches; nothing is validated or derived. Primitive booleans start false and object
 * fields start null, so a freshly built record has every switch off and no patterns. The switches
 * slc, llc, weight, lot and plbc share names with String value fields in AppEvent and BarcodeItem,
 * but here they are only true or false.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * Only the implicit no-argument constructor exists, so a record is built empty and filled through
 * setters.
 */
public class BarcodeType {
	private Integer id;
	private String code;
	/**
	 * Boxed Integer ids start null; unboxing one before it is set throws NullPointerException.
	 */
	private Integer idShipmentType;
	private Integer idFieldConfig;
	private String shipmentTypeName;
	private String companyCode; // Mandantennummer des KD
	// Kennzeichen für den Buchungstyp
	private String type;
	
	/**
	 * Both are boxed Integers with no range check, and either may be null.
	 */
	private Integer cbleft;
	private Integer cbright;
	/**
	 * Primitive switches cannot be null and default to false, so a switch that was never set reads
	 * the same as one that was turned off.
	 */
	private boolean qty;
	private boolean slc;
	private boolean llc;
	private boolean weight;
	private boolean date;
	private boolean qtyUnit;
	private boolean pln;
	
	private boolean plbc;
	private boolean lot;
	/**
	 * The limits maxSlc and maxLlc are text, so checking a count of 3 against "5" needs
	 * Integer.parseInt first, which throws NumberFormatException on null or non-numeric text.
	 */
	private String maxSlc;
	
	private String maxLlc;
	
	private boolean editPalette;
	private boolean clearall;
	
	/**
	 * An Integer rather than a boolean, unlike the neighbouring switches, and null until set.
	 */
	private Integer generateReference;
	
	private Integer idStorageSpace;
	/**
	 * idStorageSpace and storageSpace are set separately, so nothing here keeps the id and the
	 * name in step.
	 */
	private String storageSpace;

	private boolean editStorageSpace;
	
	/**
	 * The default quantity is text rather than a number, and null until set.
	 */
	private String defaultQty;
	private boolean site; 		// Standort wird benötigt
	private boolean editSite; 	// Standort kann geändert werden
	private boolean tour;       // Tour nötig
	private boolean editTour;
	private boolean editArticle;
	private boolean editReference;
	private boolean articleOnlineQuery;
	private boolean reference;		// Referenz wird abgefragt
	private boolean constructionIndex;
	private boolean loadCarrier; 	// Ladungsträger wird abgefragt
	/**
	 * Patterns are stored as strings and not compiled here, so a malformed pattern only fails when
	 * a caller hands it to Pattern.compile or String.matches, which throw PatternSyntaxException.
	 */
	private String regexConstructionIndex;
	private String regexArticle;
	private String regexLoadCarrier;
	private String regexQuantity; 	// Regulärer Ausdruck für Mengenkennzeichnung
	private String regexReference; 	// Regulärer Ausdruck für Referenz Kennzeichnung
	private String regexWarehouseSlot; // Regulärer Ausdruck für Warehouse Slot
	
	/**
	 * Boxed like the other ids, so it reads as null until set.
	 */
	private Integer idTransportUnit;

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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Integer getIdShipmentType() {
		return idShipmentType;
	}
	public void setIdShipmentType(Integer idShipmentType) {
		this.idShipmentType = idShipmentType;
	}
	public Integer getIdFieldConfig() {
		return idFieldConfig;
	}
	public void setIdFieldConfig(Integer idFieldConfig) {
		this.idFieldConfig = idFieldConfig;
	}
	public String getShipmentTypeName() {
		return shipmentTypeName;
	}
	public void setShipmentTypeName(String shipmentTypeName) {
		this.shipmentTypeName = shipmentTypeName;
	}
	public String getCompanyCode() {
		return companyCode;
	}
	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}
	public Integer getCbleft() {
		return cbleft;
	}
	public void setCbleft(Integer cbleft) {
		this.cbleft = cbleft;
	}
	public Integer getCbright() {
		return cbright;
	}
	public void setCbright(Integer cbright) {
		this.cbright = cbright;
	}
	/**
	 * The is prefix follows the JavaBeans rule for primitive booleans, so property-based tools see
	 * these switches as qty, slc and so on.
	 */
	public boolean isQty() {
		return qty;
	}
	public void setQty(boolean qty) {
		this.qty = qty;
	}
	public boolean isSlc() {
		return slc;
	}
	public void setSlc(boolean slc) {
		this.slc = slc;
	}
	public boolean isLlc() {
		return llc;
	}
	public void setLlc(boolean llc) {
		this.llc = llc;
	}
	public boolean isWeight() {
		return weight;
	}
	public void setWeight(boolean weight) {
		this.weight = weight;
	}
	public boolean isDate() {
		return date;
	}
	public void setDate(boolean date) {
		this.date = date;
	}
	public boolean isQtyUnit() {
		return qtyUnit;
	}
	public void setQtyUnit(boolean qtyUnit) {
		this.qtyUnit = qtyUnit;
	}
	public boolean isPln() {
		return pln;
	}
	public void setPln(boolean pln) {
		this.pln = pln;
	}
	public boolean isPlbc() {
		return plbc;
	}
	public void setPlbc(boolean plbc) {
		this.plbc = plbc;
	}
	public boolean isLot() {
		return lot;
	}
	public void setLot(boolean lot) {
		this.lot = lot;
	}
	public String getMaxSlc() {
		return maxSlc;
	}
	public void setMaxSlc(String maxSlc) {
		this.maxSlc = maxSlc;
	}
	public String getMaxLlc() {
		return maxLlc;
	}
	public void setMaxLlc(String maxLlc) {
		this.maxLlc = maxLlc;
	}
	public boolean isClearall() {
		return clearall;
	}
	public void setClearall(boolean clearall) {
		this.clearall = clearall;
	}
	/**
	 * Returns null when never set, so callers comparing it with an int must check for null before
	 * unboxing.
	 */
	public Integer getGenerateReference() {
		return generateReference;
	}
	public void setGenerateReference(Integer generateReference) {
		this.generateReference = generateReference;
	}
	public Integer getIdStorageSpace() {
		return idStorageSpace;
	}
	public void setIdStorageSpace(Integer idStorageSpace) {
		this.idStorageSpace = idStorageSpace;
	}
	public boolean isEditPalette() {
		return editPalette;
	}
	public void setEditPalette(boolean editPalette) {
		this.editPalette = editPalette;
	}
	public String getStorageSpace() {
		return storageSpace;
	}
	public void setStorageSpace(String storageSpace) {
		this.storageSpace = storageSpace;
	}
	public String getDefaultQty() {
		return defaultQty;
	}
	public void setDefaultQty(String defaultQty) {
		this.defaultQty = defaultQty;
	}
	public boolean isEditStorageSpace() {
		return editStorageSpace;
	}
	public void setEditStorageSpace(boolean editStorageSpace) {
		this.editStorageSpace = editStorageSpace;
	}
	public boolean isSite() {
		return site;
	}
	public void setSite(boolean site) {
		this.site = site;
	}
	public boolean isEditSite() {
		return editSite;
	}
	public void setEditSite(boolean editSite) {
		this.editSite = editSite;
	}
	public boolean isTour() {
		return tour;
	}
	public void setTour(boolean tour) {
		this.tour = tour;
	}
	public boolean isEditTour() {
		return editTour;
	}
	public void setEditTour(boolean editTour) {
		this.editTour = editTour;
	}
	public boolean isEditArticle() {
		return editArticle;
	}
	public void setEditArticle(boolean editArticle) {
		this.editArticle = editArticle;
	}
	public boolean isEditReference() {
		return editReference;
	}
	public void setEditReference(boolean editReference) {
		this.editReference = editReference;
	}
	public boolean isArticleOnlineQuery() {
		return articleOnlineQuery;
	}
	public void setArticleOnlineQuery(boolean articleOnlineQuery) {
		this.articleOnlineQuery = articleOnlineQuery;
	}
	public boolean isReference() {
		return reference;
	}
	public void setReference(boolean reference) {
		this.reference = reference;
	}
	public boolean isConstructionIndex() {
		return constructionIndex;
	}
	public void setConstructionIndex(boolean constructionIndex) {
		this.constructionIndex = constructionIndex;
	}
	public boolean isLoadCarrier() {
		return loadCarrier;
	}
	public void setLoadCarrier(boolean loadCarrier) {
		this.loadCarrier = loadCarrier;
	}
	public String getRegexConstructionIndex() {
		return regexConstructionIndex;
	}
	public void setRegexConstructionIndex(String regexConstructionIndex) {
		this.regexConstructionIndex = regexConstructionIndex;
	}
	public String getRegexArticle() {
		return regexArticle;
	}
	public void setRegexArticle(String regexArticle) {
		this.regexArticle = regexArticle;
	}
	public String getRegexLoadCarrier() {
		return regexLoadCarrier;
	}
	public void setRegexLoadCarrier(String regexLoadCarrier) {
		this.regexLoadCarrier = regexLoadCarrier;
	}
	public String getRegexQuantity() {
		return regexQuantity;
	}
	public void setRegexQuantity(String regexQuantity) {
		this.regexQuantity = regexQuantity;
	}
	public String getRegexReference() {
		return regexReference;
	}
	public void setRegexReference(String regexReference) {
		this.regexReference = regexReference;
	}
	public String getRegexWarehouseSlot() {
		return regexWarehouseSlot;
	}
	public void setRegexWarehouseSlot(String regexWarehouseSlot) {
		this.regexWarehouseSlot = regexWarehouseSlot;
	}
	public Integer getIdTransportUnit() {
		return idTransportUnit;
	}
	public void setIdTransportUnit(Integer idTransportUnit) {
		this.idTransportUnit = idTransportUnit;
	}


}
