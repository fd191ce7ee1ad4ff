/*
 * Shows a short text message in one of two ways, chosen by platform level: on API 16 and above as
 * a system Toast, below that as an inflated layout added straight to the WindowManager. The Toast
 * path cancels the previous Toast, kept in a static field, so a new message replaces the old one
 * instead of queueing behind it. The window path posts two AlphaRunnable tasks on the view that
 * share one LayoutParams object: one fades the window in, and a later one fades it out and removes
 * it.
 */
package com.lanvara.poseidon.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvara.poseidon.R;

public class ToastUtil {

	/**
	 * Holds the Toast from the last showMessage call so the next call can cancel it; it stays null
	 * until the first call.
	 */
	private static Toast sLastToast;

	

	public static void show(Context context, int resId, int duration) {
		// getText keeps any styled spans of the resource, which the CharSequence overload passes
		// on unchanged.
		show(context, context.getText(resId), duration);
	}

	public static void show(Context context, CharSequence text, int duration) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// android4.1以上系统代码
			showMessage(context, text, duration);
		} else {
			// android4.1以下系统采用toast效果
			View v = LayoutInflater.from(context).inflate(R.layout.toast, null);
			TextView tv = (TextView) v.findViewById(R.id.toast_text);
			tv.setText(text);

			WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
			wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			wmParams.format = PixelFormat.RGBA_8888;
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.x = 0;
			// The window sits a third of the screen height down; on a 1920 px tall display, y is
			// 640.
			wmParams.y = context.getResources().getDisplayMetrics().heightPixels / 3;
			// The window starts fully transparent, and the first AlphaRunnable fades it up to
			// 0.9.
			wmParams.alpha = 0.0f;

			wm.addView(v, wmParams);

			// fade in, then fade out and remove the view after the duration
			v.post(new AlphaRunnable(wm, v, wmParams, 0.0f, 0.9f, new DecelerateInterpolator(), false));

			if (duration == Toast.LENGTH_SHORT) {
				duration = 2000;
			} else if (duration == Toast.LENGTH_LONG) {
				duration = 3500;
			} else if (duration < 0) {
				duration = 0;
			}

			// Toast's LENGTH_SHORT and LENGTH_LONG stand for its 2 s and 3.5 s. Any other duration
			// is taken as milliseconds, with negatives clamped to 0. The fade-out
			// begins after the 500 ms fade-in plus the duration, and it removes the window when
			// done.
			v.postDelayed(new AlphaRunnable(wm, v, wmParams, 0.9f, 0.0f, new AccelerateInterpolator(), true), duration + 500);
		}
	}

	/**
	 * Steps the window alpha every 10 ms over a fixed 500 ms. Its first run only records the start
	 * time. Each later run maps elapsed/500 through the interpolator and applies the result with
	 * updateViewLayout. For example, at 250 ms a fade-in with DecelerateInterpolator gives
	 * 1-(1-0.5)^2 = 0.75, so alpha is 0.675.
	 */
	private static class AlphaRunnable implements Runnable {

		private WindowManager mWindowManager;
		private View mView;
		private WindowManager.LayoutParams mParams;
		/**
		 * -1 means the first run has not happened yet.
		 */
		private long mStartTime = -1;
		private float mFromAlpha;
		private float mToAlpha;
		private Interpolator mInterpolator;
		private static final long DURATION = 500;
		private boolean mRemoveView;

		public AlphaRunnable(WindowManager wm, View v, WindowManager.LayoutParams lp, float fromAlpha, float toAlpha, Interpolator interpolator, boolean removeView) {
			mWindowManager = wm;
			mView = v;
			// Both runnables for one message change this same params object, so their alpha writes
			// act on the same window.
			mParams = lp;
			mFromAlpha = fromAlpha;
			mToAlpha = toAlpha;
			mInterpolator = interpolator;
			mRemoveView = removeView;
		}

		@Override
		public void run() {
			if (mStartTime < 0) {
				mStartTime = System.currentTimeMillis();
			} else {
				long elapsedTime = System.currentTimeMillis() - mStartTime;
				if (elapsedTime >= DURATION) {
					// Only the fade-out instance is built with removeView true, so the window is
					// taken off once, after it has faded out.
					if (mRemoveView) {
						mWindowManager.removeView(mView);
					}
					return;
				}

				float input = elapsedTime / (float)DURATION;
				float output = mInterpolator.getInterpolation(input);

				float currentAlpha = mFromAlpha + (mToAlpha - mFromAlpha) * output;
				mParams.alpha = currentAlpha;

				mWindowManager.updateViewLayout(mView, mParams);
			}

			mView.postDelayed(this, 10);
		}

	};

	/**
	 * Toast.makeText receives the caller's duration unchanged, so here only LENGTH_SHORT and
	 * LENGTH_LONG carry meaning.
	 */
	private static void showMessage(Context context, CharSequence text, int duration) {
		if (sLastToast != null) {
			sLastToast.cancel();
		}

		sLastToast = Toast.makeText(context, text, duration);
		sLastToast.show();
	}

}
