/*
 * Performs one blocking HTTP GET or POST per openUrl call on a fresh AndroidHttpClient, and turns
 * the reply into either raw bytes or whatever the ResponseHandler makes of its text. POST bodies
 * come from the HttpBodyParser; both collaborators are copied from the shared GSHttpManagerSetting
 * when the instance is built, and each instance can swap its own. A 3xx reply with a Location
 * header becomes a RetryDownload throwable, which openUrl catches to repeat the request at the
 * resolved address. Byte reads can also stream to the file given to setDownloadFilePath and report
 * progress to a listener, so those setters must be called before openUrl.
 */
package com.alpha.net;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.alpha.listener.OnFileDownloadProgressUpdateListener;
import com.alpha.util.HttpBodyParser;
import com.alpha.util.ResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.util.EntityUtils;

public class GSHttpManager {
	/**
	 * Carries a resolved redirect target from handleRedirect up to openUrl's loop, which catches
	 * it and retries at getUri().
	 */
	private class RetryDownload extends Throwable {
		private static final long serialVersionUID = -3448589833357258122L;
		private String uri;

		public RetryDownload(String uri) {
			this.uri = uri;
		}

		public String getUri() {
			return uri;
		}
	}

	public static final String HTTP_GET = "GET";
	public static final String HTTP_POST = "POST";
	public static String TAG = GSHttpManager.class.getSimpleName();
	/**
	 * Shared by all instances; each manager reads its parser and handler from it once, at
	 * construction, so later changes here only reach managers built afterwards.
	 */
	private static GSHttpManagerSetting sHttpManagerSettings = new GSHttpManagerSetting();

	public static GSHttpManagerSetting getSettings() {
		return sHttpManagerSettings;
	}

	private OnFileDownloadProgressUpdateListener mDownloadFileProgressUpdateListener;

	private String mFilePath;

	/**
	 * Set by setDownloadFilePath. readHttpResponseAsByte clears it when the reply has no positive
	 * length, and it stays cleared for later calls on this instance until the path is set again.
	 */
	private boolean mWriteToFile = false;

	/**
	 * Reused across reads on this instance and reset at the start of each; toByteArray returns a
	 * copy, so an array already returned is unaffected by the next read.
	 */
	ByteArrayOutputStream mContentOutputStream = new ByteArrayOutputStream();

	private HttpBodyParser mHttpBodyParser = sHttpManagerSettings
			.getHttpBodyParser();

	private ResponseHandler mResponseHandler = sHttpManagerSettings
			.getResponseHandler();

	public void setHttpBodyParser(HttpBodyParser parser) {
		mHttpBodyParser = parser;
	}

	public void setResponseHandler(ResponseHandler handler) {
		mResponseHandler = handler;
	}

	/**
	 * Returns a byte[] when bReadByteData is set, otherwise the ResponseHandler's result. The loop
	 * runs again only on RetryDownload. Any other exception ends it and closes the client, and
	 * result stays null unless it had already been assigned.
	 */
	public Object openUrl(String url, String method, GSHttpParams params,
			boolean bReadByteData) {
		Object result = null;
		AndroidHttpClient httpClient = getNewHttpClient();
		boolean isFinish = false;
		HttpUriRequest request = null;

		while (!isFinish) {
			try {
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, GSNetStateManager.getAPN());
				if (method.equalsIgnoreCase(HTTP_GET)) {
					url = url + encodeUrl(params);
					request = new HttpGet(url);
				} else if (method.equalsIgnoreCase(HTTP_POST)) {
					HttpPost post = new HttpPost(url);
					HttpEntity entity = mHttpBodyParser.parse(params);
					// labelled with the body's own type: JSON from the app's parser, a form from the
					// default one
					post.setHeader(entity.getContentType());
					post.setEntity(entity);
					request = post;
				}
				// Asks the server for gzip; the byte path unpacks the body with
				// getUngzippedContent.
				AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);
				HttpResponse response = httpClient.execute(request);
				// May throw RetryDownload for a 3xx reply, which skips the body read below.
				handleExceptionalStatus(request, response);
				HttpEntity entity = response.getEntity();
				if (bReadByteData) {
					result = readHttpResponseAsByte(entity);
				} else {
					String responseStr = readHttpResponse(entity);
					// Line breaks become spaces before the handler sees the text, e.g. "a\nb"
					// becomes "a b".
					responseStr = responseStr.replace('\n', ' ');
					result = mResponseHandler.handleResponse(responseStr);
				}
				entity.consumeContent();
				httpClient.close();
				isFinish = true;
			} catch (RetryDownload e) {
				// redirected: repeat the request with the resolved location
				url = e.getUri();
			} catch (final Exception e) {
				e.printStackTrace();
				httpClient.close();
				isFinish = true;
			}
		}
		return result;
	}

	/**
	 * Reads the decompressed body in 512-byte chunks into mContentOutputStream. When mWriteToFile
	 * is on, it also writes each chunk to mFilePath. After each read it reports the running total.
	 * Returns null if an IllegalStateException or IOException occurs.
	 */
	private byte[] readHttpResponseAsByte(HttpEntity entity) {
		mContentOutputStream.reset();
		int size;
		byte[] sBuffer = new byte[512];
		byte[] bytes = null;
		FileOutputStream fileOs = null;
		try {
			long fileSize = entity.getContentLength();
			// A zero length, or the negative value HttpEntity gives when the length is unknown,
			// turns file writing off and skips onFileSize.
			if (fileSize <= 0) {
				mWriteToFile = false;
			} else if (mDownloadFileProgressUpdateListener != null) {
				mDownloadFileProgressUpdateListener
						.onFileSize(fileSize);
			}
			InputStream inputStream = AndroidHttpClient
					.getUngzippedContent(entity);
			if (mWriteToFile) {
				File tmpFile = new File(mFilePath);
				// Any existing file at the path is replaced, not appended to.
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
				tmpFile.createNewFile();
				fileOs = new FileOutputStream(tmpFile);
			}
			int totalBytes = 0;
			for (;;) {
				size = inputStream.read(sBuffer);
				if (size == -1) {
					break;
				}
				// The count is cumulative, e.g. reads of 512, 512 and 100 bytes report 512, 1024
				// and 1124.
				totalBytes += size;
				if (mDownloadFileProgressUpdateListener != null) {
					mDownloadFileProgressUpdateListener
							.onProgressUpdate(totalBytes);
				}

				if (mWriteToFile) {
					fileOs.write(sBuffer, 0, size);
				}
				mContentOutputStream.write(sBuffer, 0, size);
			}
			if (mWriteToFile) {
				fileOs.close();
			}
			bytes = mContentOutputStream.toByteArray();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// a failed read closes the file too
			try {
				if (fileOs != null) {
					fileOs.close();
				}
			} catch (IOException closeFailed) {
				closeFailed.printStackTrace();
			}
		}

		return bytes;
	}

	private String readHttpResponse(HttpEntity entity) throws IOException {
		// Uses the charset the entity declares, falling back to UTF-8.
		String retVal = EntityUtils.toString(entity, "utf-8");
		entity.consumeContent();
		return retVal;
	}

	/**
	 * Chooses a handler by status class: 302 / 100 = 3 goes to handleRedirect, 404 to
	 * handleRequestFailed and 503 to handleServerUnavailable, while 1xx and 2xx fall through.
	 */
	private void handleExceptionalStatus(HttpRequest request,
			HttpResponse response) throws RetryDownload {
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		int type = statusCode / 100;
		String requestUri = request.getRequestLine().getUri();
		switch (type) {
		case 3:
			handleRedirect(requestUri, response);
			break;
		case 4:
			handleRequestFailed(response);
			break;
		case 5:
			handleServerUnavailable(response);
			break;
		default:
			break;
		}
	}

	private void handleRedirect(String requestUri, HttpResponse response)
			throws RetryDownload {
		Header header = response.getFirstHeader("Location");
		if (header == null) {
			return;
		}
		String uri = null;
		try {
			uri = new URI(requestUri).resolve(new URI(header.getValue()))
					.toString();
			// releases the 3xx reply's connection before the redirect is followed
			response.getEntity().consumeContent();
		} catch (URISyntaxException | IOException e) {
			e.printStackTrace();
		}

		throw new RetryDownload(uri);
	}

	private void handleRequestFailed(HttpResponse response) {

	}

	private void handleServerUnavailable(HttpResponse response) {

	}

	public void setFileDownloadProgressListener(OnFileDownloadProgressUpdateListener listener) {
		mDownloadFileProgressUpdateListener=listener;
	}

	/**
	 * A null path turns file writing off.
	 */
	public void setDownloadFilePath(String filePath) {
		mFilePath = filePath;
		mWriteToFile = mFilePath != null;
	}

	private AndroidHttpClient getNewHttpClient() {
		return AndroidHttpClient.newInstance(userAgent());
	}

	private String userAgent() {
		return "AndroidXDownloadManager";
	}

	/**
	 * Builds a query string. Keys are URL-encoded as UTF-8, values are appended through
	 * String.valueOf as they are, and pairs with null values are skipped. E.g. a=1, b=null, c=x
	 * gives "?a=1&c=x" in key-set order. Null params, or only null values, give an empty string.
	 */
	private String encodeUrl(GSHttpParams parameters)
			throws UnsupportedEncodingException {
		if (parameters != null) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			Set<String> keySet = parameters.getNames();
			for (Iterator<String> iterator = keySet.iterator(); iterator
					.hasNext();) {
				String key = iterator.next();
				Object rawValue = parameters.getParameter(key);
				if (rawValue == null) {
					Log.i("encodeUrl", "key:" + key + " 's value is null");
					continue;
				}
				if (first) {
					sb.append("?");
					first = false;
				} else {
					sb.append("&");
				}
				String value = String.valueOf(rawValue);
				sb.append(URLEncoder.encode(key, "utf-8") + "=" + value);
			}
			return sb.toString();
		}
		return "";

	}
}
