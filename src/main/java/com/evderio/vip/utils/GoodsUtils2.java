/*
 * Keeps one GoodsPropInfo in a static field, reached through a lazily built single instance, and
 * works on it in place. It builds a description and matching product for chosen ids, links a
 * tapped item to another group's items by stock, and marks each item enabled or disabled from
 * product stock. Each getInstance call replaces the shared info for every user of the instance. So
 * getInstance must run before the other methods, and the last info passed is the one every later
 * call works on.
 */
package com.evderio.vip.utils;

import com.evderio.vip.android.beans.GoodsProp;
import com.evderio.vip.android.beans.GoodsPropClass;
import com.evderio.vip.android.beans.GoodsPropClassItem;
import com.evderio.vip.android.beans.GoodsPropInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品信息类辅助类
 */
public final class GoodsUtils2 {

	/**
	 * Static, so it is shared with every holder of the instance and outlives any one caller.
	 */
	private static GoodsPropInfo mPropInfo;

	/**
	 * The info is stored before the instance is returned, and later calls need it to be non-null.
	 */
	public static final GoodsUtils2 getInstance(GoodsPropInfo propInfo) {
		mPropInfo = propInfo;
		return GoodsUtilsHolder.instance;
	}

	/**
	 * 得到当前的商品属性类
	 * @return
	 */
	public final GoodsPropInfo getGoodsPropInfo() {
		return mPropInfo;
	}

	public final int getGoodsPropClassLength() {
		return mPropInfo.getPropcls().size();
	}

	/**
	 * The holder class defers building the instance until getInstance first touches it, and class
	 * initialization runs that only once.
	 */
	private static final class GoodsUtilsHolder {
		private static final GoodsUtils2 instance = new GoodsUtils2();
	}

	/**
	 * 商品属性汇总，组装商品介绍，匹配商品产品
	 */
	public final Object[] findProp(int classid1, int classid2, int classid3) {

		// Same layout as GoodsUtils.findProp: item names in slot 0, the product matching all three
		// ids or null in slot 1, group-prefixed names in slot 2.
		Object[] datas = new Object[3];

		String desc = "";
		String desc_name = "";

		// 商品属性分组
		String cls1;
		String cls2;

		GoodsPropClass propcls = mPropInfo.getPropcls().get(0);
		for (int i = 0; i < propcls.getItems().size(); i++) {

			if (propcls.getItems().get(i).getId() == classid1) {

				cls1 = "" + propcls.getItems().get(i).getName();
				desc += cls1;
				desc_name += propcls.getName() + ":" + cls1;

				break;
			}
		}

		// get(1) throws for an info with a single group, and the catch keeps the first-group text
		// alone.
		try {
			propcls = mPropInfo.getPropcls().get(1);

			for (int i = 0; i < propcls.getItems().size(); i++) {

				if (propcls.getItems().get(i).getId() == classid2) {

					cls2 = "" + propcls.getItems().get(i).getName();
					desc += ", " + cls2;
					desc_name += ", " + propcls.getName() + ":" + cls2;

					break;
				}
			}
		} catch (Exception e) {
		}

		datas[0] = desc;
		datas[2] = desc_name;

		for (int i = 0; i < mPropInfo.getProps().size(); i++) {

			GoodsProp prop = mPropInfo.getProps().get(i);

			if (prop != null && prop.getClsitem1Id() == classid1) {
				if (prop.getClsitem2Id() == classid2) {
					if (prop.getClsitem3Id() == classid3) {
						datas[1] = prop;
						break;
					}
				}
			}
		}

		return datas;
	}

	/**
	 * 商品属性联动，根据选择列表项过滤另一属性列表的商品项启用状态
	 * 
	 * @param itemId
	 *            点击的商品属性项id
	 * @param flag
	 *            商品属性组所在商品属性组列表中位置，从1开始
	 */
	public final void switchPropItem(Integer itemId, int flag) {
		// 默认商品只有一组属性，不作动作联动检测
		if (mPropInfo.getPropcls().size() == 1) {
			return;
		}

		List<GoodsProp> props = mPropInfo.getProps();

		List<GoodsProp> choose_props = new ArrayList<GoodsProp>();

		// The first pass keeps each product whose id in group position flag equals itemId. A flag
		// outside 1 to 3 leaves clsitemid at 0, which matches only an itemId of 0.
		for (int i = 0; i < props.size(); i++) {
			GoodsProp prop = props.get(i);
			if (prop == null) {
				continue;
			}
			Integer clsitemid = 0;

			switch (flag) {
			case 1:
				clsitemid = prop.getClsitem1Id();
				break;
			case 2:
				clsitemid = prop.getClsitem2Id();
				break;
			case 3:
				clsitemid = prop.getClsitem3Id();
				break;

			default:
				break;
			}

			// 点击的商品选择项，找出所有相关产品项
			if (sameId(itemId, clsitemid)) {
				choose_props.add(prop);
			}
		}

		// 相关产品项，产品库存检测，商品可用状态
		for (int i = 0; i < choose_props.size(); i++) {
			GoodsProp prop = choose_props.get(i);

			// Flag 1 links to the second group; flags 2 and 3 link back to the first.
			List<GoodsPropClassItem> items = null;
			Integer clsitemid = 0;

			switch (flag) {
			case 1:
				clsitemid = prop.getClsitem2Id();
				items = mPropInfo.getPropcls().get(1).getItems();
				break;
			case 2:
			case 3:
				clsitemid = prop.getClsitem1Id();
				items = mPropInfo.getPropcls().get(0).getItems();
				break;

			default:
				break;
			}

			// 该联动项库存不足
			if (prop.getStock() <= 0) {
				// 更新属性状态，设置该选择项已被禁用
				for (int j = 0; j < items.size(); j++) {
					// Only the first item carrying this id is changed; a duplicate id later in the
					// same group is left as it was.
					if (sameId(items.get(j).getId(), clsitemid)) {
						items.get(j).setEnable(false);
						break;
					}
				}
			}
			// 该联动项库存可用
			else {
				// 属性状态恢复可用，允许用户选择
				for (int j = 0; j < items.size(); j++) {
					if (sameId(items.get(j).getId(), clsitemid)) {
						items.get(j).setEnable(true);
						break;
					}
				}
			}
		}
	}

	// 按值比较两个可为空的属性项id
	private static boolean sameId(Integer a, Integer b) {
		// Compares with equals so that Integer ids outside the small boxed-value cache still match
		// by value; two nulls count as equal.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Enables each item when any product holding its id in that group's position has stock. It
	 * disables the item when matching products exist but none has stock, and leaves it unchanged
	 * when no product matches.
	 */
	@Deprecated
	public final void disabledPropItem() {
		// 商品属性组列表
		List<GoodsPropClass> propcls = mPropInfo.getPropcls();

		// 商品产品列表
		List<GoodsProp> props = mPropInfo.getProps();

		for (int i = 0; i < propcls.size(); i++) {
			// 商品属性项列表
			List<GoodsPropClassItem> items = propcls.get(i).getItems();
			for (int j = 0; j < items.size(); j++) {
				// 商品选择项
				GoodsPropClassItem item = items.get(j);

				for (int k = 0; k < props.size(); k++) {
					// 产品
					GoodsProp prop = props.get(k);
					int propid = 0;

					// Position i picks the product id slot; groups past the third compare against
					// 0.
					switch (i) {
					case 0:
						propid = prop.getClsitem1Id();
						break;
					case 1:
						propid = prop.getClsitem2Id();
						break;
					case 2:
						propid = prop.getClsitem3Id();
						break;

					default:
						break;
					}

					// 找到对应商品产品
					if (propid == item.getId()) {
						// 商品库存状态作为商品属性项状态
						if (prop.getStock() > 0) {
							item.setEnable(true);
							break;
						}

						// A matching product without stock disables the item, but the scan goes
						// on, so a later in-stock match still enables it. Example: products (3,
						// stock 0) then (3, stock 4) leave item 3 enabled.
						item.setEnable(false);
					}
				}

			}
		}
	}

	/**
	 * 商品属性项库存检测
	 *
	 * @return 设置好可用状态的商品属性类
	 */
	public final GoodsPropInfo disabledPropItem2() {
		// 商品属性组列表
		List<GoodsPropClass> propcls = mPropInfo.getPropcls();

		// 商品产品列表
		List<GoodsProp> props = mPropInfo.getProps();

		// Same rule as disabledPropItem, except that null products are tolerated; returns the same
		// mPropInfo it changed.
		for (int i = 0; i < propcls.size(); i++) {
			// 商品属性项列表
			List<GoodsPropClassItem> items = propcls.get(i).getItems();
			for (int j = 0; j < items.size(); j++) {
				// 商品选择项
				GoodsPropClassItem item = items.get(j);

				for (int k = 0; k < props.size(); k++) {
					// 产品
					GoodsProp prop = props.get(k);

					// A null product only disables the item and is skipped.
					if (prop == null) {
						// This runs for every item. So a null anywhere in the product list
						// disables each item that no later in-stock product re-enables, including
						// items that have no matching product at all.
						item.setEnable(false);
						continue;
					}

					int propid = 0;

					switch (i) {
					case 0:
						propid = prop.getClsitem1Id();
						break;
					case 1:
						propid = prop.getClsitem2Id();
						break;
					case 2:
						propid = prop.getClsitem3Id();
						break;

					default:
						break;
					}

					// 找到对应商品产品
					if (propid == item.getId()) {
						// 商品库存状态作为商品属性项状态
						if (prop.getStock() > 0) {
							item.setEnable(true);
							break;
						}

						item.setEnable(false);
					}
				}

			}
		}

		return mPropInfo;
	}
}
