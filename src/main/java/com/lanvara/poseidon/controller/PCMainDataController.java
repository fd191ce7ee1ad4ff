/*
 * Backs the main holdings list. It reads holdings from the account table, requests quotes for
 * them, lines the quotes up with the holdings by index, totals profit and market value, and draws
 * each row through an inner adapter. It also applies stock changes to the local stock table and
 * saves the time of the last change. reloadDatabaseData must run before loadLastDataFromServer or
 * setResponseDataList, because both walk the holdings list. The Context must implement
 * OnResponseListener, since each request passes it along by cast.
 */
package com.lanvara.poseidon.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alpha.listener.OnResponseListener;
import com.lanvara.poseidon.R;
import com.lanvara.poseidon.activity.PCStockDetailActivity;
import com.lanvara.poseidon.api.PCStockInfoAPI;
import com.lanvara.poseidon.api.pojo.PCStockChangePOJO;
import com.lanvara.poseidon.api.pojo.PCStockInfoPOJO;
import com.lanvara.poseidon.database.dao.PCAccountInfoDAO;
import com.lanvara.poseidon.database.dao.PCStockDAO;
import com.lanvara.poseidon.database.model.PCAccountInfoOutputModel;
import com.lanvara.poseidon.database.model.PCStockModel;
import com.lanvara.poseidon.util.GSStockInfoUtil;
import com.lanvara.poseidon.util.GSStringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCMainDataController {

	/**
	 * Status value that makes updateStockList insert a stock; every other status deletes it.
	 */
	private static final int ADD = 1;
	private Context mContext;
	private DataListAdapter mDataListAdapter;
	/**
	 * Holdings from the account table. They stay null until reloadDatabaseData runs, and the
	 * adapter shows null as an empty list.
	 */
	private List<PCAccountInfoOutputModel> mDataInfoModelList;
	/**
	 * Quotes, aligned by index with mDataInfoModelList once adjustPositionOfDataList has run. A
	 * null list means no quotes yet, and a null entry means no quote for that holding.
	 */
	private List<PCStockInfoPOJO.PCResponseStockInfo> mResponseDataList;
	private PCAccountInfoDAO mAccountInfoDAO;
	/**
	 * fund_preference holds the available fund as a string under the key avaliable_fund.
	 */
	private SharedPreferences mFundSharedPreferences;
	/**
	 * stock_preference holds stock_date, the lastUpdateTime of the last stock changes applied.
	 */
	private SharedPreferences mStockSharedPreferences;
	private PCStockInfoAPI mStockInfoAPI;
	/**
	 * Totals that setResponseDataList recomputes. They stay 0 until quotes arrive and keep their
	 * old values when a null list comes in.
	 */
	private double mSumProfit;
	private double mStockFund;

	private PCStockDAO mStockDAO;

	public PCMainDataController(Context c) {
		this.mContext = c;
		mFundSharedPreferences = c.getSharedPreferences("fund_preference", Context.MODE_PRIVATE);
		mStockSharedPreferences = c.getSharedPreferences("stock_preference", Context.MODE_PRIVATE);
		mDataListAdapter = new DataListAdapter();
		mAccountInfoDAO = new PCAccountInfoDAO(c);
		mStockInfoAPI = new PCStockInfoAPI();
		mStockDAO = new PCStockDAO(c);
		
		// With no saved date, the epoch is formatted in the device's default time zone, which
		// gives 1970-01-01 in UTC or 1969-12-31 west of it. The change request is then sent with
		// that earliest date.
		String date = mStockSharedPreferences.getString("stock_date", "");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		if(TextUtils.isEmpty(date)){
			date = dateFormat.format(new Date(0));
		}
		// The context is cast here, so building the controller from a Context that is not an
		// OnResponseListener throws ClassCastException.
		mStockInfoAPI.stockGetchange((OnResponseListener)mContext, date, null);
	}
	
	public double getAvailableFund() {
		// The default "0" parses to 0.0 when nothing is stored; a non-numeric value throws
		// NumberFormatException.
		String availableFundStr = mFundSharedPreferences.getString("avaliable_fund", "0");
		double availableFund = Double.parseDouble(availableFundStr);
		return availableFund;
	}

	public double getSumProfit() {
		return mSumProfit;
	}

	public double getStockFund() {
		return mStockFund;
	}

	public void reloadDatabaseData() {
		mDataInfoModelList = mAccountInfoDAO.queryStockInfoList();
		// Old quotes are dropped because they are aligned by index to the previous holdings and
		// would land on the wrong rows.
		mResponseDataList = null;
		notifyDataSetChanged();
	}

	public void setListDataAdapter(ListView list) {
		list.setAdapter(mDataListAdapter);
	}

	public void notifyDataSetChanged() {
		mDataListAdapter.notifyDataSetChanged();
	}

	public void loadLastDataFromServer() {
		List<Map<String, Object>> stockList = new ArrayList<Map<String, Object>>();
		// Throws NullPointerException if reloadDatabaseData has not run. Each holding becomes one
		// stockID/marketID map, in holdings order.
		for (PCAccountInfoOutputModel model : mDataInfoModelList) {
			Map<String, Object> stockData = new HashMap<String, Object>();
			String stockId = model.getStockId();
			int marketId = model.getMarketId();
			stockData.put("stockID", stockId);
			stockData.put("marketID", marketId);
			stockList.add(stockData);
		}
		mStockInfoAPI.stockInfo((OnResponseListener) mContext, null, null, null, null, stockList, null);
	}

	public void updateStockList(String lastUpdateTime, List<PCStockChangePOJO.StockUnit> unitList) {
		// A null list changes nothing, not even the saved date.
		if (unitList != null) {
			SharedPreferences.Editor edit = mStockSharedPreferences.edit();
			// The new date is committed before any unit is applied.
			edit.putString("stock_date", lastUpdateTime);
			edit.commit();

			for (PCStockChangePOJO.StockUnit unit : unitList) {
				int action = unit.getStatus();
				PCStockModel model = new PCStockModel();
				String combinedId = unit.getStockID();
				String stockName = unit.getName();
				String pinyin = unit.getPinyin();
				// The combined id is split into the separate stock id and market id that the stock
				// model stores.
				String stockId = GSStockInfoUtil.getStockIdFromCombinedId(combinedId);
				int marketId = GSStockInfoUtil.getMarketIdFromCombinedId(combinedId);
				model.setStockId(stockId);
				model.setMarketId(marketId);
				model.setStockName(stockName);
				model.setStockPinyin(pinyin);
				// ADD inserts the stock; any other status deletes the stock built from these
				// values.
				if (action == ADD) {
					mStockDAO.insertStock(model);
				} else {
					mStockDAO.deleteStock(model);
				}
			}
		}
	}

	/**
	 * Stores the list itself, not a copy, so the swaps and inserted nulls of the alignment change
	 * the caller's list too. The list must therefore be mutable, and the holdings must already be
	 * loaded. Alignment runs first because both totals read quotes by holding index.
	 */
	public void setResponseDataList(List<PCStockInfoPOJO.PCResponseStockInfo> stockInfoList) {
			mResponseDataList = stockInfoList;
			if (mResponseDataList != null) {
				adjustPositionOfDataList();
				calculateStatisticsData();
				calculateStockFund();
			}
		notifyDataSetChanged();
	}

	/**
	 * Sums amount times (price minus average cost) over the holdings. Each difference goes through
	 * GSStringUtil.scaleDouble and is parsed back before it is multiplied.
	 */
	private void calculateStatisticsData() {
		int size = mDataInfoModelList.size();
		mSumProfit = 0;
		for (int i = 0; i < size; ++i) {
			PCAccountInfoOutputModel dataModel = mDataInfoModelList.get(i);
			PCStockInfoPOJO.PCResponseStockInfo stockInfo = mResponseDataList.get(i);
			if (stockInfo == null) {
				continue;// no quote: no profit, as calculateStockFund counts it at cost
			}
			double lastPrice = stockInfo.getClose();
			// A price at or below 1.0 counts as no trade, so the previous close is used instead; a
			// close of 0.0 with a previous close of 8.20 prices the holding at 8.20.
			if (lastPrice <= 1.0) {
				lastPrice = stockInfo.getLastDayClose();// fall back to previous close
			}
			double inAvgPrice = dataModel.getAvgPrice();
			long amount = dataModel.getAmount();
			double priceDifference = Double.parseDouble(GSStringUtil.scaleDouble(lastPrice - inAvgPrice));
			mSumProfit += amount * priceDifference;
		}
		// Truncates toward zero at two decimals, e.g. 123.456 gives 123.45 and -123.456 gives
		// -123.45, after the sum's binary noise past 15 significant digits is rounded away.
		mSumProfit = new BigDecimal(mSumProfit, new MathContext(15)).setScale(2, RoundingMode.DOWN).doubleValue();
	}

	/**
	 * Market value of all holdings: price times amount, or average cost times amount when there is
	 * no quote. For example, 100 shares quoted at 12.30 plus 200 unquoted shares at an average of
	 * 5.00 give 1230 + 1000 = 2230.00.
	 */
	private void calculateStockFund() {
		int size = mDataInfoModelList.size();
		mStockFund = 0;
		for (int i = 0; i < size; ++i) {
			PCAccountInfoOutputModel dataModel = mDataInfoModelList.get(i);
			PCStockInfoPOJO.PCResponseStockInfo stockInfo = mResponseDataList.get(i);
			if (stockInfo == null) {
				// no quote: the holding counts at its cost
				mStockFund += dataModel.getAvgPrice() * dataModel.getAmount();
				continue;
			}
			double lastPrice = stockInfo.getClose();
			if (lastPrice <= 1.0) {
				lastPrice = stockInfo.getLastDayClose();// fall back to previous close
			}
			double amount = dataModel.getAmount();
			mStockFund += lastPrice * amount;
		}
		// Uses the same 15-digit rounding, then truncation to two decimals, as the profit total.
		mStockFund = new BigDecimal(mStockFund, new MathContext(15)).setScale(2, RoundingMode.DOWN).doubleValue();
	}

	/**
	 * For each holding i, finds the quote with the same stockID and marketID and swaps it into
	 * index i. Example: holdings [A,B] and quotes [B,A] become quotes [A,B] after the first pass.
	 * A holding with no quote gets null at index i, e.g. holdings [A,B] and quotes [B] give [null,B].
	 */
	public void adjustPositionOfDataList() {
		for (int i = 0; i < mDataInfoModelList.size(); ++i) {
			PCAccountInfoOutputModel dataModel = mDataInfoModelList.get(i);
			int j = 0;
			// quotes before i are placed already, and the nulls among them stand for missing ones
			for (j = i; j < mResponseDataList.size(); ++j) {
				// Never null here. Nulls are only inserted at index i and the next scan starts
				// past it, and swaps only move non-null quotes.
				PCStockInfoPOJO.PCResponseStockInfo stockInfo = mResponseDataList.get(j);
				String stockId1 = dataModel.getStockId();
				int marketId1 = dataModel.getMarketId();
				String stockId2 = stockInfo.getStockID();
				int marketId2 = stockInfo.getMarketID();
				// Requires a non-null stock id on the holding. With duplicate holdings only the
				// first one takes the matching quote, so holdings [A,A] and quotes [A] give
				// [A,null].
				if (stockId1.equals(stockId2) && marketId1 == marketId2)
					break;
			}
			if (j == mResponseDataList.size()) {
				// Inserting shifts later quotes to the right, so the list can grow past the number
				// of holdings. Quotes that match no holding end up after the last holding's index.
				mResponseDataList.add(i, null);
				continue;
			}
			PCStockInfoPOJO.PCResponseStockInfo stockInfo = mResponseDataList.get(j);
			PCStockInfoPOJO.PCResponseStockInfo displacedStockInfo = mResponseDataList.get(i);
			mResponseDataList.set(i, stockInfo);
			mResponseDataList.set(j, displacedStockInfo);
		}
	}

	public Intent navigateToDetail(int position) {
		Intent intent = new Intent(mContext, PCStockDetailActivity.class);
		intent.setAction("com.lanvara.poseidon.action_list");
		// Both lists go out with the same position because they share indices. The casts throw
		// ClassCastException if the runtime lists are not Serializable, and a null quotes list is
		// passed as null.
		intent.putExtra("stock_list", (Serializable) mDataInfoModelList);
		intent.putExtra("response_stock_list", (Serializable) mResponseDataList);
		intent.putExtra("stock_index", position);
		return intent;
	}

	/***
	 * get item on each row on list
	 *
	 */
	private class DataListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int mColorRed;
		private int mColorGreen;
		private int mColorNormal;
		private GSStockInfoUtil mStockInfoUtil;
		private String mNoneValueString;

		/**
		 * Colours, the stock helper and the placeholder text are resolved once here, so each row
		 * only reads them.
		 */
		public DataListAdapter() {
			mInflater = LayoutInflater.from(mContext);
			Resources r = mContext.getResources();
			mColorRed = r.getColor(R.color.stock_red);
			mColorGreen = r.getColor(R.color.stock_green);
			mColorNormal = r.getColor(R.color.black);

			mStockInfoUtil = GSStockInfoUtil.getInstance(mContext.getApplicationContext());
			mNoneValueString = mContext.getString(R.string.none_value);
		}

		@Override
		public int getCount() {
			// Zero rows until reloadDatabaseData has loaded the holdings.
			return (mDataInfoModelList == null) ? 0 : mDataInfoModelList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataInfoModelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a new view is inflated and given the fixed row height; a recycled view is
			// reused as it is and rewritten by setupView.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lstitem_layout_main, null);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mContext
						.getResources().getDimensionPixelSize(R.dimen.main_list_item_height));
				convertView.setLayoutParams(lp);
			}
			setupView(convertView, position);
			return convertView;
		}

		private void setupView(View convertView, int position) {
			PCAccountInfoOutputModel dataModel = mDataInfoModelList.get(position);

			TextView stockIdTv = (TextView) convertView.findViewById(R.id.tv_lstitem_main_stockid);
			TextView stockNameTv = (TextView) convertView.findViewById(R.id.tv_lstitem_main_stockname);
			TextView lastPriceTv = (TextView) convertView.findViewById(R.id.tv_lstitem_main_lastprice);
			TextView inPriceTv = (TextView) convertView.findViewById(R.id.tv_lstitem_main_inprice);
			TextView holdNumTv = (TextView) convertView.findViewById(R.id.tv_lstitem_main_holdnum);
			TextView profitTv = (TextView) convertView.findViewById(R.id.tv_lstitem_main_profit);
			ImageView lastPriceArrowIv = (ImageView) convertView.findViewById(R.id.iv_lstitem_main_lastprice_arrow);

			TextView profitTitleTv = (TextView) convertView.findViewById(R.id.tv_lstitem_main_profit_title);

			String stockId = dataModel.getStockId();
			int marketId = dataModel.getMarketId();
			long holdNum = dataModel.getAmount();
			double avgPrice = dataModel.getAvgPrice();
			String avgPriceStr = GSStringUtil.scaleDouble(avgPrice);
			inPriceTv.setText(avgPriceStr);

			PCStockModel stockModel = mStockInfoUtil.getStockById(stockId, marketId);

			// a stock that a change removed from the list has no name left
			String stockName = stockModel == null ? mNoneValueString : stockModel.getStockName();

			stockIdTv.setText(stockId);
			stockNameTv.setText(stockName);

			holdNumTv.setText(String.valueOf(holdNum));

			// No quote yet for this row, so price and profit show the none_value placeholder.
			if (mResponseDataList == null || mResponseDataList.get(position) == null) {
				lastPriceTv.setText(mNoneValueString);

				profitTv.setText(mNoneValueString);

			} else {
				PCStockInfoPOJO.PCResponseStockInfo resStockInfo = mResponseDataList.get(position);

				// set last price
				double close = resStockInfo.getClose();
				// Same at-or-below-1.0 fallback as the totals, so a row's price matches the one
				// they used.
				if (close <= 1.0) {
					close = resStockInfo.getLastDayClose();
				}
				String lastPrice = GSStringUtil.scaleDouble(close);
				lastPriceTv.setText(lastPrice);
				// Red when the price is above the average cost, green below it, and black when
				// they are equal.
				if (close > avgPrice) {
					lastPriceTv.setTextColor(mColorRed);
					lastPriceArrowIv.setBackgroundResource(R.drawable.newprice_iv_arrow_up);
				} else if (close < avgPrice) {
					lastPriceTv.setTextColor(mColorGreen);
					lastPriceArrowIv.setBackgroundResource(R.drawable.newprice_iv_arrow_down);
				} else {
					lastPriceTv.setTextColor(mColorNormal);
				}

				// set profit
				double profitIndicate = holdNum * (close - avgPrice); // profit may be negative
				long profit = Math.round(profitIndicate);// round to nearest
				// Math.round rounds halves up, so 100 × (9.875 − 10) = −12.5 becomes −12 and shows
				// as 12. The sign appears only in the gain or loss title below.
				String profitStr = String.valueOf(Math.abs(profit));
				profitTv.setText(profitStr);
				// The title follows the unrounded value, so a profit of −0.4 shows 0 under the
				// loss title in green.
				if (profitIndicate > 0) {
					profitTitleTv.setText(R.string.gain);
					profitTitleTv.setTextColor(mColorRed);
					profitTv.setTextColor(mColorRed);
				} else if (profitIndicate < 0) {
					profitTitleTv.setText(R.string.loss);
					profitTitleTv.setTextColor(mColorGreen);
					profitTv.setTextColor(mColorGreen);
				} else {
					profitTitleTv.setText(R.string.gain);
					profitTitleTv.setTextColor(mColorNormal);
					profitTv.setTextColor(mColorNormal);
				}

				// The row's quote is kept as the view's tag.
				convertView.setTag(resStockInfo);
			}
		}

	}
}
