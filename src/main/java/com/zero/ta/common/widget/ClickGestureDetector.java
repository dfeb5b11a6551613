package com.zero.ta.common.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zero.ta.common.util.Loggers;

public class ClickGestureDetector extends GestureDetector
{

	private boolean moved = false;
	private final View targetView;
	private ClickListener clickListener;
	private GestureListener gestureListener = null;

	private ClickGestureDetector(Context context, View view, GestureListener gestureListener) {
		super(context, gestureListener);
		this.gestureListener = gestureListener;
		targetView = view;
		this.setIsLongpressEnabled(false);// Turn off long press
	}

	public ClickGestureDetector(Context context, View targetView) {
		this(context, targetView, new GestureListener());
	}

	// Handles a touch event; reports a click on ACTION_UP if the touch never left the view
	public void handleTouchEvent(MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each gesture starts fresh; moved applies only until the next ACTION_DOWN.
				moved = false;
				onTouchEvent(motionEvent);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves outside the view are not forwarded to the detector, and they mark the
				// gesture.
				if (isInsideView(motionEvent, targetView)) {
					onTouchEvent(motionEvent);
				} else {
					// Coming back inside later does not undo this, so no click is reported for the
					// gesture.
					moved = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!moved && clickListener != null) {
					clickListener.onClick(motionEvent.getX(), motionEvent.getY());
				} else {
					Loggers.sdkLogger.warn("View's onUserClick() is not registered.");
				}
				break;
			default:
				break;
		}
	}

	// Check to see whether the click is in View
	private boolean isInsideView(MotionEvent motionEvent, View view) {
		if (motionEvent == null || view == null) {
			return false;
		}

		// Touch coordinates relative to the view
		float x = motionEvent.getX();
		float y = motionEvent.getY();

		// The edges count as inside. getX/getY are relative to the view that received the event.
		if (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight()) {
			return false;
		}

		return true;
	}

	/**
	 * Set the touch click callback
	 * @param listener Click listener
	 */
	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	// Click callback
	public interface ClickListener {
		public void onClick(float x, float y);
	}

	// Takes the taps the detector sees; handleTouchEvent reports the click itself
	public static class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	}
}
