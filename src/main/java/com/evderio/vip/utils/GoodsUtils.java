/*
 * Sets each goods property item's enabled state from product stock, links a tapped item in one
 * property group to the items and TextViews of the next group, and builds the description and
 * matching product for a chosen id combination. All three methods read and change, in place, the
 * one GoodsPropInfo given to the constructor. Group positions 0, 1 and 2 pair with a product's
 * first, second and third item ids.
 */
package com.evderio.vip.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.GoodsProp;
import com.evderio.vip.android.beans.GoodsPropClass;
import com.evderio.vip.android.beans.GoodsPropClassItem;
import com.evderio.vip.android.beans.GoodsPropInfo;

/**
 * 商品属性相关操作，根据库存计算属性项可用状态，匹配商品产品
 */
public final class GoodsUtils {
	private static final String TAG = GoodsUtils.class.getSimpleName();

	/**
	 * Shared by every method and changed in place through item.setEnable; never reassigned after
	 * construction.
	 */
	private GoodsPropInfo propInfo;

	public GoodsUtils(GoodsPropInfo propInfo) {
		this.propInfo = propInfo;
	}

	/**
	 * 商品属性列表项失效状态检查，根据产品库存来判断
	 */
	public GoodsPropInfo initPropClassItem() {
		if (propInfo == null) {
			return null;
		}

		for (int j = 0; j < propInfo.getPropcls().size(); j++) {

			GoodsPropClass propcls = propInfo.getPropcls().get(j);

			if (propcls == null) {
				continue;
			}

			for (int m = 0; m < propcls.getItems().size(); m++) {

				GoodsPropClassItem item = propcls.getItems().get(m);

				if (item == null) {
					continue;
				}

				for (GoodsProp prop : propInfo.getProps()) {

					if (prop == null) {
						continue;
					}

					// Group position j selects which product id is compared; a fourth or later
					// group leaves propid at 0, so only an item with id 0 could match there.
					int propid = 0;
					switch (j) {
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

					// The first product in this slot with stock above zero enables the item. A
					// matching product with stock 0 never disables it, so items keep whatever
					// state they already had. Example: item 5 with products (5, 7, stock 0) then
					// (5, 8, stock 3) is enabled on the second product.
					if (propid == item.getId()) {
						if (prop.getStock() > 0) {
							item.setEnable(true);
							break;
						}
					}
				}
			}
		}

		return propInfo;
	}

	/**
	 * 商品属性联动，根据选择列表项过滤另一属性列表的商品项启用状态
	 */
	public final void onClickPropClassItem(int selectItemId, int selectRow, View convertView, int parentSelectItemId) {

		// Linking needs at least two groups; with one or none nothing changes. propInfo itself
		// must be non-null here, since it is not checked.
		if (propInfo.getPropcls() == null || propInfo.getPropcls().size() <= 1) {
			return;
		}

		// 另一属性分组在数组中的下标
		int index = (propInfo.getPropcls().size() == selectRow + 1) ? 0 : selectRow + 1;

		// 当前item选择项id
		int itemId = parentSelectItemId;

		// 禁用字体颜色
		int disabledColor = convertView.getResources().getColor(R.color.colorDevider2);
		int enabledColor = convertView.getResources().getColor(R.color.colorDefaultText);

		// 另一属性分组
		GoodsPropClass propcls2 = propInfo.getPropcls().get(index);

		for (int i = 0; i < propcls2.getItems().size(); i++) {
			GoodsPropClassItem item = propcls2.getItems().get(i);

			if (item == null) {
				continue;
			}

			// 去除当前属性分组选中属性项
			if (itemId == item.getId()) {
				// The item whose id equals parentSelectItemId keeps both its enabled state and its
				// view as they were.
				continue;
			}

			// 禁用控件
			item.setEnable(false);

			// item组件
			TextView txt = (TextView) convertView.findViewById(item.getId());
			// Each item's TextView is looked up in convertView under the item id itself. Every
			// other item starts disabled and drawn with a dashed border (stroke 2, dash 10, gap
			// 10), and only the loop below can re-enable it.
			txt.setEnabled(false);

			// 配置样式
			GradientDrawable disabledBackground = new GradientDrawable();
			disabledBackground.setCornerRadius(5);
			disabledBackground.setStroke(2, disabledColor, 10, 10);

			txt.setBackground(disabledBackground);

			txt.setTextColor(disabledColor);

			for (GoodsProp prop : propInfo.getProps()) {

				if (prop == null) {
					continue;
				}

				// 有关联
				if (selectItemId == 0 || prop.getClsitem1Id() == selectItemId
						|| prop.getClsitem2Id() == selectItemId || prop.getClsitem3Id() == selectItemId) {

					int propid = 0;
					switch (index) {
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

					// The first linked product that holds this item in group position index and
					// has stock above zero restores a solid border, the normal text colour and the
					// enabled state, then ends the scan.
					if (propid == item.getId()) {
						if (prop.getStock() > 0) {
							item.setEnable(true);

							// 配置样式
							GradientDrawable enabledBackground = new GradientDrawable();
							enabledBackground.setCornerRadius(5);
							enabledBackground.setStroke(2, convertView.getResources().getColor(R.color.colorDefaultText));

							txt.setBackground(enabledBackground);

							txt.setTextColor(enabledColor);

							txt.setEnabled(true);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 商品属性汇总，组装商品介绍，匹配商品产品
	 */
	public final Object[] findProp(int classid1, int classid2, int classid3) {

		// Slot 0 holds the joined item names, slot 1 the product whose three ids all equal the
		// arguments (or null), and slot 2 the names prefixed by their group names.
		Object[] datas = new Object[3];

		String desc = "";
		String desc_name = "";

		// 商品属性分组
		String cls1;
		String cls2;

		// The first group must exist; an empty group list throws here.
		GoodsPropClass propcls = propInfo.getPropcls().get(0);
		for (int i = 0; i < propcls.getItems().size(); i++) {

			if (propcls.getItems().get(i).getId() == classid1) {

				cls1 = "" + propcls.getItems().get(i).getName();
				desc += cls1;
				desc_name += propcls.getName() + ":" + cls1;

				break;
			}
		}

		// With a single group, get(1) throws and the catch keeps only the first name. Example:
		// groups Color and Size with items Red and M give "Red, M" and "Color:Red, Size:M".
		try {
			propcls = propInfo.getPropcls().get(1);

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

		for (int i = 0; i < propInfo.getProps().size(); i++) {

			GoodsProp prop = propInfo.getProps().get(i);

			// classid3 must match too, even though no third name is added to the text; a product
			// whose ids differ in any slot is not returned.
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
}
