/*
 * In-memory stock catalogue built once per process and looked up by combined ids of the form
 * stockId.SH or stockId.SZ. On construction it reads the stock list from PCStockDAO. If the list
 * is empty, it parses the bundled stocks.json asset, keeps the parsed records and writes them to
 * the DAO; otherwise it builds the lookup map from the stored list. The static helpers convert
 * between a combined id and a stock id with a market id, where market 0 stands for SH and any
 * other value for SZ.
 */
package com.lanvara.poseidon.util;

import android.content.Context;
import android.util.Log;

import com.lanvara.poseidon.database.dao.PCStockDAO;
import com.lanvara.poseidon.database.model.PCStockModel;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GSStockInfoUtil {

	public static final String TAG = GSStockInfoUtil.class.getName();
	private static final String STOCK_FILE = "stocks.json";
	
	/**
	 * A shared instance that makeInstance replaces on every call; getInstance only builds it when
	 * none exists yet.
	 */
	private static GSStockInfoUtil sInstance  = null;
	private Context mContext;
	private List<PCStockModel> mStockList;
	/**
	 * 股票Id对应股票信息的字典 Key = 000732.SH Value = 股票信息
	 */
	private Map<String, PCStockModel> mStockMap;
	
	private PCStockDAO mStockDAO;

	/**
	 * The list must be read and mContext set before setupData runs, because setupData chooses its
	 * path by the list and loadDataFromFile opens the asset through mContext.
	 */
	private GSStockInfoUtil(Context context) {
		mStockDAO = new PCStockDAO(context);
		mStockList = mStockDAO.queryAllStockList();
		mContext = context;
		setupData();
	}

	public static GSStockInfoUtil getInstance(Context context) {
		// The application context is passed on, so the singleton holds the application context
		// rather than an activity.
		Context c = context.getApplicationContext();
		if (sInstance == null) {
			makeInstance(c);
		}
		return sInstance;
	}
	public static void makeInstance(Context context) {
		sInstance = new GSStockInfoUtil(context);
	}
	
	/**
	 * 总入口, 根据是否已经存有股票信息来分别从之前的数组中加载数据 或 从本地文件中加载数据
	 */
	public void setupData() {
		// A null list and an empty list both lead to a full reload from the asset file.
		if (mStockList == null || mStockList.isEmpty()) {
			loadDataFromFile();
		} else {
			wrapData();
		}
	}
	
	private void loadDataFromFile() {
		if (mStockList == null) {
			mStockList = new ArrayList<PCStockModel>();
		} 
		if (mStockMap == null) {
			mStockMap = new HashMap<String, PCStockModel>();
		}
		InputStream is = null;

		try {
			is = mContext.getAssets().open(STOCK_FILE);
			// Each JSON row is expected to be [combinedId, name, pinyin], so for example
			// "000732.SH" is split into stock id "000732" and market 0.
			String contentString = convertStreamToString(is);
			List<List<String>> contentList = GSJSONUtil
					.convertJsonToObj(contentString,
							new TypeReference<List<List<String>>>() {
							});
			Iterator<List<String>> ite = contentList.iterator();
			while (ite.hasNext()) {
				List<String> contentItem = ite.next();
				String combinedId = contentItem.get(0);
				String stockName = contentItem.get(1);
				String stockPinyin = contentItem.get(2);
				String stockId = getStockIdFromCombinedId(combinedId);
				int marketId = getMarketIdFromCombinedId(combinedId);
				
				PCStockModel model = new PCStockModel();
				model.setStockId(stockId);
				model.setMarketId(marketId);
				model.setStockName(stockName);
				model.setStockPinyin(stockPinyin);
				mStockMap.put(combinedId, model);
				mStockList.add(model);
			}
			// The freshly parsed list goes to the database, so the next construction finds rows
			// and takes the wrapData path.
			mStockDAO.insertStockList(mStockList);
			is.close();
		} catch (IOException e) {
			// When reading fails, the list and map keep whatever rows were added before the
			// failure, and nothing reaches the database.
			Log.e(TAG, "read file form assets error", e);
		}
	}
	
	/**
	 * 装载股票数组
	 */
	private void wrapData() {
		// The list size serves as the map's initial capacity.
		int size = mStockList.size();
		if (mStockMap == null) {
			mStockMap = new HashMap<String, PCStockModel>(size);
		}
		Iterator<PCStockModel> ite = mStockList.iterator();
		while (ite.hasNext()) {
			PCStockModel model = ite.next();
			String stockId = model.getStockId();
			int marketId = model.getMarketId();
			String combinedId = combineIds(stockId, marketId);
			mStockMap.put(combinedId, model);
		}
	}
	
	public List<PCStockModel> getStockList() {
		return mStockList;
	}
	
	/**
	 * 根据Id获取股票信息
	 * 
	 * @param id 股票Id
	 * @param marketId 交易所Id
	 * @return
	 */
	public PCStockModel getStockById(String id, int marketId) {
		String combinedId = combineIds(id, marketId);
		// Returns null for an id and market pair not in the catalogue.
		return mStockMap.get(combinedId);
	}
	
	public static String getStockIdFromCombinedId(String combinedId) {
		return combinedId.split("\\.")[0];
	}
	
	public static int getMarketIdFromCombinedId(String combinedId) {
		// Only the suffix SH maps to 0; every other suffix maps to 1. An id with no dot throws
		// ArrayIndexOutOfBoundsException.
		return combinedId.split("\\.")[1].equals("SH") ? 0 : 1;
	}
	
	public static String combineIds(String stockId, int marketId) {
		// The inverse of the two splitters above: ("000732", 0) gives "000732.SH", and any
		// non-zero market gives ".SZ".
		return stockId + (marketId == 0 ? ".SH" : ".SZ");
	}
	
	private String convertStreamToString(InputStream is) throws UnsupportedEncodingException {
		BufferedInputStream bisInputStream = new BufferedInputStream(is);
		InputStreamReader inputStreamReader = new InputStreamReader(bisInputStream, "utf-8");
		BufferedReader br = new BufferedReader(inputStreamReader);
		StringBuilder stringBuilder = new StringBuilder();
		String line = "";
		try {
			// readLine drops line breaks, so the lines are joined with no separator, which JSON
			// parsing tolerates.
			while ((line = br.readLine()) != null) {
				stringBuilder.append(line);
			}
			is.close();
		} catch (IOException e) {
			Log.e(TAG, "convertStreamToString", e);
		}
		return stringBuilder.toString();
	}
}
