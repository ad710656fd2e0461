/*
 * Mutable holder for one queued manifest detail. reference identifies it, json carries its content
 * and processed marks it handled. Four audit fields record who created it and who last changed it,
 * and when.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * A queued manifest detail (new stop). The id is null until SQLite assigns it.
 */
public class ManifestDetailItem {

	private Integer id;
	private String reference;
	/**
	 * The payload is a raw JSON string, and this class never parses or validates it.
	 */
	private String json;
	/**
	 * Defaults to false until set.
	 */
	private boolean processed;
	/**
	 * Timestamps are plain strings, so their format is whatever the writer used. Nothing here
	 * parses or compares them.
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

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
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
