/*
 * Mutable holder for one article line of a shipment. It links an article key and a shipment key
 * and carries planned and counted quantities, weight and pallet numbers. The accessors store and
 * return values unchanged.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * An article line of a shipment. The id is null until SQLite assigns it.
 */
public class ArticleShipment {

	private Integer id;
	/**
	 * The article and shipment keys are boxed, so a missing link stays null instead of reading 0.
	 */
	private Integer idArticle;
	private Integer idShipment;
	private String number;
	private String name;
	private String shipmentNumber;
	/**
	 * Planned and counted quantities are separate boxed values, and either may be null. Nothing in
	 * this class compares them or derives a difference.
	 */
	private Integer plannedQuantity;
	private Integer quantity;
	private Double weight;
	/**
	 * All pallet numbers are kept in one string rather than a list, and this class does no
	 * splitting.
	 */
	private String palletNumbers;
	/**
	 * Primitive flags that default to false. Their getters use the get prefix instead of is.
	 */
	private boolean withBatch;
	private boolean withSerial;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIdArticle() {
		return idArticle;
	}

	public void setIdArticle(Integer idArticle) {
		this.idArticle = idArticle;
	}

	public Integer getIdShipment() {
		return idShipment;
	}

	public void setIdShipment(Integer idShipment) {
		this.idShipment = idShipment;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShipmentNumber() {
		return shipmentNumber;
	}

	public void setShipmentNumber(String shipmentNumber) {
		this.shipmentNumber = shipmentNumber;
	}

	public Integer getPlannedQuantity() {
		return plannedQuantity;
	}

	public void setPlannedQuantity(Integer plannedQuantity) {
		this.plannedQuantity = plannedQuantity;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public String getPalletNumbers() {
		return palletNumbers;
	}

	public void setPalletNumbers(String palletNumbers) {
		this.palletNumbers = palletNumbers;
	}

	public boolean getWithBatch() {
		return withBatch;
	}

	public void setWithBatch(boolean withBatch) {
		this.withBatch = withBatch;
	}

	public boolean getWithSerial() {
		return withSerial;
	}

	public void setWithSerial(boolean withSerial) {
		this.withSerial = withSerial;
	}
}
