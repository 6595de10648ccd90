/*
 * A TextView that sets its text size to 8sp and, while the shared static flag
 * ActArView.ui_portrait is true, measures with width and height swapped and draws its text layout
 * rotated a quarter turn counter-clockwise; otherwise it behaves as a plain TextView. onMeasure
 * and onDraw read the flag separately, so flipping it between measure and draw pairs a swapped
 * size with unrotated drawing.
 */
package com.sky.and.arframe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.sky.and.petshop.acts.etcs.ActArView;

public class VerticalTextView extends TextView{

	public VerticalTextView(Context context) {
		super(context);

		setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
	}

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ActArView.ui_portrait == true) {
			// Measuring with swapped specs and then swapping the result turns a text block 100
			// wide by 12 high into a view 12 wide by 100 high.
			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (ActArView.ui_portrait == true) {
			TextPaint textPaint = getPaint();
			textPaint.setColor(getCurrentTextColor());
			textPaint.setTextSize(10);
			textPaint.drawableState = getDrawableState();

			canvas.save();

			// Moving the origin to the bottom edge before rotating -90 keeps the rotated text
			// inside the view, reading bottom to top.
			canvas.translate(0, getHeight());
			canvas.rotate(-90);

			canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

			getLayout().draw(canvas);			
			canvas.restore();
		}
		else
		{
			super.onDraw(canvas);
		}
	}

}
