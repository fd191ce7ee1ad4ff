/*
 * Checks PCFundActivity against the avaliable_fund string in the fund_preference file. Submitting
 * an increase adds the amount and finishes the screen, while decrease mode limits the entry to the
 * stored fund and rejects input that is not a number.
 */
package com.lanvara.poseidon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PCFundActivityTest {

	private Context mApp;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
		mApp = RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads the stored fund as its raw string, with "0" when it is absent. Stored values take the
	 * form "500.0".
	 */
	private String fund() {
		return mApp.getSharedPreferences("fund_preference", 0).getString("avaliable_fund", "0");
	}

	@Test
	public void increasesAndDecreasesTheFundWithDecreasesCappedAtIt() {
		PCFundActivity activity = Robolectric.buildActivity(PCFundActivity.class).setup().get();
		assertEquals("0.00", ((TextView) activity.findViewById(R.id.fund_tv_available_fund)).getText().toString());
		TextView money = (TextView) activity.findViewById(R.id.fund_et_money);
		money.setText("500");
		activity.findViewById(R.id.fund_btn_submit).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("500.0", fund());

		activity = Robolectric.buildActivity(PCFundActivity.class).setup().get();
		money = (TextView) activity.findViewById(R.id.fund_et_money);
		money.setText("12");
		((RadioButton) activity.findViewById(R.id.fund_rdbtn_decrease)).setChecked(true);
		// Switching to decrease clears the entry that was typed before.
		assertEquals("", money.getText().toString());
		// 800 is more than the 500.0 fund, so the field is rewritten to 500.0.
		money.setText("800");
		assertEquals("500.0", money.getText().toString());
		// A lone "." is not accepted, so the screen stays open.
		money.setText(".");
		activity.findViewById(R.id.fund_btn_submit).performClick();
		assertFalse(activity.isFinishing());
		// 500.0 minus 120.5 leaves 379.5.
		money.setText("120.5");
		activity.findViewById(R.id.fund_btn_submit).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("379.5", fund());
	}
}
