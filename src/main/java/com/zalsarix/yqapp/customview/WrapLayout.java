/*
 * Lays out children from left to right and starts a new row when the next child would cross the
 * right edge. onMeasure and onLayout use the same wrap test, so the measured height matches the
 * rows actually placed. The gap between children and between rows is 8dp, and GONE children take
 * no space.
 */
package com.zalsarix.yqapp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局：子控件从左到右排成一行，放不下时换到下一行
 */
public class WrapLayout extends ViewGroup {
	/** 子控件之间的间距 */
	private int spacing;

	public WrapLayout(Context context) {
		this(context, null);
	}

	public WrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED width, nothing ever wraps.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// lineWidth already includes a trailing gap. With maxWidth 300, a 16px gap and three
			// 120px children, the third child gives 272 + 120 = 392, so it wraps. The lineWidth >
			// 0 test keeps a child wider than the row on a row of its own instead of wrapping it
			// again and again.
			if (lineWidth > 0 && lineWidth + w > maxWidth) {
				height += lineHeight + spacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += w + spacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			// The trailing gap is dropped, which gives 256 for the first row in the example above.
			width = Math.max(width, lineWidth - spacing);
		}
		height += lineHeight;
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The same test as in onMeasure; x already carries the trailing gap.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
