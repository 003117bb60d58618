/*
 * Shows a decoded floor-plan bitmap on a SurfaceView, lets the user pan it, pinch it and
 * double-tap to zoom, and draws status-colored mark circles and partition rectangles over it. The
 * surface callbacks drive the lifecycle: surfaceCreated decodes the file at imageLocalPath,
 * surfaceChanged fits the bitmap to the surface and paints, and surfaceDestroyed recycles it, so
 * setImageLocalPath must be called before the surface is created. Drawing and hit-testing share
 * two pieces of state, mapCenter (where the bitmap center sits on screen) and mCurrentScale. They
 * map stored image coordinates to the screen through convertToScreenX/Y as fractions of
 * outWidth/outHeight. A still tap either fires an existing mark's listener or creates a new mark
 * in image coordinates, reported through one of two listener interfaces depending on whether a
 * partition is selected in explore mode "1".
 */
package com.zalrevio.mobilecheckroom.layout.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.zalrevio.mobilecheckroom.model.MarkObject;
import com.zalrevio.mobilecheckroom.model.PartitionListEntity;
import com.zalrevio.mobilecheckroom.model.Point;
import com.zalrevio.L;
import com.zalrevio.mobilecheckroom.R;
import com.zalrevio.mobilecheckroom.util.MBitmapUtils;
import com.zalrevio.mobilecheckroom.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * onTouchEvent returns true for every event so the view receives the whole gesture, and the
 * annotation silences the lint warning about overriding onTouchEvent without performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class MyMap extends SurfaceView implements SurfaceHolder.Callback {

    private final static String TAG = "MyMap";

    /**
     * Maximum gap in milliseconds between the event times of two ACTION_DOWN events for the second
     * press to count as a double tap and zoom in.
     */
    private final static long DOUBLE_CLICK_TIME_SPACE = 300;

    float downX = 0f;           //手指按下时坐标
    float downY = 0f;

    float upX = 0f;             //手指松开时的坐标
    float upY = 0f;

    /**
     * Stroke paint for partition outlines; its color and style are set again each time draw uses
     * it.
     */
    private Paint rectPaint;
    /**
     * Translucent black fill that dims everything outside the selected partition.
     */
    private Paint backgroundPaint;
    /**
     * Set to DRAG on a single-finger press and to ZOOM once a second finger lands more than 10 px
     * away, then back to NONE when a secondary finger lifts; ACTION_MOVE dispatches on it.
     */
    private Status mStatus = Status.NONE; // 初始状态
    private float mCurrentScale;         // 当前缩放比例

    /**
     * Set to four times the fit scale, so the bitmap can be magnified at most 4x beyond its fitted
     * size.
     */
    private float mCurrentScaleMax;      // 最大缩放比例
    private float mCurrentScaleMin;      // 最小缩放比例 (根据图片宽高适配屏幕得到)
    /**
     * Draws both the bitmap and the mark circles, so its color is whatever the last mark set.
     */
    private Paint mPaint;
    private Bitmap mBitmap; // 要在屏幕上缩放显示的位图

    /**
     * In screen pixels; every clamp in drag and zoom compares edges computed as mapCenter plus or
     * minus half the scaled bitmap size against 0 and the window size.
     */
    private PointF mapCenter; // 图片中心点
    private PointF mStartPoint;
    /**
     * oldRate and oldDist are captured on ACTION_POINTER_DOWN so zoomAction scales relative to the
     * start of the pinch instead of compounding on every move.
     */
    private float oldRate = 1f;  // 前一个缩放比例
    private float oldDist = 1f;  // 前一个位置触屏点距离
    private float windowWidth;   // 屏幕宽度
    private float windowHeight;  // 屏幕高度

    /**
     * Chooses which edges the zoom-out clamps keep flush with the window: wide images are clamped
     * on the left or right and at the top, tall ones at the top or bottom and on the left.
     */
    private boolean isWide = true; // 图片宽大于高时为 true

    /**
     * Per-move pan delta, only meaningful inside drag.
     */
    private float offsetX; // 图片相对屏幕的偏移

    private float offsetY;

    /**
     * Replaced by 7 dp in init; used as the mark circle radius, and twice it is the half-width of
     * the square a tap must land in to hit a mark.
     */
    private float radiusSize = 20;

    /**
     * Notified with the new mark's image coordinates when a mark is added outside the restricted
     * explore mode.
     */
    private FinishMarkClickListener finishiMarkListener;
    /**
     * Notified with the whole point list after each point added in explore mode.
     */
    private FinishMoreMarkListener finishMoreMarkListener;

    //分区列表
    private List<PartitionListEntity> mPartitionList;

    //点列表
    private List<Point> pointList = new ArrayList<>();

    private Context mContext;

    /**
     * Copy-on-write, so cleanPoint can remove marks while iterating and draw can iterate while
     * taps add marks.
     */
    private List<MarkObject> markList = new CopyOnWriteArrayList<>();

    /**
     * Event time of the previous ACTION_DOWN, updated on every press.
     */
    private long lastClickTime;

    //图片宽度
    private int outWidth;
    //图片高度
    private int outHeight;
    /**
     * When non-empty, the room has passed review; clickAction then refuses to add marks and shows
     * a toast.
     */
    private String mReviewDate;

    //positionId
    private String inputPositionId;
    /**
     * Partition containing the most recent new-mark tap, reset to null on each such tap.
     */
    private String positionId;

    /**
     * Only the value "1" switches on the restricted mode, in which new marks and highlighting are
     * limited to the partition in inputPositionId.
     */
    private String explore;

    /**
     * Read in surfaceCreated; it must be set before the surface exists for the bitmap and
     * outWidth/outHeight to be loaded.
     */
    private String imageLocalPath;


    /**
     * Stores the externally selected partition, not the tapped one held in positionId.
     */
    public void setPositionId(String positionId) {
        this.inputPositionId = positionId;
    }

    public void setExplore(String explore) {
        this.explore = explore;
    }

    public interface FinishMarkClickListener {
        /**
         * imageX and imageY are in the image coordinate space of outWidth/outHeight; positionId is
         * null when the tap fell outside every partition.
         */
        void onFinishMarkClick(int imageX, int imageY,String positionId);
    }

    public interface FinishMoreMarkListener {
        /**
         * Receives the view's own pointList field, so the listener sees later additions and
         * removals.
         */
        void onFinishMoreMarkClick(List<Point> points,String positionId);
    }

    public MyMap(Context context) {
        super(context);
        init(context);
    }

    public MyMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyMap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Registers this view for surface callbacks, which is what starts decoding and the first draw.
     */
    private void init(Context context) {
        mContext = context;
        // 添加回调
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        // 创建画笔
        mPaint = new Paint();
        // 设置画笔的颜色
        mPaint.setColor(getResources().getColor(R.color.distribute_leaflets_color));
        mPaint.setAntiAlias(true);

        rectPaint = new Paint();
        mStartPoint = new PointF();
        mapCenter = new PointF();
        backgroundPaint = new Paint();
        radiusSize = ViewUtils.dip2px(getContext(), 7f);
    }

    /**
     * Adds only to pointList; no mark is created and nothing is redrawn.
     */
    public void addPoint(Point point) {
        pointList.add(point);
    }

    public List<Point> getPointList(){
        return  pointList;
    }



    /**
     * Replaces the bitmap without touching outWidth/outHeight, and surfaceCreated overwrites it
     * whenever imageLocalPath is set.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }

    /**
     * Fits the whole bitmap inside the surface: the smaller of the two axis ratios becomes the
     * minimum and starting scale. For a 2000x1000 bitmap on a 1080x1920 surface, min(1.92, 0.54)
     * gives 0.54, the maximum becomes 2.16 and the center lands at (540, 270), flush top-left. A
     * 1000x2000 bitmap on the same surface gives 0.96, a 960 px wide image and a center of (540,
     * 960), centered horizontally with 60 px margins. Does nothing without a bitmap, leaving the
     * window size at zero.
     */
    private void initDimension(int width, int height) {
        if (mBitmap != null) {
            windowWidth = width;
            windowHeight = height;
            mCurrentScaleMin = Math.min(windowHeight / mBitmap.getHeight(), windowWidth / mBitmap.getWidth());
            mCurrentScale = mCurrentScaleMin;
            mCurrentScaleMax = mCurrentScaleMin * 4;
            if (mBitmap.getWidth() > mBitmap.getHeight()) {
                isWide = true;
                mapCenter.set(mBitmap.getWidth() * mCurrentScale / 2, mBitmap.getHeight()
                        * mCurrentScale / 2);
            } else {
                mapCenter.set(mBitmap.getWidth() * mCurrentScale / 2 + (windowWidth - mBitmap.getWidth()
                        * mCurrentScale) / 2, mBitmap.getHeight() * mCurrentScale / 2);
                isWide = false;
            }
            L.d(TAG, "setBitmap height:" + mBitmap.getHeight() + ", width:" +mBitmap.getWidth() +
                    ", windowHeight:" + windowHeight + ", windowWidth:" + windowWidth);
            L.d(TAG, "setBitmap mCurrentScale:" + mCurrentScale + ", mapCenter:" + mapCenter);
        }
    }

    public void setPartitionList(List<PartitionListEntity> mPartitionList) {
        this.mPartitionList = mPartitionList;
    }

    /***
     * 添加标记
     */
    public void addMark(MarkObject mark) {
        // Does not redraw; the mark appears on the next draw.
        markList.add(mark);
    }


    /**
     * 清楚所有标记
     */
    public void cleanMark() {
        // Does not redraw either.
        markList.clear();
    }



    /**
     * 清楚最后一次标记
     */
    public void cleanPoint() {

        // A single remaining point is never removed, so at least one point stays.
        if (pointList == null || pointList.size() <= 0 || pointList.size() == 1) {
            return;
        }

        Point point = pointList.get(pointList.size() - 1);

        int x = point.getX();

        int y = point.getY();

        // Removes each mark at exactly the last point's coordinates and redraws after each
        // removal; the copy-on-write list keeps this loop's iteration valid while it removes.
        for (MarkObject mark : markList) {
            if (mark.getX() == x && mark.getY() == y) {
                markList.remove(mark);
                pointList.remove(point);
                draw();
            }
        }
    }


    public void remove(MarkObject mark) {
        markList.remove(mark);
    }


    /**
     * Scales about the current mapCenter without re-clamping edges, so the image grows around its
     * on-screen center, up to mCurrentScaleMax.
     */
    public void zoomIn() {
        mCurrentScale = mCurrentScale * 1.5f;
        if (mCurrentScale > mCurrentScaleMax) {
            mCurrentScale = mCurrentScaleMax;
        }
        draw();
    }

    /**
     * Divides the scale by 1.5 down to the fit scale, then pulls any edge that has moved inside
     * the window back to the window border so no gap opens on that side.
     */
    public void zoomOut() {
        mCurrentScale = mCurrentScale / 1.5f;
        if (mCurrentScale < mCurrentScaleMin) {
            mCurrentScale = mCurrentScaleMin;
        }
        if (isWide) {
            if (mapCenter.x - mBitmap.getWidth() * mCurrentScale / 2 > 0) { // 靠左
                mapCenter.x = mBitmap.getWidth() * mCurrentScale / 2;
            } else if (mapCenter.x + mBitmap.getWidth() * mCurrentScale / 2 < windowWidth) { // 靠右
                mapCenter.x = windowWidth - mBitmap.getWidth() * mCurrentScale / 2;
            }
            if (mapCenter.y - mBitmap.getHeight() * mCurrentScale / 2 > 0) { // 靠上
                mapCenter.y = mBitmap.getHeight() * mCurrentScale / 2;
            }
        } else {
            if (mapCenter.y - mBitmap.getHeight() * mCurrentScale / 2 > 0) { // 靠上
                mapCenter.y = mBitmap.getHeight() * mCurrentScale / 2;
            } else if (mapCenter.y + mBitmap.getHeight() * mCurrentScale / 2 < windowHeight) { // 靠下
                mapCenter.y = windowHeight - mBitmap.getHeight() * mCurrentScale / 2;
            }
            if (mapCenter.x - mBitmap.getWidth() * mCurrentScale / 2 > 0) { // 靠左
                mapCenter.x = mBitmap.getWidth() * mCurrentScale / 2;
            }
        }
        draw();
    }

    public void setReviewDate(String mReviewDate) {
        this.mReviewDate = mReviewDate;
    }

    /**
     * Pans by the distance since the previous move event. An axis's whole step is dropped when it
     * would pull that edge of the bitmap inside the window; with the left edge at -5 and a +10
     * step the new left edge would be 5, so offsetX becomes 0 and the image stays at -5.
     */
    private void drag(MotionEvent event) {
        PointF mMidPoint = new PointF();

        mMidPoint.set(event.getX(), event.getY());
        offsetX = mMidPoint.x - mStartPoint.x;
        offsetY = mMidPoint.y - mStartPoint.y;

        if (offsetX > 0
                && mapCenter.x + offsetX - mBitmap.getWidth() * mCurrentScale / 2 > 0) { // 靠左
            offsetX = 0;
        }
        if (offsetX < 0
                && mapCenter.x + offsetX + mBitmap.getWidth() * mCurrentScale / 2 < windowWidth) { // 靠右
            offsetX = 0;
        }
        if (offsetY > 0
                && mapCenter.y + offsetY - mBitmap.getHeight() * mCurrentScale / 2 > 0) { // 靠上
            offsetY = 0;
        }
        if (offsetY < 0
                && mapCenter.y + offsetY + mBitmap.getHeight() * mCurrentScale / 2 < windowHeight) { // 靠下
            offsetY = 0;
        }
        mapCenter.x += offsetX;
        mapCenter.y += offsetY;
        draw();
        // Moving the anchor to this point keeps the next delta incremental.
        mStartPoint = mMidPoint;
    }


    /**
     * Two fingers 10 px apart or closer are ignored for scaling, but the view still redraws.
     */
    private void zoomAction(MotionEvent event) {
        float nowDist = spacing(event);
        if (nowDist > 10f) {
            float oldScale = mCurrentScale;
            // The scale is relative to the scale and the finger distance when this pinch began.
            mCurrentScale = oldRate * (nowDist / oldDist);
            // With oldRate 0.54, oldDist 200 and nowDist 300 the new scale is 0.81, then clamped
            // to the min/max range.
            if (mCurrentScale < mCurrentScaleMin) {
                mCurrentScale = mCurrentScaleMin;
            } else if (mCurrentScale > mCurrentScaleMax) {
                mCurrentScale = mCurrentScaleMax;
            }
            // Edges are only re-clamped when shrinking; growing leaves mapCenter where it was.
            if (mCurrentScale < oldScale) {
                if (isWide) {
                    if (mapCenter.x - mBitmap.getWidth() * mCurrentScale / 2 > 0) { // 靠左
                        mapCenter.x = mBitmap.getWidth() * mCurrentScale / 2;
                    } else if (mapCenter.x + mBitmap.getWidth() * mCurrentScale / 2 < windowWidth) { // 靠右
                        mapCenter.x = windowWidth - mBitmap.getWidth() * mCurrentScale / 2;
                    }
                    if (mapCenter.y - mBitmap.getHeight() * mCurrentScale / 2 > 0) { // 靠上
                        mapCenter.y = mBitmap.getHeight() * mCurrentScale / 2;
                    }
                } else {
                    if (mapCenter.y - mBitmap.getHeight() * mCurrentScale / 2 > 0) { // 靠上
                        mapCenter.y = mBitmap.getHeight() * mCurrentScale / 2;
                    } else if (mapCenter.y + mBitmap.getHeight() * mCurrentScale / 2 < windowHeight) { // 靠下
                        mapCenter.y = windowHeight - mBitmap.getHeight() * mCurrentScale / 2;
                    }
                    // At the fit scale a tall image is recentered horizontally, matching the
                    // layout from initDimension.
                    if (mCurrentScale == mCurrentScaleMin) {
                        mapCenter.set(mBitmap.getWidth() * mCurrentScale / 2
                                        + (windowWidth - mBitmap.getWidth() * mCurrentScale) / 2,
                                mBitmap.getHeight() * mCurrentScale / 2);
                    }
                }
            }
        }
        draw();
    }

    //当前图片四个坐标 是否包含在点击的范围内
    private boolean isValidRect(MotionEvent event) {
        // The comparisons below are strict, so a touch exactly on an edge of the drawn bitmap
        // counts as outside.
        if (mBitmap == null) {
            return false;
        }

        float currentBitmapLx = mapCenter.x - mBitmap.getWidth() * mCurrentScale * 0.5f;

        float currentBitmapRx = mapCenter.x + mBitmap.getWidth() * mCurrentScale * 0.5f;

        float currentBitmapT = mapCenter.y - mBitmap.getHeight() * mCurrentScale * 0.5f;

        float currentBitmapB = mapCenter.y + mBitmap.getHeight() * mCurrentScale * 0.5f;

        if (event.getX() > currentBitmapLx &&
                event.getX() < currentBitmapRx &&
                event.getY() > currentBitmapT &&
                event.getY() < currentBitmapB) {
            return true;
        }

        return false;
    }

    /**
     * Runs for a still tap. Existing marks are tested first, and only when none is hit does it try
     * to add a new one.
     */
    private void clickAction(MotionEvent event) {
        Log.d(TAG, "clickAction, event:" + event);
        if (!isValidRect(event)) {
            return;
        }

        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        //查询位置，是否先给记录相关的标记点
        boolean showTempMark = true;

        for (MarkObject mark : markList) {
            float x = mark.getX();
            float y = mark.getY();
            // Marks are stored in image coordinates, so dividing by outWidth/outHeight yields the
            // 0..1 fraction that convertToScreenX/Y expect.
            int screenX = (int) convertToScreenX(x / outWidth);
            int screenY = (int) convertToScreenY(y / outHeight);
            // The hit area is a square of side 4 * radiusSize around the circle center, larger
            // than the drawn circle.
            if ((screenX - radiusSize * 2 < eventX) && (screenX + radiusSize * 2 > eventX)) {
                if ((screenY + radiusSize * 2 > eventY) && (screenY - radiusSize * 2) < eventY) {
                    if (null != mark.getMarkListener()) {
                        // In explore mode a hit on a mark outside the selected partition fires
                        // nothing but still consumes the tap, so no new mark is added.
                        if (!TextUtils.isEmpty(inputPositionId) && ("1".equals(explore))) {
                            if (inputPositionId.equals(mark.getPositionId())) {
                                mark.getMarkListener().onMarkClick((int) x, (int) y);
                            }
                        }else {
                            mark.getMarkListener().onMarkClick((int) x, (int) y);
                        }
                    }
                    showTempMark = false;
                    // Only the first hit mark in list order is handled.
                    break;
                }
            }
        }

        if (showTempMark) {
            //当前房间已复查通过时，不允许任何的新增操作
            if (!TextUtils.isEmpty(mReviewDate)) {
                Toast.makeText(getContext(), "当前房间已复查通过，不允许新增问题", Toast.LENGTH_SHORT).show();
                return;
            }

            MarkObject markObject = new MarkObject();
            positionId = null;

            // x and y are the negated screen coordinates of the bitmap's top-left corner, so downX
            // + x is the press position measured from the image's left edge. With the left edge at
            // 100, a scaled width of 1000, outWidth 4000 and downX 350, imageX is (350 - 100) /
            // 1000 * 4000 = 1000.
            float x = (float) (((mBitmap.getWidth() * mCurrentScale) * 0.5 - mapCenter.x));

            float y = (float) ((mBitmap.getHeight() * mCurrentScale) * 0.5 - mapCenter.y);

            int imageX = (int) (outWidth * (downX + x) / (mBitmap.getWidth() * mCurrentScale));

            int imageY = (int) (outHeight * (downY + y) / (mBitmap.getHeight() * mCurrentScale));

            // A partition's size is in image pixels; multiplying the bitmap size by its share of
            // outWidth/outHeight and then by the scale gives its screen size, the same formula
            // draw uses for the outlines.
            if (mPartitionList != null && mPartitionList.size() > 0) {

                int length = mPartitionList.size();

                for (int i = 0; i < length; i++) {
                    PartitionListEntity partitionListEntity = mPartitionList.get(i);
                    int itemX = partitionListEntity.getX();
                    int itemY = partitionListEntity.getY();

                    float width = mBitmap.getWidth() * ((partitionListEntity.getWidth() * 1.0f) / outWidth);
                    float height = mBitmap.getHeight() * ((partitionListEntity.getHeigth() * 1.0f) / outHeight);

                    int screenX = (int) convertToScreenX(itemX / (float) outWidth);
                    int screenY = (int) convertToScreenY(itemY / (float) outHeight);

                    if ((eventX > screenX) && (eventX < (screenX + mCurrentScale * width))
                            && (eventY > screenY)
                            && (eventY < (screenY + mCurrentScale * height))) {
                        // There is no break, so with overlapping partitions the last matching one
                        // in the list wins.
                        positionId = mPartitionList.get(i).getPositionId();
                    }
                }
            }
            //问题整改新增走这
            if (!TextUtils.isEmpty(inputPositionId) && ("1".equals(explore))) {
                // Taps outside the selected partition add nothing and notify no one.
                if (inputPositionId.equals(positionId)){
                    Point mPoint = new Point();
                    mPoint.setX(imageX);
                    mPoint.setY(imageY);

                    markObject.setX(imageX);
                    markObject.setY(imageY);
                    markObject.setPositionId(positionId);

                    pointList.add(mPoint);
                    addMark(markObject);

                    draw();

                    // The callback is skipped while mStatus is ZOOM; the mark and point have
                    // already been added either way.
                    if (mStatus != MyMap.Status.ZOOM) {
                        if (null != finishMoreMarkListener) {
                            finishMoreMarkListener.onFinishMoreMarkClick(pointList, inputPositionId);
                        }
                    }
                }

            }
            //问题录入走这条路
            else {
                markObject.setX(imageX);
                markObject.setY(imageY);
                markObject.setPositionId(positionId);
                // Added straight to the list without a redraw; the mark shows on the next draw.
                markList.add(markObject);

                //不是缩放才可以增加标记
                if (mStatus != MyMap.Status.ZOOM) {
                    if (null != finishiMarkListener) {
                        finishiMarkListener.onFinishMarkClick(imageX, imageY,positionId);
                    }
                }
            }
        }
    }

    // 计算两个触摸点之间的距离
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1 only, so it must run with at least two pointers down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Locks the surface canvas, paints the bitmap, marks, partition outlines and the optional
     * dimming layer, then posts it. lockCanvas returns null before the surface exists, and a
     * locked canvas must still be unlocked when there is no bitmap, hence the early branch.
     */
    public void draw() {
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null || mBitmap == null) {
            if (canvas != null) {
                getHolder().unlockCanvasAndPost(canvas);
            }
            return;
        }
        canvas.drawColor(Color.WHITE);


        if (mBitmap != null && mCurrentScale > 0) {
            // Scaling about the bitmap's own center and then translating moves that center to
            // mapCenter. With a 2000x1000 bitmap at 0.54 and mapCenter (540, 270), the center
            // (1000, 500) stays fixed under the scale, and the translate by (-460, -230) puts it
            // at (540, 270).
            Matrix m = new Matrix();
            m.setScale(mCurrentScale, mCurrentScale, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2);//防止缩放后图片的偏移
            m.postTranslate(mapCenter.x - mBitmap.getWidth() / 2, mapCenter.y - mBitmap.getHeight() / 2);
            canvas.drawBitmap(mBitmap, m, mPaint);

            //--在图片点上画点
            if (markList != null && markList.size() > 0) {
                L.d(TAG, "draw marklist:" + markList);
                for (MarkObject mark : markList) {
                    float x = mark.getX();
                    float y = mark.getY();

                    if (mBitmap != null) {
                        float screenX = convertToScreenX(x / outWidth);
                        float screenY = convertToScreenY(y / outHeight);

                        // Statuses matching none of these keep whatever color mPaint held last.
                        if ("待整改".equals(mark.getStatus())) {
                            mPaint.setColor(getResources().getColor(R.color.stay_rectification_color));
                        } else if ("已作废".equals(mark.getStatus())) {
                            mPaint.setColor(getResources().getColor(R.color.to_void_color));
                        } else if ("非正常关闭".equals(mark.getStatus())) {
                            mPaint.setColor(getResources().getColor(R.color.not_normal_close_color));
                        } else if ("已整改".equals(mark.getStatus())) {
                            mPaint.setColor(getResources().getColor(R.color.has_rectification_color));
                        } else if ("已通过".equals(mark.getStatus())) {
                            mPaint.setColor(getResources().getColor(R.color.has_through_color));
                        } else if ("待派单".equals(mark.getStatus()) || "被退回".equals(mark.getStatus())) {
                            mPaint.setColor(getResources().getColor(R.color.distribute_leaflets_color));
                        }

                        canvas.drawCircle(screenX, screenY, radiusSize, mPaint);
                    }
                }
            }

            //画图筛子
            if (mPartitionList != null && mPartitionList.size() > 0) {
                L.v(TAG, "drawPartition start");
                for (PartitionListEntity partitionListEntity : mPartitionList) {
                    int x = partitionListEntity.getX();
                    int y = partitionListEntity.getY();

                    // Negative y is clamped to 0 here for drawing only; x is not clamped, and
                    // clickAction uses the raw y.
                    if (y < 0) {
                        y = 0;
                    }

                    float width = mBitmap.getWidth() * ((partitionListEntity.getWidth() * 1.0f) / outWidth);
                    float height = mBitmap.getHeight() * ((partitionListEntity.getHeigth() * 1.0f) / outHeight);

                    L.d(TAG, "bmWidth:" + mBitmap.getWidth() + ",bmHeight:" + mBitmap.getHeight() + ",x:" + x + ", y:" + y +
                            ", width:" + width + ", height:" + height + ", mCurrentScale:" + mCurrentScale);
                    if (mBitmap != null) {
                        float screenX = convertToScreenX(x / (float) outWidth);
                        float screenY = convertToScreenY(y / (float) outHeight);
                        L.e(TAG, "screenX:" + screenX + ", screenY:" + screenY);

                        rectPaint.setColor(getResources().getColor(R.color.stay_rectification_color));
                        rectPaint.setStyle(Paint.Style.STROKE);

                        canvas.drawRect(screenX, screenY, (screenX + mCurrentScale * width),
                                (mCurrentScale * height) + screenY, rectPaint);
                    }
                }
                L.v(TAG, "drawPartition end");
            }

            // The literal string "null" is treated like an empty id.
            if (!TextUtils.isEmpty(inputPositionId) && !("null".equals(inputPositionId)) && ("1".equals(explore))){
                backgroundPaint.setColor(Color.BLACK);
                backgroundPaint.setStyle(Paint.Style.FILL);
                // An alpha of 90 out of 255 leaves the dimming partly transparent.
                backgroundPaint.setAlpha(90);
                if (mPartitionList != null && mPartitionList.size() > 0) {
                    for (PartitionListEntity partitionListEntity : mPartitionList) {
                        if (partitionListEntity.getPositionId().equals(inputPositionId)) {
                            int x = partitionListEntity.getX();
                            int y = partitionListEntity.getY();
                            float width = mBitmap.getWidth() * ((partitionListEntity.getWidth() * 1.0f) / outWidth);
                            float height = mBitmap.getHeight() * ((partitionListEntity.getHeigth() * 1.0f) / outHeight);
                            if (mBitmap != null) {
                                float screenX = convertToScreenX(x / (float) outWidth);
                                float screenY = convertToScreenY(y / (float) outHeight);

                                rectPaint.setColor(Color.WHITE);
                                rectPaint.setStyle(Paint.Style.STROKE);
                                rectPaint.setAlpha(155);
                                canvas.drawRect(screenX, screenY, (screenX + mCurrentScale * width),
                                        (mCurrentScale * height) + screenY, rectPaint);

                                // Clipping out each selected partition rectangle means the later
                                // drawPaint darkens everything except those areas; the clip stays
                                // in effect for the rest of this frame.
                                Path path = new Path();
                                path.addRect(screenX, screenY, screenX + mCurrentScale * width,
                                        screenY + mCurrentScale * height, Path.Direction.CW);
                                rectPaint.setColor(Color.RED);
                                canvas.clipPath(path, Region.Op.DIFFERENCE);
                            }
                        }
                    }
                    canvas.drawPaint(backgroundPaint);
                } else {
                    // With no partitions the whole canvas is dimmed.
                    canvas.drawPaint(backgroundPaint);
                }
            }
        }
        if (canvas != null) {
            getHolder().unlockCanvasAndPost(canvas); // 提交并解锁绘图
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index so secondary-pointer actions match their constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                downX = event.getX();
                downY = event.getY();

                // A double tap zooms in instead of starting a drag, so mStatus and mStartPoint
                // keep their previous values.
                if (mBitmap != null && event.getPointerCount() == 1) {
                    // 两次按下间隔过短视为双击放大
                    long time = event.getEventTime() - lastClickTime;
                    if (time < DOUBLE_CLICK_TIME_SPACE) {
                        zoomIn();
                    } else {
                        mStartPoint.set(event.getX(), event.getY());
                        mStatus = Status.DRAG;
                    }
                }
                // Recorded on every press, so three quick presses give two zoom-ins.
                lastClickTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                if (mBitmap != null) {
                    upX = event.getX();
                    upY = event.getY();
                    // Counts as a tap when the finger moved no more than 2 px on both axes.
                    if (Math.abs(upX - downX) <= 2f && Math.abs(upY - downY) <= 2f) {
                        // This also runs for the second press of a double tap when the finger
                        // stays still.
                        clickAction(event);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mBitmap != null) {
                    if (mStatus == Status.DRAG) { // 单点触摸移动 拖动操作
                        drag(event);
                    } else if (mStatus == Status.ZOOM) {
                        zoomAction(event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Captures the starting scale and finger gap only when the fingers are more than
                // 10 px apart; otherwise mStatus stays as it was.
                float distance = spacing(event);
                // 判断是否超过阈值 开始缩放
                if (distance > 10f) {
                    mStatus = Status.ZOOM;
                    oldRate = mCurrentScale;
                    oldDist = distance;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Ends the pinch and stops the remaining finger from dragging.
                oldRate = mCurrentScale;
                mStatus = Status.NONE;
                break;
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Decodes synchronously in the callback; outWidth/outHeight come from the decoded entity
        // and define the image coordinate space that marks and partitions use.
        L.i(TAG, "surfaceCreated");
        if (!TextUtils.isEmpty(imageLocalPath)) {
            long start = System.currentTimeMillis();

            MBitmapUtils.BitmapEntity bitmapEntity = MBitmapUtils.decodeFileEntity(imageLocalPath);

            mBitmap = bitmapEntity.bitmap;
            outWidth = bitmapEntity.outWidth;
            outHeight = bitmapEntity.outHeight;
            L.e(TAG, "outWidth:" + outWidth + ", outHeight:" + outHeight);

            L.d(TAG, "decodeFile used time:" + (System.currentTimeMillis() - start) + "ms");

            // A file that fails to decode is deleted, so a later attempt finds no file.
            if (mBitmap == null) {
                File file = new File(imageLocalPath);
                file.delete();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs on every size change, so each call refits the scale and mapCenter and discards the
        // user's pan and zoom.
        L.i(TAG, "surfaceChanged width:" + width + ", height:" + height);
        initDimension(width, height);
        draw(); // 首次进入主动调用surfaceChanged 初始化绘图
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, draw returns early until a bitmap is set again.
        L.i(TAG, "surfaceDestroyed");
        recycleBitmap();
    }

    public void recycleBitmap() {
        // An already recycled bitmap is left referenced; otherwise the bitmap is recycled and the
        // field cleared.
        if (null != mBitmap) {
            if (mBitmap == null || !mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
    }

    public void setFinishMoreMarkListener(FinishMoreMarkListener mFinishMoreMarkListener) {
        this.finishMoreMarkListener = mFinishMoreMarkListener;
    }

    public void setFinishMarkClickListener(FinishMarkClickListener mFinishMarkListener) {
        this.finishiMarkListener = mFinishMarkListener;
    }

    private enum Status {
        NONE, ZOOM, DRAG
    }

    /**
     * 地图区域内的 x 坐标转化为屏幕坐标系中的 x 坐标
     *
     * @param mapX 地图区域内的相对 x 坐标
     */
    public float convertToScreenX(float mapX) {
        // Adds mapX times the scaled width to the bitmap's left edge on screen. With mapCenter.x
        // 540, width 2000 and scale 0.54 the left edge is 0, so mapX 0.5 gives 540.
        return mapCenter.x - mBitmap.getWidth() * mCurrentScale / 2 + mBitmap.getWidth() * mapX * mCurrentScale;
    }

    /**
     * 地图区域内的 y 坐标转化为屏幕坐标系中的 y 坐标
     *
     * @param mapY 地图区域内的相对 y 坐标
     */
    public float convertToScreenY(float mapY) {
        // Same mapping vertically, measured from the bitmap's top edge on screen.
        return mapCenter.y - mBitmap.getHeight() * mCurrentScale / 2 + mBitmap.getHeight() * mapY * mCurrentScale;
    }

}
