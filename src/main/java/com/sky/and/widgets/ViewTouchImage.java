package com.sky.and.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user zooms with two fingers and drags with one. It shows the picture with its
 * own scale type until the first touch, then goes on from there with a matrix.
 */
public class ViewTouchImage extends ImageView {
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float lastX = 0;
	private float lastY = 0;

	public ViewTouchImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scaling about the focus point keeps the spot between the fingers still.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On the first touch the matrix is copied from what the current scale type drew, so
		// switching to MATRIX does not make the picture jump.
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		scaleDetector.onTouchEvent(event);

		int action = event.getActionMasked();
		// Only a one-finger move drags; with two fingers the scale detector handles it.
		if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		// When one of two fingers lifts, the drag goes on from the finger that stays.
		int idx = (action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) ? 1 : 0;
		// Taken on every event, DOWN included, so each move's step is measured from the last known
		// position.
		lastX = event.getX(idx);
		lastY = event.getY(idx);
		// Returning true keeps the gesture's later events coming to this view.
		return true;
	}
}
