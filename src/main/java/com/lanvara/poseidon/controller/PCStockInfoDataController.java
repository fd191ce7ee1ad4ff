/*
 * Shows one page per held stock in a swipeable pager, and lets the user buy or sell that stock at
 * an entered price and quantity. The constructor takes the holdings list, the matching quote list
 * and the starting page from the launching Intent, and the cash balance from shared preferences.
 * Each page pairs the holding and quote at the same index to show profit and market value. A
 * submit checks the quantity against the holding and the balance, saves the new balance, records
 * the trade through the DAO and closes the activity.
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

import com.lanvara.poseidon.R;
import com.lanvara.poseidon.api.pojo.PCStockInfoPOJO;
import com.lanvara.poseidon.database.dao.PCAccountInfoDAO;
import com.lanvara.poseidon.database.model.PCAccountInfoInputModel;
import com.lanvara.poseidon.database.model.PCAccountInfoOutputModel;
import com.lanvara.poseidon.util.GSStringUtil;
import com.lanvara.poseidon.util.PCGlobalVar;
import com.lanvara.poseidon.util.ToastUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 描述:账号信息Activity显示控制函数.
 */
public class PCStockInfoDataController extends PCAbsStockInfoController {

    /**
     * Quotes for the holdings; index i must describe the same stock as index i of
     * mDataInfoModelList, since pages join the two lists by position.
     */
    private List<PCStockInfoPOJO.PCResponseStockInfo> mResponseDataList;
    /**
     * Holdings, read for average price, share count, stock id and market id; the sell limits are
     * checked against these counts.
     */
    private List<PCAccountInfoOutputModel> mDataInfoModelList;
    private DataPageAdapter mDataPageAdapter;
    /**
     * Stores confirmed trades; used only by the submit listener.
     */
    private PCAccountInfoDAO mAccountDAO;
    // 可用余额
    private double mAvailableFund;

    /**
     * Must be an Activity, because the close and submit listeners cast it to Activity to finish
     * the screen.
     */
    private Context mContext;
    // 当前加载的pager的位置
    private int mPagerIndex;
    /**
     * Red marks a gain and a price above cost, green marks a loss, matching the branches in
     * setupViewWithData.
     */
    private int mColorRed;
    private int mColorGreen;
    // 相同颜色
    private int mColorNormal;

    /**
     * Shares per hand: quantities are typed in hands, so a typed 3 becomes 300 shares on submit.
     */
    private final int SHARE2HAND = 100;

    /**
     * Holds the balance between screens; every successful submit writes the new balance back under
     * the same key it was read from.
     */
    private SharedPreferences mSharedPreferences;

    public PCStockInfoDataController(Context context, Intent intent) {
        super(context, intent);

        mContext = context;
        // The balance is kept as a string and parsed to a double, so a missing key reads as 0 and
        // any buy is then refused.
        mSharedPreferences = mContext.getSharedPreferences("fund_preference", Activity.MODE_PRIVATE);
        String availableFundStr = mSharedPreferences.getString("avaliable_fund", "0");
        mAvailableFund = Double.parseDouble(availableFundStr);
        // These extras are cast without checks; a missing extra leaves the list null, which
        // getCount turns into zero pages.
        mDataInfoModelList = (List<PCAccountInfoOutputModel>) intent.getSerializableExtra("stock_list");
        mResponseDataList = (List<PCStockInfoPOJO.PCResponseStockInfo>) intent.getSerializableExtra("response_stock_list");
        mPagerIndex = intent.getIntExtra("stock_index", 0);
        Resources resources = mContext.getResources();
        mColorRed = resources.getColor(R.color.stock_red);
        mColorGreen = resources.getColor(R.color.stock_green);
        mColorNormal = resources.getColor(R.color.black);

        mAccountDAO = new PCAccountInfoDAO(context);
    }

    /**
     * The adapter must be set before setCurrentItem, otherwise the pager has no pages to move to.
     */
    @Override
    public void initViewWithData(ViewPager viewPager) {
        mDataPageAdapter = new DataPageAdapter();
        viewPager.setAdapter(mDataPageAdapter);
        viewPager.setCurrentItem(mPagerIndex);
    }

    class DataPageAdapter extends PagerAdapter {

        private LayoutInflater mInflater;
        private CloseButtonClickListener mCloseClickListener;
        private SubmitClickListener mAddBtnClickListener;
        private EditActionListener mOnSubmitActionListener;

        public DataPageAdapter() {
            mInflater = LayoutInflater.from(mContext);
            mCloseClickListener = new CloseButtonClickListener();
            mAddBtnClickListener = new SubmitClickListener();
            mOnSubmitActionListener = new EditActionListener();
        }

        /**
         * Takes the smaller of the two sizes so a page never reads past the end of either list;
         * with 5 holdings and 4 quotes there are 4 pages.
         */
        @Override
        public int getCount() {
            int dataInfoSize = (mDataInfoModelList == null) ? 0 : mDataInfoModelList.size();
            int responseStockInfoSize = (mResponseDataList == null) ? 0 : mResponseDataList.size();
            return Math.min(dataInfoSize, responseStockInfoSize);
        }

        /**
         * Builds a fresh page for each position and wires its listeners. The shared listeners get
         * the page's data through view tags, while the watcher and radio listener are made per
         * page because they keep a page's own views.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = mInflater.inflate(R.layout.activity_layout_stock_detail, null);

            setupViewWithData(view, position);

            ImageButton closeBtn = (ImageButton) view.findViewById(R.id.stockdetail_btn_close);
            closeBtn.setOnClickListener(mCloseClickListener);

            Button submitBtn = (Button) view.findViewById(R.id.stockdetail_bt_add);
            submitBtn.setTag(position);//额外数据通过Tag传递
            submitBtn.setOnClickListener(mAddBtnClickListener);

            EditText numberET = (EditText) view.findViewById(R.id.stockdetail_et_number);
            numberET.setTag(submitBtn);//为了在EditText事件中调用按钮单击事件
            numberET.setOnEditorActionListener(mOnSubmitActionListener);
            numberET.addTextChangedListener(new AmountTextWatcher(position, numberET, view));

            RadioGroup rdGrp = (RadioGroup) view.findViewById(R.id.stockdetail_rdbtn_grp);
            rdGrp.setOnCheckedChangeListener(new SellBuyCheckedChangeListener(numberET));

            container.addView(view);

            return view;
        }

        /**
         * Returning POSITION_NONE makes the pager drop and rebuild every page when the adapter is
         * notified, so the fields are filled again from the lists.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Fills a page from the holding and quote at the same position. Profit is holding × (last
         * − average). For example, 200 shares with last 10.50 and average 10.00 gives 100.0, which
         * is shown as 100 with the gain template, in red and with an up arrow.
         */
        private void setupViewWithData(View view, int position) {
            PCAccountInfoOutputModel model = mDataInfoModelList.get(position);
            PCStockInfoPOJO.PCResponseStockInfo responseStockInfo = mResponseDataList.get(position);
            if (responseStockInfo == null) {
                return;// no quote for this holding: the page keeps its empty fields
            }
            String stockName = responseStockInfo.getStockName();
            String stockID = responseStockInfo.getStockID();
            double lastPrice = responseStockInfo.getClose();
            double inAvgPrice = model.getAvgPrice();
            long holdNum = model.getAmount();

            TextView stockNameTV = (TextView) view.findViewById(R.id.stockdetail_tv_stock_name);
            TextView stockIdTV = (TextView) view.findViewById(R.id.stockdetail_tv_stock_id);
            TextView lastPriceTitleTV = (TextView) view.findViewById(R.id.stockdetail_tv_lastprice_title);
            TextView lastPriceTV = (TextView) view.findViewById(R.id.stockdetail_tv_lastprice);
            TextView inPriceTV = (TextView) view.findViewById(R.id.stockdetail_tv_inprice);
            TextView holdNumTV = (TextView) view.findViewById(R.id.stockdetail_tv_holdnum);
            TextView profitTV = (TextView) view.findViewById(R.id.stockdetail_tv_profit);
            TextView marketValueTV = (TextView) view.findViewById(R.id.stockdetail_tv_market_value);
            ImageView lastPriceArrowIv = (ImageView) view.findViewById(R.id.stockdetail_iv_lastprice_title_arrow);

            stockNameTV.setText(stockName);
            stockIdTV.setText(stockID);
            String lastPriceString = GSStringUtil.scaleDouble(lastPrice);
            lastPriceTV.setText(lastPriceString);
            String inPriceString = GSStringUtil.scaleDouble(inAvgPrice);
            inPriceTV.setText(inPriceString);
            double profitIndicate = holdNum * (lastPrice - inAvgPrice);
            // Rounded to a whole amount; its sign is dropped below, because the chosen template
            // already shows gain or loss.
            long profit = Math.round(profitIndicate);
            String profitFormat;
            if (profitIndicate > 0) {
                profitFormat = mContext.getString(R.string.string_template_profit_gain);
                profitTV.setTextColor(mColorRed);
                lastPriceTV.setTextColor(mColorRed);
                lastPriceArrowIv.setBackgroundResource(R.drawable.newprice_iv_arrow_up);
                inPriceTV.setTextColor(mColorGreen);
            } else if (profitIndicate < 0) {
                profitFormat = mContext.getString(R.string.string_template_profit_loss);
                profitTV.setTextColor(mColorGreen);
                lastPriceTV.setTextColor(mColorGreen);
                lastPriceArrowIv.setBackgroundResource(R.drawable.newprice_iv_arrow_down);
                inPriceTV.setTextColor(mColorRed);
            } else {
                profitFormat = mContext.getString(R.string.string_template_profit_gain);
                profitTV.setTextColor(mColorNormal);
                lastPriceTV.setTextColor(mColorNormal);
                inPriceTV.setTextColor(mColorNormal);
            }
            profitTV.setText(String.format(profitFormat, Math.abs(profit)));
            String holdNumString = String.valueOf(holdNum);
            holdNumTV.setText(holdNumString);
            // Market value is at the last price, not at cost; 200 shares at 10.50 gives 2100.
            double marketValue = holdNum * lastPrice;
            String marketValueString = GSStringUtil.scaleDouble(marketValue);
            marketValueTV.setText(marketValueString);
        }
    }

    class CloseButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ((Activity) mContext).finish();
        }
    }

    /**
     * Turns the page's inputs into a signed trade and applies it to the balance. The trade is only
     * stored when the price, quantity, holding and balance checks all pass.
     */
    class SubmitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Cleared before any validation, so even a submit that returns early marks the cached
            // data as stale.
            PCGlobalVar.IS_DATA_NEWEST = false;
            // The price and quantity fields are looked up from the button's parent, so they must
            // share a parent view with the button in the layout.
            View parent = (View) v.getParent();
            EditText priceET = (EditText) parent.findViewById(R.id.stockdetail_et_price);
            EditText numberET = (EditText) parent.findViewById(R.id.stockdetail_et_number);
            String priceStr = priceET.getText().toString();
            String numberStr = numberET.getText().toString();

            // A lone "." is rejected here because Double.parseDouble would throw on it.
            if (GSStringUtil.isEmpty(priceStr) || GSStringUtil.isEmpty(numberStr) || priceStr.equals("."))
                return;
            PCAccountInfoOutputModel outModel;
            int position = (Integer) v.getTag();
            outModel = mDataInfoModelList.get(position);
            String stockId = outModel.getStockId();
            int marketId = outModel.getMarketId();
            double price = Double.parseDouble(priceStr);
            // Converts hands to shares; "3" becomes 300.
            long number = Long.parseLong(numberStr) * SHARE2HAND;

            if (price == 0 || number == 0) return;

            /************计算保留小数点后2位****************/
            price = new BigDecimal(priceStr).setScale(2, RoundingMode.DOWN).doubleValue();


            RadioButton buyToggle = (RadioButton) parent.findViewById(R.id.stockdetail_rdbtn_buy);
            // 是卖出操作
            if (!buyToggle.isChecked()) number *= -1;

            long holdNum = outModel.getAmount();
            // A sell larger than the holding is dropped without a message; with 200 held, selling
            // 3 hands gives 200 − 300 < 0, so it returns.
            if (holdNum + number < 0) {
                number = -1 * holdNum;
                return;
            }

            PCAccountInfoInputModel inputModel = new PCAccountInfoInputModel();
            inputModel.setStockId(stockId);
            inputModel.setMarketId(marketId);
            inputModel.setPrice(price);
            inputModel.setAmount(number);

            // For a buy of 300 at 10.12 this is 3036, and a balance of 5000 drops to 1964. For a
            // sell the amount is negative, so the balance grows.
            double sumPrice = price * number;
            double availableFund = mAvailableFund;
            // 买入金额
            availableFund -= sumPrice;
            // 可用余额不足
            if (availableFund < 0) {
                ToastUtil.show(mContext, R.string.string_toast_invaildate_profit, Toast.LENGTH_SHORT);
                return;
            }
            // The balance is updated in memory and stored only after the funds check passes;
            // commit writes it at once, before the activity finishes.
            mAvailableFund = availableFund;
            String availableStr = String.valueOf(mAvailableFund);
            mSharedPreferences.edit().putString("avaliable_fund", availableStr).commit();
            if (number != 0) {
                mAccountDAO.insertStockExchange(inputModel);
            }
            ((Activity) mContext).finish();

        }
    }

    // 编辑框回车键监听器
    class EditActionListener implements TextView.OnEditorActionListener {

        /**
         * Only a key release with a real KeyEvent triggers the submit; editor actions that pass a
         * null event return false and leave default handling in place.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean performClick = false;
            if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                // The quantity field's tag holds its page's submit button, set in instantiateItem.
                Button btn = (Button) v.getTag();
                performClick = btn.performClick();
            }
            return performClick;
        }
    }

    // 不同下的输入框值清空
    class SellBuyCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * Quantity field of the same page, cleared whenever buy or sell is switched, so a value
         * typed for one side is never submitted for the other.
         */
        public EditText mEditText;

        public SellBuyCheckedChangeListener(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            mEditText.setText("");
        }

    }

    // 输入监听器
    class AmountTextWatcher implements TextWatcher {

        private int mPosition;
        private EditText mEditText;
        private View mParentView;

        public AmountTextWatcher(int position, EditText editText, View parentView) {
            mPosition = position;
            mEditText = editText;
            mParentView = parentView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The limit is read from the holding at this page's position each time the text
            // changes.
            PCAccountInfoOutputModel model = mDataInfoModelList.get(mPosition);
            RadioButton sellBtn = (RadioButton) mParentView.findViewById(R.id.stockdetail_rdbtn_sell);
            long amount = model.getAmount();
            if (sellBtn.isChecked() && !TextUtils.isEmpty(s)) {
                String numStr = s.toString();
                long num = Long.parseLong(numStr);

                // Integer division drops odd shares: 250 held gives 2 hands, so typing 5 is
                // replaced with "2".
                amount /= SHARE2HAND;

                if (num > amount) {
                    // Setting the text runs this watcher again, but the new value equals the
                    // limit, so it is not changed a second time.
                    mEditText.setText(String.valueOf(amount));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

}
