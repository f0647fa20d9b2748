/*
 * Draws a spinning-arc loading indicator that animates continuously. Each onDraw advances the
 * arc's start and sweep, rotates the canvas a further 4 degrees and draws the arc. It then calls
 * invalidate to schedule the next frame. Stroke width and color come from styled attributes with
 * defaults. The drawing bounds are fixed at first draw from the view size and ratio.
 */
package com.tt.love_agriculture.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;

/**
 * 自定义控件
 */
public class ProgressBarArc extends View {
	private Paint paint;
	private float arcWidth;
	private int arcColor;
	private int arcD = 1;// 经过的角度
	private int arcO = 0;// 起始的角度
	private float rotateAngle = 0f;// 整个圈的起始动画角度
	private int limite = 0;// 进度
	private RectF rectF;// 绘图范围
	private float ratio;// 整个圈占总高的百分比
	private Context context;
	private static final int DEFAULT_ARC_COLOR = Color
			.parseColor("#2f973b");
	private static final float DEFAULT_ARC_WIDTH = 4f;

	public ProgressBarArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarArc);
		// The arcWidth attribute is read as dp and converted to pixels before it becomes the
		// stroke width.
		arcWidth = LittleUtil.dip2px(context, a.getFloat(R.styleable.ProgressBarArc_arcWidth, DEFAULT_ARC_WIDTH));
		arcColor = a.getColor(R.styleable.ProgressBarArc_arcColor, DEFAULT_ARC_COLOR);
		a.recycle();
		initData();
	}

	private void initData() {
		ratio = 1f;
		if (arcWidth == 0)
			arcWidth = LittleUtil.dip2px(context, DEFAULT_ARC_WIDTH);
		if (arcColor == 0)
			arcColor = DEFAULT_ARC_COLOR;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(arcColor);
		paint.setStrokeWidth(arcWidth);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setArcWidth(float width) {
		arcWidth = LittleUtil.dip2px(context, width);
		paint.setStrokeWidth(arcWidth);
	}

	@Override
	public void setBackgroundColor(int color) {
		arcColor = color;
		paint.setColor(color);
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Bounds are computed once, so setRatio calls or size changes after the first draw do not
		// affect them.
		if (rectF == null) {
			// A ratio above 1 is inverted, for example 2 becomes 0.5, which narrows the box by a
			// quarter of the width on each side; the arcWidth / 2 insets keep the stroke inside
			// the view.
			if (ratio > 1f) {
				ratio = 1 / ratio;
			}
			rectF = new RectF(arcWidth / 2 + getWidth() * (1 - ratio) / 2,
					arcWidth / 2, getWidth() - arcWidth / 2 - getWidth()
							* (1 - ratio) / 2, getHeight() - arcWidth / 2);
		}
		// Grow then shrink: from arcO 0 and limite 0 the sweep grows 1, 7, ... to 295, when arcO
		// jumps to 6 and arcD to 289; the start then moves 6 per frame while the sweep shrinks 6,
		// reaching arcO 294 and arcD 1, where arcO passes limite + 290 and a new cycle begins from
		// that angle.
		if (arcO == limite) {
			arcD += 6;
		}
		if (arcD >= 290 || arcO > limite) {
			arcO += 6;// 起始点移动
			arcD -= 6;

		}
		if (arcO > limite + 290) {
			limite = arcO;
			arcO = limite;
			arcD = 1;

		}
		// 整个圈的起始坐标移动
		rotateAngle = (rotateAngle + 4) % 360;
		canvas.rotate(rotateAngle, getWidth() / 2, getHeight() / 2);

		canvas.drawArc(rectF, arcO, arcD, false, paint);

		// Requesting a redraw from inside onDraw keeps the animation running as long as the view
		// is drawn.
		invalidate();
	}
}
