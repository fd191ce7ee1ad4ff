/*
 * Callbacks reporting a download's total length and its cumulative bytes received.
 */
package com.alpha.listener;

public interface OnFileDownloadProgressUpdateListener {
	public void onProgressUpdate(int downloadSize);

	public void onFileSize(long contentLength);

}
