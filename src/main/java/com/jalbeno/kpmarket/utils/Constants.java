/*
 * Groups shared string keys and integer codes used when passing data between screens, so the
 * sender and the receiver refer to the same literal. The nested classes only namespace the values:
 * BROADCAST_FILTER for broadcasts, INTENT_KEY for extras plus request and result codes, and
 * INTENT_FLAG for the screen another screen was opened from.
 */
package com.jalbeno.kpmarket.utils;

/**
 * 固定用法类
 */
public class Constants {
    public static final class BROADCAST_FILTER{
        public static final String FILTER_CODE = "broadcast_filter";
        public static final String EXTRA_CODE = "broadcast_intent";
    }
    public static final class INTENT_KEY{
        public static final String EDIT_ADDRESS = "edit_address";
        public static final  String RECEIVER_ID = "receiver_id";
        public static final String RECEIVER_CODE = "receiver_code";
        public static final String FROM_WHERE="from_where";

        public static final String TO_GOODSLIST="to_goodsList";
        public static final String TO_DETAIL="to_detail";

        public static final String TO_LOGIN="to_login";
        public static final String TO_STORE="to_store";
        /**
         * Request and result codes sit in the 20000 range and the source flags in the 30000 range,
         * so values from the two groups do not collide.
         */
        public static final int REQUEST_LOGIN = 20000;
        public static final int REQUEST_LOGIN_FAIL = 20001;
        public static final int LOGIN_RESULT_SUCCESE_CODE = 20002;

        public static final String SEARCH_KEYWORD = "search_keyword";
        public static final String  FROM_DETAIL = "from_detail";
        public static final String  DETAIL_TO_STORE = "detail_to_store";

        public static final String  CART_TO_COMMITORDER="cart_to_commitOrder";
        public static final String OREDER_IDS ="order_ids";
        /**
         * These two are boxed Integer; they unbox automatically where an int request or result
         * code is expected.
         */
        public static final Integer COMMIT_REQUEST_TO_ADDRESS = 20006;
        public static final Integer ADDRESS_RESULT_CODE = 20007;

        public static final String  SN_TO_ORDERDETAIL="sn_to_orderdetail";
        public static final String REFRESH_CART_NUM="refresh_cart_num";
    }
    /**
     * 页面来源标识
     */
    public static final class INTENT_FLAG{
        public static final int FROM_HOME=30001;
        public static final int FROM_CATEGORY=30002;
        public static final int FROM_SEARCH=30003;
    }
}
