/*
 * Process-wide mutable flag that starts false and has no synchronization.
 */
package com.lanvara.poseidon.util;

public class PCGlobalVar {
	/**
	 * 是否是最新的股票数据
	 */
	public static boolean IS_DATA_NEWEST = false;//默认为不是最新
}
