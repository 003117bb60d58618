package com.zalrevio.mobilecheckroom.model;

/**
 * 
 * 标识对象
 * 
 */
public class MarkObject {
    /*
     * 问题id
     */
    private String problemId;
    /*
     * 部位id
     */
    private String positionId;
    /**
     * 检查项id
     */
    private String checkItemId;
    /*
     * 标识状态
     */
    private String status;

    /*
     * 部位
     */
    private String position;// 界面显示
    /**
     * 检查项
     */
    private String checkItem;// 界面显示

    /*
     * 坐标
     */
    private float x;
    private float y;

    /**
     * 点击事件
     */
    private MarkClickListener listener;

    /**
     * 缓存Id
     */
    private String tempId;

    /**
     * 是否是本地数据
     */
    private int isLocal;
    
    /**
     * 顶级检查项
     */
    private String topCheckItemId = "";

    /**
     * positionId and status start as "" and topCheckItemId as "". problemId, checkItemId,
     * position, checkItem and tempId stay null, while isLocal, x and y start at 0.
     */
    public MarkObject() {
        super();
        positionId = "";
        status = "";
    }

    public String getProblemId() {
        return problemId;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }
    
    public String getTopCheckItemId() {
        return topCheckItemId;
    }

    /**
     * Passing null replaces the "" default, so readers must handle null afterwards.
     */
    public void setTopCheckItemId(String topCheckItemId) {
        this.topCheckItemId = topCheckItemId;
    }

    /**
     * @return the isLocal,是否是本地数据，已提交数据
     */
    public int getIsLocal() {
        // An int flag, 0 until set. The class itself gives no meaning to other values.
        return isLocal;
    }

    /**
     * @param isLocal
     *            the isLocal to set，是否是本地数据，已提交数据
     */
    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * @return the tempId,本地缓存Id
     */
    public String getTempId() {
        return tempId;
    }

    /**
     * @param tempId
     *            the tempId to set,本地缓存Id
     */
    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    /**
     * @return x坐标
     */
    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * @return the checkItemId
     */
    public String getCheckItemId() {
        return checkItemId;
    }

    /**
     * @param checkItemId
     *            the checkItemId to set
     */
    public void setCheckItemId(String checkItemId) {
        this.checkItemId = checkItemId;
    }

    /**
     * 获取部位id
     * 
     * @return
     */
    public String getPositionId() {
        return positionId;
    }

    /**
     * 
     * 设置部位ID
     * 
     * @param positionId
     * 
     */
    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the position
     */
    public String getPosition() {
        return position;
    }

    /**
     * @param position
     *            the position to set
     */
    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * @return the checkItem
     */
    public String getCheckItem() {
        return checkItem;
    }

    /**
     * @param checkItem
     *            the checkItem to set
     */
    public void setCheckItem(String checkItem) {
        this.checkItem = checkItem;
    }

    /**
     * 
     * @return 标识监听
     */
    public MarkClickListener getMarkListener() {
        return listener;
    }

    /**
     * 设置监听
     * 
     * @param listener
     */
    public void setMarkListener(MarkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        // tempId, isLocal, topCheckItemId and the listener are left out of this text.
        return "MarkObject [problemId=" + problemId + ", positionId="
                + positionId + ", checkItemId=" + checkItemId + ", status="
                + status + ", position=" + position + ", checkItem="
                + checkItem + ", x=" + x + ", y=" + y + "]";
    }

    public static interface MarkClickListener {

        /**
         * 标识点击事件回调
         * 
         * @param x
         *            被点击的标识的x坐标
         * @param y
         *            被点击的标识的y坐标
         */
        void onMarkClick(int x, int y);
    }

}
