package com.lanvara.poseidon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendStandIn;

import android.content.Context;

import com.ixrelor.moneytree.user.MTUserLoginInfo;
import com.lanvara.poseidon.database.dao.PCAccountInfoDAO;
import com.lanvara.poseidon.database.model.PCAccountInfoInputModel;
import com.lanvara.poseidon.database.PCDatabaseHelper;
import com.lanvara.poseidon.util.GSStockInfoUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared test steps: the backend stand-in, waiting for replies on the main looper, and a fresh
 * stock cache for each test's fresh database.
 */
public class AppTestSupport {

	public static final String NO_BACKEND = "http://127.0.0.1:9/example/webservices";

	/** Starts the backend stand-in and points the API classes made afterwards at it. */
	public static BackendStandIn startBackend() throws Exception {
		BackendStandIn backend = BackendStandIn.start(0);
		System.setProperty("poseidon.baseUri", backend.baseUri());
		return backend;
	}

	public static void stopBackend(BackendStandIn backend) {
		System.setProperty("poseidon.baseUri", NO_BACKEND);
		if (backend != null) {
			backend.stop();
		}
	}

	/**
	 * Runs the main looper, its clock moving on 50 ms a step, until the condition holds, for at
	 * most ten real seconds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("condition not reached");
	}

	/**
	 * Robolectric keeps static singletons from one test to the next, while each test has a new
	 * application and empty storage: start them afresh, as a new process would.
	 */
	public static void freshProcess() throws Exception {
		dropStockCache();
		PCDatabaseHelper.makeInstance(RuntimeEnvironment.getApplication());
		MTUserLoginInfo.makeInstance(RuntimeEnvironment.getApplication());
	}

	/** Drops the process-wide stock cache, as a restart of the app does. */
	public static void dropStockCache() throws Exception {
		java.lang.reflect.Field field = GSStockInfoUtil.class.getDeclaredField("sInstance");
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Stores a trade as the detail screens do. */
	public static void buy(Context context, String stockId, int marketId, double price, long amount) {
		PCAccountInfoInputModel trade = new PCAccountInfoInputModel();
		trade.setStockId(stockId);
		trade.setMarketId(marketId);
		trade.setPrice(price);
		trade.setAmount(amount);
		new PCAccountInfoDAO(context).insertStockExchange(trade);
	}

	public static void setFund(Context context, String fund) {
		context.getSharedPreferences("fund_preference", 0).edit().putString("avaliable_fund", fund).commit();
	}

}
