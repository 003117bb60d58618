/*
 * Static helpers that filter problem-point marks on a floor-plan map and update a status-count
 * panel in a WebView. filterLayoutImageTag is the entry point: it clears the map, picks one of
 * four filters from the selected status and activityStatus, lets that filter add matching marks to
 * MyMap and collect a status-only ProblemEntity per mark, and then posts a redraw. In every
 * filter, an empty positionId or topCheckItemId means that field is not constrained.
 * showProblemStatus works separately, counting problems with ProblemEntity.countByStatus and
 * either calling a JavaScript function in the loaded page or reloading a built URL, while resizing
 * the panel to 160 or 90.
 */
package com.zalrevio.mobilecheckroom.layout.image;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zalrevio.mobilecheckroom.model.MarkObject;
import com.zalrevio.mobilecheckroom.model.Point;
import com.zalrevio.mobilecheckroom.model.ProblemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:户型图过滤器
 */

public class LayoutImageFilter {
//类中只存放可以静态方法，随用随取

    /**
     * 显示状态统计
     *
     * @param problemEntityList
     * @param selectStatus
     * @param activityStatus
     * @param webView
     * @param layoutImageUrl
     * @param linearLayout
     */
    public static void showProblemStatus(List<ProblemEntity> problemEntityList, String selectStatus, String activityStatus,
                                         WebView webView, String layoutImageUrl, LinearLayout linearLayout,
                                         String positionId, String checkItemId) {
        // Passes isLoadUrl false, so the page already loaded is updated through JavaScript instead
        // of being reloaded.
        showProblemStatus(problemEntityList, selectStatus, activityStatus, webView, layoutImageUrl, linearLayout, false, positionId, checkItemId);
    }

    /**
     * activityStatus "0" drives showRow and other values drive showAbnormal. A full-height status
     * gives a height of 160 and a true flag, and any other status gives 90 and false. For "0" the
     * full-height statuses are "所有状态" and "已作废", and for other values "非正常关闭" is one as well. The
     * count array must hold at least six entries, since indexes 0 to 5 are read.
     */
    public static void showProblemStatus(List<ProblemEntity> problemEntityList, String selectStatus, String activityStatus,
                                         WebView webView, String layoutImageUrl, LinearLayout linearLayout,
                                         boolean isLoadUrl, String positionId, String checkItemId) {
        // A null problemEntityList leaves both the layout and the web view untouched.
        if (problemEntityList != null) {
            // When countByStatus returns null, only the panel height changes and the web view is
            // left alone.
            int[] problemCount = ProblemEntity.countByStatus(problemEntityList, positionId, checkItemId);
            if ("0".equals(activityStatus)) {
                if ("所有状态".equals(selectStatus) || "已作废".equals(selectStatus)) {
                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, 160);
                    linearLayout.setLayoutParams(llParams);
                    //设置所有状态时显示的问题点
                    if (problemCount != null) {
                        if (!isLoadUrl) {
                            // Example: counts [3,1,0,2,0,1] produce
                            // javascript:showRow(true,'3','1','0','2','0','1'); each count is
                            // passed as a quoted string.
                            webView.loadUrl("javascript:showRow(true,'" + problemCount[0] + "'," +
                                    "'" + problemCount[1] + "','" + problemCount[2] + "'," +
                                    "'" + problemCount[3] + "','" + problemCount[4] + "'," +
                                    "'" + problemCount[5] + "')");
                        } else {
                            // With isLoadUrl the whole page is reloaded from a URL that getUrl
                            // builds from the problem list, with the full-height flag true.
                            webView.loadUrl(ProblemEntity.getUrl(layoutImageUrl, problemEntityList,
                                    positionId, checkItemId, true));
                        }
                    }
                } else {
                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, 90);
                    linearLayout.setLayoutParams(llParams);
                    if (problemCount != null) {
                        if (!isLoadUrl) {
                            webView.loadUrl("javascript:showRow(false,'" + problemCount[0] + "'," +
                                    "'" + problemCount[1] + "','" + problemCount[2] + "'," +
                                    "'" + problemCount[3] + "','" + problemCount[4] + "'," +
                                    "'" + problemCount[5] + "')");
                        } else {
                            webView.loadUrl(ProblemEntity.getUrl(layoutImageUrl, problemEntityList,
                                    positionId, checkItemId, false));
                        }
                    }
                }
            } else {
                // Outside activityStatus "0", "非正常关闭" also counts as a full-height status.
                if ("所有状态".equals(selectStatus) || "非正常关闭".equals(selectStatus) || "已作废".equals(selectStatus)) {
                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, 160);
                    linearLayout.setLayoutParams(llParams);
                    if (problemCount != null) {
                        if (!isLoadUrl) {
                            webView.loadUrl("javascript:showAbnormal(true,'" + problemCount[0] +
                                    "',"+ "'" + problemCount[1] + "','" + problemCount[2] + "'," +
                                    "'" + problemCount[3] + "','" + problemCount[4] + "'," +
                                    "'" + problemCount[5] + "')");
                        } else {
                            // The full-height case uses the getUrl overload with an extra true
                            // argument, while the short case below uses the five-argument form.
                            webView.loadUrl(ProblemEntity.getUrl(layoutImageUrl, problemEntityList,
                                    positionId, checkItemId, true, true));
                        }
                    }
                } else {
                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, 90);
                    linearLayout.setLayoutParams(llParams);
                    if (problemCount != null) {
                        if (!isLoadUrl) {
                            webView.loadUrl("javascript:showAbnormal(false,'" + problemCount[0] + "'," +
                                    "'" + problemCount[1] + "','" + problemCount[2] + "'," +
                                    "'" + problemCount[3] + "','" + problemCount[4] + "'," +
                                    "'" + problemCount[5] + "')");
                        } else {
                            webView.loadUrl(ProblemEntity.getUrl(layoutImageUrl, problemEntityList,
                                    positionId, checkItemId, false));
                        }
                    }
                }
            }
        }
    }

    /**
     * 过滤"所有状态"绘制地图点
     * @param status 问题点状态
     * @param positionId 问题点所在位置
     * @param topCheckItemId 问题点所在的一级分类
     * @param myMap 操作的MyMap
     * @param markObjectList 需要绘制问题点的集合
     * @return 结果集合
     */
    public static List<ProblemEntity> filterLayoutImageStatusByAll(String status, String positionId,
            String topCheckItemId, MyMap myMap, List<MarkObject> markObjectList) {
        // One ProblemEntity is collected per mark drawn, in list order; an empty markObjectList
        // gives an empty result and adds nothing to the map.
        List<ProblemEntity> allEntityList = new ArrayList<>();
        ProblemEntity problemEntity;
        // The four conditions cover every empty/non-empty combination of the two ids, so exactly
        // one branch runs. Example: positionId "p1" with an empty topCheckItemId keeps only marks
        // whose positionId equals "p1".
        if (!TextUtils.isEmpty(positionId) && TextUtils.isEmpty(topCheckItemId)) {
            for (int j = 0; j < markObjectList.size(); j++) {
                if (positionId.equals(markObjectList.get(j).getPositionId())) {
                    myMap.addMark(markObjectList.get(j));
                    problemEntity = addProblemStatus(markObjectList.get(j));
                    allEntityList.add(problemEntity);
                }
            }
        } else if (TextUtils.isEmpty(positionId) && !TextUtils.isEmpty(topCheckItemId)) {
            for (int j = 0; j < markObjectList.size(); j++) {
                if (topCheckItemId.equals(markObjectList.get(j).getTopCheckItemId())) {
                    myMap.addMark(markObjectList.get(j));
                    problemEntity = addProblemStatus(markObjectList.get(j));
                    allEntityList.add(problemEntity);
                }
            }
        } else if (!TextUtils.isEmpty(positionId) && !TextUtils.isEmpty(topCheckItemId)) {
            for (int j = 0; j < markObjectList.size(); j++) {
                if (positionId.equals(markObjectList.get(j).getPositionId()) &&
                        topCheckItemId.equals(markObjectList.get(j).getTopCheckItemId())) {
                    myMap.addMark(markObjectList.get(j));
                    problemEntity = addProblemStatus(markObjectList.get(j));
                    allEntityList.add(problemEntity);
                }
            }
        } else if (TextUtils.isEmpty(positionId) && TextUtils.isEmpty(topCheckItemId)) {
            // With neither id set, every mark is drawn regardless of status.
            for (int j = 0; j < markObjectList.size(); j++) {
                myMap.addMark(markObjectList.get(j));
                problemEntity = addProblemStatus(markObjectList.get(j));
                allEntityList.add(problemEntity);
            }
        }
        return allEntityList;
    }

    /**
     * 过滤状态为常用状态的数据(排除"已作废")
     * @param status 问题点状态
     * @param positionId 问题点所在的位置
     * @param topCheckItemId 问题点所在的一级分类
     * @param myMap 操作的MyMap
     * @param markObjectList 需要绘制问题点的集合
     * @return 结果集合
     */
    public static List<ProblemEntity> filterSimulateLayoutImageStatusByNormal(String status, String positionId, String topCheckItemId,
            MyMap myMap, List<MarkObject> markObjectList) {
        // Same selection as the all-status filter, except that marks with status "已作废" are
        // skipped.
        List<ProblemEntity> isShowMarkList = new ArrayList<>();
        ProblemEntity problemEntity;
        if (!TextUtils.isEmpty(positionId) && TextUtils.isEmpty(topCheckItemId)) {
            for (int j = 0; j < markObjectList.size(); j++) {
                // These branches call equals on getStatus(), so each mark must have a non-null
                // status. The last branch compares from the constant side and accepts a null
                // status.
                if (!markObjectList.get(j).getStatus().equals("已作废")) {
                    if (positionId.equals(markObjectList.get(j).getPositionId())) {
                        myMap.addMark(markObjectList.get(j));
                        problemEntity = addProblemStatus(markObjectList.get(j));
                        isShowMarkList.add(problemEntity);
                    }
                }
            }
        } else if (TextUtils.isEmpty(positionId) && !TextUtils.isEmpty(topCheckItemId)) {
            for (int j = 0; j < markObjectList.size(); j++) {
                if (!markObjectList.get(j).getStatus().equals("已作废")) {
                    if (topCheckItemId.equals(markObjectList.get(j).getTopCheckItemId())) {
                        myMap.addMark(markObjectList.get(j));
                        problemEntity = addProblemStatus(markObjectList.get(j));
                        isShowMarkList.add(problemEntity);
                    }
                }
            }
        } else if (!TextUtils.isEmpty(positionId) && !TextUtils.isEmpty(topCheckItemId)) {
            for (int j = 0; j < markObjectList.size(); j++) {
                if (!markObjectList.get(j).getStatus().equals("已作废")) {
                    if (positionId.equals(markObjectList.get(j).getPositionId()) &&
                            topCheckItemId.equals(markObjectList.get(j).getTopCheckItemId())) {
                        myMap.addMark(markObjectList.get(j));
                        problemEntity = addProblemStatus(markObjectList.get(j));
                        isShowMarkList.add(problemEntity);
                    }
                }
            }
        } else if (TextUtils.isEmpty(positionId) && TextUtils.isEmpty(topCheckItemId)) {
            for (int j = 0; j < markObjectList.size(); j++) {
                if (!"已作废".equals(markObjectList.get(j).getStatus())) {
                    myMap.addMark(markObjectList.get(j));
                    problemEntity = addProblemStatus(markObjectList.get(j));
                    isShowMarkList.add(problemEntity);
                }
            }
        }
        return isShowMarkList;
    }

    /**
     * 过滤状态为常用状态的数据(排除"非正常关闭"和"已作废")
     */
    public static List<ProblemEntity> filterDeliveryLayoutImageStatusByNormal(String status, String positionId, String topCheckItemId,
                                                                     MyMap myMap, List<MarkObject> markObjectList) {
        // Used for "常用状态" when activityStatus is not "0". It skips both "非正常关闭" and "已作废" before
        // applying the same id matching, and every mark's status must be non-null because it is
        // dereferenced.
        List<ProblemEntity> isShowMarkList = new ArrayList<>();
        ProblemEntity problemEntity;
        if (!TextUtils.isEmpty(positionId) && TextUtils.isEmpty(topCheckItemId)) {
            for (int j = 0; j < markObjectList.size(); j++) {
                if (!markObjectList.get(j).getStatus().equals("非正常关闭")) {
                    if (!markObjectList.get(j).getStatus().equals("已作废")) {
                        if (positionId.equals(markObjectList.get(j).getPositionId())) {
                            myMap.addMark(markObjectList.get(j));
                            problemEntity = addProblemStatus(markObjectList.get(j));
                            isShowMarkList.add(problemEntity);
                        }
                    }
                }
            }
        } else if (TextUtils.isEmpty(positionId) && !TextUtils.isEmpty(topCheckItemId)) {
            for (int j = 0; j < markObjectList.size(); j++) {
                if (!markObjectList.get(j).getStatus().equals("非正常关闭")) {
                    if (!markObjectList.get(j).getStatus().equals("已作废")) {
                        if (topCheckItemId.equals(markObjectList.get(j).getTopCheckItemId())) {
                            myMap.addMark(markObjectList.get(j));
                            problemEntity = addProblemStatus(markObjectList.get(j));
                            isShowMarkList.add(problemEntity);
                        }
                    }
                }
            }
        } else if (!TextUtils.isEmpty(positionId) && !TextUtils.isEmpty(topCheckItemId)) {
            for (int j = 0; j < markObjectList.size(); j++) {
                if (!markObjectList.get(j).getStatus().equals("非正常关闭")) {
                    if (!markObjectList.get(j).getStatus().equals("已作废")) {
                        if (positionId.equals(markObjectList.get(j).getPositionId()) &&
                                topCheckItemId.equals(markObjectList.get(j).getTopCheckItemId())) {
                            myMap.addMark(markObjectList.get(j));
                            problemEntity = addProblemStatus(markObjectList.get(j));
                            isShowMarkList.add(problemEntity);
                        }
                    }
                }
            }
        } else if (TextUtils.isEmpty(positionId) && TextUtils.isEmpty(topCheckItemId)) {
            for (int j = 0; j < markObjectList.size(); j++) {
                if (!markObjectList.get(j).getStatus().equals("非正常关闭")) {
                    if (!markObjectList.get(j).getStatus().equals("已作废")) {
                        myMap.addMark(markObjectList.get(j));
                        problemEntity = addProblemStatus(markObjectList.get(j));
                        isShowMarkList.add(problemEntity);
                    }
                }
            }
        }
        return isShowMarkList;
    }

    /**
     * 过滤掉状态为"所有状态"和"常用状态"的数据,但需要考虑状态为"待派单"的数据
     * @param status 问题点状态
     * @param positionId 问题点所在的位置
     * @param topCheckItemId 问题点所在的一级分类
     * @param myMap 操作的MyMap
     * @param markObjectList 需要绘制问题点的集合
     * @return 结果集合
     */
    public static List<ProblemEntity> filterOneLayoutImageStatus(String status, String positionId, String topCheckItemId,
            MyMap myMap, List<MarkObject> markObjectList) {
        // Keeps marks whose status equals the selected one, except that "待派单" also keeps "被退回"
        // marks. An empty status matches nothing and returns an empty list, although
        // filterLayoutImageTag routes an empty status to the all-status filter first.
        List<ProblemEntity> isShowMarkList = new ArrayList<>();
        ProblemEntity problemEntity;
        if (!TextUtils.isEmpty(status) && "待派单".equals(status)) {
            if (!TextUtils.isEmpty(positionId) && TextUtils.isEmpty(topCheckItemId)) {
                for (MarkObject markObject : markObjectList) {
                    // 待派单包含"被退回"状态
                    if (!markObject.getStatus().equals("待派单") &&
                            !markObject.getStatus().equals("被退回")) {
                        continue;
                    }
                    if (positionId.equals(markObject.getPositionId())) {
                        myMap.addMark(markObject);
                        problemEntity = addProblemStatus(markObject);
                        isShowMarkList.add(problemEntity);
                    }
                }
            } else if (TextUtils.isEmpty(positionId) && !TextUtils.isEmpty(topCheckItemId)) {
                for (MarkObject markObject : markObjectList) {
                    // 待派单包含"被退回"状态
                    if (!markObject.getStatus().equals("待派单") &&
                            !markObject.getStatus().equals("被退回")) {
                        continue;
                    }
                    if (topCheckItemId.equals(markObject.getTopCheckItemId())) {
                        myMap.addMark(markObject);
                        problemEntity = addProblemStatus(markObject);
                        isShowMarkList.add(problemEntity);
                    }
                }
            } else if (!TextUtils.isEmpty(positionId) && !TextUtils.isEmpty(topCheckItemId)) {
                for (MarkObject markObject : markObjectList) {
                    // 待派单包含"被退回"状态
                    if (!markObject.getStatus().equals("待派单") &&
                            !markObject.getStatus().equals("被退回")) {
                        continue;
                    }
                    if (positionId.equals(markObject.getPositionId()) &&
                            topCheckItemId.equals(markObject.getTopCheckItemId())) {
                        myMap.addMark(markObject);
                        problemEntity = addProblemStatus(markObject);
                        isShowMarkList.add(problemEntity);
                    }
                }
            } else if (TextUtils.isEmpty(positionId) && TextUtils.isEmpty(topCheckItemId)) {
                for (MarkObject markObject : markObjectList) {
                    // 待派单包含"被退回"状态
                    if (!markObject.getStatus().equals("待派单") &&
                            !markObject.getStatus().equals("被退回")) {
                        continue;
                    }
                    myMap.addMark(markObject);
                    problemEntity = addProblemStatus(markObject);
                    isShowMarkList.add(problemEntity);
                }
            }
        } else {
            // For any other non-empty status, a mark is kept only when its status equals the
            // selected one exactly.
            if (!TextUtils.isEmpty(status)) {
                if (!TextUtils.isEmpty(positionId) && TextUtils.isEmpty(topCheckItemId)) {
                    for (int j = 0; j < markObjectList.size(); j++) {
                        if (status.equals(markObjectList.get(j).getStatus())) {
                            if (positionId.equals(markObjectList.get(j).getPositionId())) {
                                myMap.addMark(markObjectList.get(j));
                                problemEntity = addProblemStatus(markObjectList.get(j));
                                isShowMarkList.add(problemEntity);
                            }
                        }
                    }
                } else if (TextUtils.isEmpty(positionId) && !TextUtils.isEmpty(topCheckItemId)) {
                    for (int j = 0; j < markObjectList.size(); j++) {
                        if (status.equals(markObjectList.get(j).getStatus())) {
                            if (topCheckItemId.equals(markObjectList.get(j).getTopCheckItemId())) {
                                myMap.addMark(markObjectList.get(j));
                                problemEntity = addProblemStatus(markObjectList.get(j));
                                isShowMarkList.add(problemEntity);
                            }
                        }
                    }
                } else if (!TextUtils.isEmpty(positionId) && !TextUtils.isEmpty(topCheckItemId)) {
                    for (int j = 0; j < markObjectList.size(); j++) {
                        // In this branch the status match and both id matches are combined into a
                        // single condition.
                        if (status.equals(markObjectList.get(j).getStatus()) &&
                                positionId.equals(markObjectList.get(j).getPositionId()) &&
                                topCheckItemId.equals(markObjectList.get(j).getTopCheckItemId())) {
                            myMap.addMark(markObjectList.get(j));
                            problemEntity = addProblemStatus(markObjectList.get(j));
                            isShowMarkList.add(problemEntity);
                        }
                    }
                } else if (TextUtils.isEmpty(positionId) && TextUtils.isEmpty(topCheckItemId)) {
                    for (int j = 0; j < markObjectList.size(); j++) {
                        if (status.equals(markObjectList.get(j).getStatus())) {
                            myMap.addMark(markObjectList.get(j));
                            problemEntity = addProblemStatus(markObjectList.get(j));
                            isShowMarkList.add(problemEntity);
                        }
                    }
                }
            }
        }
        return isShowMarkList;
    }

    /**
     * 过滤掉所有与问题点无关的Tag
     * @param status 问题点状态
     * @param positionId 问题点所在的位置
     * @param topCheckItemId 问题点所在的一级分类
     * @param myMap 操作的MyMap
     * @param markObjectList 需要绘制问题点的集合
     * @return 结果集合
     */
    public static List<ProblemEntity> filterLayoutImageTag(String status, String positionId, String topCheckItemId,
            MyMap myMap, List<MarkObject> markObjectList,  String activityStatus) {
        // Passes a null point, so no extra mark is appended after filtering.
        return filterLayoutImageTag(status, positionId, topCheckItemId, myMap, markObjectList, activityStatus,null);
    }

    /**
     * 过滤掉所有与问题点无关的Tag
     * @param status 问题点状态
     * @param positionId 问题点所在的位置
     * @param topCheckItemId 问题点所在的一级分类
     * @param myMap 操作的MyMap
     * @param markObjectList 需要绘制问题点的集合
     * @return 结果集合
     */
    public static List<ProblemEntity> filterLayoutImageTag(String status, String positionId, String topCheckItemId,
                MyMap myMap, List<MarkObject> markObjectList, String activityStatus, Point point) {
        //清除map上之前绘制问题点
        List<ProblemEntity> isShowMarkList = null;
        // Clearing first keeps marks from an earlier filter from piling up. It happens even when
        // markObjectList is null, and in that case the map is left empty with no redraw and null
        // is returned.
        myMap.cleanMark();
        if (markObjectList != null) {
            // Routing: an empty status or "所有状态" goes to the all filter. "常用状态" goes to the
            // simulate filter when activityStatus is "0" and to the delivery filter otherwise. Any
            // other value is treated as a single status.
            if ("所有状态".equals(status) || TextUtils.isEmpty(status)) {
                isShowMarkList = LayoutImageFilter.filterLayoutImageStatusByAll(status, positionId,
                        topCheckItemId, myMap, markObjectList);
            } else {
                if ("常用状态".equals(status)) {
                    if ("0".equals(activityStatus)) {
                        isShowMarkList = LayoutImageFilter.filterSimulateLayoutImageStatusByNormal(status, positionId,
                                topCheckItemId, myMap, markObjectList);
                    } else {
                        isShowMarkList = LayoutImageFilter.filterDeliveryLayoutImageStatusByNormal(status, positionId,
                                topCheckItemId, myMap, markObjectList);
                    }
                } else { // 单一状态
                    isShowMarkList = LayoutImageFilter.filterOneLayoutImageStatus(status, positionId,
                            topCheckItemId, myMap, markObjectList);
                }
            }
            // When a point is given, the last mark in the list is drawn whatever the filter kept,
            // so the list must not be empty and the point's mark must already sit at its end.
            if (point != null) {
                MarkObject markObject = markObjectList.get(markObjectList.size() - 1);
                myMap.addMark(markObject);
            }
            //异步重绘画布
            reDrawMap(myMap);
        }
        return isShowMarkList;
    }

    /**
     * 在主线程中异步重绘Map
     *
     * @param myMap
     */
    private static void reDrawMap(final MyMap myMap) {
        // Handler() with no Looper binds to the calling thread's looper, so this must be called on
        // a thread that has one. The draw then runs on a later pass of that thread's message loop.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                myMap.draw();
            }
        });
    }

    /**
     * 问题状态添加工具类
     * @param markObject 状态
     * @return 当前状态
     */
    private static ProblemEntity addProblemStatus(MarkObject markObject) {
        // Only the status is copied, so the returned lists support counting or checking statuses
        // and carry no position or id.
        ProblemEntity problemEntity = new ProblemEntity();
        problemEntity.setStatus(markObject.getStatus());
        return problemEntity;
    }

}
