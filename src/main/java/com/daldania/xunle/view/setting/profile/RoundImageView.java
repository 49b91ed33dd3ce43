/*
 * An ImageView that draws its bitmap clipped to a rounded rectangle, with optional stroked
 * borders. Corner radius, border thickness and inside and outside colors come from styled
 * attributes. Both colors default to white, and white means "no border". onDraw copies the
 * drawable's bitmap and picks a target rectangle by which colors are set. It strokes the borders,
 * then getCroppedRoundRectBitmap crops or scales the bitmap to that rectangle and masks it with
 * the rounded shape. onDraw never calls the ImageView drawing, so nine-patch, non-bitmap and
 * missing drawables leave the view blank.
 */
package com.daldania.xunle.view.setting.profile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daldania.xunle.R;

public class RoundImageView extends ImageView {

	private int	rectRoundPx			= 0;									// 圆角弧度

	private int	mBorderThickness	= 0;
	private Context mContext;
	/**
	 * White doubles as the "unset" marker, so a border color equal to white is treated as no
	 * border.
	 */
	private int	defaultColor		= 0xFFFFFFFF;

	// 如果只有其中一个有值，则只画一个圆形边框
	private int	mBorderOutsideColor	= 0;
	private int	mBorderInsideColor	= 0;
	// 控件默认长、宽
	private int	defaultWidth		= 0;
	private int	defaultHeight		= 0;

	public RoundImageView(Context context) {
		super(context);
		mContext = context;
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setCustomAttributes(attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setCustomAttributes(attrs);
	}

	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.roundedimageview);

		// styleable indices: corner radius, border width, inside color, outside color
		rectRoundPx = a.getDimensionPixelSize(0, 0);
		mBorderThickness = a.getDimensionPixelSize(1, 0);
		mBorderOutsideColor = a.getColor(3, defaultColor);
		mBorderInsideColor = a.getColor(2, defaultColor);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();

		if (drawable == null) {
			return;
		}

		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		this.measure(0, 0);
		// Only the exact NinePatchDrawable class is skipped.
		if(drawable.getClass() == NinePatchDrawable.class){
			return;
		}

		// 以下是重点，依次是：
		// 将Drawable转化为Bitmap
		// 初始化各个参数
		// 处理原始图片Bitmap，长宽、圆角，以及是否有边框
		// 最后将处理好的原始Bitmap画在imageview上面
		Bitmap bitmap = (drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable)
				.getBitmap() : null);
		if (bitmap == null) {
			return;
		}
		// The copy is mutable RGB_565, so the source's alpha is dropped before clipping.
		bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
		if (bitmap != null) {// 取该图需要的部分作图
			// The first non-zero view size is cached and not updated on later draws.
			if (defaultWidth == 0) {
				defaultWidth = getWidth();
			}
			if (defaultHeight == 0) {
				defaultHeight = getHeight();
			}

			Rect rectBitmap = null;
			// With both colors set, the outer border is inset by one thickness and the inner by
			// two. For a 100x100 view with thickness 4, these are (4,4,96,96) and (8,8,92,92), and
			// the image fills the inner one.
			if (mBorderInsideColor != defaultColor && mBorderOutsideColor != defaultColor) {//定义画的边框2个宽度为最大宽度
				Rect rectBorderOut = new Rect(mBorderThickness, mBorderThickness, defaultWidth - mBorderThickness, 
						defaultHeight - mBorderThickness);
				drawRoundRectBorder(canvas, rectBorderOut, mBorderOutsideColor);
				
				Rect rectBorderIn = new Rect(mBorderThickness * 2, mBorderThickness * 2, 
						defaultWidth - mBorderThickness * 2, defaultHeight - mBorderThickness * 2);
				drawRoundRectBorder(canvas, rectBorderIn, mBorderInsideColor);
				
				rectBitmap = rectBorderIn;

			} else if (mBorderInsideColor != defaultColor && mBorderOutsideColor == defaultColor) {
				rectBitmap = new Rect(mBorderThickness, mBorderThickness, defaultWidth - mBorderThickness, 
						defaultHeight - mBorderThickness);
				drawRoundRectBorder(canvas, rectBitmap,  mBorderInsideColor);
			} else if (mBorderInsideColor == defaultColor && mBorderOutsideColor != defaultColor) {
				rectBitmap = new Rect(mBorderThickness, mBorderThickness, defaultWidth - mBorderThickness, 
						defaultHeight - mBorderThickness);
				drawRoundRectBorder(canvas, rectBitmap, mBorderOutsideColor);
			} else {
				// With no border, the image fills the whole cached view size.
				rectBitmap = new Rect(0, 0, defaultWidth, defaultHeight);
			}

			Bitmap bmpRoundRect = getCroppedRoundRectBitmap(bitmap, rectBitmap.width(),
					rectBitmap.height());
			if (bmpRoundRect != null) {
				// A null source rectangle draws the whole clipped bitmap into rectBitmap, whose
				// size it already matches.
				canvas.drawBitmap(bmpRoundRect, null, rectBitmap, null);
			}
		}
	}

	/**
	 * 裁剪出圆角位图
	 */
	public Bitmap getCroppedRoundRectBitmap(Bitmap bmp, int widthPx, int heightPx) {
		Bitmap bmpfinal = null;

		// 分别计算开多少出来，防止因强制缩放造成变形
		if (bmp.getWidth() != widthPx || bmp.getHeight() != heightPx) {
			// w holds the bitmap height and h its width.
			int w = bmp.getHeight();
			int h = bmp.getWidth();
			// 如果高宽都大于新图大小，直接对原始图剪裁
			if (w > heightPx && h > widthPx) {
				Bitmap bmpTmp = Bitmap.createBitmap(bmp, (h - widthPx) / 2, 
						(w - heightPx) / 2, widthPx, heightPx);
				bmp = bmpTmp;
			} else if (w > heightPx && h <= widthPx && w > h) {// 如果高大于新图高、宽不大于新图宽，且高大于宽，直接对原始图剪裁
				Bitmap bmpTmp = Bitmap.createBitmap(bmp, 0, 
						(w - h) / 2, h, h);
				bmp = bmpTmp;
			} else if (w <= heightPx && h > widthPx && h > w) { // 如果宽大于新图宽、高不大于新图高，且宽大于高，直接对原始图剪裁
				Bitmap bmpTmp = Bitmap.createBitmap(bmp, (h - w) / 2, 
						0, w, w);
				bmp = bmpTmp;
			} else {
				// 否则强制缩放
				Bitmap bmpTmp = Bitmap.createScaledBitmap(bmp, widthPx, heightPx, true);
				bmp = bmpTmp;
			}
		}

		if (bmp != null) {
			// 切圆角
			bmpfinal = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmpfinal);
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, widthPx, heightPx);
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			// The canvas is cleared to transparent, so pixels outside the rounded shape stay
			// transparent.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xFF424242);
			// Only the mask's coverage matters. Under SRC_IN the bitmap's colors replace it.
			canvas.drawRoundRect(rectF, rectRoundPx, rectRoundPx, paint);

			// SRC_IN keeps bitmap pixels only where the rounded mask was drawn.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bmp, null, rect, paint);
		}

		return bmpfinal;
	}

	// 绘制圆角边框
	private void drawRoundRectBorder(Canvas canvas, Rect rect, int color) {
		final Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);

		// The stroke is centered on the rectangle's edge, so half its width falls outside rect.
		paint.setStrokeWidth(mBorderThickness);

		final RectF rectF = new RectF(rect);

		canvas.drawRoundRect(rectF, rectRoundPx, rectRoundPx, paint);

	}

}
