package com.calvomex.base;

/**
 * 第三方统计分析
 */
public class AppLogUtil {
    /**
     * Every parameter is passed straight from the caller; eventData is not parsed here.
     */
    public static void onCustomEvent(String eventName, String eventData){
    }

    /**
     * 设置用户标识信息
     * @param uniqueInfo 用户标识
     */
    public static void setUserUniqueID(String uniqueInfo){
    }

    /**
     * 支付
     * @param orderId 订单id
     * @param product_Name 商品名
     * @param currencyType 货币类型
     * @param currencyAmount 货币数量 单位:分
     * @param paymentType 支付方式
     * @param product_Channel 商品区
     * @param paySucc 是否成功
     * @param product_Amount 商品数量
     */
    public static void onEventPurchase(String orderId,
                                       String product_Name,
                                       String currencyType,
                                       int currencyAmount,
                                       String paymentType,
                                       String product_Channel,
                                       boolean paySucc,
                                       int product_Amount){

    }

    /**
     * 注册
     * @param method 注册方式
     * @param succ 是否成功
     */
    public static void onEventRegister(String method,boolean succ){

    }

    /**
     * 登录
     * @param uId 用户id
     * @param method 登陆方式
     * @param succ 是否成功
     */
    public static void onEventLogin(String uId,String method,boolean succ){
        // The user identifier is set only on a successful login; a failed attempt leaves it
        // unchanged.
        if(succ){
            setUserUniqueID(uId);
        }
    }

    public static void logOut(){

    }

    public static void onEventUpdateLevel(int level){
    }
}
