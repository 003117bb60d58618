/*
 * Shows a room's floor plan with problem marks on it, lets the user narrow the marks by status,
 * position and check item, and returns the user's choice to the calling screen as an activity
 * result. onCreate reads the intent extras into fields, binds the views, downloads the plan image
 * when no local copy exists, and then restores the filter last saved under operateKey. Marks are
 * built from each problem's JSON coordinate and passed through LayoutImageFilter, which also
 * refreshes a WebView status strip. Each exit (back key, back button, list button, mark taps,
 * confirm, pass) sets a result Intent, finishes, recycles the map bitmap and nulls sceneMap, so
 * download results that arrive later are ignored. Each filter pick is written to
 * DiagramOperateCache, so the next visit with the same key starts with the same filter.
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
import android.widget.ProgressBar;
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
import com.zalrevio.mobilecheckroom.layout.image.MyMap.FinishMoreMarkListener;
import com.zalrevio.mobilecheckroom.logical.DiagramOperateCache;
import com.zalrevio.mobilecheckroom.logical.DiagramOperateCache.OpCache;
import com.zalrevio.mobilecheckroom.model.MarkObject;
import com.zalrevio.mobilecheckroom.model.PartitionListEntity;
import com.zalrevio.mobilecheckroom.model.Point;
import com.zalrevio.mobilecheckroom.model.ProblemEntity;
import com.zalrevio.mobilecheckroom.model.RoomEntity;
import com.zalrevio.mobilecheckroom.util.SpfUtil;
import com.zalrevio.util.StorageUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers initView turning on JavaScript for wvStatus.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LayoutImageActivity extends Activity {

    /**
     * roomId and batchBuildingId come from the first RoomEntity in the intent and are sent back
     * only by the pass button.
     */
    private String roomId;
    private String batchBuildingId;
    private Context mContext;
    private LinearLayout back;
    private TextView tv_title;
    /**
     * Point passed in as "firstPoint"; when present it becomes an extra mark and is handed to both
     * sceneMap and the filter calls.
     */
    private Point firstPoint;
    protected static final String TAG = "LayoutImageActivity";
    private View tab_lin;
    private WebView wvStatus;
    private LinearLayout llStatus;
    private List<PositionCheckItem> tempCheckItems;
    private List<PositionCheckItem> checkItems;
    private StatusItemAdapter statusItemAdapter;
    private PositionItemAdapter positionItemAdapter;
    private CheckItemAdapter checkItemAdapter;
    /**
     * Message codes for mHandler. The download callback posts one of them so that the visibility
     * changes happen on the main thread.
     */
    protected static final int DIAGRAM_DOWNLOAD_FAIL = 34;
    protected static final int DIAGRAM_DOWNLOAD_SUCCESS = 35;

    private TextView tvCancel;
    private TextView tvConfirm;
    private View llConfirm;
    private TextView tvMore;
    private View tv_tips;

    private int x;
    private int y;
    /**
     * Position the caller wants points placed for in explore mode; both an empty value and the
     * string "null" count as absent.
     */
    private String inputPositionId;

    /**
     * Asset page shown in wvStatus; it is passed as the base to ProblemEntity.getUrl and
     * LayoutImageFilter.showProblemStatus.
     */
    public static final String LOADURL = "file:///android_asset/problem_type.html";
    private Button bt_check_pass;
    private List<Point> pointList;

    private String fitmentStandard;
    /**
     * One MarkObject per problem with a readable coordinate, plus the firstPoint mark;
     * filterLayoutImageTag receives this whole list on every filter change.
     */
    private List<MarkObject> marks = new ArrayList<MarkObject>();
    private List<Position> positions;
    /**
     * Status labels in popup order; index 0, "常用状态", is the default that setOpCache and
     * saveOpCache fall back to.
     */
    private List<String> status = new ArrayList<String>();
    private List<RoomEntity> roomEntityList;
    private List<ProblemEntity> problemEntityList;
    private String explore;
    /**
     * Taken from the first room's getIsChecked; a value of 1 hides the bottom bar.
     */
    private int isCheck;
    private LinearLayout ll_right_bt;
    private LinearLayout ll_category_triangle_status;
    private LinearLayout ll_category_triangle_position;
    private LinearLayout ll_category_triangle_checkItem;
    private ImageView iv_tab_row,iv_know,ivStatus,ivPosition,ivCheckItem;
    
    private LinearLayout layout_toast;

    private String title;
    private TextView tvStatus;
    private TextView tvPosition;
    private TextView tvCheckItem;
    private String imageLocalPath;
    private String diagramUrl;
    
    private PopupWindow popupWindow;
    private LinearLayout ll_head;
    private LinearLayout ll_bottom;
    private ListView listView;
    private List<PartitionListEntity> partitionList;
    /**
     * Current filter. An empty positionId or topCheckItemId puts no limit on that level, and
     * saveOpCache stores it as "全部".
     */
    private String selectStatus ="";
    private String positionId ="";
    private String topCheckItemId = "";
    /**
     * Decoded plan image, set in initView or in the download callback and handed to sceneMap.
     */
    private Bitmap bitmap = null;
    private RelativeLayout rl_back;
    private MyMap sceneMap;
    private ProgressBar mProgressBar;
    /**
     * Static, so it holds the height from the latest layout of any instance; it stays 0 until the
     * first onGlobalLayout runs.
     */
    public static float mapViewHeight;
    private String batchRoomId;
    private String selectPosition;
    private String selectCheckItem;
    /**
     * Cache key for the filter state; when it is empty, saveOpCache writes nothing.
     */
    private String operateKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_simulate_layout_image);
        // sceneMap must be looked up before initData, because initData adds the firstPoint mark to
        // it directly.
        sceneMap = (MyMap) findViewById(R.id.sceneMap);

        // Order matters here. initData fills title, explore, partitionList and the image path that
        // initView reads. initView binds tvMore, mProgressBar and the filter labels that
        // checkImagePath and setOpCache write to.
        initData();
        initView();
        checkImagePath();
        setOpCache();
    }

    /**
     * Returns early when the local plan file exists, because initView has already decoded it.
     * Otherwise it either shows a message in tvMore (no URL, or no network) or starts an async
     * download whose outcome reaches mHandler.
     */
    private void checkImagePath() {
        if (!TextUtils.isEmpty(imageLocalPath)) {
            File file = new File(imageLocalPath);
            if (file.exists()) {
                return;
            }
        }
        
        // Both message branches keep sceneMap invisible, send the user to list mode, and hide
        // tv_tips so only the message remains.
        if (TextUtils.isEmpty(diagramUrl)) {
            sceneMap.setVisibility(View.INVISIBLE);
            tvMore.setVisibility(View.VISIBLE);
            tvMore.setText("未找到户型图URL。\n请点击右上角的“列表”，在列表模式新增问题");
            tvMore.setTextColor(getResources().getColor(R.color.to_void_color));
            tv_tips.setVisibility(View.GONE);
        }
        else {
            // 判断网络
            if (!NetWorkUtil.isNetworkConnected(getApplicationContext())) {
                sceneMap.setVisibility(View.INVISIBLE);
                tvMore.setVisibility(View.VISIBLE);
                tvMore.setText("未检测到网络，无法下载户型图。\n请点击右上角的“列表”，在列表模式新增问题");
                tvMore.setTextColor(getResources().getColor(R.color.to_void_color));
                tv_tips.setVisibility(View.GONE);
            }
            else {
                L.d(TAG, "download diagram...");
                // sceneMap stays hidden behind the progress bar until DIAGRAM_DOWNLOAD_SUCCESS
                // arrives.
                sceneMap.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                    
                OkHttpUtil.getAsync(diagramUrl, new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException exception) {
                        L.e(TAG, "download DiagramPath:", exception);
                        // The null check skips posting once an exit handler has cleared sceneMap.
                        if (sceneMap != null) {
                            mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
                        }
                    }
 
                    @Override
                    public void onResponse(Response response) throws IOException {
                        L.d(TAG, "download ..." + response.code());
                        if (response.isSuccessful()) {
                            try {
                                String dir = StorageUtils.getImagesDirOnlyRead(getApplicationContext());
                                // The local file name is the URL's hash code in hex, '_' and the part
                                // of the URL after the last slash. A URL ending in /d/plan.jpg is
                                // stored as <hash>_plan.jpg in the images directory, so URLs ending
                                // alike keep files of their own, and anything after the slash, such
                                // as a query string, stays in the name.
                                String fileName = Integer.toHexString(diagramUrl.hashCode()) + "_" + diagramUrl.substring(diagramUrl.lastIndexOf("/") + 1, diagramUrl.length());
                                File downFile = new File(dir, fileName);
                                // imageLocalPath is overwritten with the download target, so the
                                // decode below and any later reads use the downloaded file.
                                imageLocalPath = downFile.getAbsolutePath();
                                OkHttpUtil.handleDownloadFile(imageLocalPath, response);
                                
                                // Same options as the decode in initView. RGB_565 uses two bytes
                                // per pixel instead of four for ARGB_8888, which halves the memory
                                // for a large plan.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPurgeable = true;
                                options.inInputShareable = true;
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                bitmap = BitmapFactory.decodeFile(imageLocalPath, options);
                                if (sceneMap != null) {
                                    sceneMap.setBitmap(bitmap);
                                    mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_SUCCESS);
                                }
                            }
                            catch (Exception e) {
                                // Any failure while writing or decoding the file ends in the same
                                // failure message as a network error.
                                L.e(TAG, "", e);
                                if (sceneMap != null) {
                                    mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
                                }
                            }
                        }
                        else {
                            if (sceneMap != null) {
                                mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
                            }
                            // On a non-success status nothing reads the body, so it is closed
                            // here; on success it goes to handleDownloadFile instead.
                            response.body().close();
                        }
                    }
                });
            }
        }
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        
        public void handleMessage(Message msg) {
            // sceneMap is set to null when the screen is left; a result queued before that is dropped.
            if (sceneMap == null) {
                return;
            }
            switch (msg.what) {
                case DIAGRAM_DOWNLOAD_FAIL:
                    // On failure the progress bar goes away, sceneMap stays invisible and tvMore
                    // shows the load-failed text.
                    mProgressBar.setVisibility(View.GONE);
                    tvMore.setVisibility(View.VISIBLE);
                    tvMore.setText("户型图加载失败。\n请点击右上角的“列表”，在列表模式新增问题");
                    tvMore.setTextColor(getResources().getColor(R.color.to_void_color));
                    tv_tips.setVisibility(View.GONE);
                    break;

                case DIAGRAM_DOWNLOAD_SUCCESS:
                    mProgressBar.setVisibility(View.GONE);
                    sceneMap.setVisibility(View.VISIBLE);
                    break;
            }
        };
    };
    
    /**
     * Shows the guide popup on the first visit only, judged by the stored "isFirst" flag, which
     * defaults to false when absent. The popup is posted 50 ms later and needs rl_back to be
     * bound.
     */
    public void createInFirstToast(Context cx){
        boolean isFirst = (Boolean) SpfUtil.getValue(cx, "isFirst", false);
        if(!isFirst){
            // 首次进入时显示引导页
            new Handler().postDelayed(new Runnable() {    
                public void run() {    
                    if (rl_back != null) {
                        showFirstPopWindow(rl_back); 
                    }
               }    
             }, 50);
            // The flag is stored at once, before the delayed popup runs, so the guide is not
            // offered again even if this visit is left within those 50 ms.
            SpfUtil.setValue(mContext, "isFirst", true);
        }
	}

    /**
     * Binds the views, applies explore mode, decodes the local image, defers the map setup to the
     * first layout pass, and wires every click handler. It reads title, explore, partitionList,
     * inputPositionId and imageLocalPath, so initData must run first.
     */
    private void initView() {
        ivStatus = (ImageView) findViewById(R.id.iv_status);
        ivPosition = (ImageView) findViewById(R.id.iv_position);
        ivCheckItem =  (ImageView) findViewById(R.id.iv_check_item);
        tab_lin = findViewById(R.id.tab_lin);
        rl_back = (RelativeLayout) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        ll_right_bt = (LinearLayout) findViewById(R.id.ll_right);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        bt_check_pass = (Button) findViewById(R.id.bt_check_pass);
        wvStatus = (WebView) findViewById(R.id.wv_status);
        llStatus = (LinearLayout) findViewById(R.id.ll_status);
        // Fixed height of 90 for the status strip; LinearLayout.LayoutParams takes pixels, not dp.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 90);
        llStatus.setLayoutParams(lp);
        wvStatus.getSettings().setJavaScriptEnabled(true);
        tvMore = (TextView) findViewById(R.id.tv_more);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        llConfirm = findViewById(R.id.ll_confirm);
        tv_tips = findViewById(R.id.tv_tips);
        mProgressBar = (ProgressBar) findViewById(R.id.diagram_progress);
        // Explore mode ("1") hides the header, the list button and the bottom bar. The confirm bar
        // appears only when the requested position is among partitionList's positions. For
        // example, inputPositionId "p7" with a partition whose getPositionId() is "p7" shows
        // llConfirm and hides tvMore; with no match, or an empty partitionList, tvMore is shown.
        if (!TextUtils.isEmpty(explore) && "1".equals(explore)) {
            ll_head.setVisibility(View.GONE);
            ll_right_bt.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            //显示打点按钮
            if (!TextUtils.isEmpty(inputPositionId)&&!"null".equals(inputPositionId)) {
                // 遍历所有有打点的部位，表示可以有打点
                if (partitionList != null && partitionList.size() > 0) {
                    boolean hasDrawPosition = false;
                    for (PartitionListEntity partitionListEntity:partitionList) {
                        if (partitionListEntity.getPositionId().equals(inputPositionId)) {
                            hasDrawPosition = true;
                            break;
                        }
                    }
                    if (hasDrawPosition) {
                        llConfirm.setVisibility(View.VISIBLE);
                        tvMore.setVisibility(View.GONE);
                    }
                    else {
                        tvMore.setVisibility(View.VISIBLE);
                        llConfirm.setVisibility(View.GONE);
                    }
                }
                else {
                    tvMore.setVisibility(View.VISIBLE);
                }
            }
        }
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        tvCheckItem = (TextView) findViewById(R.id.tv_check_item);
        
        ll_right_bt.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The list button returns a "goList" result. The cleanup after finish() still
                // runs, because finish only schedules the close.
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

        // Decode errors, including OutOfMemoryError, are dropped and leave bitmap null;
        // onGlobalLayout then passes that null to sceneMap.
        if (!TextUtils.isEmpty(imageLocalPath)) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeFile(imageLocalPath, options);
            }
            catch (Exception e) {
            }
            catch (OutOfMemoryError e) {
            }
        }
        else {
            sceneMap.setBitmap(null);
        }
            // The map setup waits for the first layout pass, because the view's height is 0 before
            // it; mapViewHeight is captured there.
            ViewTreeObserver vto = sceneMap.getViewTreeObserver();  
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override  
                public void onGlobalLayout() {
                    try {
                        // Removing the listener makes the setup run only once.
                        // removeOnGlobalLayoutListener needs API 16, hence the NewApi suppression
                        // and the catch.
                        sceneMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);  
                    }
                    catch (Exception e1) {
                        e1.printStackTrace();
                    }  
                    mapViewHeight = sceneMap.getHeight();
                    L.d("LayoutImage", "mapViewHeight:" + mapViewHeight);
                    sceneMap.setBitmap(bitmap);
                    sceneMap.setPositionId(inputPositionId);
                    sceneMap.addPoint(firstPoint);
                    sceneMap.setExplore(explore);
                    sceneMap.setX(x);
                    sceneMap.setY(y);
                    // sceneMap gets partitionList only when the list is non-null and non-empty.
                    if (partitionList != null && partitionList.size() > 0) {
                        sceneMap.setPartitionList(partitionList);
                    }
                 
                    createInFirstToast(LayoutImageActivity.this);
                    
                    // Tapping a finished single mark returns its coordinates and position with
                    // is_local 0.
                    sceneMap.setFinishMarkClickListener(new FinishMarkClickListener() {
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
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    
                    // The cancel label turns cancel_color when the point list holds exactly one
                    // point, and select_font_color otherwise; the tvCancel click applies the same
                    // one-point rule.
                    sceneMap.setFinishMoreMarkListener(new FinishMoreMarkListener() {
                        @Override
                        public void onFinishMoreMarkClick(List<Point> ponts, String positionId) {
                            if (ponts.size() == 1) {
                                tvCancel.setTextColor(getResources().getColor(R.color.cancel_color));
                            }
                            else {
                                tvCancel.setTextColor(getResources().getColor(R.color.select_font_color));
                            }
                        }
                    });
                }  
              });
        
        ll_category_triangle_status = (LinearLayout) findViewById(R.id.ll_category_triangle_status);
        ll_category_triangle_position = (LinearLayout) findViewById(R.id.ll_category_triangle_position);
        ll_category_triangle_checkItem = (LinearLayout) findViewById(R.id.ll_category_triangle_checkItem);
        back = (LinearLayout) findViewById(R.id.ly_left);
        
        // A room whose first entry reports isChecked 1 gets no bottom bar.
        if(isCheck==1){
        	ll_bottom.setVisibility(View.GONE);
        }
        
        back.setOnClickListener(new OnClickListener() {
            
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
        bt_check_pass.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
				//对单元复检通过的操作
				 Intent intent = new Intent();
		         intent.putExtra("id", roomId);
		         intent.putExtra("batchBuildingId", batchBuildingId);
			     setResult(RESULT_OK,intent);
		         finish(); 
		         tvMore = null;
		         if (sceneMap != null) {
		             sceneMap.recycleBitmap();
		             sceneMap = null;
		         }
            }
            
        });

        ll_category_triangle_status.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nulling popupWindow makes showPopWindow inflate a fresh window with this tab's
                // list, since it builds one only when the field is null. The same step precedes
                // the other two tabs.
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
        
        tvCancel.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // After cleanPoint, a point list of size 1 greys the cancel label again.
                sceneMap.cleanPoint();
                if (sceneMap.getPointList().size() == 1) {
                    tvCancel.setTextColor(getResources().getColor(R.color.cancel_color));
                }
            }
        });
        
        tvConfirm.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The cast needs the list returned by getPointList to be Serializable at runtime;
                // otherwise a ClassCastException is thrown before the result is set.
                pointList = sceneMap.getPointList();
                Intent intent = new Intent(LayoutImageActivity.this, MILayoutImage.class);
                intent.putExtra("positionId", inputPositionId);
                intent.putExtra("pointList", (Serializable) pointList);
                intent.putExtra("is_local", 0);
                setResult(RESULT_OK, intent);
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
   * Builds the full-screen guide only when no window is held; otherwise the window already held is
   * configured and shown again. Tapping the guide area dismisses it but keeps the reference, while
   * the "know" icon also clears popupWindow.
   */
  private void showFirstPopWindow(View parent) {
  if (popupWindow == null) {  
      // 加载popupWindow的布局文件  
      View view = LayoutInflater.from(this).inflate(R.layout.activity_layout_image_toast, null);  
      popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);  
      layout_toast = (LinearLayout)view.findViewById(R.id.layout_guide);
      layout_toast.setOnClickListener(new OnClickListener() {
        
	    @Override
	    public void onClick(View v) {
		  if ((popupWindow != null && popupWindow.isShowing())) {  
          popupWindow.dismiss(); 
	    }
	       
        }
      });
      iv_know = (ImageView)view.findViewById(R.id.iv_know);
      iv_know.setOnClickListener(new OnClickListener() {
        
    	    @Override
    	    public void onClick(View v) {
    		  if ((popupWindow != null && popupWindow.isShowing())) {  
              popupWindow.dismiss(); 
              popupWindow = null;
        }
           }
       });
    }
    // 需要设置一下此参数，点击外边可消失  
    popupWindow.setBackgroundDrawable(new BitmapDrawable());  
    // 设置点击外边可消失  
    popupWindow.setOutsideTouchable(true);  
    // 设置触摸是否可用  
    popupWindow.setFocusable(true); 
    // With a null parent the window is configured but never shown.
    if(parent!=null){
    	popupWindow.showAsDropDown(parent);
    }
}
    
    
    /**
     * Builds the filter popup for type 0 (status), 1 (position) or 2 (check item). It highlights
     * that tab, picks the left, middle or right arrow, and fills the list with status, positions
     * or tempCheckItems. When popupWindow is already set, that window is shown again unchanged and
     * type is not used.
     */
    private void showPopWindow(View parent, final int type) {
       if (popupWindow == null) {  
           // 加载popupWindow的布局文件  
           View view = LayoutInflater.from(this).inflate(R.layout.activity_layout_image_popwindow, null);  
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
                statusItemAdapter = new StatusItemAdapter(this,status);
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
                positionItemAdapter = new PositionItemAdapter(this,positions);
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
                checkItemAdapter = new CheckItemAdapter(this,tempCheckItems);
                listView.setAdapter(checkItemAdapter);
                listView.invalidate();
                break;

            default:
                break;
           }
           
           popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false); 
           // Any dismissal, by outside touch or by an item pick, resets the three tabs to their
           // collapsed look and shows tab_lin again; only the item click also clears popupWindow.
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
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   // Reacts only while the window is showing. Clearing the field lets the next tab
                   // click build a fresh window.
                   if ((popupWindow != null && popupWindow.isShowing())) {  
                     popupWindow.dismiss();  
                     popupWindow = null;
                     tab_lin.setVisibility(View.VISIBLE);
                   switch (type) {
                    case 0:
						// A status pick updates the label, saves the filter, then re-filters the
						// marks and the status strip with the current position and check item ids.
						selectStatus = statusItemAdapter.getItem(position);
						ivStatus.setBackgroundResource(R.drawable.icon_expansion);  
						ivPosition.setBackgroundResource(R.drawable.icon_expansion); 
						ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);
						tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
						tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
						tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));
						tvStatus.setText(selectStatus);
						   saveOpCache();
						   LayoutImageFilter.filterLayoutImageTag(selectStatus,positionId,topCheckItemId,sceneMap,marks,"0");
						   LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "0", wvStatus, LOADURL, llStatus,positionId,topCheckItemId);
                        break;
                    case 1:
                        ivStatus.setBackgroundResource(R.drawable.icon_expansion);  
                        ivPosition.setBackgroundResource(R.drawable.icon_expansion); 
                        ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);
                        tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
                        tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
                        tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));
                    	// Picking a real position resets the check item filter to all, because the
                    	// earlier check item belonged to the previous position.
                    	Position mPositionEntity = (Position) positionItemAdapter.getItem(position);
                        selectPosition = mPositionEntity.getName();
                        // "全部" is the entry initData puts at index 0. Choosing it clears both the
                        // position and check item filters. The check item label is then reset by
                        // checkTempCheckItemsIsNull, because the list becomes null.
                        if ("全部".equals(selectPosition)) {
                            positionId = "";
                            tvPosition.setText("部位");
                            topCheckItemId = "";
                        }
                        else {
                            tvPosition.setText(selectPosition);
                            positionId = mPositionEntity.getId();
                            tvCheckItem.setText("检查项");
                            topCheckItemId = "";
                        }
                        // The check item list is rebuilt only when a position is set; null falls
                        // back to checkItems in checkTempCheckItemsIsNull.
                        if (!TextUtils.isEmpty(positionId)) {
                            tempCheckItems = changeCheckItemsList();
                        }
                        else {
                            tempCheckItems = null;
                        }
                        checkTempCheckItemsIsNull();
                        // The check item tab builds its adapter from tempCheckItems each time it
                        // opens, so the new list shows there.
                        checkItemAdapter = new CheckItemAdapter(LayoutImageActivity.this,tempCheckItems);
                        checkItemAdapter.notifyDataSetChanged();
                        listView.setAdapter(checkItemAdapter);
                        
                          saveOpCache();
                          LayoutImageFilter.filterLayoutImageTag(selectStatus,positionId,topCheckItemId,sceneMap,marks,"0");
                          LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "0", wvStatus, LOADURL, llStatus,positionId,topCheckItemId);
                        break;
                    case 2:
                        ivStatus.setBackgroundResource(R.drawable.icon_expansion);  
                        ivPosition.setBackgroundResource(R.drawable.icon_expansion); 
                        ivCheckItem.setBackgroundResource(R.drawable.icon_expansion);
                        tvStatus.setTextColor(getResources().getColor(R.color.main_font_color));
                        tvPosition.setTextColor(getResources().getColor(R.color.main_font_color));
                        tvCheckItem.setTextColor(getResources().getColor(R.color.main_font_color));
                        // A check item pick keeps the position filter. "全部" clears topCheckItemId;
                        // any other entry's item id becomes the filter.
                        PositionCheckItem mCheckItemEntity = (PositionCheckItem) checkItemAdapter.getItem(position);
                        selectCheckItem = mCheckItemEntity.getItemName();
                        if ("全部".equals(selectCheckItem)) {
                            topCheckItemId = "";
                            tvCheckItem.setText("检查项");
                        }
                        else {
                            tvCheckItem.setText(selectCheckItem);
                            topCheckItemId = mCheckItemEntity.getItemId();
                        }
                    	
                    	saveOpCache();
                    	LayoutImageFilter.filterLayoutImageTag(selectStatus,positionId,topCheckItemId,sceneMap,marks,"0");
                    	LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "0", wvStatus, LOADURL, llStatus,positionId,topCheckItemId); 
                        break;

                    default:
                        break;
                   }
                }
             }
           }); 
       }
       popupWindow.setBackgroundDrawable(new BitmapDrawable());
       // 设置点击外边可消失  
       popupWindow.setOutsideTouchable(true);
       // 设置触摸是否可用  
       popupWindow.setFocusable(true); 
       popupWindow.showAsDropDown(parent); 
   }

    /**
     * A null or empty list falls back to checkItems, which holds only the "全部" entry, and resets
     * the label. A non-empty list gets a "全部" entry inserted at index 0, which changes the list in
     * place.
     */
    private void checkTempCheckItemsIsNull() {
        if (tempCheckItems == null || tempCheckItems.size()==0) {
            // 全部
             tempCheckItems = checkItems;
             tvCheckItem.setText("检查项");
         }
         else {
             PositionCheckItem checkItem = new PositionCheckItem(); 
             checkItem.setItemName("全部");
             tempCheckItems.add(0, checkItem);
         }
    }
    
    /**
     * Returns a new list on each call, which checkTempCheckItemsIsNull then edits. The query text
     * depends on fitmentStandard: "毛坯" selects on is_for_rough and "精装" on is_for_decorated, both
     * limited to top-level items of positionId and ordered by sort. Any exception is printed and
     * the list is returned as it stands.
     */
    private List<PositionCheckItem> changeCheckItemsList() {
        List<PositionCheckItem> positionCheckItem = new ArrayList<PositionCheckItem>();
        try {
            String sql = "";
            if("毛坯".equals(fitmentStandard)){
                sql = "SELECT DISTINCT item_id AS id,item_name AS name, sort FROM position_checkitem WHERE is_for_rough ='1' and position_id = '"+ positionId +"' AND (parent_item_id ISNULL OR parent_item_id='') ORDER BY sort ASC";
            }else if("精装".equals(fitmentStandard)){
                sql = "SELECT DISTINCT item_id AS id,item_name AS name, sort FROM position_checkitem WHERE is_for_decorated='1' and position_id = '"+ positionId +"' AND (parent_item_id ISNULL OR parent_item_id='') ORDER BY sort ASC";
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return positionCheckItem;
    }

    /**
     * Reads every extra into fields and builds the status list, the title and the marks. It runs
     * after the sceneMap lookup and before initView.
     */
    private void initData() {
        status.add("常用状态");
        status.add("所有状态");
        status.add("待派单");
        status.add("待整改");
        status.add("已整改");
        status.add("已通过");
        status.add("已作废");

        // positionList must be present, because "全部" is inserted into that list object directly.
        batchRoomId = getIntent().getStringExtra("batchRoomId");
        inputPositionId = getIntent().getStringExtra("positionId");
        firstPoint = (Point) getIntent().getSerializableExtra("firstPoint");
        fitmentStandard = getIntent().getStringExtra("fitmentStandard");
        operateKey = getIntent().getStringExtra("operateKey");
        roomEntityList = (List<RoomEntity>) getIntent().getSerializableExtra("roomEntityList");
        if (roomEntityList != null && roomEntityList.size() > 0) {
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
        positions.add(0, position);
        // checkItems holds only the "全部" entry and serves as the fallback when a position yields
        // no items.
        checkItems = new ArrayList<PositionCheckItem>();

        PositionCheckItem checkItem = new PositionCheckItem();
        checkItem.setItemName("全部");
        checkItems.add(0, checkItem);
        tempCheckItems = checkItems;
        explore = getIntent().getExtras().getString("explore");

        // The title joins building, unit and room. For example, building "3栋", unit "2" and room
        // "101" give "3栋2单元101"; with an empty unit the same room gives "3栋101".
        if (roomEntityList != null && roomEntityList.size() > 0) {
            StringBuilder builder = new StringBuilder(100);
            String buildingName = roomEntityList.get(0).getBuildingName();
            String unit = roomEntityList.get(0).getUnit();
            String roomNo = roomEntityList.get(0).getRoomNo();
            isCheck = roomEntityList.get(0).getIsChecked();
            if (TextUtils.isEmpty(unit)) {
                title = builder.append(buildingName).append(roomNo).toString();
            }
            else {
                title = builder.append(buildingName).append(unit).append("单元").append(roomNo).toString();
            }
        }
        if (problemEntityList != null && problemEntityList.size() > 0) {
            for (ProblemEntity problem : problemEntityList) {
                final MarkObject markObject = new MarkObject();
                String coordinate = problem.getCoordinate();
                // Problems without a coordinate are not drawn at all.
                if (TextUtils.isEmpty(coordinate) || coordinate.equals("null") || coordinate == null) {
                    continue;
                }
                JSONObject coordinateObj;
                try {
                    // The coordinate is JSON like {"x":120,"y":45}, which gives a mark at 120,45.
                    // A missing key throws JSONException, and that problem is skipped because
                    // marks.add sits inside the try.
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
                    // A problem whose operation is "add" is flagged is_local 1, and that flag is
                    // sent back when its mark is tapped.
                    if ("add".equals(problem.getOperation())) {
                        markObject.setIsLocal(1);
                    }
                    else {
                        markObject.setIsLocal(0);
                    }
                    // A mark tap returns the tap coordinates with the problem id, is_local and
                    // check item id, then takes the same cleanup path as the other exits.
                    markObject.setMarkListener(new MarkObject.MarkClickListener() {
                        public void onMarkClick(final int x,final int y) {
                            Intent intent = new Intent(LayoutImageActivity.this, MILayoutImage.class);
                            intent.putExtra("x", x);
                            intent.putExtra("y", y);
                            intent.putExtra("problemId", markObject.getProblemId());
                            intent.putExtra("is_local", markObject.getIsLocal());
                            intent.putExtra("checkItemId", markObject.getCheckItem());
                            setResult(RESULT_OK, intent);
                            finish();  
                            if (sceneMap != null) {
                                sceneMap.recycleBitmap();
                                sceneMap = null;
                            }
                        }
                    });
                    marks.add(markObject);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The firstPoint mark carries only coordinates and inputPositionId. It is added to
        // sceneMap directly and to marks, so the filter sees it as well.
        if (firstPoint != null) {
            MarkObject markObject = new MarkObject();
            markObject.setX(firstPoint.getX());
            markObject.setY(firstPoint.getY());
            markObject.setPositionId(inputPositionId);
            sceneMap.addMark(markObject);
            marks.add(markObject);
        }
    }
    
    /**
     * The back key acts like the back button; returning true stops the system from handling it
     * again. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(LayoutImageActivity.this, MILayoutImage.class);
            intent.putExtra("goBack", "goBack");
            setResult(RESULT_OK, intent);
            finish();
            if (sceneMap != null) {
                sceneMap.recycleBitmap();
                sceneMap = null;
            }
        }
        else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }    

    //dip--px
    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Multiplies by the density and rounds the same way. With density 1.5, 10 dp gives 15 + 0.5 =
     * 15.5, truncated to 15.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * Restores the filter saved under operateKey; a JSON error is logged and treated as no cache.
     * Without a cache, the status strip shows all problems and the marks are filtered by "常用状态".
     * With a cache, it restores labels, ids and names, rebuilds the check item list for the cached
     * position, and applies the filter.
     */
    private void setOpCache() {
        OpCache cache = null;
        try {
            cache = DiagramOperateCache.getCacheObjByKey(getApplicationContext(), operateKey);
        }
        catch (JSONException e) {
            L.e("operate", "", e);
        }
        L.d("operate", "setOpCache batchRoomId:" + batchRoomId + ", opcache:" + cache);
        if (cache == null) {
            // 默认加载绘点
            wvStatus.loadUrl(ProblemEntity.getUrl(LOADURL, problemEntityList, "", ""));
            LayoutImageFilter.filterLayoutImageTag("常用状态", positionId, topCheckItemId, sceneMap, marks,"0",firstPoint);
        }
        else {
            selectStatus = cache.status;
            if (TextUtils.isEmpty(selectStatus)) {
                selectStatus = "常用状态";
            }
            tvStatus.setText(selectStatus);
            // Labels follow the ids, not the names: an empty id shows the default "部位" or "检查项"
            // even though saveOpCache stored "全部" as the name.
            if (TextUtils.isEmpty(cache.positionId)) {
                tvPosition.setText("部位");
            }
            else {
                tvPosition.setText(cache.positionName);
            }
            positionId = cache.positionId;
            selectPosition = cache.positionName;
            if (TextUtils.isEmpty(cache.checkId)) {
                tvCheckItem.setText("检查项");
            }
            else {
                tvCheckItem.setText(cache.checkName);
            }
            topCheckItemId = cache.checkId;
            selectCheckItem = cache.checkName;
            
            // The check item list is rebuilt for the cached position before filtering, so the
            // check item tab matches the restored position.
            tempCheckItems = changeCheckItemsList();
            checkTempCheckItemsIsNull();

            LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap, marks, "0",
                    firstPoint);
            // Uses the showProblemStatus variant with an extra true argument, unlike the popup
            // picks.
            LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "0", wvStatus, LOADURL,
                    llStatus, true, positionId, topCheckItemId);
        }
    }
    
    /**
     * Writes the current filter under operateKey. An empty status becomes "常用状态" in the field as
     * well. An empty position or check item id is stored as "" with the name "全部"; for example,
     * after picking the position "全部", positionId "" is saved with positionName "全部".
     */
    public void saveOpCache() {
        OpCache cache = new DiagramOperateCache.OpCache();
        if (TextUtils.isEmpty(selectStatus)) {
            selectStatus = "常用状态";
        }
        cache.status = selectStatus;
        cache.positionId = positionId;
        cache.positionName = selectPosition;
        if (TextUtils.isEmpty(positionId)) {
            cache.positionId = "";
            cache.positionName = "全部";
        }
        cache.checkId = topCheckItemId;
        cache.checkName = selectCheckItem;
        if (TextUtils.isEmpty(topCheckItemId)) {
            cache.checkId = "";
            cache.checkName = "全部";
        }
        
        try {
            // With no operateKey nothing is written, so the next visit starts from the default
            // filter.
            if (!TextUtils.isEmpty(operateKey)) {
                L.d("operate", "saveOpCache operateKey:" + operateKey + ", cache:" + cache);
                DiagramOperateCache.putCacheString(getApplicationContext(), operateKey, cache);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
