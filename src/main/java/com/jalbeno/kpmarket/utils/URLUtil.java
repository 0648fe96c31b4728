/*
 * Holds the server base address and every endpoint URL the app calls, each formed by appending a
 * path to urlTitle. urlTitle comes from the kpmarket.server system property, with a built-in
 * fallback, and is read once when the class is first loaded. Because the base is computed at run
 * time, none of these fields are compile-time constants, so other classes read them from this
 * class instead of copying the literals.
 */
package com.jalbeno.kpmarket.utils;

/**
 * volley链接类
 *
 */
public class URLUtil {
    /**
     * 地址出口
     */
    public static final   String  urlTitle =  System.getProperty("kpmarket.server", "https://203.0.113.16:8090/") ;

    /**
     * 版本升级
     */
    public static final String getLastVersion = urlTitle;
    /**
     * Paths are appended without a separator, so urlTitle must end with "/". A base without it
     * would run straight into the path, as in "host:portandroid/getAndroidVersion".
     */
    public static final String getVersion = urlTitle+"android/getAndroidVersion";
    public static final String updateAppAddress = "";
    public static final String updateTestAppAddress = "";

    /*登录接口*/                        /*注册接口*/                     /*校验手机号*/                 /*修改密码*/
    public static final String login = urlTitle+"login";
    public static final String register = urlTitle+"user/regist";
    public static final String checkMobile = urlTitle+"user/checkMobilePhone";
    public static final String modifyPassword = urlTitle+"user/modifyPassword";
    /*发送验证*/
    public static final String submitValidate = urlTitle+"send/submitValidate";

    /*获取地址接口*/
    public static final String address = urlTitle+"area/";


    /*======================购物相关Url======================*/
    /*热销专题列表*/
    public static final String SELECTIONLIST=urlTitle+"selectionList/";
    /*女性所需列表*/
    public static final String FEMALElIST=urlTitle+"femaleShowList/";
    /*主界面*/
    public static final String HOME=urlTitle+"home";
    /*广告*/
    public static final String advertisement=urlTitle+"advertisement";
    //分类界面
    public static final String CATEGORY=urlTitle+"product/pc";
    /**
     * Values ending in "/" form a prefix that an id or further segment can be joined to by plain
     * concatenation; for example, CATEGORY_DETAIL + "12" ends in "product/pcId/12".
     */
    public static final String CATEGORY_DETAIL=urlTitle+"product/pcId/";       //类别具体到组
    /*获取商品详情*/
    public static final String PRODUCT =  urlTitle+"product/";
    /*搜索关键字*/
    public static final String SEARCH=urlTitle+"product/search";
    public static final String PRODUCTS = urlTitle+"products";
    /*收藏商品*/
    public static final String PRO_ADD_COLLECT = urlTitle+"product/addCollection/";


    /*收藏商品列表*/
    public static final String productCollection = urlTitle+"product/productCollection";
    /*取消商品收藏*/
    public static final String productCancel = urlTitle+"product/cancelCollection";

    /*移除购物车,和更新购物车*/
    public static final String DELETE_CART = urlTitle+"cart/delete/";
    public static final String UPDATE_CART = urlTitle+"cart/update/";
    /*获取购物车列表*/  /*加入购物车,得到购物车总数*/    /*得到购物车数目*/
    public static final String GET_CART = urlTitle+"cart/get/";
    public static final String CART = urlTitle+"cart/";
    public static final String CART_NUM = urlTitle+"cart/cartItemCount";
    /*提交产品订单*/
    public static final String COMMITORDER = urlTitle+"order/create";
    /*支付宝支付接口*/ /*微信快捷支付接口*/  /*绑定银行卡*/
    public static final String alipay = urlTitle+"ali/pay";
    public static final String wxpay = urlTitle+"weixin/pay";
    public static final String card = urlTitle+"card";

    /*随时逛*/
    public static final String discovery = urlTitle+"discovery";

    /*========会员页面的地址列表=========*/
    /*收货地址列表*/    /*设为默认地址*/
    public static final String receivers = urlTitle+"user/receivers";
    public static final String defaultaddress = urlTitle+"user/setDefaultReceiver";

     /*提交反馈信息*/

    public static final String feedback=urlTitle+"feedback/add";

     /*消息通知*/
    public static final String message = urlTitle+"message";
     /*会员修改信息*/
    public static final String mineupdate = urlTitle+"user/update";
    /*更换手机号*/
    public static final String updatamobile = urlTitle+"user/updateMobile";


    /*========地址操作=========*/
    /*更新地址*/        /*添加地址*/     /*删除地址*/
    public static final String updataaddress = urlTitle+"user/updateReceiver";
    public static final String addaddress = urlTitle+"user/addReceiver";
    public static final String removeaddress = urlTitle+"user//removeReceiver";

    /*设置支付密码*/      /*校验支付密码*/
    public static final String PayPassword = urlTitle+"user/setPayPassword/";
    /**
     * PayPassword is posted as is by the payment-password dialog, trailing slash included, while
     * checkpaypass has none.
     */
    public static final String checkpaypass =urlTitle+"user/checkPayPassword";

    /*获取快递信息*/      /*获取快递信息*/
    public static final String express = urlTitle+"expressInfo/getExpressInfo";
    /**
     * requestStatistics and express resolve to the same endpoint, as do COMFIRM_RECEIPT and
     * confirmReceipt, so changing one field of a pair does not change the other.
     */
    public static final String requestStatistics = urlTitle+"expressInfo/getExpressInfo";

    /*========订单状态=========*/
    /*获取用户即时动态信息及状态统计*/
    public static final String statecount = urlTitle+"order/userActStateCount";

    /*订单详情*/
    public static final String ORDER_DETAIL = urlTitle+"order/";
     /*取消订单*/
    public static final  String CANCEL_ORDER = urlTitle+"order/cancelReceipt";
    public static final  String COMFIRM_RECEIPT = urlTitle+"order/confirmReceipt";

    /*获取订单列表*/      /*微信订单*/
    public static final String Orderlist = urlTitle+"order";
    public static final String wxorder = urlTitle+"weixin/order";
    /*确认到货*/
    public static final String confirmReceipt = urlTitle+"order/confirmReceipt";

    /*文件上传*/
    public static final String fileUpload=urlTitle+"file/fileUpload";
    /*商铺收藏*/
    public static final String storeCollection=urlTitle+"store/storeCollection";

    /*取消商铺收藏*/
    public static final String storeCancel=urlTitle+"store/cancelCollection";

    public static final String STORE=urlTitle+"store/";
    /*添加商铺收藏*/
    public static final  String STO_ADD_COLLECT=urlTitle+"store/addCollection/";
    public static final String authentication=urlTitle+"union/authentication";
    /*常见问题*/
    public static final String qa=urlTitle+"qa.html";
    /*说明*/
    public static final String zcsm=urlTitle+"zcsm/page.html";
    /*用户注册协议*/
    public static final String protocol=urlTitle+"UserRegistrationProtocol.html";
}
