/*
 * Draws a bitmap as an antialiased circle inset from its bounds by a fixed margin. Each bounds
 * change rebuilds the inset rectangle. updatePaint then center-crops the bitmap to a square,
 * scales it to fit, and installs it as the paint's shader. draw fills a circle with that paint.
 */
package com.opentable.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.opentable.utils.Log;

public class CircleImage extends Drawable {
	
	private final Rect mRect = new Rect();
	private final Paint mPaint;
	private final int mMargin;
	private BitmapShader mBitmapShader;
	private Bitmap bitmap;
	
	public CircleImage(Bitmap bitmap, int margin) {
		super();
		
		this.bitmap = bitmap;
		this.mMargin = margin;
		this.mPaint = new Paint();
		this.mPaint.setAntiAlias(true);
	}
	
	private void updatePaint() {
		final Rect r = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		int x, y;
		// Centers the square crop on the longer side: a 200x100 bitmap gives x = 50, y = 0 and
		// side h = 100.
		x = r.width() <= r.height() ? r.left : r.left + (r.width() - r.height()) / 2;
		y = r.width() >= r.height() ? r.top : (r.height() - r.width()) / 2;
		int h = r.width() <= r.height() ? r.width() : r.height();
		Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, x,y,h,h);  
		// Scaling to the inset rectangle stretches the square when that rectangle is not square.
		Bitmap b = Bitmap.createScaledBitmap(croppedBitmap, mRect.width(), mRect.height(), true);
		this.mBitmapShader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix shaderMatrix = new Matrix();
		// The shader starts at the canvas origin, so it is shifted by the margin to line up with
		// the circle.
		shaderMatrix.setTranslate(mRect.left, mRect.top);
		this.mBitmapShader.setLocalMatrix(shaderMatrix);
		this.mPaint.setShader(this.mBitmapShader);
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		Log.d("CircleImage bounds:" + bounds);
		super.onBoundsChange(bounds);
		// Uses only the bounds size: 100x100 bounds with margin 5 give (5,5,95,95), so the circle
		// sits at 50,50 with radius 45.
		this.mRect.set(this.mMargin, this.mMargin, bounds.width() - this.mMargin, bounds.height() - this.mMargin);
		this.updatePaint();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawCircle(this.mRect.centerX(), this.mRect.centerY(), this.mRect.width() / 2, this.mPaint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		this.mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		this.mPaint.setColorFilter(cf);
	}

}
