/*
 * Plain holder for a problem sent back for rework: its id and the time it was sent back. Both are
 * kept as strings with no parsing or checks.
 */
package com.zalrevio.mobilecheckroom.entity;

/**
 * 返工退回验房问题
 */
public class SentbackCheckRoomProblem {

    /**
     * 主键ID
     */
    private String id;

    /**
     * 退回时间
     */
    private String sentbackDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSentbackDate() {
        return sentbackDate;
    }

    /**
     * The time is stored exactly as given; no date format is checked or converted here.
     */
    public void setSentbackDate(String sentbackDate) {
        this.sentbackDate = sentbackDate;
    }
}
