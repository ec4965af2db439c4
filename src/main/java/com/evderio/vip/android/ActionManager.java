/*
 * Maps action names to fragment instances for a fixed list of fragment classes. init must run
 * before findFragmentByAction, which returns null for an unknown name. init keeps only classes
 * that extend BaseFragment and carry @Action, splits the annotation value on "|" and stores a new
 * instance for each name. Each lookup returns that same stored instance.
 */
package com.evderio.vip.android;

import com.evderio.vip.android.annotation.Action;
import com.evderio.vip.android.ui.discover.store.GoodsDetailFragment;
import com.evderio.vip.android.ui.discover.store.GoodsListFragment;
import com.evderio.vip.android.ui.mine.wallet.ResaleGoldDetailFragment;
import com.evderio.vip.android.ui.mine.wallet.TransferFragment;
import com.evderio.vip.android.ui.mine.wallet.TransferSpcoinFragment;

import java.util.HashMap;
import java.util.Map;

public final class ActionManager {

    private static ActionManager instance;

    public static ActionManager getInstance() {
        // Copies the eagerly created holder instance into the field on first call.
        if(instance == null) instance = ActionManagerHolder.INSTANCE;
        return instance;
    }

    private ActionManager() { }

    private static final String[] CLASSES = new String[] {
            TransferSpcoinFragment.class.getName(),
            TransferFragment.class.getName(),
            GoodsDetailFragment.class.getName(),
            GoodsListFragment.class.getName(),
            ResaleGoldDetailFragment.class.getName()
    };

    private static final Map<String, BaseFragment> ACTION_FRAGMENTS = new HashMap<String, BaseFragment>();

    public BaseFragment findFragmentByAction(String action) {
        return ACTION_FRAGMENTS.get(action);
    }

    public void init() {

        for(String className : CLASSES) {
            try {
                Class<?> clazz = Class.forName(className);
                if(BaseFragment.class.isAssignableFrom(clazz) && clazz.isAnnotationPresent(Action.class)) {

                    // 获取Fragment分配的Actions
                    Action action = clazz.getAnnotation(Action.class);
                    if(action.value() != null && action.value().length() > 0) {
                        // The pipe is escaped because split takes a regex; e.g. "a|b" gives "a"
                        // and "b", each with its own instance.
                        String[] actionNames = action.value().split("\\|");
                        for(String actionName : actionNames) {

                            // 注入所有Actions对应的Fragment
                            ACTION_FRAGMENTS.put(actionName, (BaseFragment) clazz.newInstance());
                        }
                    }
                }

            } catch (Exception e) {e.printStackTrace();}
        }
    }

    private static final class ActionManagerHolder {
        private static final ActionManager INSTANCE = new ActionManager();
    }
}
