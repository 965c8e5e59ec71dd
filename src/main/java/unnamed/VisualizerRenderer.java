package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Base renderer that owns reusable float buffers and sizes them before delegating to the subclass.
 */
public abstract class VisualizerRenderer {
	protected float[] lineBuffer, secondaryBuffer, pointBuffer;
	private float phase = 0;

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

	protected void animateColor(Paint paint) {
		// Each channel is (sin + offset) * 128, held to 255 so that it stays within its byte of the
		// colour and leaves the alpha at 128.
		int r = Math.min(255, (int) Math.floor((Math.sin(phase) + 3) *128));
		int g = Math.min(255, (int) Math.floor((Math.sin(phase + 1) + 1) * 128));
		int b = Math.min(255, (int) Math.floor((Math.sin(phase + 7) + 1) * 128));
		paint.setColor(Color.argb(128, r, g, b));
		// Advancing the phase by 0.03 per frame makes the colour cycle slowly across successive
		// frames.
		phase += 0.03;
	}

	/**
	 * The level of the strongest FFT bin among count bytes from index (each bin a real part and
	 * the imaginary part after it), from 0 to 1: its magnitude in dB over the 45 dB that a byte
	 * pair can reach.
	 */
	protected static float fftLevel(FftData data, int index, int count) {
		float strongest = 0;
		for (int i = index - index % 2; i < index + count && i + 1 < data.bytes.length; i += 2) {
			float re = data.bytes[i];
			float im = data.bytes[i + 1];
			strongest = Math.max(strongest, re * re + im * im);
		}
		if (strongest <= 1) {
			return 0;
		}
		return Math.min(1f, (float) (10 * Math.log10(strongest)) / 45f);
	}
}
