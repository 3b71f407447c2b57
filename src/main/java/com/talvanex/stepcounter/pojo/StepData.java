package com.talvanex.stepcounter.pojo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 每天一条的步数记录
 */
@Table(name = "step")
public class StepData {
    /**
     * The database assigns this key (autoGen); this class has no accessor for it, so callers work
     * only with the date and step fields.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    // 日期 yyyy-MM-dd
    @Column(name = "today")
    private String today;
    // 当天步数
    @Column(name = "step")
    private String step;

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }
}
