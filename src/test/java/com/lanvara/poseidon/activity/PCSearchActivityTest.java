/*
 * Types into PCSearchActivity's field and reads the filtered list from its adapter, whose items
 * are PCStockModel. Results can arrive after the text changes, so search always waits on the
 * adapter count before reading.
 */
package com.lanvara.poseidon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.R;
import com.lanvara.poseidon.database.model.PCStockModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PCSearchActivityTest {

	private PCSearchActivity mSearch;
	private EditText mField;
	private ListView mList;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
		mSearch = Robolectric.buildActivity(PCSearchActivity.class).setup().get();
		mField = (EditText) mSearch.findViewById(R.id.search_edittext_stock);
		mList = (ListView) mSearch.findViewById(R.id.search_lst_searchlistview);
	}

	/**
	 * Resets to the full 44-stock list first, so the wait for the expected count cannot be met by
	 * the previous search's result. For that to hold, expected must differ from 44. It is also the
	 * number of names read back.
	 */
	private List<String> search(String text, final int expected) {
		// an empty field lists every stock: from there the count tells the new result apart
		mField.setText("");
		AppTestSupport.waitFor(() -> mList.getAdapter().getCount() == 44);
		mField.setText(text);
		AppTestSupport.waitFor(() -> mList.getAdapter().getCount() == expected);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < expected; i++) {
			names.add(((PCStockModel) mList.getAdapter().getItem(i)).getStockName());
		}
		return names;
	}

	@Test
	public void findsByIdDigitsOrByPinyinAndNameSubsequence() {
		// Digits match inside the stock id, letters match a pinyin subsequence (so zyh finds two
		// bank names), and Chinese characters match a subsequence of the name. After the pattern
		// characters, "a" still finds five names, three ending in "A".
		assertEquals(List.of("贵州茅台"), search("519", 1));
		assertEquals(List.of("五粮液"), search("0858", 1));
		assertEquals(List.of("招商银行", "中国银行"), search("zyh", 2));
		assertEquals(List.of("平安银行"), search("平银", 1));
		// a pattern character matches only itself, not any character
		assertEquals(List.of(), search("P.", 0));
		assertEquals(List.of(), search("(", 0));
		assertEquals(List.of(), search("$", 0));
		// and the search still works after them
		assertEquals(3, search("a", 5).stream().filter(name -> name.endsWith("A")).count());
	}

	@Test
	public void addButtonOpensTheSingleStockDetailAndClearsTheField() {
		// The add button opens PCStockDetailActivity with the single-stock action, the id, market
		// 0 and the name, and it empties the search field.
		search("600519", 1);
		View row = mList.getAdapter().getView(0, null, mList);
		assertEquals("600519", ((TextView) row.findViewById(R.id.search_tv_stock_id)).getText().toString());
		row.findViewById(R.id.search_btn_add).performClick();
		Intent intent = shadowOf(mSearch).getNextStartedActivity();
		assertEquals(PCStockDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("com.lanvara.poseidon.action_single", intent.getAction());
		assertEquals("600519", intent.getStringExtra("stock_id"));
		assertEquals(0, intent.getIntExtra("stock_market_id", -1));
		assertEquals("贵州茅台", intent.getStringExtra("stock_name"));
		assertEquals("", mField.getText().toString());
	}
}
