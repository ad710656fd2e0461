/*
 * Plain holder for one transport unit: the accessors store and return values unchanged, with no
 * checks.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * A transport unit row.
 */
public class TransportUnit {

	/**
	 * Primitive id that reads 0 until set.
	 */
	private int id;
	private String code;
	private String name;
	private String description;
	/**
	 * Defaults to false and is read through getExchange, not isExchange.
	 */
	private boolean exchange;

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean getExchange() {
		return exchange;
	}

	public void setExchange(boolean exchange) {
		this.exchange = exchange;
	}
}
