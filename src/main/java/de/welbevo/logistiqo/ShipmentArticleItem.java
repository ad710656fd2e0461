/*
 * Holds one goods row of a shipment for display: an int id plus eleven text fields, including
 * article number and names, weight, pieces, unit, content units, pallet, receiver and the row's
 * JSON text.
 */
package de.welbevo.logistiqo;

/**
 * A goods row of a shipment as shown in the article list. Texts start empty, never null.
 */
public class ShipmentArticleItem {

	/**
	 * 0 until setId is called.
	 */
	private int id;
	private String name = "";
	private String articleNumber = "";
	private String articleName = "";
	private String articleName2 = "";
	private String weight = "";
	private String pieces = "";
	private String unit = "";
	private String contentUnits = "";
	private String pallet = "";
	private String receiver = "";
	/**
	 * Holds the goods row as JSON text, next to the values split out into the fields above.
	 */
	private String jsonGoodsRow = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Each setter stores its argument unchanged, so passing null replaces the empty default with
	 * null.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getArticleNumber() {
		return articleNumber;
	}

	public void setArticleNumber(String articleNumber) {
		this.articleNumber = articleNumber;
	}

	public String getArticleName() {
		return articleName;
	}

	public void setArticleName(String articleName) {
		this.articleName = articleName;
	}

	public String getArticleName2() {
		return articleName2;
	}

	public void setArticleName2(String articleName2) {
		this.articleName2 = articleName2;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getPieces() {
		return pieces;
	}

	public void setPieces(String pieces) {
		this.pieces = pieces;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getContentUnits() {
		return contentUnits;
	}

	public void setContentUnits(String contentUnits) {
		this.contentUnits = contentUnits;
	}

	public String getPallet() {
		return pallet;
	}

	public void setPallet(String pallet) {
		this.pallet = pallet;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getJsonGoodsRow() {
		return jsonGoodsRow;
	}

	/**
	 * The text is kept as given; it is not parsed or checked against the other fields.
	 */
	public void setJsonGoodsRow(String jsonGoodsRow) {
		this.jsonGoodsRow = jsonGoodsRow;
	}
}
