/*
 * TextView whose three constructors each apply the typeface from the FontManager instance for the
 * view's context, once the superclass constructor has run.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rentavik.clinical.util.FontManager;

@Deprecated
public class PtSansTextView extends TextView
{

	public PtSansTextView(Context context)
	{
		super(context);
		applyTypeface();
	}

	public PtSansTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyTypeface();
	}

	public PtSansTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		applyTypeface();
	}

	/**
	 * Public, so callers can reapply the typeface later; it overrides any typeface set through XML
	 * attributes.
	 */
	public void applyTypeface()
	{
		setTypeface(FontManager.getInstance(getContext()).getTypeface());
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
}
