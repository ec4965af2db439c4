/*
 * Holds the web-service endpoint paths as public static strings that start as bare file names.
 * They become full paths once setPath is given a base; PathHolder keeps the normalized base.
 */
package com.synetec.evderio.webservice;

import java.io.File;

/**
 * 请求网关.
 */
public final class Gateway {

	/**
	 * Keeps the normalized base that setPath last built.
	 */
	private final static PathHolder BASEPATH = new PathHolder(); // 轻量级holder

	/** 授权验证 */
	public static String AUTHENTICATE = "authz.ws";
	/** 短信验证 */
	public static String VERIFICATION = "verify.ws";
	/** 轨迹记录 */
	public static String LOG = "log.ws";
	/** 安全控制 */
	public static String SECURITY = "security.ws";
	/** 北斗交易 */
	public static String YJ_TRANSACTION = "yjtrans.ws";
	/** E金交易 */
	public static String EX_TRANSACTION = "extrans.ws";
	/** 钱包交易 */
	public static String WALLET_TRANSACTION = "walletTrans.ws";
	/** 历史记录及分享处理 */
	public static String HISTORY = "history.ws";
	/** 经纪人及用户代理处理 */
	public static String AGENT = "agent.ws";
	/** 注册处理 */
	public static String REGISTRY = "registry.ws";
	/** 商城产品处理 */
	public static String GOODS = "goods.ws";
	/** 邀请处理 */
	public static String INVITE = "invite.ws";

	/**
	 * 设置基础路径
	 */
	public static void setPath(String path) {
		// A null or empty base is rejected with NullPointerException before any field changes.
		if (path == null || "".equals(path))
			throw new NullPointerException();
		// One trailing File.separator is dropped and one is added back. Where the separator is
		// "/", both "/srv/ws" and "/srv/ws/" become "/srv/ws/".
		BASEPATH.url = path.endsWith(File.separator) ? path.substring(0, path.length()-1) : path;
		BASEPATH.url = BASEPATH.url + File.separator;

		// Each call prefixes the current values, so setPath must run once: calling it with "/a"
		// then "/b" turns AUTHENTICATE into "/b//a/authz.ws".
		AUTHENTICATE = BASEPATH.url + AUTHENTICATE;
		VERIFICATION = BASEPATH.url + VERIFICATION;
		LOG = BASEPATH.url + LOG;
		SECURITY = BASEPATH.url + SECURITY;
		YJ_TRANSACTION = BASEPATH.url + YJ_TRANSACTION;
		EX_TRANSACTION = BASEPATH.url + EX_TRANSACTION;
		WALLET_TRANSACTION = BASEPATH.url + WALLET_TRANSACTION;
		HISTORY = BASEPATH.url + HISTORY;
		AGENT = BASEPATH.url + AGENT;
		REGISTRY = BASEPATH.url + REGISTRY;
		GOODS = BASEPATH.url + GOODS;
		INVITE = BASEPATH.url + INVITE;
	}


	/**
	 * Mutable holder, so the final static BASEPATH can still have its url reassigned.
	 */
	private static final class PathHolder {
		/**
		 * Stays empty until setPath runs.
		 */
		private String url = "";
	}

}
