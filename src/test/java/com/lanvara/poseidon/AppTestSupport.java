package com.lanvara.poseidon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendStandIn;

import android.app.Notification;
import android.content.Context;

import com.alpha.listener.OnResponseListener;
import com.ixrelor.moneytree.aes.AESClientUtil;
import com.ixrelor.moneytree.user.MTUserLoginInfo;
import com.lanvara.poseidon.api.UserAPI;
import com.lanvara.poseidon.database.dao.PCAccountInfoDAO;
import com.lanvara.poseidon.database.model.PCAccountInfoInputModel;
import com.lanvara.poseidon.database.PCDatabaseHelper;
import com.lanvara.poseidon.util.GSStockInfoUtil;
import com.lanvara.poseidon.util.MTToastManager;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared test steps: the backend stand-in, waiting for replies on the main looper, and a fresh
 * stock cache for each test's fresh database.
 */
public class AppTestSupport {

	/**
	 * Nothing listens on loopback port 9, so requests sent here fail with a connection error and
	 * never reach a real server.
	 */
	public static final String NO_BACKEND = "http://127.0.0.1:9/example/webservices";

	/** Starts the backend stand-in and points the API classes made afterwards at it. */
	public static BackendStandIn startBackend() throws Exception {
		BackendStandIn backend = BackendStandIn.start(0);
		System.setProperty("poseidon.baseUri", backend.baseUri());
		return backend;
	}

	public static void stopBackend(BackendStandIn backend) {
		// The property is reset before the backend is stopped, and a null backend, as left by a
		// test that never started one, is allowed.
		System.setProperty("poseidon.baseUri", NO_BACKEND);
		if (backend != null) {
			backend.stop();
		}
	}

	/** Registers a user with the backend stand-in through UserAPI, as the register screen does. */
	public static void register(BackendStandIn backend, String name, String password) throws Exception {
		new UserAPI().fastRegister(new OnResponseListener() {
			@Override
			public void onResponse(Object response, String taskId, Map<String, Object> userData) {
			}

			@Override
			public boolean isListenerAvailable() {
				return true;
			}
		}, AESClientUtil.Encrypt(name), AESClientUtil.Encrypt(password), "");
		waitFor(() -> backend.user(name) != null);
	}

	/**
	 * Runs the main looper, its clock moving on 50 ms a step, until the condition holds, for at
	 * most ten real seconds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		// Real time bounds the loop because the looper's clock is simulated: idleFor moves that
		// clock while the HTTP threads run in real time.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Checked after each idle step, so replies posted to the looper during that step
			// count.
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// Gives the background HTTP threads real time to finish before the next step.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt stops the waiting and falls through to fail.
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
		// Drops the stock cache, rebuilds the database helper and the login info on this test's
		// application, and nulls the toast manager's notification fields.
		dropStockCache();
		PCDatabaseHelper.makeInstance(RuntimeEnvironment.getApplication());
		MTUserLoginInfo.makeInstance(RuntimeEnvironment.getApplication());
		staticField(MTToastManager.class, "mNotificationManager").set(null, null);
		staticField(MTToastManager.class, "mNotification").set(null, null);
	}

	/** The text of the last message MTToastManager showed in its passing notification. */
	public static String lastNotificationText() throws Exception {
		Notification notification = (Notification) staticField(MTToastManager.class, "mNotification").get(null);
		// Null when nothing has been shown since freshProcess.
		return notification == null ? null : notification.tickerText.toString();
	}

	private static java.lang.reflect.Field staticField(Class<?> type, String name) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		// setAccessible opens the private field; callers then pass null as the instance because
		// the fields are static.
		field.setAccessible(true);
		return field;
	}

	/** Drops the process-wide stock cache, as a restart of the app does. */
	public static void dropStockCache() throws Exception {
		staticField(GSStockInfoUtil.class, "sInstance").set(null, null);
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

	/**
	 * The preference file name and key must match, spelling included, what the app reads.
	 */
	public static void setFund(Context context, String fund) {
		context.getSharedPreferences("fund_preference", 0).edit().putString("avaliable_fund", fund).commit();
	}

}
