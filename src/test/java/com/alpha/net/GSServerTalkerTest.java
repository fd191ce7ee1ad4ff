package com.alpha.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import backend.BackendStandIn;

import com.alpha.listener.OnFileDownloadProgressUpdateListener;
import com.alpha.listener.OnResponseListener;
import com.alpha.util.DefaultHttpBodyParser;
import com.alpha.util.DefaultResponseHandler;
import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.api.pojo.PCStockChangePOJO;
import com.lanvara.poseidon.api.pojo.PCStockInfoPOJO;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GSServerTalkerTest {

	private BackendStandIn mBackend;
	private HttpServer mFileServer;
	/**
	 * Holds the replies mListener records; call clears it first so that index 0 is always that
	 * call's reply.
	 */
	private final List<Object> mReplies = new ArrayList<Object>();

	private final OnResponseListener mListener = new OnResponseListener() {
		@Override
		public void onResponse(Object response, String taskId, Map<String, Object> userData) {
			// Fails the test if the reply was delivered on a worker thread rather than on the main
			// looper.
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			mReplies.add(response);
		}

		@Override
		public boolean isListenerAvailable() {
			return true;
		}
	};

	@Before
	public void setUp() throws Exception {
		mBackend = AppTestSupport.startBackend();
		// Port 0 lets the OS pick a free port, which the tests read back through getAddress.
		mFileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// two hops: /old -> /hop -> /file
		for (String[] hop : new String[][] { { "/old", "/hop" }, { "/hop", "/file" } }) {
			// Each hop answers 302 with no body (length -1) and a Location one step on, so /old
			// takes two redirects to reach /file.
			mFileServer.createContext(hop[0], exchange -> {
				exchange.getResponseHeaders().set("Location", hop[1]);
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
			});
		}
		mFileServer.createContext("/file", exchange -> {
			// The length is sent up front, so the client knows the size, 1300, before it reads
			// anything.
			exchange.sendResponseHeaders(200, body().length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body());
			}
		});
		mFileServer.createContext("/echo", exchange -> {
			// The echo is the request's Content-Type, a space and then the body, so one string
			// checks both.
			byte[] echo = (exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, echo.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(echo);
			}
		});
		mFileServer.start();
	}

	@After
	public void tearDown() {
		// Resets the base URI property and stops both servers, so the next test starts on new
		// ports.
		AppTestSupport.stopBackend(mBackend);
		mFileServer.stop(0);
	}

	private static byte[] body() {
		// The bytes count 0 to 255 and wrap, so byte 256 is 0 again and byte 300 is 44; 1300 is
		// not a multiple of 512, so the last read is partial.
		byte[] body = new byte[1300];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		return body;
	}

	private Object call(String url, String method, GSHttpParams params, boolean binary) {
		mReplies.clear();
		GSServerTalker.getInstance().executeHttpMethod(mListener, "TASK", url, method, params, binary, null);
		// The reply arrives asynchronously, so the looper is pumped until mListener has recorded
		// it.
		AppTestSupport.waitFor(() -> !mReplies.isEmpty());
		return mReplies.get(0);
	}

	@Test
	public void jsonPostAndQueryStringGetAreParsedAndDeliveredOnTheMainThread() {
		GSHttpParams post = new GSHttpParams();
		Map<String, Object> stock = new HashMap<String, Object>();
		stock.put("stockID", "600519");
		stock.put("marketID", 0);
		post.setParameter("id_list", Arrays.asList(stock));
		// Setting null removes the name, so no count key is sent to the backend.
		post.setParameter("count", null);
		PCStockInfoPOJO info = (PCStockInfoPOJO) call(mBackend.baseUri() + "/stock/info", "POST", post, false);
		assertEquals(8200, info.getResultID());
		assertEquals("贵州茅台", info.getStocks().get(0).getStockName());
		assertEquals(1480.0, info.getStocks().get(0).getClose(), 0.001);

		GSHttpParams get = new GSHttpParams();
		get.setParameter("date", "2026-01-01");
		// For GET, the params travel in the query string rather than in a body.
		PCStockChangePOJO changes = (PCStockChangePOJO) call(mBackend.baseUri() + "/stock/getchange", "GET", get, false);
		assertEquals(2, changes.getData().size());
		assertEquals("002024.SZ", changes.getData().get(0).getStockID());
	}

	@Test
	public void aPostBodyIsLabelledWithItsOwnType() {
		String url = "http://127.0.0.1:" + mFileServer.getAddress().getPort() + "/echo";
		GSHttpParams params = new GSHttpParams();
		params.setParameter("name", "a b");
		// With no body parser set, the manager sends JSON, as the first assertion shows; setting
		// DefaultHttpBodyParser switches the same params to a form body.
		GSHttpManager manager = new GSHttpManager();
		manager.setResponseHandler(new DefaultResponseHandler());
		assertEquals("application/json; charset=utf-8 {\"name\":\"a b\"}", manager.openUrl(url, "POST", params, false));
		manager.setHttpBodyParser(new DefaultHttpBodyParser());
		// Form encoding turns the space into +, so a b becomes a+b.
		assertEquals("application/x-www-form-urlencoded name=a+b",
				manager.openUrl(url, "POST", params, false));
	}

	@Test
	public void aFailedRequestDeliversNull() {
		// Nothing listens on loopback port 9, so the connection fails and the listener receives
		// null.
		assertNull(call(AppTestSupport.NO_BACKEND + "/stock/info", "POST", new GSHttpParams(), false));
	}

	@Test
	public void aRedirectOfTwoHopsIsFollowedAndABinaryDownloadReportsProgressIntoAFile() throws Exception {
		String base = "http://127.0.0.1:" + mFileServer.getAddress().getPort();
		// POST with null params and binary true still follows both redirects and returns /file's
		// raw bytes.
		assertArrayEquals(body(), (byte[]) call(base + "/old", "POST", null, true));

		File file = File.createTempFile("download", ".bin");
		final List<Long> progress = new ArrayList<Long>();
		GSHttpManager manager = new GSHttpManager();
		// With a download path set, the bytes are both written to the file and returned.
		manager.setDownloadFilePath(file.getPath());
		manager.setFileDownloadProgressListener(new OnFileDownloadProgressUpdateListener() {
			@Override
			public void onProgressUpdate(int downloadSize) {
				progress.add((long) downloadSize);
			}

			@Override
			public void onFileSize(long contentLength) {
				// The size is stored negated so it stands apart from the progress counts in the
				// same list.
				progress.add(-contentLength);
			}
		});
		assertArrayEquals(body(), (byte[]) manager.openUrl(base + "/old", "GET", null, true));
		assertArrayEquals(body(), Files.readAllBytes(file.toPath()));
		// The size comes first, then the running total after each 512-byte read: 512, 1024 and
		// finally 1300.
		assertEquals(Arrays.asList(-1300L, 512L, 1024L, 1300L), progress);
	}
}
