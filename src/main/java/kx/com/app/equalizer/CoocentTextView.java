/*
 * Swaps the typeface of a TextView for a font read from the app's assets, in each of its four
 * constructors.
 */
package kx.com.app.equalizer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("NewApi")
public class CoocentTextView extends TextView {

	public CoocentTextView(Context context) {
		super(context);
		applyFont(context);
	}

	public CoocentTextView(Context context,AttributeSet attrs) {
		super(context, attrs);
		applyFont(context);
	}

	public CoocentTextView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		applyFont(context);
	}

	/**
	 * This constructor exists only from API 21, which the lint suppression on the class allows.
	 */
	public CoocentTextView(Context context,AttributeSet attrs,int defStyle,int defStyleRes) {
		super(context, attrs,defStyle,defStyleRes);
		applyFont(context);
	}
	
	
	/**
	 * A new Typeface is read for each view; if the asset is missing, createFromAsset throws and
	 * the view cannot be built.
	 */
	private void applyFont(Context context) {       
		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(),"font/coocent01.ttf");
		setTypeface(myTypeface);
	}
}
