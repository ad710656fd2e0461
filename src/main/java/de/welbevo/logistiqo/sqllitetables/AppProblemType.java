/*
 * Plain holder for one problem type: each field is written and read through a matching accessor
 * pair, with no validation or logic between them.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * A problem type row; group and statusok are primitives because the helper stores them as text.
 */
public class AppProblemType {

	/**
	 * The id is boxed, so it can stay null until set, unlike group, which defaults to 0.
	 */
	private Integer id;
	private int group;
	private String code;
	private String name;
	private String description;
	/**
	 * Defaults to false when never set. Its getter uses the get prefix rather than is.
	 */
	private boolean statusok;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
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

	public boolean getStatusok() {
		return statusok;
	}

	public void setStatusok(boolean statusok) {
		this.statusok = statusok;
	}
}
