/*
 * Declares the store's goods queries and order actions, each keyed by openId. getGoodsTypes alone
 * returns a Map from Integer to String, and every other method returns a String. Goods are
 * addressed by an Integer gid, and orders by a long oid or orderId.
 */
package com.synetec.evderio.webservice.store;

import java.util.Map;

public interface Goods {
    Map<Integer, String> getGoodsTypes(String openId);

    String getDefaultAddress(String openId, long userId);

    String getGoodsList(String openId, Integer page, Integer pageSize);

    /**
     * searchGoods adds keyword and gtid filters to the same page and pageSize paging as
     * getGoodsList.
     */
    String searchGoods(String openId, Integer page, Integer pageSize, String keyword, Integer gtid);

    String totalEvaluationGoods(String openId, Integer gid);

    String getGoodsOrder(String openId, long orderId);

    String getExpressInfo(String openId, long userId, String oid);

    String getGoodsDesc(String openId, Integer gid);

    String getGoodsText(String openId, Integer gid);

    String getShopInfo(String openId, Integer shopId);

    /**
     * Creates an order for the spec propid of goods gid; pharse holds the order's details.
     */
    String generateGoodsOrder(String openId, long userId, Integer gid, Integer propid, String pharse);

    String listGoodsEvaluation(String openId, Integer gid, Integer evalType, Integer page, Integer pageSize);

    String listGoodsOrder(String openId,long userId, Integer page, Integer pageSize, String keyword, Integer uaid, Integer ofstatuss);

    String getGoodsPropInfo(String openId, Integer gid);

    String getGoodsByGid(String openId, Integer gid);

    /**
     * Among the order actions, only payment takes a password; reminder, confirmation, refund and
     * evaluation take dest where payment takes userId.
     */
    String goodsOrderPayment(String openId, long userId, long oid, String password);

    String goodsOrderCancel(String openId, long oid);

    String goodsOrderReminded(String openId, long dest, long oid);

    String confirmGoodsOrder(String openId, long dest, long oid);

    String goodsOrderRefunds(String openId,long dest, long oid);

    String evaluationGoodsOrder(String openId,long dest, Long oid, String uoarate);
}
