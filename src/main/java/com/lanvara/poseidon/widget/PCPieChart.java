/*
 * Draws a pie chart made of a full background circle, a sector sized by progress/max, and two
 * centred lines of white text: the label and the percentage. onMeasure takes the size from
 * dimension resources, onLayout sets the pie diameter to the smaller padded side, and onDraw
 * centres the pie in the padded area. Progress changes animate through SmoothRollRunnable, which
 * rewrites mProgressValue about every 10 ms and invalidates. Each new progress request stops the
 * running animation first. Negative progress uses its own colour and sweeps clockwise instead of
 * counter-clockwise.
 */
package com.lanvara.poseidon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.lanvara.poseidon.R;
import com.lanvara.poseidon.util.DensityUtil;

import java.util.Locale;

public class PCPieChart extends View {
	// 内部动画执行时间，目前为固定时间1秒
	private final long ANIM_DURATION = 1000;

	// 控件宽高最小值
	private final int MIN_WIDTH_SIZE = this.getResources().getDimensionPixelSize(R.dimen.pie_chart_view_width_min);
	private final int MIN_HEIGHT_SIZE = this.getResources().getDimensionPixelSize(R.dimen.pie_chart_view_height_min);

	// 常数，360度
	private final float DEGREE_OF_360 = 360f;
	/**
	 * These colours are read once, when the view is constructed.
	 */
	private final int POSITIVE_PROGRESS_COLOR = this.getResources().getColor(R.color.pie_chart_progress);
	private final int NEGATIVE_PROGRESS_COLOR = this.getResources().getColor(R.color.pie_chart_negative_progress);
	private final int BACKGROUND_COLOR = this.getResources().getColor(R.color.pie_chart_background);

	// 半圆控制标志,向上半个圆与向下半个圆
	private static final int UP_HALF = 0;
	private static final int DOWN_HALF = 1;

	private RectF mRect;
	private Paint mPaint;
	private Context mContext;
	private String mContentText;
	private int mProgressColor = POSITIVE_PROGRESS_COLOR;
	private int mBackgroundColor = BACKGROUND_COLOR;
	/**
	 * Set only in onLayout; until then the pie rect has zero size.
	 */
	private int mPieChartSize = 0;
	/**
	 * Converted to pixels through DensityUtil on every draw.
	 */
	private float mTextSizeDip = 15;

	// the value that showed in the ui.
	private double mProgressValue;

	// the max value of the progress value.
	private double mMaxValue;

	/**
	 * The current or most recent animation, kept so the next smoothRollTo can stop it.
	 */
	private SmoothRollRunnable mSmoothRollRunnable;

	public PCPieChart(Context context) {
		super(context);
		init();
	}

	public PCPieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PCPieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mRect = new RectF();
		mPaint = new Paint();
		mContext = getContext();
		mPaint.setAntiAlias(true);
	}

	/**
	 * 设置文本
	 */
	public void setContentText(String text) {
		mContentText = text;
		this.invalidate();
	}

	/**
	 * 设置当前进度
	 */
	public void setProgress(double progress) {
		// When progress equals the displayed value, no animation starts and nothing is
		// invalidated.
		smoothRollTo(progress, ANIM_DURATION);
	}

	/**
	 * 设置最大进度
	 */
	public void setMax(double max) {
		mMaxValue = max;
		this.invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
		this.invalidate();
	}

	public void setProgressColor(int color) {
		mProgressColor = color;
		this.invalidate();
	}

	/**
	 * Max and text are redrawn at once, even when progress equals the current value and no
	 * animation starts.
	 */
	public void setData(double progress, double max, String text) {
		mMaxValue = max;
		mContentText = text;
		this.invalidate();
		smoothRollTo(progress, ANIM_DURATION);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
		int height = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();

		int left = this.getPaddingLeft();
		int top = this.getPaddingTop();

		// This centres the square pie in the padded area: a padded area of 300x200 gives a size of
		// 200, a left offset of 50 and a top offset of 0.
		int leftPadding = (width - mPieChartSize) / 2;
		int topPadding = (height - mPieChartSize) / 2;

		left += leftPadding;
		top += topPadding;

		mRect.set(left, top, left + mPieChartSize, top + mPieChartSize);
		// 先画背景圆
		drawBackground(canvas);
		// 画数据扇形，这里的扇形画的是相对数据的百分比，即progress/max的结果
		drawDataArc(canvas);
		// 画中间文本
		drawContentText(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;
		// 处理宽度
		if (widthMode == MeasureSpec.EXACTLY) {
			// 确切的宽度
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// 最大值不能大于测量值
			width = Math.min(MIN_WIDTH_SIZE, widthSize);
		} else {
			// 没有限制的话，则取默认值
			width = MIN_WIDTH_SIZE;
		}

		// 处理高度
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(MIN_HEIGHT_SIZE, heightSize);
		} else {
			height = MIN_HEIGHT_SIZE;
		}

		this.setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
			int height = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
			mPieChartSize = width > height ? height : width;
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	// 画背景圆，饼状图效果，所以舍去了内圆半径，按圆背景来画
	private void drawBackground(Canvas canvas) {
		mPaint.setColor(mBackgroundColor);
		// 饼图背景为360度扇形，即整圆
		canvas.drawArc(mRect, 0.0f, DEGREE_OF_360, true, mPaint);
	}

	// 画数据扇形，从右侧水平方向开始画，正进度按逆时针方向画扇形
	private void drawDataArc(Canvas canvas) {
		// startAngle始终为0，即从右侧水平方向开始画
		float startAngle = 0.0f;
		// setProgressColor sets the color of positive progress; negative progress is drawn in
		// NEGATIVE_PROGRESS_COLOR.
		mPaint.setColor(mProgressValue >= 0d ? mProgressColor : NEGATIVE_PROGRESS_COLOR);
		// （data/max)100%，RingBar mMax最大值需大于等于0，即不能小于0
		// degree取360的百分比，即需要画多少度的数据扇形
		// A max of 0 draws no sector, as the text shows 0%.
		float degree = mMaxValue == 0 ? 0f : (float)(-mProgressValue * DEGREE_OF_360 / mMaxValue);
		// Progress beyond max is clamped to a full circle: 150 of 100 gives -540, which becomes
		// -360.
		if (degree > DEGREE_OF_360) {
			degree = DEGREE_OF_360;
		}
		if (degree < -DEGREE_OF_360) {
			degree = -DEGREE_OF_360;
		}
		canvas.drawArc(mRect, startAngle, degree, true, mPaint);
	}

	// 画中间文本，两行，上方为内容文本，下方为进度百分比
	private void drawContentText(Canvas canvas) {
		if (mContentText != null) {
			Rect txtRect = new Rect();
			// 要写的字符串的定点的x坐标
			float x = mRect.centerX();
			float y = 0;
			mPaint.setColor(Color.WHITE);
			mPaint.setTextAlign(Paint.Align.CENTER);
			float textSizePx = DensityUtil.dip2px(mContext, mTextSizeDip);
			mPaint.setTextSize(textSizePx);
			mPaint.getTextBounds(mContentText, 0, mContentText.length(), txtRect);
			// This is the percentage shown under the label: 25 of 100 gives 25.0, printed as
			// "25.00%".
			double rate = mMaxValue == 0 ? 0 : (mProgressValue * 100d / mMaxValue);

			// 要写的字符串的定点的y坐标
			int halfFlag;
			// Positive progress of 50% or more, and progress between -50% and 0, put the text in
			// the upper half. For example, 60% goes up, 25% goes down and -60% goes down. Zero
			// progress, and any max of 0, give a rate of 0, which picks the upper half.
			if ((rate >= 50d && mProgressValue >= 0d) || (rate >= -50d && mProgressValue <= 0d)) {
				halfFlag = UP_HALF;
			} else {
				halfFlag = DOWN_HALF;
			}
			switch (halfFlag) {
				case UP_HALF:
					// 文字画在上半圆
					y = (mRect.top + mRect.centerY()) / 2f;
					break;
				case DOWN_HALF:
					// 文字画在下半圆
					y = (mRect.bottom + mRect.centerY()) / 2f - txtRect.height() / 2;
					break;
				default:
					break;
			}
			String dataText = String.format(Locale.getDefault(),"%1$.2f%%", rate);
			// 画出内容文本
			canvas.drawText(mContentText, x, y, mPaint);
			mPaint.getTextBounds(dataText, 0, dataText.length(), txtRect);
			float padding = DensityUtil.dip2px(mContext, 6);
			// The percentage baseline sits below the label by the percentage text height plus 6
			// dp.
			y = y + txtRect.height() + padding;
			canvas.drawText(dataText, x, y, mPaint);
		}
	}

	/**
	 * The animation starts from the value currently shown, so an interrupted roll carries on from
	 * where it stopped. When progress equals that value, the old animation is still stopped and
	 * the chart stays put.
	 */
	protected void smoothRollTo(double progress, long duration) {
		if (mSmoothRollRunnable != null) {
			mSmoothRollRunnable.stop();
		}

		if (mProgressValue != progress) {
			mSmoothRollRunnable = new SmoothRollRunnable(mProgressValue, progress, duration);
			this.post(mSmoothRollRunnable);
		}
	}

	class SmoothRollRunnable implements Runnable {
		static final int ANIMATION_DELAY = 10;

		private final Interpolator mInterpolator;

		private final double mFrom;
		private final double mTo;
		private final long mDuration;

		private boolean mContinueRunning = true;
		/**
		 * -1 makes the first run only record the time, so the first change lands one 10 ms tick
		 * later.
		 */
		private long mStartTime = -1;

		public SmoothRollRunnable(double from, double to, long duration) {
			mFrom = from;
			mTo = to;
			mInterpolator = new DecelerateInterpolator();
			mDuration = duration;
		}

		@Override
		public void run() {
			if (mStartTime == -1) {
				mStartTime = System.currentTimeMillis();
			} else {
				double newY;

				// duration should not be 0
				long duration = mDuration;
				if (duration == 0) {
					duration = 1L;
				}
				// normalizedTime is elapsed time in thousandths of the duration, clamped to the
				// range 0 to 1000. For example, 500 ms into 1000 ms gives 500, and the
				// decelerating curve turns that into 0.75.
				long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / duration;
				normalizedTime = Math.max( Math.min(normalizedTime, 1000), 0 );
				// The offset is rounded to a whole number: rolling from 0 to 37.5 at that point
				// gives round(-28.125) = -28, so 28 is shown.
				final double deltaY = Math.round((mFrom - mTo) * mInterpolator.getInterpolation(normalizedTime / 1000f));
				// at the end of the animation land exactly on the target value
				newY = normalizedTime >= 1000 ? mTo : mFrom - deltaY;
				mProgressValue = newY;

				PCPieChart.this.invalidate();
			}

			// Reposting ends once the target is reached or stop has been called.
			if (mContinueRunning && mTo != mProgressValue) {
				PCPieChart.this.postDelayed(this, ANIMATION_DELAY);
			}
		}

		/**
		 * Clearing the flag and removing the queued callback together make sure a run already
		 * posted does not start again.
		 */
		public double stop() {
			mContinueRunning = false;
			PCPieChart.this.removeCallbacks(this);
			return mProgressValue;
		}
	}
}
