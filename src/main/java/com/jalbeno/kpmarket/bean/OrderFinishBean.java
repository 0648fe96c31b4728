/*
 * Carries an order's finish time and trade state, both as strings.
 */
package com.jalbeno.kpmarket.bean;

import java.io.Serializable;

public class OrderFinishBean implements Serializable {
    public String finishTime;
    public String trade_state;

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    /**
     * The accessors are named Strade_state while the field is trade_state; the public field can
     * also be read directly, and toString labels it strade_state.
     */
    public String getStrade_state() {
        return trade_state;
    }

    public void setStrade_state(String strade_state) {
        this.trade_state = strade_state;
    }

    @Override
    public String toString() {
        return "OrderFinishBean{" +
                "finishTime='" + finishTime + '\'' +
                ", strade_state='" + trade_state + '\'' +
                '}';
    }
}
