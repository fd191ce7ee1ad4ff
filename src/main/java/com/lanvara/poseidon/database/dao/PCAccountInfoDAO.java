/*
 * Records trades and reads holdings for the account. Trades go into account_info, whose insert
 * trigger updates account_statistics. Both queries read that statistics table rather than the
 * data_list view, so a trade is visible to the next query once its insert returns. Each method
 * gets a database from the shared helper and runs on the calling thread.
 */
package com.lanvara.poseidon.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvara.poseidon.database.PCDBSettings;
import com.lanvara.poseidon.database.model.PCAccountInfoInputModel;
import com.lanvara.poseidon.database.model.PCAccountInfoOutputModel;

import java.util.ArrayList;
import java.util.List;

public class PCAccountInfoDAO extends PCBaseDAO{

	private static final String TABLE_NAME = PCDBSettings.AccountInfo.TABLE_NAME;
	
	private static final String VIEW_NAME = PCDBSettings.AccountInfo.VIEW_NAME;
	
	public PCAccountInfoDAO(Context context) {
		super(context);
	}
	
	/**
	 * Returns one model per account_statistics row, or an empty list. Rows whose amount reached
	 * zero have already been deleted by the trigger.
	 */
	public List<PCAccountInfoOutputModel> queryStockInfoList() {
		List<PCAccountInfoOutputModel> stockInfoModelList = new ArrayList<PCAccountInfoOutputModel>();

		SQLiteDatabase database = mDataHelper.getReadableDatabase();

		Cursor cursor = database.query(PCDBSettings.AccountStatistics.TABLE_NAME, null,
				null, null, null, null, null);

		// On an empty cursor isAfterLast is already true here, so the loop body never runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int stockIdIndex = cursor.getColumnIndex(PCDBSettings.AccountStatistics.STOCK_ID);
			int marketIdIndex = cursor.getColumnIndex(PCDBSettings.AccountStatistics.MARKET_ID);
			int avgPriceIndex = cursor.getColumnIndex(PCDBSettings.AccountStatistics.AVG_PRICE);
			int amountIndex = cursor.getColumnIndex(PCDBSettings.AccountStatistics.AMOUNT);
			String stockId = cursor.getString(stockIdIndex);//股票代码
			int marketId = cursor.getInt(marketIdIndex);//市场
			double avgPrice = cursor.getDouble(avgPriceIndex);//成本价
			long amount = cursor.getLong(amountIndex);//数量

			PCAccountInfoOutputModel stockInfoModel = new PCAccountInfoOutputModel();
			stockInfoModel.setStockId(stockId);
			stockInfoModel.setMarketId(marketId);
			stockInfoModel.setAvgPrice(avgPrice);
			stockInfoModel.setAmount(amount);
			stockInfoModelList.add(stockInfoModel);

			cursor.moveToNext();
		}
		cursor.close();
		return stockInfoModelList;
	}
	
	/**
	 * Looks up the holding for one stock code and market, passed as bound arguments. If no row
	 * matches, the new model is returned without any of its setters having been called.
	 */
	public PCAccountInfoOutputModel queryStockInfoById(String id, int market) {

		PCAccountInfoOutputModel stockInfoModel = new PCAccountInfoOutputModel();
		SQLiteDatabase database = mDataHelper.getReadableDatabase();

		Cursor cursor = database.query(
				PCDBSettings.AccountStatistics.TABLE_NAME,
				null, PCDBSettings.AccountStatistics.STOCK_ID + " = ?"
				+ " and " + PCDBSettings.AccountStatistics.MARKET_ID
				+ " = ?", new String[] { id,String.valueOf(market) }, null, null, null);

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			int avgPriceIndex = cursor.getColumnIndex(PCDBSettings.AccountStatistics.AVG_PRICE);
			int amountIndex = cursor.getColumnIndex(PCDBSettings.AccountStatistics.AMOUNT);
			double avgPrice = cursor.getDouble(avgPriceIndex);
			long amount = cursor.getLong(amountIndex);

			stockInfoModel.setStockId(id);
			stockInfoModel.setMarketId(market);
			stockInfoModel.setAvgPrice(avgPrice);
			stockInfoModel.setAmount(amount);

			cursor.moveToNext();
		}
		cursor.close();
		return stockInfoModel;
	}
	
	/**
	 * Records one trade. The insert fires tr_update_statistics, which folds the price and amount
	 * into the matching account_statistics row. The stock and market keys use StockInfo's
	 * constants, which hold the same column names as AccountInfo's.
	 */
	public void insertStockExchange(PCAccountInfoInputModel model) {
		SQLiteDatabase db = mDataHelper.getWritableDatabase();
		
		String stockId = model.getStockId();
		int marketId = model.getMarketId();
		double price = model.getPrice();
		long amount = model.getAmount();
		ContentValues cv = new ContentValues(5);
		cv.put(PCDBSettings.StockInfo.STOCK_ID, stockId);
		cv.put(PCDBSettings.StockInfo.MARKET_ID, marketId);
		cv.put(PCDBSettings.AccountInfo.PRICE, price);
		cv.put(PCDBSettings.AccountInfo.AMOUNT, amount);

		db.insert(TABLE_NAME, null, cv);
	}
}
