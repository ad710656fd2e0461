package de.welbevo.logistiqo.sqllitetables;

/**
 * The storage place last used for a delivery site. The id is null until SQLite assigns it.
 */
public class SiteStore {

	private Integer id;
	private String site;
	private String store;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}
}
