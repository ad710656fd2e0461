/*
 * Plain holder for one vehicle: every field passes through its accessor unchanged. The primitive
 * id and idCompany read 0 until they are set.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * A vehicle row; AppVehicleHelper stores regNo, model and modelType in code, name and description.
 */
public class AppVehicle {

	private int id;
	private String regNo;
	private String model;
	private String modelType;
	/**
	 * Primitive company key, so a vehicle with no company reads 0, never null.
	 */
	private int idCompany;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRegNo() {
		return regNo;
	}

	public void setRegNo(String regNo) {
		this.regNo = regNo;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public int getIdCompany() {
		return idCompany;
	}

	public void setIdCompany(int idCompany) {
		this.idCompany = idCompany;
	}
}
