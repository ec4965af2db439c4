package com.synetec.evderio.webservice.transaction;

/**
 * Transfer targets and coin sources; the constants without a note follow the pattern of their
 * neighbours.
 */
public enum TradeTypes {
    TOWALLET,          //  Transfer to wallet
    EXCHANGE,          //  Transfer to exchange
    PAGE,              //  Transfer to page
    ALL,
    REWARDS,           //  For rewards
    BONUS,             //  For bonus
    RBCOINS,           //  For rbCoins
    REWARDS_TO_YJ,     //  Rewards to yj-pay
    BONUS_TO_YJ,
    RBCOINS_TO_YJ,
    RBCOINS_TO_SHOPPING,
    /**
     * The two WALLET_ constants move coins out of the user's wallet.
     */
    WALLET_RBCOINS_TO_YJ,       //  (由用户钱包)易币 转入 易境
    WALLET_RBCOINS_TO_SHOPPING  //  (由用户钱包)易币 转入 购物
}
