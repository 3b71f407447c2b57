/*
 * Plain data holder for one book category, pairing gc_id with the display name gc_name through
 * getters and setters.
 */
package com.talvanex.project.readbooks.bean;

/**
 * 图书分类
 */
public class CategoryInfo {
    private String gc_id;
    private String gc_name;

    public String getGc_id() {
        return gc_id;
    }

    public void setGc_id(String gc_id) {
        this.gc_id = gc_id;
    }

    public String getGc_name() {
        return gc_name;
    }

    public void setGc_name(String gc_name) {
        this.gc_name = gc_name;
    }
}
