package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Base renderer that owns reusable float buffers and sizes them before delegating to the subclass.
 */
public abstract class VisualizerRenderer {
	protected float[] lineBuffer, secondaryBuffer, pointBuffer;

	public final void drawWaveform(Canvas canvas, AudioData data, Rect clipBounds) {

		// Resize arrays if necessary
		if (lineBuffer == null || lineBuffer.length < data.bytes.length * 4) {
			lineBuffer = new float[data.bytes.length * 4];
		}

		renderWaveform(canvas, data, clipBounds);
	}

	public abstract void renderWaveform(Canvas canvas, AudioData data, Rect clipBounds);

	public final void drawFft(Canvas canvas, FftData data, Rect clipBounds) {

		// Resize arrays if necessary
		if (pointBuffer == null || pointBuffer.length < data.bytes.length * 4) {
			pointBuffer = new float[data.bytes.length * 4];
			secondaryBuffer = new float[data.bytes.length * 4];
		}

		renderFft(canvas, data, clipBounds);
	}

	public abstract void renderFft(Canvas canvas, FftData data, Rect clipBounds);
}
