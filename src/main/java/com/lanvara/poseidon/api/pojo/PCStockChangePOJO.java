/*
 * Jackson binds this reply to a list of StockUnit entries, each naming a stock by combined id,
 * name and pinyin, with a status saying whether the stock joins or leaves the listing.
 */
package com.lanvara.poseidon.api.pojo;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.List;

/**
 * Reply of /stock/getchange: the listing changes after the asked date. stockID is a combined id
 * such as 600000.SH; status 1 adds a stock and any other status removes it.
 */
@JsonTypeName("getchange")
public class PCStockChangePOJO extends PCBasePOJO {

	/**
	 * Stays null when the reply has no data field, so check it before iterating.
	 */
	private List<StockUnit> data;

	public List<StockUnit> getData() {
		return data;
	}

	public void setData(List<StockUnit> data) {
		this.data = data;
	}

	public static class StockUnit {
		private String stockID;
		private String name;
		private String pinyin;
		/**
		 * A status missing from the reply stays 0, which counts as a removal.
		 */
		private int status;

		public String getStockID() {
			return stockID;
		}
		public void setStockID(String stockID) {
			this.stockID = stockID;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPinyin() {
			return pinyin;
		}
		public void setPinyin(String pinyin) {
			this.pinyin = pinyin;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
	}
}
