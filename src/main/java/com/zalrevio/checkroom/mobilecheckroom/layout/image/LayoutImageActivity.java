/*
 * Shows a room's floor-plan bitmap in a MyMap view with one mark per recorded problem, lets the
 * user filter those marks by status, position and check item, and hands the user's choice back to
 * the caller through setResult and finish. onCreate runs initData (intent extras, marks, labels),
 * then initView (view binding, local bitmap decode, a one-shot layout listener that feeds the
 * map), then checkImagePath (downloads the plan when no local file exists), then setOpCache
 * (restores the filter saved under operateKey). Each filter pick goes through the dropdown, which
 * calls saveOpCache and reapplies LayoutImageFilter to the marks and the status web view. The
 * filter state lives in selectStatus, positionId and topCheckItemId. Each finish() here is
 * followed by recycling the map bitmap and nulling sceneMap, and the download path and the handler
 * check sceneMap before using it.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevio.checkroom.mobilecheckroom.entity.Position;
import com.zalrevio.checkroom.mobilecheckroom.entity.PositionCheckItem;
import com.zalrevio.checkroom.mobilecheckroom.http.NetWorkUtil;
import com.zalrevio.checkroom.mobilecheckroom.logical.DiagramOperateCache;
import com.zalrevio.checkroom.mobilecheckroom.model.MarkObject;
import com.zalrevio.checkroom.mobilecheckroom.model.PartitionListEntity;
import com.zalrevio.checkroom.mobilecheckroom.model.Point;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the setJavaScriptEnabled call that initView makes on the status
 * web view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LayoutImageActivity extends Activity {

	/**
	 * Path of the floor-plan file, first from the "roomTypeDiagram" extra. The download callback
	 * overwrites it with the downloaded file's path.
	 */
	private String imageLocalPath;
	/**
	 * Position id from the "positionId" extra. Explore mode treats both an empty value and the
	 * literal string "null" as absent, and the confirm button returns it as "positionId".
	 */
	private String inputPositionId;
	/**
	 * Optional point from the "firstPoint" extra. It becomes an extra mark and the map's first
	 * point, and it is passed to the filter when cached settings are restored.
	 */
	private Point firstPoint;
	private RelativeLayout rl_back;
	private TextView tv_title;
	private LinearLayout ll_right_bt;
	private String title;
	private ListView listView;
	private PositionItemAdapter positionItemAdapter;
	private CheckItemAdapter checkItemAdapter;
	/**
	 * Custom map view that draws the bitmap, marks and points. Exit paths set it to null, so code
	 * that can run after the screen is left must check it first.
	 */
	private MyMap sceneMap;
	/**
	 * One PopupWindow instance shared by the first-use guide and the filter dropdowns. Both show
	 * methods build new content only when this is null, so a tab click nulls it first to get a
	 * list for that tab.
	 */
	private PopupWindow popupWindow;
    /**
     * Bitmap decoded as RGB_565, either from the local file in initView or from the downloaded
     * file. The map receives it in the layout listener or straight from the download callback.
     */
    private Bitmap bitmap = null;
    private Context mContext;
    private LinearLayout ll_category_triangle_status, ll_category_triangle_position, ll_category_triangle_checkItem, back;
    private ImageView iv_tab_row, iv_know;
    private LinearLayout layout_toast;
    protected static final String TAG = "LayoutImageActivity";
    /**
     * Message codes the download callback posts to mHandler. They only need to differ from each
     * other and from any other message sent to that handler.
     */
    protected static final int DIAGRAM_DOWNLOAD_FAIL = 34;
    protected static final int DIAGRAM_DOWNLOAD_SUCCESS = 35;
    /**
     * Asset page shown in the status web view. ProblemEntity.getUrl and
     * LayoutImageFilter.showProblemStatus build their URLs from it.
     */
    public static final String LOADURL = "file:///android_asset/problem_type.html";
    private String batchRoomId;
    private String roomId;
    private String batchBuildingId;
    private View tab_lin, llConfirm;
    /**
     * Partitions drawn on the plan, from the "partitionList" extra. Explore mode searches it for
     * inputPositionId, and the map receives it only when it is non-empty.
     */
    private List<PartitionListEntity> partitionList;
    /**
     * Holds only the "全部" entry built in initData. It is the fallback list for the check-item tab
     * when no position-specific items exist.
     */
    private List<PositionCheckItem> checkItems;
    /**
     * List the check-item tab shows. It starts as checkItems and is rebuilt after a position is
     * picked or cached settings are restored.
     */
    private List<PositionCheckItem> tempCheckItems;
    private TextView tvMore, tvCancel, tvConfirm;
    private Button bt_check_pass;
    private View tv_tips;
	private LinearLayout ll_head, ll_bottom, llStatus;
	private WebView wvStatus;
	private String explore;
	/**
	 * Key under which the filter choice is stored in DiagramOperateCache. When this key is empty,
	 * saveOpCache stores nothing.
	 */
	private String operateKey;
	private String fitmentStandard;
	/**
	 * Problems passed in by the caller. Each one with a parseable coordinate becomes a mark, and
	 * the whole list feeds the status web view.
	 */
	private List<ProblemEntity> problemEntityList;
	private List<RoomEntity> roomEntityList;
	/**
	 * All marks: one per problem with a coordinate, plus one for firstPoint. LayoutImageFilter
	 * receives this list on every filter change.
	 */
	private List<MarkObject>marks= new ArrayList<MarkObject>();
	/**
	 * Status labels for the status tab, filled by initData. The first label, "常用状态", is the
	 * default whenever no status is chosen.
	 */
	private List<String> status = new ArrayList<String>();
	private List<Point> pointList;
	private List<Position> positions;
	private String diagramUrl;
	/**
	 * An empty string in this and the two filter ids below stands for "全部". Picking "全部" clears
	 * them, and saveOpCache stores an empty id with the name "全部".
	 */
	private String selectStatus = "";
	private String selectPosition;
	private String positionId = "";

	private String topCheckItemId = "";

	private String selectCheckItem;
	/**
	 * The first room's isChecked value. A value of 1 hides the bottom bar.
	 */
	private int isCheck;
	private ProgressBar mProgressBar;
	
	private int x;
	private int y;
	private ImageView ivPosition, ivStatus, ivCheckItem;
	private TextView tvStatus, tvPosition, tvCheckItem;
	private StatusItemAdapter statusItemAdapter;
	private int type = 0; // 0 状态 1 部位 2 检查项
    /**
     * Measured height of the map in pixels, set once in the first global layout of each instance.
     * The field is static, so the instance that was laid out most recently decides its value.
     */
    public static float mapViewHeight ;
    /**
     * Bound to the main looper, so the view changes below run on the UI thread whichever thread
     * sends the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // sceneMap is set to null when the screen is left; a result queued before that is dropped.
            if (sceneMap == null) {
                return;
            }
            switch (msg.what) {
                case DIAGRAM_DOWNLOAD_FAIL:
                    mProgressBar.setVisibility(View.GONE);
                    tvMore.setVisibility(View.VISIBLE);
                    tvMore.setText("户型图加载失败。\n请点击右上角的“列表”，在列表模式新增问题");
                    // Colour comes from the named resource "to_void_color", looked up through
                    // ResourceUtils like every other resource here.
                    tvMore.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "to_void_color")));
                    tv_tips.setVisibility(View.GONE);
                    break;
                case DIAGRAM_DOWNLOAD_SUCCESS:
                    mProgressBar.setVisibility(View.GONE);
	                // The map was made INVISIBLE while downloading; here it becomes visible after
	                // the download callback has handed it the bitmap.
	                sceneMap.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the SpfUtil write in createInFirstToast.
        mContext = this;
        setContentView(ResourceUtils.layout(this, "activity_simulate_layout_image"));
        // The map view must be looked up before initData(), because initData() calls
        // sceneMap.addMark() when a first point was passed in.
        sceneMap = (MyMap) findViewById(ResourceUtils.id(this, "sceneMap"));
        // Order matters. initData() fills the fields that initView() reads (title, explore,
        // partitionList, imageLocalPath, isCheck). initView() binds tvMore, mProgressBar and
        // tv_tips, which checkImagePath() uses. setOpCache() writes into the filter labels and the
        // web view that initView() bound.
        initData();
        initView();
	    checkImagePath();
	    setOpCache();
    }

    /**
     * Decides how the plan is obtained. If imageLocalPath names an existing file, nothing is done,
     * because initView already decoded it. Otherwise there are three outcomes: with no URL, or
     * with no network, the map is hidden and tvMore shows a hint to use list mode. With both a URL
     * and a network, the map is hidden, the progress bar is shown and the file is downloaded
     * asynchronously.
     */
    private void checkImagePath() {
	    if(!TextUtils.isEmpty(imageLocalPath)){
		    File file = new File(imageLocalPath);
		    if(file.exists()){ //本地已存在
			    return;
		    }
	    }

	    if(TextUtils.isEmpty(diagramUrl)){
		    sceneMap.setVisibility(View.INVISIBLE);
		    tvMore.setVisibility(View.VISIBLE);
		    tvMore.setText("未找到户型图URL。\n请点击右上角的“列表”，在列表模式新增问题");
		    tvMore.setTextColor(getResources().getColor(ResourceUtils.color(this, "to_void_color")));
		    tv_tips.setVisibility(View.GONE);
	    } else {
		    // 未检测到网络
		    if(!NetWorkUtil.isNetworkConnected(getApplicationContext())){
			    sceneMap.setVisibility(View.INVISIBLE);
			    tvMore.setVisibility(View.VISIBLE);
			    tvMore.setText("未检测到网络，无法下载户型图。\n请点击右上角的“列表”，在列表模式新增问题");
			    tvMore.setTextColor(getResources().getColor(ResourceUtils.color(this, "to_void_color")));
			    tv_tips.setVisibility(View.GONE);
		    } else { //异步下载户型图
			    L.d(TAG, "download diagram...");
				sceneMap.setVisibility(View.INVISIBLE);
		        mProgressBar.setVisibility(View.VISIBLE);
			    // The callback decodes and sets the bitmap itself, then posts
			    // DIAGRAM_DOWNLOAD_SUCCESS or DIAGRAM_DOWNLOAD_FAIL so that the progress bar and
			    // map visibility change on the main thread.
			    OkHttpUtil.getAsync(diagramUrl, new okhttp3.Callback() {
				    @Override
				    public void onFailure(Call call, IOException e) {
					    L.e(TAG, "download DiagramPath:",e);
					    mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
				    }

				    @Override
				    public void onResponse(Call call, Response response)
						    throws IOException {
					    L.d(TAG, "download ..." + response.code());
					    if(response.isSuccessful()){
						    try {
							    String tempDir = StorageUtils.getImagesDirOnlyRead(getApplicationContext());
							    // The file name is the URL's hash code in hex, '_' and everything after
							    // the last '/', e.g. "a/b/plan.png" gives "<hash>_plan.png", so URLs
							    // ending alike keep files of their own. With no '/' at all, lastIndexOf
							    // returns -1, so the start is 0 and the whole string is used.
							    String fileName = Integer.toHexString(diagramUrl.hashCode()) + "_" + diagramUrl.substring(diagramUrl.lastIndexOf("/")+1, diagramUrl.length());
							    File downFile = new File(tempDir, fileName);
							    imageLocalPath = downFile.getAbsolutePath();

							    // Writes the response body to imageLocalPath. Decoding then reads
							    // it back from disk with the same options initView uses.
							    OkHttpUtil.handleDownloadFile(imageLocalPath, response);
							    BitmapFactory.Options options = new BitmapFactory.Options();
							    options.inPurgeable = true;
							    options.inInputShareable = true;
							    // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4. A
							    // 2000×1500 plan therefore takes 6,000,000 bytes rather than
							    // 12,000,000, at the cost of the alpha channel.
							    options.inPreferredConfig = Bitmap.Config.RGB_565;
							    bitmap = BitmapFactory.decodeFile(imageLocalPath, options);

							    // If the screen was left during the download, sceneMap is null and
							    // nothing is set or posted.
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
					    } else {
						    if(sceneMap != null){
							    mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
						    }
						    response.body().close();
					    }
				    }
			    });
		    }
	    }
    }

	/**
	 * Shows the guide popup once, using the "isFirst" flag stored through SpfUtil. The flag is
	 * written right away, before the delayed popup appears. The Handler is created on the calling
	 * thread, which here is the main thread inside onGlobalLayout. The 50 ms delay lets the
	 * current layout pass finish before the popup is anchored to rl_back.
	 */
	public void createInFirstToast(Context context){
		boolean isFirst = (Boolean)SpfUtil.getValue(context, "isFirst", false);
		if(!isFirst){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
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
    
    @SuppressLint("SetJavaScriptEnabled")
	private void initView() {
	    ivStatus = (ImageView) findViewById(ResourceUtils.id(this, "iv_status"));
	    ivPosition = (ImageView) findViewById(ResourceUtils.id(this, "iv_position"));
	    ivCheckItem = (ImageView) findViewById(ResourceUtils.id(this, "iv_check_item"));
	    tab_lin = findViewById(ResourceUtils.id(this, "tab_lin"));
	    rl_back = (RelativeLayout) findViewById(ResourceUtils.id(this, "back"));
	    tv_title = (TextView) findViewById(ResourceUtils.id(this, "tv_title"));
	    tv_title.setText(title);
	    ll_right_bt = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_right"));
		ll_head = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_head"));
		ll_bottom = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_bottom"));
	    bt_check_pass = (Button) findViewById(ResourceUtils.id(this, "bt_check_pass"));
		wvStatus  = (WebView) findViewById(ResourceUtils.id(this, "wv_status"));
		llStatus = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_status"));
	    // LinearLayout.LayoutParams takes pixels, so the status strip is 90 px high whatever the
	    // screen density.
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			    90);
	    llStatus.setLayoutParams(lp);
	    wvStatus.getSettings().setJavaScriptEnabled(true);
	    tvMore = (TextView) findViewById(ResourceUtils.id(this, "tv_more"));
	    tvCancel = (TextView) findViewById(ResourceUtils.id(this, "tv_cancel"));
	    tvConfirm = (TextView) findViewById(ResourceUtils.id(this, "tv_confirm"));
	    llConfirm = findViewById(ResourceUtils.id(this, "ll_confirm"));
	    tv_tips = findViewById(ResourceUtils.id(this, "tv_tips"));
	    mProgressBar = (ProgressBar) findViewById(ResourceUtils.id(this, "diagram_progress"));
	/*--------漫游界面------*/
	    if (!TextUtils.isEmpty(explore) && "1".equals(explore.toString())) {
		    ll_head.setVisibility(View.GONE);
		    ll_right_bt.setVisibility(View.GONE);
		    ll_bottom.setVisibility(View.GONE);
		    if(!TextUtils.isEmpty(inputPositionId) && !"null".equals(inputPositionId)){
			    if(partitionList != null && partitionList.size() > 0){
				    // Example: with partition position ids {"p1","p2"}, an input id of "p2" shows
				    // the confirm bar and hides tvMore, while "p3" shows tvMore instead. An empty
				    // partition list always shows tvMore.
				    boolean hasDrawPosition = false;
				    for(PartitionListEntity partitionListEntity : partitionList){
					    if(partitionListEntity.getPositionId().equals(inputPositionId)){
						    hasDrawPosition = true;
						    break;
					    }
				    }

				    if(hasDrawPosition){
					    llConfirm.setVisibility(View.VISIBLE);
					    tvMore.setVisibility(View.GONE);
				    }else{
					    tvMore.setVisibility(View.VISIBLE);
					    llConfirm.setVisibility(View.GONE);
				    }
			    }else{
				    tvMore.setVisibility(View.VISIBLE);
			    }
		    }
	    }
	    /*--------end------*/
	    
	    tvStatus = (TextView) findViewById(ResourceUtils.id(this, "tv_status"));
	    tvPosition = (TextView) findViewById(ResourceUtils.id(this, "tv_position"));
	    tvCheckItem = (TextView) findViewById(ResourceUtils.id(this, "tv_check_item"));
	    // Switching to list mode returns "goList" to the caller.
	    ll_right_bt.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            Intent intent = new Intent(LayoutImageActivity.this, MILayoutImage.class);
	            intent.putExtra("goList", "goList");
	            setResult(RESULT_OK, intent);
	            finish();
	            if (sceneMap != null) {
                    sceneMap.recycleBitmap();
                    sceneMap = null;
                }
	        }
	    });
	    // Decode errors and OutOfMemoryError are both swallowed. In that case bitmap stays null
	    // and the map later gets null in the layout listener.
	    if(!TextUtils.isEmpty(imageLocalPath)){
	        try {
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inPurgeable = true;
		        options.inInputShareable = true;
		        options.inPreferredConfig = Bitmap.Config.RGB_565;
		        bitmap = BitmapFactory.decodeFile(imageLocalPath, options);
	        } catch (Exception e){
			} catch(OutOfMemoryError e){
	        }
        } else {
        	// No local path: the map starts without a bitmap. checkImagePath may supply one after
        	// download.
        	sceneMap.setBitmap(null);
        }
            // Map setup waits for the first global layout, when the map's height is known. The
            // listener removes itself so it runs only once. The NewApi suppression covers
            // removeOnGlobalLayoutListener, which was added in API level 16.
            ViewTreeObserver vto = sceneMap.getViewTreeObserver();  
	        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
	
	            @Override  
	            @SuppressLint("NewApi")
	            public void onGlobalLayout() {  
	                try {
	                	sceneMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);  
					} catch (Exception e) {
						e.printStackTrace();
					}
                    mapViewHeight = sceneMap.getHeight();

                    L.d("LayoutImage", "mapViewHeight:" + mapViewHeight);

	                // The map receives its bitmap, input position, first point, explore flag,
	                // offsets and partitions in one place, after it has a size.
	                sceneMap.setBitmap(bitmap);
	                sceneMap.setPositionId(inputPositionId);
	                sceneMap.addPoint(firstPoint);
	                sceneMap.setExplore(explore);
	                sceneMap.setX(x);
	                sceneMap.setY(y);
	                if(partitionList != null && partitionList.size() > 0){
		                sceneMap.setPartitionList(partitionList);
	                }
	
	                // The guide is requested only after layout, so rl_back has a position to
	                // anchor the popup.
	                createInFirstToast(LayoutImageActivity.this);
	                
	                // Finishing a single mark returns its x, y and position id, with is_local 0.
	                sceneMap.setFinishMarkClickListener(new MyMap.FinishMarkClickListener() {
	                    @Override
	                    public void onFinishMarkClick(int x, int y, String positionId) {
	                        try {
	                            Intent intent = new Intent(LayoutImageActivity.this, MILayoutImage.class);
	                        	intent.putExtra("x", x);
		                        intent.putExtra("y", y);
		                        intent.putExtra("positionId", positionId);
		                        intent.putExtra("is_local", 0);
		                        setResult(RESULT_OK, intent);
		                        finish();
		                        tvMore = null;
		                        if (sceneMap != null) {
		                            sceneMap.recycleBitmap();
		                            sceneMap = null;
		                        }
	                        } catch(Exception e) {
	                            e.printStackTrace();
	                        }
	                    }
	                });
	                
	                // One point gets "cancel_color" and more points get "select_font_color",
	                // matching the check in the tvCancel listener after a point is removed.
	                sceneMap.setFinishMoreMarkListener(new MyMap.FinishMoreMarkListener() {
	                    @Override
	                    public void onFinishMoreMarkClick(List<Point> ponts, String positionId) {
	                        if (ponts.size() == 1) {
	                            tvCancel.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "cancel_color")));
	                        }else {
	                            tvCancel.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "select_font_color")));
	                        }
	                    }
	                });
	            }  
	        });   
        ll_category_triangle_status = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_category_triangle_status"));
        ll_category_triangle_position = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_category_triangle_position"));
        ll_category_triangle_checkItem = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_category_triangle_checkItem"));
        back = (LinearLayout) findViewById(ResourceUtils.id(this, "ly_left"));
	    
	    // Rooms already checked (isCheck 1) get no bottom bar.
	    if (isCheck == 1) {
	        ll_bottom.setVisibility(View.GONE);
        }
	    /*
	     * 返回按钮
	     */
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LayoutImageActivity.this, MILayoutImage.class);
                intent.putExtra("goBack", "goBack");
                setResult(RESULT_OK, intent);
                finish();
                tvMore = null;
                if (sceneMap != null) {
                    sceneMap.recycleBitmap();
                    sceneMap = null;
                }
            }
        });

	    /*--------底部-----返回验房列表-------*/
	    bt_check_pass.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			    Intent intent = new Intent();
    	        intent.putExtra("id", roomId);
		    	intent.putExtra("batchBuildingId",  batchBuildingId);
			    setResult(RESULT_OK,intent);
			    finish();
			    tvMore = null;
			    if (sceneMap != null) {
                    sceneMap.recycleBitmap();
                    sceneMap = null;
                }
		    }
	    });
        // Each tab nulls popupWindow without dismissing it, so showPopWindow inflates a new list
        // for that tab. tab_lin is hidden while the dropdown shows and made visible again by
        // onDismiss or by an item click.
        ll_category_triangle_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null) {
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
                if(popupWindow != null) {
                    popupWindow = null;   
                } 
                showPopWindow(ll_category_triangle_position, 1);
            }
        });
        
        ll_category_triangle_checkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	tab_lin.setVisibility(View.GONE);
                if(popupWindow != null) {
                    popupWindow = null;   
                }  
                showPopWindow(ll_category_triangle_checkItem, 2);
            }
        });
       
        // Removes a point from the map. When one point is left, the cancel label takes the
        // "cancel_color" colour.
        tvCancel.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        		sceneMap.cleanPoint();
        		if(sceneMap.getPointList().size() == 1){
        			tvCancel.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "cancel_color")));
        		}
        	}
        });
        
        // Returns every point placed on the map, with inputPositionId and is_local 0. The list
        // travels as a Serializable extra.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        			pointList = sceneMap.getPointList();
        			Intent intent = new Intent(LayoutImageActivity.this,MILayoutImage.class);
                	intent.putExtra("positionId", inputPositionId);
                	intent.putExtra("pointList", (Serializable)pointList);
                	intent.putExtra("is_local", 0);
    	        	setResult(RESULT_OK,intent);
    	        	finish();
			    	tvMore = null;
				    if (sceneMap != null) {
	                    sceneMap.recycleBitmap();
	                    sceneMap = null;
	                }
        	}
        });
        
    }
	/**
	 * Builds the full-screen guide popup when none exists. Tapping the guide area only dismisses
	 * it and keeps the instance. Tapping iv_know dismisses it and clears the field. The background
	 * drawable together with outside-touchable and focusable lets a touch outside dismiss it.
	 */
	private void showFirstPopWindow(View parent) {
        if (popupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(ResourceUtils.layout(this, "activity_layout_image_toast"), null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            layout_toast = (LinearLayout) view.findViewById(ResourceUtils.id(this, "layout_guide"));
            layout_toast.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            iv_know = (ImageView) view.findViewById(ResourceUtils.id(this, "iv_know"));
            iv_know.setOnClickListener(new View.OnClickListener() {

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
	 * Builds the dropdown for a tab: 0 is status, 1 is position, 2 is check item. It highlights
	 * that tab, fills the list with the matching adapter, and on item click updates the filter
	 * fields, saves them and reapplies the filter. type is captured when the popup is built, so a
	 * reused popup keeps acting for its original tab. The tab clicks avoid that by nulling the
	 * field first.
	 */
	private void showPopWindow(View parent, final int type) {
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
					// positions already starts with the "全部" entry that initData inserted at index
					// 0.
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
			}
            
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, false);
            // Dismissing without a pick resets the tab icons and the status and position colours
            // and shows tab_lin again.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ivStatus.setBackgroundResource(ResourceUtils.drawable(LayoutImageActivity.this, "icon_expansion"));
                    ivPosition.setBackgroundResource(ResourceUtils.drawable(LayoutImageActivity.this, "icon_expansion"));
                    ivCheckItem.setBackgroundResource(ResourceUtils.drawable(LayoutImageActivity.this, "icon_expansion"));
                    tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "main_font_color")));
                    tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "main_font_color")));
                    tab_lin.setVisibility(View.VISIBLE);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                    // The popup is dismissed and cleared before the pick is applied, so the next
                    // tab click always builds a new one.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
						popupWindow = null;
						tab_lin.setVisibility(View.VISIBLE);
                        switch (type) {
                            case 0:
                                selectStatus = statusItemAdapter.getItem(position);
                                ivStatus.setBackgroundResource(ResourceUtils.drawable(LayoutImageActivity.this, "icon_expansion"));
			                    ivPosition.setBackgroundResource(ResourceUtils.drawable(LayoutImageActivity.this, "icon_expansion"));
			                    ivCheckItem.setBackgroundResource(ResourceUtils.drawable(LayoutImageActivity.this, "icon_expansion"));
			                    tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "main_font_color")));
			                    tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "main_font_color")));
	                            tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "main_font_color")));
                                tvStatus.setText(selectStatus);

								// The cache is saved before the filter is applied, so the stored
								// choice matches what the map is about to show.
								saveOpCache();

	                            // The marks are filtered first, then the status web view is
	                            // refreshed with the same status, position and check item.
	                            LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap, marks,
                                        "0");

	                            LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "0", wvStatus,
		                            LOADURL, llStatus, positionId, topCheckItemId);
		    
                                break;
                            case 1:
                                ivStatus.setBackgroundResource(ResourceUtils.drawable(LayoutImageActivity.this, "icon_expansion"));
			                    ivPosition.setBackgroundResource(ResourceUtils.drawable(LayoutImageActivity.this, "icon_expansion"));
			                    ivCheckItem.setBackgroundResource(ResourceUtils.drawable(LayoutImageActivity.this, "icon_expansion"));
			                    tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "main_font_color")));
			                    tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "main_font_color")));
	                            tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "main_font_color")));
			                    Position mPositionEntity = (Position) positionItemAdapter.getItem(position);
	                            selectPosition = mPositionEntity.getName();
	                            // "全部" clears both the position and the check-item filter. A
	                            // specific position sets its id and resets the check-item label
	                            // and id, since a check item chosen earlier may not belong to the
	                            // new position.
	                            if("全部".equals(selectPosition)){
	                            	positionId = "";
				                    tvPosition.setText("部位");
				                    topCheckItemId = "";
	                            }else{
	                            	tvPosition.setText(selectPosition);
		                            positionId = mPositionEntity.getId();
		                            tvCheckItem.setText("检查项");
		                            topCheckItemId = "";
	                            }
			                    // Example: picking "全部" leaves positionId empty, so tempCheckItems
			                    // becomes null. checkTempCheckItemsIsNull then falls back to
			                    // checkItems and sets the label to "检查项".
			                    if(!TextUtils.isEmpty(positionId)){
	                                tempCheckItems = changeCheckItemsList();
	                            }else{
	                                tempCheckItems = null;
	                            }
	                            checkTempCheckItemsIsNull();
	                            checkItemAdapter = new CheckItemAdapter(LayoutImageActivity.this, tempCheckItems);
	                            checkItemAdapter.notifyDataSetChanged();
			                    listView.setAdapter(checkItemAdapter);

		                        saveOpCache();
			                    LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId,
					                    topCheckItemId, sceneMap, marks, "0");
			                    
			                    LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "0",
					                    wvStatus, LOADURL, llStatus, positionId, topCheckItemId);

                                break;
                            case 2:
                                ivStatus.setBackgroundResource(ResourceUtils.drawable(LayoutImageActivity.this, "icon_expansion"));
			                    ivPosition.setBackgroundResource(ResourceUtils.drawable(LayoutImageActivity.this, "icon_expansion"));
			                    ivCheckItem.setBackgroundResource(ResourceUtils.drawable(LayoutImageActivity.this, "icon_expansion"));
			                    tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "main_font_color")));
			                    tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "main_font_color")));
	                            tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(LayoutImageActivity.this, "main_font_color")));
			                    PositionCheckItem mCheckItemEntity = (PositionCheckItem) checkItemAdapter.getItem(position);
	                            selectCheckItem = mCheckItemEntity.getItemName();
	                            // "全部" clears the check-item filter and restores the default
	                            // label. Any other item filters by its item id.
	                            if("全部".equals(selectCheckItem)){
                                    topCheckItemId = "";
                                    tvCheckItem.setText("检查项");
	                            }else{
	                                tvCheckItem.setText(selectCheckItem);
	                                topCheckItemId = mCheckItemEntity.getItemId();
	                            }
		                        saveOpCache();
			                    LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap, marks,"0");
			                    
			                    LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "0",
					                    wvStatus, LOADURL, llStatus, positionId, topCheckItemId);
			                    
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
	 * Makes the check-item list usable. A null or empty list is replaced by checkItems (only "全部")
	 * and the label is reset. A non-empty list gets a "全部" entry at index 0, so [A, B] becomes
	 * [全部, A, B].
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

	private List<PositionCheckItem> changeCheckItemsList() {
		List<PositionCheckItem> positionCheckItem = new ArrayList<PositionCheckItem>();
		try {
			if("毛坯".equals(fitmentStandard)){
				String sql = "SELECT DISTINCT item_id AS id,item_name AS name, sort FROM position_checkitem WHERE is_for_rough ='1' and position_id = '"
						+positionId + "' AND (parent_item_id ISNULL OR parent_item_id='') ORDER BY sort ASC";
				
			}else if("精装".equals(fitmentStandard)){
				String sql = "SELECT DISTINCT item_id AS id,item_name AS name, sort FROM position_checkitem WHERE is_for_decorated='1' and position_id = '"
						+ positionId + "' AND (parent_item_id ISNULL OR parent_item_id='') ORDER BY sort ASC";
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return positionCheckItem;
	}

	/**
	 * Reads the caller's extras into fields and builds the derived data: status labels, positions
	 * and check items each headed by "全部", the title, and one mark per problem with a coordinate.
	 * It must run after sceneMap is found and before initView.
	 */
	private void initData() {
		status.add("常用状态");
		status.add("所有状态");
		status.add("待派单");
		status.add("待整改");
		status.add("已整改");
		status.add("已通过");
		status.add("已作废");
        // Extras read: batchRoomId, positionId, firstPoint, fitmentStandard, operateKey,
        // roomEntityList, problemEntityList, partitionList, roomTypeDiagram, roomTypeDiagramUrl,
        // positionList and explore.
        batchRoomId = getIntent().getStringExtra("batchRoomId");
        inputPositionId = getIntent().getStringExtra("positionId");
        firstPoint = (Point) getIntent().getSerializableExtra("firstPoint");
        fitmentStandard = getIntent().getStringExtra("fitmentStandard");
        operateKey = getIntent().getStringExtra("operateKey");
        roomEntityList =  (List<RoomEntity>) getIntent().getSerializableExtra("roomEntityList");
        // Only the first room entity is used, for the returned ids, the title and isCheck.
        if(roomEntityList != null && roomEntityList.size() > 0){
            roomId = roomEntityList.get(0).getBatchRoomId();
	    	batchBuildingId = roomEntityList.get(0).getBatchBuildingId();
        }
        problemEntityList = (List<ProblemEntity>) getIntent().getSerializableExtra("problemEntityList");
        L.d("MIData", "problemEntityList:" + problemEntityList);
        partitionList = (List<PartitionListEntity>) getIntent().getSerializableExtra("partitionList");
        imageLocalPath = getIntent().getStringExtra("roomTypeDiagram");
        diagramUrl = getIntent().getStringExtra("roomTypeDiagramUrl");
        positions = (List<Position>) getIntent().getSerializableExtra("positionList");
		Position position = new Position();
		position.setName("全部");
        // The positionList extra is required. Without it positions is null and this add throws.
        positions.add(0, position);
        checkItems = new ArrayList<PositionCheckItem>();
        PositionCheckItem checkItem = new PositionCheckItem();
        checkItem.setItemName("全部");
        checkItems.add(0, checkItem);
        tempCheckItems = checkItems;

        explore = getIntent().getExtras().getString("explore");
        if(roomEntityList != null && roomEntityList.size() > 0){
        	StringBuilder builder = new StringBuilder(100);
        	String buildingName = roomEntityList.get(0).getBuildingName();
        	String unit = roomEntityList.get(0).getUnit();
        	String roomNo = roomEntityList.get(0).getRoomNo();
        	isCheck= roomEntityList.get(0).getIsChecked();
        	// Example: building "3栋", unit "2", room "101" gives "3栋2单元101". With an empty unit it
        	// gives "3栋101".
        	if(TextUtils.isEmpty(unit)) {
        		title = builder.append(buildingName).append(roomNo).toString();
        	}else {
        		title = builder.append(buildingName).append(unit).append("单元").append(roomNo).toString();
        	}
        }
		if(problemEntityList != null && problemEntityList.size() > 0){
			for(ProblemEntity problem : problemEntityList){
				final MarkObject markObject = new MarkObject();
				String coordinate = problem.getCoordinate();
				// Problems with an empty coordinate or the literal string "null" get no mark.
				if(!TextUtils.isEmpty(coordinate) && !coordinate.equals("null") && coordinate != null){
					try {
						// A coordinate like {"x":120,"y":80} places the mark at 120,80. Malformed
						// JSON or a missing key skips only that problem.
						JSONObject coordinateObj = new JSONObject(coordinate);
						int x = coordinateObj.getInt("x");
						int y = coordinateObj.getInt("y");
						markObject.setX(x);
						markObject.setY(y);
						markObject.setStatus(problem.getStatus());
						markObject.setPositionId(problem.getProblemPositionId());
						markObject.setProblemId(problem.getId());
						markObject.setTopCheckItemId(problem.getProblemTopItemId());
						markObject.setCheckItem(problem.getProblemItemId());
						// Problems with operation "add" are flagged local (1). Every other
						// operation is flagged 0, and the value is returned as is_local when the
						// mark is clicked.
						if("add".equals(problem.getOperation())){
							markObject.setIsLocal(1);
						}else{
							markObject.setIsLocal(0);
						}
						// Clicking a problem mark returns its position plus the problem id, local
						// flag and check item id.
						markObject.setMarkListener(new MarkObject.MarkClickListener() {
							@Override
							public void onMarkClick(int x, int y) {
								Intent intent = new Intent(LayoutImageActivity.this,MILayoutImage.class);
								intent.putExtra("x", x);
								intent.putExtra("y", y);
								intent.putExtra("problemId", markObject.getProblemId());
								intent.putExtra("is_local", markObject.getIsLocal());
								intent.putExtra("checkItemId", markObject.getCheckItem());
								setResult(RESULT_OK,intent);
								finish();
								if (sceneMap != null) {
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
		// The first point gets a mark without status or click listener. It is added both to the
		// map and to marks, so later filtering sees it too.
		if(firstPoint != null){
			MarkObject markObject = new MarkObject();
			markObject.setX(firstPoint.getX());
			markObject.setY(firstPoint.getY());
			markObject.setPositionId(inputPositionId);
			sceneMap.addMark(markObject);
			marks.add(markObject);
	     }
    }

	/**
	 * Back key returns "goBack" like the back button. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK )) {
			Intent intent = new Intent(LayoutImageActivity.this, MILayoutImage.class);
			intent.putExtra("goBack", "goBack");
			setResult(RESULT_OK, intent);
			finish();
			if (sceneMap != null) {
                sceneMap.recycleBitmap();
                sceneMap = null;
            }
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Rounds to the nearest dip. At density 2.0, 75 px gives 75/2 + 0.5 = 38.0, so 38.
	 */
	public int px2dip(float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Rounds to the nearest pixel. At density 1.5, 20 dp gives 20×1.5 + 0.5 = 30.5, so 30.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Restores the filter saved under operateKey. A JSON error is logged and treated as no cache.
	 * With no cache, the status page lists all problems and the marks are filtered with "常用状态" and
	 * empty ids. Otherwise the labels, ids and check-item list are restored and the same filter
	 * and status page are applied with the cached values.
	 */
	private void setOpCache() {
		DiagramOperateCache.OpCache opcache = null;
		try {
			opcache = DiagramOperateCache.getCacheObjByKey(getApplicationContext(), operateKey);
		} catch (JSONException e) {
			L.e("operate", "", e);
		}

		L.d("operate", "setOpCache batchRoomId:" + batchRoomId + ", opcache:" + opcache);

		if(opcache == null) {
			wvStatus.loadUrl(ProblemEntity.getUrl(LOADURL, problemEntityList, "", ""));
			LayoutImageFilter.filterLayoutImageTag("常用状态", positionId, topCheckItemId, sceneMap, marks, "0", firstPoint);
		} else {
			selectStatus = opcache.status;
			// An empty cached status falls back to the default label, as saveOpCache does.
			if(TextUtils.isEmpty(selectStatus)){
				selectStatus = "常用状态";
			}
			tvStatus.setText(selectStatus);
			if(TextUtils.isEmpty(opcache.positionId)){
				tvPosition.setText("部位");
			}else{
				tvPosition.setText(opcache.positionName);
			}
			positionId = opcache.positionId;
			selectPosition = opcache.positionName;
			if(TextUtils.isEmpty(opcache.checkId)){
				tvCheckItem.setText("检查项");
			}else{
				tvCheckItem.setText(opcache.checkName);
			}
			topCheckItemId = opcache.checkId;
			selectCheckItem = opcache.checkName;
			// Rebuilds the check-item list for the restored position so the check-item tab matches
			// the restored labels.
			tempCheckItems = changeCheckItemsList();
			checkTempCheckItemsIsNull();
			LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap, marks, "0", firstPoint);
			LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "0", wvStatus, LOADURL, llStatus, true, positionId, topCheckItemId);
		}
	}
	/**
	 * Stores the current status, position and check item under operateKey. It fills an empty
	 * status with "常用状态", which also changes selectStatus, and stores empty ids with the name
	 * "全部". Example: positionId "" with selectPosition "客厅" is stored as id "" and name "全部".
	 * Nothing is stored when operateKey is empty, and a JSON error is printed and ignored.
	 */
	public void saveOpCache () {
		//操作缓存
		DiagramOperateCache.OpCache opcache = new DiagramOperateCache.OpCache();

		if(TextUtils.isEmpty(selectStatus)){
			selectStatus = "常用状态";
		}
		opcache.status = selectStatus;

		opcache.positionId = positionId;
		opcache.positionName = selectPosition;
		if(TextUtils.isEmpty(positionId)){
			opcache.positionId = "";
			opcache.positionName = "全部";
		}

		opcache.checkId = topCheckItemId;
		opcache.checkName = selectCheckItem;
		if(TextUtils.isEmpty(topCheckItemId)){
			opcache.checkId = "";
			opcache.checkName = "全部";
		}

		try {
			if(!TextUtils.isEmpty(operateKey)) {
				L.d("operate", "saveOpCache operateKey:" + operateKey + ", cache:" + opcache);
				DiagramOperateCache.putCacheString(getApplicationContext(), operateKey, opcache);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
