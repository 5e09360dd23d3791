/*
 * Serializable user profile holding account ids, display fields, follow and fan counts, a coin
 * balance, three VIP flags with expiry dates as strings, a phone number and an integer report
 * right. Most getters return the stored value unchanged. The qqId, weiXinId, sinaId and openId
 * getters turn null into an empty string. Nickname and signature fall back to default text, and
 * getCoinStr formats the coin balance for display.
 */
package com.qualevex.msjz.model;

import java.io.Serializable;

public class ModelUserInfo implements Serializable {
    /**
     * A fixed serialVersionUID makes Java compare this number instead of deriving one from the
     * class, so serialized objects keep loading after compatible field changes.
     */
    private static final long serialVersionUID = 2640665675541214884L;
    private String msNumber;
    private int userId;
    private String qqId;
    private String nickName;
    private String app;
    private int sex;
    private String qq;
    private String weiXinId;
    private String sinaId;
    private String weibo;
    private String weixin;
    private String header;
    private String sign;
    private String openId;

    private int followCount;
    private int fanCount;

    private boolean isVip;
    private double coin;
    private String vipExpireDate;

    private boolean isYVip;
    private String yVipExpireDate;

    private boolean isTVip;
    private String tVipExpireDate;

    private String phoneNum;
    private int nBPhone;

    private int reportRight;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getQqId() {
        // Null becomes an empty string, so callers can compare or concatenate without a null
        // check; a stored empty string is returned as it is.
        if (qqId == null) {
            return "";
        }
        return qqId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public String getNickName() {
        // A null or empty nickname falls back to the prefix plus msNumber, so msNumber 1024 gives
        // 用户1024; when msNumber is also null, the result ends in the text null.
        if (nickName == null || nickName.length() == 0) {
            return "用户" + msNumber;
        }
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeiXinId() {
        if (weiXinId == null) {
            return "";
        }
        return weiXinId;
    }

    public void setWeiXinId(String weiXinId) {
        this.weiXinId = weiXinId;
    }

    public String getSinaId() {
        if (sinaId == null) {
            return "";
        }
        return sinaId;
    }

    public void setSinaId(String sinaId) {
        this.sinaId = sinaId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getSign() {
        // A null or empty signature is shown as a default prompt text instead.
        if (sign == null || sign.length() == 0) {
            return "还没有设置个性签名";
        }
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOpenId() {
        if (openId == null) {
            return "";
        }
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getWeibo() {
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public int getReportRight() {
        return reportRight;
    }

    public void setReportRight(int reportRight) {
        this.reportRight = reportRight;
    }

    public int getFanCount() {
        return fanCount;
    }

    public void setFanCount(int fanCount) {
        this.fanCount = fanCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public double getCoin() {
        return coin;
    }

    public void setCoin(double coin) {
        this.coin = coin;
    }

    /**
     * Formats coin with one decimal in the default locale, rounding half up, then drops a trailing
     * .0: 12.0 becomes "12.0" and then "12", and 7.26 gives "7.3". The formatted text has only one
     * decimal point, so replace removes only that suffix. In a locale whose decimal separator is a
     * comma the suffix test fails, and text such as "12,0" is returned unchanged.
     */
    public String getCoinStr() {
        String str = String.format("%.01f", coin);
        if (str.endsWith(".0")) {
            return str.replace(".0", "");
        }
        return str;
    }

    public String getVipExpireDate() {
        return vipExpireDate;
    }

    public void setVipExpireDate(String vipExpireDate) {
        this.vipExpireDate = vipExpireDate;
    }

    public boolean isYVip() {
        return isYVip;
    }

    public void setYVip(boolean YVip) {
        isYVip = YVip;
    }

    /**
     * Expiry dates are plain strings; nothing here checks them against the VIP flags, so each flag
     * and its date are set on their own.
     */
    public String getyVipExpireDate() {
        return yVipExpireDate;
    }

    public void setyVipExpireDate(String yVipExpireDate) {
        this.yVipExpireDate = yVipExpireDate;
    }

    public boolean isTVip() {
        return isTVip;
    }

    public void setTVip(boolean TVip) {
        isTVip = TVip;
    }

    public String gettVipExpireDate() {
        return tVipExpireDate;
    }

    public void settVipExpireDate(String tVipExpireDate) {
        this.tVipExpireDate = tVipExpireDate;
    }

    public int getNBPhone() {
        return nBPhone;
    }

    public void setNBPhone(int nBPhone) {
        this.nBPhone = nBPhone;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getMsNumber() {
        return msNumber;
    }

    public void setMsNumber(String msNumber) {
        this.msNumber = msNumber;
    }
}
