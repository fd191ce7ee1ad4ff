/*
 * Drives a single-stock detail screen. It shows the user's holding in one stock alongside its
 * latest price, and it records a buy or sell. The constructor reads the stock's id, name and
 * market from the Intent and the available fund from shared preferences. initViewWithData installs
 * a one-page DataPageAdapter, loads the holding from PCAccountInfoDAO and requests a quote; the
 * quote reaches onResponse, which rebuilds the page. On submit, the trade is saved through the
 * DAO, the fund in preferences is adjusted and the Activity finishes.
 */
package com.lanvara.poseidon.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alpha.listener.OnResponseListener;
import com.lanvara.poseidon.R;
import com.lanvara.poseidon.api.PCStockInfoAPI;
import com.lanvara.poseidon.api.pojo.PCBasePOJO;
import com.lanvara.poseidon.api.pojo.PCStockInfoPOJO;
import com.lanvara.poseidon.database.dao.PCAccountInfoDAO;
import com.lanvara.poseidon.database.model.PCAccountInfoInputModel;
import com.lanvara.poseidon.database.model.PCAccountInfoOutputModel;
import com.lanvara.poseidon.exception.GSResponseException;
import com.lanvara.poseidon.exception.GSResultCode;
import com.lanvara.poseidon.util.GSStringUtil;
import com.lanvara.poseidon.util.PCGlobalVar;
import com.lanvara.poseidon.util.ToastUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCSingleStockInfoDataController extends PCAbsStockInfoController
		implements OnResponseListener {

	/**
	 * Multiplier from the number field, entered in lots, to stored share amounts: entering 3
	 * records 300.
	 */
	private final int SHARE2HAND = 100;

	private Context mContext;
	private PCStockInfoPOJO.PCResponseStockInfo mResponseStockInfo;
	private PCAccountInfoOutputModel mAccountOutputModel;

	private DataPageAdapter mDataPageAdapter;
	private PCStockInfoAPI mStockInfoAPI;
	private PCAccountInfoDAO mAccountDAO;

	private String mStockName;
	private String mStockId;
	private int mMarketId;
	private int mColorRed;
	private int mColorGreen;
	private int mColorNormal;
	private double mAvailableFund;

	private SharedPreferences mSharedPreferences;

	public PCSingleStockInfoDataController(Context context, Intent intent) {
		super(context, intent);
		// The close and submit listeners cast this Context to Activity to finish the screen, so it
		// must be an Activity.
		mContext = context;
		mStockName = intent.getStringExtra("stock_name");
		mStockId = intent.getStringExtra("stock_id");
		mMarketId = intent.getIntExtra("stock_market_id", 0);

		Resources resources = mContext.getResources();
		mColorRed = resources.getColor(R.color.stock_red);
		mColorGreen = resources.getColor(R.color.stock_green);
		mColorNormal = resources.getColor(R.color.black);

		mSharedPreferences = mContext.getSharedPreferences("fund_preference",
				Context.MODE_PRIVATE);
		// The fund is stored as a decimal string; a missing entry is read as "0" and parsed to
		// 0.0.
		String availableFundStr = mSharedPreferences.getString("avaliable_fund",
				"0");
		mAvailableFund = Double.parseDouble(availableFundStr);

		mStockInfoAPI = new PCStockInfoAPI();
		mAccountDAO = new PCAccountInfoDAO(context);
	}

	@Override
	public void initViewWithData(ViewPager viewPager) {
		mDataPageAdapter = new DataPageAdapter();
		viewPager.setAdapter(mDataPageAdapter);

		// setupViews reads this model every time the page is built, while the quote is only set
		// later by onResponse.
		mAccountOutputModel = mAccountDAO.queryStockInfoById(mStockId,
				mMarketId);

		List<Map<String, Object>> stockList = new ArrayList<Map<String, Object>>();
		Map<String, Object> stockData = new HashMap<String, Object>();
		stockData.put("stockID", mStockId);
		stockData.put("marketID", mMarketId);
		stockList.add(stockData);
		// This controller is passed as the listener; onResponse handles the reply under task id
		// "GET_STOCK_INFO".
		mStockInfoAPI.stockInfo(this, null, null, null, null, stockList, null);
	}

	class DataPageAdapter extends PagerAdapter {

		private LayoutInflater mInflater = LayoutInflater.from(mContext);
		private CloseButtonClickListener mCloseClickListener = new CloseButtonClickListener();
		private SubmitClickListener mAddBtnClickListener = new SubmitClickListener();
		private EditActionListener mEditorActionListener = new EditActionListener();

		public DataPageAdapter() {

		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mInflater.inflate(R.layout.activity_layout_stock_detail,
					null);
			setupViews(view);

			// set close button click listener
			ImageButton closeBtn = (ImageButton) view
					.findViewById(R.id.stockdetail_btn_close);
			closeBtn.setOnClickListener(mCloseClickListener);

			// set add button click listener

			Button submitBtn = (Button) view.findViewById(R.id.stockdetail_bt_add);
			submitBtn.setTag(position);
			submitBtn.setOnClickListener(mAddBtnClickListener);

			EditText numberET = (EditText) view
					.findViewById(R.id.stockdetail_et_number);
			// The number field carries the submit button as its tag so EditActionListener can
			// click it from the keyboard.
			numberET.setTag(submitBtn);
			numberET.setOnEditorActionListener(mEditorActionListener);
			// A fresh watcher is bound to this page's views and keeps mAccountOutputModel as it
			// was when the page was built.
			numberET.addTextChangedListener(new AmountTextWatcher(numberET,
					view, mAccountOutputModel));

			RadioGroup rdGrp = (RadioGroup) view
					.findViewById(R.id.stockdetail_rdbtn_grp);
			rdGrp.setOnCheckedChangeListener(new SellBuyCheckedChangeListener(
					numberET));

			container.addView(view);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and re-create the page, so
			// setupViews runs again with the quote; anything typed in the price or number field is
			// lost in that rebuild.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		private void setupViews(View view) {
			TextView stockNameTV = (TextView) view
					.findViewById(R.id.stockdetail_tv_stock_name);
			TextView stockIdTV = (TextView) view
					.findViewById(R.id.stockdetail_tv_stock_id);
			TextView lastPriceTitleTV = (TextView) view
					.findViewById(R.id.stockdetail_tv_lastprice_title);
			TextView lastPriceTV = (TextView) view
					.findViewById(R.id.stockdetail_tv_lastprice);
			TextView inPriceTV = (TextView) view
					.findViewById(R.id.stockdetail_tv_inprice);
			TextView holdNumTV = (TextView) view
					.findViewById(R.id.stockdetail_tv_holdnum);
			TextView profitTV = (TextView) view
					.findViewById(R.id.stockdetail_tv_profit);
			TextView marketValueTV = (TextView) view
					.findViewById(R.id.stockdetail_tv_market_value);

			ImageView lastPriceArrowIV = (ImageView) view
					.findViewById(R.id.stockdetail_iv_lastprice_title_arrow);

			double inAvgPrice = mAccountOutputModel.getAvgPrice();
			long holdNum = mAccountOutputModel.getAmount();
			stockIdTV.setText(mStockId);
			stockNameTV.setText(mStockName);
			String inPriceString = GSStringUtil.scaleDouble(inAvgPrice);
			inPriceTV.setText(inPriceString);
			String holdNumString = String.valueOf(holdNum);
			holdNumTV.setText(holdNumString);

			// Until the quote arrives only the holding fields are filled: price and market value
			// show the zero placeholder, and the profit view is left untouched.
			if (mResponseStockInfo == null) {
				lastPriceTV.setText(R.string.string_tv_zero_scale_double);
				marketValueTV.setText(R.string.string_tv_zero_scale_double);
				return;
			}

			double lastPrice = mResponseStockInfo.getClose();
			String lastPriceString = GSStringUtil.scaleDouble(lastPrice);
			lastPriceTV.setText(lastPriceString);

			// Example: 200 shares at an average of 10.00 with a last price of 10.50 give 200 ×
			// 0.50 = 100.0, a gain shown in red, with the cost price in green.
			double profitIndicate = holdNum * (lastPrice - inAvgPrice);
			long profit = Math.round(profitIndicate);
			String profitFormat;
			if (profitIndicate > 0) {
				profitFormat = mContext
						.getString(R.string.string_template_profit_gain);
				profitTV.setTextColor(mColorRed);
				lastPriceTV.setTextColor(mColorRed);
				inPriceTV.setTextColor(mColorGreen);
			} else if (profitIndicate < 0) {
				profitFormat = mContext
						.getString(R.string.string_template_profit_loss);
				profitTV.setTextColor(mColorGreen);
				lastPriceTV.setTextColor(mColorGreen);
				inPriceTV.setTextColor(mColorRed);
			} else {
				profitFormat = mContext
						.getString(R.string.string_template_profit_gain);
				profitTV.setTextColor(mColorNormal);
				lastPriceTV.setTextColor(mColorNormal);
				inPriceTV.setTextColor(mColorNormal);
			}
			// The gain or loss template carries the sign, so only the absolute value is formatted.
			profitTV.setText(String.format(profitFormat, Math.abs(profit)));

			// Uses the same last price: 200 shares at 10.50 give 2100.0 before
			// GSStringUtil.scaleDouble formats it.
			double marketValue = holdNum * lastPrice;
			String marketValueString = GSStringUtil.scaleDouble(marketValue);
			marketValueTV.setText(marketValueString);
		}

		class CloseButtonClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				Activity activity = (Activity) mContext;
				activity.finish();
			}
		}

		class SubmitClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// The shared flag is cleared before any check, so even a rejected submit leaves it
				// false.
				PCGlobalVar.IS_DATA_NEWEST = false;
				// Both fields are looked up in the button's direct parent, so the layout must keep
				// them in the same ViewGroup as the button.
				View parent = (View) v.getParent();
				EditText priceET = (EditText) parent
						.findViewById(R.id.stockdetail_et_price);

				EditText numberET = (EditText) parent
						.findViewById(R.id.stockdetail_et_number);

				String priceStr = priceET.getText().toString();
				String numberStr = numberET.getText().toString();
				// Rejects empty fields and the literal inputs "0" and "." before parsing; other
				// zero forms such as "0.00" or "00" get past here and are stopped by the zero
				// check below.
				if (GSStringUtil.isEmpty(priceStr)
						|| GSStringUtil.isEmpty(numberStr)
						|| priceStr.equals("0") || priceStr.equals(".")) {
					return;
				}

				double price = Double.parseDouble(priceET.getText().toString());
				long number = Long.parseLong(numberET.getText().toString())
						* SHARE2HAND;

				if (price == 0 || number == 0) {
					return;
				}

				// Truncates the typed price to two decimals, e.g. "12.349" becomes 12.34, not
				// 12.35.
				price = new BigDecimal(priceStr).setScale(2, RoundingMode.DOWN).doubleValue();

				RadioButton buyToggle = (RadioButton) parent
						.findViewById(R.id.stockdetail_rdbtn_buy);

				// 正数是买入，负数是买出
				if (!buyToggle.isChecked()) {
					number *= -1;
				}

				// A sell larger than the holding is cut to the whole holding: holding 300 and
				// selling 5 lots (-500) gives 300 - 500 < 0, so number becomes -300; with no
				// holding a sell becomes 0.
				long holdAmount = mAccountOutputModel.getAmount();
				if (holdAmount + number < 0) {
					number = -1 * holdAmount;
				}
				PCAccountInfoInputModel inputModel = new PCAccountInfoInputModel();
				inputModel.setStockId(mStockId);
				inputModel.setMarketId(mMarketId);
				inputModel.setPrice(price);
				inputModel.setAmount(number);

				double sumPrice = price * number;

				// 卖出的话会增加，买入的话会减少
				double availableFund = mAvailableFund;
				availableFund -= sumPrice;
				// Example: buying 2 lots at 10.00 gives sumPrice 2000; with 1500 available the
				// result is -500, so the toast shows, nothing is saved and the screen stays open.
				if (availableFund < 0) {
					ToastUtil.show(mContext,
							R.string.string_toast_invaildate_profit,
							Toast.LENGTH_SHORT);
				} else {
					mAvailableFund = availableFund;
					String availableStr = String.valueOf(availableFund);
					// commit writes synchronously before the Activity finishes; when number is 0
					// the fund is rewritten unchanged and no trade row is inserted.
					mSharedPreferences.edit()
							.putString("avaliable_fund", availableStr).commit();
					if (number != 0) {
						mAccountDAO.insertStockExchange(inputModel);
					}

					Activity activity = (Activity) mContext;
					activity.finish();
				}

			}
		}

		class EditActionListener implements TextView.OnEditorActionListener {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only a key event with ACTION_UP submits; editor actions that arrive without a
				// KeyEvent return false and are not consumed here.
				if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
					Button btn = (Button) v.getTag();
					return btn.performClick();
				}
				return false;
			}

		}
	}

	@Override
	public boolean isListenerAvailable() {
		return true;
	}

	@Override
	public void onResponse(Object response, String taskId,
			Map<String, Object> userData) {

		try {
			// A null response is treated as a network error and only produces a toast.
			if (response == null) {
				throw new GSResponseException(GSResultCode.NETWORK_ERROR);
			}
			PCBasePOJO basePOJO = (PCBasePOJO) response;
			// filterException may throw GSResponseException; codes other than NETWORK_ERROR fall
			// to the default case and are ignored.
			basePOJO.filterException();
			if (taskId.equals("GET_STOCK_INFO")) {
				PCStockInfoPOJO stockInfoPOJO = (PCStockInfoPOJO) basePOJO;
				// Only the first stock of the response is used, matching the single-entry request
				// built in initViewWithData; notifyDataSetChanged then rebuilds the page through
				// POSITION_NONE.
				mResponseStockInfo = stockInfoPOJO.getStocks().get(0);
				mDataPageAdapter.notifyDataSetChanged();
			}

		} catch (GSResponseException exception) {
			switch (exception.getCode()) {
			case GSResultCode.NETWORK_ERROR:
				Toast.makeText(mContext.getApplicationContext(),
						R.string.network_error, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	}

	class SellBuyCheckedChangeListener implements
			RadioGroup.OnCheckedChangeListener {

		public EditText mEditText;

		public SellBuyCheckedChangeListener(EditText editText) {
			mEditText = editText;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Switching between buy and sell clears the number, so a value typed for one side is
			// not carried over, and the sell cap in AmountTextWatcher applies to fresh input.
			mEditText.setText("");
		}

	}

	class AmountTextWatcher implements TextWatcher {

		private EditText mEditText;
		private View mParentView;
		private PCAccountInfoOutputModel mModel;

		public AmountTextWatcher(EditText editText, View parentView,
				PCAccountInfoOutputModel model) {
			super();
			mEditText = editText;
			mParentView = parentView;
			mModel = model;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The cap applies only in sell mode and only to non-empty text; buy amounts are not
			// limited here.
			RadioButton sellBtn = (RadioButton) mParentView
					.findViewById(R.id.stockdetail_rdbtn_sell);

			long amount = mModel.getAmount();
			if (!sellBtn.isChecked() || TextUtils.isEmpty(s)) {
				return;
			}

			String numStr = s.toString();
			long num = Long.parseLong(numStr);

			// Integer division turns held shares into whole lots: holding 250 allows 2, so typing
			// 3 is replaced by "2"; setting the text re-enters this method, where 2 is not above
			// 2, so it stops.
			amount /= SHARE2HAND;
			if (num > amount) {
				mEditText.setText(String.valueOf(amount));
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}
}
