/*
 * Shows a room's diagram with problem marks on it, lets the user narrow the marks by status,
 * position and check item, and hands the chosen action back to the calling screen as a result
 * intent. initData turns intent extras into lists and marks, initView wires the views and decodes
 * a stored image, checkImagePath downloads the image when none is stored, and setOpCache restores
 * filters saved under operateKey. Each filter choice saves the filters again and re-runs
 * LayoutImageFilter. Every exit sets a result, finishes, recycles the map bitmap and nulls
 * sceneMap, which mHandler checks before touching views.
 */
package com.zalrevio.mobilecheckroom.layout.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevio.L;
import com.zalrevio.minspector.MILayoutImage;
import com.zalrevio.mobilecheckroom.R;
import com.zalrevio.mobilecheckroom.entity.Position;
import com.zalrevio.mobilecheckroom.entity.PositionCheckItem;
import com.zalrevio.mobilecheckroom.http.NetWorkUtil;
import com.zalrevio.mobilecheckroom.http.OkHttpUtil;
import com.zalrevio.mobilecheckroom.layout.image.MyMap.FinishMarkClickListener;
import com.zalrevio.mobilecheckroom.logical.DiagramOperateCache;
import com.zalrevio.mobilecheckroom.logical.DiagramOperateCache.OpCache;
import com.zalrevio.mobilecheckroom.model.MarkObject;
import com.zalrevio.mobilecheckroom.model.MarkObject.MarkClickListener;
import com.zalrevio.mobilecheckroom.model.PartitionListEntity;
import com.zalrevio.mobilecheckroom.model.ProblemEntity;
import com.zalrevio.mobilecheckroom.model.RoomEntity;
import com.zalrevio.mobilecheckroom.util.SpfUtil;
import com.zalrevio.util.StorageUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class DeliveryLayoutImageActivity extends Activity {
	protected static final String TAG = "DeliveryLayoutImageActivity";
	/**
	 * Message codes sent to mHandler from the download callbacks; their values only need to differ
	 * from each other.
	 */
	protected static final int DIAGRAM_DOWNLOAD_FAIL = 0x22;
	protected static final int DIAGRAM_DOWNLOAD_SUCCESS = 0x23;
	/**
	 * Read from the "explore" extra; the value "1" hides both the head and the bottom bar in
	 * initView.
	 */
	private String explore;
	private View tab_lin;
	/**
	 * Height in pixels of sceneMap, written once after its first layout; being static, it keeps
	 * the last written value across instances.
	 */
	public static float mapViewHeight;
	/**
	 * Copied from the first room in initData; the value 1 hides the bottom action bar.
	 */
	private int isVirtual = 0;

	private WebView wvStatus;
	private Button bt_receive;
	private Button bt_reject;

	public static final String LOADURL = "file:///android_asset/problem_type.html";
	/** 操作缓存Key */
	private String operateKey;
	/**
	 * One popup slot shared by the first-run guide and the three filter tabs. showPopWindow and
	 * showFirstPopWindow build new content only when it is null, which is why each tab click
	 * clears it first.
	 */
	private PopupWindow popupWindow;

	private LinearLayout layout_toast;
	private ImageView iv_know;
	private ListView listView;
	private LinearLayout back;
	private CheckItemAdapter checkItemAdapter;
	private PositionItemAdapter positionItemAdapter;
	private StatusItemAdapter statusItemAdapter;
	private List<RoomEntity> roomEntityList;
	private List<ProblemEntity> problemEntityList;
	private List<PartitionListEntity> partitionList;
	private ImageView iv_tab_row;

	private LinearLayout ll_category_triangle_status;
	private LinearLayout ll_category_triangle_position;
	private LinearLayout ll_category_triangle_checkItem;

	private ImageView ivStatus;
	private ImageView ivPosition;
	private ImageView ivCheckItem;

	/**
	 * Remote address of the diagram, used by checkImagePath only when imageLocalPath does not name
	 * an existing file.
	 */
	private String diagramUrl;

	private List<String> status = new ArrayList<>();
	/**
	 * Starts with just the "全部" entry and is the fallback list that checkTempCheckItemsIsNull
	 * switches to; tempCheckItems is the list the check-item tab shows.
	 */
	private List<PositionCheckItem> checkItems;
	private List<PositionCheckItem> tempCheckItems;
	/** 部位 */
	private List<Position> positions;
	private LinearLayout ll_right_bt;

	private TextView tv_title;

	private String title;

	private TextView tvStatus;
	private TextView tvPosition;
	private TextView tvCheckItem;

	private LinearLayout llStatus;
	/** 户型图不可用时的提示 */
	private TextView tvMore;

	private MyMap sceneMap;

	/**
	 * Built in initData, one mark per problem with a parseable coordinate; LayoutImageFilter
	 * receives this list together with the current filters.
	 */
	private List<MarkObject> marks = new ArrayList<MarkObject>();

	/**
	 * Decoded in initView from a stored file or in the download callback; it stays null when
	 * decoding fails.
	 */
	private Bitmap bitmap = null;

	private int type = 1;

	/** 默认是常用状态 */
	private String selectStatus = "";

	private String selectPosition;
	/**
	 * Empty string means no position filter; choosing a position also clears topCheckItemId.
	 */
	private String positionId = "";

	private String selectCheckItem;
	/**
	 * Empty string means no check-item filter.
	 */
	private String topCheckItemId = "";

	private Context mContext;

	private TextView tvTips;

	private Button bt_delivery_info;

	private String deliveryStatus;
	private String deliverySituation;
	private String reviewDate;
	private String fitmentStandard;
	/** 下载中 */
	private View mProgressBar;

	/**
	 * Starts as the "roomTypeDiagram" extra; the download callback replaces it with the path of
	 * the newly saved file.
	 */
	private String imageLocalPath;

	/**
	 * Bound to the main looper so that results from the OkHttp callback, which runs off the main
	 * thread, change views on the UI thread.
	 */
	private Handler mHandler=new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			// sceneMap is set to null when the screen is left; a result queued before that is dropped.
			if (sceneMap == null) {
				return;
			}
			switch (msg.what) {
			// Failure hides the spinner and shows the hint text while the map stays hidden;
			// success only reveals the map, whose bitmap the callback has already set.
			case DIAGRAM_DOWNLOAD_FAIL:
				mProgressBar.setVisibility(View.GONE);
				tvMore.setVisibility(View.VISIBLE);
				tvMore.setText("户型图加载失败。\n请点击右上角的“列表”，在列表模式新增问题");
				tvMore.setTextColor(getResources().getColor(R.color.to_void_color));
				tvTips.setVisibility(View.GONE);
				break;
			case DIAGRAM_DOWNLOAD_SUCCESS:
				mProgressBar.setVisibility(View.GONE);
				sceneMap.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		
	};

	/**
	 * The order matters. initData fills the fields that initView reads (explore, isVirtual,
	 * reviewDate, deliveryStatus, imageLocalPath, title). checkImagePath and setOpCache use views
	 * that only exist after initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_layout_image);
		sceneMap = (MyMap) findViewById(R.id.sceneMap);
		mContext = this;
		initData();
		initView();
		checkImagePath();
		setOpCache();
	}


	/**
	 * Returns at once when the stored file exists, since initView has decoded it already.
	 * Otherwise it shows a hint and stops when there is no URL or no network, and else hides the
	 * map, shows the spinner and starts an asynchronous download whose outcome reaches mHandler.
	 */
	private void checkImagePath() {
		if (!TextUtils.isEmpty(imageLocalPath)){
			File file=new File(imageLocalPath);
			if (file.exists()){
				return;
			}
		}
			if (TextUtils.isEmpty(diagramUrl)){
				sceneMap.setVisibility(View.INVISIBLE);
				tvMore.setVisibility(View.VISIBLE);
				tvMore.setText("未找到户型图URL。\n请点击右上角的“列表”，在列表模式新增问题");
				tvMore.setTextColor(getResources().getColor(R.color.to_void_color));
				tvTips.setVisibility(View.GONE);
				return;
			}
			if (!NetWorkUtil.isNetworkConnected(getApplicationContext())) {
				sceneMap.setVisibility(View.INVISIBLE);
				tvMore.setVisibility(View.VISIBLE);
				tvMore.setText("未检测到网络，无法下载户型图。\n请点击右上角的“列表”，在列表模式新增问题");
				tvMore.setTextColor(getResources().getColor(R.color.to_void_color));
				tvTips.setVisibility(View.GONE);
				return;
			}
			// 没有本地缓存图，从网络下载
		L.d(TAG,"download diagram...");
		sceneMap.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		// The callback writes the file, decodes it and passes only a message code to mHandler,
		// leaving the view changes to the main thread.
		OkHttpUtil.getAsync(diagramUrl, new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				L.d(TAG, "download ..."+response.code());
				if (response.isSuccessful()){
					try {
						String dir=StorageUtils.getImagesDirOnlyRead(getApplicationContext());
						// The local file name is the URL's hash code in hex, "_" and the last path
						// segment of the URL. For example, ".../diagram/a12.png" is saved as
						// "<hash>_a12.png" in the images directory, so the same URL reuses the same
						// file on a later visit and URLs ending alike keep files of their own.
						String fileName = Integer.toHexString(diagramUrl.hashCode()) + "_" + diagramUrl.substring(diagramUrl.lastIndexOf("/") + 1, diagramUrl.length());
						File downFile = new File(dir, fileName);
						imageLocalPath = downFile.getAbsolutePath();
						OkHttpUtil.handleDownloadFile(imageLocalPath, response);
						// RGB_565 uses two bytes per pixel instead of four, so a 2000 by 1500
						// diagram takes 6,000,000 bytes instead of 12,000,000.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						options.inInputShareable = true;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						bitmap = BitmapFactory.decodeFile(imageLocalPath, options);
						// sceneMap is null once the user has left the screen, so the bitmap is
						// then not handed over and no message is sent.
						if (sceneMap!=null){
							sceneMap.setBitmap(bitmap);
							mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_SUCCESS);
						}
					} catch (Exception e) {
						L.e(TAG,"",e);
						if (sceneMap!=null){
							mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
						}
					}
				}else {
					if (sceneMap!=null){
						mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
					}
					// On this path nothing reads the body, so it is closed here.
					response.body().close();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				L.e(TAG,"download DiagramPath:",e);
				// No sceneMap check here; mHandler drops the message itself when the screen has
				// been left.
				mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
			}
		});

	}

	/**
	 * Shows the guide popup only while the "isFirst" preference is unset (it defaults to false).
	 * The flag is written right after scheduling, so a run where rl_back is null does not retry on
	 * a later visit.
	 */
	public void createInFirstToast(Context cx) {
		boolean isFirst = (Boolean) SpfUtil.getValue(cx, "isFirst", false);
		if (!isFirst) {
			// The Handler uses the calling thread's looper, the UI thread when called from
			// onGlobalLayout, and shows the guide 50 ms later.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (rl_back != null) {
						showFirstPopWindow(rl_back);
					}
				}
			}, 50);
			SpfUtil.setValue(mContext, "isFirst", true);
		}
	}

	private RelativeLayout rl_back;
	private LinearLayout ll_head;
	private LinearLayout ll_bottom;

	/**
	 * 初始化控件
	 */
	private void initView() {
		ivStatus = (ImageView) findViewById(R.id.iv_status);
		ivPosition = (ImageView) findViewById(R.id.iv_position);
		ivCheckItem = (ImageView) findViewById(R.id.iv_check_item);
		tab_lin = findViewById(R.id.tab_lin);

		bt_receive = (Button) findViewById(R.id.bt_receive);
		bt_reject = (Button) findViewById(R.id.bt_reject);
		rl_back = (RelativeLayout) findViewById(R.id.back);
		ll_head = (LinearLayout) findViewById(R.id.ll_head);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		tvPosition = (TextView) findViewById(R.id.tv_position);
		tvCheckItem = (TextView) findViewById(R.id.tv_check_item);
		wvStatus = (WebView) findViewById(R.id.wv_status);
		llStatus = (LinearLayout) findViewById(R.id.ll_status);
		tvMore = (TextView) findViewById(R.id.tv_more);
		mProgressBar=findViewById(R.id.diagram_progress);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 90);
		llStatus.setLayoutParams(lp);

		// JavaScript is enabled for the status web view, which loads LOADURL with problem data
		// built by ProblemEntity.getUrl.
		wvStatus.getSettings().setJavaScriptEnabled(true);

		tvTips = (TextView) findViewById(R.id.tv_tips);

		// explore "1" hides both bars; isVirtual 1 hides only the bottom bar, so an explore view
		// of a virtual room shows neither.
		if (!TextUtils.isEmpty(explore)&&"1".equals(explore)){
			ll_head.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
		}
		if (isVirtual==1){
			ll_bottom.setVisibility(View.GONE);
		}
		bt_delivery_info = (Button) findViewById(R.id.bt_delivery_info);
		// The tips line shows only while the first room has no reviewDate.
		if(!TextUtils.isEmpty(reviewDate)){
			tvTips.setVisibility(View.GONE);
		}else{
			tvTips.setVisibility(View.VISIBLE);
		}
		
		// "待交付", or "交付中" without the "先接收再处理" situation, shows receive and reject; "已交付", or
		// "交付中" with that situation, shows only the info button. Any other or empty state leaves
		// the visibility set by the layout.
		if (!TextUtils.isEmpty(deliveryStatus)) {
			if ("待交付".equals(deliveryStatus)||("交付中".equals(deliveryStatus)&&!"先接收再处理".equals(deliverySituation))){
				bt_receive.setVisibility(View.VISIBLE);
				bt_reject.setVisibility(View.VISIBLE);
				bt_delivery_info.setVisibility(View.GONE);
			}
			
			else if ("已交付".equals(deliveryStatus)||("交付中".equals(deliveryStatus)&&"先接收再处理".equals(deliverySituation))){
				bt_receive.setVisibility(View.GONE);
				bt_reject.setVisibility(View.GONE);
				bt_delivery_info.setVisibility(View.VISIBLE);
			}
		}

		// The result carries "receive" and a "status" of "0" when there are no problems or every
		// problem is "已通过", and "1" otherwise; two problems with statuses "已通过" and "待整改" give
		// "1".
		bt_receive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeliveryLayoutImageActivity.this,
						MILayoutImage.class);
				
				 if (problemEntityList==null||problemEntityList.size()==0){
					intent.putExtra("status", "0");
				} else {
					if (problemEntityList!=null&&problemEntityList.size()>0){
						boolean isPass=true;
						for (ProblemEntity problemEntity : problemEntityList) {
							if (!"已通过".equals(problemEntity.getStatus())) {
								isPass=false;
								break;
							}
						}
						if(isPass){
							intent.putExtra("status", "0");
						}else{
							intent.putExtra("status", "1");
						}
					}
				}
				 
				 
				intent.putExtra("receive", "receive");
				setResult(RESULT_OK, intent);
				finish();
				// Recycling and nulling sceneMap after finish frees the bitmap and makes mHandler
				// and the download callback skip later view updates; every exit path repeats these
				// steps.
				if (sceneMap!=null){
					sceneMap.recycleBitmap();
					sceneMap=null;
				}
			}

		});

		// Reject needs at least one registered problem; with none it only shows a toast and the
		// screen stays open.
		bt_reject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (problemEntityList==null||problemEntityList.size()==0) {
					Toast.makeText(DeliveryLayoutImageActivity.this, "请先登记问题", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(DeliveryLayoutImageActivity.this,
							MILayoutImage.class);
					intent.putExtra("reject", "reject");
					setResult(RESULT_OK, intent);
					finish();
					if (sceneMap!=null){
						sceneMap.recycleBitmap();
						sceneMap=null;
					}
				}
			}
		});

		// Returns the "info" marker so the calling screen can show delivery details.
		bt_delivery_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeliveryLayoutImageActivity.this,
						MILayoutImage.class);
				intent.putExtra("info", "info");
				setResult(RESULT_OK, intent);
				finish();
				if (sceneMap!=null){
					sceneMap.recycleBitmap();
					sceneMap=null;
				}
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		ll_right_bt = (LinearLayout) findViewById(R.id.ll_right);

		// A non-empty path is decoded now, before layout. A path to a missing file makes
		// decodeFile return null, and any exception or OutOfMemoryError is swallowed, which also
		// leaves bitmap null; checkImagePath then decides whether to download.
		if (!TextUtils.isEmpty(imageLocalPath)){
			try{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeFile(imageLocalPath, options);
			}catch(Exception e){}
			catch(OutOfMemoryError e){}
		}else {
			sceneMap.setBitmap(null);
		}
			
			
			
			// The map's height and bitmap are set only after the first layout pass, because
			// getHeight returns 0 before the view has been laid out.
			ViewTreeObserver vto = sceneMap.getViewTreeObserver();
			
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					try {
						// Removed first so the setup below runs once, not on every later layout
						// change.
						sceneMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mapViewHeight = sceneMap.getHeight();
					createInFirstToast(DeliveryLayoutImageActivity.this);
					
					// Hands over whatever bitmap exists at this moment; a download that finishes
					// later sets its own bitmap from the callback.
					sceneMap.setBitmap(bitmap);
					sceneMap.setPartitionList(partitionList);
					// Tapping a spot to add a problem returns x, y, the position id and the
					// "isAdd" marker.
					sceneMap.setFinishMarkClickListener(new FinishMarkClickListener() {
						
						@Override
						public void onFinishMarkClick(int x, int y,
								String positionId) {
							try{
								Intent intent = new Intent(DeliveryLayoutImageActivity.this,
										MILayoutImage.class);
								intent.putExtra("x", x);
								intent.putExtra("y", y);
								intent.putExtra("positionId", positionId);
								intent.putExtra("isAdd", "isAdd");
								setResult(RESULT_OK, intent);
								finish();
								if (sceneMap!=null){
									sceneMap.recycleBitmap();
									sceneMap=null;
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							
						}
					});
				
				}
			});

		ll_category_triangle_status = (LinearLayout) findViewById(R.id.ll_category_triangle_status);
		ll_category_triangle_position = (LinearLayout) findViewById(R.id.ll_category_triangle_position);
		ll_category_triangle_checkItem = (LinearLayout) findViewById(R.id.ll_category_triangle_checkItem);

		// Clearing popupWindow makes showPopWindow inflate a fresh list for this tab instead of
		// reusing another tab's window; tab_lin stays hidden until the popup is dismissed.
		ll_category_triangle_status.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow = null;
				}
				tab_lin.setVisibility(View.GONE);
				showPopWindow(ll_category_triangle_status,0);
			}
		});

		ll_category_triangle_position
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tab_lin.setVisibility(View.GONE);
						if (popupWindow != null){
							popupWindow = null;
						}
						showPopWindow(ll_category_triangle_position,1);
					}
				});

		ll_category_triangle_checkItem
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tab_lin.setVisibility(View.GONE);
						if (popupWindow != null) {
							popupWindow = null;
						}
						showPopWindow(ll_category_triangle_checkItem,2);

					}
				});
		// The top-left back control and the hardware back key both return "goBack".
		back = (LinearLayout) findViewById(R.id.ly_left);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeliveryLayoutImageActivity.this,
						MILayoutImage.class);
				intent.putExtra("goBack", "goBack");
				setResult(RESULT_OK, intent);
				finish();
				if (sceneMap!=null){
					sceneMap.recycleBitmap();
					sceneMap=null;
				}
			}
		});

		// The right header control returns "goList", the marker the hint texts point the user to.
		ll_right_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeliveryLayoutImageActivity.this,
						MILayoutImage.class);
				intent.putExtra("goList", "goList");
				setResult(RESULT_OK, intent);
				finish();
				if (sceneMap!=null){
					sceneMap.recycleBitmap();
					sceneMap=null;
				}
			}
		});

	}

	/**
	 * Builds the full-screen guide only when no popup is held. Tapping the guide area only
	 * dismisses it, while iv_know also clears the field.
	 */
	private void showFirstPopWindow(View parent) {
		if (popupWindow == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.activity_layout_image_toast, null);
			popupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, false);
			layout_toast = (LinearLayout) view.findViewById(R.id.layout_guide);
			layout_toast.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
			iv_know = (ImageView) view.findViewById(R.id.iv_know);
			iv_know.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			});

		}
		// A background drawable together with outside-touchable and focusable lets a tap outside
		// the window or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// The caller passes rl_back; a null anchor skips showing.
		if (parent != null) {
			popupWindow.showAsDropDown(parent);
		}
	}
	
	/**
	 * type 0 lists statuses, 1 positions and 2 check items. The chosen tab's icon and label are
	 * highlighted, the others reset, and iv_tab_row gets the arrow for that tab. Clicking an entry
	 * dismisses the popup, stores the new filter, saves it with saveOpCache and re-filters both
	 * the marks and the status web view with all three current filters.
	 */
	private void showPopWindow(View parent, final int type) {
		if (popupWindow == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.activity_layout_image_popwindow, null);
			listView = (ListView) view.findViewById(R.id.listView);
			iv_tab_row = (ImageView) view.findViewById(R.id.iv_tab_row);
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
				checkItemAdapter = new CheckItemAdapter(this, tempCheckItems);
				listView.setAdapter(checkItemAdapter);
				listView.invalidate();
				break;
			default:
				break;
			}
			
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
			// Dismissing by any means restores every tab's icon and colour and shows tab_lin
			// again.
			popupWindow.setOnDismissListener(new OnDismissListener() {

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
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
					// Handles the click only while the popup shows, then clears the field so the
					// next tab click builds a new window.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
						tab_lin.setVisibility(View.VISIBLE);
						switch (type) {
						case 0:
							selectStatus = statusItemAdapter.getItem(position);
							ivStatus.setBackgroundResource(R.drawable.icon_expansion);
							ivPosition.setBackgroundResource(R.drawable.icon_expansion);
							ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);
							tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
							tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
							tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));
							tvStatus.setText(selectStatus);
							saveOpCache();
							LayoutImageFilter.filterLayoutImageTag(selectStatus,positionId, topCheckItemId, sceneMap, marks,"1");
							LayoutImageFilter.showProblemStatus(problemEntityList,selectStatus,"1", wvStatus, LOADURL, llStatus,positionId,topCheckItemId);	
							break;
						case 1:
							ivStatus.setBackgroundResource(R.drawable.icon_expansion);
							ivPosition.setBackgroundResource(R.drawable.icon_expansion);
							ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);
							tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
							tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
							tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));
							// Choosing "全部" clears both ids and resets the position label; any
							// other position sets its id and clears the check item, so an item
							// chosen under the previous position does not stay selected.
							Position positionEntity = (Position) positionItemAdapter.getItem(position);
							selectPosition = positionEntity.getName();
							if ("全部".equals(selectPosition)) {
								positionId = "";
								tvPosition.setText("部位");
								topCheckItemId = "";
							} else {
								tvPosition.setText(selectPosition);
								positionId = positionEntity.getId();
								tvCheckItem.setText("检查项");
								topCheckItemId = "";
							}
							// With no position, tempCheckItems becomes null and
							// checkTempCheckItemsIsNull swaps in checkItems and resets the
							// check-item label; for example choosing "全部" leaves the tab with just
							// the "全部" entry.
							if (!TextUtils.isEmpty(positionId)) {
								tempCheckItems = changeCheckItemsList();
							} else {
								tempCheckItems = null;
							}
							checkTempCheckItemsIsNull();
							checkItemAdapter = new CheckItemAdapter(DeliveryLayoutImageActivity.this, tempCheckItems);
							checkItemAdapter.notifyDataSetChanged();
							listView.setAdapter(checkItemAdapter);
							saveOpCache();
							LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId,topCheckItemId,sceneMap, marks,"1");
							LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus,"1", wvStatus, LOADURL, llStatus,positionId,topCheckItemId);	
							break;
						case 2:
							ivStatus.setBackgroundResource(R.drawable.icon_expansion);
							ivPosition.setBackgroundResource(R.drawable.icon_expansion);
							ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);
							tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
							tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
							tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));
							PositionCheckItem checkItemEntity = new PositionCheckItem();
							// A "全部" entry carries only a name, so choosing it clears
							// topCheckItemId instead of reading an id.
							checkItemEntity = (PositionCheckItem) checkItemAdapter.getItem(position);
							selectCheckItem = checkItemEntity.getItemName();
							if ("全部".equals(selectCheckItem)) {
								topCheckItemId = "";
								tvCheckItem.setText("检查项");
							} else {
								tvCheckItem.setText(selectCheckItem);
								topCheckItemId = checkItemEntity.getItemId();
							}
							saveOpCache();
							LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId,topCheckItemId,sceneMap, marks,"1");
							LayoutImageFilter.showProblemStatus(problemEntityList,selectStatus,"1", wvStatus, LOADURL, llStatus,positionId,topCheckItemId);	
							break;
						default:
							break;
						}
					}
				}
			});
		}
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(parent);
	}
	
	/**
	 * Falls back to checkItems and the default label when the list is null or empty; otherwise
	 * prepends a "全部" entry in place, so three items become four with "全部" at index 0. Both
	 * callers pass a list just returned by changeCheckItemsList or null, so the entry is not added
	 * twice.
	 */
	private void checkTempCheckItemsIsNull() {
		if (tempCheckItems == null || tempCheckItems.size() == 0) {
			tempCheckItems = checkItems;
			tvCheckItem.setText("检查项");
		} else {
			PositionCheckItem checkItem = new PositionCheckItem();
			checkItem.setItemName("全部");
			tempCheckItems.add(0, checkItem);
		}
	}

	// 拼出部位下根检查项的查询语句，但不执行，始终返回空列表
	private List<PositionCheckItem> changeCheckItemsList() {
		List<PositionCheckItem> positionCheckItem = new ArrayList<PositionCheckItem>();
		String sql=null;
		// "毛坯" and "精装" select different flag columns and any other fitmentStandard leaves sql
		// null. Because the returned list is empty, both callers end in the fallback branch of
		// checkTempCheckItemsIsNull.
		try {
			if ("毛坯".equals(fitmentStandard)){
		 sql = "SELECT DISTINCT item_id AS id,item_name AS name, sort FROM position_checkitem WHERE is_for_rough ='1' and position_id = '"
					+ positionId + "' AND (parent_item_id ISNULL OR parent_item_id='') ORDER BY sort ASC";//根检查项
			}else if ("精装".equals(fitmentStandard)){
		 sql = "SELECT DISTINCT item_id AS id,item_name AS name, sort FROM position_checkitem WHERE is_for_decorated='1' and position_id = '"
					+ positionId + "' AND (parent_item_id ISNULL OR parent_item_id='') ORDER BY sort ASC";//根检查项
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return positionCheckItem;
	}

	/**
	 * Reads every intent extra the screen uses. Index 0 of status, "常用状态", is the status applied
	 * when none is saved. The "positionList" extra must be present, since "全部" is inserted at its
	 * head and add on a null list throws NullPointerException.
	 */
	private void initData() {
		status.add("常用状态");
		status.add("所有状态");
		status.add("待派单");
		status.add("待整改");
		status.add("已整改");
		status.add("已通过");
		status.add("已作废");
		status.add("非正常关闭");

		Intent intent = getIntent();
		operateKey=intent.getStringExtra("operateKey");
		roomEntityList = (List<RoomEntity>) intent
				.getSerializableExtra("roomEntityList");
		problemEntityList = (List<ProblemEntity>) intent
				.getSerializableExtra("problemEntityList");
		partitionList = (List<PartitionListEntity>) intent
				.getSerializableExtra("partitionList");
		
		imageLocalPath = intent.getStringExtra("roomTypeDiagram");
		diagramUrl = intent.getStringExtra("roomTypeDiagramUrl");

		positions = (List<Position>) intent
				.getSerializableExtra("positionList");
		Position allPosition = new Position();
		allPosition.setName("全部");
		positions.add(0, allPosition);

		// Before a position is chosen the check-item tab offers only this "全部" entry.
		checkItems = new ArrayList<PositionCheckItem>();
		PositionCheckItem checkItem = new PositionCheckItem();
		checkItem.setItemName("全部");
		checkItems.add(0, checkItem);

		tempCheckItems = checkItems;
		
		fitmentStandard = intent.getStringExtra("fitmentStandard");
		Bundle extras = getIntent().getExtras();
		explore = extras.getString("explore");
		// Room details come from the first room only. The title joins building, unit with "单元" and
		// room number, or drops the unit part when unit is empty; building "3栋", unit "2" and room
		// "1201" give "3栋2单元1201".
		if (roomEntityList!=null&&roomEntityList.size()>0){
			StringBuilder builder = new StringBuilder(100);
			String buildingName=roomEntityList.get(0).getBuildingName();
			String unit=roomEntityList.get(0).getUnit();
			String roomNo=roomEntityList.get(0).getRoomNo();
			deliveryStatus=roomEntityList.get(0).getDeliveryStatus();
			deliverySituation=roomEntityList.get(0).getDeliverySituation();
			reviewDate=roomEntityList.get(0).getReviewDate();
			isVirtual=roomEntityList.get(0).getIsVirtual();
			if (TextUtils.isEmpty(unit)){
				title=builder.append(buildingName).append(roomNo).toString();
			}else{
				title=builder.append(buildingName).append(unit).append("单元").append(roomNo).toString();
			}
		}
		


		// Problems with an empty or "null" coordinate, or JSON without integer x and y, get no
		// mark; a JSONException skips only that problem. Operation "add" sets isLocal to 1, any
		// other operation to 0.
		if (problemEntityList != null && problemEntityList.size() > 0) {
			for (ProblemEntity entity : problemEntityList) {
				final MarkObject markObject=new MarkObject();
				String coordinate=entity.getCoordinate();
				if (TextUtils.isEmpty(coordinate)||coordinate.equals("null")||coordinate==null){
					continue;
				}
				try {
					JSONObject jsonObject=new JSONObject(coordinate);
					int x=jsonObject.getInt("x");
					int y=jsonObject.getInt("y");
					markObject.setX(x);
					markObject.setY(y);
					markObject.setStatus(entity.getStatus());
					markObject.setPositionId(entity.getProblemPositionId());
					markObject.setProblemId(entity.getId());
					markObject.setTopCheckItemId(entity.getProblemTopItemId());
					markObject.setCheckItem(entity.getProblemItemId());
					if ("add".equals(entity.getOperation())){
						markObject.setIsLocal(1);
					}else{
						markObject.setIsLocal(0);
					}
					// The listener captures its own markObject, so tapping a mark returns that
					// mark's x, y, problem id, local flag and check item.
					markObject.setMarkListener(new MarkClickListener() {							
						@Override
						public void onMarkClick(int x, int y) {
							Intent intent = new Intent(DeliveryLayoutImageActivity.this,
									MILayoutImage.class);
							intent.putExtra("x", x);
							intent.putExtra("y", y);
							intent.putExtra("problemId", markObject.getProblemId());
							intent.putExtra("is_local", markObject.getIsLocal());
							intent.putExtra("checkItemId", markObject.getCheckItem());
							setResult(RESULT_OK, intent);
							finish();
							if (sceneMap!=null){
								sceneMap.recycleBitmap();
								sceneMap=null;
							}
						}
					});
					marks.add(markObject);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Consumes the back key and leaves with the same "goBack" result as the back control; other
	 * keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(DeliveryLayoutImageActivity.this,
					MILayoutImage.class);
			intent.putExtra("goBack", "goBack");
			setResult(RESULT_OK, intent);
			finish();
			if (sceneMap!=null){
				sceneMap.recycleBitmap();
				sceneMap=null;
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	  
	  /**
	   * Divides by the display density and adds 0.5 before truncating, which rounds positive
	   * values; 45 px at density 2.0 gives 22.5 + 0.5 = 23.
	   */
	  public int px2dip(float pxValue){  
	    final float scale = getResources().getDisplayMetrics().density;  
	    return (int) (pxValue / scale + 0.5f);  
	  }  

	  
	  /**
	   * 10 dp at density 1.5 gives 15 + 0.5 = 15.5, truncated to 15 px.
	   */
	  public int dip2px(float dpValue){  
	    final float scale = getResources().getDisplayMetrics().density;  
	    return (int) (dpValue * scale + 0.5f);  
	  }
	  
	  /**
	   * Restores filters saved under operateKey. With no cache, including when reading it throws
	   * JSONException, the web view loads all problems unfiltered and the marks are filtered by
	   * "常用状态" with the empty default ids. Otherwise the saved status (empty becomes "常用状态"),
	   * position and check item go into labels and fields, the check-item list is rebuilt and both
	   * views are filtered.
	   */
	  private void setOpCache() {
			OpCache cache=null;
			try {
				cache=DiagramOperateCache.getCacheObjByKey(getApplicationContext(),operateKey);
			} catch (JSONException e) {
				L.e("operate", "",e);
			}
			if (cache==null){//首次
				wvStatus.loadUrl(ProblemEntity.getUrl(LOADURL, problemEntityList, "",""));
				LayoutImageFilter.filterLayoutImageTag("常用状态",positionId,topCheckItemId,sceneMap,marks,"1");
			}else{
				selectStatus=cache.status;
				if (TextUtils.isEmpty(selectStatus)){
					selectStatus="常用状态";
				}
				tvStatus.setText(selectStatus);
				if (TextUtils.isEmpty(cache.positionId)){
					tvPosition.setText("部位");
				}else{
					tvPosition.setText(cache.positionName);
				}
				positionId=cache.positionId;
				selectPosition=cache.positionName;
				
				
				if (TextUtils.isEmpty(cache.checkId)){
					tvCheckItem.setText("检查项");
				}else{
					tvCheckItem.setText(cache.checkName);
				}
				topCheckItemId=cache.checkId;
				
				selectCheckItem=cache.checkName;
				tempCheckItems = changeCheckItemsList();
				checkTempCheckItemsIsNull();

				LayoutImageFilter.filterLayoutImageTag(selectStatus,positionId,topCheckItemId,sceneMap,marks,"1");
				LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "1", wvStatus, LOADURL,llStatus,true,positionId,topCheckItemId);
			}
			
		}
	  
	  /**
	   * Stores the three filters under operateKey and writes nothing when operateKey is empty. An
	   * empty selectStatus is first set to "常用状态" on the field itself.
	   */
	  public void saveOpCache() {
			OpCache cache = new OpCache();
			if (TextUtils.isEmpty(selectStatus)){
				selectStatus="常用状态";
			}
			cache.status=selectStatus;
			cache.positionId=positionId;
			cache.positionName=selectPosition;
			// Empty ids are saved as "" with the name "全部"; setOpCache then sees an empty id and
			// shows the default label "部位".
			if (TextUtils.isEmpty(positionId)){
				cache.positionId="";
				cache.positionName="全部";
			}
			cache.checkId=topCheckItemId;
			cache.checkName=selectCheckItem;
			// Likewise a null topCheckItemId is saved as checkId "" and checkName "全部", which
			// setOpCache shows as "检查项".
			if (TextUtils.isEmpty(topCheckItemId)){
				cache.checkId="";
				cache.checkName="全部";
			}
			
			try {
				if (!TextUtils.isEmpty(operateKey)){
					L.d("operate","saveOpCache operateKey:"+operateKey+", cache:"+cache);
					DiagramOperateCache.putCacheString(getApplicationContext(),operateKey,cache);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

}
