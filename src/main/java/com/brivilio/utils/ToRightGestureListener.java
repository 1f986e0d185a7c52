package com.brivilio.utils;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/***
 * 向右滑动手势识别器
 *
 */
public abstract class ToRightGestureListener implements View.OnTouchListener {
	//X方向上的滑动速度
	private static final int XSPEED_MIN = 100;
	//X方向上的滑动距离
	private static final int XDISTANCE_MIN = 100;
	//mVelocityTracker 用以获取滑动速度
	private VelocityTracker mVelocityTracker;
	private float xDown;
	private float yDown;
	private float xMove;
	private float yMove;

	/** 获取X方向的滑动速度（像素/秒，取绝对值） */
	private int getScrollVelocity(MotionEvent event) {
		int velocity = 0;
		if(null == mVelocityTracker){
			return velocity;
		}
		mVelocityTracker.addMovement(event);
		// 1000 gives the velocity in pixels per second.
		mVelocityTracker.computeCurrentVelocity(1000);
		velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	/** * 滑到右边界事件 */
	protected abstract void onToRightGesture();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// A fresh tracker on each down, the one a cancelled gesture left going back to the
				// pool; xDown/yDown use raw screen coordinates, so the view's own movement does not
				// shift them.
				if(null != mVelocityTracker){
					mVelocityTracker.recycle();
				}
				mVelocityTracker = VelocityTracker.obtain();
				xDown = event.getRawX();
				yDown = event.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				xMove = event.getRawX();
				yMove = event.getRawY();
				//滑动横向距离100，纵向距离50
				int distanceX = (int) (xMove - xDown);
				int distanceY = (int) (yMove - yDown);
				// Fires for more than 100 px right, at most 50 px vertical and over 100 px/s; it
				// may fire on every MOVE event while this holds.
				if(Math.abs(distanceY) <=50
						&& distanceX > XDISTANCE_MIN && (getScrollVelocity(event) > XSPEED_MIN)){
					onToRightGesture();
				}
				break;

			case MotionEvent.ACTION_UP:
				// A null tracker makes getScrollVelocity return 0, so nothing fires until the next
				// down.
				if(null != mVelocityTracker){
					mVelocityTracker.recycle();
				}
				mVelocityTracker = null;
                v.performClick();
			default:
				break;
		}

		// False leaves the event to the view's own handling.
		return false;
	}
	
}
