/*
 * Checks how the holdings table folds trades together. Buys of one id and market average their
 * prices by share count. Sells, given as negative amounts, lower the count at the same average. A
 * holding sold to zero is removed.
 */
package com.lanvara.poseidon.database.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.database.model.PCAccountInfoOutputModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PCAccountInfoDAOTest {

	@Test
	public void triggerKeepsAWeightedAverageOnBuysTheAverageOnSellsAndDropsEmptyHoldings() throws Exception {
		AppTestSupport.freshProcess();
		Context app = RuntimeEnvironment.getApplication();
		PCAccountInfoDAO dao = new PCAccountInfoDAO(app);
		// (10 × 100 + 12 × 100) / 200 = 11. The market-1 buy of the same id stays a separate
		// holding.
		AppTestSupport.buy(app, "600000", 0, 10, 100);
		AppTestSupport.buy(app, "600000", 0, 12, 100);
		AppTestSupport.buy(app, "600000", 1, 50, 100);
		PCAccountInfoOutputModel holding = dao.queryStockInfoById("600000", 0);
		assertEquals(200, holding.getAmount());
		assertEquals(11.0, holding.getAvgPrice(), 0.0001);

		AppTestSupport.buy(app, "600000", 0, 20, -50);
		holding = dao.queryStockInfoById("600000", 0);
		assertEquals(150, holding.getAmount());
		assertEquals(11.0, holding.getAvgPrice(), 0.0001);

		// 150 - 150 leaves nothing, so only the market-1 row remains.
		AppTestSupport.buy(app, "600000", 0, 20, -150);
		assertEquals(1, dao.queryStockInfoList().size());
		assertEquals(1, dao.queryStockInfoList().get(0).getMarketId());
	}
}
