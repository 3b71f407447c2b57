/*
 * Membership level pairing a grade with its price, both held as unparsed strings.
 */
package com.talvanex.project.personalcenter.bean;

/**
 * 会员等级
 */
public class LevelInfo {
    private String grade;
    private String price;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
