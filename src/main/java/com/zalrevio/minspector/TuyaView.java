/*
 * Overlays finger strokes on an image decoded from a local file and can write them back into that
 * file. setImageLocalPath must come first: it creates the bitmap and the canvas over it, and
 * nothing is drawn or saved while the bitmap is null. Touch events build mPath, and lifting the
 * finger freezes a copy of the path and paint into savePaths. onDraw repaints background,
 * stretched bitmap, saved strokes and the live path each frame. undo pops the last stroke, redo
 * clears all strokes, and saveToSDCard burns the strokes into the bitmap, overwrites the file as
 * JPEG and then releases the bitmap.
 */
package com.zalrevio.minspector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalrevio.L;
import com.zalrevio.mobilecheckroom.util.MBitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TuyaView extends View {
	private static final String TAG = "TuyaView";

    /**
     * Minimum travel in pixels on either axis before touch_move extends the stroke, so smaller
     * jitter is dropped.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private int viewWidth;

    private int viewHeight;

    private Bitmap mBitmap;

    private Canvas mCanvas;

    private Path mPath;

    private Paint mBitmapPaint;// 画布的画笔

    private Paint mPaint;// 真实的画笔

    private float mX, mY;// 临时点坐标

    private String imgLocalPath;

    /**
     * Covers the whole view once measured, and the bitmap is stretched into it, so its aspect
     * ratio is not kept.
     */
    private Rect mDstRect;// 画布宽高

    // 保存Path路径的集合,用List集合来模拟栈
    private List<DrawPath> savePaths = new ArrayList<DrawPath>();

    private class DrawPath {

        public Path path;// 路径

        public Paint paint;// 画笔

        public DrawPath(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }

    }

    public TuyaView(Context context) {
        super(context);
        init();
    }

    public TuyaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TuyaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 画笔颜色(蓝色、红色。。。)
     */
    private int color = 0;

    /**
     * Only stores the choice, and onDraw applies it to mPaint on the next frame: 1 gives blue, and
     * 0 or any other value gives red.
     */
    public void changePaintColor(int targetColor) {
        color = targetColor;
    }

    /**
     * 测量控件宽高
     * 
     * @param widthMeasureSpec 测量规则，包含了宽的测量规则
     * @param heightMeasureSpec 测量规则，包含了高的测量规则
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered sizes whatever the spec mode, so the view fills all the space its
        // parent allows.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);// 高
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);// 宽
        /* 利用修改过后的度量结果，重新设置宽高 */
        setMeasuredDimension(viewWidth, viewHeight);
        L.i(TAG, "onMeasure width:" + viewWidth + ", height:" + viewHeight);
        // Relies on init having created mDstRect, which every constructor does first.
        mDstRect.set(0, 0, viewWidth, viewHeight);
    }

    public void init() {
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 抗锯齿
        mPaint.setStyle(Paint.Style.STROKE);// 描边
        mPaint.setStrokeJoin(Paint.Join.ROUND);// 结合处为圆弧
        mPaint.setStrokeCap(Paint.Cap.ROUND);// 画笔笔刷类型为圆弧
        mPaint.setStrokeWidth(5);// 画笔宽度
        mPath = new Path();
        mDstRect = new Rect();

    }

    public void setImageLocalPath(String path) {
        imgLocalPath = path;
        // Strokes can only be shown or saved after this call, because onDraw and saveToSDCard skip
        // all work while mBitmap is null.
        mBitmap = MBitmapUtils.decodeFile(imgLocalPath, true);
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 跟随颜色变化
        switch (color) {
            case 0:

                mPaint.setColor(Color.RED);

                break;
            case 1:

                mPaint.setColor(Color.BLUE);

                break;

            default:

                mPaint.setColor(Color.RED);

                break;

        }

        if (mBitmap != null) {
            //把canvas的画布上面的绘制清楚,很重要
            canvas.drawColor(0xFF000000);
            canvas.drawBitmap(mBitmap, null, mDstRect, mBitmapPaint);
            drawPaths(canvas);
            // The stroke still being drawn uses the live paint and goes on top of the finished
            // strokes.
            canvas.drawPath(mPath, mPaint);

        }

    }

    private void drawPaths(Canvas canvas) {
        for (int i = 0; i < savePaths.size(); i++) {
            DrawPath drawPath = savePaths.get(i);
            canvas.drawPath(drawPath.path, drawPath.paint);
        }
    }

    /**
     * 手指点下屏幕时调用
     */
    private void touch_start(float x, float y) {
        // 重置绘制路径
        mPath.reset();
        // 移动到绘制的开始点
        mPath.moveTo(x, y);
        mX = x;
        mY = y;

    }

    /**
     * 手指在屏幕上滑动时调用
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // 只有当移动距离大于最小值时，才能有效果，这个TOUCH_TOLERANCE = 4;
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The curve ends at the midpoint, with the last kept point as control. From (10,10), a
            // move to (12,13) has dx 2 and dy 3 and is ignored. A move to (15,11) has dx 5, so it
            // adds a curve with control (10,10) ending at (12.5,10.5).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }

    }

    /**
     * 手指离开屏幕时调用
     */
    private void touch_up(float x, float y) {
        mX = x;
        mY = y;
        // 绘制最后一个点
        mPath.lineTo(mX, mY);
        // 将路径和画笔封装
        DrawPath dp = new DrawPath(new Path(mPath), new Paint(mPaint));
        savePaths.add(dp);
        // 将一条完整的路径保存下来(相当于入栈操作)
        mPath.reset();// 清空path

    }

    /**
     * 撤销的核心思想就是将画布清空，将保存下来的Path路径最后一个移除掉，重新将路径画在画布上面。
     */
    public void undo() {
        L.i(TAG, "undo");
        if (savePaths.size() > 0) {
            // Drops only the newest finished stroke; with none left it does nothing and skips the
            // redraw.
            savePaths.remove(savePaths.size() - 1);
            invalidate();// 刷新
        }

    }

    /**
     * 判断是否可以撤销
     */
    public boolean canUndo() {
        if (savePaths.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 清空画布
     */
    public void redo() {
        if (savePaths != null && savePaths.size() > 0) {
            // Removes every finished stroke at once; an in-progress path is not touched.
            savePaths.clear();
            invalidate();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                touch_start(x, y);

                invalidate();


                break;

            case MotionEvent.ACTION_UP:

                touch_up(x, y);

                invalidate();

                break;

            case MotionEvent.ACTION_MOVE:

                touch_move(x, y);

                invalidate();

                break;

        }

        // Returning true for every event keeps this view receiving the MOVE and UP that follow a
        // DOWN; other actions leave the path as it is.
        return true;
    }

    /**
     * 把画过的路径绘制到图片上并保存到原图路径，之后回收图片
     */
    public void saveToSDCard() {
        L.d(TAG, "saveToSDCard bitmap:" + mBitmap);

        /** 保存画过后的图片 **/

        if (mBitmap != null) {
            FileOutputStream fos = null;

            try {

                long start=System.currentTimeMillis();
                
                // Strokes are painted onto mCanvas, which changes mBitmap in place, before it is
                // written as JPEG at quality 70. They were drawn in view coordinates over the bitmap
                // stretched to mDstRect, so they are scaled to the bitmap's size.
                mCanvas.save();
                // Example: a 2000x1500 bitmap shown in a 1000x750 view scales by 2.0 on both axes.
                // save and restore keep the scale from staying on mCanvas.
                mCanvas.scale((float) mBitmap.getWidth() / mDstRect.width(), (float) mBitmap.getHeight() / mDstRect.height());
                drawPaths(mCanvas);
                mCanvas.restore();

                // Overwrites the image file the bitmap was decoded from.
                fos = new FileOutputStream(new File(imgLocalPath));

                mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);

                fos.flush();
                
                long end=System.currentTimeMillis();
                
                L.i(TAG, "saveToSdcard used time:"+(end-start)+"ms");

            } catch (FileNotFoundException e) {

                e.printStackTrace();

            } catch (IOException e) {

                e.printStackTrace();

            } finally {

                try {

                    if (fos != null) {
                        fos.close();
                    }

                } catch (IOException e) {

                    L.e(TAG, "IOException", e);

                }

                // 回收bmp
                release();
            }

        }

    }

    public void release() {

        // The recycled check lets release be called more than once.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

    }

}
