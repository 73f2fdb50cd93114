/*
 * Draws a button-shaped view: a rounded background, a rounded progress fill from the left, and
 * centred text. All three constructors lead to the three-argument one, which reads colours,
 * maximum, progress, text and text size from the ProgressButton styleable attributes. initPaint
 * then builds the paints from those values. onDraw picks the background and text colours from the
 * current text, then draws the background, the fill sized by mProgress/mMax and the text. Each
 * setter stores its value and calls invalidate, so the next draw uses it.
 */
package com.quatelix.ihealthkeeper.software;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.DisplayUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

public class ProgressButton extends View {

	/**
	 * 画笔
	 */
	private Paint paint;
	/**
	 * 进度条画笔
	 */
	private Paint progressPaint;
	/**
	 * 按钮文字
	 */
	private String mContent = "下载";
	/**
	 * Text colour for every label except the open label, which uses its own colour in onDraw.
	 */
	private int mContentColor;
	/**
	 * 按钮文字的大小
	 */
	private float mContentSize;

	/**
	 * 按钮背景
	 */
	private int mBackground;

	/**
	 * 进度条颜色
	 */
	private int mForeground;

	/**
	 * 文字画笔
	 */
	private TextPaint textPaint;

	/**
	 * 最大
	 */
	private int mMax;

	/**
	 * 当前进度
	 */
	private int mProgress;

	/**
	 * 矩形区域
	 */
	private RectF mRectF = new RectF();

	/**
	 * 圆角大小
	 */
	private static final float CORNERS = 5f;


	/**
	 * 画笔边界宽度
	 */
	private static final float PAINT_STROKE_WIDTH = 2f;

	public ProgressButton(Context context) {
		this(context, null);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Defaults when an attribute is absent: maximum 100, progress 0, white text, and 12sp text
		// size.
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.ProgressButton);
		mBackground = ta.getColor(R.styleable.ProgressButton_pbBackground,UiUtil.getColor(R.color.disco_news_divide));
		mForeground = ta.getColor(R.styleable.ProgressButton_pbForeground,UiUtil.getColor(R.color.disco_software_btn_fg));
		mContentColor = ta.getColor(R.styleable.ProgressButton_pbTextColor,Color.WHITE);
		mMax = ta.getInt(R.styleable.ProgressButton_pbMaxValue, 100);
		mProgress = ta.getInt(R.styleable.ProgressButton_pbProgress, 0);
		// TypedArray.getString gives null when the attribute is not set, which replaces the
		// field's default label. onDraw then draws no text.
		mContent = ta.getString(R.styleable.ProgressButton_pbDefaultText);
		mContentSize = ta.getDimension(R.styleable.ProgressButton_pbTextSize,DisplayUtil.sp2px(UiUtil.getContext(), 12));
		ta.recycle();

		// Runs after the attributes are read, because the paints take their colours and size from
		// them.
		initPaint();
	}

	private void initPaint() {
		// 文字画笔
		textPaint = new TextPaint();
		textPaint.setColor(mContentColor);
		textPaint.setTextSize(mContentSize);
		textPaint.setAntiAlias(true);

		// 画笔
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(PAINT_STROKE_WIDTH);
		paint.setColor(mBackground);

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(PAINT_STROKE_WIDTH);
		progressPaint.setColor(mForeground);
	}

	/**
	 * 绘制背景、进度和文字
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//按钮背景色
		if("下载".equals(mContent)){
			paint.setColor(mForeground);
		}else{
			paint.setColor(mBackground);
		}
		if("打开".equals(mContent)){
			textPaint.setColor(UiUtil.getColor(R.color.disco_software_open));
		}else{
			textPaint.setColor(mContentColor);
		}
		
		// 先绘制背景
		mRectF.set(0f, 0f, getWidth(), getHeight());
		canvas.drawRoundRect(mRectF, CORNERS, CORNERS, paint);

		// Compares the progress value, not pixels, with the corner radius. For example, with width
		// 200, height 40, max 100 and progress 2, the fill is (0,3,4,37) with radius 2, shrinking
		// toward the middle as progress approaches 0.
		if (mProgress <= CORNERS) {
			// 进度小于圆角时，按进度收缩上下边距和圆角
			mRectF.set(0f, CORNERS - mProgress, getWidth() * mProgress / mMax, getHeight() - CORNERS + mProgress);
			canvas.drawRoundRect(mRectF, mProgress, mProgress, progressPaint);
		} else {
			// Integer arithmetic: width 201, progress 50 and max 100 give a fill 100 pixels wide.
			mRectF.set(0f, 0f, getWidth() * mProgress / mMax, getHeight());
			canvas.drawRoundRect(mRectF, CORNERS, CORNERS, progressPaint);
		}
		if (!TextUtils.isEmpty(mContent)) {
			// ascent is negative, so this centres the text's vertical extent. For example, height
			// 40, ascent -11 and descent 3 give a baseline of (40+8)/2 = 24.
			float baseY = (getHeight() - (textPaint.descent() + textPaint.ascent())) / 2;
			float baseX = (getWidth() - textPaint.measureText(mContent)) / 2;
			canvas.drawText(mContent, baseX, baseY, textPaint);
		}

	}
	
	@Override
	public void invalidate() {
		super.invalidate();
	}
	
	public int getmBackground() {
		return mBackground;
	}

	/**
	 * 设置背景
	 * 
	 * @param mBackground
	 */
	public void setmBackground(int mBackground) {
		this.mBackground = mBackground;
		// No paint is updated here because onDraw sets paint's colour from mBackground on every
		// draw.
		invalidate();
	}

	public int getmForeground() {
		return mForeground;
	}

	/**
	 * 进度颜色
	 * @param mForeground
	 */
	public void setmForeground(int mForeground) {
		this.mForeground = mForeground;
		// progressPaint's colour is not reset in onDraw, so it must be updated here.
		progressPaint.setColor(mForeground);
		invalidate();
	}

	public int getmMax() {
		return mMax;
	}

	/**
	 * 设置最大值
	 * 
	 * @param mMax
	 */
	public void setmMax(int mMax) {
		this.mMax = mMax;
		invalidate();
	}

	public int getmProgress() {
		return mProgress;
	}

	/**
	 * 设置当前值
	 * 
	 * @param mProgress
	 */
	public void setmProgress(int mProgress) {
		// Values above the maximum are ignored and the old progress stays. With max 100, a call
		// with 150 changes nothing.
		if(mProgress <= getmMax()){
			this.mProgress = mProgress;
			invalidate();
		}
	}

	public String getmContent() {
		return mContent;
	}

	/**
	 * 设置内容
	 * @param mContent
	 */
	public void setmContent(String mContent) {
		this.mContent = mContent;
		invalidate();
	}

	public float getmContentSize() {
		return mContentSize;
	}

	public void setmContentSize(float mContentSize) {
		this.mContentSize = mContentSize;
		// onDraw never sets the text size, so the paint is updated here.
		textPaint.setTextSize(mContentSize);
		invalidate();
	}

	public int getmContentColor() {
		return mContentColor;
	}

	public void setmContentColor(int mContentColor) {
		// onDraw applies mContentColor to textPaint on each draw, so storing it is enough.
		this.mContentColor = mContentColor;
		invalidate();
	}
}
