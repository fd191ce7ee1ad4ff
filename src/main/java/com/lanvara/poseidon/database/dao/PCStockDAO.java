/*
 * Reads and writes stock_info records (code, market, name, pinyin) through a content provider
 * instead of opening the database. Every method builds the same URI, maps PCStockModel fields to
 * the StockInfo column names and runs on the calling thread. The batched insert sends all rows in
 * one applyBatch call.
 */
package com.lanvara.poseidon.database.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.lanvara.poseidon.database.PCDBSettings;
import com.lanvara.poseidon.database.model.PCStockModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Works through the ContentResolver at authority com.lanvara.poseidon, path "stock"; only the
 * Context is taken from the database helper.
 */
public class PCStockDAO extends PCBaseDAO {
	
	/**
	 * Log tag for failures of the batched insert.
	 */
	public static final String TAG = PCStockDAO.class.getSimpleName();

	public PCStockDAO(Context context) {
		super(context);
	}

	// 查询所有股票信息表信息
	public List<PCStockModel> queryAllStockList() {
		// With no projection, selection or sort order, this asks the provider for every column of
		// every row.
		Context context = mDataHelper.getContext();
		List<PCStockModel> stockInfoList = new ArrayList<PCStockModel>();

		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(Uri.parse("content://com.lanvara.poseidon"), "stock");

		Cursor cursor = cr.query(uri,
				null, null, null,
				null);

		// An empty cursor is after-last at once, so no model is added and the list stays empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int stockIdIndex = cursor
					.getColumnIndex(PCDBSettings.StockInfo.STOCK_ID);
			int marketIdIndex = cursor
					.getColumnIndex(PCDBSettings.StockInfo.MARKET_ID);
			int stockNameIndex = cursor
					.getColumnIndex(PCDBSettings.StockInfo.STOCK_NAME);
			int stockPinyinIndex = cursor
					.getColumnIndex(PCDBSettings.StockInfo.STOCK_PINYIN);
			String stockId = cursor.getString(stockIdIndex);
			int marketId = cursor.getInt(marketIdIndex);
			String stockName = cursor.getString(stockNameIndex);
			String stockPinyin = cursor.getString(stockPinyinIndex);

			PCStockModel stockModel = new PCStockModel();
			stockModel.setStockId(stockId);
			stockModel.setMarketId(marketId);
			stockModel.setStockName(stockName);
			stockModel.setStockPinyin(stockPinyin);

			stockInfoList.add(stockModel);

			cursor.moveToNext();
		}
		cursor.close();
		return stockInfoList;

	}

	// 增加股票信息到表中(stock_id,market_id,stock_name,stock_pinyin)
	public void insertStock(PCStockModel stockModel) {
		// The stock_info table's only key is the autoincrement _id, so the table itself would keep
		// two rows for the same code and market. The Uri returned for the new row is not used.
		Context context = mDataHelper.getContext();
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(Uri.parse("content://com.lanvara.poseidon"), "stock");
		// 将股票信息数据转化为ContentValues格式
		ContentValues cv = new ContentValues();
		String stockId = stockModel.getStockId();
		int marketId = stockModel.getMarketId();
		String stockName = stockModel.getStockName();
		String stockPinyin = stockModel.getStockPinyin();

		cv.put(PCDBSettings.StockInfo.STOCK_ID, stockId);
		cv.put(PCDBSettings.StockInfo.MARKET_ID, marketId);
		cv.put(PCDBSettings.StockInfo.STOCK_NAME, stockName);
		cv.put(PCDBSettings.StockInfo.STOCK_PINYIN, stockPinyin);

		cr.insert(uri, cv);
	}

	// 把某一股票信息从数据表中删除
	public void deleteStock(PCStockModel stockModel) {
		// Removes every row matching the model's code and market, duplicates included; name and
		// pinyin play no part.
		Context context = mDataHelper.getContext();
		ContentResolver cr = context.getContentResolver();	
		Uri uri = Uri.withAppendedPath(Uri.parse("content://com.lanvara.poseidon"), "stock");
		// 将股票信息数据转化为ContentValues格式
		ContentValues cv = new ContentValues();
		String stockId = stockModel.getStockId();
		int marketId = stockModel.getMarketId();

		cv.put(PCDBSettings.StockInfo.STOCK_ID, stockId);
		cv.put(PCDBSettings.StockInfo.MARKET_ID, marketId);

		// The two ? placeholders bind in order to the code and to the market as text.
		cr
				.delete(
						uri,
						" " + PCDBSettings.StockInfo.STOCK_ID + " = ?" + " and "
								+ PCDBSettings.StockInfo.MARKET_ID + " = ? ",
						new String[] { stockId, String.valueOf(marketId) });
	}

	// 批量增加股票信息到表中(stock_id,market_id,stock_name,stock_pinyin)
	public void insertStockList(List<PCStockModel> stockList) {
		// Builds one insert operation per model and sends them all in a single batch; an empty
		// list yields an empty batch. RemoteException and OperationApplicationException are only
		// logged, so callers get no signal that rows were not stored.
		try {
			Context context = mDataHelper.getContext();
			ContentResolver cr = context.getContentResolver();
			Uri uri = Uri.withAppendedPath(Uri.parse("content://com.lanvara.poseidon"), "stock");
			// 将股票信息数据转化为ContentValues格式
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(
					stockList.size());
			for (PCStockModel stockModel : stockList) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(uri);

				ContentValues cv = new ContentValues();
				String stockId = stockModel.getStockId();
				int marketId = stockModel.getMarketId();
				String stockName = stockModel.getStockName();
				String stockPinyin = stockModel.getStockPinyin();

				cv.put(PCDBSettings.StockInfo.STOCK_ID, stockId);
				cv.put(PCDBSettings.StockInfo.MARKET_ID, marketId);
				cv.put(PCDBSettings.StockInfo.STOCK_NAME, stockName);
				cv.put(PCDBSettings.StockInfo.STOCK_PINYIN, stockPinyin);
				builder.withValues(cv);
				ops.add(builder.build());
			}
			// This authority is the same one the operations' URI names, so the whole batch goes to
			// one provider.
			cr.applyBatch("com.lanvara.poseidon", ops);
		} catch (RemoteException e) {
			Log.e(TAG, "insertStockList", e);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "insertStockList", e);
		}
	}

}
