/*
 * Draws its image as a centred circle. onDraw fits the circle into the padded area, paints an
 * optional fill colour, then the bitmap through a scaled BitmapShader, then an optional ring.
 * borderOverlay decides whether the ring sits over the image's edge or outside it. A drawable that
 * is not a BitmapDrawable is rendered into a new bitmap on every draw.
 */
package com.zalsarix.yqapp.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalsarix.yqapp.R;

/**
 * 圆形的ImageView：图片居中裁成圆形，可带边框（civ_border_*）和底色（civ_fill_color）
 */
public class CircleImageView extends ImageView {
	private int borderWidth;
	private int borderColor;
	private boolean borderOverlay;
	private int fillColor;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes default to no border, a black ring colour, no overlay and a transparent fill;
		// the array is recycled once it has been read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
		borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
		fillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float outer = Math.min(width, height) / 2f;
		// Example: a 100x80 content area with a 4px border gives an outer radius of 40 and an
		// inner radius of 36, or 40 when the border overlays the image. A radius of zero or less
		// draws nothing.
		float inner = borderOverlay ? outer : outer - borderWidth;
		if (inner <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		if (fillColor != Color.TRANSPARENT) {
			paint.setShader(null);
			paint.setColor(fillColor);
			canvas.drawCircle(cx, cy, inner, paint);
		}
		Bitmap bitmap = getBitmap();
		if (bitmap != null) {
			// 缩放到短边填满圆，居中
			float scale = 2 * inner / Math.min(bitmap.getWidth(), bitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
					cy - bitmap.getHeight() * scale / 2f);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			shader.setLocalMatrix(matrix);
			paint.setShader(shader);
			canvas.drawCircle(cx, cy, inner, paint);
			paint.setShader(null);
		}
		if (borderWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(borderColor);
			// A stroke is centred on its radius, so radius outer - width/2 places the ring exactly
			// between inner and outer when it does not overlay the image.
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, paint);
		}
	}

	private Bitmap getBitmap() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, so the size is clamped to at least 1x1.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
