/*
 * Serializable bundle of one goods item's property data: the item id, the property classes it has
 * and the properties within them, each set and read as a whole list.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 商品属性信息
 */
public class GoodsPropInfo implements Serializable {
    
    private static final long serialVersionUID = -3784522628698231162L;
    
    /**
     * 此属性属于的商品编号
     */
    private Integer gid;
    /**
     * 此商品有的属性类型
     */
    private List<GoodsPropClass> propcls;
    /**
     * 此类型的属性有哪些
     */
    private List<GoodsProp> props;
    
    public Integer getGid() {
        return gid;
    }
    public void setGid(Integer gid) {
        this.gid = gid;
    }
    public List<GoodsPropClass> getPropcls() {
        return propcls;
    }
    /**
     * Stores the caller's list reference, so later changes to that list show through getPropcls;
     * setProps works the same way.
     */
    public void setPropcls(List<GoodsPropClass> propcls) {
        this.propcls = propcls;
    }
    public List<GoodsProp> getProps() {
        return props;
    }
    public void setProps(List<GoodsProp> props) {
        this.props = props;
    }
}
