package kx.com.app.equalizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import equalizer.bassbooster.speakervolume.R;

/**
 * A knob: its image drawn turned by its degree, which the user sets by dragging round its centre
 * between START_DEGREE and START_DEGREE + ROTATION_RANGE. Degrees run clockwise from the bottom,
 * where the image's mark points at 0, so the range leaves a gap at the bottom.
 */
public class RotatView extends View {
	public static float START_DEGREE = 45;
	public static float ROTATION_RANGE = 270;

	public interface OnChangeListener {
		void onDegreeChanged(float degree);
	}

	private Bitmap defaultImage, selectedImage, closedImage;
	/**
	 * A new knob starts at the low end of its range, where getRangeFraction is 0.
	 */
	private float degree = START_DEGREE;
	private OnChangeListener listener;

	public RotatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateView);
		defaultImage = decode(a.getResourceId(R.styleable.RotateView_buttonDefault, 0));
		selectedImage = decode(a.getResourceId(R.styleable.RotateView_buttonSelected, 0));
		closedImage = decode(a.getResourceId(R.styleable.RotateView_buttonClosed, 0));
		a.recycle();
	}

	/**
	 * A missing attribute gives id 0 and so a null image; onDraw then falls back to the default
	 * image, or draws nothing.
	 */
	private Bitmap decode(int resId) {
		return resId == 0 ? null : BitmapFactory.decodeResource(getResources(), resId);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	public void setDegree(float degree) {
		this.degree = degree;
		invalidate();
	}

	public float getDegree() {
		return degree;
	}

	/** The knob's share of its range, 0 to 1. */
	public float getRangeFraction() {
		// Example: degree 180 gives (180 - 45) / 270 = 0.5. setDegree does not clamp, so other
		// values fall outside 0 to 1.
		return (degree - START_DEGREE) / ROTATION_RANGE;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				// Keeps a scrolling parent from taking the drag away while the knob turns.
				getParent().requestDisallowInterceptTouchEvent(true);
				turnTo(event);
				break;
			case MotionEvent.ACTION_MOVE:
				turnTo(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				break;
		}
		invalidate();
		return true;
	}

	/** Turns the knob towards the touched point, clockwise from the bottom, kept in range. */
	private void turnTo(MotionEvent event) {
		double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
		// Screen y grows downward, so atan2 runs clockwise from the right; minus 90 counts from
		// the bottom, and + 720 keeps the value positive for % 360. A touch straight above the
		// centre gives -90, which becomes 180.
		float turned = (float) ((angle - 90 + 720) % 360);
		float end = START_DEGREE + ROTATION_RANGE;
		if (turned < START_DEGREE || turned > end) {
			// In the gap at the bottom: the nearer end of the range.
			turned = turned < 180 ? START_DEGREE : end;
		}
		setDegree(turned);
		if (listener != null) {
			listener.onDegreeChanged(turned);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap image = !isEnabled() && closedImage != null ? closedImage
				: isPressed() && selectedImage != null ? selectedImage : defaultImage;
		if (image == null) {
			return;
		}
		float scale = Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
		canvas.save();
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.rotate(degree);
		canvas.scale(scale, scale);
		canvas.drawBitmap(image, -image.getWidth() / 2f, -image.getHeight() / 2f, null);
		canvas.restore();
	}
}
