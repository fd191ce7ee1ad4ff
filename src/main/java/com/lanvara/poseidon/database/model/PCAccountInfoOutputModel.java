/*
 * Serializable holder for one stock holding: the stock and market ids, the average price and the
 * total quantity. It only stores the values its setters receive and does no checks, so an unset
 * numeric field reads as 0.
 */
package com.lanvara.poseidon.database.model;

import java.io.Serializable;

public class PCAccountInfoOutputModel implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable as long as the field layout stays the same.
	 */
	private static final long serialVersionUID = -2884290579585258690L;
	/**
	 * 股票ID
	 */
	private String stockId;
	/**
	 * 交易市场ID
	 */
	private int marketId;

	/**
	 * 均价
	 */
	private double avgPrice;
	/**
	 * 总数量
	 */
	private long amount;
	public PCAccountInfoOutputModel() {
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
	public double getAvgPrice() {
		return avgPrice;
	}
	public void setAvgPrice(double avgPrice) {
		this.avgPrice = avgPrice;
	}
	public long getAmount() {
		return amount;
	}
	public void setAmount(long amount) {
		this.amount = amount;
	}

}
