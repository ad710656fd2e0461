/*
 * Mutable holder for one queued item. type, reference and database say what it belongs to, json
 * carries its content, and processed marks whether it has been handled. StatusItem extends this
 * class without adding fields, so both share exactly this shape.
 */
package de.welbevo.logistiqo.sqllitetables;

import java.util.Date;

/**
 * An image waiting for upload. The id is null until SQLite assigns it.
 */
public class ImageItem {

	private Integer id;
	private String type;
	private String reference;
	private String database;
	/**
	 * The payload is kept as a raw string, and this class never parses it.
	 */
	private String json;
	private boolean processed;
	/**
	 * createdOn is a java.util.Date here, unlike the string timestamps of the other queued items.
	 */
	private Date createdOn;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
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

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}
}
