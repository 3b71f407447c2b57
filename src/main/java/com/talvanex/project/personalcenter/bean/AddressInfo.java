/*
 * Plain holder for one delivery address; BuyActivity fills a list of these with fastjson from the
 * address list reply, so each property is bound to the JSON key of the same name.
 */
package com.talvanex.project.personalcenter.bean;

/**
 * 地址
 */
public class AddressInfo {
    /**
     * The id that BuyActivity sends with add_order for the chosen address.
     */
    private String address_id;
    private String receipt_name;
    private String tel_phpone;
    /**
     * Renaming any field's getter or setter changes which JSON key fastjson binds to it.
     */
    private String province;
    private String city;
    private String area;
    private String address_info;
    /**
     * Kept as a string; BuyActivity treats only the value "1" as marking the default address.
     */
    private String is_default;

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getReceipt_name() {
        return receipt_name;
    }

    public void setReceipt_name(String receipt_name) {
        this.receipt_name = receipt_name;
    }

    public String getTel_phpone() {
        return tel_phpone;
    }

    public void setTel_phpone(String tel_phpone) {
        this.tel_phpone = tel_phpone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress_info() {
        return address_info;
    }

    public void setAddress_info(String address_info) {
        this.address_info = address_info;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}
