/*
 * A plain holder of one trade, filled through setters and handed to
 * PCAccountInfoDAO.insertStockExchange, as AppTestSupport.buy does.
 */
package com.lanvara.poseidon.database.model;

/**
 * One trade to store: a positive amount buys, a negative one sells.
 */
public class PCAccountInfoInputModel {

	private String stockId;
	private int marketId;
	private double price;
	/**
	 * A signed share count: 100 buys 100 shares and -100 sells them.
	 */
	private long amount;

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
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public long getAmount() {
		return amount;
	}
	public void setAmount(long amount) {
		this.amount = amount;
	}
}
