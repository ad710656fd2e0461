/*
 * Plain holder for one storage location. code, name and description are strings, and the primitive
 * id reads 0 until set. The accessors add no logic.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * A storage location row.
 */
public class StorageLocation {

	private int id;
	private String code;
	private String name;
	private String description;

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
}
