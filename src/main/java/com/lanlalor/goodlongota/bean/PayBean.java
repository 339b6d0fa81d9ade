/*
 * Holds one unpaid order's amount, status, head count and points-deduction settings, and moves
 * between screens as a Parcelable. Amounts and point values are kept as strings, and
 * registrationNumber is the only int. The Parcel constructor reads eleven values in exactly the
 * order writeToParcel writes them. A new field must be added at the same position in both.
 */
package com.lanlalor.goodlongota.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 待支付订单，以 "order" 传给 PayActivity。
 * 可由 JsonUitl.stringToObject 按字段名填充（报名返回的 attributes 或订单的 activityEntity），
 * 所以字段名即 JSON 键名；其余由调用方手动设置（useIntegralValue 对应服务端的 payIntegral）。
 * 字符串字段默认 ""，JSON 中缺少的键不会成为 null。
 */
public class PayBean implements Parcelable {
    /**
     * The "" defaults hold only until a setter, the JSON filler or Parcel reading stores something
     * else. writeString and readString pass a null through as null.
     */
    private String id = "";                  // 订单id
    private String orderNo = "";             // 订单号
    private String orderAmount = "";         // 订单金额
    private String orderStatus = "";         // 订单状态
    /**
     * An int, so an unset count is 0 rather than empty.
     */
    private int registrationNumber;          // 报名人数
    private String memberIntegralValue = ""; // 用户当前积分
    private String useIntegralValue = "";    // 订单已用积分
    private String isAttentIntegral = "";    // 是否可用积分抵扣 1:是
    private String integralValue = "";       // 积分值（integralValue 积分抵 moneyValue 元）
    private String payPercent = "";          // 积分最多抵扣订单金额的百分比
    private String moneyValue = "";          // 现金值

    public PayBean() {
    }

    /**
     * readInt sits fifth here as writeInt does below. Moving either one makes every later string
     * read from the wrong place.
     */
    protected PayBean(Parcel in) {
        id = in.readString();
        orderNo = in.readString();
        orderAmount = in.readString();
        orderStatus = in.readString();
        registrationNumber = in.readInt();
        memberIntegralValue = in.readString();
        useIntegralValue = in.readString();
        isAttentIntegral = in.readString();
        integralValue = in.readString();
        payPercent = in.readString();
        moneyValue = in.readString();
    }

    public static final Creator<PayBean> CREATOR = new Creator<PayBean>() {
        @Override
        public PayBean createFromParcel(Parcel in) {
            return new PayBean(in);
        }

        @Override
        public PayBean[] newArray(int size) {
            return new PayBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor, one value per field.
        dest.writeString(id);
        dest.writeString(orderNo);
        dest.writeString(orderAmount);
        dest.writeString(orderStatus);
        dest.writeInt(registrationNumber);
        dest.writeString(memberIntegralValue);
        dest.writeString(useIntegralValue);
        dest.writeString(isAttentIntegral);
        dest.writeString(integralValue);
        dest.writeString(payPercent);
        dest.writeString(moneyValue);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setRegistrationNumber(int registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public String getMemberIntegralValue() {
        return memberIntegralValue;
    }

    public void setMemberIntegralValue(String memberIntegralValue) {
        this.memberIntegralValue = memberIntegralValue;
    }

    public String getUseIntegralValue() {
        return useIntegralValue;
    }

    public void setUseIntegralValue(String useIntegralValue) {
        this.useIntegralValue = useIntegralValue;
    }

    public String getIsAttentIntegral() {
        return isAttentIntegral;
    }

    public void setIsAttentIntegral(String isAttentIntegral) {
        this.isAttentIntegral = isAttentIntegral;
    }

    public String getIntegralValue() {
        return integralValue;
    }

    public void setIntegralValue(String integralValue) {
        this.integralValue = integralValue;
    }

    public String getPayPercent() {
        return payPercent;
    }

    public void setPayPercent(String payPercent) {
        this.payPercent = payPercent;
    }

    public String getMoneyValue() {
        return moneyValue;
    }

    public void setMoneyValue(String moneyValue) {
        this.moneyValue = moneyValue;
    }
}
