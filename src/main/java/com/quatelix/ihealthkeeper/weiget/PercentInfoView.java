/*
 * Draws a 40dp-high band split into equal segments, one per datas label, with an optional name to
 * the left of the band. Each boundary value is printed below the band under the boundary between
 * two segments. A background bitmap is stretched over the segment area. initViewParam replaces the
 * arrays and redraws, and onLayout records the width that every draw uses.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.DisplayUtil;

public class PercentInfoView extends View {

    private int mWidth;
    /**
     * Fixed band height. Field initialisers run after the View constructor, so getContext() is
     * already set here.
     */
    private int mHeight = DisplayUtil.dip2px(getContext(), 40);

    private int startYPos = 10; //数值文字的纵向间距
    private int[] textColor = {Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW};
    private String[] datas = {"偏低", "正常", "偏高", "很高", "特高"};
    private String[] values = {"35.6", "37.2", "39.0", "40"};
    private String name = "体温";
    private static final int TEXT_SIZE = 13;// sp
    private float mDensity;// 此值为屏幕密度的5倍
    /**
     * Left edge of the segment area. drawScaleLine overwrites it when a name is set; otherwise the
     * last value stays, initially 5.
     */
    private int startXpos = 5;

    public PercentInfoView(Context context) {
        super(context);
    }

    public PercentInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getContext().getResources().getDisplayMetrics().density * 5;

    }

    public PercentInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Bitmap createBackground() {
        Bitmap bitmap = null;
        // The background image is chosen by the number of boundary values. Only 2, 3 or 4 values
        // give a bitmap; any other count returns null, and drawScaleLine then draws no bar image.
        if (values.length == 4) {
            bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.healthy_charts_bg02);
        } else if (values.length == 3) {
            bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.healthy_charts_bg01);
        } else if (values.length == 2) {
            bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.healthy_charts_bg03);
        }
        return bitmap;
    }

    /**
     * datas个数应比values数量多一个
     *
     * @param datas  各区间的名称
     * @param values 各区间之间的分界值
     * @param name   显示在左侧的名字
     */
    public void initViewParam(String[] datas, String[] values, String name) {
        // Arrays are stored as given; values needs at least datas.length - 1 entries for the
        // boundary labels.
        this.datas = datas;
        this.values = values;
        this.name = name;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Width as of the last layout; a draw before the first layout sees 0.
        mWidth = getWidth();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScaleLine(canvas);

    }

    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        paint.setStyle(Paint.Style.FILL);//设置实心
        TextPaint tPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);// 创建TextPaint
        tPaint.setTextSize(DisplayUtil.dip2px(getContext(), TEXT_SIZE));// 设置字体大小
        float digitWidth = Layout.getDesiredWidth("0", tPaint);// 单个数字的宽度
        float cjkCharWidth = Layout.getDesiredWidth("高", tPaint);// 单个汉字的宽度

        //画出名字，可能为空

        if (name != null && name.length() > 0) {
            // Segments start 20px after the name. Example: a two-character name with a character
            // width of 40 gives startXpos 100.
            startXpos = (int) (name.length() * cjkCharWidth + 20);
            tPaint.setColor(getContext().getResources().getColor(R.color.step_count_color));
            // A baseline at half the band height plus half a character width puts the text roughly
            // at the vertical centre.
            canvas.drawText(name, 0, mHeight / 2 + cjkCharWidth / 2, tPaint);
        }

        // Integer width of each segment; datas must not be empty. Example: width 1000, startXpos
        // 100 and five labels give 180.
        int segmentWidth = (mWidth - startXpos) / datas.length;
        Bitmap bmp = createBackground();
        Rect srcRect = new Rect();
        Rect destRect = new Rect();
        srcRect.left = 0; // 0
        srcRect.top = 0; // 0
        srcRect.right = bmp == null ? 0 : bmp.getWidth();
        srcRect.bottom = bmp == null ? 0 : bmp.getHeight();
        destRect.left = startXpos;
        destRect.top = 0;
        // The destination runs from startXpos to the right edge over the full band height, so the
        // bitmap is stretched to fit.
        destRect.right = mWidth;
        destRect.bottom = mHeight;
        if (bmp != null) {
            canvas.drawBitmap(bmp, srcRect, destRect, null);
        }
        for (int i = 0; i < datas.length; i++) {
            tPaint.setColor(getContext().getResources().getColor(R.color.white));
            // Each label is centred in its segment. Example with the numbers above: segment 1 with
            // a two-character label of width 40 starts at 100 + 180 + 90 - 40 = 330.
            canvas.drawText(datas[i], startXpos + segmentWidth * i + (segmentWidth / 2 - datas[i].length() * cjkCharWidth / 2), mHeight / 2 + cjkCharWidth / 2, tPaint);//偏低、正常
            if (i > 0) {
                tPaint.setColor(getContext().getResources().getColor(R.color.step_count_color));
                //x为35.6、37.2,y为下面2个
                canvas.drawText(values[i - 1], startXpos + segmentWidth * i - (values[i - 1].length() * digitWidth / 2), mHeight + startYPos * 2 + digitWidth, tPaint);//无气泡显示数字35.6、37.2、39.0
            }
        }

        canvas.restore();
    }
}
