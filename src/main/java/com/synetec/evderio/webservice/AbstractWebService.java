/*
 * Base for the web-service endpoints. It gives subclasses a shared set of service objects and
 * static helpers that turn results or errors into JSON message strings. It also reads the client's
 * platform, installation id and app version headers, and defines two account views for JSON
 * output. The service fields are looked up with WebUtils.getBean by implementation class whenever
 * an instance is built, so they are ready before any subclass constructor body runs. The header
 * readers use the request that HessianContextHolder holds for the current call, so they only make
 * sense while a call is being served. appVersionTooOld builds on getPlatform to decide whether a
 * client gets a blocking upgrade message.
 */
package com.synetec.evderio.webservice;

import com.evderio.vip.utils.Message;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.synetec.core.shiro.AfterAuthenticationHandler;
import com.synetec.core.spring.hessian.HessianContextHolder;
import com.synetec.core.util.WebUtils;
import com.synetec.evderio.modules.authz.service.UserAccountService;
import com.synetec.evderio.modules.authz.service.UserAddressService;
import com.synetec.evderio.modules.authz.service.UserAdvertisementService;
import com.synetec.evderio.modules.authz.service.UserCouponService;
import com.synetec.evderio.modules.authz.service.UserInfoService;
import com.synetec.evderio.modules.authz.service.UserResaleGoldService;
import com.synetec.evderio.modules.authz.service.UserService;
import com.synetec.evderio.modules.authz.service.UserWalletService;
import com.synetec.evderio.modules.authz.service.WalletService;
import com.synetec.evderio.modules.authz.service.impl.UserAccountServiceImpl;
import com.synetec.evderio.modules.authz.service.impl.UserAddressServiceImpl;
import com.synetec.evderio.modules.authz.service.impl.UserAdvertisementServiceImpl;
import com.synetec.evderio.modules.authz.service.impl.UserCouponServiceImpl;
import com.synetec.evderio.modules.authz.service.impl.UserInfoServiceImpl;
import com.synetec.evderio.modules.authz.service.impl.UserResaleGoldServiceImpl;
import com.synetec.evderio.modules.authz.service.impl.UserServiceImpl;
import com.synetec.evderio.modules.authz.service.impl.UserWalletServiceImpl;
import com.synetec.evderio.modules.authz.service.impl.WalletServiceImpl;
import com.synetec.evderio.modules.basic.GenericController;
import com.synetec.evderio.modules.extra.service.UserExtraAccountCounterService;
import com.synetec.evderio.modules.extra.service.UserExtraAccountService;
import com.synetec.evderio.modules.extra.service.UserExtraAccountWalletService;
import com.synetec.evderio.modules.extra.service.impl.UserExtraAccountCounterServiceImpl;
import com.synetec.evderio.modules.extra.service.impl.UserExtraAccountServiceImpl;
import com.synetec.evderio.modules.extra.service.impl.UserExtraAccountWalletServiceImpl;
import com.synetec.evderio.modules.history.service.HistUserActivatedService;
import com.synetec.evderio.modules.history.service.HistUserBonusService;
import com.synetec.evderio.modules.history.service.HistUserInvitedService;
import com.synetec.evderio.modules.history.service.HistUserPurchaseService;
import com.synetec.evderio.modules.history.service.HistUserTopupService;
import com.synetec.evderio.modules.history.service.HistUserTransService;
import com.synetec.evderio.modules.history.service.HistUserTransactionService;
import com.synetec.evderio.modules.history.service.impl.HistUserActivatedServiceImpl;
import com.synetec.evderio.modules.history.service.impl.HistUserBonusServiceImpl;
import com.synetec.evderio.modules.history.service.impl.HistUserInvitedServiceImpl;
import com.synetec.evderio.modules.history.service.impl.HistUserPurchaseServiceImpl;
import com.synetec.evderio.modules.history.service.impl.HistUserTopupServiceImpl;
import com.synetec.evderio.modules.history.service.impl.HistUserTransServiceImpl;
import com.synetec.evderio.modules.history.service.impl.HistUserTransactionServiceImpl;
import com.synetec.evderio.modules.store.service.GoodsDescService;
import com.synetec.evderio.modules.store.service.GoodsOrderService;
import com.synetec.evderio.modules.store.service.GoodsPraiseService;
import com.synetec.evderio.modules.store.service.GoodsPropClassItemService;
import com.synetec.evderio.modules.store.service.GoodsPropClassService;
import com.synetec.evderio.modules.store.service.GoodsPropService;
import com.synetec.evderio.modules.store.service.GoodsService;
import com.synetec.evderio.modules.store.service.ShopService;
import com.synetec.evderio.modules.store.service.impl.GoodsDescServiceImpl;
import com.synetec.evderio.modules.store.service.impl.GoodsOrderServiceImpl;
import com.synetec.evderio.modules.store.service.impl.GoodsPraiseServiceImpl;
import com.synetec.evderio.modules.store.service.impl.GoodsPropClassItemServiceImpl;
import com.synetec.evderio.modules.store.service.impl.GoodsPropClassServiceImpl;
import com.synetec.evderio.modules.store.service.impl.GoodsPropServiceImpl;
import com.synetec.evderio.modules.store.service.impl.GoodsServiceImpl;
import com.synetec.evderio.modules.store.service.impl.ShopServiceImpl;
import com.synetec.evderio.modules.system.service.AuditOperationService;
import com.synetec.evderio.modules.system.service.impl.AuditOperationServiceImpl;
import com.synetec.evderio.modules.trades.service.UserTradeAccountService;
import com.synetec.evderio.modules.trades.service.UserWithdrawService;
import com.synetec.evderio.modules.trades.service.impl.UserTradeAccountServiceImpl;
import com.synetec.evderio.modules.trades.service.impl.UserWithdrawServiceImpl;
import com.synetec.evderio.modules.vcode.VerifyCodeSender;
import com.synetec.evderio.modules.vcode.VerifyCodeSenderImpl;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Web Service抽象类
 */
public abstract class AbstractWebService implements Provider {

	/**
	 * Paging defaults offered to subclasses; no method in this class reads them.
	 */
	public static final int DEFAULT_PAGE_NO = 1;
	public static final int DEFAULT_PAGE_SIZE = 10;
	public static final int DEFAULT_YJ_PAGE_SIZE = 16; // 友金常规请求数据数
	public static final int DEFAULT_OFFSET = 0;

	/**
	 * Name of the request header that getPlatform reads.
	 */
	public static final String PLATFORM_ATTRIBUTE = "platform";
	/**
	 * getPlatform and getAppInstallationId both return this when their header is missing or empty.
	 * appVersionTooOld treats it as an old client, since "APP" neither starts with "App:V2" nor
	 * contains "|".
	 */
	public static final String DEFAULT_PLATFORM = "APP"; //initial value(不能为空)


    public static final String APP_INSTALLATION_ID = "DEVICE_ID"; // the app sends its installation id as DEVICE_ID
	/**
	 * Header names read by getAppVersionName and getAppVersionCode.
	 */
	public static final String APP_VERSION_NAME = "appVersionName";
	public static final String APP_VERSION_CODE = "appVersionCode";

	/**
	 * User-facing notice about the 03:00 to 06:00 data update; this class only declares it and
	 * never returns it itself.
	 */
	public static final String UPDATE_DATE_PROMPT = "客官别急，在03:00~06:00期间，小九正在为您更新数据，请稍后再操作吧。";

	/**
	 * Each service below is fetched by its implementation class during field initialization of
	 * every new instance, before a subclass constructor body runs. After that it is shared by all
	 * methods of that instance.
	 */
	protected UserService userService = (UserService) WebUtils.getBean(UserServiceImpl.class);
	protected UserAccountService accountService = (UserAccountService) WebUtils.getBean(UserAccountServiceImpl.class);
	protected UserWalletService userWalletService = (UserWalletService) WebUtils.getBean(UserWalletServiceImpl.class);
	protected WalletService walletService = (WalletService) WebUtils.getBean(WalletServiceImpl.class);
	protected HistUserInvitedService invitedService = (HistUserInvitedService) WebUtils.getBean(HistUserInvitedServiceImpl.class);
	protected UserInfoService infoService = (UserInfoService) WebUtils.getBean(UserInfoServiceImpl.class);
	/**
	 * This one is looked up by its own class rather than by an Impl class.
	 */
	protected AfterAuthenticationHandler afterHandler = (AfterAuthenticationHandler) WebUtils.getBean(AfterAuthenticationHandler.class);
	
	protected AuditOperationService operationService = (AuditOperationService) WebUtils.getBean(AuditOperationServiceImpl.class);
	
	protected VerifyCodeSender codeSender = (VerifyCodeSender) WebUtils.getBean(VerifyCodeSenderImpl.class);

	protected UserTradeAccountService tradeAccountService = (UserTradeAccountService) WebUtils.getBean(UserTradeAccountServiceImpl.class);

	protected UserExtraAccountService extraAccountService = (UserExtraAccountService) WebUtils.getBean(UserExtraAccountServiceImpl.class);
	protected UserExtraAccountWalletService extraAccountWalletService = (UserExtraAccountWalletService) WebUtils.getBean(UserExtraAccountWalletServiceImpl.class);
	protected UserExtraAccountCounterService counterService = (UserExtraAccountCounterService) WebUtils.getBean(UserExtraAccountCounterServiceImpl.class);

	protected HistUserBonusService bonusService = (HistUserBonusService) WebUtils.getBean(HistUserBonusServiceImpl.class);
	/**
	 * Looks up the same implementation class as extraAccountWalletService, under a second field
	 * name.
	 */
	protected UserExtraAccountWalletService extraWalletService = (UserExtraAccountWalletService) WebUtils.getBean(UserExtraAccountWalletServiceImpl.class);
	protected HistUserPurchaseService extraPurchaseService = (HistUserPurchaseService) WebUtils.getBean(HistUserPurchaseServiceImpl.class);

	protected UserAddressService userAddressService = (UserAddressService) WebUtils.getBean(UserAddressServiceImpl.class);

	protected HistUserTopupService userTopupService = (HistUserTopupService) WebUtils.getBean(HistUserTopupServiceImpl.class);
	protected UserWithdrawService userWithdrawService = (UserWithdrawService) WebUtils.getBean(UserWithdrawServiceImpl.class);
	
	protected HistUserTransactionService transactionService = (HistUserTransactionService) WebUtils.getBean(HistUserTransactionServiceImpl.class);
	
	protected HistUserActivatedService activatedService = (HistUserActivatedService) WebUtils.getBean(HistUserActivatedServiceImpl.class);
		
	protected HistUserTransService histUserTransService = (HistUserTransService) WebUtils.getBean(HistUserTransServiceImpl.class);
	
	protected UserCouponService userCouponService = (UserCouponService) WebUtils.getBean(UserCouponServiceImpl.class);
	
	protected UserResaleGoldService userResaleGoldService = (UserResaleGoldService) WebUtils.getBean(UserResaleGoldServiceImpl.class);
	
	protected UserAdvertisementService userAdvertisementService = (UserAdvertisementService) WebUtils.getBean(UserAdvertisementServiceImpl.class);
	
	protected GoodsService goodsService = (GoodsService) WebUtils.getBean(GoodsServiceImpl.class);
	
	protected GoodsDescService goodsDescService = (GoodsDescService) WebUtils.getBean(GoodsDescServiceImpl.class);
	
	protected GoodsPropClassService goodsPropClassService = (GoodsPropClassService) WebUtils.getBean(GoodsPropClassServiceImpl.class);
	
	protected GoodsPropClassItemService goodsPropClassItemService = (GoodsPropClassItemService) WebUtils.getBean(GoodsPropClassItemServiceImpl.class);
	
	protected GoodsPropService goodsPropService = (GoodsPropService) WebUtils.getBean(GoodsPropServiceImpl.class);

	protected GoodsOrderService goodsOrderService = (GoodsOrderService) WebUtils.getBean(GoodsOrderServiceImpl.class);
	
	protected GoodsPraiseService goodsPraiseService = (GoodsPraiseService) WebUtils.getBean(GoodsPraiseServiceImpl.class);
	
	protected ShopService shopService = (ShopService) WebUtils.getBean(ShopServiceImpl.class);

	/**
	 * 判断请求参数是否是有效的(id != null && id != 0)有效.
	 */
	protected static boolean validOf(Long id) {
		// Null and 0 both mean "no id": null gives false, 0L gives false, 42L gives true. The null
		// check runs first, so the unboxing comparison never sees null.
		return id != null && id != 0L;
	}

	/**
	 * Negation of validOf, so null or 0 give true and any other value gives false.
	 */
	protected static boolean invalidOf(Long id) {
		return !validOf(id);
	}

	/**
	 * Wraps any payload in a Message and returns it as a JSON string, the success counterpart of
	 * error.
	 */
	protected static String returns(Object data) {
		return new Message(data).toJson();
	}

	/**
	 * Builds a Message with code -1 and the given text, then serializes it, so every failure reply
	 * built here has the same shape.
	 */
	protected static String error(String error) {
		return new Message(-1, error).toJson();
	}

	/**
	 * Generic failure reply with a fixed text, for cases that no specific error covers.
	 */
	protected static String unknownError() {
		return error("未能预期的错误");
	}

	/**
	 * App的平台.
	 */
	protected static String getPlatform() {
		// Reads the platform header from the request of the current Hessian call.
		String platform = HessianContextHolder.getRequest().getHeader(PLATFORM_ATTRIBUTE);
		// A missing or empty header yields DEFAULT_PLATFORM; otherwise surrounding whitespace is
		// trimmed, so "  App:V2.1 " becomes "App:V2.1". A header of only spaces passes isEmpty and
		// comes back as an empty string.
		return StringUtils.isEmpty(platform) ? DEFAULT_PLATFORM : platform.trim();
	}

	protected static String getAppInstallationId() {
		// Follows the same missing-or-empty rule and trimming as getPlatform, and also falls back
		// to DEFAULT_PLATFORM.
		String installationId = HessianContextHolder.getRequest().getHeader(APP_INSTALLATION_ID);
		return StringUtils.isEmpty(installationId) ? DEFAULT_PLATFORM : installationId.trim();
	}

	protected static String getAppVersionName() {
		String appVersionName = HessianContextHolder.getRequest().getHeader(APP_VERSION_NAME);
		// A client that sends no version name, or an empty one, is reported as "2.0.3"; any other
		// value is trimmed.
		return StringUtils.isEmpty(appVersionName) ? "2.0.3" : appVersionName.trim();
	}

	protected static int getAppVersionCode() {
		String appVersionCode = HessianContextHolder.getRequest().getHeader(APP_VERSION_CODE);
		// Only a missing header falls back to 1. Any present value goes to Integer.parseInt
		// untrimmed, so "12" gives 12, while " 12", "" or "abc" throw NumberFormatException out of
		// this method.
		return appVersionCode != null ? Integer.parseInt(appVersionCode) : 1;
	}


	/**
	 * 是否正在数据更新中
	 */
	public boolean isUpdatingData() {
		// The answer comes from GenericController's static state, not from anything held by this
		// instance.
		return GenericController.isUpdatingData();
	}

	/**
	 * 判断app版本是否太旧.
	 */
	protected String appVersionTooOld() {
		// A null result means the client may proceed; a non-null result is the message to send
		// back.
		String platform = getPlatform();
		// Only platforms starting with "App:V2" or containing "|" count as current. For example,
		// "App:V2.3" and "iOS|5" give null, while the default "APP" or "App:V1" get the upgrade
		// message.
		return (platform.startsWith("App:V2") || platform.contains("|"))
				? null
				: "由于系统升级，当前app的版本部分功能已禁用，请前往官方网站下载最新版本。";
	}


	/**
	 * 友金账户信息.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public static final class YjAccount implements Serializable {

		/**
		 * The enclosing class carries NON_EMPTY, so Jackson leaves null and empty fields out of
		 * the JSON, and any field never set is simply absent. The fixed serialVersionUID keeps
		 * Java serialization compatible while the class shape stays the same.
		 */
		private static final long serialVersionUID = 7522900623036396431L;
		
		private Long id;
		private String uname;
		/**
		 * master and state can only be filled through their setters; neither constructor sets
		 * them.
		 */
		private Integer master;
		private Integer state;
		private Long walletId;
		private Double yjcoin; // 常规友金币
		private Double bonus; // 常规北斗币
		private Double awardcoin; // 空投币
		private Double totalCoin; // 北斗和为0,可划入兑换币
		private Double bcounter; // 常规代码豆
		private Double acounter; // 空投代码豆
		private Double lastBonus; // 最大北斗
		
		
		/**
		 * Leaves every field null, so all of them are omitted from JSON until set.
		 */
		public YjAccount() {
		}

		/**
		 * Sets everything except master, state and lastBonus, which stay null and are dropped from
		 * JSON until a setter fills them.
		 */
		public YjAccount(Long id, String uname, Long walletId, Double yjcoin, Double bonus, Double awardcoin, Double totalCoin, Double bcounter, Double acounter) {
			this.id = id;
			this.uname = uname;
			this.walletId = walletId;
			this.yjcoin = yjcoin;
			this.bonus = bonus;
			this.awardcoin = awardcoin;
			this.totalCoin = totalCoin;
			this.bcounter = bcounter;
			this.acounter = acounter;
		}

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getUname() {
			return uname;
		}

		public void setUname(String uname) {
			this.uname = uname;
		}

		public Integer getMaster() {
			return master;
		}

		public void setMaster(Integer master) {
			this.master = master;
		}

		public Integer getState() {
			return state;
		}

		public void setState(Integer state) {
			this.state = state;
		}

		public Long getWalletId() {
			return walletId;
		}

		/**
		 * Unlike the other setters, this returns the account itself, so a call such as new
		 * YjAccount().setWalletId(7L) can be chained or passed on directly.
		 */
		public YjAccount setWalletId(Long walletId) {
			this.walletId = walletId;
			return this;
		}

		public Double getYjcoin() {
			return yjcoin;
		}

		public void setYjcoin(Double yjcoin) {
			this.yjcoin = yjcoin;
		}

		public Double getBonus() {
			return bonus;
		}

		public void setBonus(Double bonus) {
			this.bonus = bonus;
		}

		public Double getLastBonus() {
			return lastBonus;
		}

		/**
		 * lastBonus has no constructor argument; this setter is the only way to fill it.
		 */
		public void setLastBonus(Double lastBonus) {
			this.lastBonus = lastBonus;
		}

		public Double getAwardcoin() {
			return awardcoin;
		}

		public void setAwardcoin(Double awardcoin) {
			this.awardcoin = awardcoin;
		}

		public Double getTotalCoin() {
			return totalCoin;
		}

		public void setTotalCoin(Double totalCoin) {
			this.totalCoin = totalCoin;
		}

		public Double getBcounter() {
			return bcounter;
		}

		public void setBcounter(Double bcounter) {
			this.bcounter = bcounter;
		}

		public Double getAcounter() {
			return acounter;
		}

		public void setAcounter(Double acounter) {
			this.acounter = acounter;
		}

	}
	
	/**
	 * E金账户信息.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public static final class ExAccount implements Serializable {

		/**
		 * Same NON_EMPTY rule as YjAccount, but with only the implicit no-arg constructor, so
		 * every field starts null and is filled by setters alone.
		 */
		private static final long serialVersionUID = -8223894858868993352L;
		
		private Long id;
		private String name;
		private Integer state;
		private Integer quantity; //投币数
		private Long walletId;
		private Double bonus; // 常规北斗币
		private Double lastBonus; // 最大北斗
		private Double bcounter; // 常规代码豆
		private Double totalCoin; // 北斗和为0,可划入兑换币
		
		private Integer activateNeeds; // 投币激活所需E币数量(某些提取项需满足此投币条件)
		
		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getState() {
			return state;
		}

		public void setState(Integer state) {
			this.state = state;
		}

		public Long getWalletId() {
			return walletId;
		}

		/**
		 * Returns the account for chaining, like YjAccount.setWalletId.
		 */
		public ExAccount setWalletId(Long walletId) {
			this.walletId = walletId;
			return this;
		}
		
		public Integer getQuantity() {
			return quantity;
		}

		public void setQuantity(Integer quantity) {
			this.quantity = quantity;
		}

		public Double getBonus() {
			return bonus;
		}

		public void setBonus(Double bonus) {
			this.bonus = bonus;
		}

		public Double getLastBonus() {
			return lastBonus;
		}

		public void setLastBonus(Double lastBonus) {
			this.lastBonus = lastBonus;
		}

		public Double getBcounter() {
			return bcounter;
		}

		public void setBcounter(Double bcounter) {
			this.bcounter = bcounter;
		}

		public Double getTotalCoin() {
			return totalCoin;
		}

		public void setTotalCoin(Double totalCoin) {
			this.totalCoin = totalCoin;
		}


		public Integer getActivateNeeds() {
			return activateNeeds;
		}

		/**
		 * While activateNeeds stays null it is left out of the JSON entirely.
		 */
		public void setActivateNeeds(Integer activateNeeds) {
			this.activateNeeds = activateNeeds;
		}

	}



}
