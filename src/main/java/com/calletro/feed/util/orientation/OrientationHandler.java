/*
 * Turns a stream of rotation angles in degrees into discrete orientations and tells the listener
 * only when the angle settles inside a new region. The starting orientation comes from the
 * configuration; landscape maps to LandscapeUndefined because the configuration does not say which
 * side. Angles in the gaps between clamp regions map to Undefined, which nextAngle ignores, so the
 * current orientation holds until the angle clearly enters another region. getAnimationRegion uses
 * wider regions.
 */
package com.calletro.feed.util.orientation;

import android.content.Context;
import android.content.res.Configuration;

@SuppressWarnings("FieldCanBeLocal")
public class OrientationHandler {

	public enum APOrientation {
		Portrait,          // 0
		LandscapeLeft,	   // 1
		LandscapeRight,	   // 2
		PortraitInvert,	   // 3
		LandscapeUndefined,// 4
		Undefined 		   // 5
	}

	public interface Listener {
		void onOrientationHandleAngle(int angle);
		void onOrientationClamp(APOrientation orientation);
	}

	private APOrientation mCurOrientation;
	private Listener mListener;
	/**
	 * Clamp regions, all with exclusive bounds: Portrait above 340 or below 20, LandscapeLeft
	 * between 70 and 110, LandscapeRight between 250 and 290.
	 */
	private final static int CLAMP_PORTRAIT_LEFT_LIMIT = 340;
	private final static int CLAMP_PORTRAIT_INVERTED_RIGHT_LIMIT = 160;
	private final static int CLAMP_PORTRAIT_INVERTED_LEFT_LIMIT = 200;
	private final static int CLAMP_PORTRAIT_RIGHT_LIMIT = 20;
	private final static int CLAMP_LANDSCAPE_LEFT_UP_LIMIT = 70;
	private final static int CLAMP_LANDSCAPE_LEFT_DOWN_LIMIT = 110;
	private final static int CLAMP_LANDSCAPE_RIGHT_DOWN_LIMIT = 250;
	private final static int CLAMP_LANDSCAPE_RIGHT_UP_LIMIT = 290;
	private final static int CLAMP_ANGLE_THRESHOLD = 20;
	/**
	 * Animation regions, exclusive bounds: Portrait above 315 or below 45, LandscapeLeft between
	 * 45 and 135, LandscapeRight between 225 and 315.
	 */
	private final static int ANIM_PORTRAIT_LEFT_LIMIT = 315;
	private final static int ANIM_PORTRAIT_INVERTED_RIGHT_LIMIT = 135;
	private final static int ANIM_PORTRAIT_INVERTED_LEFT_LIMIT = 225;
	private final static int ANIM_PORTRAIT_RIGHT_LIMIT = 45;
	private final static int ANIM_LANDSCAPE_LEFT_DOWN_LIMIT = 135;
	private final static int ANIM_LANDSCAPE_LEFT_UP_LIMIT = 45;
	private final static int ANIM_LANDSCAPE_RIGHT_DOWN_LIMIT = 225;
	private final static int ANIM_LANDSCAPE_RIGHT_UP_LIMIT = 315;
	private final static int ANIMATION_ANGLE_THRESHOLD =45;

	public OrientationHandler(Context context, Listener listener) {
		mListener = listener;
		// Read once here; later changes arrive only through nextAngle.
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT){
			mCurOrientation = APOrientation.Portrait;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			mCurOrientation = APOrientation.LandscapeUndefined;
		} else{
			mCurOrientation = APOrientation.Undefined;
		}
	}

	/**
	 * Example: from Portrait, 90 gives LandscapeLeft and calls the listener; 60 gives Undefined
	 * and is ignored; 10 gives Portrait and calls it again. Repeated angles in the same region
	 * call nothing.
	 */
	public void nextAngle(int angle) {

		APOrientation nextOrientation = getClampRegion(angle);

		// The listener must not be null once a change occurs.
		if (mCurOrientation != nextOrientation && APOrientation.Undefined != nextOrientation) {
			mCurOrientation = nextOrientation;
			mListener.onOrientationClamp(mCurOrientation);
		}
	}

	private APOrientation getClampRegion(int angle){
		// Exact boundary values such as 340 or 20 fall in no region, and any negative angle counts
		// as Portrait.
		if(angle > CLAMP_PORTRAIT_LEFT_LIMIT || angle < CLAMP_PORTRAIT_RIGHT_LIMIT){
			return (APOrientation.Portrait);
		}
		if((angle < CLAMP_LANDSCAPE_LEFT_DOWN_LIMIT) && (angle > CLAMP_LANDSCAPE_LEFT_UP_LIMIT)){
			return (APOrientation.LandscapeLeft);
		}
		if((angle > CLAMP_LANDSCAPE_RIGHT_DOWN_LIMIT) && (angle < CLAMP_LANDSCAPE_RIGHT_UP_LIMIT)){
			return (APOrientation.LandscapeRight);
		}
		else{
			return (APOrientation.Undefined);
		}
	}

	/**
	 * Exact values 45, 135, 225 and 315 return Undefined, as does everything between 135 and 225,
	 * since no branch returns an inverted orientation.
	 */
	private APOrientation getAnimationRegion(int angle){
		if(angle > ANIM_PORTRAIT_LEFT_LIMIT || angle < ANIM_PORTRAIT_RIGHT_LIMIT){
			return (APOrientation.Portrait);
		}
		if((angle < ANIM_LANDSCAPE_LEFT_DOWN_LIMIT) && (angle > ANIM_LANDSCAPE_LEFT_UP_LIMIT)){
			return (APOrientation.LandscapeLeft);
		}
		if((angle > ANIM_LANDSCAPE_RIGHT_DOWN_LIMIT) && (angle < ANIM_LANDSCAPE_RIGHT_UP_LIMIT)){
			return (APOrientation.LandscapeRight);
		}
		else{
			return (APOrientation.Undefined);
		}
	}

}
