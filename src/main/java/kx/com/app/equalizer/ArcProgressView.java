/*
 * Fills a wedge of a bitmap, centred in the view, whose sweep angle is set from outside.
 * onSizeChanged places the bitmap and its shader, onDraw paints the wedge, and setDegree redraws.
 */
package kx.com.app.equalizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import equalizer.bassbooster.speakervolume.R;

public class ArcProgressView extends View {
	private Paint paint;
	private Bitmap bitmap;
	private RectF bounds;
	private float degree = 0.0f;
	private float viewWidth,viewHeight;
	Context context;
	public ArcProgressView(Context context, AttributeSet attrs) {
	
		super(context, attrs);
		this.context=context;
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.volume_level);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bounds = new RectF();
	}

	
	
	private void fitBitmap() {
		Matrix m = new Matrix();

		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		RectF src = new RectF(0, 0, w, h);
		// The target has the bitmap's own size, so CENTER only shifts it: a 200x200 bitmap in a
		// 400x300 view lands at 100,50 to 300,250 with no scaling.
		RectF dst = new RectF(viewWidth/2-w/2, viewHeight/2-h/2, w/2+viewWidth/2, h/2+viewHeight/2);
		m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		
		Shader s = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		s.setLocalMatrix(m);
		
		paint.setShader(s);
		
		m.mapRect(bounds, src);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	
		// Starts at 90 degrees, straight down, and sweeps clockwise, closing the wedge through the
		// centre; bounds stays empty until the first size change, so nothing shows before then.
		canvas.drawArc(bounds, 90, degree, true, paint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		fitBitmap();
	}

	public void setDegree(float degree) {
	
		this.degree = degree;
		invalidate();
	}


	public void setImageResource(int resId) {
		bitmap = BitmapFactory.decodeResource(getResources(), resId);
		fitBitmap();
		postInvalidate();

	}

}
