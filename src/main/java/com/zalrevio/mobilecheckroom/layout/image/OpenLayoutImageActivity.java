/*
 * Shows a floor-plan image with one mark per recorded problem and lets the user narrow the marks
 * and a status web page by problem status, position and check item through drop-down popups.
 * Intent extras feed initData, which builds the title, the filter lists and the marks. initView
 * then decodes the local image and wires the views. checkImagePath downloads the image when no
 * local file exists, and setOpCache restores the last filter saved under operateKey. Every way out
 * of the screen ends the activity with a result intent whose marker extra tells the caller what
 * happened.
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
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 户型图查看
 */
@SuppressLint("SetJavaScriptEnabled")
public class OpenLayoutImageActivity extends Activity {
	
	protected static final String TAG = "OpenLayoutImageActivity";
	/**
	 * Local asset page shown in wvStatus; it is passed as the base address to ProblemEntity.getUrl
	 * and LayoutImageFilter.showProblemStatus whenever the filter changes.
	 */
	public static final String LOADURL = "file:///android_asset/problem_type.html";
	/**
	 * Set from sceneMap's height in pixels once the first layout pass is done. Being static, it is
	 * shared by every instance and keeps its last value after this screen closes.
	 */
	public static float mapViewHeight;//地图View高度
	private ImageView ivStatus,ivPosition,ivCheckItem;
	private TextView tvStatus,tvPosition,tvCheckItem,tvTips,tv_title;
	private LinearLayout ll_category_triangle_status,ll_category_triangle_position,ll_category_triangle_checkItem,
	ll_head,ll_bottom,back;
	private PositionItemAdapter positionItemAdapter;
	private StatusItemAdapter statusItemAdapter;
	private CheckItemAdapter checkItemAdapter;
	private Context mContext;
	private PopupWindow popupWindow;
	private MyMap sceneMap;
	private WebView wvStatus;
	private TextView tvMore;
	private Button bt_reception,bt_reception_record;
	private ListView listView; // 构件排列方式Listview
	private ImageView iv_tab_row;// 顶部状态表示切换图片所组成的线段
	/**
	 * Filled once in initData, with one entry per problem whose coordinate parses. Every filter
	 * change hands this same list to LayoutImageFilter.filterLayoutImageTag together with
	 * sceneMap.
	 */
	private List<MarkObject> marks = new ArrayList<MarkObject>();//标志位列表
	private List<ProblemEntity> problemEntityList; // 问题列表
	private List<PartitionListEntity> partitionList; //分区或者栋（分期）的列表
	private List<RoomEntity> roomEntityList; //户型列表
	private String title,explore,fitmentStandard,openingStatus;
	/**
	 * Filled in initData with eight fixed labels in popup order; "常用状态" is the default whenever no
	 * status is chosen or cached.
	 */
	private List<String> status = new ArrayList<String>();
	/**
	 * checkItems holds only a "全部" entry. tempCheckItems is what the check item popup lists and
	 * either points at checkItems or at a per-position list that gets its own leading "全部".
	 */
	private List<PositionCheckItem> checkItems;
	private List<PositionCheckItem> tempCheckItems;
	private List<Position> positions;
	private LinearLayout layout_toast,llStatus,ll_right_bt;
	private ImageView iv_know; // 弹出的提示框显示的图片
	private Bitmap bitmap = null;
	private int type = 2; // 1表示点击部位，2表示点击检查项
	
	/**
	 * For selectStatus, positionId and topCheckItemId below, an empty string means no filter,
	 * shown as "全部". saveOpCache and setOpCache translate between the two.
	 */
	private String selectStatus = "";//用来保存选中的状态
	private String selectPosition;//用来保存选中的部位
	private String positionId = "";//用来保存选中的部位ID
	private String selectCheckItem;//用来保存选中的检查项
	private String topCheckItemId = "";//用来保存选中的检查项ID
	/**
	 * 缓存的key,用于缓存楼层筛选的条件
	 */
	private String operateKey;
	private String imageLocalPath;//缓存户型图本地路径
	private String diagramUrl;//缓存户型图URL
	/**
	 * Copied from the first room in initData; 1 hides the bottom bar in initView.
	 */
	private int isVirtual = 0; //是否虚拟单元的标志，1代表是，0 代表不是
	private String batchRoomId,batchId;
	private View mProgressBar;//户型图加载显示
	private View tab_lin;
	/**
	 * What mHandler receives from the download callback, which runs off the main thread and so
	 * cannot touch views itself.
	 */
	protected static final int DIAGRAM_DOWNLOAD_FAIL = 0x22;
	protected static final int DIAGRAM_DOWNLOAD_SUCCESS = 0x23;
	
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
	 * message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			// sceneMap is set to null when the screen is left; a result queued before that is dropped.
			if (sceneMap == null) {
				return;
			}
			switch (msg.what) {
			case DIAGRAM_DOWNLOAD_FAIL:
				// On failure the image area is replaced by a message pointing to list mode, and
				// the tips line is hidden.
				mProgressBar.setVisibility(View.GONE);
				tvMore.setVisibility(View.VISIBLE);
				tvMore.setText("户型图加载失败。\n请点击右上角的“列表”，在列表模式新增问题");
				tvMore.setTextColor(getResources().getColor(R.color.to_void_color));
				tvTips.setVisibility(View.GONE);
				break;
			case DIAGRAM_DOWNLOAD_SUCCESS:
				mProgressBar.setVisibility(View.GONE);
				// The map was kept invisible while downloading and is shown only after the
				// callback has set the bitmap.
				sceneMap.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any findViewById, including the sceneMap lookup just below.
		setContentView(R.layout.activity_open_layout_image);
		sceneMap = (MyMap) findViewById(R.id.sceneMap);
		mContext = OpenLayoutImageActivity.this;
		// Order matters: initData fills title, explore, openingStatus, isVirtual and
		// imageLocalPath, which initView reads. checkImagePath and setOpCache then use views that
		// initView looks up.
		initData();
		initView();
		checkImagePath();
		setOpCache();
	}
	
	/**
	 * Returns at once when the local file exists, because initView has already decoded it.
	 * Otherwise the outcome is one of three: a message when there is no URL, a message when there
	 * is no network, or an asynchronous download.
	 */
	private void checkImagePath(){
		// A non-empty path whose file has gone also falls through to the download branch.
		if(!TextUtils.isEmpty(imageLocalPath)){
			File file = new File(imageLocalPath);
			if(file.exists()){
				return;
			}
		}
		
		if(TextUtils.isEmpty(diagramUrl)){
			sceneMap.setVisibility(View.INVISIBLE);
			tvMore.setVisibility(View.VISIBLE);
			tvMore.setText("未找到户型图URL。\n请点击右上角的“列表”，在列表模式新增问题");
			tvMore.setTextColor(getResources().getColor(R.color.to_void_color));
			tvTips.setVisibility(View.GONE);
		}else if(!NetWorkUtil.isNetworkConnected(getApplicationContext())){
			sceneMap.setVisibility(View.INVISIBLE);
			tvMore.setVisibility(View.VISIBLE);
			tvMore.setText("未检测到网络，无法下载户型图。\n请点击右上角的“列表”，在列表模式新增问题");
			tvMore.setTextColor(getResources().getColor(R.color.to_void_color));
			tvTips.setVisibility(View.GONE);
		}else{
			L.d(TAG, "download diagram...");
			// The progress view stays up until mHandler receives a success or failure message.
			sceneMap.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			// Both callbacks run on the HTTP client's worker thread. They write imageLocalPath and
			// bitmap from there and post only the view changes to mHandler.
			OkHttpUtil.getAsync(diagramUrl, new com.squareup.okhttp.Callback(){
				
				@Override
				public void onResponse(Response response) throws IOException {
					L.d(TAG, "download ..."+response.code());
					// Only 2xx codes take the save-and-decode path; any other code is reported as
					// a failure.
					if(response.isSuccessful()){
						try {
							String dir = StorageUtils.getImagesDirOnlyRead(getApplicationContext());
							// Uses the URL's hash code in hex, "_" and the text after the last "/" as
							// the file name, so "a/b/plan.png" gives "<hash>_plan.png" and URLs ending
							// alike keep files of their own. With no "/", lastIndexOf returns -1 and
							// the whole URL follows the hash.
							String fileName = Integer.toHexString(diagramUrl.hashCode()) + "_" + diagramUrl.substring(diagramUrl.lastIndexOf("/") + 1, diagramUrl.length());
							File downFile = new File(dir, fileName);
							imageLocalPath = downFile.getAbsolutePath();
							// decodeFile below reads from imageLocalPath, so this save has to
							// finish first.
							OkHttpUtil.handleDownloadFile(imageLocalPath, response);
							
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPurgeable = true;// 设置图片可以被回收
							options.inInputShareable = true;// 资源变了 ，是否支持可以分享
							// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888. A
							// 2000×1500 plan therefore needs about 6,000,000 bytes instead of
							// 12,000,000.
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							bitmap = BitmapFactory.decodeFile(imageLocalPath, options);
							// sceneMap is null once the user has left the screen, and the map is
							// then left untouched.
							if(sceneMap != null){
								sceneMap.setBitmap(bitmap);
								mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_SUCCESS);
							}
						} catch (Exception e) {
							L.e(TAG, "", e);
							if(sceneMap != null){
								mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
							}
						}
					}else{
						if(sceneMap != null){
							mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
						}
						// On an unsuccessful response the body is closed here, because it is not
						// handed to handleDownloadFile.
						response.body().close();
					}
					
				}
				@Override
				public void onFailure(Request request, IOException exception) {
					L.e(TAG, "download DiagramPath:" , exception);
					// Connection-level failure shows the same message as an HTTP error. The
					// handler's null check drops it if the screen is already gone.
					mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
				}
			});
		}
	}
	
	/**
	 * Shows the guide popup only while the "isFirst" preference is false, which is its default.
	 * The flag is stored as true right away, so the guide appears at most once even if the delayed
	 * show never runs.
	 */
	public void createInFirstToast(Context cx){
		boolean isFirst = (Boolean)SpfUtil.getValue(cx, "isFirst", false);
		if(!isFirst){
			// The show is posted 50 ms later through a handler on the calling thread. rl_back is
			// checked again when the runnable actually runs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(rl_back != null){
						showFirstPopWindow(rl_back);
					}
				}
			}, 50);
			SpfUtil.setValue(mContext, "isFirst", true);
		}
	}
	
	/**
	 * Anchor view for the first-use guide popup.
	 */
	private RelativeLayout rl_back;
	/**
	 * Looks up views, applies visibility rules from the intent data, wires every exit and filter
	 * tab, and decodes the local image. Map setup waits until sceneMap has been laid out.
	 */
	private void initView() {
		ivStatus = (ImageView) findViewById(R.id.iv_status);
		ivPosition = (ImageView) findViewById(R.id.iv_position);
		ivCheckItem = (ImageView) findViewById(R.id.iv_check_item);
		tab_lin = findViewById(R.id.tab_lin);
		bt_reception = (Button) findViewById(R.id.bt_reception);
		bt_reception_record = (Button) findViewById(R.id.bt_reception_record);
		rl_back = (RelativeLayout) findViewById(R.id.back);
		ll_head = (LinearLayout) findViewById(R.id.ll_head);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		
		tvStatus = ((TextView) findViewById(R.id.tv_status));
		tvPosition = (TextView) findViewById(R.id.tv_position);
		tvCheckItem = (TextView) findViewById(R.id.tv_check_item);
		wvStatus = (WebView) findViewById(R.id.wv_status);
		llStatus = (LinearLayout) findViewById(R.id.ll_status);
		tvMore = (TextView) findViewById(R.id.tv_more);
		mProgressBar = findViewById(R.id.diagram_progress);
		
		// Fixes the status strip at 90 raw pixels, not dp. Per the note, the params are
		// LinearLayout's, so the strip's parent must be a LinearLayout.
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 90);// 此处是适配了LinearLayout,即是RelativeLayout请修改
		llStatus.setLayoutParams(lp);
		WebSettings settings = wvStatus.getSettings();
		// The status page loaded into wvStatus from LOADURL needs JavaScript.
		settings.setJavaScriptEnabled(true);
		tvTips = (TextView) findViewById(R.id.tv_tips);
		
		// explore "1" hides both the header and the bottom bar.
		if (!TextUtils.isEmpty(explore) && "1".equals(explore)) {
			ll_head.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
		}
		// For a room already received, the reception button is swapped for the reception record
		// button.
		if (!TextUtils.isEmpty(openingStatus) && ("已接待".equals(openingStatus))) {
			bt_reception.setVisibility(View.GONE);
			bt_reception_record.setVisibility(View.VISIBLE);
		}
		// A virtual unit hides the bottom bar even when explore is not "1".
		if (isVirtual == 1) {
			ll_bottom.setVisibility(View.GONE);
		}
		// Returns batchRoomId and batchId with the marker "reception". Each exit puts a different
		// marker key, which is how the result intents differ.
		bt_reception.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenLayoutImageActivity.this,MILayoutImage.class);
				intent.putExtra("batchRoomId", batchRoomId);
				intent.putExtra("batchId", batchId);
				intent.putExtra("reception", "reception");
				// Every exit from this screen returns the outcome to the
				// caller as an intent extra, then recycles the map bitmap and nulls sceneMap.
				setResult(RESULT_OK, intent);
				finish();
				if(sceneMap != null){
					sceneMap.recycleBitmap();
					sceneMap = null;
				}
			}
		});
		
		bt_reception_record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenLayoutImageActivity.this,MILayoutImage.class);
				intent.putExtra("batchRoomId", batchRoomId);
				intent.putExtra("batchId", batchId);
				intent.putExtra("receptionRecord", "receptionRecord");
				setResult(RESULT_OK, intent);
				finish();
				if(sceneMap != null){
					sceneMap.recycleBitmap();
					sceneMap = null;
				}
			}
		});
		// 设置标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		// title stays null when no rooms were passed, and TextView then shows empty text.
		tv_title.setText(title);
		ll_right_bt = (LinearLayout) findViewById(R.id.ll_right);
		
		
		//上个页面传过来的户型图文件
		if(!TextUtils.isEmpty(imageLocalPath)){
			try{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;// 设置图片可以被回收
				options.inInputShareable = true;// 资源变了 ，是否支持可以分享
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeFile(imageLocalPath, options);
			}catch(Exception e){
			}catch(OutOfMemoryError e){
			}
		}else{
			// With no local path the map starts empty. A finished download later sets the bitmap
			// directly from the callback.
			sceneMap.setBitmap(null);
		}
			// Before the first layout sceneMap.getHeight() is 0, so the height read and the map
			// setup wait for a layout pass.
			ViewTreeObserver vto = sceneMap.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				public void onGlobalLayout() {
					try {
						// The listener removes itself so its body runs once.
						// removeOnGlobalLayoutListener needs API 16, which is why NewApi is
						// suppressed.
						sceneMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mapViewHeight = sceneMap.getHeight();
					createInFirstToast(OpenLayoutImageActivity.this);
					// bitmap may still be null here. If the download finished before layout, this
					// sets the same bitmap a second time.
					sceneMap.setBitmap(bitmap);
					sceneMap.setPartitionList(partitionList);
					// Tapping to finish placing a mark returns x, y and the positionId with the
					// marker "isAdd", for the caller to add a problem there.
					sceneMap.setFinishMarkClickListener(new FinishMarkClickListener() {
						
						@Override
						public void onFinishMarkClick(int x, int y , String positionId) {
							try {
								Intent intent = new Intent(OpenLayoutImageActivity.this,MILayoutImage.class);
								intent.putExtra("x", x);
								intent.putExtra("y", y);
								intent.putExtra("positionId", positionId);
								intent.putExtra("isAdd", "isAdd");
								setResult(RESULT_OK, intent);
								finish();
								if(sceneMap != null){
									sceneMap.recycleBitmap();
									sceneMap = null;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					});
				}
			});
		
		ll_category_triangle_status = (LinearLayout) findViewById(R.id.ll_category_triangle_status);
		ll_category_triangle_position = (LinearLayout) findViewById(R.id.ll_category_triangle_position);
		ll_category_triangle_checkItem = (LinearLayout) findViewById(R.id.ll_category_triangle_checkItem);
		ll_category_triangle_status.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// showPopWindow builds a popup only when popupWindow is null. Clearing it makes
				// each tab open a fresh popup with its own list, even if the guide popup reference
				// is still held.
				if(popupWindow != null){
					popupWindow = null;
				}
				// The tab line stays hidden while a popup is open; the dismiss listener shows it
				// again.
				tab_lin.setVisibility(View.GONE);
				showPopWindow(ll_category_triangle_status,0);
			}
		});
		
		ll_category_triangle_position.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_lin.setVisibility(View.GONE);
				if(popupWindow != null){
					popupWindow = null;
				}
				showPopWindow(ll_category_triangle_position,1);
			}
		});
		
		ll_category_triangle_checkItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_lin.setVisibility(View.GONE);
				if(popupWindow != null){
					popupWindow = null;
				}
				showPopWindow(ll_category_triangle_checkItem,2);
			}
		});
		
		// Header back button; returns the marker "goBack", the same as the hardware back key.
		back = (LinearLayout) findViewById(R.id.ly_left);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenLayoutImageActivity.this,MILayoutImage.class);
				intent.putExtra("goBack", "goBack");
				setResult(RESULT_OK, intent);
				finish();
				if(sceneMap != null){
					sceneMap.recycleBitmap();
					sceneMap = null;
				}
			}
		});
		
		// Right header button; returns "goList" so the caller can switch to list mode, as the
		// load-failure messages direct.
		ll_right_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenLayoutImageActivity.this,MILayoutImage.class);
				intent.putExtra("goList", "goList");
				setResult(RESULT_OK, intent);
				finish();
				if(sceneMap != null){
					sceneMap.recycleBitmap();
					sceneMap = null;
				}
			}
		});
	}
	
	/**
	 * Builds the guide only when no popup exists. Tapping the guide body dismisses it, while
	 * iv_know also clears the reference.
	 */
	private void showFirstPopWindow(View parent) {
		if (popupWindow == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.activity_layout_image_toast, null);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, false);
			
			layout_toast = ((LinearLayout) view.findViewById(R.id.layout_guide));
			layout_toast.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupWindow != null && popupWindow.isShowing()){
						popupWindow.dismiss();
					}
				}
			});
			
			iv_know = ((ImageView) view.findViewById(R.id.iv_know));
			iv_know.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupWindow != null && popupWindow.isShowing()){
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			});
		}
		// A background drawable is set so that outside touches can dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);// 设置可允许在外点击消失
		popupWindow.setFocusable(true);

		if(parent != null){
			popupWindow.showAsDropDown(parent);
		}
	}
	
		/**
		 * type 0 is status, 1 is position and 2 is check item. The chosen tab is highlighted, the
		 * arrow under it is placed left, middle or right, and its list goes in the popup. The
		 * final parameter is captured by the item click listener below.
		 */
		private void showPopWindow(View parent,final int type) {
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
						
						statusItemAdapter = new StatusItemAdapter(OpenLayoutImageActivity.this, status);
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
						
						positionItemAdapter = new PositionItemAdapter(OpenLayoutImageActivity.this,positions);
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
						
						// Lists tempCheckItems, so its contents depend on the position last
						// chosen.
						checkItemAdapter = new CheckItemAdapter(OpenLayoutImageActivity.this,tempCheckItems);
						listView.setAdapter(checkItemAdapter);
						listView.invalidate();
						break;
				}
				
				popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, false);
				
				// However the popup closes, by selection or by an outside touch, all three tabs
				// return to the collapsed look and the tab line reappears.
				popupWindow.setOnDismissListener(new OnDismissListener(){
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
				
				// Each branch updates the filter fields and labels, then saves the cache, filters
				// the marks and refreshes the status page, in that order. The popup reference is
				// cleared so the next tab opens a new popup.
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {
						if(popupWindow != null && popupWindow.isShowing()){
							popupWindow.dismiss();
							popupWindow = null;
							tab_lin.setVisibility(View.VISIBLE);
							switch (type) {
								case 0://状态选择
									// The status adapter returns the label string itself, and that
									// label is stored as the filter value.
									selectStatus = statusItemAdapter.getItem(position);
									ivStatus.setBackgroundResource(R.drawable.icon_expansion);
									ivPosition.setBackgroundResource(R.drawable.icon_expansion);
									ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);
									tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
									tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
									tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));
									tvStatus.setText(selectStatus);
									
									saveOpCache();
									
									LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap,marks,"1");
									
									LayoutImageFilter.showProblemStatus(
											problemEntityList, selectStatus, "1", wvStatus, LOADURL, llStatus, positionId, topCheckItemId);
									break;
								case 1: //部位选择
									ivStatus.setBackgroundResource(R.drawable.icon_expansion);
									ivPosition.setBackgroundResource(R.drawable.icon_expansion);
									ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);
									tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
									tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
									tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));
									Position positionEntity = (Position) positionItemAdapter.getItem(position);
									selectPosition = positionEntity.getName();
									// "全部" clears both position and check item. Any other position
									// sets its id and resets the check item to the "检查项"
									// placeholder, since check items belong to a position.
									if ("全部".equals(selectPosition)){
										positionId = "";
										tvPosition.setText("部位");
										topCheckItemId = "";
									}else{
										tvPosition.setText(selectPosition);
										positionId = positionEntity.getId();
										tvCheckItem.setText("检查项");
										topCheckItemId = "";
									}

									// Choosing "全部" leaves positionId empty, so tempCheckItems
									// becomes null. checkTempCheckItemsIsNull then falls back to
									// checkItems, which holds only "全部".
									if(!TextUtils.isEmpty(positionId)){
										tempCheckItems = changeCheckItemsList();
									}else{
										tempCheckItems = null;
									}
									checkTempCheckItemsIsNull();
									checkItemAdapter = new CheckItemAdapter(
											OpenLayoutImageActivity.this,tempCheckItems);
									checkItemAdapter.notifyDataSetChanged();
									listView.setAdapter(checkItemAdapter); 
									
									saveOpCache();
									
									LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap,marks,"1");
									
									LayoutImageFilter.showProblemStatus(
											problemEntityList, selectStatus, "1", wvStatus, LOADURL, llStatus, positionId, topCheckItemId);
									break;
									
								case 2: //检查项点击事件
									ivStatus.setBackgroundResource(R.drawable.icon_expansion);
									ivPosition.setBackgroundResource(R.drawable.icon_expansion);
									ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);
									tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
									tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
									tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));
									PositionCheckItem checkItemEntity = new PositionCheckItem();
									checkItemEntity = (PositionCheckItem) checkItemAdapter.getItem(position);
									selectCheckItem = checkItemEntity.getItemName();
									// "全部" clears the check item filter and restores the
									// placeholder label; otherwise the item's id becomes the
									// filter.
									if ("全部".equals(selectCheckItem)){
										topCheckItemId = "";
										tvCheckItem.setText("检查项");
									}else{
										tvCheckItem.setText(selectCheckItem);
										topCheckItemId = checkItemEntity.getItemId();
									}
									
									saveOpCache();
									
									LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap,marks,"1");
									
									LayoutImageFilter.showProblemStatus(
											problemEntityList, selectStatus, "1", wvStatus, LOADURL, llStatus, positionId, topCheckItemId);
									break;
								default:
									break;
							}
						}
					}
				});
			}
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);// 设置可允许在外点击消失
			popupWindow.setFocusable(true);

			popupWindow.showAsDropDown(parent);
		}
		
	/**
	 * A null or empty list falls back to checkItems, which already starts with "全部", and resets
	 * the label. A non-empty list gets a "全部" entry with no id inserted in front, so [A, B]
	 * becomes [全部, A, B]; that list must accept add.
	 */
	private void checkTempCheckItemsIsNull(){
		if(tempCheckItems == null || tempCheckItems.size() == 0){
			tempCheckItems = checkItems;
			tvCheckItem.setText("检查项");
		}else{
			PositionCheckItem checkItem = new PositionCheckItem();
			checkItem.setItemName("全部");
			tempCheckItems.add(0, checkItem);
		}
	}
	
	/**
	 * 按装修标准拼出该部位检查项的查询语句，查询未执行，始终返回空列表
	 */
	private List<PositionCheckItem> changeCheckItemsList(){
		List<PositionCheckItem> positionCheckItem = new ArrayList<PositionCheckItem>();
		try {
			// "毛坯" selects rough-finish items and "精装" decorated ones, both limited to top-level
			// items of positionId in sort order. Any other fitmentStandard builds no query.
			if ("毛坯".equals(fitmentStandard)) {
				String s = "SELECT DISTINCT item_id AS id,item_name AS name, sort"
						+ " FROM position_checkitem WHERE is_for_rough ='1'"
						+ " and position_id = '" + positionId + "'"
						+ " AND (parent_item_id ISNULL OR parent_item_id='')"
						+ " ORDER BY sort ASC";
			} else if ("精装".equals(fitmentStandard)) {
				String s = "SELECT DISTINCT item_id AS id,item_name AS name, sort"
						+ " FROM position_checkitem WHERE is_for_decorated='1'"
						+ " and position_id = '" + positionId + "'"
						+ " AND (parent_item_id ISNULL OR parent_item_id='')"
						+ " ORDER BY sort ASC";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return positionCheckItem;
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		// The status popup shows these in this order; index 0 is the default status.
		status.add("常用状态");
		status.add("所有状态");
		status.add("待派单");
		status.add("待整改");
		status.add("已整改");
		status.add("已通过");
		status.add("已作废");
		status.add("非正常关闭");
		// When the key is empty, saveOpCache stores nothing, so the filter is not restored the
		// next time this screen opens.
		operateKey = getIntent().getStringExtra("operateKey");
		roomEntityList = (List<RoomEntity>) getIntent().getSerializableExtra("roomEntityList");
		problemEntityList = (List<ProblemEntity>) getIntent().getSerializableExtra("problemEntityList");
		partitionList = (List<PartitionListEntity>) getIntent().getSerializableExtra("partitionList");
		imageLocalPath = getIntent().getStringExtra("roomTypeDiagram");
		diagramUrl = getIntent().getStringExtra("roomTypeDiagramUrl");
		// "全部" is inserted at index 0 of this list directly, so the positionList extra must be
		// present and must accept add.
		positions = (List<Position>) getIntent().getSerializableExtra("positionList");
		Position position = new Position();
		position.setName("全部");
		positions.add(0, position);
		// Base check item list holding only "全部"; used whenever no position narrows the items.
		checkItems = new ArrayList<PositionCheckItem>();
		PositionCheckItem checkItem = new PositionCheckItem();
		checkItem.setItemName("全部");
		checkItems.add(0, checkItem);
		tempCheckItems = checkItems;
		fitmentStandard = getIntent().getStringExtra("fitmentStandard");
		// getExtras() is used without a null check, so the intent has to carry extras.
		explore = getIntent().getExtras().getString("explore");
		batchRoomId = getIntent().getExtras().getString("batchRoomId");
		batchId = getIntent().getExtras().getString("batchId");
		// Title and flags come from the first room only. Building "3栋", unit "2" and room "101"
		// give "3栋2单元101"; with an empty unit the result is "3栋101".
		if(roomEntityList != null && roomEntityList.size() >0){
			StringBuilder builder = new StringBuilder(100);
			String buildingName = roomEntityList.get(0).getBuildingName();
			String unit = roomEntityList.get(0).getUnit();
			String roomNo = roomEntityList.get(0).getRoomNo();
			isVirtual =  roomEntityList.get(0).getIsVirtual();
			if(TextUtils.isEmpty(unit)){
				title = builder.append(buildingName).append(roomNo).toString();
			}else {
				title = builder.append(buildingName).append(unit).append("单元")
				.append(roomNo).toString();
			}
			openingStatus = roomEntityList.get(0).getOpeningStatus();
		}
		
		//初始化标志位
		if(problemEntityList != null && problemEntityList.size() > 0){
			for(final ProblemEntity problem:problemEntityList){
				final MarkObject markObject = new MarkObject();
				String coordinate = problem.getCoordinate();
				// Coordinates arrive as JSON such as {"x":120,"y":340}. Empty text and the literal
				// "null" yield no mark.
				if(!TextUtils.isEmpty(coordinate) && !coordinate.equals("null") && coordinate != null){
					JSONObject coordinateObj;
					try {
						coordinateObj = new JSONObject(coordinate);
						// getInt throws JSONException when a key is missing or not numeric; that
						// problem is skipped and gets no mark.
						int x = coordinateObj.getInt("x");
						int y = coordinateObj.getInt("y");
						markObject.setX(x);
						markObject.setY(y);
						markObject.setStatus(problem.getStatus());
						markObject.setPositionId(problem.getProblemPositionId());
						markObject.setProblemId(problem.getId());
						markObject.setTopCheckItemId(problem.getProblemTopItemId());
						markObject.setCheckItem(problem.getProblemItemId());
						// is_local is 1 when the problem's operation is "add" and 0 otherwise; it
						// is sent back to the caller when the mark is tapped.
						if ("add".equals(problem.getOperation())) {
							markObject.setIsLocal(1);
						} else {
							markObject.setIsLocal(0);
						}
						// Tapping a mark returns its coordinates, problemId, is_local and check
						// item id, then finishes the screen.
						markObject.setMarkListener(new MarkClickListener() {
							
							@Override
							public void onMarkClick(int x, int y) {
								Intent intent = new Intent(OpenLayoutImageActivity.this,MILayoutImage.class);
								intent.putExtra("x", x);
								intent.putExtra("y", y);
								intent.putExtra("problemId", markObject.getProblemId());
								intent.putExtra("is_local", markObject.getIsLocal());
								intent.putExtra("checkItemId", markObject.getCheckItem());
								setResult(RESULT_OK, intent);
								finish();
								if(sceneMap != null){
									sceneMap.recycleBitmap();
									sceneMap = null;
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
	}	
	
	// Return按键事件
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The hardware back key mirrors the header back button. Returning true stops the
			// default back handling from running as well.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent(OpenLayoutImageActivity.this,MILayoutImage.class);
				intent.putExtra("goBack", "goBack");
				setResult(RESULT_OK, intent);
				finish();
				if(sceneMap != null){
					sceneMap.recycleBitmap();
					sceneMap = null;
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		/**
		 * Divides by density and adds 0.5 before truncating, which rounds positive values to
		 * nearest. At density 3.0, 91 px gives 30.33 + 0.5 → 30.
		 */
		public int px2dip(float pxValue) {
			float scale = getResources().getDisplayMetrics().density;
			return (int) (pxValue / scale + 0.5f);
		}
		
		/**
		 * Multiplies by density with the same rounding. At density 1.5, 13 dp gives 19.5 + 0.5 →
		 * 20.
		 */
		public int dip2px(float dpValue) {
			float scale = getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}
		
		/**
		 * 设置部位，房间和检查项
		 */
		private void setOpCache(){
			// Without a cache, the status page loads for all problems and the marks are filtered
			// by "常用状态" with no position or check item. With a cache, its values are restored as
			// the filter and applied to the marks and the status page.
			OpCache cache = null;
			try {
				cache = DiagramOperateCache.getCacheObjByKey(getApplicationContext(), operateKey);
			} catch (JSONException e) {
				L.e("operate", "", e);
			}
			L.d("operate", "setOpCache batchRoomId:"+batchRoomId+", opcache:"+cache);
			
			if(cache == null){
				wvStatus.loadUrl(ProblemEntity.getUrl(LOADURL,
						problemEntityList,"",""));
				LayoutImageFilter.filterLayoutImageTag(
						"常用状态", positionId, topCheckItemId, sceneMap, marks, "1");
			}else{
				selectStatus = cache.status;
				if(TextUtils.isEmpty(selectStatus)){
					selectStatus = "常用状态";
				}
				tvStatus.setText(selectStatus);
				
				// An empty cached id shows the placeholder label instead of the cached name, which
				// saveOpCache stores as "全部".
				if(TextUtils.isEmpty(cache.positionId)){
					tvPosition.setText("部位");
				}else{
					tvPosition.setText(cache.positionName);
				}
				positionId = cache.positionId;
				selectPosition = cache.positionName;
				if(TextUtils.isEmpty(cache.checkId)){
					tvCheckItem.setText("检查项");
				}else{
					tvCheckItem.setText(cache.checkName);
				}
				topCheckItemId = cache.checkId;
				selectCheckItem = cache.checkName;
				// changeCheckItemsList returns an empty list, so checkTempCheckItemsIsNull sets
				// tempCheckItems back to checkItems.
				tempCheckItems = changeCheckItemsList();
				checkTempCheckItemsIsNull();
			
				LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap,marks,"1");
				
				LayoutImageFilter.showProblemStatus(
						problemEntityList, selectStatus, "1", wvStatus, LOADURL, llStatus, true, positionId, topCheckItemId);
			}
		}
		
		/**
		 * 存Cache
		 */
		public void saveOpCache(){
			// Normalises before storing. An empty status becomes "常用状态", and this also writes it
			// back into selectStatus. An empty position or check id is stored as "" with the name
			// "全部", so positionId "" gives positionName "全部" whatever selectPosition held.
			OpCache cache = new OpCache();
			if(TextUtils.isEmpty(selectStatus)){
				selectStatus = "常用状态";
			}
			cache.status = selectStatus;
			cache.positionId = positionId;
			cache.positionName = selectPosition;
			if(TextUtils.isEmpty(positionId)){
				cache.positionId = "";
				cache.positionName = "全部";
			}
			cache.checkId = topCheckItemId;
			cache.checkName = selectCheckItem;
			if(TextUtils.isEmpty(topCheckItemId)){
				cache.checkId = "";
				cache.checkName = "全部";
			}
			try {
				// Saving happens only when the caller supplied operateKey.
				if(!TextUtils.isEmpty(operateKey)){
					L.d("operate", "saveOpCache operateKey:"+operateKey+", cache:"+cache);
					DiagramOperateCache.putCacheString(getApplicationContext(), operateKey, cache);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		}
}
