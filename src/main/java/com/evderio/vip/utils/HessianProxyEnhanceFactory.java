/*
 * Builds Hessian client proxies for the gateway's web service interfaces and makes each request
 * they send carry fixed connection settings, device and app details, and a shared map of custom
 * headers. The factory is a lazily built single instance. Its header map is static, is replaced on
 * each getInstance call, and is read whenever a connection opens. Requests reach openConnection
 * through the connection factory override, which wraps each target URL in a handler that calls
 * back into this class.
 */
package com.evderio.vip.utils;

import android.os.Build;

import com.caucho.hessian.client.HessianConnection;
import com.caucho.hessian.client.HessianConnectionFactory;
import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.client.HessianURLConnectionFactory;
import com.synetec.evderio.webservice.Gateway;
import com.synetec.evderio.webservice.authz.Authorization;
import com.synetec.evderio.webservice.history.HistBonus;
import com.synetec.evderio.webservice.security.VerifyCode;
import com.synetec.evderio.webservice.store.Goods;
import com.synetec.evderio.webservice.transaction.Agent;
import com.synetec.evderio.webservice.transaction.ExTransaction;
import com.synetec.evderio.webservice.transaction.WalletTransaction;
import com.synetec.evderio.webservice.transaction.YjTransaction;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

/**
 * Hessian
 * 
 * 利用Hessian的 HessianProxyFactory 生产出 Gateway 操作实例接口，Web Service服务接口
 */
public class HessianProxyEnhanceFactory extends HessianProxyFactory {

	/**
	 * These fields hold the latest proxy from each create method; a failed create returns whatever
	 * was stored before, or null if nothing was.
	 */
	private WalletTransaction wallet;
	private Agent agent;
	private YjTransaction yj;
	private ExTransaction extra;
	private VerifyCode vcode;
	private Authorization authz;
	private HistBonus history;
	private Goods goods;

	/**
	 * Static and shared by every caller of the single instance. It is read each time a connection
	 * opens, so later changes reach later requests.
	 */
	private static Map<String, String> mHeaders;

	private static class HessianProxyEnhanceFactoryHolder {
		private static final HessianProxyEnhanceFactory INSTANCE = new HessianProxyEnhanceFactory();
	}

	/**
	 * 单例
	 * 
	 * @param headers
	 * @return
	 */
	public static HessianProxyEnhanceFactory getInstance(Map<String, String> headers) {

		// A null map is replaced by a new empty HashMap, so addHeader and the header loop always
		// have a map. A non-null map is stored as passed, without copying, so the caller's later
		// changes to it also apply.
		if (headers == null) {
			HessianProxyEnhanceFactory.mHeaders = new HashMap<String, String>();
		} else {
			HessianProxyEnhanceFactory.mHeaders = headers;
		}

		return HessianProxyEnhanceFactoryHolder.INSTANCE;
	}

	/**
	 * Resets the headers to a new empty map, dropping any that were added before.
	 */
	public static HessianProxyEnhanceFactory getInstance() {
		return getInstance(null);
	}

	private HessianProxyEnhanceFactory() {
	}

	/**
	 * Adds to whichever map getInstance last set; the entry goes out on requests opened afterwards
	 * until getInstance replaces the map.
	 */
	public void addHeader(String key, String value) {
		HessianProxyEnhanceFactory.mHeaders.put(key, value);
	}

	public String getHeader(String key) {
		return HessianProxyEnhanceFactory.mHeaders.get(key);
	}

	/**
	 * Hessian 4 opens its connections through a connection factory; it is handed each URL with a
	 * handler that opens it through openConnection below, so every call carries these headers.
	 */
	@Override
	protected HessianConnectionFactory createHessianConnectionFactory() {
		// Hessian's own URL connection factory still does the protocol work; only the URL it opens
		// is swapped.
		return new HessianURLConnectionFactory() {
			@Override
			public HessianConnection open(final URL url) throws IOException {
				// The wrapper URL has the same text as the target. When Hessian opens it, the
				// handler ignores its argument u and passes the original url to openConnection,
				// which adds the settings and headers.
				return super.open(new URL(null, url.toString(), new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						return HessianProxyEnhanceFactory.this.openConnection(url);
					}
				}));
			}
		};
	}

	protected URLConnection openConnection(URL url) throws IOException {
		URLConnection conn = url.openConnection();

		// Connect and read each time out after 30000 ms, that is 30 seconds. Caching is off and
		// output is on so the request body can be written.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setUseCaches(false);
		conn.setDoOutput(true);

		String platform = "App:V3.1.1|" + Build.MANUFACTURER + " " + Build.MODEL;
		String device = Build.MANUFACTURER + " " + Build.MODEL;
		// When the manufacturer reads "unknown", DEVICE falls back to the Android release and API
		// level, while PLATFORM still uses manufacturer and model.
		if (Build.MANUFACTURER.equals("unknown")) {
			device = "Android " + Build.VERSION.RELEASE + ", API " + Build.VERSION.SDK_INT;
		}

		/* 终端信息 */
		conn.addRequestProperty("PLATFORM", platform);
		conn.addRequestProperty("DEVICE", device);

		/* 用户数据 */
		conn.addRequestProperty("DEVICE_ID", DataManager.getInstance().getDeviceID());
		conn.addRequestProperty("DEVICE_TYPE", "ANDROID");

		/* 顾客端版本 */
		conn.addRequestProperty("APP_VERSION_NAME", "3.1.1");
		conn.addRequestProperty("APP_VERSION_CODE", String.valueOf(3));

		// 自定义协议头
		for (Map.Entry<String, String> entry : HessianProxyEnhanceFactory.mHeaders.entrySet()) {
			conn.addRequestProperty(entry.getKey(), entry.getValue());
		}

		return conn;
	}

	/**
	 * 钱包，交易记录操作
	 * 
	 * @return
	 */
	public WalletTransaction createWebServiceWallet() {
		// When create throws, the error is printed and the earlier proxy, or null, is returned, so
		// callers can receive null.
		try {
			wallet = (WalletTransaction) this.create(WalletTransaction.class, Gateway.WALLET_TRANSACTION);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return wallet;
	}

	/**
	 * 验证码操作
	 * 
	 * @return
	 */
	public VerifyCode createWebServiceVCode() {
		try {
			vcode = (VerifyCode) this.create(VerifyCode.class, Gateway.VERIFICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return vcode;
	}

	/**
	 * 授权验证
	 * 
	 * @return
	 */
	public Authorization createWebServiceAuthorization() {
		try {
			authz = (Authorization) this.create(Authorization.class, Gateway.AUTHENTICATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return authz;
	}

	/**
	 * 历史业绩操作
	 * 
	 * @return
	 */
	public HistBonus createWebServiceHistory() {
		try {
			history = (HistBonus) this.create(HistBonus.class, Gateway.HISTORY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return history;
	}

	/**
	 * 业绩交易接口，交易记录中现金购买
	 * 
	 * @return 业绩购买
	 */
	public YjTransaction createWebServiceYj() {
		try {
			yj = (YjTransaction) this.create(YjTransaction.class, Gateway.YJ_TRANSACTION);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return yj;
	}

	/**
	 * 现金交易操作
	 * 
	 * @return
	 */
	public ExTransaction createWebServiceExtra() {
		try {
			extra = (ExTransaction) this.create(ExTransaction.class, Gateway.EX_TRANSACTION);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return extra;
	}

	/**
	 * 代理服务接口
	 * 
	 * @return
	 */
	public Agent createWebServiceAgent() {
		try {
			agent = (Agent) this.create(Agent.class, Gateway.AGENT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return agent;
	}

	/**
	 * 商品接口
	 * 
	 * @return
	 */
	public Goods createWebServiceGoods() {
		try {
			// As with the other create methods, a failure returns the previous goods proxy or
			// null.
			goods = (Goods) this.create(Goods.class, Gateway.GOODS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return goods;
	}
}
