package com.talvanex.project.readbooks.bean;

/**
 * 推荐图书（字段同 GoodsInfo）
 */
public class RecInfo extends GoodsInfo {
}
