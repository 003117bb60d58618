/*
 * Shows a room's floor-plan diagram with problem marks on it, lets the user filter those marks by
 * status, position and check item through drop-down popups, and hands the user's choice back to
 * the calling screen as a RESULT_OK Intent before finishing. initData reads the Intent extras and
 * builds one mark per problem with a parseable coordinate, initView wires the views and exit
 * listeners, checkImagePath downloads the diagram when no local file exists, and setOpCache
 * restores the last filter. Each filter pick calls saveOpCache and then LayoutImageFilter with
 * selectStatus, positionId and topCheckItemId. Every exit recycles the map's bitmap and sets
 * sceneMap to null, and the download callback and handler check sceneMap before using it.
 */
package com.zalrevio.checkroom.mobilecheckroom.layout.image;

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
import android.view.ViewGroup.LayoutParams;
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

import com.zalrevio.checkroom.mobilecheckroom.entity.Position;
import com.zalrevio.checkroom.mobilecheckroom.entity.PositionCheckItem;
import com.zalrevio.checkroom.mobilecheckroom.http.NetWorkUtil;
import com.zalrevio.checkroom.mobilecheckroom.layout.image.MyMap.FinishMarkClickListener;
import com.zalrevio.checkroom.mobilecheckroom.logical.DiagramOperateCache;
import com.zalrevio.checkroom.mobilecheckroom.logical.DiagramOperateCache.OpCache;
import com.zalrevio.checkroom.mobilecheckroom.model.MarkObject;
import com.zalrevio.checkroom.mobilecheckroom.model.MarkObject.MarkClickListener;
import com.zalrevio.checkroom.mobilecheckroom.model.PartitionListEntity;
import com.zalrevio.checkroom.mobilecheckroom.model.ProblemEntity;
import com.zalrevio.checkroom.mobilecheckroom.model.RoomEntity;
import com.zalrevio.checkroom.mobilecheckroom.util.SpfUtil;
import com.zalrevio.checkroom.plugin.MILayoutImage;
import com.zalrevio.core.L;
import com.zalrevio.core.http.OkHttpUtil;
import com.zalrevio.core.util.ResourceUtils;
import com.zalrevio.core.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class OpenLayoutImageActivity extends Activity {

	/**
	 * Map view that draws the diagram and marks; set to null on every exit path, which also tells
	 * pending download results to do nothing.
	 */
	private MyMap sceneMap;
	protected static final String TAG = "OpenLayoutImageActivity";
	/**
	 * Built in initData, one entry per problem whose coordinate parses, and passed to
	 * LayoutImageFilter on every filter change.
	 */
	private List<MarkObject> marks = new ArrayList<MarkObject>();
	/**
	 * Written from sceneMap's height on the first global layout; being static, it can be read
	 * without an instance and keeps the last value written.
	 */
	public static float mapViewHeight;
	/**
	 * Labels for the status popup, filled in initData; the list index is the popup row.
	 */
	private List<String> status = new ArrayList<String>();
	private WebView wvStatus;
	/**
	 * Status page loaded into wvStatus, with problem data attached by ProblemEntity.getUrl.
	 */
	public static final String LOADURL = "file:///android_asset/problem_type.html";
	/**
	 * Decoded from imageLocalPath in initView or in the download callback; stays null when
	 * decoding fails or there is no file yet.
	 */
	private Bitmap bitmap = null;
	private StatusItemAdapter statusItemAdapter;
	private PositionItemAdapter positionItemAdapter;
	private CheckItemAdapter checkItemAdapter;
	private List<Position> positions;
	/**
	 * Holds only the "全部" entry; checkTempCheckItemsIsNull falls back to this list when a position
	 * has no check items.
	 */
	private List<PositionCheckItem> checkItems = null;
	/**
	 * The list the check-item popup shows, rebuilt whenever the position filter changes.
	 */
	private List<PositionCheckItem> tempCheckItems = null;
	private LinearLayout back;
	private RelativeLayout rl_back;
	private Button bt_reception;
	private Button bt_reception_record;
	/**
	 * One field shared by the first-use guide and the filter popups; showPopWindow only builds a
	 * new window when this is null, so the tab handlers clear it first.
	 */
	private PopupWindow popupWindow;// popupWindow
	private LinearLayout ll_category_triangle_status;// 状态
	private LinearLayout ll_category_triangle_position;// 部位
	private LinearLayout ll_category_triangle_checkItem;// 检查项
	private LinearLayout ll_right_bt, ll_head, ll_bottom;
	private TextView tvStatus, tvPosition, tvCheckItem, tvTips, tvMore, tv_title;
	private int type = 2;// 区分状态，0，1，2
	/**
	 * selectStatus starts empty, and saveOpCache stores empty as "常用状态"; the other two start null
	 * and are only read after a pick or a cache restore.
	 */
	private String selectStatus = "", selectPosition, selectCheckItem;
	/**
	 * An empty value means no position filter; set from the picked Position or from the cache.
	 */
	private String positionId = "";// 部位id
	private String topCheckItemId = "";// 检查项Id
	private ListView listView;
	private LinearLayout llStatus, layout_toast;
	private View tab_lin;
	private ImageView ivStatus;// 状态item
	private ImageView ivPosition;// 部位item
	private ImageView ivCheckItem;// 检查item
	private ImageView iv_tab_row;// 右侧箭头
	private ImageView iv_know;// 检查item
	private String explore;//1作为预览进来
	private String fitmentStandard;
	private Context mContext;
	private List<PartitionListEntity> partitionList;
	private List<ProblemEntity> problemEntityList;
	private List<RoomEntity> roomEntityList;
	private String title;
	private View mProgressBar;
	/**
	 * URL used by checkImagePath when the local diagram file is missing.
	 */
	private String diagramUrl;
	/**
	 * Local diagram path from the extras; the download callback replaces it with the path of the
	 * downloaded file.
	 */
	private String imageLocalPath;
	/**
	 * The value "已接待" swaps the reception button for the reception-record button in initView.
	 */
	private String openingStatus;
	private String batchRoomId;
	private String batchId;
	/**
	 * Taken from the first room entity; 1 hides the bottom bar.
	 */
	private int isVirtual = 0;
	/**
	 * Key under which DiagramOperateCache stores the filter; saveOpCache writes nothing when it is
	 * empty.
	 */
	private String operateKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initData fills the fields that initView reads (explore, openingStatus,
		// isVirtual, imageLocalPath, title), initView finds tvMore and mProgressBar, which
		// checkImagePath uses, and setOpCache needs the views and the marks from both.
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.layout(this, "activity_open_layout_image"));
		sceneMap = (MyMap) findViewById(ResourceUtils.id(this, "sceneMap"));
		mContext = this;
		initData();
		initView();
		checkImagePath();
		setOpCache();
	}

	/**
	 * what-codes that the network callback posts to mHandler.
	 */
	protected static final int DIAGRAM_DOWNLOAD_FAIL = 0x22;
	protected static final int DIAGRAM_DOWNLOAD_SUCCESS = 0x23;

	/**
	 * Bound to the main looper, so view changes requested from the network callback run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			// sceneMap is set to null when the screen is left; a result queued before that is dropped.
			if (sceneMap == null) {
				return;
			}
			switch (msg.what) {
				// Replaces the spinner with an error text in the void color and hides the tips,
				// leaving only the list mode to add problems.
				case DIAGRAM_DOWNLOAD_FAIL:
					{
						mProgressBar.setVisibility(View.GONE);
						tvMore.setVisibility(View.VISIBLE);
						tvMore.setText("户型图加载失败。\n"+"请点击右上角的“列表”，在列表模式新增问题");
						tvMore.setTextColor(getResources().getColor(ResourceUtils.color(OpenLayoutImageActivity.this, "to_void_color")));
						tvTips.setVisibility(View.GONE);
			            break;
					}
				case DIAGRAM_DOWNLOAD_SUCCESS:
					{
						// The bitmap was already handed to sceneMap in the callback; this only
						// swaps the spinner for the map.
						mProgressBar.setVisibility(View.GONE);
						sceneMap.setVisibility(View.VISIBLE);
						break;
					}
			}
		}
		
	};
	
	/**
	 * Returns at once when the local file exists, because initView has already decoded it.
	 * Otherwise there are three cases: no URL or no network shows an error text and hides the map,
	 * and anything else downloads the diagram in the background. A path that is set but missing on
	 * disk also ends up here, after initView's decode has left bitmap null.
	 */
	private void checkImagePath(){
		if(!TextUtils.isEmpty(imageLocalPath)){
			File file = new File(imageLocalPath);
			if(file.exists()) return;
		}
		
		// Without a URL there is nothing to fetch, so the map stays invisible and the error text
		// explains how to continue.
		if(TextUtils.isEmpty(diagramUrl)){
			sceneMap.setVisibility(View.INVISIBLE);
			tvMore.setVisibility(View.VISIBLE);
			tvMore.setText("未找到户型图URL。\n"+"请点击右上角的“列表”，在列表模式新增问题");
			tvMore.setTextColor(getResources().getColor(ResourceUtils.color(this, "to_void_color")));
			tvTips.setVisibility(View.GONE);
		} else if(!NetWorkUtil.isNetworkConnected(getApplicationContext())){
			sceneMap.setVisibility(View.INVISIBLE);
			tvMore.setVisibility(View.VISIBLE);
			tvMore.setText("未检测到网络，无法下载户型图。\n"+"请点击右上角的“列表”，在列表模式新增问题");
			tvMore.setTextColor(getResources().getColor(ResourceUtils.color(this, "to_void_color")));
			tvTips.setVisibility(View.GONE);
		} else {
			L.d(TAG, "download diagram...");
			// The map stays invisible and the spinner shows until a DIAGRAM_DOWNLOAD_SUCCESS or
			// DIAGRAM_DOWNLOAD_FAIL message arrives.
			sceneMap.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			// The callback does not touch views directly; it reports only through mHandler, and it
			// reads sceneMap, which an exit may already have cleared.
			OkHttpUtil.getAsync(diagramUrl, new Callback(){

				@Override
				public void onFailure(Call call, IOException e) {
					L.e(TAG, "download DiagramPath:", e);
					mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
				}

				@Override
				public void onResponse(Call call, Response resp) throws IOException {
					L.d(TAG, "download ..."+resp.code());
					// isSuccessful covers HTTP 2xx codes; any other code is reported as a failure.
					if(resp.isSuccessful()){
						try{
							String imagesDir = StorageUtils.getImagesDirOnlyRead(getApplicationContext());		
							// The file name is the URL's hash code in hex, '_' and the URL text after
							// the last '/', so "a/b/plan.png" gives "<hash>_plan.png" and URLs ending
							// alike keep files of their own. With no '/', lastIndexOf gives -1 and the
							// whole URL is used.
							String fileName = Integer.toHexString(diagramUrl.hashCode()) + "_" + diagramUrl.substring(diagramUrl.lastIndexOf("/")+1, diagramUrl.length());
							File downFile = new File(imagesDir, fileName);
							// Overwrites the field, so later code in this screen sees the
							// downloaded file instead of the missing one.
							imageLocalPath = downFile.getAbsolutePath();
							// The response is written to imageLocalPath before the file is decoded
							// from that path below.
							OkHttpUtil.handleDownloadFile(imageLocalPath, resp);
							
							// RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, so a
							// 2000×1500 plan takes 6,000,000 bytes instead of 12,000,000;
							// transparency is lost.
							final BitmapFactory.Options options = new BitmapFactory.Options();  
				            options.inPurgeable = true;  
				            options.inInputShareable = true;  
				            options.inPreferredConfig = Bitmap.Config.RGB_565;
				            bitmap = BitmapFactory.decodeFile(imageLocalPath, options);
				            // The user may have left while the download ran; in that case the
				            // bitmap is not handed over and no success is posted.
				            if(sceneMap != null){
				            	sceneMap.setBitmap(bitmap);
				            	mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_SUCCESS);
				            }
						}catch(Exception e){
							L.e(TAG,"", e);
							if(sceneMap != null)
								mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
						}
					} else {
						if(sceneMap != null)
							mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
						// The body is closed here because nothing reads it on a non-success
						// response.
						resp.body().close();
					}
				}
				
			});
		}
	}
	
	
	/**
	 * Reads the "isFirst" preference, false by default, and on the first run posts
	 * showFirstPopWindow 50 ms later. The flag is stored before the popup runs, so the guide is
	 * not offered again even if rl_back is null at that time. It is called from onGlobalLayout on
	 * the main thread, so new Handler() binds to the main looper.
	 */
	public void createInFirstToast(Context context) {
		boolean isFirst = (Boolean) SpfUtil.getValue(context, "isFirst", false);
		if (!isFirst) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (rl_back != null) {
						showFirstPopWindow(rl_back);
					}

				}
			}, 50L);
			SpfUtil.setValue(mContext, "isFirst", true);
		}
	}

	private void initView() {
		ivStatus = (ImageView) findViewById(ResourceUtils.id(this, "iv_status"));
		ivPosition = (ImageView) findViewById(ResourceUtils.id(this, "iv_position"));
		ivCheckItem = (ImageView) findViewById(ResourceUtils.id(this, "iv_check_item"));
		tab_lin = findViewById(ResourceUtils.id(this, "tab_lin"));

		bt_reception = (Button) findViewById(ResourceUtils.id(this, "bt_reception"));
		bt_reception_record = (Button) findViewById(ResourceUtils.id(this, "bt_reception_record"));
		rl_back = (RelativeLayout) findViewById(ResourceUtils.id(this, "back"));
		ll_head = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_head"));
		ll_bottom = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_bottom"));
		tvStatus = (TextView) findViewById(ResourceUtils.id(this, "tv_status"));
		tvPosition = (TextView) findViewById(ResourceUtils.id(this, "tv_position"));
		tvCheckItem = (TextView) findViewById(ResourceUtils.id(this, "tv_check_item"));
		wvStatus = (WebView) findViewById(ResourceUtils.id(this, "wv_status"));
		llStatus = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_status"));
		tvMore=(TextView)findViewById(ResourceUtils.id(this, "tv_more"));
		mProgressBar = findViewById(ResourceUtils.id(this, "diagram_progress"));
		// LayoutParams takes pixels, so the status strip is 90 px high whatever the screen
		// density.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 90);
		llStatus.setLayoutParams(lp);
		// The status page needs JavaScript enabled to render.
		wvStatus.getSettings().setJavaScriptEnabled(true);
		tvTips=(TextView)findViewById(ResourceUtils.id(this, "tv_tips"));
		// explore "1" is the preview entry, which hides the header and the bottom bar.
		if(!TextUtils.isEmpty(explore) &&"1".equals(explore)){
			ll_head.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
		}
		
		// A room already marked "已接待" offers the record button instead of the reception button.
		if(!TextUtils.isEmpty(openingStatus) && "已接待".equals(openingStatus)){
			bt_reception.setVisibility(View.GONE);
			bt_reception_record.setVisibility(View.VISIBLE);
		}
		
		// A virtual room hides the bottom bar even when it is not a preview.
		if(isVirtual == 1){
			ll_bottom.setVisibility(View.GONE);
		}
		// Returns batchRoomId and batchId with a "reception" marker extra, which the caller uses
		// to tell this exit from the others.
		bt_reception.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenLayoutImageActivity.this, MILayoutImage.class);
				intent.putExtra("batchRoomId", batchRoomId);
				intent.putExtra("batchId", batchId);
				intent.putExtra("reception", "reception");
				setResult(RESULT_OK, intent);
				finish();
				// The bitmap is recycled only after finish, and clearing sceneMap makes the
				// handler and the download callback drop any later result.
				if(sceneMap != null){
					sceneMap.recycleBitmap();
					sceneMap = null;
				}
			}
		});
		
		bt_reception_record.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenLayoutImageActivity.this, MILayoutImage.class);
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
		
		tv_title = (TextView) findViewById(ResourceUtils.id(this, "tv_title"));
		tv_title.setText(title);
		ll_right_bt = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_right"));
		
		// Failures, including OutOfMemoryError, are swallowed and leave bitmap null; a missing
		// file also gives null here, and checkImagePath then starts the download.
		if(!TextUtils.isEmpty(imageLocalPath)) {
			try{
				final BitmapFactory.Options options = new BitmapFactory.Options();  
				options.inPurgeable = true;  
				options.inInputShareable = true;  
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeFile(imageLocalPath, options);
			}catch (Exception e){}catch (OutOfMemoryError error){}
		} else {
			// With no path the map is told to have no bitmap, and checkImagePath decides between
			// an error and a download.
			sceneMap.setBitmap(null);
		}
			
			// Runs once, on the first layout pass, because the listener removes itself; sceneMap's
			// height is only known after layout. It then shows the first-use guide and hands the
			// map its bitmap, partitions and add listener.
			final ViewTreeObserver vto = sceneMap.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					try {
						sceneMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mapViewHeight = sceneMap.getHeight();
					createInFirstToast(OpenLayoutImageActivity.this);
					// If a download is still running, bitmap is null here and the callback
					// supplies the image later.
					sceneMap.setBitmap(bitmap);
					sceneMap.setPartitionList(partitionList);
					// A finished new mark returns its x, y and positionId with an "isAdd" marker
					// so the caller adds a problem at that spot.
					sceneMap.setFinishMarkClickListener(new FinishMarkClickListener() {
						
						@Override
						public void onFinishMarkClick(int x, int y, String positionId) {
							try {
								Intent intent = new Intent(OpenLayoutImageActivity.this, MILayoutImage.class);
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
		
		ll_category_triangle_status = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_category_triangle_status"));
		ll_category_triangle_position = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_category_triangle_position"));
		ll_category_triangle_checkItem = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_category_triangle_checkItem"));

		// Each tab clears popupWindow so that showPopWindow builds a fresh popup for that tab, and
		// hides tab_lin until the popup closes or a row is picked.
		ll_category_triangle_status.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow = null;
				}
				tab_lin.setVisibility(View.GONE);
				showPopWindow(ll_category_triangle_status, 0);
			}
		});
		ll_category_triangle_position.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tab_lin.setVisibility(View.GONE);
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
				if (popupWindow != null) {
					popupWindow = null;
				}
				showPopWindow(ll_category_triangle_checkItem, 2);
			}
		});

		// The back button and the list button each return a single marker extra, "goBack" or
		// "goList".
		back = (LinearLayout) findViewById(ResourceUtils.id(this, "ly_left"));
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenLayoutImageActivity.this, MILayoutImage.class);
				intent.putExtra("goBack", "goBack");
				setResult(RESULT_OK, intent);
				finish();
				if(sceneMap != null){
					sceneMap.recycleBitmap();
					sceneMap = null;
				}

			}
		});
		ll_right_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenLayoutImageActivity.this, MILayoutImage.class);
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
	 * 首次点亮气泡提示
	 * 
	 * @param parent
	 */
	private void showFirstPopWindow(View parent) {
		// The guide is only built when no popup exists. Tapping the guide layout dismisses it but
		// keeps the object, while iv_know also clears the field. A background drawable is set
		// because PopupWindow needs one on older Android versions for outside touches and the back
		// key to close it.
		if (popupWindow == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(ResourceUtils.layout(this, "activity_layout_image_toast"), null);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
			layout_toast=(LinearLayout)view.findViewById(ResourceUtils.id(this, "layout_guide"));
			layout_toast.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
			iv_know = (ImageView) view.findViewById(ResourceUtils.id(this, "iv_know"));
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
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		if (parent != null) {
			popupWindow.showAsDropDown(parent);
		}
		
	}


	/**
	 * 状态，部位，检查项点击事件气泡
	 * 
	 * @param parent
	 * @param type
	 *            区分状态，部位，检查项
	 */
	private void showPopWindow(View parent, final int type) {
		
		// A new view is built for each call, because the tab handlers clear popupWindow first.
		// type 0 lists the status labels, 1 lists positions and 2 lists tempCheckItems. The chosen
		// tab gets the collapse icon and the selected color, and iv_tab_row points its arrow left,
		// middle or right under that tab.
		if (popupWindow == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(ResourceUtils.layout(this, "activity_layout_image_popwindow"), null);
			listView = (ListView) view.findViewById(ResourceUtils.id(this, "listView"));
			iv_tab_row = (ImageView) view.findViewById(ResourceUtils.id(this, "iv_tab_row"));
			switch (type) {
			case 0:
				ivStatus.setBackgroundResource(ResourceUtils.drawable(this, "icon_collapse"));
				ivPosition.setBackgroundResource(ResourceUtils.drawable(this, "icon_expansion"));
				ivCheckItem.setBackgroundResource(ResourceUtils.drawable(this, "icon_expansion"));
				tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(this, "select_font_color")));
				tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(this, "main_font_color")));
				tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(this, "main_font_color")));
				iv_tab_row.setBackgroundResource(ResourceUtils.drawable(this, "tab_arrow_l"));
				statusItemAdapter = new StatusItemAdapter(this, status);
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
				positionItemAdapter = new PositionItemAdapter(this, positions);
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
				checkItemAdapter = new CheckItemAdapter(this, tempCheckItems);
				listView.setAdapter(checkItemAdapter);
				listView.invalidate();
				break;
			default:
				break;
			}
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
			// Any close, whether by outside touch or by a pick, restores every tab to the expanded
			// icon and normal color and shows tab_lin again.
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					ivStatus.setBackgroundResource(ResourceUtils.drawable(OpenLayoutImageActivity.this, "icon_expansion"));
					ivPosition.setBackgroundResource(ResourceUtils.drawable(OpenLayoutImageActivity.this, "icon_expansion"));
					ivCheckItem.setBackgroundResource(ResourceUtils.drawable(OpenLayoutImageActivity.this, "icon_expansion"));
					tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(OpenLayoutImageActivity.this, "main_font_color")));
					tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(OpenLayoutImageActivity.this, "main_font_color")));
					tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(OpenLayoutImageActivity.this, "main_font_color")));
					tab_lin.setVisibility(View.VISIBLE);
					
				}
			});
			// A row only counts while the popup is showing. dismiss also triggers onDismiss above,
			// and clearing the field makes the next tab tap build a new popup.
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
						tab_lin.setVisibility(View.VISIBLE);
						switch (type) {
						case 0:
							// The status label is stored as picked; "常用状态" and "所有状态" are passed
							// to LayoutImageFilter like any other label.
							selectStatus = statusItemAdapter.getItem(position);

							ivStatus.setBackgroundResource(ResourceUtils.drawable(OpenLayoutImageActivity.this, "icon_expansion"));
							ivPosition.setBackgroundResource(ResourceUtils.drawable(OpenLayoutImageActivity.this, "icon_expansion"));
							ivCheckItem.setBackgroundResource(ResourceUtils.drawable(OpenLayoutImageActivity.this, "icon_expansion"));
							tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(OpenLayoutImageActivity.this, "main_font_color")));
							tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(OpenLayoutImageActivity.this, "main_font_color")));
							tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(OpenLayoutImageActivity.this, "main_font_color")));
							
							tvStatus.setText(selectStatus);
							saveOpCache();
							LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap, marks, "1");
							LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "1",  wvStatus, LOADURL,llStatus,positionId,topCheckItemId);
							break;
						case 1:
							ivStatus.setBackgroundResource(ResourceUtils.drawable(OpenLayoutImageActivity.this, "icon_expansion"));
							ivPosition.setBackgroundResource(ResourceUtils.drawable(OpenLayoutImageActivity.this, "icon_expansion"));
							ivCheckItem.setBackgroundResource(ResourceUtils.drawable(OpenLayoutImageActivity.this, "icon_expansion"));
							tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(OpenLayoutImageActivity.this, "main_font_color")));
							tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(OpenLayoutImageActivity.this, "main_font_color")));
							tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(OpenLayoutImageActivity.this, "main_font_color")));
							// "全部" clears the position filter. Both branches reset topCheckItemId,
							// because a check item belongs to a position and the old one may not
							// apply.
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
							// With no position there is nothing to look up, so the list is set to
							// null and checkTempCheckItemsIsNull falls back to checkItems.
							if(!TextUtils.isEmpty(positionId)){
								tempCheckItems = changeCheckItemsList();
							}else{
								tempCheckItems = null;
							}
							checkTempCheckItemsIsNull();
							// This adapter goes to the popup that is closing; the next check-item
							// tab builds its own adapter from tempCheckItems.
							checkItemAdapter = new CheckItemAdapter(OpenLayoutImageActivity.this, tempCheckItems);
							checkItemAdapter.notifyDataSetChanged();
							listView.setAdapter(checkItemAdapter);
							// The cache is written before filtering, so it holds the new selection
							// even if a filter call throws.
							saveOpCache();
							LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap, marks, "1");
							LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "1",  wvStatus, LOADURL,llStatus,positionId,topCheckItemId);
							break;
						case 2:
							ivStatus.setBackgroundResource(ResourceUtils.drawable(OpenLayoutImageActivity.this, "icon_expansion"));
							ivPosition.setBackgroundResource(ResourceUtils.drawable(OpenLayoutImageActivity.this, "icon_expansion"));
							ivCheckItem.setBackgroundResource(ResourceUtils.drawable(OpenLayoutImageActivity.this, "icon_expansion"));
							tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(OpenLayoutImageActivity.this, "main_font_color")));
							tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(OpenLayoutImageActivity.this, "main_font_color")));
							tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(OpenLayoutImageActivity.this, "main_font_color")));

							PositionCheckItem checkItemEntity = new PositionCheckItem();
							// The object created on the line above is replaced by the adapter's
							// row.
							checkItemEntity = (PositionCheckItem) checkItemAdapter.getItem(position);

							selectCheckItem = checkItemEntity.getItemName();
							// "全部" removes the check-item filter and restores the tab label.
							if ("全部".equals(selectCheckItem)) {
								topCheckItemId = "";
								tvCheckItem.setText("检查项");
							} else {
								tvCheckItem.setText(selectCheckItem);
								topCheckItemId = checkItemEntity.getItemId();
							}
							saveOpCache();
							LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap, marks, "1");
							LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "1",  wvStatus, LOADURL,llStatus, positionId, topCheckItemId);
							break;
						default:
							break;
						}
					}

				}
			});
			
		}
		// Focusable with a background drawable, so outside touches and the back key close the
		// popup and fire onDismiss.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(parent);
	}

	/**
	 * A null or empty list falls back to checkItems and resets the label; otherwise "全部" is put at
	 * index 0, so 3 check items become 4 with "全部" first. When called from setOpCache, the
	 * fallback also overwrites the check-item label that was just restored there.
	 */
	private void checkTempCheckItemsIsNull(){
		if(tempCheckItems == null || tempCheckItems.size() == 0){
			tempCheckItems = checkItems;
			tvCheckItem.setText("检查项");
		} else {
			PositionCheckItem checkItem = new PositionCheckItem();
			checkItem.setItemName("全部");
			tempCheckItems.add(0, checkItem);
		}
	}
	
	/**
	 * Builds the top-level check-item query for positionId, sorted by sort, with the flag column
	 * is_for_rough or is_for_decorated chosen by fitmentStandard "毛坯" or "精装"; any other standard
	 * leaves the query empty. Returns the list created on entry.
	 */
	private List<PositionCheckItem> changeCheckItemsList(){
		List<PositionCheckItem> positionCheckItem = new ArrayList<>();
		try{
			String sql = "";
			if("毛坯".equals(fitmentStandard)){
				 sql = "SELECT DISTINCT item_id AS id,item_name AS name, sort FROM position_checkitem WHERE is_for_rough ='1' and position_id = '"+positionId+"' AND (parent_item_id ISNULL OR parent_item_id='') ORDER BY sort ASC";
			} else if("精装".equals(fitmentStandard)){
				 sql = "SELECT DISTINCT item_id AS id,item_name AS name, sort FROM position_checkitem WHERE is_for_decorated='1' and position_id = '"+positionId+"' AND (parent_item_id ISNULL OR parent_item_id='') ORDER BY sort ASC";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return positionCheckItem;
		
	}
	
	/**
	 * Must run before initView and setOpCache, which read the fields set here. The status labels
	 * are added in popup order.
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
		 operateKey = getIntent().getStringExtra("operateKey");
		roomEntityList = (List<RoomEntity>) getIntent().getSerializableExtra("roomEntityList");
		problemEntityList = (List<ProblemEntity>) getIntent().getSerializableExtra("problemEntityList");
		partitionList = (List<PartitionListEntity>) getIntent().getSerializableExtra("partitionList");
		imageLocalPath = getIntent().getStringExtra("roomTypeDiagram");
		diagramUrl = getIntent().getStringExtra("roomTypeDiagramUrl");
		// The positionList extra must be present, since "全部" is inserted into it at index 0.
		positions = (List<Position>) getIntent().getSerializableExtra("positionList");
		Position position = new Position();
		position.setName("全部");
		positions.add(0, position);
		// checkItems starts with only "全部", and tempCheckItems starts as the same list object.
		checkItems = new ArrayList<PositionCheckItem>();
		PositionCheckItem checkItem = new PositionCheckItem();
		checkItem.setItemName("全部");
		checkItems.add(0, checkItem);
		tempCheckItems = checkItems;
		fitmentStandard = getIntent().getStringExtra("fitmentStandard");
		// getExtras() must not be null here; the earlier getStringExtra calls return null when
		// extras are missing, but this call would throw.
		explore=getIntent().getExtras().getString("explore");
		batchRoomId=getIntent().getExtras().getString("batchRoomId");
		batchId=getIntent().getExtras().getString("batchId");
		// The title comes from the first room only: building + roomNo, or building + unit + "单元" +
		// roomNo, so "A", "2" and "301" give "A2单元301".
		if (roomEntityList != null && roomEntityList.size() > 0) {
			StringBuilder builder = new StringBuilder(100);
			String buildingName = roomEntityList.get(0).getBuildingName();
			String unit = roomEntityList.get(0).getUnit();
			String roomNo = roomEntityList.get(0).getRoomNo();
			isVirtual = roomEntityList.get(0).getIsVirtual();
			if(TextUtils.isEmpty(unit)) {
				title = builder.append(buildingName).append(roomNo).toString(); 
			} else {
				title = builder.append(buildingName).append(unit).append("单元").append(roomNo).toString();
			}
			openingStatus = roomEntityList.get(0).getOpeningStatus();
		}
		// Each problem's coordinate is JSON with integer "x" and "y", such as {"x":120,"y":340}.
		// Empty values and the text "null" are skipped, and a parse failure skips that problem,
		// because marks.add is the last step in the try block.
		if (problemEntityList != null && problemEntityList.size() > 0) {
			for (ProblemEntity problem : problemEntityList) {// 加载墙上的点
				final MarkObject markObject = new MarkObject();

				String coordinate = problem.getCoordinate();
				if(TextUtils.isEmpty(coordinate) || coordinate.equals("null") || coordinate == null) continue;
				int x;
				int y;

				try {
					JSONObject coordinateObj = new JSONObject(coordinate);
					x = coordinateObj.getInt("x");
					y = coordinateObj.getInt("y");
					markObject.setX(x);
					markObject.setY(y);
					markObject.setStatus(problem.getStatus());
					markObject.setPositionId(problem.getProblemPositionId());
					markObject.setProblemId(problem.getId());
					markObject.setTopCheckItemId(problem.getProblemTopItemId());
					markObject.setCheckItem(problem.getProblemItemId());
					// The operation "add" marks a problem created locally, and the flag is
					// returned as is_local when the mark is tapped.
					if ("add".equals(problem.getOperation())) {
						markObject.setIsLocal(1);// 有add，说明该数据为本地新增
					} else {
						markObject.setIsLocal(0);
					}

					// Tapping a mark returns its x, y, problemId, is_local and check item id, then
					// leaves the screen like the other exits.
					markObject.setMarkListener(new MarkClickListener() {
						@Override
						public void onMarkClick(int x, int y) {
							Intent intent = new Intent(OpenLayoutImageActivity.this, MILayoutImage.class);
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

	/**
	 * The back key behaves like the back button: it returns "goBack", finishes and consumes the
	 * event. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(OpenLayoutImageActivity.this, MILayoutImage.class);
			intent.putExtra("goBack", "goBack");
			setResult(RESULT_OK, intent);
			finish();
			if(sceneMap != null){
				sceneMap.recycleBitmap();
				sceneMap = null;
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * 将px值转换为dip或dp值
	 * 
	 * @param pxValue
	 *            （DisplayMetrics类中属性density）
	 * @return
	 */
	public int px2dip(float pxValue) {
		// Divides by the screen density and rounds half up, so 45 px at density 2.0 gives 22.5 +
		// 0.5, which truncates to 23 dp.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 将dip或dp值转换为px值
	 * 
	 * @param dpValue
	 *            （DisplayMetrics类中属性density）
	 * @return
	 */
	public int dip2px(float dpValue) {
		// Multiplies by the screen density and rounds half up, so 10 dp at density 3.0 gives 30.5,
		// which truncates to 30 px.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	
	/**
	 * Restores the last filter saved under operateKey. With no cache the map shows "常用状态" with
	 * empty position and check-item filters, which initData starts as "".
	 */
	private void setOpCache(){
		OpCache cache = null;
		try {
			// A JSON failure is logged and handled as if there were no cache.
			cache = DiagramOperateCache.getCacheObjByKey(getApplicationContext(), operateKey);
		} catch (JSONException e) {L.e("operate","", e);}
		L.d("operate", "setOpCache batchRoomId:"+batchRoomId+", opcache:"+cache);
		
		
		if(cache == null){
			// Without a cache, the status page is loaded with empty filters and the marks are
			// filtered by "常用状态" and the initial empty ids.
			wvStatus.loadUrl(ProblemEntity.getUrl(LOADURL, problemEntityList, "", ""));
			LayoutImageFilter.filterLayoutImageTag("常用状态", positionId, topCheckItemId, sceneMap, marks, "1");
		}else{
			 selectStatus= cache.status;
			 if(TextUtils.isEmpty(selectStatus)){
				 selectStatus = "常用状态";
			 }
			 tvStatus.setText(selectStatus);
			 if(TextUtils.isEmpty(cache.positionId)){
				 tvPosition.setText("部位");
			 } else {
				 tvPosition.setText(cache.positionName);
			 }
			 // positionId may be empty here, meaning no position filter, as saveOpCache stores it.
			 positionId = cache.positionId;
			 selectPosition=cache.positionName;
			 if(TextUtils.isEmpty(cache.checkId)){
				 tvCheckItem.setText("检查项");
			 }else{
				 tvCheckItem.setText(cache.checkName);
			 }
			 topCheckItemId=cache.checkId;
			 selectCheckItem=cache.checkName;
			// Rebuilds the check-item list for the restored position so that the check-item tab
			// matches it.
			tempCheckItems = changeCheckItemsList();
			checkTempCheckItemsIsNull();
			LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap, marks, "1");
			// Uses the showProblemStatus overload with an extra true argument; the pick handlers
			// call the overload without it.
			LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "1", wvStatus, LOADURL, llStatus,true, positionId, topCheckItemId);
		}
		
	}
	
	/**
	 * Saves the current selection under operateKey. An empty status is stored as "常用状态", and the
	 * field itself is also updated. An empty positionId or topCheckItemId is stored as "" with the
	 * name "全部", so no position gives positionId "" and positionName "全部". Nothing is written when
	 * operateKey is empty, and a JSON failure is only printed.
	 */
	public void saveOpCache(){
		OpCache cache = new OpCache();
		if(TextUtils.isEmpty(selectStatus)){
			selectStatus = "常用状态";
		}
		  cache.status=selectStatus;
		  cache.positionId=positionId;
		  cache.positionName=selectPosition;
		  if(TextUtils.isEmpty(positionId)){
			  cache.positionId="";
			  cache.positionName="全部";
		  }
		  cache.checkId=topCheckItemId;
		  cache.checkName=selectCheckItem;
		  if(TextUtils.isEmpty(topCheckItemId)){
			  cache.checkId="";
			  cache.checkName="全部";
		  }
		try {
			if(!TextUtils.isEmpty(operateKey)){
				L.d("operate", "saveOpCache operateKey:"+operateKey +", cache:"+cache);
				DiagramOperateCache.putCacheString(getApplicationContext(), operateKey,cache);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
