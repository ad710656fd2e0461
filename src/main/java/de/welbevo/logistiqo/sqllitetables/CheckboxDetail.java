/*
 * Mutable holder for one form field. Position orders the field, while type and fontStyle describe
 * how it is shown. The three selection flags, text and number hold what was entered. The accessors
 * add no logic.
 */
package de.welbevo.logistiqo.sqllitetables;

/**
 * One field of a damage report form, with its state on the screen.
 */
public class CheckboxDetail {

	private Integer id;
	private Integer position;
	private String name;
	private String fontStyle;
	/**
	 * Key of the owning checkbox record. It is boxed, so it stays null when not set.
	 */
	private Integer idAppCheckbox;
	private String type;
	/**
	 * selected, selectedYes and selectedNo are independent flags. Nothing in this class stops yes
	 * and no from both being true.
	 */
	private boolean selected;
	private boolean selectedYes;
	private boolean selectedNo;
	/**
	 * text holds free-text input and number holds numeric input. This class does not decide which
	 * of the two applies.
	 */
	private String text;
	private Integer number;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}

	public Integer getIdAppCheckbox() {
		return idAppCheckbox;
	}

	public void setIdAppCheckbox(Integer idAppCheckbox) {
		this.idAppCheckbox = idAppCheckbox;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelectedYes() {
		return selectedYes;
	}

	public void setSelectedYes(boolean selectedYes) {
		this.selectedYes = selectedYes;
	}

	public boolean isSelectedNo() {
		return selectedNo;
	}

	public void setSelectedNo(boolean selectedNo) {
		this.selectedNo = selectedNo;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}
}
