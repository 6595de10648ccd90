package com.sky.and.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that plays a GIF file, scaled as TYPE says.
 */
public class AnimatedGifImageView extends ImageView {
	public enum TYPE { FIT_CENTER }

	private Movie movie = null;
	private long startTime = 0;

	public AnimatedGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie does not draw on a hardware canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setAnimatedGif(String path, TYPE type) {
		movie = Movie.decodeFile(path);
		startTime = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		// The clock starts at the first draw after setAnimatedGif, so the movie plays from its
		// first frame when first shown.
		if (startTime == 0) startTime = now;
		int duration = movie.duration();
		// Elapsed time wraps over the duration: with 1000 ms, 2500 ms elapsed shows 500. A zero
		// duration keeps frame 0 and avoids dividing by zero.
		movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);

		// FIT_CENTER: the whole frame, as large as fits, in the middle.
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Asks for the next frame at once, so the view keeps redrawing while a movie is set.
		invalidate();
	}
}
