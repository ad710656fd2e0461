package de.welbevo.logistiqo.sqllitetables;

/**
 * Quantity of an article on a pallet. The id is null until SQLite assigns it.
 */
public class PalletArticle {

	private Integer id;
	private Integer idPallet;
	private Integer idArticle;
	private Integer quantity;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIdPallet() {
		return idPallet;
	}

	public void setIdPallet(Integer idPallet) {
		this.idPallet = idPallet;
	}

	public Integer getIdArticle() {
		return idArticle;
	}

	public void setIdArticle(Integer idArticle) {
		this.idArticle = idArticle;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
}
