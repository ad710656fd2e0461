/*
 * Holds a record with an id and three rec_ text fields that have getters and setters; the fields
 * have no access modifier, so code in the same package can also change them directly.
 */
package de.welbevo.logistiqo.sqllitetables;

public class Branch {

	public Branch() {
		
	}
    Integer id;
    String rec_matchcode;
    String rec_zip;
    String rec_city;
	
 	public Integer getId() {
 		return id;
 	}
 	public void setId(Integer id) {
 		this.id = id;
 	}
	public String getRec_matchcode() {
		return rec_matchcode;
	}
	public void setRec_matchcode(String rec_matchcode) {
		this.rec_matchcode = rec_matchcode;
	}
	public String getRec_zip() {
		return rec_zip;
	}
	public void setRec_zip(String rec_zip) {
		this.rec_zip = rec_zip;
	}
	public String getRec_city() {
		return rec_city;
	}
	public void setRec_city(String rec_city) {
		this.rec_city = rec_city;
	}
    
}
