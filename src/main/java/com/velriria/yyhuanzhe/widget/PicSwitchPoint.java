/*
 * Page indicator. setCount and setFocus each store a value and invalidate the view, and onDraw
 * then draws count dots centred across the width, with the dot whose index equals focus in white.
 */
package com.velriria.yyhuanzhe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the focused one drawn in its own colour.
 */
public class PicSwitchPoint extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int focus;

	public PicSwitchPoint(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public int getCount() {
		return count;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int index) {
		focus = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is a quarter of the height, and dot centres are four radii apart. Example:
		// height 20, count 3 and width 100 give radius 5, step 20, and centres at 30, 50 and 70.
		float radius = getHeight() / 4f;
		float step = radius * 4;
		float start = (getWidth() - step * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			// A focus outside 0 to count-1 matches no index, so every dot is drawn grey.
			paint.setColor(i == focus ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(start + step * i, getHeight() / 2f, radius, paint);
		}
	}
}
