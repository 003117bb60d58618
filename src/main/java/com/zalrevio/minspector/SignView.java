/*
 * Touches write into the PathData set through setPathData. Each press starts a new SerPath, and
 * press, move and release each add a point to the last stroke. onDraw and getBitmap both paint
 * white and then join every stroke's points with straight lines, so the screen and the exported
 * image match. getBitmap keeps a single bitmap and recycles the previous one on every call.
 */
package com.zalrevio.minspector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalrevio.L;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** 手写签名板：笔画存入PathData，白底黑字 */
public class SignView extends View {
	private static final String TAG = "SignView";
	private PathData mPathData;
	private Paint mPaint;
	private Bitmap mBitmap;

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(6);
	}

	public void setPathData(PathData pathData) {
		mPathData = pathData;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without data the first touch is refused, so the view receives no later events of that
		// gesture.
		if (mPathData == null) {
			return false;
		}
		List<SerPath> paths = mPathData.getPaths();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				paths.add(new SerPath());
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				break;
			// Other actions, such as cancel or a second finger, are taken but add no point.
			default:
				return true;
		}
		// The press above has already added the stroke that this point joins.
		paths.get(paths.size() - 1).mPoints.add(new SerPoint(event.getX(), event.getY()));
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		drawPaths(canvas);
	}

	private void drawPaths(Canvas canvas) {
		if (mPathData == null) {
			return;
		}
		for (SerPath serPath : mPathData.getPaths()) {
			List<SerPoint> points = serPath.mPoints;
			// A stroke with no points is skipped, so moveTo is never called on an empty list.
			if (points.isEmpty()) {
				continue;
			}
			Path path = new Path();
			path.moveTo(points.get(0).x, points.get(0).y);
			for (int i = 1; i < points.size(); i++) {
				path.lineTo(points.get(i).x, points.get(i).y);
			}
			canvas.drawPath(path, mPaint);
		}
	}

	/** 把签名画到一张与控件同样大小的图片上 */
	public Bitmap getBitmap() {
		// Before layout the size is 0, and a bitmap cannot be created at that size.
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		// The bitmap from any earlier call becomes unusable here, so callers must be done with it
		// before calling again.
		recycleBitmap();
		mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmap);
		canvas.drawColor(Color.WHITE);
		drawPaths(canvas);
		return mBitmap;
	}

	public void savePicByPNG(Bitmap bitmap, String path) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			// Failures are only logged; the caller gets no sign that the file was not written.
			L.e(TAG, "savePicByPNG", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					L.e(TAG, "IOException", e);
				}
			}
		}
	}

	public void recycleBitmap() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	/** 清空所有笔画 */
	public void redo() {
		if (mPathData != null) {
			mPathData.getPaths().clear();
			invalidate();
		}
	}

	/** 撤销最后一笔 */
	public void undo() {
		if (mPathData != null && mPathData.getPaths().size() > 0) {
			List<SerPath> paths = mPathData.getPaths();
			paths.remove(paths.size() - 1);
			invalidate();
		}
	}
}
