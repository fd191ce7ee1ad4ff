/*
 * Lets the user add to or take from an available-fund amount. The amount is kept as a string under
 * "avaliable_fund" in the private "fund_preference" preferences. getAvailableFund reads it and
 * opens the preferences on first use. While the decrease radio is selected, the text watcher caps
 * the typed amount at the stored fund, and any change of mode clears the field. Submit applies the
 * signed amount, saves it only if the result stays at zero or above, then closes.
 */
package com.lanvara.poseidon.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvara.poseidon.R;
import com.lanvara.poseidon.util.GSStringUtil;

/**
 * 本地修改可用资金的Activity，数据只保存在本地
 *
 */
public class PCFundActivity extends PCActivity implements View.OnClickListener {
	private TextView mAvailableTV;               //可用资金TV
	private ImageButton mCloseImgBtn;            //关闭按钮
	private EditText mMoneyET;                   //金额ET
	private RadioButton mMoneyRdBtn;             //增加可用资金RdBtn
	private RadioGroup mRadioGrp;                //Group
	private Button mSubmitBtn;                   //提交按钮
	private SharedPreferences mFundSharedPreferences;  //SharePreferences记录资金数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_expendablefund);
		setupViews();
		initViewWithData();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard's visibility as the screen opens.
		inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void setupViews() {
		mAvailableTV = (TextView)findViewById(R.id.fund_tv_available_fund);
		mCloseImgBtn = (ImageButton)findViewById(R.id.fund_btn_close);
		mMoneyET = (EditText)findViewById(R.id.fund_et_money);
		mSubmitBtn = (Button)findViewById(R.id.fund_btn_submit);
		mMoneyRdBtn = (RadioButton)findViewById(R.id.fund_rdbtn_increase);
		mRadioGrp = (RadioGroup)findViewById(R.id.fun_rdbtn_grp);
	}

	private void initViewWithData() {
		double availableFund = getAvailableFund();
		String availableFundStr = GSStringUtil.scaleDouble(availableFund);
		mRadioGrp.setOnCheckedChangeListener(new RadioGrpCheckedChanged());
		mAvailableTV.setText(availableFundStr);   
		mMoneyET.addTextChangedListener(new AvailableTextWatcher());
		mCloseImgBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}


	private double getAvailableFund() {
		if(mFundSharedPreferences == null)
			mFundSharedPreferences = getSharedPreferences("fund_preference", MODE_PRIVATE);
		// A missing entry reads as "0", so the first run shows a zero fund instead of failing to
		// parse.
		String availableFundStr = mFundSharedPreferences.getString("avaliable_fund", "0");
		double availableFund = Double.parseDouble(availableFundStr );
		return availableFund;
	}

	class AvailableTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {		
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// In decrease mode, typing an amount above the stored available fund replaces the text
			// with that fund. For example, with 500 available, typing 800 becomes "500.0". Setting
			// the text fires this watcher again, but the new value equals the cap, so it stops
			// there. Empty text, a lone decimal point and increase mode are left as typed.
			double available = getAvailableFund();
			if(mMoneyRdBtn.isChecked() || TextUtils.isEmpty(s) || s.toString().equals(".")){
				return;
			}
			String moneyStr = s.toString();
			double money = Double.parseDouble(moneyStr);
			money = Double.parseDouble(GSStringUtil.scaleDouble(money));
			if(money > available){
				mMoneyET.setText(String.valueOf(available));
			}
			
			
		}		
	}
	
	@Override
	public void onClick(View v) {
		if(v == mCloseImgBtn){
			finish();	
		}
		else if(v ==mSubmitBtn){		
			String moneyStr = mMoneyET.getText().toString();
			// An empty field or a lone decimal point cannot be parsed, so submit ignores them and
			// the screen stays open.
			if (TextUtils.isEmpty(moneyStr) || moneyStr.equals(".")){
				return;
			}
			double money = Double.parseDouble(moneyStr);			
			money = Double.parseDouble(GSStringUtil.scaleDouble(money));
			// When the increase radio is not checked, the amount is subtracted; for example, 200
			// taken from 500 leaves 300 to store.
			if(!mMoneyRdBtn.isChecked()) 
				money *= -1;
			// getAvailableFund also opens mFundSharedPreferences if needed, and the save below
			// relies on that.
			double available = getAvailableFund();
			available += money;
			// A result below zero, such as 600 taken from 500, is dropped: nothing is saved and
			// the activity does not finish.
			if(available < 0.0) 
				return;
			String availableStr = String.valueOf(available);
			// commit writes synchronously, so the value is stored before finish closes the screen.
			mFundSharedPreferences.edit()
				.putString("avaliable_fund", availableStr)
				.commit();
			finish();
		}
	}
	
	class RadioGrpCheckedChanged implements  RadioGroup.OnCheckedChangeListener{	
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The watcher runs only when the text changes. Clearing on every mode change means an
			// amount typed in increase mode never reaches decrease mode without being checked. The
			// watcher ignores the empty text this sets.
			mMoneyET.setText("");			
		}	
	}
	

}
