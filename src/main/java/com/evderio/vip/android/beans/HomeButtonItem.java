/*
 * Maps one home-page button to the home_button_item table through the ORM annotations. It holds an
 * id, a title, an icon reference and a target URL.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

import org.jalvovel.android.orm.DataType;
import org.jalvovel.android.orm.annotation.Column;
import org.jalvovel.android.orm.annotation.Id;
import org.jalvovel.android.orm.annotation.Table;

/**
 * 首页按钮
 */
@Table("home_button_item")
public class HomeButtonItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each column's name and type come from the annotation's value and dataType, not from the
     * field name. Renaming a field leaves the annotated name unchanged, while editing an
     * annotation value names a different column.
     */
    @Id(value = "id", dataType = DataType.INTEGER)
    private Long id;

    @Column(value = "title", dataType = DataType.VARCHAR)
    private String title;

    @Column(value = "icon", dataType = DataType.VARCHAR)
    private String icon;

    @Column(value = "url", dataType = DataType.VARCHAR)
    private String url;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
