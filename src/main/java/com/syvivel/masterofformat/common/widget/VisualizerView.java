/*
 * Draws an FFT spectrum as 256 vertical bars rising from a baseline at two thirds of the height,
 * with a translucent reflection below it. updateVisualizer stores the bytes and invalidates, and
 * onDraw turns byte pairs into magnitudes, merges them into bars and scales them into line
 * segments. mPoints2 carries the last frame's bar tops between draws.
 */
package com.syvivel.masterofformat.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {
	private byte[] mBytes;
	private float[] mPoints;
	private float[] upsetPoints;
	private float[] mPoints2;
	int length = 1024;
	int index = 256;
	int downspeed = 24;

	private Paint mForePaint = new Paint();
	private Paint upsetPaint = new Paint();

	public VisualizerView(Context context) {
		super(context);
		init();
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LinearGradient linearGradient = new LinearGradient(0, 0, 0, 400, new int[] {
				Color.WHITE, Color.rgb(00, 128, 255)}, null, Shader.TileMode.MIRROR);

		mBytes = null;

		mForePaint.setStrokeWidth(2f);
		mForePaint.setAntiAlias(true);
		mForePaint.setShader(linearGradient);

		upsetPaint.setStrokeWidth(2f);
		upsetPaint.setAntiAlias(true);
		upsetPaint.setShader(linearGradient);
		upsetPaint.setAlpha(150);
	}

	public void updateVisualizer(byte[] fft) {
		mBytes = fft;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBytes == null || mBytes.length < 3) {
			return;
		}
		// The first length bytes are read, so fft must hold at least 1024 bytes for this loop; they
		// fill the model up to index 511, which the merge below reads.
		byte[] model = new byte[length / 2 + 1];
		// Slot j holds the hypotenuse of bytes 2j and 2j+1. Any magnitude above 127 wraps negative
		// in the byte cast.
		model[0] = (byte) Math.abs(mBytes[1]);
		for (int i = 2, j = 1; i < length; ) {
			float magnitude = (float) Math.hypot(mBytes[i], mBytes[i + 1]);

			model[j] = (byte) (magnitude);
			i += 2;
			j++;
		}

		byte[] fft = new byte[length / 2 + 1];
		fft[0] = (byte) Math.abs(model[1]);
		int b = 1;
		// Bar b takes the larger of slots 2b and 2b+1 and then averages it with bar b-1. For
		// example, slots 40 and 60 after a bar of 20 give (60+20)/2 = 40.
		for (int i = 2; i < length / 2; i += 2) {
			fft[b] = (byte) Math.max(model[i], model[i + 1]);
			if (b > 0)
				fft[b] = (byte) ((fft[b] + fft[b - 1]) / 2);
			b++;

		}

		// Allocated once and reused, so mPoints2 keeps the previous tops.
		if (mPoints == null || mPoints.length < index * 4) {
			mPoints = new float[index * 4];
			upsetPoints = new float[index * 4];
			mPoints2 = new float[index * 4];
		}

		for (int i = 0; i < index; i++) {
			// Wrapped negative values are drawn at full height.
			if (fft[i] < 0) {
				fft[i] = 127;
			}
			if (fft[i] > 127) {
				fft[i] = 127;
			}

			// Scale rises from 2.5 at bar 0 to about 16.9 at bar 255, and is 9.75 at bar 128. Bars
			// under 5 use a flat 4.
			float e = (float) (i * 14.5 / index + 2.5);
			if (fft[i] < 5) {
				e = 4;
			}
			mPoints[i * 4] = (getWidth() * i / index);
			mPoints[i * 4 + 1] = (getHeight() / 3 * 2);
			mPoints[i * 4 + 2] = (getWidth() * i / index);
			mPoints[i * 4 + 3] = getHeight() / 3 * 2 + 1 - (fft[i] * e);
			// 每次先经过下拉
			upsetPoints[i * 4] = mPoints[i * 4];
			upsetPoints[i * 4 + 1] = mPoints[i * 4 + 1] + 4;
			upsetPoints[i * 4 + 2] = mPoints[i * 4 + 2];

			// Ends half a bar below the baseline, at top + 1.5 × bar = baseline + 1 + 0.5 × bar.
			upsetPoints[i * 4 + 3] = mPoints[i * 4 + 3] + fft[i] * e * 3 / 2;
			// 回弹动画
			mPoints2[i * 4] = mPoints[i * 4];
			mPoints2[i * 4 + 1] = mPoints[i * 4];
			mPoints2[i * 4 + 2] = mPoints[i * 4];
			// On the first frame the stored top is 0, so no limit applies. After that, a bar falls
			// at most 24 px per frame, and its reflection is recomputed from the held top.
			if (mPoints2[i * 4 + 3] > 0 && mPoints[i * 4 + 3] > (mPoints2[i * 4 + 3] + downspeed)) {
				mPoints[i * 4 + 3] = mPoints2[i * 4 + 3] + downspeed;
				upsetPoints[i * 4 + 3] = (getHeight() * 2 - mPoints[i * 4 + 3]) / 2 - downspeed / 2;
			}
			mPoints2[i * 4 + 3] = mPoints[i * 4 + 3];
		}
		canvas.drawLines(mPoints, mForePaint);
		canvas.drawLines(upsetPoints, upsetPaint);
	}
}
