package app.bellatro.cn.services.model.entity;

import java.io.Serializable;

/**
 * 会员详情 (user/UserVipDetails). vipLevel is 0 (none), 1 or 9, the id of the plan bought;
 * isMargin tells whether the 交易保证金 is paid; beginTime and endTime are "yyyy-MM-dd HH:mm:ss";
 * the deductions are what an upgrade from plan 1 to plan 9 takes off.
 */
public class UserVipEntity implements Serializable {
    private int vipLevel;
    private boolean isMargin;
    private String beginTime;
    private String endTime;
    private double vipDeduction;
    private double marginDeduction;

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public boolean isMargin() {
        return isMargin;
    }

    public void setMargin(boolean isMargin) {
        this.isMargin = isMargin;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public double getVipDeduction() {
        return vipDeduction;
    }

    public void setVipDeduction(double vipDeduction) {
        this.vipDeduction = vipDeduction;
    }

    public double getMarginDeduction() {
        return marginDeduction;
    }

    public void setMarginDeduction(double marginDeduction) {
        this.marginDeduction = marginDeduction;
    }
}
