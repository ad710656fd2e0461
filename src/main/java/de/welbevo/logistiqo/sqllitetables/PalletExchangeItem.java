/*
 * Mutable holder for one pallet exchange. It links a company, a carrier, a shipment and a shipment
 * detail, and counts pallets of one unit coming in, going out and damaged. It also records an
 * action code, a remark, who created it and when, and a position as lat and lng strings. The
 * accessors add no logic.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * A pallet exchange record. The id is null until SQLite assigns it.
 */
public class PalletExchangeItem {

	private Integer id;
	/**
	 * All four keys are boxed, so any of them may be null when the record is not tied to that
	 * entity.
	 */
	private Integer idCompany;
	private Integer idCarrier;
	private Integer idShipment;
	private Integer idShipmentDetail;
	private String unit;
	/**
	 * In, out and damaged counts are separate Integers. Nothing here derives a balance, so for 5
	 * in and 3 out, any net figure of 2 has to be computed by the reader.
	 */
	private Integer qtyIn;
	private Integer qtyOut;
	private Integer qtyDamaged;
	private String remark;
	/**
	 * The action code is a free string, stored exactly as given.
	 */
	private String actioncode;
	/**
	 * Defaults to false until set.
	 */
	private boolean processed;
	private String createdOn;
	private String createdBy;
	/**
	 * Coordinates are strings, not numbers, so they keep whatever text was supplied, including
	 * null.
	 */
	private String lat;
	private String lng;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIdCompany() {
		return idCompany;
	}

	public void setIdCompany(Integer idCompany) {
		this.idCompany = idCompany;
	}

	public Integer getIdCarrier() {
		return idCarrier;
	}

	public void setIdCarrier(Integer idCarrier) {
		this.idCarrier = idCarrier;
	}

	public Integer getIdShipment() {
		return idShipment;
	}

	public void setIdShipment(Integer idShipment) {
		this.idShipment = idShipment;
	}

	public Integer getIdShipmentDetail() {
		return idShipmentDetail;
	}

	public void setIdShipmentDetail(Integer idShipmentDetail) {
		this.idShipmentDetail = idShipmentDetail;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Integer getQtyIn() {
		return qtyIn;
	}

	public void setQtyIn(Integer qtyIn) {
		this.qtyIn = qtyIn;
	}

	public Integer getQtyOut() {
		return qtyOut;
	}

	public void setQtyOut(Integer qtyOut) {
		this.qtyOut = qtyOut;
	}

	public Integer getQtyDamaged() {
		return qtyDamaged;
	}

	public void setQtyDamaged(Integer qtyDamaged) {
		this.qtyDamaged = qtyDamaged;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getActioncode() {
		return actioncode;
	}

	public void setActioncode(String actioncode) {
		this.actioncode = actioncode;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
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
