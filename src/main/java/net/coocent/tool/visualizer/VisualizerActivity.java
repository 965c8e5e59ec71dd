/*
 * Opens full screen without a title and links the VisualizerView to the audio session in the
 * intent extra, or to session 0 when the extra is missing. One renderer shows at a time. Each tap
 * moves rendererIndex through 0 to 3 and replaces the renderer with a newly built one. onDestroy
 * releases the Visualizer.
 */
package net.coocent.tool.visualizer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import equalizer.bassbooster.speakervolume.R;

import kx.com.app.equalizer.visualizer.VisualizerView;

import unnamed.BarRenderer;
import unnamed.DotRenderer;
import unnamed.LightenRenderer;
import unnamed.VisualizerRenderer;
import unnamed.WaveformLineRenderer;
import unnamed.WindowHelper;

/**
 * The visualizer full screen for the session in the extra AUDIOSESSION_ID; a tap shows the next
 * renderer.
 */
public class VisualizerActivity extends Activity {
	private VisualizerView visualizerView;
	private int rendererIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowHelper.enterFullscreen(this);
		setContentView(R.layout.visualizer_layout);
		visualizerView = (VisualizerView) findViewById(R.id.visualizer);
		visualizerView.link(getIntent().getIntExtra("AUDIOSESSION_ID", 0));
		visualizerView.addRenderer(renderer(rendererIndex));
		visualizerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Wraps after the last of the four renderer cases: 3 + 1 = 4, and 4 % 4 = 0.
				rendererIndex = (rendererIndex + 1) % 4;
				visualizerView.clearRenderers();
				visualizerView.addRenderer(renderer(rendererIndex));
			}
		});
	}

	/**
	 * Each call builds a new Paint with shared settings (anti-aliased, 3 px stroke, cyan
	 * 0,252,255), and each case then adjusts it for its renderer.
	 */
	private static VisualizerRenderer renderer(int index) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3f);
		paint.setColor(Color.rgb(0, 252, 255));
		switch (index) {
			case 0:
				// One bar for every 3 FFT bytes, standing on the bottom edge because top is false.
				return new BarRenderer(3, paint, false);
			case 1:
				// A thicker stroke and LIGHTEN blending, so overlapping bars brighten rather than
				// cover each other; 32 bytes make one bar.
				paint.setStrokeWidth(8f);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
				return new LightenRenderer(paint, 32, true);
			case 2:
				// A copy, so that turning the peak paint white leaves the line paint cyan.
				Paint peak = new Paint(paint);
				peak.setColor(Color.WHITE);
				return new WaveformLineRenderer(paint, peak, true);
			// Covers index 3 and any other value.
			default:
				return new DotRenderer(paint, true);
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the Visualizer before the activity goes away; otherwise it stays held until the
		// process ends.
		visualizerView.release();
		super.onDestroy();
	}
}
