/*
 * Pans and pinch-zooms an ImageView by editing its image matrix. A single finger switches to DRAG,
 * a second finger set more than 10 px apart switches to ZOOM, and lifting any finger returns to
 * NONE. At the start of each gesture the current transform is copied into savedMatrix. Every move
 * rebuilds matrix from that snapshot, so offsets and scales are measured from the gesture start
 * rather than added up frame by frame.
 */
package com.zaltenor.bbs;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public final class ImageTouchListener implements View.OnTouchListener {
	private static final int DRAG = 1;
	private static final int NONE = 0;
	private static final int ZOOM = 2;

	/**
	 * Transform applied to the view at the end of every touch event.
	 */
	Matrix matrix;

	int mode;
	/**
	 * Finger spacing when the second finger went down; it is the base that later spacings are
	 * divided by.
	 */
	float oldDist;
	Matrix savedMatrix;
	PointF startPoint;
	final ImageWatcher watcher;
	PointF midPoint;
	public ImageView imageView;

	public ImageTouchListener(ImageWatcher imageWatcher,
			ImageView imageView) {
		this.watcher = imageWatcher;
		this.matrix = new Matrix();
		this.savedMatrix = new Matrix();
		this.mode = NONE;
		this.startPoint = new PointF();
		this.midPoint = new PointF();
		this.oldDist = 1.0F;
		this.imageView =imageView;
		
	}

	/**
	 * Straight-line distance between pointers 0 and 1, so it needs an event with at least two
	 * pointers.
	 */
	private static float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(dx * dx + dy * dy);
	}

	public final boolean onTouch(View view, MotionEvent event) {
		// ImageView uses setImageMatrix only in MATRIX scale type, so the type is switched before
		// any matrix is applied.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		ImageView iv = (ImageView) view;
		
		

		// Masking removes the pointer index bits, so a second or third finger's down and up events
		// match the POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Log.w("FLAG", "ACTION_DOWN");
			// Starting from the view's current matrix lets the first drag continue from where the
			// layout placed the image.
			this.matrix.set(iv.getImageMatrix());
			this.savedMatrix.set(this.matrix);
			this.startPoint.set(event.getX(), event.getY());
			this.mode = DRAG;
			break;
		// Falls through, so both a full release and lifting one of two fingers end the gesture,
		// and no drag resumes until a new ACTION_DOWN.
		case MotionEvent.ACTION_UP:
			Log.w("FLAG", "ACTION_UP");
		case MotionEvent.ACTION_POINTER_UP:
			Log.w("FLAG", "ACTION_POINTER_UP");
			this.mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			Log.w("FLAG", "ACTION_MOVE");
			if (this.mode == DRAG) {
				this.matrix.set(this.savedMatrix);
				// Translates by the total offset from the start point: a finger moving from
				// (100,100) to (130,90) shifts the image by (30,-10).
				this.matrix.postTranslate(event.getX() - this.startPoint.x,
						event.getY() - this.startPoint.y);
			}
			else if (this.mode == ZOOM) {
				float newDist = spacing(event);
				// Spacings of 10 px or less are ignored, which keeps the scale away from tiny
				// divisors. With oldDist 100 and newDist 150, the scale is 1.5 around the
				// midpoint.
				if (newDist > 10.0F) {
					this.matrix.set(this.savedMatrix);
					float scale = newDist / this.oldDist;
					this.matrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.w("FLAG", "ACTION_POINTER_DOWN");
			this.oldDist = spacing(event);
			// Fingers that start 10 px apart or closer leave the mode unchanged, so a drag in
			// progress continues.
			if (this.oldDist > 10.0F) {
				this.savedMatrix.set(this.matrix);
				this.midPoint.set((event.getX(0) + event.getX(1)) / 2.0F,
						(event.getY(0) + event.getY(1)) / 2.0F);
				this.mode = ZOOM;
			}
		}
		iv.setImageMatrix(this.matrix);
		return true;

	}
}
