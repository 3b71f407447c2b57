/*
 * Plain holder for one goods entry in the browsing history; price and count stay strings, so any
 * arithmetic must parse them first, as PayActivity does with BigDecimal for orders.
 */
package com.talvanex.project.personalcenter.bean;

/**
 * 我的足迹
 */
public class FootprintBean {
    private String goods_id;
    private String goods_name;
    /**
     * A string such as "12.50"; nothing here checks that it is numeric.
     */
    private String goods_price;
    private String goods_num;
    private String goods_image;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(String goods_num) {
        this.goods_num = goods_num;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }
}
