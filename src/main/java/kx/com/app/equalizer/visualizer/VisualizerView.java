/*
 * Shows live audio: link opens a Visualizer on a session, and each waveform or FFT capture
 * replaces the matching field and requests a redraw. onDraw hands the latest capture of each kind
 * to every renderer, bounded by the whole view. Renderers can be swapped at any time with
 * clearRenderers and addRenderer. release disables and frees the Visualizer.
 */
package kx.com.app.equalizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioData;
import unnamed.FftData;
import unnamed.VisualizerRenderer;

/**
 * Draws what an audio session plays: the Visualizer's waveform and FFT captures, handed to each
 * renderer.
 */
public class VisualizerView extends View {
	private Visualizer visualizer;
	private AudioData audioData;
	private FftData fftData;
	private final List<VisualizerRenderer> renderers = new ArrayList<VisualizerRenderer>();
	private final Rect bounds = new Rect();

	public VisualizerView(Context context) {
		super(context);
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Captures the waveform and FFT of the audio session, redrawing on each capture. */
	public void link(int audioSession) {
		visualizer = new Visualizer(audioSession);
		// getCaptureSizeRange returns {min, max}, so index 1 asks for the largest capture.
		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				audioData = new AudioData(bytes);
				invalidate();
			}

			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				fftData = new FftData(bytes);
				invalidate();
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, true);
		visualizer.setEnabled(true);
	}

	public void addRenderer(VisualizerRenderer renderer) {
		// A null renderer is ignored, so onDraw never has to check for one.
		if (renderer != null) {
			renderers.add(renderer);
		}
	}

	public void clearRenderers() {
		renderers.clear();
	}

	public void release() {
		if (visualizer != null) {
			visualizer.setEnabled(false);
			visualizer.release();
			// Cleared so that a second release does nothing.
			visualizer = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One Rect is reused for every frame instead of being allocated in onDraw.
		bounds.set(0, 0, getWidth(), getHeight());
		for (VisualizerRenderer renderer : renderers) {
			// Each field is null until its first capture arrives, so before that a renderer gets
			// no data of that kind.
			if (audioData != null) {
				renderer.drawWaveform(canvas, audioData, bounds);
			}
			if (fftData != null) {
				renderer.drawFft(canvas, fftData, bounds);
			}
		}
	}
}
