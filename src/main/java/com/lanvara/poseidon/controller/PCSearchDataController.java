/*
 * Provides search-as-you-type over stocks. Text typed into the attached EditText is matched
 * against the stock list held by GSStockInfoUtil, and the matches fill the attached ListView. Each
 * keystroke posts a filtering job to a private HandlerThread. The job sends its result back
 * through a Handler on the constructing thread, where QueryCallback pushes it into
 * SearchDataAdapter. Tapping a row's button opens PCStockDetailActivity for that stock and clears
 * the search text.
 */
package com.lanvara.poseidon.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvara.poseidon.R;
import com.lanvara.poseidon.activity.PCStockDetailActivity;
import com.lanvara.poseidon.database.model.PCStockModel;
import com.lanvara.poseidon.util.GSStockInfoUtil;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PCSearchDataController {

	private Context mContext;
	private List<PCStockModel> mStockList;
	private GSStockInfoUtil mStockInfoUtil;
	private Handler mQueryHandler;
	private Handler mUIHandler;
	private HandlerThread mQueryThread;

	private EditText mSearchEdit;

	private SearchDataAdapter mDataAdapter;

	public PCSearchDataController(Context context) {
		super();
		mContext = context;
		mStockInfoUtil = GSStockInfoUtil.getInstance(context);
		// Every search filters this one list reference, which is fetched once here; the filtering
		// jobs only read it.
		mStockList = mStockInfoUtil.getStockList();
		mQueryThread = new HandlerThread("QueryHandler");
		mQueryThread.start();
		// Filtering jobs run one at a time, in the order they are posted, on mQueryThread's
		// looper.
		mQueryHandler = new Handler(mQueryThread.getLooper());
		// No Looper is passed, so this Handler binds to the Looper of the thread building the
		// controller, and adapter updates run there; the controller must therefore be built on a
		// thread with a Looper, such as the main thread.
		mUIHandler = new Handler(new QueryCallback());
	}

	/**
	 * Ends the query thread; the screen calls it when it is destroyed.
	 */
	public void quit() {
		mQueryThread.quit();
	}

	public void setEditTextAnchor(EditText anchor) {
		mSearchEdit = anchor;
		// From here on every text change starts a search, including text set in code, as the row
		// button does.
		mSearchEdit.addTextChangedListener(new SearchTextWatcher());
	}

	public void setListViewAnchor(ListView anchor) {
		mDataAdapter = new SearchDataAdapter();
		// The adapter starts with an empty list and fills only when the first search result
		// arrives through QueryCallback.
		anchor.setAdapter(mDataAdapter);
	}

	class QueryCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// Until setListViewAnchor has run there is nothing to show, so the result is dropped.
			if (mDataAdapter == null) {
				return false;
			}
			@SuppressWarnings("unchecked")
			List<PCStockModel> stockList = (List<PCStockModel>) msg.obj;
			mDataAdapter.setStockList(stockList);
			mDataAdapter.notifyDataSetChanged();
			return true;
		}
	}

	class SearchTextWatcher implements TextWatcher {

		/**
		 * Characters with special meaning in a regex; handlePinyin puts a backslash before each of
		 * these so the typed character is matched literally.
		 */
		final char[] patternMeta = { '^', '.', '|', '[', ']', '-', '/', '\\',
				'?', '*', '+', '{', '}', '(', ')', '$' };

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String text = s.toString();
			// TextUtils.isDigitsOnly is true for an empty string, so clearing the box takes the
			// digit path, whose pattern then matches every all-digit stock id.
			boolean isNumber = TextUtils.isDigitsOnly(s);
			if (isNumber) {
				handleNumber(text);
			} else {
				handlePinyin(text);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		private void handleNumber(final String str) {
			Runnable r = new Runnable() {

				@Override
				public void run() {
					// The input is all digits, so it needs no escaping; the pattern accepts an
					// all-digit id containing the input as a run, e.g. "234" matches "123456" as
					// "1" + "234" + "56".
					String reg = "\\d*" + str + "\\d*";
					Pattern pattern = Pattern.compile(reg);

					List<PCStockModel> listModel = new Vector<PCStockModel>();
					for (int i = 0; i < mStockList.size(); i++) {
						PCStockModel stockModel = mStockList.get(i);
						Matcher matcher = pattern.matcher(stockModel
								.getStockId());
						if (matcher.matches()) {
							listModel.add(stockModel);
						}
					}
					// Dropping any result still queued and delaying this one means rapid typing
					// delivers only the newest finished result; the digit path waits 100 ms and
					// the text path 200 ms.
					mUIHandler.removeMessages(0);
					Message msg = mUIHandler.obtainMessage(0, listModel);
					mUIHandler.sendMessageDelayed(msg, 100);
				}
			};
			mQueryHandler.post(r);
		}

		private boolean isInMeta(char ch) {
			for (int i = 0; i < patternMeta.length; i++) {
				if (ch == patternMeta[i]) {
					return true;
				}
			}
			return false;
		}

		private void handlePinyin(final String text) {

			Runnable r = new Runnable() {

				@Override
				public void run() {
					char[] input = text.toCharArray();
					// Builds a subsequence pattern: "ab" becomes ".*a.*b.*", and "a.b" becomes
					// ".*a.*\..*b.*" after escaping, so the typed characters must appear in order
					// but need not be adjacent.
					StringBuilder sb = new StringBuilder(".*");
					char ch;
					for (int i = 0; i < input.length; i++) {
						ch = input[i];
						if (isInMeta(ch)) {
							sb.append("\\");
						}
						sb.append(input[i]);
						sb.append(".*");
					}

					List<PCStockModel> listModel = new Vector<PCStockModel>();
					// The match ignores case, and a stock is kept if either its pinyin or its name
					// matches.
					Pattern pattern = Pattern.compile(sb.toString(),
							Pattern.CASE_INSENSITIVE);
					for (int i = 0; i < mStockList.size(); i++) {
						PCStockModel stockModel = mStockList.get(i);
						String pinyin = stockModel.getStockPinyin();
						String stockName = stockModel.getStockName();
						Matcher pinyinMatcher = pattern.matcher(pinyin);
						Matcher nameMatcher = pattern.matcher(stockName);

						if (pinyinMatcher.matches() || nameMatcher.matches()) {
							listModel.add(stockModel);
						}
					}
					mUIHandler.removeMessages(0);
					Message msg = mUIHandler.obtainMessage(0, listModel);
					mUIHandler.sendMessageDelayed(msg, 200);
				}
			};
			mQueryHandler.post(r);
		}
	}

	class SearchDataAdapter extends BaseAdapter {

		private List<PCStockModel> stockList = new Vector<PCStockModel>();
		private LayoutInflater mInflater = LayoutInflater.from(mContext);
		private SubmitBtnListener mSubmitListener = new SubmitBtnListener();

		public SearchDataAdapter() {

		}

		public void setStockList(List<PCStockModel> stockList) {
			// Copies into the adapter's own Vector, so the list passed in is not held by the
			// adapter.
			this.stockList.clear();
			this.stockList.addAll(stockList);
		}

		@Override
		public int getCount() {
			return stockList.size();
		}

		@Override
		public Object getItem(int position) {
			return stockList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so setupView rebinds every view on each call, including the
			// button's position tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_layout_search,
						null);
			}
			setupView(convertView, position);
			return convertView;
		}

		private void setupView(View convertView, int position) {
			PCStockModel model = stockList.get(position);
			String stockName = model.getStockName();
			String stockId = model.getStockId();

			TextView stockNameTV = (TextView) convertView
					.findViewById(R.id.search_tv_stock_name);

			TextView stockIdTV = (TextView) convertView
					.findViewById(R.id.search_tv_stock_id);

			Button submitBtn = (Button) convertView
					.findViewById(R.id.search_btn_add);
			// One shared listener serves all rows; it learns which row was tapped from the tag set
			// on the next line.
			submitBtn.setOnClickListener(mSubmitListener);
			submitBtn.setTag(position);

			stockIdTV.setText(stockId);
			stockNameTV.setText(stockName);
		}

		class SubmitBtnListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// The position indexes stockList as it stands at click time, so it relies on the
				// tag set by the latest setupView.
				int position = (Integer) v.getTag();
				PCStockModel model = stockList.get(position);
				String stockId = model.getStockId();
				String stockName = model.getStockName();
				int marketId = model.getMarketId();
				Intent intent = new Intent(mContext,
						PCStockDetailActivity.class);
				intent.setAction("com.lanvara.poseidon.action_single");
				intent.putExtra("stock_id", stockId);
				intent.putExtra("stock_market_id", marketId);
				intent.putExtra("stock_name", stockName);
				// Clearing the box fires onTextChanged with empty text, which starts a new digit
				// search; setEditTextAnchor must have run, since mSearchEdit is used here.
				mSearchEdit.setText("");
				mContext.startActivity(intent);
			}
		}
	}
}
