/*
 * Plain data holder for one past step record, an addtime string paired with a walknum string, with
 * no parsing or checks.
 */
package com.talvanex.project.rememberstep.bean;

/**
 * 历史步数
 */
public class HistoryInfo {
    private String addtime;
    private String walknum;

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getWalknum() {
        return walknum;
    }

    public void setWalknum(String walknum) {
        this.walknum = walknum;
    }
}
