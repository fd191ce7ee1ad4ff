/*
 * Pins the mapping between combined ids and their parts: the suffix .SH means market 0 and .SZ
 * means market 1, and combineIds rebuilds the combined form from id and market.
 */
package com.lanvara.poseidon.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GSStockInfoUtilTest {

	@Test
	public void combinedIdsOfBothMarkets() {
		assertEquals("600000", GSStockInfoUtil.getStockIdFromCombinedId("600000.SH"));
		assertEquals(0, GSStockInfoUtil.getMarketIdFromCombinedId("600000.SH"));
		assertEquals(1, GSStockInfoUtil.getMarketIdFromCombinedId("000001.SZ"));
		assertEquals("600000.SH", GSStockInfoUtil.combineIds("600000", 0));
		assertEquals("000001.SZ", GSStockInfoUtil.combineIds("000001", 1));
	}
}
