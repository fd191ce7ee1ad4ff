/*
 * Runs HTTP requests off the main thread and delivers their results on it. executeHttpMethod wraps
 * each request in an HttpJSONRunnable queued on a pool of three threads. The runnable calls
 * openUrl on its own GSHttpManager, keeps the result, and posts itself to a handler on the main
 * looper, which calls updateResponse there. getInstance lazily creates the one shared talker.
 */
package com.alpha.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alpha.listener.OnResponseListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.params.HttpParams;

public class GSServerTalker {
	abstract class HttpRunnable implements Runnable {
		protected String mTaskId;


		@Override
		public abstract void run();

		public abstract void updateResponse();
	}

	private static class CallbackHandler extends Handler {

		public CallbackHandler(Looper mainLooper) {
			super(mainLooper);
		}

		/**
		 * Runs on the main thread; msg.obj is the runnable that finished on a pool thread.
		 */
		@Override
		public void handleMessage(Message msg) {
			HttpRunnable runnable = (HttpRunnable) msg.obj;
			if (runnable != null) {
				runnable.updateResponse();
			}
		}
	}

	private class HttpJSONRunnable extends HttpRunnable {
		private Object mData;
		private String mUrl;
		private GSHttpParams mParams;
		/**
		 * Held weakly so a pending request does not keep the listener alive; a collected listener
		 * gets no callback.
		 */
		private WeakReference<OnResponseListener> mListener;
		private boolean mIsBinaryData;
		private String mHttpMethod;
		private Map<String, Object> mUserData;

		public HttpJSONRunnable(OnResponseListener listener, String taskId,
				String url, String httpMethod, HttpParams params,
				boolean bBinaryData, Map<String, Object> userData) {
			mUrl = url;
			// The params must be a GSHttpParams, or this cast throws in the caller's thread before
			// anything is queued.
			mParams = (GSHttpParams) params;
			mTaskId = taskId;
			mListener = new WeakReference<OnResponseListener>(listener);
			mIsBinaryData = bBinaryData;
			mHttpMethod = httpMethod;
			mUserData = userData;
			// Each request gets its own manager, since a manager keeps per-read state in its
			// buffer and download flags.
			mHttpManager=new GSHttpManager();
		}

		private GSHttpManager mHttpManager;
		@Override
		public void run() {
			Object resultData = null;
			// Binary downloads are always sent as GET, whatever method was requested.
			if (mIsBinaryData) {
				mHttpMethod = GSHttpManager.HTTP_GET;
			}
			try {
				resultData = mHttpManager.openUrl(mUrl, mHttpMethod,
						mParams, mIsBinaryData);
			} catch (Exception e) {
				Log.d(TAG, "Server Talker", e);
			} finally {
				// Set in finally so a failed request still posts its message, delivering null.
				mData = resultData;
			}
			final Message msg = mCallbackHandler.obtainMessage(0, this);
			msg.sendToTarget();
		}

		@Override
		public void updateResponse() {
			OnResponseListener listener = mListener.get();
			// Skipped if the listener has been collected or reports itself unavailable.
			if (listener != null && listener.isListenerAvailable()) {
				listener.onResponse(mData, mTaskId, mUserData);
			}
		}
	}

	private static final int THREAD_COUNT = 3;

	private CallbackHandler mCallbackHandler;
	private ExecutorService mService;
	private static GSServerTalker mInstance;

	private static final String TAG = GSServerTalker.class.getSimpleName();

	private GSServerTalker() {
		mService = Executors.newFixedThreadPool(THREAD_COUNT);
		mCallbackHandler = new CallbackHandler(Looper.getMainLooper());
	}

	public synchronized static GSServerTalker getInstance() {
		if (mInstance == null) {
			makeInstance();
		}
		return mInstance;
	}

	/**
	 * Replaces any existing instance with a new pool and handler.
	 */
	public synchronized static void makeInstance() {
		mInstance = new GSServerTalker();
	}

	public void executeHttpMethod(OnResponseListener listener,
			String taskId, String url, String httpMethod, HttpParams params,
			boolean getRawData, Map<String, Object> userData) {
		HttpJSONRunnable runnable = new HttpJSONRunnable(listener,
				taskId, url, httpMethod, params, getRawData, userData);
		mService.execute(runnable);
	}

}
