/*
 * Mutable holder for one pallet of a shipment. number and description identify the pallet, json
 * carries extra content and weight is a whole number. deleted is a flag on the object, set and
 * read like any other field.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * A pallet of a shipment. The id is null until SQLite assigns it.
 */
public class Pallet {

	/**
	 * The keys are boxed, so idShipment stays null when the pallet has no shipment.
	 */
	private Integer id;
	private Integer idShipment;
	private Integer number;
	private String description;
	private String json;
	/**
	 * Weight is an Integer here, whereas ArticleShipment keeps its weight as a Double, so
	 * fractional values cannot be held.
	 */
	private Integer weight;
	private boolean deleted;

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

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
