/*
 * Shows a room's floor-plan diagram with its problem marks, lets the user filter those marks
 * through three drop-down popups (status, position, check item), and reports the user's choice
 * back to the calling activity through setResult extras. onCreate runs initData, then initView,
 * then checkImagePath, then setOpCache. initData reads the intent extras and builds the mark list.
 * initView binds views and listeners and reads what initData stored, so the two calls cannot swap.
 * setOpCache writes into the views, so it must come after initView. The diagram image is either
 * loaded from a local file or downloaded on an OkHttp thread, with the result posted back through
 * mHandler on the main looper. The current filter (selectStatus, positionId, topCheckItemId and
 * their names) is restored from DiagramOperateCache under operateKey at start and saved again
 * after every popup selection.
 */
package com.zalrevio.checkroom.mobilecheckroom.layout.image;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrevio.checkroom.mobilecheckroom.db.DbUtils;
import com.zalrevio.checkroom.mobilecheckroom.db.MSqlBuilder;
import com.zalrevio.checkroom.mobilecheckroom.db.MStatement;
import com.zalrevio.checkroom.mobilecheckroom.entity.Position;
import com.zalrevio.checkroom.mobilecheckroom.entity.PositionCheckItem;
import com.zalrevio.checkroom.mobilecheckroom.http.NetWorkUtil;
import com.zalrevio.checkroom.mobilecheckroom.layout.image.MyMap.FinishMoreMarkListener;
import com.zalrevio.checkroom.mobilecheckroom.logical.DiagramOperateCache;
import com.zalrevio.checkroom.mobilecheckroom.logical.DiagramOperateCache.OpCache;
import com.zalrevio.checkroom.mobilecheckroom.model.MarkObject;
import com.zalrevio.checkroom.mobilecheckroom.model.MarkObject.MarkClickListener;
import com.zalrevio.checkroom.mobilecheckroom.model.PartitionListEntity;
import com.zalrevio.checkroom.mobilecheckroom.model.Point;
import com.zalrevio.checkroom.mobilecheckroom.model.ProblemEntity;
import com.zalrevio.checkroom.mobilecheckroom.model.RoomEntity;
import com.zalrevio.checkroom.mobilecheckroom.util.SpfUtil;
import com.zalrevio.core.L;
import com.zalrevio.core.MHandler;
import com.zalrevio.core.exception.NoSdcardException;
import com.zalrevio.core.http.OkHttpUtil;
import com.zalrevio.core.util.ResourceUtils;
import com.zalrevio.core.util.StorageUtils;

import io.liteglue.DbTools;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * @desc 房间检查图示展示
 */
@SuppressLint("SetJavaScriptEnabled")
public class RoomDiagramActivity extends Activity implements MHandler.MHandlerListener {

	/**
	 * Log tag for every L.d/L.e call in this activity.
	 */
	private static final String TAG = "RoomDiagramActivity";
	
	/**
	 * Message codes sent by the download callback to mHandler and switched on in handleMessage;
	 * they only need to be distinct from each other.
	 */
	private static final int DIAGRAM_DOWNLOAD_FAIL = 0x22;
	private static final int DIAGRAM_DOWNLOAD_SUCCESS = 0x23;

	/**
	 * Bundled asset page that shows the problem-status summary; ProblemEntity.getUrl and
	 * LayoutImageFilter.showProblemStatus build the loaded URL from it.
	 */
	private static final String LOADURL = "file:///android_asset/problem_type.html";

	/** 点状态描述 **/
	private WebView wvStatus;
	/** 点状态描述 **/
	private LinearLayout llStatus;

	/** 状态 **/
	private TextView tvStatus;
	/** 部位 **/
	private TextView tvPosition;
	/** 检查项 **/
	private TextView tvCheckItem;

	/** 更多 **/
	protected TextView tvMore;
	/** 点击无反应提示 **/
	protected View tv_tips;

	/** 检查项 下来选中的背景 */
	private LinearLayout ll_category_triangle_checkItem;
	/** 部位 下来选中的背景 */
	private LinearLayout ll_category_triangle_position;
	/** 状态 下来选中的背景 */
	private LinearLayout ll_category_triangle_status;

	/** listview 横向分割线 */
	private View tab_lin;

	/** 状态按钮旁边的三角 */
	private ImageView ivStatus;
	/** 部位按钮旁边的三角 */
	private ImageView ivPosition;
	/** 检查项按钮旁边的三角 */
	private ImageView ivCheckItem;
	
	/** 标题 */
	private TextView tv_title;
	/** 关闭按钮 **/
	private LinearLayout ll_right_bt;
	/** 回退按钮 */
	private LinearLayout back;
	/** 标题布局 **/
	private LinearLayout ll_head;

	/** 进度条 */
	private ProgressBar mProgressBar;
	/** listview */
	private ListView listView;


	/** 取消标一个选择，确认保存提交 **/
	private View llConfirm;
	/**
	 * Cancel greys out once one point is left; confirm returns the drawn points to the caller.
	 */
	private TextView tvCancel;
	private TextView tvConfirm;

	/*
	 * 下拉
	 */
	private CheckItemAdapter checkItemAdapter;
	/**
	 * Adapters are rebuilt each time a popup is built, so they reflect the current lists at that
	 * moment.
	 */
	private PositionItemAdapter positionItemAdapter;
	private StatusItemAdapter statusItemAdapter;

	/** 记录当前添加的标记对象的列表 */
	private List<MarkObject> marks = new ArrayList<MarkObject>();
	/** 检查项 */
	private List<PositionCheckItem> checkItems;
	/** 部位 */
	private List<Position> positions;
	/** 状态 */
	protected List<String> status = new ArrayList<String>();
	/**
	 * Source list for the check-item popup. It starts as the very same list object as checkItems,
	 * which holds only the "全部" entry. It is replaced by a fresh query result whenever a specific
	 * position is selected or restored from the cache.
	 */
	private List<PositionCheckItem> tempCheckItems;
	/** 条目选项中点击的 状态 */
	private String selectStatus = "";
	/** 条目选项中点击的 部位 */
	private String selectPosition;
	/** 条目选项中点击的 检查项 */
	private String selectCheckItem;

	/** 自定义的平面图控件 **/
	protected MyMap sceneMap;

	/** 数据库名 **/
	private String dbName;
	/** 房间实体类 **/
	protected RoomEntity roomEntity;
	/** 点所属的部位id **/
	protected String inputPositionId;
	/** 部位id **/
	private String positionId = "";
	/** 检查项id **/
	private String topCheckItemId = "";
	/** 下拉选项弹窗 **/
	private PopupWindow popupWindow;

	/** 是否是新添加 **/
	protected String explore;

	/** 首个展示的示意点,为了图示上有个点的标注 **/
	private Point firstPoint;
	/** 问题列表 **/
	protected List<ProblemEntity> problemEntityList;

	/**
	 * Bound to the main looper so that handleMessage runs on the UI thread even though messages
	 * are sent from OkHttp's callback thread.
	 */
	private MHandler mHandler = new MHandler(Looper.getMainLooper(), this);;

	/**
	 * Read from the "type" extra (default 0) and passed as a string to every LayoutImageFilter
	 * call.
	 */
	private int diagramType = 0;

	/**
	 * Used by initView to decide whether inputPositionId already has a drawn partition, and handed
	 * to sceneMap.
	 */
	private List<PartitionListEntity> partitionList;
	
	/**
	 * Key under which the filter state is stored in DiagramOperateCache; when it is empty,
	 * saveOpCache writes nothing.
	 */
	private String operateKey;

	/**
	 * 房间户型消息处理Handler
	 * 
	 * @param msg 消息
	 */
	@Override
	public void handleMessage(Message msg) {
		// FAIL hides the progress bar, shows a failure text in tvMore and hides the tap tip.
		// SUCCESS loads the downloaded file into sceneMap and makes the map visible.
		switch (msg.what) {
            case DIAGRAM_DOWNLOAD_FAIL:
                mProgressBar.setVisibility(View.GONE);
                tvMore.setVisibility(View.VISIBLE);
                tvMore.setText(ResourceUtils.string(RoomDiagramActivity.this, "tip_diagram_load_fail"));
                tvMore.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "to_void_color")));
                tv_tips.setVisibility(View.GONE);
                break;
            case DIAGRAM_DOWNLOAD_SUCCESS:
                // The download callback always sets obj to the absolute path of the written file.
                String imageLocalPath = (String) msg.obj;
                sceneMap.setImageLocalPath(imageLocalPath);
                mProgressBar.setVisibility(View.GONE);
                // checkImagePath made the map INVISIBLE before starting the download, so it must
                // be shown again here.
                sceneMap.setVisibility(View.VISIBLE);
                break;
		    default:
		        break;
		}
	}

	/**
	 * Call order matters: initView reads roomEntity, explore, partitionList and firstPoint set by
	 * initData, and setOpCache updates views bound in initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.layout(this, "room_diagram_main"));
		// sceneMap must be found before initData, because initData already adds the first-point
		// mark to it.
		sceneMap = (MyMap) findViewById(ResourceUtils.id(this, "sceneMap"));
		initData();
		initView();
		checkImagePath();
		setOpCache();
	}



	// 初始化控件
	private void initView() {
		ivStatus = (ImageView) findViewById(ResourceUtils.id(this, "iv_status"));
		ivPosition = (ImageView) findViewById(ResourceUtils.id(this, "iv_position"));
		ivCheckItem = (ImageView) findViewById(ResourceUtils.id(this, "iv_check_item"));

		tab_lin = findViewById(ResourceUtils.id(this, "tab_lin"));
		tv_title = (TextView) findViewById(ResourceUtils.id(this, "tv_title"));
		// Title is building + unit + "单元" + room number, e.g. building "A栋", unit "2", room "301"
		// gives "A栋2单元301"; with an empty unit it is "A栋301".
		StringBuilder builder = new StringBuilder(100);
		String buildingName = roomEntity.getBuildingName();
		String unit = roomEntity.getUnit();
		String roomNo = roomEntity.getRoomNo();
		String title = null;
		if (TextUtils.isEmpty(unit)) {
			title = builder.append(buildingName).append(roomNo).toString();
		} else {
			title = builder.append(buildingName).append(unit).append("单元").append(roomNo).toString();
		}
		tv_title.setText(title);
		ll_right_bt = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_right"));
		ll_head = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_head"));
		wvStatus = (WebView) findViewById(ResourceUtils.id(this, "wv_status"));
		llStatus = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_status"));

		// The status strip gets wrap-content width and a fixed height of 90 pixels, since
		// LayoutParams sizes are raw pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 90);
		llStatus.setLayoutParams(lp);

		// JavaScript is enabled because the status strip is the local problem_type.html page
		// loaded with parameters.
		wvStatus.getSettings().setJavaScriptEnabled(true);

		tvMore = (TextView) findViewById(ResourceUtils.id(this, "tv_more"));
		tv_tips = findViewById(ResourceUtils.id(this, "tv_tips"));
		
		mProgressBar = (ProgressBar) findViewById(ResourceUtils.id(this, "diagram_progress"));
		
		tvStatus = (TextView) findViewById(ResourceUtils.id(this, "tv_status"));
		tvPosition = (TextView) findViewById(ResourceUtils.id(this, "tv_position"));
		tvCheckItem = (TextView) findViewById(ResourceUtils.id(this, "tv_check_item"));
		back = (LinearLayout) findViewById(ResourceUtils.id(this, "ly_left"));
		llConfirm = findViewById(ResourceUtils.id(this, "ll_confirm"));
		tvCancel = (TextView) findViewById(ResourceUtils.id(this, "tv_cancel"));
		tvConfirm = (TextView) findViewById(ResourceUtils.id(this, "tv_confirm"));

		ll_category_triangle_status = (LinearLayout) findViewById(ResourceUtils.id(
				this, "ll_category_triangle_status"));
		ll_category_triangle_position = (LinearLayout) findViewById(ResourceUtils.id(
				this, "ll_category_triangle_position"));
		ll_category_triangle_checkItem = (LinearLayout) findViewById(ResourceUtils.id(
				this, "ll_category_triangle_checkItem"));

		if (!TextUtils.isEmpty(explore) && "1".equals(explore)) { // 添加图的状态下隐藏标题栏和右侧按钮
			ll_head.setVisibility(View.GONE);
			ll_right_bt.setVisibility(View.GONE);
			// 该部位已有分区时显示确认按钮，否则显示提示
			if (!TextUtils.isEmpty(inputPositionId) && !"null".equals(inputPositionId)) {
				boolean hasDrawPosition = false;
				if (partitionList != null && partitionList.size() > 0) {
					for (PartitionListEntity partitionListEntity : partitionList) {
						// Compared with equals on each entry's own positionId, so every entry
						// reached in the loop must carry a non-null positionId.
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
				} else {
					// With no partition list at all, only tvMore is shown and llConfirm keeps its
					// layout visibility.
					tvMore.setVisibility(View.VISIBLE);
				}
			}
		}

		// Close button returns a "goList" result and finishes.
		ll_right_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("goList", "goList");
				// The caller tells the outcomes apart by extras: "goList",
				// "goBack", a point list with "positionId", or a clicked problem with "x", "y" and
				// "problemId".
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// After sceneMap.cleanPoint(), when exactly one point remains the cancel text takes
		// cancel_color, matching the rule in the FinishMoreMarkListener below.
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sceneMap.cleanPoint();
				if(sceneMap.getPointList().size() == 1){
					tvCancel.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "cancel_color")));
				}
			}
		});
		// The cast to Serializable needs the list returned by getPointList to be serializable at
		// runtime, otherwise putExtra throws ClassCastException. Points confirmed here are
		// reported with is_local 0.
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Point> pointList = sceneMap.getPointList();
				Intent intent = new Intent();
				intent.putExtra("positionId", inputPositionId);
				intent.putExtra("pointList", (Serializable)pointList);
				intent.putExtra("is_local", 0);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// sceneMap receives the point's position, the first point, the mode and the partitions
		// before the guide and listeners are set up.
		sceneMap.setPositionId(inputPositionId);
		sceneMap.addPoint(firstPoint);
		sceneMap.setExplore(explore);
		sceneMap.setPartitionList(partitionList);
		//第一次添加显示toast提示
		createInFirstToast();
		// Keeps the cancel text color in step with the point count: one point gives cancel_color,
		// any other count gives select_font_color.
		sceneMap.setFinishMoreMarkListener(new FinishMoreMarkListener() {

			@Override
			public void onFinishMoreMarkClick(List<Point> ponts,String positionId) {
				if(ponts.size() == 1){
					tvCancel.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "cancel_color")));
				}else{
					tvCancel.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "select_font_color")));
				}
			}
		});

		// Same "goBack" result as the hardware back key in onKeyDown.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("goBack", "goBack");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Nulling popupWindow forces showPopWindow to build a new window with this tab's adapter.
		// Without it, showPopWindow would skip its build step and reopen the previous tab's
		// window.
		ll_category_triangle_status.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 每一次点弹出框都会为空
				if (popupWindow != null) {
					popupWindow = null;
				}
				// tab_lin stays hidden while a popup is open; the dismiss listener and the item
				// click make it visible again.
				tab_lin.setVisibility(View.GONE);
				showPopWindow(ll_category_triangle_status, 0);

			}

		});
		ll_category_triangle_position.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_lin.setVisibility(View.GONE);
				//每一次点弹出框都会为空
				if (popupWindow != null) {
					popupWindow = null;
				}
				showPopWindow(ll_category_triangle_position, 1);
			}
		});

		ll_category_triangle_checkItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_lin.setVisibility(View.GONE);
				//每一次点弹出框都会为空
				if (popupWindow != null) {
					popupWindow = null;
				}
				showPopWindow(ll_category_triangle_checkItem, 2);
			}
		});
	}

	/**
	 * Fills the status options, copies the intent extras into fields, adds "全部" placeholders to
	 * the position and check-item lists, and turns each problem with a coordinate into a
	 * MarkObject.
	 */
	private void initData() {
		// The order here is the order shown in the status popup. "常用状态" is also the default status
		// used by setOpCache and saveOpCache.
		status.add("常用状态");
		status.add("所有状态");
		status.add("待派单");
		status.add("待整改");
		status.add("已整改");
		status.add("已通过");
		status.add("已作废");
		diagramType = getIntent().getIntExtra("type", 0);
		dbName = getIntent().getStringExtra("dbName");
		inputPositionId = getIntent().getStringExtra("positionId");
		firstPoint = (Point) getIntent().getSerializableExtra("firstPoint");
		operateKey = getIntent().getStringExtra("operateKey");
		roomEntity = (RoomEntity) getIntent().getSerializableExtra("roomEntity");
		L.d(TAG, "roomEntity:" + roomEntity);
		// Unchecked casts; the extras must hold lists of these element types or a
		// ClassCastException surfaces later when the elements are read.
		problemEntityList = (List<ProblemEntity>) getIntent().getSerializableExtra("problemEntityList");
		L.d(TAG, "problemEntityList:" + problemEntityList);
		partitionList = (List<PartitionListEntity>) getIntent().getSerializableExtra("partitionList");
		L.d(TAG, "partitionList:" + partitionList);
		// The "positionList" extra is required, since add is called on it right away.
		positions = (List<Position>) getIntent().getSerializableExtra(
				"positionList");
		// The "全部" placeholder has no id; choosing it in the position popup clears the position
		// filter.
		Position position = new Position();
		position.setName("全部");
		positions.add(0, position);
		// checkItems keeps only the "全部" entry and serves as the fallback source for the
		// check-item popup.
		checkItems = new ArrayList<PositionCheckItem>();
		PositionCheckItem checkItem = new PositionCheckItem();
		checkItem.setItemName("全部");
		checkItems.add(0, checkItem);
		tempCheckItems = checkItems;
		// getExtras() is dereferenced directly, so the intent must carry extras.
		explore = getIntent().getExtras().getString("explore");

		// 图片中已有的问题点
		if (problemEntityList != null && problemEntityList.size() > 0) {
			for (ProblemEntity problem : problemEntityList) {
				final MarkObject markObject = new MarkObject();
				String coordinate = problem.getCoordinate();
				if (!TextUtils.isEmpty(coordinate) && !coordinate.equals("null")
						&& coordinate != null) {
					try {
						JSONObject coordinateObj = new JSONObject(coordinate);
						int x = coordinateObj.getInt("x");
						int y = coordinateObj.getInt("y");
						markObject.setX(x);
						markObject.setY(y);
						markObject.setStatus(problem.getStatus());
						markObject.setPositionId(problem.getProblemPositionId());
						markObject.setProblemId(problem.getId());
						markObject.setTopCheckItemId(problem
								.getProblemTopItemId());
						markObject.setCheckItem(problem.getProblemItemId());
						// Problems whose operation is "add" are flagged local (1), all others 0;
						// the flag goes back to the caller as "is_local".
						if ("add".equals(problem.getOperation())) {
					        markObject.setIsLocal(1);
					    } else {
					        markObject.setIsLocal(0);
					    }
						//点击mark的事件，把问题信息返回给调用方
						markObject.setMarkListener(new MarkClickListener() {
                            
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
						// 把所有的问题标记记录起来，在点击底下的tab的时候在 filterLayoutImageTag 方法中过滤相应的问题点，使相应的问题点显示或隐藏
						marks.add(markObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The first point becomes a mark with only coordinates and inputPositionId, with no
		// status, problem id or click listener. It is added to sceneMap at once and also kept in
		// marks.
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
	 * 第一次创建问题点,给个使用提示
	 */
	@SuppressLint("ClickableViewAccessibility")
    public void createInFirstToast(){
		// The flag defaults to false, so the guide overlay is inflated on the first launch only.
		// The flag is saved as true right after inflating, so later launches skip it even if the
		// overlay was never touched.
		Boolean isFirst =  (Boolean) SpfUtil.getValue(getApplicationContext(), "isFirst", false);
		if (isFirst.equals(false)) {
			final ViewStub stub = (ViewStub) findViewById(ResourceUtils.id(RoomDiagramActivity.this, "guideView"));
			stub.inflate();
			View layout_guide = findViewById(ResourceUtils.id(this, "layout_guide"));
			// Returning true consumes every touch on the guide, so taps do not reach the map
			// beneath. The first touch hides it, because ViewStub.setVisibility after inflate
			// applies to the inflated view.
			layout_guide.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					L.d(TAG, "onTouch." + v);
					stub.setVisibility(View.GONE);
					return true;
				}
			});
			SpfUtil.setValue(getApplicationContext(), "isFirst", true);  //保存为不是第一次使用
		}
	}

	// 显示选项的 PopupWindow
	private void showPopWindow(View parent, final int type) {
		// A window is built only when popupWindow is null. Type 0 is status, 1 is position and 2
		// is check item; each type highlights its own tab arrow and text color and sets the
		// pointer image under the tab.
		if (popupWindow == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(ResourceUtils.layout(this, "activity_layout_image_popwindow"), null);
			listView = (ListView) view.findViewById(ResourceUtils.id(this, "listView"));
			ImageView iv_tab_row = (ImageView) view.findViewById(ResourceUtils.id(
					this, "iv_tab_row"));
			switch (type) {
			case 0:
				ivStatus.setBackgroundResource(ResourceUtils.drawable(this, "icon_collapse"));
				ivPosition.setBackgroundResource(ResourceUtils.drawable(this, "icon_expansion"));
				ivCheckItem.setBackgroundResource(ResourceUtils.drawable(this, "icon_expansion"));
				tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(this, "select_font_color")));
				tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(this, "main_font_color")));
				tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(this, "main_font_color")));
				iv_tab_row.setBackgroundResource(ResourceUtils.drawable(this, "tab_arrow_l"));

				statusItemAdapter = new StatusItemAdapter(RoomDiagramActivity.this, status);
				listView.setAdapter(statusItemAdapter);
				listView.invalidate();
				break;

			case 1:
				iv_tab_row.setBackgroundResource(ResourceUtils.drawable(this, "tab_arrow_m"));
				ivStatus.setBackgroundResource(ResourceUtils.drawable(this, "icon_expansion"));
				ivPosition.setBackgroundResource(ResourceUtils.drawable(this, "icon_collapse"));
				ivCheckItem.setBackgroundResource(ResourceUtils.drawable(this, "icon_expansion"));
				tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(this, "main_font_color")));
				tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(this, "select_font_color")));
				tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(this, "main_font_color")));

				positionItemAdapter = new PositionItemAdapter(RoomDiagramActivity.this, positions);
				listView.setAdapter(positionItemAdapter);
				listView.invalidate();
				break;

			case 2:
				ivStatus.setBackgroundResource(ResourceUtils.drawable(this, "icon_expansion"));
				ivPosition.setBackgroundResource(ResourceUtils.drawable(this, "icon_expansion"));
				ivCheckItem.setBackgroundResource(ResourceUtils.drawable(this, "icon_collapse"));
				tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(this, "main_font_color")));
				tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(this, "main_font_color")));
				tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(this, "select_font_color")));
				iv_tab_row.setBackgroundResource(ResourceUtils.drawable(this, "tab_arrow_r"));

				// Until a position is chosen, tempCheckItems is checkItems, so this popup lists
				// only "全部".
				checkItemAdapter = new CheckItemAdapter(RoomDiagramActivity.this, tempCheckItems);

				listView.setAdapter(checkItemAdapter);
				listView.invalidate();
				break;
			default:
				break;
			}
			// Full-screen popup; focusable starts false here but is set to true below before it is
			// shown.
			popupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, false);
			// Dismissing by an outside tap or the back key resets all three tabs to their
			// collapsed look and restores tab_lin.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					ivStatus.setBackgroundResource(ResourceUtils.drawable(RoomDiagramActivity.this, "icon_expansion"));
					ivPosition.setBackgroundResource(ResourceUtils.drawable(RoomDiagramActivity.this, "icon_expansion"));
					ivCheckItem.setBackgroundResource(ResourceUtils.drawable(RoomDiagramActivity.this, "icon_expansion"));
					tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "main_font_color")));
					tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "main_font_color")));
					tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "main_font_color")));
					tab_lin.setVisibility(View.VISIBLE);
				}
			});

			// A selection dismisses and discards the window, updates the chosen filter field and
			// label, saves the filter to the cache, and reapplies it to the marks and the status
			// strip.
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					// Clicks are handled only while the window is still showing.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
						tab_lin.setVisibility(View.VISIBLE);
						switch (type) {
						case 0:
							// The status is kept as its display text; the filter calls receive it
							// as-is.
							selectStatus = statusItemAdapter.getItem(position);
							ivStatus.setBackgroundResource(ResourceUtils.drawable(RoomDiagramActivity.this, "icon_expansion"));
							ivPosition.setBackgroundResource(ResourceUtils.drawable(RoomDiagramActivity.this, "icon_expansion"));
							ivCheckItem.setBackgroundResource(ResourceUtils.drawable(RoomDiagramActivity.this, "icon_expansion"));
							tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "main_font_color")));
							tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "main_font_color")));
							tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "main_font_color")));
							tvStatus.setText(selectStatus);
							saveOpCache();
							LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId ,sceneMap ,marks ,"" + diagramType);
							LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "" + diagramType , wvStatus, LOADURL, llStatus, positionId, topCheckItemId);
							break;

						case 1:
							ivStatus.setBackgroundResource(ResourceUtils.drawable(RoomDiagramActivity.this, "icon_expansion"));
							ivPosition.setBackgroundResource(ResourceUtils.drawable(RoomDiagramActivity.this, "icon_expansion"));
							ivCheckItem.setBackgroundResource(ResourceUtils.drawable(RoomDiagramActivity.this, "icon_expansion"));
							tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "main_font_color")));
							tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "main_font_color")));
							tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "main_font_color")));

							Position mPositionEntity = (Position) positionItemAdapter.getItem(position);

							selectPosition = mPositionEntity.getName();

							// "全部" clears both positionId and topCheckItemId. A specific position
							// sets its id and also clears the check item, since check items are
							// queried per position. E.g. picking a position with id "p7" leaves
							// positionId "p7" and topCheckItemId "".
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
							// Only a chosen position triggers a database query. Null here makes
							// checkTempCheckItemsIsNull fall back to the "全部"-only list.
							if (!TextUtils.isEmpty(positionId)) {
								tempCheckItems = changeCheckItemsList();
							} else {
								tempCheckItems = null;
							}
							checkTempCheckItemsIsNull();
							checkItemAdapter = new CheckItemAdapter(
									RoomDiagramActivity.this, tempCheckItems);
							checkItemAdapter.notifyDataSetChanged();
							listView.setAdapter(checkItemAdapter);
							saveOpCache();
							LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId ,sceneMap ,marks ,"" + diagramType);
							LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "" + diagramType, wvStatus, LOADURL, llStatus, positionId, topCheckItemId);
							break;

						case 2:
							ivStatus.setBackgroundResource(ResourceUtils.drawable(RoomDiagramActivity.this, "icon_expansion"));
							ivPosition.setBackgroundResource(ResourceUtils.drawable(RoomDiagramActivity.this, "icon_expansion"));
							ivCheckItem.setBackgroundResource(ResourceUtils.drawable(RoomDiagramActivity.this, "icon_expansion"));
							tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "main_font_color")));
							tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "main_font_color")));
							tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "main_font_color")));

							PositionCheckItem mCheckItemEntity = (PositionCheckItem) checkItemAdapter
									.getItem(position);
							selectCheckItem = mCheckItemEntity.getItemName();

							// "全部" clears the check-item filter and resets the label; any other
							// entry filters by its itemId.
							if ("全部".equals(selectCheckItem)) {
								topCheckItemId = "";
								tvCheckItem.setText("检查项");
							}else{
								tvCheckItem.setText(selectCheckItem);
								topCheckItemId = mCheckItemEntity.getItemId();
							}

							saveOpCache();
							LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId ,sceneMap ,marks ,"" + diagramType);
							LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "" + diagramType, wvStatus, LOADURL, llStatus, positionId, topCheckItemId);
							break;

						default:
							break;
						}
					}
				}
			});
		}
		// A background drawable plus outside-touchable lets taps outside close the popup. Being
		// focusable lets it take the back key, and it drops down beneath the tapped tab.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(parent);
	}

	/**
	 * Reads the top-level check items of the current positionId field, so callers set positionId
	 * first. The query picks rough ("毛坯") or decorated ("精装") items by the room's fitment
	 * standard. Any other standard runs no query and returns an empty list. Rows are distinct,
	 * have an empty or null parent_item_id and are ordered by sort.
	 */
	private List<PositionCheckItem> changeCheckItemsList() {
		List<PositionCheckItem> positionCheckItem = new ArrayList<PositionCheckItem>();
		String fitmentStandard = roomEntity.getFitmentStandard();
		String sql = null;
		if ("毛坯".equals(fitmentStandard)) {
			sql = "SELECT DISTINCT item_id AS id,item_name AS name, sort FROM position_checkitem WHERE is_for_rough ='1' and position_id = "
					+ "? AND (parent_item_id ISNULL OR parent_item_id='') ORDER BY sort ASC";
		} else if("精装".equals(fitmentStandard)) {
			sql = "SELECT DISTINCT item_id AS id,item_name AS name, sort FROM position_checkitem WHERE is_for_decorated='1' and position_id = "
					+ "? AND (parent_item_id ISNULL OR parent_item_id='') ORDER BY sort ASC";
		}

		if(!TextUtils.isEmpty(sql)) {
            // The database file sits in the app's database directory under the name DbUtils
            // derives from dbName.
            File dbEncFile = new File(StorageUtils.getDatabaseDir(getApplicationContext()),DbUtils.getDbName(dbName));
            SQLiteDatabase database =
                DbTools.getDatabase(dbEncFile.getPath());
            Cursor cursor = null;
            try {
                // positionId is bound as a parameter, not concatenated into the SQL.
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
	 * 如果检查项的长度为零的话（即部位为全部时候），给数据源tempCheckItems
	 */
	private void checkTempCheckItemsIsNull(){
		if(tempCheckItems != null && tempCheckItems.size() != 0){
			PositionCheckItem checkItem = new PositionCheckItem();
			checkItem.setItemName("全部");
			tempCheckItems.add(0, checkItem);
		}else{
			tempCheckItems = checkItems;
			tvCheckItem.setText("检查项");
		}
	}

	/**
	 * 检查图本地路径是否存在，不存在，下载
	 */
	private void checkImagePath() {
		// An existing local file is loaded directly and nothing is downloaded. Otherwise the map
		// is hidden, and an empty URL or no network shows a message in tvMore instead of
		// downloading.
		String imageLocalPath = roomEntity.getDiagramLocalpath();
		if (!TextUtils.isEmpty(imageLocalPath)) {
			File file = new File(imageLocalPath);
			if (file.exists()) {
				sceneMap.setImageLocalPath(imageLocalPath);
				return;
			}
		}
		sceneMap.setVisibility(View.INVISIBLE);
		final String diagramUrl = roomEntity.getDiagramUrl();
		if (TextUtils.isEmpty(diagramUrl)) {
			tvMore.setVisibility(View.VISIBLE);
			tvMore.setText(ResourceUtils.string(RoomDiagramActivity.this, "tip_none_diagram_url"));
			tvMore.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "to_void_color")));
			tv_tips.setVisibility(View.GONE);
		} else if(!NetWorkUtil.isNetworkConnected(getApplicationContext())) {
			tvMore.setVisibility(View.VISIBLE);
			tvMore.setText(ResourceUtils.string(RoomDiagramActivity.this, "tip_none_network_of_diagram"));
			tvMore.setTextColor(getResources().getColor(ResourceUtils.color(RoomDiagramActivity.this, "to_void_color")));
			tv_tips.setVisibility(View.GONE);
		} else {
			L.d(TAG, "download diagram...");
			mProgressBar.setVisibility(View.VISIBLE);
			// This callback runs on OkHttp's thread, so every view update goes through mHandler or
			// runOnUiThread.
			OkHttpUtil.getAsync(diagramUrl, new Callback() {
                
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    L.d(TAG, "download ..." + response.code());
                    if (response.isSuccessful()) {
                        try {
                            String dir = StorageUtils.getImagesDirOnlyRead(getApplicationContext());
                            // The file name is the URL's hash code in hex and everything after the
                            // last '/', e.g. ".../plans/b12.png" gives "<hash>_b12.png". Rooms sharing
                            // a URL therefore share one local file; URLs ending alike do not.
                            String fileName = Integer.toHexString(diagramUrl.hashCode()) + "_"
                                    + diagramUrl.substring(diagramUrl.lastIndexOf("/") + 1, diagramUrl.length());
                            File downFile = new File(dir, fileName);
                            String imageLocalPath = downFile.getAbsolutePath();
                            // The response is handed to OkHttpUtil.handleDownloadFile together
                            // with the target path. A NoSdcardException or IOException from the
                            // directory lookup or the write leads to the FAIL message.
                            OkHttpUtil.handleDownloadFile(imageLocalPath, response);
                            // Rows of room_type with this diagram_url get diagram_localpath set to
                            // the new file. A failure here is only logged, so the downloaded image
                            // is still shown.
                            File dbEncFile = 
                                new File(StorageUtils.getDatabaseDir(getApplicationContext()),DbUtils.getDbName(dbName));
                                        try {
                                            SQLiteDatabase database = DbTools.getDatabase(dbEncFile.getPath());
                                            // 单引号转义后拼入条件
                                            MStatement statement = MSqlBuilder.updateStatement(database, "room_type", 
                                                    "diagram_localpath", imageLocalPath, "diagram_url='" + diagramUrl.replace("'", "''") + "'");
                                            statement.executeUpdateDelete();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                            Message msg = mHandler.obtainMessage(DIAGRAM_DOWNLOAD_SUCCESS);
                            msg.obj = imageLocalPath;
                            mHandler.sendMessage(msg);
                        } catch (final NoSdcardException e1) {
                            L.e(TAG, "", e1);
                            // The toast needs the main thread; this runs on OkHttp's.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    e1.toast();
                                }
                            });
                            mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
                        } catch (IOException e) {
                            L.e(TAG, "", e);
                            mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
                        }
                    } else {
                        // On a non-success status the body is closed here, because the success
                        // branch is the only path that reads it.
                        mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
                        response.body().close();
                    }
                }
                
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e(TAG, "download Diagram:", e);
                    mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
                }
            });
		}
	}

	/**
	 * A JSONException is logged and treated as no cache. Without a cache, the status page loads
	 * with empty ids and marks are filtered by "常用状态". With a cache, the status (empty becomes
	 * "常用状态"), labels and ids are restored, the check-item list is rebuilt for the saved position,
	 * and the filter is applied.
	 */
	private void setOpCache() {
	    OpCache opCache = null;
        try {
            opCache = DiagramOperateCache.getCacheObjByKey(getApplicationContext(), operateKey);
        } catch (JSONException e) {
            L.e(TAG, "", e);
        }
        L.d(TAG, "setOpCache operateKey:" + operateKey + ", opcache:" + opCache);
        if (opCache == null) {
            wvStatus.loadUrl(ProblemEntity.getUrl(LOADURL, problemEntityList, "", ""));
            LayoutImageFilter.filterLayoutImageTag("常用状态", positionId, topCheckItemId, sceneMap ,marks ,"" + diagramType, firstPoint);
        } else {
            selectStatus = opCache.status;
            if (TextUtils.isEmpty(selectStatus)) {
                selectStatus = "常用状态";
            }
            tvStatus.setText(selectStatus);
            // Empty ids show the default tab labels "部位" and "检查项" rather than the cached name,
            // which saveOpCache stores as "全部".
            if (TextUtils.isEmpty(opCache.positionId)) {
                tvPosition.setText("部位");
            } else {
                tvPosition.setText(opCache.positionName);
            }
            positionId = opCache.positionId;
            selectPosition = opCache.positionName;
            if (TextUtils.isEmpty(opCache.checkId)) {
                tvCheckItem.setText("检查项");
            } else {
                tvCheckItem.setText(opCache.checkName);
            }
            topCheckItemId = opCache.checkId;
            selectCheckItem = opCache.checkName;
            
            // Rebuilt so the check-item popup lists the saved position's items. An empty result
            // falls back to the "全部"-only list.
            tempCheckItems = changeCheckItemsList();
            checkTempCheckItemsIsNull();
            
            LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap ,marks ,"" + diagramType, firstPoint);
            LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "" + diagramType, wvStatus, LOADURL, llStatus, true, positionId, topCheckItemId);
        }
	}
	
	/**
	 * Normalises the state before storing it: an empty status becomes "常用状态" (also written back to
	 * selectStatus). An empty position or check item is stored as id "" with name "全部". Nothing is
	 * written when operateKey is empty.
	 */
	public void saveOpCache() {
	    OpCache opCache = new OpCache();
	    if (TextUtils.isEmpty(selectStatus)) {
	        selectStatus = "常用状态";
	    }
	    opCache.status = selectStatus;
	    opCache.positionId = positionId;
	    opCache.positionName = selectPosition;
	    if (TextUtils.isEmpty(positionId)) {
	        opCache.positionId = "";
	        opCache.positionName = "全部";
	    }
	    opCache.checkId = topCheckItemId;
	    opCache.checkName = selectCheckItem;
	    if (TextUtils.isEmpty(topCheckItemId)) {
	        opCache.checkId = "";
	        opCache.checkName = "全部";
	    }
	    try {
	        if (!TextUtils.isEmpty(operateKey)) {
	            L.d(TAG, "saveOpCache operateKey:" + operateKey + ", cache:" + opCache);
		        DiagramOperateCache.putCacheString(getApplicationContext(), operateKey, opCache);
	        }
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	}
	
    /**
     * The back key returns the same "goBack" result as the back button and consumes the event; any
     * other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("goBack", "goBack");
            setResult(RESULT_OK, intent);
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
