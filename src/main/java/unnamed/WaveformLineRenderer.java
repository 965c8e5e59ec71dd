/*
 * Draws the audio waveform as line segments across the clip bounds. It uses peakPaint on frames
 * whose average amplitude beats a decaying running level, and otherwise normalPaint, which can be
 * colour-animated. It draws nothing for FFT data.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class WaveformLineRenderer extends VisualizerRenderer {

	private float smoothedLevel = 0;
	private Paint normalPaint, peakPaint;
	private boolean animateColors;

	public WaveformLineRenderer(Paint normal, Paint peak, boolean colorAnim) {
		normalPaint = normal;
		peakPaint = peak;
		animateColors = colorAnim;
	}

	@Override
	public void renderWaveform(Canvas canvas, AudioData data, Rect clipBounds) {
		if(animateColors) {
			animateColor(normalPaint);
		}
		// Do the line rendering
		for (int i = 0; i < data.bytes.length - 1; i++) {
			lineBuffer[(i * 4)] = clipBounds.width() * i / (data.bytes.length - 1);
			// Adding 128 and casting back flips the sign bit, so a byte of -128 gives 0
			// (mid-height). With height 300, a byte of 0 becomes -128 and y = 150 - 100 = 50.
			lineBuffer[(i * 4 + 1)] = clipBounds.height() / 2
					+ ((byte) (data.bytes[i] + 128)) * (clipBounds.height() / 3)
					/ 128;
			lineBuffer[(i * 4 + 2)] = clipBounds.width() * (i + 1)
					/ (data.bytes.length - 1);
			lineBuffer[(i * 4 + 3)] = clipBounds.height() / 2
					+ ((byte) (data.bytes[i + 1] + 128)) * (clipBounds.height() / 3)
					/ 128;
		}

		// Average amplitude decides whether the peak paint is used
		float sum = 0;
		for (int i = 0; i < data.bytes.length - 1; i++) {
			sum += Math.abs(data.bytes[i]);
		}
		float level = sum / (float) (data.bytes.length * 128);

		if (level > smoothedLevel) {
			smoothedLevel = level;
			canvas.drawLines(lineBuffer, peakPaint);
		} else {
			// The running level falls 1% per quieter frame, so the peak paint returns only when
			// amplitude climbs above it again.
			smoothedLevel *= 0.99;
			canvas.drawLines(lineBuffer, normalPaint);
		}

	}

	@Override
	public void renderFft(Canvas canvas, FftData data, Rect clipBounds) {
	}

}
