/*
 * Mutable stock record holding an id, a market id, a display name and a pinyin string. Two records
 * count as the same stock when both the stock id and the market id match; the name and pinyin play
 * no part in equality, so hashed collections merge records that differ only in those.
 */
package com.lanvara.poseidon.database.model;

public class PCStockModel {

	private String stockId;
	private int marketId;
	private String stockName;
	private String stockPinyin;
	public PCStockModel() {
	}
	public String getStockId() {
		return stockId;
	}
	public void setStockId(String stockId) {
		this.stockId = stockId;
	}
	public int getMarketId() {
		return marketId;
	}
	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}
	public String getStockName() {
		return stockName;
	}
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	public String getStockPinyin() {
		return stockPinyin;
	}
	public void setStockPinyin(String stockPinyin) {
		this.stockPinyin = stockPinyin;
	}
	/**
	 * Null-aware on stockId: two records with null ids and the same marketId are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof PCStockModel)) {
			return false;
		}
		PCStockModel stock = (PCStockModel)o;
		if ((stock.stockId == null ? this.stockId == null : stock.stockId.equals(this.stockId))
				&& stock.marketId == this.marketId) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same two fields as equals so equal records hash alike; for example, a null stockId
	 * with marketId 1 gives 0 * 31 + 1 = 1.
	 */
	@Override
	public int hashCode() {
		return (stockId == null ? 0 : stockId.hashCode()) * 31 + marketId;
	}
}
