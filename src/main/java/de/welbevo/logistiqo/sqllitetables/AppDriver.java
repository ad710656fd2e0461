/*
 * Plain mutable holder for one driver record: fields start at Java defaults, 0 for the ints and
 * null for the strings, and change only through the setters, which do no checks.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * A driver or subcontractor row of the appdriver table.
 */
public class AppDriver {

	private int id;
	private String code;
	private String name;
	private String description;
	/**
	 * Company key is a primitive int, so a driver with no company set reads 0 rather than null.
	 */
	private int idCompany;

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

	public int getIdCompany() {
		return idCompany;
	}

	public void setIdCompany(int idCompany) {
		this.idCompany = idCompany;
	}
}
