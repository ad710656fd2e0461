/*
 * Plain holder for one company: the accessors store and return values unchanged, with no checks.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * A company row.
 */
public class Company {

	/**
	 * The id is boxed and can be null, while type is a primitive that defaults to 0.
	 */
	private Integer id;
	private int type;
	private String name;
	private String description;
	/**
	 * Defaults to false and is read through isPalletExchange.
	 */
	private boolean palletExchange;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public boolean isPalletExchange() {
		return palletExchange;
	}

	public void setPalletExchange(boolean palletExchange) {
		this.palletExchange = palletExchange;
	}
}
