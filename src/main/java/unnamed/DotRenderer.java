package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the waveform as points round a circle: each sample moves its point in or out.
 */
public class DotRenderer extends VisualizerRenderer {
	private Paint paint;
	private boolean cycleColor;

	public DotRenderer(Paint paint, boolean cycleColor) {
		this.paint = paint;
		this.cycleColor = cycleColor;
	}

	@Override
	public void renderWaveform(Canvas canvas, AudioData data, Rect clipBounds) {
		if (cycleColor) {
			animateColor(paint);
		}
		int points = data.bytes.length;
		// Samples swing r between half and one and a half times radius. A radius of a third of the
		// shorter side keeps the points inside the bounds.
		float radius = Math.min(clipBounds.width(), clipBounds.height()) / 3f;
		for (int i = 0; i < points; i++) {
			double angle = 2 * Math.PI * i / points;
			// The samples are unsigned bytes around 128: adding 128 makes them signed around 0.
			float r = radius + ((byte) (data.bytes[i] + 128)) * radius / 256;
			// Each point takes two buffer slots.
			lineBuffer[i * 2] = clipBounds.exactCenterX() + (float) Math.cos(angle) * r;
			lineBuffer[i * 2 + 1] = clipBounds.exactCenterY() + (float) Math.sin(angle) * r;
		}
		canvas.drawPoints(lineBuffer, 0, points * 2, paint);
	}

	@Override
	public void renderFft(Canvas canvas, FftData data, Rect clipBounds) {
	}
}
