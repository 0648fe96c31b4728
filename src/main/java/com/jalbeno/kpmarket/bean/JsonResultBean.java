/*
 * Holds a shipment tracking result as several status strings plus a LastResultBean that carries
 * nu, ischeck, status and a list of ExpressDataBeab entries. Every value is kept as a string, and
 * nothing here parses or checks them.
 */
package com.jalbeno.kpmarket.bean;

import java.util.ArrayList;
import java.util.List;

public class JsonResultBean {

    public String status;
    public String billstatus;
    public String autoCheck;
    public String comOld;
    public String comNew;
    public LastResultBean lastResult;

    @Override
    public String toString() {
        return "JsonResultBean{" +
                "status='" + status + '\'' +
                ", billstatus='" + billstatus + '\'' +
                ", autoCheck='" + autoCheck + '\'' +
                ", comOld='" + comOld + '\'' +
                ", comNew='" + comNew + '\'' +
                ", lastResult=" + lastResult +
                '}';
    }

    /**
     * Non-static inner class, so each instance needs an enclosing JsonResultBean.
     */
    public class LastResultBean {

        public String nu;

        public String ischeck;

        public String status;

        /**
         * Starts as an empty list, so getData returns a non-null list until setData or a reader
         * replaces it.
         */
        public List<ExpressDataBeab> data = new ArrayList<>();

        public String getNu() {
            return nu;
        }

        public void setNu(String nu) {
            this.nu = nu;
        }

        public String getIscheck() {
            return ischeck;
        }

        public void setIscheck(String ischeck) {
            this.ischeck = ischeck;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public List<ExpressDataBeab> getData() {
            return data;
        }

        public void setData(List<ExpressDataBeab> data) {
            this.data = data;
        }
    }
}
