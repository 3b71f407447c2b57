/*
 * Plain holder for one child record: an id, an image address and a brief text, all kept as strings
 * exactly as set.
 */
package com.talvanex.project.personalcenter.bean;

/**
 * 孩子
 */
public class ChildInfo {
    private String child_id;
    private String child_image;
    private String brief;

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getChild_image() {
        return child_image;
    }

    public void setChild_image(String child_image) {
        this.child_image = child_image;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }
}
