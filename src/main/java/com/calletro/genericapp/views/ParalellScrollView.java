/*
 * Base for horizontally scrolling views that share one 24-hour pixel scale through static fields,
 * so every instance lays out and scrolls against the same hour and minute widths. The constructor
 * computes a screen width factor, resets the hour width and builds the paint. It then calls the
 * subclass's initContainerLayout, which creates mItemContainer. An Observer wrapper lets outside
 * code scroll, fling or refresh this view. Scroll changes and flings that start here are reported
 * to an IScrollListener, with that wrapper passed as the source. The draw pass paints a background
 * rectangle over the container's area.
 */
package com.calletro.genericapp.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.calletro.genericapp.interfaces.IScrollListener;
import com.calletro.genericapp.interfaces.Observer;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.APUIUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;
import java.util.Date;

public abstract class ParalellScrollView extends HorizontalScrollView {

	protected static float sizeFactorByScreenW;

	/**
	 * Shared by all instances; -1 means no view has set it yet. Subclasses write it both during
	 * setup and on page updates.
	 */
	protected static int mTimePixelOffset = -1;

	protected static final int M15 = 900000;
	protected static final int M30 = 1800000;
	protected static final int M45 = 2700000;
	protected static final int H1 = 3600000;

	/**
	 * Every constructor call sets this back to 265, and subclasses scale it only while they still
	 * see that unscaled value.
	 */
	protected static int HOUR_IN_PIXELS = -1;

	protected static float MINUTE_IN_PIXELS = -1;

	protected RelativeLayout mItemContainer;

	protected Paint mPaint;
	
	protected int BACKGROUND_COLOR;

	protected int mPosition = -1;

	private IScrollListener mScrollListener;
	private Scroller mScroller;
	private OverScroller mOverScroller;

	/**
	 * Forwards each call to this view. horizontalFling goes through the overriding fling, so the
	 * listener is also told before the redraw.
	 */
	private final Observer observerInstance = new Observer() {
		public void updateScrollPosition(int position, boolean smooth) {
			ParalellScrollView.this.updateScrollPosition(position, smooth);
		}

		public void updatePageState(Date date) {
			ParalellScrollView.this.updatePageState(date);
		}

		public void horizontalFling(int velocity) {
			ParalellScrollView.this.fling(velocity);
			invalidate();
		}

		public void setScrollListener(IScrollListener listener) {
			ParalellScrollView.this.setOnScrollListener(listener);
		}
	};

	public Observer getObserverInstance() {
		return observerInstance;
	}

	public ParalellScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before initContainerLayout, which reads this factor to scale the hour width.
		sizeFactorByScreenW = APUIUtils.calculateWidthSizeFactorByScreen(context, 1280);
		getBaseScroller();
		HOUR_IN_PIXELS = 265;
		initPaint();
		// Called from the constructor, so subclass field initializers have not run yet. A subclass
		// field that has an initializer and is set here would be reset to that initializer
		// afterwards.
		initContainerLayout(context);

	}

	private void getBaseScroller() {
		try {
			// getClass() is the concrete subclass, so two steps up reaches HorizontalScrollView
			// only while subclasses extend this class directly. Otherwise the lookup throws, the
			// exception is printed, and both scroller fields stay null.
			Field mScrollerField = this.getClass().getSuperclass().getSuperclass().getDeclaredField("mScroller");

			mScrollerField.setAccessible(true);
			Object object = mScrollerField.get(this);
			if (object != null) {
				if (object instanceof OverScroller) {
					mOverScroller = (OverScroller) object;
				} else {
					mScroller = (Scroller) object;
				}
			}
		} catch (IllegalAccessException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (NoSuchFieldException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@TargetApi(9)
	private boolean isScrolling() {
		// Stays false when neither scroller was captured, so touch handling then never interrupts
		// a running scroll.
		boolean isScrolling = false;

		if (mOverScroller != null) {
			isScrolling = !(mOverScroller.isFinished());
		} else if (mScroller != null) {
			isScrolling = !(mScroller.isFinished());
		}

		return isScrolling;
	}

	@Override
	public void fling(int velocity) {
		// The listener is told before the scroll starts, with the observer wrapper as the source.
		mScrollListener.onFling(observerInstance, velocity);
		super.fling(velocity);
	}

	protected abstract void initContainerLayout(Context context);

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(false);
		mPaint.setColor(-1);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setTextSize(OSUtil.convertDPToPixels(15));
	}

	private void updateScrollPosition(int position, boolean smoothScroll) {
		if (position != getScrollX()) {
			if (smoothScroll) {
				smoothScrollTo(position, 0);
			} else {
				scrollTo(position, 0);
			}
		}
	}

	protected void setOnScrollListener(IScrollListener listener) {
		this.mScrollListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isScrolling()) {
				// A touch during a running scroll stops it with a zero-velocity fling. super.fling
				// is called directly, so the listener gets exactly one onFling.
				mScrollListener.onFling(observerInstance, 0);
				super.fling(0);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener != null) {
			mScrollListener.onScrollChanged(observerInstance, l);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		mPaint.setColor(BACKGROUND_COLOR);
		// The rectangle spans from the container's left and top to the container's width and this
		// view's height, filled with the BACKGROUND_COLOR the subclass set.
		canvas.drawRect(new Rect(mItemContainer.getLeft(), mItemContainer
				.getTop(), mItemContainer.getWidth(), getHeight()), mPaint);
		canvas.restore();

	}

	protected abstract void updatePageState(Date date);
}
