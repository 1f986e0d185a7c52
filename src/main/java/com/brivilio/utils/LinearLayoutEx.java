/*
 * Draws optional decorations behind its children in dispatchDraw: an outer blurred border, a
 * background fill and a vertical separator line, all painted before the children. The setters only
 * store values, which take effect at the next draw.
 */
package com.brivilio.utils;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/***
 * 扩展的 LinearLayout ， 能够画出间隔等
 *
 */

public class LinearLayoutEx extends LinearLayout {
	Context mContext;

	/**
	 * The separator's x position is in pixels; 0 means no separator is drawn.
	 */
	int _separator_x = 0;
	int _separator_color = 0xFFFFFFFF;
	boolean _border_blured = false;
	int _border_padding = 0;
	int _border_color = 0xFFFFFFFF;

	/**
	 * Opaque white also means "no background", so with this value no fill is drawn at all.
	 */
	int _bg_color = 0xFFFFFFFF;
	boolean _bg_rounded = false;

	public void setSeparator(int x, int color) {
		_separator_x = x;
		_separator_color = color;
	}

	public void setBorderBlur(boolean blured, int padding, int color) {
		_border_blured = blured;
		_border_padding = padding;
		_border_color = color;
	}

	public void setBackground(int color, boolean rounded) {
		_bg_color = color;
		_bg_rounded = rounded;
	}

	public LinearLayoutEx(Context context) {
		this(context, null);
	}

	public LinearLayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		// This runs after the superclass has applied the XML attributes, so the 8 dp horizontal
		// padding replaces any padding set in XML.
		setPadding(Helper.dp2px(context,8), 0, Helper.dp2px(context,8), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		final float _round_r = Helper.dp2px(mContext,2);

		if (_border_blured) {
			Paint _border_paint = new Paint();

			_border_paint.setAntiAlias(true);
			_border_paint.setDither(true);

			// The blur radius is 13 plus _round_r. With _round_r at 4 and a padding of 0, the
			// radius is 17 and the rectangle sits 4 in from each edge, with the OUTER blur glowing
			// outside it.
			MaskFilter _filter = new BlurMaskFilter(13
					+ _round_r, BlurMaskFilter.Blur.OUTER);
			_border_paint.setStrokeJoin(Join.ROUND);
			_border_paint.setColor(_border_color);
			_border_paint.setMaskFilter(_filter);

			canvas.drawRect(_round_r + _border_padding,
					_round_r + _border_padding, getWidth() - _round_r
							- _border_padding, getHeight() - _round_r
							- _border_padding, _border_paint);
		}

		if (_bg_color != 0xFFFFFFFF) {
			Paint _bg_paint = new Paint();
			_bg_paint.setColor(_bg_color);
			_bg_paint.setAntiAlias(true);
			_bg_paint.setDither(true);

			if (_bg_rounded) {
				// The corners use the same _round_r radius as the border.
				canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
						_round_r, _round_r, _bg_paint);
			} else {
				canvas.drawRect(0, 0, getWidth(), getHeight(), _bg_paint);
			}
		}

		Paint _separator_paint = new Paint();
		_separator_paint.setColor(_separator_color);
		_separator_paint.setStrokeWidth(1);

		// Draws a 1 px line over the full height at that x.
		if (_separator_x != 0) {
			canvas.drawLine(_separator_x, 0, _separator_x, getHeight(), _separator_paint);
		}

		// The children are drawn last so they sit on top of the decorations.
		super.dispatchDraw(canvas);
	}
}
