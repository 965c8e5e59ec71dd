/*
 * Draws FFT captures only; the waveform method is empty. Each bar is a radial line starting on a
 * circle whose radius is a quarter of the bounds' shorter side. The line's length grows with
 * fftLevel's result for that bar's bytes, and the paint's colour can advance once per frame.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the FFT magnitudes as bars standing out round a circle, each the strongest of `divisions` bytes.
 */
public class LightenRenderer extends VisualizerRenderer {
	private Paint paint;
	private int divisions;
	private boolean cycleColor;

	public LightenRenderer(Paint paint, int divisions, boolean cycleColor) {
		this.paint = paint;
		this.divisions = divisions;
		this.cycleColor = cycleColor;
	}

	@Override
	public void renderWaveform(Canvas canvas, AudioData data, Rect clipBounds) {
	}

	@Override
	public void renderFft(Canvas canvas, FftData data, Rect clipBounds) {
		if (cycleColor) {
			// The colour changes once per frame, before any line is drawn.
			animateColor(paint);
		}
		// Integer division drops leftover bytes; for example, a 1024-byte capture with divisions
		// 32 gives 32 bars.
		int bars = data.bytes.length / divisions;
		float radius = Math.min(clipBounds.width(), clipBounds.height()) / 4f;
		for (int i = 0; i < bars; i++) {
			// Bars are spaced evenly round the full circle, with angle 0 pointing right.
			double angle = 2 * Math.PI * i / bars;
			// A level of 0 gives a zero-length line; a level of 1 reaches twice the radius.
			float outer = radius * (1 + fftLevel(data, i * divisions, divisions));
			// Four floats per bar: the inner point on the circle, then the outer end.
			pointBuffer[i * 4] = clipBounds.exactCenterX() + (float) Math.cos(angle) * radius;
			pointBuffer[i * 4 + 1] = clipBounds.exactCenterY() + (float) Math.sin(angle) * radius;
			pointBuffer[i * 4 + 2] = clipBounds.exactCenterX() + (float) Math.cos(angle) * outer;
			pointBuffer[i * 4 + 3] = clipBounds.exactCenterY() + (float) Math.sin(angle) * outer;
		}
		canvas.drawLines(pointBuffer, 0, bars * 4, paint);
	}
}
