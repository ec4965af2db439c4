/*
 * Stores a received push message locally in the push_message table: an id, a class name, the
 * payload as JSON text, the event's name and type, and the receive date. The payload can be given
 * as ready text or as any object, which setData turns into JSON through JSONUtils. The event
 * object has a setter only and carries no column mapping.
 */
package com.evderio.vip.android.beans;

import com.evderio.vip.utils.JSONUtils;
import com.synetec.evderio.webservice.PushMessage;

import java.io.Serializable;
import java.util.Date;

import org.jalvovel.android.orm.DataType;
import org.jalvovel.android.orm.annotation.Column;
import org.jalvovel.android.orm.annotation.Exclude;
import org.jalvovel.android.orm.annotation.Id;
import org.jalvovel.android.orm.annotation.Table;

/**
 * 本地保存的推送消息
 */
@Table("push_message")
public class MyPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only id among these beans marked autoIncrement.
     */
    @Id(value = "id", dataType = DataType.INTEGER, autoIncrement = true)
    private Long id;

    @Column(value = "class_name", dataType = DataType.VARCHAR)
    private String className;

    /** The push's data as JSON text. */
    @Column(value = "data", dataType = DataType.TEXT)
    private String data;

    @Exclude
    private PushMessage.Event event;

    @Column(value = "event_name", dataType = DataType.VARCHAR)
    private String eventName;

    @Column(value = "event_type", dataType = DataType.INTEGER)
    private Integer eventType;

    @Column(value = "recdate", dataType = DataType.VARCHAR)
    private Date recdate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Overload for non-String payloads: a null object stays null, and anything else becomes JSON
     * text. A String argument resolves to setData(String) as the more specific overload, so
     * setData("{}") stores {} unchanged.
     */
    public void setData(Object data) {
        this.data = data == null ? null : JSONUtils.toJson(data);
    }

    public void setEvent(PushMessage.Event event) {
        this.event = event;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Integer getEventType() {
        return eventType;
    }

    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    public Date getRecdate() {
        return recdate;
    }

    public void setRecdate(Date recdate) {
        this.recdate = recdate;
    }
}
