/*
 * Jackson maps the info reply onto a list of quotes, each an id, a market, a name, the latest
 * close and the previous day's close.
 */
package com.lanvara.poseidon.api.pojo;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /stock/info: one quote for each requested stock.
 */
@JsonTypeName("info")
public class PCStockInfoPOJO extends PCBasePOJO {

	/**
	 * Stays null when the reply omits stocks, so callers must check it before iterating.
	 */
	private List<PCResponseStockInfo> stocks;

	public List<PCResponseStockInfo> getStocks() {
		return stocks;
	}

	public void setStocks(List<PCResponseStockInfo> stocks) {
		this.stocks = stocks;
	}

	/**
	 * Serializable with a fixed serialVersionUID, so stored copies still read back after
	 * compatible changes to the class.
	 */
	public static class PCResponseStockInfo implements Serializable {

		private static final long serialVersionUID = 4519207418839466375L;
		private String stockID;
		private int marketID;
		private String stockName;
		/**
		 * A price missing from the reply stays 0.0, the default for a primitive.
		 */
		private double close;
		private double lastDayClose;

		public String getStockID() {
			return stockID;
		}
		public void setStockID(String stockID) {
			this.stockID = stockID;
		}
		public int getMarketID() {
			return marketID;
		}
		public void setMarketID(int marketID) {
			this.marketID = marketID;
		}
		public String getStockName() {
			return stockName;
		}
		public void setStockName(String stockName) {
			this.stockName = stockName;
		}
		public double getClose() {
			return close;
		}
		public void setClose(double close) {
			this.close = close;
		}
		public double getLastDayClose() {
			return lastDayClose;
		}
		public void setLastDayClose(double lastDayClose) {
			this.lastDayClose = lastDayClose;
		}
	}
}
