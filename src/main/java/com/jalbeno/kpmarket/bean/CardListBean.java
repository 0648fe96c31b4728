/*
 * Holds one bank card record tied to a user: the card number, the bank, the owner's name, id
 * number and mobile, plus integer state and card type codes. Each field is private and reached
 * through a getter and a setter, and toString prints all nine fields for logging.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;

public class CardListBean implements Serializable {
    private int id;
    private String cardNo;
    private int userId;
    private String bankName;
    private String owenerName;
    private String owenerIdNo;
    private String owenerMobile;
    private int state;
    private int cardType;

    /**
     * Leaves every int at 0 and every String null; callers then fill the record through the
     * setters.
     */
    public CardListBean() {
    }

    /**
     * Takes all nine fields in declaration order, with userId between cardNo and bankName;
     * swapping two int arguments such as state and cardType still compiles.
     */
    public CardListBean(int id, String cardNo, int userId, String bankName, String owenerName, String owenerIdNo, String owenerMobile, int state, int cardType) {
        this.id = id;
        this.cardNo = cardNo;
        this.userId = userId;
        this.bankName = bankName;
        this.owenerName = owenerName;
        this.owenerIdNo = owenerIdNo;
        this.owenerMobile = owenerMobile;
        this.state = state;
        this.cardType = cardType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * The accessor pair is spelled getBankname/setBankname while the field is bankName, so bean
     * introspection sees a property named bankname.
     */
    public String getBankname() {
        return bankName;
    }

    public void setBankname(String bankname) {
        this.bankName = bankname;
    }

    public String getOwenerName() {
        return owenerName;
    }

    public void setOwenerName(String owenerName) {
        this.owenerName = owenerName;
    }

    public String getOwenerIdNo() {
        return owenerIdNo;
    }

    public void setOwenerIdNo(String owenerIdNo) {
        this.owenerIdNo = owenerIdNo;
    }

    public String getOwenerMobile() {
        return owenerMobile;
    }

    public void setOwenerMobile(String owenerMobile) {
        this.owenerMobile = owenerMobile;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    @Override
    public String toString() {
        // cardNo is printed without quotes, while the other strings are quoted.
        return "CardListBean{" +
                "id=" + id +
                ", cardNo=" + cardNo +
                ", userId=" + userId +
                ", bankname='" + bankName + '\'' +
                ", owenerName='" + owenerName + '\'' +
                ", owenerIdNo='" + owenerIdNo + '\'' +
                ", owenerMobile='" + owenerMobile + '\'' +
                ", state=" + state +
                ", cardType=" + cardType +
                '}';
    }
}
