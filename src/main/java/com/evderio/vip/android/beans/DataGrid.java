/*
 * One page of a paged backend reply: that page's rows as field maps, plus counts of all rows and
 * all pages.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 后台分页应答：本页的行、总行数与总页数
 */
public class DataGrid implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Map<String, Object>> rows;
    /**
     * The counts are plain ints, so counts missing from the reply stay 0, while rows stays null.
     */
    private int total;
    private int totalPage;

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public void setRows(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
