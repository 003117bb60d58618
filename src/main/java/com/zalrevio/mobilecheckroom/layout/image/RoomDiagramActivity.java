/*
 * Shows a room's floor-plan image with problem marks on it, and lets the user filter those marks
 * by status, position and top-level check item through drop-down popups above the plan. Extras
 * from the launching Intent feed the lists, the marks and an optional first point. The chosen
 * filter is saved under operateKey and restored on the next open. The image comes from a local
 * file, or is downloaded with OkHttp; the result reaches the main thread through mHandler and is
 * recorded in the local database. Every exit path (back, list button, confirm, mark tap) returns
 * RESULT_OK with extras that tell the caller what happened.
 */
package com.zalrevio.mobilecheckroom.layout.image;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrevio.L;
import com.zalrevio.MActivity;
import com.zalrevio.MHandler;
import com.zalrevio.exception.NoSdcardException;
import com.zalrevio.mobilecheckroom.R;
import com.zalrevio.mobilecheckroom.db.DbTools;
import com.zalrevio.mobilecheckroom.db.MSqlBuilder;
import com.zalrevio.mobilecheckroom.db.MStatement;
import com.zalrevio.mobilecheckroom.entity.Position;
import com.zalrevio.mobilecheckroom.entity.PositionCheckItem;
import com.zalrevio.mobilecheckroom.http.NetWorkUtil;
import com.zalrevio.mobilecheckroom.http.OkHttpUtil;
import com.zalrevio.mobilecheckroom.logical.DiagramOperateCache;
import com.zalrevio.mobilecheckroom.model.MarkObject;
import com.zalrevio.mobilecheckroom.model.PartitionListEntity;
import com.zalrevio.mobilecheckroom.model.Point;
import com.zalrevio.mobilecheckroom.model.ProblemEntity;
import com.zalrevio.mobilecheckroom.model.RoomEntity;
import com.zalrevio.mobilecheckroom.util.SpfUtil;
import com.zalrevio.util.StorageUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * <p>
 * 说明 : 平面图
 * </p>
 */

@SuppressLint("SetJavaScriptEnabled")
public class RoomDiagramActivity extends MActivity implements MHandler.MHandlerListener {

	/**
	 * Log tag used by every L.d/L.e call in this class.
	 */
	private static final String TAG = "RoomDiagramActivity";
	/**
	 * Message codes that the download callbacks post to mHandler and that handleMessage switches
	 * on; they only need to differ from each other.
	 */
	private static final int DIAGRAM_DOWNLOAD_FAIL = 34;
	private static final int DIAGRAM_DOWNLOAD_SUCCESS = 35;
	/**
	 * Popup for the tab currently open. Each tab click and each item pick set it back to null, so
	 * showPopWindow always builds a new popup and adapter.
	 */
	private PopupWindow popupWindow;
	private WebView wvStatus;
	private ListView listView;
	private ImageView ivPosition;
	private ImageView ivCheckItem;
	private ImageView ivStatus;

	private TextView tvStatus;
	private TextView tvPosition;
	private TextView tvCheckItem;
	protected TextView tvMore;
	private ProgressBar mProgressBar;

	/**
	 * Positions from the "positionList" extra, with a name-only "全部" entry put at index 0 in
	 * initData; that entry has no id, so picking it clears positionId.
	 */
	private List<Position> positions;
	/**
	 * Holds only the "全部" placeholder; it is the fallback list when a position has no top-level
	 * check items.
	 */
	private List<PositionCheckItem> checkItems;
	/**
	 * List shown in the check-item popup. It starts as the same object as checkItems and is
	 * replaced by query results once a position is chosen or restored from cache.
	 */
	private List<PositionCheckItem> tempCheckItems;
	/**
	 * Marks built from problems with a parseable coordinate, plus the first point if one was
	 * passed; every filter change hands this whole list to LayoutImageFilter.
	 */
	private List<MarkObject> marks = new ArrayList<MarkObject>();
	private StatusItemAdapter statusItemAdapter;
	private PositionItemAdapter positionItemAdapter;
	private CheckItemAdapter checkItemAdapter;
	private LinearLayout ll_category_triangle_status;
	private LinearLayout ll_category_triangle_position;
	private LinearLayout ll_category_triangle_checkItem;
	private LinearLayout llStatus;
	
	protected MyMap sceneMap;
	/**
	 * Labels offered in the status popup, filled in initData; the first one is the default status
	 * whenever none is chosen or cached.
	 */
	protected List<String> status = new ArrayList<String>();
	/** 底部状态，"已整改"等 */
	private String selectStatus = "";
	/** 部位名称 */
	private String selectPosition;
	/** 位置id */
	private String positionId = "";
	/** 检查项名称 */
	private String selectCheckItem;
	/** 顶级检查项Id */
	private String topCheckItemId = "";
	private LinearLayout back;
	protected List<ProblemEntity> problemEntityList;
	protected RoomEntity roomEntity;
	private LinearLayout ll_head;
	/**
	 * Position id from the Intent. It is given to sceneMap, checked against partitionList in
	 * explore mode, and returned on confirm.
	 */
	protected String inputPositionId;
	/**
	 * Read from the "explore" extra; only the value "1" switches the header off and enables the
	 * confirm bar logic in initView.
	 */
	protected String explore;
	private List<PartitionListEntity> partitionList;
	protected View tv_tips;
	private String dbName;
	/**
	 * Bound to the main looper so the OkHttp callbacks, which run off the UI thread, can hand
	 * results to handleMessage on the main thread.
	 */
	private MHandler mHandler = new MHandler(Looper.getMainLooper(), this);
	/**
	 * The "type" extra (default 0); it is passed to LayoutImageFilter as a string.
	 */
	private int diagramType = 0;
	private LinearLayout ll_right_bt;
	private TextView tv_title;
	private View tab_lin;
	private View llConfirm;
	private TextView tvCancel;
	private TextView tvConfirm;
	/**
	 * Key of the saved filter; when it is empty, saveOpCache stores nothing.
	 */
	private String operateKey;
	/**
	 * Optional "firstPoint" extra. It is drawn as a mark in initData and added to the map's point
	 * list in initView.
	 */
	private Point firstPoint;
	/**
	 * Asset page loaded into wvStatus, with the problem data added by ProblemEntity.getUrl or
	 * LayoutImageFilter.showProblemStatus.
	 */
	private static final String LOADURL = "file:///android_asset/problem_type.html";

	/**
	 * Runs on the main thread. A failure hides the spinner and shows the load-failed text in
	 * tvMore. A success passes the saved file path to sceneMap and makes it visible again, because
	 * checkImagePath had set it INVISIBLE before downloading.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DIAGRAM_DOWNLOAD_FAIL:
			// 图片下载失败
			mProgressBar.setVisibility(View.GONE);
			tvMore.setVisibility(View.VISIBLE);
			tvMore.setText(R.string.tip_diagram_load_fail);
			tvMore.setTextColor(getResources().getColor(R.color.to_void_color));
			tv_tips.setVisibility(View.GONE);
			break;

		case DIAGRAM_DOWNLOAD_SUCCESS:
			mProgressBar.setVisibility(View.GONE);
			// Absolute path of the written image, set as msg.obj in onResponse.
			String path = (String) msg.obj;
			sceneMap.setImageLocalPath(path);
			sceneMap.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_diagram_main);
		// The map is looked up before initData because initData calls sceneMap.addMark for the
		// first point.
		sceneMap = (MyMap) findViewById(R.id.sceneMap);
		// The order matters. initView reads roomEntity, explore and partitionList, which initData
		// sets. checkImagePath uses tvMore and mProgressBar, which initView binds. setOpCache
		// needs the bound text views and wvStatus.
		initData();
		initView();
		checkImagePath();
		setOpCache();
	}

	/**
	 * Binds the views, builds the title, sets up explore mode, passes the map its inputs and
	 * registers every click listener. It must run after initData.
	 */
	private void initView() {
		ivStatus = (ImageView) findViewById(R.id.iv_status);
		ivPosition = (ImageView) findViewById(R.id.iv_position);
		ivCheckItem = (ImageView) findViewById(R.id.iv_check_item);
		tab_lin = findViewById(R.id.tab_lin);
		tv_title = (TextView) findViewById(R.id.tv_title);
		StringBuilder builder = new StringBuilder(100);
		String buildingName = roomEntity.getBuildingName();
		String unit = roomEntity.getUnit();
		String roomNo = roomEntity.getRoomNo();
		String title;
		// Title example: building "A", unit "2", room "301" gives "A2单元301"; with an empty unit it
		// gives "A301".
		if (TextUtils.isEmpty(unit)) {
			title = builder.append(buildingName).append(roomNo).toString();
		} else {
			title = builder.append(buildingName).append(unit).append("单元").append(roomNo).toString();
		}
		tv_title.setText(title);
		ll_right_bt = (LinearLayout) findViewById(R.id.ll_right);
		ll_head = (LinearLayout) findViewById(R.id.ll_head);
		wvStatus = (WebView) findViewById(R.id.wv_status);
		llStatus = (LinearLayout) findViewById(R.id.ll_status);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The status strip gets a fixed height of 90 pixels and wraps its width; this replaces the
		// layout's own params.
		lp.height = 90;
		llStatus.setLayoutParams(lp);
		// The status page needs JavaScript; the class-level SuppressLint covers this call.
		wvStatus.getSettings().setJavaScriptEnabled(true);
		tvMore = (TextView) findViewById(R.id.tv_more);
		tv_tips = findViewById(R.id.tv_tips);
		mProgressBar = (ProgressBar) findViewById(R.id.diagram_progress);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		tvPosition = (TextView) findViewById(R.id.tv_position);
		tvCheckItem = (TextView) findViewById(R.id.tv_check_item);
		back = (LinearLayout) findViewById(R.id.ly_left);
		llConfirm = findViewById(R.id.ll_confirm);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvConfirm = (TextView) findViewById(R.id.tv_confirm);
		ll_category_triangle_status = (LinearLayout) findViewById(R.id.ll_category_triangle_status);
		ll_category_triangle_position = (LinearLayout) findViewById(R.id.ll_category_triangle_position);
		ll_category_triangle_checkItem = (LinearLayout) findViewById(R.id.ll_category_triangle_checkItem);
		// 如果explore=1，不显示顶部头部;
		if (!TextUtils.isEmpty(explore) && "1".equals(explore)) {
			ll_head.setVisibility(View.GONE);
			ll_right_bt.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(inputPositionId) && !"null".equals(inputPositionId)) {
				if (partitionList!=null&&partitionList.size()>0) {
					boolean hasDrawPosition = false;
					for (PartitionListEntity partitionListEntity : partitionList) {
						if (partitionListEntity.getPositionId().equals(inputPositionId)) {
							hasDrawPosition = true;
							break;
						}
					}

					if (hasDrawPosition) {
						llConfirm.setVisibility(View.VISIBLE);
						tvMore.setVisibility(View.GONE);
					} else {
						tvMore.setVisibility(View.VISIBLE);
						llConfirm.setVisibility(View.GONE);
					}
				}else {
					tvMore.setVisibility(View.VISIBLE);
				}
			
			}
		}
		// Returns the "goList" extra so the caller can tell this exit apart from the "goBack"
		// exits.
		ll_right_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("goList", "goList");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// After sceneMap.cleanPoint(), when the map reports exactly one point left, the cancel
		// text takes cancel_color; FinishMoreMarkListener applies the same one-point rule.
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sceneMap.cleanPoint();
				if (sceneMap.getPointList().size()==1) {
					tvCancel.setTextColor(getResources().getColor(R.color.cancel_color));
				}
			}
		});
		// Returns the position and the map's point list. The cast needs the list returned by
		// getPointList to be Serializable at runtime, or a ClassCastException is thrown.
		// "is_local" is always 0 on this path.
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Point> pointList = sceneMap.getPointList();
				Intent intent = new Intent();
				intent.putExtra("positionId", inputPositionId);
				intent.putExtra("pointList", (Serializable) pointList);
				intent.putExtra("is_local", 0);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// The map gets its position, first point, explore flag and partitions after the views are
		// bound. firstPoint goes both to the point list here and to the marks in initData.
		sceneMap.setPositionId(inputPositionId);
		if (firstPoint != null) {
			sceneMap.addPoint(firstPoint);
		}
		sceneMap.setExplore(explore);
		sceneMap.setPartitionList(partitionList);
		//第一次进入平面图页面有导航
		createInFirstToast();
		// Called with the map's current points; the cancel text color reflects whether exactly one
		// point remains.
		sceneMap.setFinishMoreMarkListener(new MyMap.FinishMoreMarkListener() {
			@Override
			public void onFinishMoreMarkClick(List<Point> ponts,String positionId) {
				if (ponts.size()==1) {
					tvCancel.setTextColor(getResources().getColor(R.color.cancel_color));
				}else {
					tvCancel.setTextColor(getResources().getColor(R.color.select_font_color));
				}
			}
		});
		// Same result as the hardware back key in onKeyDown.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("goBack", "goBack");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// All three tab listeners drop the old popup and hide tab_lin, then open the popup for
		// their type (0 status, 1 position, 2 check item). tab_lin is shown again on dismiss or on
		// an item pick.
		ll_category_triangle_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow = null;
				}
				tab_lin.setVisibility(View.GONE);
				showPopWindow(ll_category_triangle_status, 0);

			}
		});
		ll_category_triangle_position.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_lin.setVisibility(View.GONE);
				if (popupWindow != null) {
					popupWindow = null;
				}
				showPopWindow(ll_category_triangle_position, 1);

			}
		});
		ll_category_triangle_checkItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_lin.setVisibility(View.GONE);
				if (popupWindow != null) {
					popupWindow = null;
				}
				showPopWindow(ll_category_triangle_checkItem, 2);

			}
		});

	}

	/**
	 * Reads every Intent extra, prepends "全部" entries to the position and check-item lists, and
	 * turns problems into clickable marks. It must run before initView.
	 */
	private void initData() {
		status.add("常用状态");
		status.add("所有状态");
		status.add("待派单");
		status.add("待整改");
		status.add("已整改");
		status.add("已通过");
		status.add("已作废");
		// Extras read here: "type", "dbName", "positionId", "firstPoint", "operateKey",
		// "roomEntity", "problemEntityList", "partitionList", "positionList", then "explore"
		// below.
		diagramType = getIntent().getIntExtra("type", 0);
		dbName = getIntent().getStringExtra("dbName");
		inputPositionId = getIntent().getStringExtra("positionId");
		firstPoint = (Point) getIntent().getSerializableExtra("firstPoint");
		operateKey = getIntent().getStringExtra("operateKey");
		roomEntity = (RoomEntity) getIntent().getSerializableExtra("roomEntity");
		L.d(TAG, "roomEntity:" + roomEntity);
		problemEntityList = (List<ProblemEntity>) getIntent().getSerializableExtra("problemEntityList");
		L.d(TAG, "problemEntityList:" + problemEntityList);
		partitionList = (List<PartitionListEntity>) getIntent().getSerializableExtra("partitionList");
		L.d(TAG, "partitionList:" + partitionList);
		positions = (List<Position>) getIntent().getSerializableExtra("positionList");
		Position position = new Position();
		position.setName("全部");
		positions.add(0, position);

		checkItems = new ArrayList<PositionCheckItem>();
		PositionCheckItem checkItem = new PositionCheckItem();
		checkItem.setItemName("全部");
		checkItems.add(0, checkItem);

		// Alias, not a copy. checkTempCheckItemsIsNull is only called after tempCheckItems has
		// been replaced, so checkItems never gets a second "全部".
		tempCheckItems = checkItems;
		explore = getIntent().getExtras().getString("explore");
		// ProblemEntity相关处理,绘制问题点
		if (problemEntityList != null && problemEntityList.size() > 0) {
			for (ProblemEntity problem : problemEntityList) {
				final MarkObject markObject = new MarkObject();
				String coordinate = problem.getCoordinate();
				if (!TextUtils.isEmpty(coordinate) && !coordinate.equals("null") && coordinate != null) {
					JSONObject coordinateObj;
					try {
						coordinateObj = new JSONObject(coordinate);
						int x = coordinateObj.getInt("x");
						int y = coordinateObj.getInt("y");
						markObject.setX(x);
						markObject.setY(y);
						markObject.setStatus(problem.getStatus());
						markObject.setPositionId(problem.getProblemPositionId());
						markObject.setProblemId(problem.getId());
						markObject.setTopCheckItemId(problem.getProblemTopItemId());
						markObject.setCheckItem(problem.getProblemItemId());
						String operation = problem.getOperation();
						// Only operation "add" marks the problem as local (1); any other value,
						// null included, gives 0. This value is returned as "is_local" when the
						// mark is tapped.
						if ("add".equals(operation)) {
							markObject.setIsLocal(1);// 1本地新增
						} else {
							markObject.setIsLocal(0);
						}
						// Tapping a mark ends the screen and returns the tapped x and y, plus the
						// problem id, local flag and check item id of that mark.
						markObject.setMarkListener(new MarkObject.MarkClickListener() {

							@Override
							public void onMarkClick(int x, int y) {
								
									Intent intent = new Intent();
									intent.putExtra("x", x);
									intent.putExtra("y", y);
									intent.putExtra("problemId", markObject.getProblemId());
									intent.putExtra("is_local", markObject.getIsLocal());
									intent.putExtra("checkItemId", markObject.getCheckItem());
									setResult(RESULT_OK, intent);
									finish();
							}
						});
						marks.add(markObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
		// 绘制传入的初始点
		if (firstPoint != null) {
			MarkObject markObject = new MarkObject();
			markObject.setX(firstPoint.getX());
			markObject.setY(firstPoint.getY());
			markObject.setPositionId(inputPositionId);
			sceneMap.addMark(markObject);
			marks.add(markObject);
		}
		L.d(TAG, "marks:" + marks);

	}

	/**
	 * Shows the guide overlay only while the "isFirst" preference is false. The flag is set right
	 * after inflating, so the guide appears once even if it is never touched.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void createInFirstToast() {
		Boolean isFirst = (Boolean) SpfUtil.getValue(getApplicationContext(), "isFirst", false);
		if (!isFirst) {
			final ViewStub stub = (ViewStub) findViewById(R.id.guideView);
			stub.inflate();
			View layout_guide = findViewById(R.id.layout_guide);
			layout_guide.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					L.d(TAG, "onTouch." + v);
					// After inflation, ViewStub.setVisibility acts on the inflated view, so this
					// hides the guide. Returning true consumes the touch so it does not reach the
					// views below.
					stub.setVisibility(View.GONE);
					return true;
				}
			});
			
			SpfUtil.setValue(getApplicationContext(), "isFirst", true);
		}
	}

	/**
	 * Builds the popup only when popupWindow is null, which every caller ensures. The tapped tab
	 * gets the collapse icon and highlight color, the matching adapter is set, and the popup drops
	 * down under the tab. An item pick updates the filter fields, saves them, and refilters marks
	 * and the status page.
	 */
	private void showPopWindow(View parent, final int type) {
		if (popupWindow == null) {
			// 加载popupWindow的布局文件
			LayoutInflater infalter = LayoutInflater.from(this);// 获取LayoutInflater实例
			View view = infalter.inflate(R.layout.activity_layout_image_popwindow, null);
			listView = (ListView) view.findViewById(R.id.listView);
			ImageView iv_tab_row = (ImageView) view.findViewById(R.id.iv_tab_row);
			switch (type) {
			case 0:
				ivStatus.setBackgroundResource(R.drawable.icon_collapse);
				ivPosition.setBackgroundResource(R.drawable.icon_expansion);
				ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);

				tvStatus.setTextColor(getResources().getColor(R.color.select_font_color));
				tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
				tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));
				iv_tab_row.setBackgroundResource(R.drawable.tab_arrow_l);
				statusItemAdapter = new StatusItemAdapter(this, status);
				listView.setAdapter(statusItemAdapter);
				listView.invalidate();
				break;

			case 1:
				iv_tab_row.setBackgroundResource(R.drawable.tab_arrow_m);
				ivStatus.setBackgroundResource(R.drawable.icon_expansion);
				ivPosition.setBackgroundResource(R.drawable.icon_collapse);
				ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);

				tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
				tvPosition.setTextColor(getResources().getColor(R.color.select_font_color));
				tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));
				positionItemAdapter = new PositionItemAdapter(this, positions);
				listView.setAdapter(positionItemAdapter);
				listView.invalidate();
				break;
			case 2:
				ivStatus.setBackgroundResource(R.drawable.icon_expansion);
				ivPosition.setBackgroundResource(R.drawable.icon_expansion);
				ivCheckItem.setBackgroundResource(R.drawable.icon_collapse);

				tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
				tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
				tvCheckItem.setTextColor(getResources().getColor(R.color.select_font_color));
				iv_tab_row.setBackgroundResource(R.drawable.tab_arrow_r);
				// Either the "全部"-only list or the query results with "全部" put first.
				checkItemAdapter = new CheckItemAdapter(this, tempCheckItems);
				listView.setAdapter(checkItemAdapter);
				listView.invalidate();
				
				break;
			}

			// 创建一个PopuWidow对象
			popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, false);
			// PopuWidow消失时恢复筛选栏样式
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				// Also runs when the user taps outside, so the tab styles are reset even when
				// nothing was picked.
				@Override
				public void onDismiss() {
					ivStatus.setBackgroundResource(R.drawable.icon_expansion);
					ivPosition.setBackgroundResource(R.drawable.icon_expansion);
					ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);

					tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
					tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
					tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));
					tab_lin.setVisibility(View.VISIBLE);

				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Handles a pick only while the popup is showing; it then dismisses the popup
					// and clears the reference for the next tab click.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
						tab_lin.setVisibility(View.VISIBLE);
						switch (type) {
						case 0:
							// The label is stored as is; both "常用状态" and "所有状态" are passed on to
							// the filter as real values.
							selectStatus = statusItemAdapter.getItem(position);
							ivStatus.setBackgroundResource(R.drawable.icon_expansion);
							ivPosition.setBackgroundResource(R.drawable.icon_expansion);
							ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);

							tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
							tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
							tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));

							tvStatus.setText(selectStatus);
							saveOpCache();
							LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap,
									marks, diagramType + "");
							LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, diagramType + "",
									wvStatus, LOADURL, llStatus, positionId, topCheckItemId);
							break;
						case 1:
							ivStatus.setBackgroundResource(R.drawable.icon_expansion);
							ivPosition.setBackgroundResource(R.drawable.icon_expansion);
							ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);

							tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
							tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
							tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));

							Position mPositionEntity = (Position) positionItemAdapter.getItem(position);
							selectPosition = mPositionEntity.getName();
							// Both branches clear topCheckItemId, because check items depend on
							// the position. For "全部", the check-item label is reset by
							// checkTempCheckItemsIsNull, since tempCheckItems is null there.
							if ("全部".equals(selectPosition)) {
								positionId = "";
								tvPosition.setText("部位");
								topCheckItemId = "";
							} else {
								tvPosition.setText(selectPosition);
								positionId = mPositionEntity.getId();
								tvCheckItem.setText("检查项");
								topCheckItemId = "";
							}

							// Example: a position with three top-level items gives a four-entry
							// list with "全部" first; a position with none falls back to checkItems.
							if (!TextUtils.isEmpty(positionId)) {
								tempCheckItems = changeCheckItemsList();
							} else {
								tempCheckItems = null;
							}
							checkTempCheckItemsIsNull();

							// Sets the rebuilt adapter on the dismissed popup's list; the next
							// check-item tab click builds a new adapter from tempCheckItems
							// anyway.
							checkItemAdapter = new CheckItemAdapter(RoomDiagramActivity.this, tempCheckItems);
							checkItemAdapter.notifyDataSetChanged();
							listView.setAdapter(checkItemAdapter);
							saveOpCache();
						
							LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap,
									marks, diagramType + "");
							LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, diagramType + "",
									wvStatus, LOADURL, llStatus, positionId, topCheckItemId);
							break;
						case 2:
							ivStatus.setBackgroundResource(R.drawable.icon_expansion);
							ivPosition.setBackgroundResource(R.drawable.icon_expansion);
							ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);

							tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
							tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
							tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));

							PositionCheckItem mCheckItemEntity = (PositionCheckItem) checkItemAdapter.getItem(position);
							selectCheckItem = mCheckItemEntity.getItemName();
							// "全部" clears the check-item filter; any other entry filters by its
							// item id.
							if ("全部".equals(selectCheckItem)) {
								topCheckItemId = "";
								tvCheckItem.setText("检查项");
							} else {
								tvCheckItem.setText(selectCheckItem);
								topCheckItemId = mCheckItemEntity.getItemId();
							}
							saveOpCache();
							LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap,
									marks, diagramType + "");
							LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, diagramType + "",
									wvStatus, LOADURL, llStatus, positionId, topCheckItemId);
							break;

						default:
							break;
						}

					}
				}
			});
		}
		// A background drawable plus outside-touchable and focusable lets taps outside and the
		// back key dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(parent);

	}

	/**
	 * Loads the top-level check items (parent_item_id null or empty) for positionId, sorted by
	 * sort. The rough-finish standard filters on is_for_rough and the decorated standard on
	 * is_for_decorated. Any other fitment value returns an empty list without opening the
	 * database.
	 */
	private List<PositionCheckItem> changeCheckItemsList() {
		List<PositionCheckItem> positionCheckItem = new ArrayList<PositionCheckItem>();
		String fitmentStandard = roomEntity.getFitmentStandard();
		String sql = null;
		if ("毛坯".equals(fitmentStandard)) {
			sql = "SELECT DISTINCT item_id AS id,item_name AS name, sort FROM position_checkitem WHERE is_for_rough ='1' and position_id = ?"
					+ " AND (parent_item_id ISNULL OR parent_item_id='') ORDER BY sort ASC";
		} else if ("精装".equals(fitmentStandard)) {
			sql = "SELECT DISTINCT item_id AS id,item_name AS name, sort FROM position_checkitem WHERE is_for_decorated='1' and position_id = ?"
					+ " AND (parent_item_id ISNULL OR parent_item_id='') ORDER BY sort ASC";
		}
		if (!TextUtils.isEmpty(sql)) {
			DbTools db = DbTools.getInstance(getApplicationContext(), dbName);
			SQLiteDatabase database = db.getDatabase();
			Cursor cursor = null;
			try {
				// positionId is bound as a parameter, not joined into the SQL; the cursor is
				// closed in finally even if reading fails.
				cursor = database.rawQuery(sql, new String[] { String.valueOf(positionId) });
				while (cursor != null && cursor.moveToNext()) {
					PositionCheckItem checkItem = new PositionCheckItem();
					String itemId = cursor.getString(cursor.getColumnIndex("id"));
					String itemName = cursor.getString(cursor.getColumnIndex("name"));
					checkItem.setItemId(itemId);
					checkItem.setItemName(itemName);
					positionCheckItem.add(checkItem);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return positionCheckItem;
	}

	/**
	 * An empty or null result falls back to the "全部"-only list and resets the label. A non-empty
	 * result gets a "全部" entry at index 0, so position 0 in the popup always means "all".
	 */
	private void checkTempCheckItemsIsNull() {
		if (tempCheckItems == null||tempCheckItems.size()==0) {
			tempCheckItems = checkItems;
			tvCheckItem.setText("检查项");
		}else{
			PositionCheckItem checkItem = new PositionCheckItem();
			checkItem.setItemName("全部");
			tempCheckItems.add(0, checkItem);
		}
	
	}

	/**
	 * Uses the stored local diagram if its file still exists. Otherwise it hides the map and shows
	 * a message for a missing URL or for no network, or downloads the image asynchronously.
	 */
	private void checkImagePath() {

		String imageLocalPath = roomEntity.getDiagramLocalpath();
		if (!TextUtils.isEmpty(imageLocalPath)) {
			File file = new File(imageLocalPath);
			if (file.exists()) {
				sceneMap.setImageLocalPath(imageLocalPath);
				return;
			}
		}
		// INVISIBLE keeps the map's layout space while the message or spinner is shown; the
		// success message makes it visible.
		sceneMap.setVisibility(View.INVISIBLE);
		final String diagramUrl = roomEntity.getDiagramUrl();
		if (TextUtils.isEmpty(diagramUrl)) {
			tvMore.setVisibility(View.VISIBLE);
			tvMore.setText(R.string.tip_none_diagram_url);
			tvMore.setTextColor(getResources().getColor(R.color.to_void_color));
			tv_tips.setVisibility(View.GONE);
		} else if (!NetWorkUtil.isNetworkConnected(getApplicationContext())) {
			tvMore.setVisibility(View.VISIBLE);
			tvMore.setText(R.string.tip_none_network_of_diagram);
			tvMore.setTextColor(getResources().getColor(R.color.to_void_color));
			tv_tips.setVisibility(View.GONE);
		} else {
			L.d(TAG, "download diagram...");
			mProgressBar.setVisibility(View.VISIBLE);
			OkHttpUtil.getAsync(diagramUrl, new Callback() {

				@Override
				public void onFailure(Request request, IOException exception) {
					L.e(TAG, "download Diagram:", exception);
					mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);

				}

				@Override
				public void onResponse(Response response) throws IOException {
					L.d(TAG, "download ..." + response.code());
					// On success the image is written, every room_type row with this diagram_url
					// gets the new local path, and the path is posted to the handler. A database
					// error is only printed, and the image is still shown.
					if (response.isSuccessful()) {
						try {
							String dir = StorageUtils.getImagesDirOnlyRead(getApplicationContext());
							// The file name is the URL's hash code in hex and the text after the last
							// '/', e.g. ".../img/b12.jpg" gives "<hash>_b12.jpg", so URLs ending alike
							// keep files of their own.
							String fileName = Integer.toHexString(diagramUrl.hashCode()) + "_"
									+ diagramUrl.substring(diagramUrl.lastIndexOf("/") + 1, diagramUrl.length());
							File downFile = new File(dir, fileName);
							String imageLocalPath = downFile.getAbsolutePath();
							OkHttpUtil.handleDownloadFile(imageLocalPath, response);

							DbTools tools = DbTools.getInstance(getApplicationContext(), dbName);
							try {
								SQLiteDatabase database = tools.getDatabase();
								// Single quotes in the URL are doubled for the SQL literal: a'b
								// becomes 'a''b'.
								MStatement statement = MSqlBuilder.updateStatement(database, "room_type",
										"diagram_localpath", imageLocalPath, "diagram_url"
												+ "='" + diagramUrl.replace("'", "''") + "'");
								statement.executeUpdateDelete();
							} catch (Exception e) {
								e.printStackTrace();
							}

							Message msg = mHandler.obtainMessage(DIAGRAM_DOWNLOAD_SUCCESS);
							msg.obj = imageLocalPath;
							mHandler.sendMessage(msg);

						} catch (final NoSdcardException e) {
							// 利用Toast进行提示
							L.e(TAG, "", e);
							// Shows the storage error to the user on the main thread (this runs
							// on OkHttp's), then reports failure to the screen.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									e.toast();
								}
							});
							mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
						} catch (IOException e) {
							L.e(TAG, "", e);
							mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
						}
					} else {
						// 图片下载失败
						mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
						// Non-success status codes report failure and close the response body.
						response.body().close();
					}
				}
			});
		}

	}

	/**
	 * 加载缓存的筛选条件
	 */
	private void setOpCache() {
		DiagramOperateCache.OpCache cache = null;
		try {
			cache = DiagramOperateCache.getCacheObjByKey(getApplicationContext(), operateKey);
		} catch (JSONException e) {
			L.e(TAG, "", e);
		}
		L.d(TAG, "setOpCache operateKey:" + operateKey + ", opcache:" + cache);
		if (cache == null) {
			wvStatus.loadUrl(ProblemEntity.getUrl(LOADURL, problemEntityList, "", ""));
			LayoutImageFilter.filterLayoutImageTag("常用状态", positionId, topCheckItemId, sceneMap, marks, diagramType + "", firstPoint);
		} else {
			selectStatus = cache.status;

			//显示层面显示状态问题
			if (TextUtils.isEmpty(selectStatus)) {
				selectStatus = "常用状态";
			}
			tvStatus.setText(selectStatus);

			//显示层面显示部位问题
			if (TextUtils.isEmpty(cache.positionId)) {
				tvPosition.setText("部位");
			} else {
				tvPosition.setText(cache.positionName);
			}

			positionId = cache.positionId;
			selectPosition = cache.positionName;
	
			//显示层面显示检查项问题
			if (TextUtils.isEmpty(cache.checkId)) {
				tvCheckItem.setText("检查项");
			} else {
				tvCheckItem.setText(cache.checkName);
			}
	
			topCheckItemId = cache.checkId;
			selectCheckItem = cache.checkName;
			// Rebuilds the check-item list for the cached position so the check-item popup matches
			// the restored filter; no rows means the "全部"-only fallback.
			tempCheckItems = changeCheckItemsList();
			checkTempCheckItemsIsNull();
			LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap,
					marks, diagramType + "",firstPoint);
			LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, diagramType + "",
					wvStatus, LOADURL, llStatus, true, positionId, topCheckItemId);
		}

	}

	/**
	 * 保存当前的筛选条件
	 */
	public void saveOpCache() {
		DiagramOperateCache.OpCache cache = new DiagramOperateCache.OpCache();
		if (TextUtils.isEmpty(selectStatus)) {
			selectStatus = "常用状态";
		}
		cache.status = selectStatus;
	
		cache.positionId = positionId;
		cache.positionName = selectPosition;
		if (TextUtils.isEmpty(positionId)) {
			cache.positionId = "";
			cache.positionName="全部";
		}
		
		cache.checkId = topCheckItemId;
		cache.checkName = selectCheckItem;
		if (TextUtils.isEmpty(topCheckItemId)) {
			cache.checkId = "";
			cache.checkName="全部";
		}
	
		try {
			// Without an operateKey the filter is not saved at all.
			if (!TextUtils.isEmpty(operateKey)) {
				L.d(TAG, "saveOpCache operateKey:" + operateKey + ", cache:" + cache);
				DiagramOperateCache.putCacheString(getApplicationContext(), operateKey, cache);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the same "goBack" result as the header back button instead of the default
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("goBack", "goBack");
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
