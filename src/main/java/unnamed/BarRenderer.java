package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the FFT magnitudes as bars, each the strongest of `divisions` bytes, hanging from the top or standing
 * on the bottom.
 */
public class BarRenderer extends VisualizerRenderer {
	private int divisions;
	private Paint paint;
	private boolean top;

	public BarRenderer(int divisions, Paint paint, boolean top) {
		this.divisions = divisions;
		this.paint = paint;
		this.top = top;
	}

	@Override
	public void renderWaveform(Canvas canvas, AudioData data, Rect clipBounds) {
	}

	@Override
	public void renderFft(Canvas canvas, FftData data, Rect clipBounds) {
		// Leftover bytes past the last whole bar are dropped. With divisions 3, 1024 bytes give
		// 341 bars.
		int bars = data.bytes.length / divisions;
		float height = clipBounds.height();
		for (int i = 0; i < bars; i++) {
			float x = clipBounds.width() * i / (float) bars;
			float bar = fftLevel(data, i * divisions, divisions) * height;
			// Each bar takes four buffer slots: start x, start y, end x, end y.
			pointBuffer[i * 4] = x;
			pointBuffer[i * 4 + 1] = top ? 0 : height;
			pointBuffer[i * 4 + 2] = x;
			pointBuffer[i * 4 + 3] = top ? bar : height - bar;
		}
		canvas.drawLines(pointBuffer, 0, bars * 4, paint);
	}
}
