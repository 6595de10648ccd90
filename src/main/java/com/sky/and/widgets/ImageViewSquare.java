package com.sky.and.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView kept at the ratio given by setByImg (square until then): the height follows the
 * width when byWidth is true, else the width follows the height.
 */
public class ImageViewSquare extends ImageView {
	private int imgWidth = 1;
	private int imgHeight = 1;
	private boolean byWidth = true;

	public ImageViewSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setByImg(int width, int height, boolean byWidth) {
		imgWidth = width;
		imgHeight = height;
		this.byWidth = byWidth;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super measures first, so the leading side follows the parent's specs; only the other
		// side is replaced.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (byWidth) {
			int w = getMeasuredWidth();
			// Integer math rounds down: width 300 after setByImg(4, 3, true) gives 300 * 3 / 4 =
			// 225. imgWidth must not be 0 here, nor imgHeight below.
			setMeasuredDimension(w, w * imgHeight / imgWidth);
		} else {
			int h = getMeasuredHeight();
			setMeasuredDimension(h * imgWidth / imgHeight, h);
		}
	}
}
