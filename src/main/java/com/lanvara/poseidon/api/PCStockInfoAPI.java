/*
 * Sends the stock requests: stockInfo POSTs the paging, sort and id-list parameters, and
 * stockGetchange GETs the changes for a date. Both URLs are rebuilt from the base URI whenever
 * setBaseUri runs, starting with the call made during construction.
 */
package com.lanvara.poseidon.api;

import com.alpha.listener.OnResponseListener;
import com.alpha.net.GSHttpParams;

import java.util.List;
import java.util.Map;

public class PCStockInfoAPI extends PCBaseAPI {

	public interface TASKID {
		String GET_STOCK_INFO = "GET_STOCK_INFO";
		String GET_STOCK_GETCHANGE = "GET_STOCK_GETCHANGE";
	}

	private String mStockInfoUrl;
	private String mStockGetChangeUrl;

	/**
	 * The boxed Integer arguments and the id list are handed to GSHttpParams unchanged under fixed
	 * keys, then sent as POST with the GET_STOCK_INFO task identifier.
	 */
	public void stockInfo(OnResponseListener responseListener,
			Integer sortTypeID, Integer stockNum, Integer stockPage,
			Integer count, List<Map<String, Object>> dataList,
			Map<String, Object> extrasData) {
		GSHttpParams params = new GSHttpParams();
		params.setParameter("sortTypeID", sortTypeID);
		params.setParameter("stockNum", stockNum);
		params.setParameter("stockPage", stockPage);
		params.setParameter("count", count);
		params.setParameter("id_list", dataList);
		mServerTalker.executeHttpMethod(responseListener, TASKID.GET_STOCK_INFO,
				mStockInfoUrl, "POST", params, false, extrasData);
	}

	/**
	 * Uses GET rather than POST, with the date as its only parameter.
	 */
	public void stockGetchange(OnResponseListener responseListener,String date,Map<String, Object> extrasData){
		GSHttpParams params = new GSHttpParams();
		params.setParameter("date", date);
		mServerTalker.executeHttpMethod(responseListener,TASKID.GET_STOCK_GETCHANGE,
				mStockGetChangeUrl,"GET",params,false,extrasData);
	}

	@Override
	public void setBaseUri(String baseUri) {
		super.setBaseUri(baseUri);
		mStockInfoUrl = mBaseUri + "/stock/info";
		mStockGetChangeUrl = mBaseUri + "/stock/getchange";
	}

}
