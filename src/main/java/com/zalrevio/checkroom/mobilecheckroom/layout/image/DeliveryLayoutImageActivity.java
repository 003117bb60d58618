/*
 * Shows a room's floor-plan image with a mark for each recorded problem, lets the user filter
 * those marks by status, position and check item, and closes with a result Intent whose extras
 * name the action taken. initData reads everything from the launching Intent and builds the marks
 * from each problem's JSON coordinate. initView binds views, decodes any local image and wires
 * every button, and checkImagePath downloads the image when no local file exists. setOpCache
 * restores the last filter choice from DiagramOperateCache under operateKey, and saveOpCache
 * writes it back after each popup selection. The exit handlers shown recycle the map bitmap and
 * set sceneMap to null, which the handler and the download callback check so that late results are
 * dropped.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevio.checkroom.mobilecheckroom.entity.Position;
import com.zalrevio.checkroom.mobilecheckroom.entity.PositionCheckItem;
import com.zalrevio.checkroom.mobilecheckroom.http.NetWorkUtil;
import com.zalrevio.checkroom.mobilecheckroom.logical.DiagramOperateCache;
import com.zalrevio.checkroom.mobilecheckroom.model.MarkObject;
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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 户型图
 */
@SuppressLint("SetJavaScriptEnabled")
public class DeliveryLayoutImageActivity extends Activity {
    protected static final String TAG = "DeliveryLayoutImageActivity";
    /**
     * Asset page used as the base address for the problem-status strip in wvStatus; it is handed
     * to ProblemEntity.getUrl and LayoutImageFilter.showProblemStatus.
     */
    public static  final String LOADURL = "file:///android_asset/problem_type.html";
    /**
     * Message codes the download callback posts to mHandler; only these two values are handled.
     */
    protected static final int DIAGRAM_DOWNLOAD_FAIL = 0x22;
    protected static final int DIAGRAM_DOWNLOAD_SUCCESS = 0x23;
    /**
     * Null once the user has left the screen: each exit path recycles its bitmap and clears it,
     * and later callbacks test for null before touching it.
     */
    private MyMap sceneMap;
    /**
     * Key under which the filter choice is stored in DiagramOperateCache; when it is empty,
     * saveOpCache writes nothing, and setOpCache looks it up as given.
     */
    private String operateKey;  //记录操作的key

    private LinearLayout ll_right_bt, back, ll_head, ll_bottom,ll_category_triangle_position, ll_category_triangle_status,ll_category_triangle_checkItem;
    private TextView tv_title, tvStatus, tvPosition, tvCheckItem, tvMore,tvTips;
    private RelativeLayout rl_back;
    private ListView listView;
    private ImageView ivStatus, ivPosition, ivCheckItem , iv_tab_row,iv_know;
    private WebView wvStatus;
    private LinearLayout layout_toast;
    private View mProgressBar;

    private List<RoomEntity> roomEntityList; //房屋实体类
    private List<ProblemEntity> problemEntityList; //实体类（包含新问题、历史问题）
    private List<PartitionListEntity> partitionList; //区域实体类
    /**
     * One mark per problem that has a parseable coordinate, built in initData and narrowed by
     * LayoutImageFilter whenever a filter changes.
     */
    private List<MarkObject> marks = new ArrayList<>();
    /**
     * Fixed status labels filled in initData; their order is the order of the status popup, and
     * the first one, "常用状态", is the default filter.
     */
    private List<String> status = new ArrayList<>();
    private List<Position> positions; //部位实体类
    private List<PositionCheckItem> checkItems;//检查项
    /**
     * List behind the check-item popup. It starts as checkItems (only the "全部" entry) and is
     * replaced when the position changes or the cache is restored.
     */
    private List<PositionCheckItem> tempCheckItems;
    private StatusItemAdapter statusItemAdapter;
    private PositionItemAdapter positionItemAdapter;
    private CheckItemAdapter checkItemAdapter;
    /**
     * Shared by the first-use guide and the three filter popups. Both show methods build a new
     * window only when this is null, so tab clicks clear it first.
     */
    private PopupWindow popupWindow;
    private Context mContext;
    /**
     * Empty until a status is picked or restored; saveOpCache turns an empty value into "常用状态".
     */
    private String selectStatus = "";     //状态
    private String selectPosition;   //部位
    private String selectCheckItem;  //检查项
    private String explore;
    private String title;
    private String reviewDate, deliveryStatus, deliverySituation;
    private Bitmap bitmap = null;
    private String imageLocalPath;
    private String diagramUrl;
    private String fitmentStandard;//装修标准
    private int type = 1;
    /**
     * Static, so it holds the height from the most recent layout pass of any instance; it is set
     * once per layout listener run in initView.
     */
    public static float mapViewHeight;
    /**
     * An empty string means no filter, that is "全部", for position or check item respectively;
     * these are the ids passed to every filter call.
     */
    private String positionId = "", topCheckItemId = "";
    private LinearLayout llStatus;
    /**
     * Taken from the first room entry; 1 hides the bottom action bar in initView.
     */
    private int isVirtual = 0;
    private View tab_lin;

    private Button bt_receive,bt_reject,bt_delivery_info;


    /**
     * Bound to the main looper, so the download callback can post here and the view changes below
     * run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // sceneMap is set to null when the screen is left; a result queued before that is dropped.
            if (sceneMap == null) {
                return;
            }
            // FAIL swaps the spinner for an error text and hides the tip; SUCCESS reveals
            // sceneMap, which checkImagePath hid while downloading.
            switch (msg.what) {
                case DIAGRAM_DOWNLOAD_FAIL:
                    mProgressBar.setVisibility(View.GONE);
                    tvMore.setVisibility(View.VISIBLE);
                    tvMore.setText("户型图加载失败。\n请点击右上角的“列表”，在列表模式新增问题");
                    tvMore.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "to_void_color")));
                    tvTips.setVisibility(View.GONE);
                    break;
                case DIAGRAM_DOWNLOAD_SUCCESS:
                    mProgressBar.setVisibility(View.GONE);
                    sceneMap.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.layout(this, "activity_delivery_layout_image"));
        sceneMap = (MyMap) findViewById(ResourceUtils.id(this, "sceneMap"));
        mContext = this;
        // Order matters. initData fills the fields initView reads (explore, isVirtual, reviewDate,
        // title, imageLocalPath). checkImagePath needs tvMore and mProgressBar, which initView
        // binds. setOpCache needs the tab text views and wvStatus.
        initData();
        initView();
        checkImagePath();
        setOpCache();
    }

    /**
     * Returns at once when the local image file already exists, because initView has decoded it.
     * Otherwise it shows an error for a missing URL or no network, or starts the download.
     */
    private void checkImagePath() {
        // A path that is set but points at no file falls through to the download, the same as an
        // empty path.
        if (!TextUtils.isEmpty(imageLocalPath)) {
            File file = new File(imageLocalPath);
            if (file.exists()) {
                return;
            }
        }
        // No URL means nothing can be fetched, so the map stays hidden and the user is pointed to
        // list mode.
        if (TextUtils.isEmpty(diagramUrl)) {
            sceneMap.setVisibility(View.INVISIBLE);
            tvMore.setVisibility(View.VISIBLE);
            tvMore.setText("未找到户型图URL。\n请点击右上角的“列表”，在列表模式新增问题");
            tvMore.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "to_void_color")));
            tvTips.setVisibility(View.GONE);
            return;
        }
        if (!NetWorkUtil.isNetworkConnected(getApplicationContext())) {
            sceneMap.setVisibility(View.INVISIBLE);
            tvMore.setVisibility(View.VISIBLE);
            tvMore.setText("未检测到网络，无法下载户型图。\n请点击右上角的“列表”，在列表模式新增问题");
            tvMore.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "to_void_color")));
            tvTips.setVisibility(View.GONE);
            return;
        }
        L.d(TAG, "download diagram...");
        // The map stays invisible until DIAGRAM_DOWNLOAD_SUCCESS, and the spinner shows in the
        // meantime.
        sceneMap.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        OkHttpUtil.getAsync(diagramUrl, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e(TAG, "download DiagramPath:", e);
                mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                L.d(TAG, "download ..." + response.code());
                // Only a 2xx response is written to disk; any other code posts FAIL and closes the
                // body.
                if (response.isSuccessful()) {
                    try {
                        String dir = StorageUtils.getImagesDirOnlyRead(getApplicationContext());
                        // The file name is the URL's hash code in hex, "_" and the text after the
                        // last "/" in diagramUrl, so a URL ending in "/img/plan.png" is saved as
                        // <hash>_plan.png in the images directory and URLs ending alike keep files
                        // of their own. With no "/" at all, lastIndexOf gives -1 and the whole URL
                        // follows the hash.
                        String fileName = Integer.toHexString(diagramUrl.hashCode()) + "_" + diagramUrl.substring(diagramUrl.lastIndexOf("/") + 1, diagramUrl.length());
                        File f = new File(dir, fileName);
                        // The field is replaced, so later reads use the downloaded file instead of
                        // the path that came in the Intent.
                        imageLocalPath = f.getAbsolutePath();
                        OkHttpUtil.handleDownloadFile(imageLocalPath, response);
                        //刷新
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;

                        // decodeFile returns null when the file cannot be decoded, and that null
                        // is handed to the map as is.
                        bitmap = BitmapFactory.decodeFile(imageLocalPath, options);
                        // Skipped when the user left during the download, since sceneMap was
                        // recycled and cleared.
                        if (sceneMap != null) {
                            sceneMap.setBitmap(bitmap);
                            mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_SUCCESS);
                        }
                    } catch (Exception e) {
                        L.e(TAG, "", e);
                        if (sceneMap != null) {
                            mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
                        }
                    }
                } else {
                    if (sceneMap != null) {
                        mHandler.sendEmptyMessage(DIAGRAM_DOWNLOAD_FAIL);
                    }
                    // On this path the body is closed here; on the success path the response is
                    // given to OkHttpUtil.handleDownloadFile.
                    response.body().close();
                }
            }
        });
    }

    /**
     * 首次进入显示"引导"图层
     *
     * @param cx
     */
    public void createInFirstToast(Context cx) {
        // The flag defaults to false, so the guide is shown on the first visit only; it is set to
        // true right away, so later visits skip it even if the guide is never dismissed.
        boolean isFirst = (boolean) SpfUtil.getValue(cx, "isFirst", false);
        if (!isFirst) {
            // Posted 50 ms later through a Handler on the calling thread, which here is the UI
            // thread of onGlobalLayout; rl_back is checked because the post runs after the current
            // layout.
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

    // 页面控件初始化
    private void initView() {
        ivStatus = (ImageView) findViewById(ResourceUtils.id(this, "iv_status"));
        ivPosition = (ImageView) findViewById(ResourceUtils.id(this, "iv_position"));
        ivCheckItem = (ImageView) findViewById(ResourceUtils.id(this, "iv_check_item"));
        tab_lin = findViewById(ResourceUtils.id(this,"tab_lin"));
        bt_receive = (Button) findViewById(ResourceUtils.id(this,"bt_receive"));
        bt_reject = (Button) findViewById(ResourceUtils.id(this,"bt_reject"));
        rl_back = (RelativeLayout) findViewById(ResourceUtils.id(this, "back"));
        ll_head = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_head"));
        ll_bottom = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_bottom"));
        tvStatus = (TextView) findViewById(ResourceUtils.id(this, "tv_status"));
        tvPosition = (TextView) findViewById(ResourceUtils.id(this, "tv_position"));
        tvCheckItem = (TextView) findViewById(ResourceUtils.id(this, "tv_check_item"));
        wvStatus = (WebView) findViewById(ResourceUtils.id(this, "wv_status"));
        llStatus = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_status"));
        tvMore = (TextView) findViewById(ResourceUtils.id(this, "tv_more"));
        mProgressBar = findViewById(ResourceUtils.id(this, "diagram_progress"));
        // LinearLayout.LayoutParams take pixels, so the status strip is 90 px high whatever the
        // screen density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 90);
        llStatus.setLayoutParams(lp);
        // The status page is a local HTML asset driven by script, which only runs with JavaScript
        // on.
        wvStatus.getSettings().setJavaScriptEnabled(true);
        tvTips = (TextView) findViewById(ResourceUtils.id(this, "tv_tips"));

        // Explore mode "1" hides both the header and the action bar, leaving only the plan and the
        // filters.
        if (!"".equals(explore) && explore != null) {
            if ("1".equals(explore)) {
                ll_head.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
            }
        }
        if (isVirtual == 1) {    //isVirtual 1：虚拟房屋  0：非虚拟房屋
            ll_bottom.setVisibility(View.GONE);
        }

        /**
         * 根据不同状态显示按钮
         */

        bt_delivery_info = (Button) findViewById(ResourceUtils.id(this,"bt_delivery_info"));

        // The tip shows only when the room has no review date.
        if((reviewDate != null) && !"".equals(reviewDate)) {
            tvTips.setVisibility(View.GONE);
        }else {
            tvTips.setVisibility(View.VISIBLE);
        }
        // With status "交付中", the situation picks the buttons: "先接收再处理" shows only the info button,
        // any other situation shows receive and reject. "待交付" and "已交付" always map one way. Other
        // statuses keep the layout's defaults.
        if((deliveryStatus != null) && !"".equals(deliveryStatus)) {
            if("待交付".equals(deliveryStatus) || ("交付中".equals(deliveryStatus) && !"先接收再处理".equals(deliverySituation))) {
                //接收、拒绝显示，信息隐藏
                bt_receive.setVisibility(View.VISIBLE);
                bt_reject.setVisibility(View.VISIBLE);
                bt_delivery_info.setVisibility(View.GONE);

            }else if("已交付".equals(deliveryStatus) || ("交付中".equals(deliveryStatus) && "先接收再处理".equals(deliverySituation))){
                bt_receive.setVisibility(View.GONE);
                bt_reject.setVisibility(View.GONE);
                bt_delivery_info.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 接收
         */
        bt_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeliveryLayoutImageActivity.this, MILayoutImage.class);

                if (problemEntityList != null && problemEntityList.size() != 0) {

                    if (problemEntityList != null && problemEntityList.size() > 0) {
                        boolean isPass = true;
                        for (ProblemEntity entity : problemEntityList) {
                            if (!("已通过").equals(entity.getStatus())) {
                                isPass = false;
                                break;
                            }
                        }
                        if (isPass) {
                            intent.putExtra("status", "0"); //合格不需要整改
                        } else {
                            intent.putExtra("status", "1");
                        }
                    }
                }else {
                    intent.putExtra("status","0");
                }
                //设置接收标识
                intent.putExtra("receive","receive");

                // setResult must come before finish, or the caller does not get this Intent.
                setResult(RESULT_OK, intent);
                finish();
                // The bitmap is released and sceneMap cleared so that a pending handler message or
                // download callback does nothing afterwards.
                if (sceneMap != null) {
                    sceneMap.recycleBitmap();
                    sceneMap = null;
                }
            }


        });

        /**
         * 拒绝
         */
        bt_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rejecting needs at least one registered problem; with none, the screen stays
                // open and a toast asks the user to register one first.
                if(problemEntityList != null && problemEntityList.size() != 0) {
                    Intent intent = new Intent(DeliveryLayoutImageActivity.this, MILayoutImage.class);
                    intent.putExtra("reject", "reject");
                    setResult(RESULT_OK, intent);
                    finish();
                    if (sceneMap != null) {
                        sceneMap.recycleBitmap();
                        sceneMap = null;
                    }
                }else {
                    Toast.makeText(DeliveryLayoutImageActivity.this,"请先登记问题",Toast.LENGTH_SHORT).show();
                }

            }
        });

        /**
         * 信息
         */
        bt_delivery_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeliveryLayoutImageActivity.this, MILayoutImage.class);
                intent.putExtra("info","info");
                setResult(RESULT_OK,intent);
                finish();
                if (sceneMap != null) {
                    sceneMap.recycleBitmap();
                    sceneMap = null;
                }
            }
        });




        // The title is built in initData from the first room entry and is null when no rooms were
        // passed.
        tv_title = (TextView) findViewById(ResourceUtils.id(this, "tv_title"));
        tv_title.setText(title);
        ll_right_bt = (LinearLayout) findViewById(ResourceUtils.id(this, "ll_right"));
        // Decodes the image given in the Intent before layout; a decode exception or running out
        // of memory is swallowed and leaves bitmap null.
        if (!TextUtils.isEmpty(imageLocalPath)) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                bitmap = BitmapFactory.decodeFile(imageLocalPath, options);
            } catch (Exception | OutOfMemoryError roomTypeDiagram) {
            }
        } else {
            // With no local path the map starts without an image; checkImagePath may supply one
            // later through the download.
            sceneMap.setBitmap(null);
        }

            //首次进入显示引导图层
            //加载完进行回调
            ViewTreeObserver vto = sceneMap.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    try {
                        // Removing the listener makes this run only once; otherwise every later
                        // layout pass would reset the bitmap and show the guide again.
                        sceneMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    mapViewHeight = sceneMap.getHeight();
                    createInFirstToast(DeliveryLayoutImageActivity.this);
                    // Uses whatever bitmap is decoded by then: the local file, or null while a
                    // download is still running, in which case the download callback sets it
                    // later.
                    sceneMap.setBitmap(bitmap);
                    sceneMap.setPartitionList(partitionList);
                    // Tapping a spot to add a problem returns its x and y, the position id the map
                    // reports, and the "isAdd" flag to the caller.
                    sceneMap.setFinishMarkClickListener(new MyMap.FinishMarkClickListener() {
                        @Override
                        public void onFinishMarkClick(int x, int y, String positionId) {
                            try {
                                Intent intent = new Intent(DeliveryLayoutImageActivity.this, MILayoutImage.class);
                                intent.putExtra("x", x);
                                intent.putExtra("y", y);
                                //区域ID（新增问题用）
                                intent.putExtra("positionId", positionId);
                                //增加一个是否是新增问题标识
                                intent.putExtra("isAdd", "isAdd");
                                setResult(RESULT_OK, intent);
                                finish();
                                if (sceneMap != null) {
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
        // Each tab drops the current popup reference so showPopWindow builds a fresh list for its
        // own type, and hides tab_lin until the popup is dismissed or an item is chosen.
        ll_category_triangle_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (popupWindow != null) {
                    popupWindow = null;
                }
               tab_lin.setVisibility(View.GONE);
                showPopWindow(ll_category_triangle_status, 0);
            }
        });

        ll_category_triangle_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               tab_lin.setVisibility(View.GONE);
                if (popupWindow != null) {
                    popupWindow = null;
                }
                showPopWindow(ll_category_triangle_position, 1);
            }
        });

        ll_category_triangle_checkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               tab_lin.setVisibility(View.GONE);
                if (popupWindow != null) {
                    popupWindow = null;
                }
                showPopWindow(ll_category_triangle_checkItem, 2);
            }
        });

        // The back arrow returns "goBack", the same result as the hardware back key in onKeyDown.
        back = (LinearLayout) findViewById(ResourceUtils.id(this, "ly_left"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeliveryLayoutImageActivity.this, MILayoutImage.class);
                intent.putExtra("goBack", "goBack");
                setResult(RESULT_OK, intent);
                finish();
                if (sceneMap != null) {
                    sceneMap.recycleBitmap();
                    sceneMap = null;
                }
            }
        });

        // The right-hand button returns "goList", which the error texts point the user to when the
        // plan cannot be shown.
        ll_right_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeliveryLayoutImageActivity.this, MILayoutImage.class);
                intent.putExtra("goList", "goList");
                setResult(RESULT_OK, intent);
                finish();
                if (sceneMap != null) {
                    sceneMap.recycleBitmap();
                    sceneMap = null;
                }
            }
        });
    }

    /**
     * Builds the full-screen guide only when no popup exists. Tapping the guide area dismisses it
     * but keeps the reference; tapping iv_know also clears it.
     */
    private void showFirstPopWindow(View v) {
        if (popupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(DeliveryLayoutImageActivity.this);
            View view = inflater.inflate(ResourceUtils.layout(DeliveryLayoutImageActivity.this, "activity_layout_image_toast"), null);
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);

            layout_toast = (LinearLayout) view.findViewById(ResourceUtils.id(DeliveryLayoutImageActivity.this,"layout_guide"));

            layout_toast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });

           iv_know = (ImageView) view.findViewById(ResourceUtils.id(DeliveryLayoutImageActivity.this,"iv_know"));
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
        // With a background, outside touches allowed and focus set, a tap outside or the back key
        // dismisses the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        if (v != null) {
            popupWindow.showAsDropDown(v);
        }
    }


    /**
     * 点击"状态"，"区域"，"检查项"显示PopWindow
     *
     * @param v
     * @param type
     */
    private void showPopWindow(View v, final int type) {
        if (popupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(DeliveryLayoutImageActivity.this);
            View view = inflater.inflate(ResourceUtils.layout(DeliveryLayoutImageActivity.this, "activity_layout_image_popwindow"), null);
            listView = (ListView) view.findViewById(ResourceUtils.id(DeliveryLayoutImageActivity.this, "listView"));
            iv_tab_row = (ImageView) view.findViewById(ResourceUtils.id(DeliveryLayoutImageActivity.this,"iv_tab_row"));
            switch (type) {
                case 0:
                    ivStatus.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_collapse"));
                    ivPosition.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                    ivCheckItem.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                    tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "select_font_color")));
                    tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                    tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));

                    iv_tab_row.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this,"tab_arrow_l"));
                    statusItemAdapter = new StatusItemAdapter(DeliveryLayoutImageActivity.this, status);
                    listView.setAdapter(statusItemAdapter);
                    listView.invalidate();
                    break;
                case 1:

                    iv_tab_row.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this,"tab_arrow_m"));

                    ivStatus.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                    ivPosition.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_collapse"));
                    ivCheckItem.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                    tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                    tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "select_font_color")));
                    tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                    positionItemAdapter = new PositionItemAdapter(DeliveryLayoutImageActivity.this, positions);
                    listView.setAdapter(positionItemAdapter);
                    listView.invalidate();
                    break;
                case 2:
                    ivStatus.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                    ivPosition.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                    ivCheckItem.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_collapse"));
                    tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                    tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                    tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "select_font_color")));

                    iv_tab_row.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this,"tab_arrow_r"));

                    checkItemAdapter = new CheckItemAdapter(DeliveryLayoutImageActivity.this, tempCheckItems);
                    listView.setAdapter(checkItemAdapter);
                    listView.invalidate();
                    break;
                default:
                    break;
            }

            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            // Any dismissal, including a tap outside, resets all three tabs to their normal look
            // and shows tab_lin again.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ivStatus.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                    ivPosition.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                    ivCheckItem.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                    tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                    tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                    tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                    tab_lin.setVisibility(View.VISIBLE);
                }
            });
            // Acts only while the popup is showing. It dismisses the popup, records the choice,
            // saves it with saveOpCache, and then filters the marks and reloads the status strip
            // with the new status, position and check item.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                        tab_lin.setVisibility(View.VISIBLE);
                        switch (type) {
                            case 0:
                                // The chosen label is used directly as the status filter, "常用状态"
                                // and "所有状态" included.
                                selectStatus = statusItemAdapter.getItem(position);
                                ivStatus.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                                ivPosition.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                                ivCheckItem.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                                tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                                tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                                tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                                tvStatus.setText(selectStatus);
                                saveOpCache();
                                //过滤户型图标记
                                LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap, marks, "1");
                                //加载问题状态
                                LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "1", wvStatus, LOADURL, llStatus, positionId, topCheckItemId);
                                break;
                            case 1:
                                ivStatus.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                                ivPosition.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                                ivCheckItem.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                                tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                                tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                                tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                                // Choosing "全部" clears both the position and the check item.
                                // Choosing a real position stores its id and resets the check item
                                // to none, since check items belong to a position.
                                Position positionEntity = (Position) positionItemAdapter.getItem(position);
                                selectPosition = positionEntity.getName();
                                if ("全部".equals(selectPosition)) {
                                    positionId = "";
                                    tvPosition.setText("部位");
                                    topCheckItemId = "";
                                } else {
                                    tvPosition.setText(selectPosition);
                                    positionId = positionEntity.getId();   //部位Id
                                    tvCheckItem.setText("检查项");
                                    topCheckItemId = "";
                                }
                                //区域改变后，检查项跟着改变,否则selectCheckItem不变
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
                                //过滤户型图标记
                                LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap, marks, "1");
                                //加载问题状态
                                LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "1", wvStatus, LOADURL, llStatus, positionId, topCheckItemId);
                                break;
                            case 2:
                                ivStatus.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                                ivPosition.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                                ivCheckItem.setBackgroundResource(ResourceUtils.drawable(DeliveryLayoutImageActivity.this, "icon_expansion"));
                                tvStatus.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                                tvPosition.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                                tvCheckItem.setTextColor(getResources().getColor(ResourceUtils.color(DeliveryLayoutImageActivity.this, "main_font_color")));
                                // "全部" clears topCheckItemId so marks are not narrowed by check
                                // item; any other entry filters by its item id.
                                PositionCheckItem checkItemEntity = new PositionCheckItem();
                                checkItemEntity = (PositionCheckItem) checkItemAdapter.getItem(position);
                                selectCheckItem = checkItemEntity.getItemName();
                                if ("全部".equals(selectCheckItem)) {
                                    topCheckItemId = "";
                                    tvCheckItem.setText("检查项");
                                } else {
                                    tvCheckItem.setText(selectCheckItem);
                                    topCheckItemId = checkItemEntity.getItemId();   //选择的检查项的id
                                }
                                saveOpCache();
                                //过滤户型图标记
                                LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap, marks, "1");
                                //加载问题状态
                                LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "1", wvStatus, LOADURL, llStatus, positionId, topCheckItemId);
                                break;

                        }
                    }
                }
            });
        }
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(v, 0, 0);
    }

    //如果检查项为空则放手动添加的"全部"进去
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

    /**
     * 根据区域Id生成检查项查询语句
     */
    private List<PositionCheckItem> changeCheckItemsList() {
        String sql = "";
        List<PositionCheckItem> positionCheckItem = new ArrayList<>();
        try {
            if ("毛坯".equals(fitmentStandard)) {
                sql = "SELECT DISTINCT item_id AS id,item_name AS name, sort FROM position_checkitem WHERE is_for_rough ='1' and position_id = '" + positionId + "' AND (parent_item_id ISNULL OR parent_item_id='') ORDER BY sort ASC";
            } else if ("精装".equals(fitmentStandard)) {
                sql = "SELECT DISTINCT item_id AS id,item_name AS name, sort FROM position_checkitem WHERE is_for_decorated='1' and position_id = '" + positionId + "' AND (parent_item_id ISNULL OR parent_item_id='') ORDER BY sort ASC";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return positionCheckItem;
    }

    //初始化状态数据
    private void initData() {
        // The order added here is the order of the status popup.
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
        // Local image path and download URL; checkImagePath uses the URL only when the path names
        // no existing file.
        imageLocalPath = getIntent().getStringExtra("roomTypeDiagram");
        diagramUrl = getIntent().getStringExtra("roomTypeDiagramUrl");
        // The Intent must carry positionList, since "全部" is put first below; that entry has no id,
        // and picking it clears the position filter.
        positions = (List<Position>) getIntent().getSerializableExtra("positionList");
        /**
         *  添加"全部"
         */
        Position position = new Position();
        position.setName("全部");
        positions.add(0, position);
        // Base check-item list holding only "全部"; it backs the check-item popup whenever no
        // position is chosen.
        checkItems = new ArrayList<>();
        PositionCheckItem checkItem = new PositionCheckItem();
        checkItem.setItemName("全部");
        checkItems.add(0, checkItem);
        tempCheckItems = checkItems;
        fitmentStandard = getIntent().getStringExtra("fitmentStandard");
        explore = getIntent().getExtras().getString("explore");
        // Only the first room entry is read; it supplies the title, delivery status, delivery
        // situation, review date and virtual flag.
        if (roomEntityList != null && roomEntityList.size() > 0) {
            StringBuilder builder = new StringBuilder(100);
            String buildingName = roomEntityList.get(0).getBuildingName();
            String unit = roomEntityList.get(0).getUnit();
            String roomNo = roomEntityList.get(0).getRoomNo();
            deliveryStatus = roomEntityList.get(0).getDeliveryStatus();
            deliverySituation = roomEntityList.get(0).getDeliverySituation();
            reviewDate = roomEntityList.get(0).getReviewDate();
            isVirtual = roomEntityList.get(0).getIsVirtual();
            // Building "3号楼", unit "2" and room "1201" give "3号楼2单元1201"; an empty unit gives
            // "3号楼1201".
            if (TextUtils.isEmpty(unit)) {  //单元是空
                title = builder.append(buildingName).append(roomNo).toString();
            } else {
                title = builder.append(buildingName).append(unit).append("单元").append(roomNo).toString();
            }
        }

        //添加标记并设置点击事件
        if (problemEntityList != null && problemEntityList.size() > 0) {
            for (final ProblemEntity problem : problemEntityList) {
                final MarkObject markObject = new MarkObject();
                String coordinate = problem.getCoordinate();
                if (!TextUtils.isEmpty(coordinate) && !coordinate.equals("null") && coordinate != null) {
                    try {
                        JSONObject coordinateObj = new JSONObject(coordinate);
                        int x = coordinateObj.getInt("x");
                        int y = coordinateObj.getInt("y");
                        markObject.setX(x);
                        markObject.setY(y);
                        markObject.setStatus(problem.getStatus());
                        markObject.setPositionId(problem.getProblemPositionId());
                        markObject.setProblemId(problem.getId());
                        markObject.setTopCheckItemId(problem.getProblemTopItemId());
                        markObject.setCheckItem(problem.getProblemItemId()); //检查项
                        // Problems whose operation is "add" are flagged local (1); all others are
                        // 0. The flag goes back to the caller as "is_local".
                        if ("add".equals(problem.getOperation())) {
                            markObject.setIsLocal(1);
                        } else {
                            markObject.setIsLocal(0);
                        }
                        // Tapping a mark returns its coordinates, problem id, local flag and check
                        // item id, so the caller can open that problem.
                        markObject.setMarkListener(new MarkObject.MarkClickListener() {
                            @Override
                            public void onMarkClick(int x, int y) {
                                Intent intent = new Intent(DeliveryLayoutImageActivity.this, MILayoutImage.class);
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
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //返回键操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MILayoutImage.class);
            intent.putExtra("goBack", "goBack");
            setResult(RESULT_OK, intent);
            finish();
            if (sceneMap != null) {
                sceneMap.recycleBitmap();
                sceneMap = null;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Divides by the display density and adds 0.5 before truncating, so positive values round half
     * up; 300 px at density 2.0 gives 150.5, which becomes 150.
     */
    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * The reverse of px2dip with the same rounding; 48 dp at density 3.0 gives 144.5, which
     * becomes 144.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 从页面返回时，设置以前的状态
     */
    private void setOpCache() {
        DiagramOperateCache.OpCache cache = null;
        try {
            cache = DiagramOperateCache.getCacheObjByKey(getApplicationContext(), operateKey);
        } catch (JSONException e) {
            L.e("operate", "", e);
        }
        if (cache == null) {
            wvStatus.loadUrl(ProblemEntity.getUrl(LOADURL, problemEntityList, "", ""));
            LayoutImageFilter.filterLayoutImageTag("常用状态", positionId, topCheckItemId, sceneMap, marks, "1");
        } else {
            selectStatus = cache.status;
            // An empty stored status falls back to "常用状态", the same default saveOpCache writes.
            if (TextUtils.isEmpty(selectStatus)) {
                selectStatus = "常用状态";
            }
            tvStatus.setText(selectStatus);
            if (TextUtils.isEmpty(cache.positionId)) {
                tvPosition.setText("部位");
            } else {
                tvPosition.setText(cache.positionName);
            }
            positionId = cache.positionId;
            selectPosition = cache.positionName;
            if (TextUtils.isEmpty(cache.checkId)) {
                tvCheckItem.setText("检查项");
            } else {
                tvCheckItem.setText(cache.checkName);
            }
            topCheckItemId = cache.checkId;
            selectCheckItem = cache.checkName;
            // Rebuilds the check-item list for the restored position so the check-item popup
            // matches what was chosen before.
            tempCheckItems = changeCheckItemsList();
            /**
             * 防止切换页面时，检查项显示失败
             */
            checkTempCheckItemsIsNull();
            LayoutImageFilter.filterLayoutImageTag(selectStatus, positionId, topCheckItemId, sceneMap, marks, "1");
            //加载问题状态
            LayoutImageFilter.showProblemStatus(problemEntityList, selectStatus, "1", wvStatus, LOADURL, llStatus, true,positionId,topCheckItemId);
        }
    }

    /***
     * 保存数据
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
            cache.positionName = "全部";
        }
        cache.checkId = topCheckItemId;
        cache.checkName = selectCheckItem;
        if (TextUtils.isEmpty(topCheckItemId)) {
            cache.checkId = "";
            cache.checkName = "全部";
        }
        try {
            // Without an operateKey there is nowhere to store the choice, so nothing is written
            // and setOpCache will find no entry.
            if (!TextUtils.isEmpty(operateKey)) {
                L.d("operate", "saveOpCache operateKey:" + operateKey + ", cache:" + cache);
                DiagramOperateCache.putCacheString(getApplicationContext(), operateKey, cache);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
