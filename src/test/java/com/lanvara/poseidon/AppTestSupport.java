package com.lanvara.poseidon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendStandIn;

import com.ixrelor.moneytree.user.MTUserLoginInfo;
import com.lanvara.poseidon.database.PCDatabaseHelper;
import com.lanvara.poseidon.util.GSStockInfoUtil;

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

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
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
}
