/*
 * Mutable holder for one queued payment. It holds a shipment key, a code, a processed flag, and
 * created and modified audit strings, all stored and returned unchanged by the accessors.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * A cash payment waiting for upload. The id is null until SQLite assigns it.
 */
public class PaymentItem {

	private Integer id;
	/**
	 * Primitive shipment key, unlike the boxed id: an unset shipment reads 0, never null.
	 */
	private int idShipment;
	private String code;
	/**
	 * Defaults to false until set.
	 */
	private boolean processed;
	/**
	 * Audit timestamps and user fields are strings, and their format is not checked here.
	 */
	private String createdOn;
	private String createdBy;
	private String modifiedOn;
	private String modifiedBy;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getIdShipment() {
		return idShipment;
	}

	public void setIdShipment(int idShipment) {
		this.idShipment = idShipment;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(String modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
}
