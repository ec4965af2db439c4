/*
 * Serializable goods description that holds photo URLs and their names as ';'-joined strings, plus
 * split arrays that the setters keep in step. getPhotoByName pairs the two arrays by position to
 * find a photo by name and records the matched position in photoIndex.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

/**
 * 商品描述
 */
public class GoodsDesc implements Serializable {
    
    private static final long serialVersionUID = 5045775417635301551L;
    
    private Integer id;
    private Integer gid;
    /**
     * 多个图片用‘;’隔开
     */
    private String photos;
    private String[] aphotos;
    /**
     * 每个图片对应的缩略图
     */
    private String thumbs;
    /**
     * 和图片对应的名字，用‘;’隔开
     */
    private String names;
    /**
     * 和图片对应的名字组数
     */
    private String[] anames;
    /**
     * 底价
     */
    private Integer volume;
    /**
     * 底价数量
     */
    private Integer mvolume;
    
    /**
     * 当前选择的图片的位置。在photos中的位置
     */
    private int photoIndex;
    
    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public Integer getGid() {
        return gid;
    }
    public void setGid(Integer gid) {
        this.gid = gid;
    }
    public String getPhotos() {
        return photos;
    }
    /**
     * Splits at once, as setNames also does, so the argument must not be null; String.split drops
     * trailing empties, so "a.jpg;b.jpg;" gives two entries.
     */
    public void setPhotos(String photos) {
        this.photos = photos;
        this.aphotos = photos.split(";");
    }
    public String getThumbs() {
        return thumbs;
    }
    public void setThumbs(String thumbs) {
        this.thumbs = thumbs;
    }
    public String getNames() {
        return names;
    }
    public void setNames(String names) {
        this.names = names;
        this.anames = names.split(";");
    }
    public Integer getVolume() {
        return volume;
    }
    public void setVolume(Integer volume) {
        this.volume = volume;
    }
    public Integer getMvolume() {
        return mvolume;
    }
    public void setMvolume(Integer mvolume) {
        this.mvolume = mvolume;
    }
    public String[] getAphotos() {
        return aphotos;
    }
    /**
     * Replaces only the array and leaves the joined string as it was, so the two can disagree
     * afterwards; the same holds for setAnames.
     */
    public void setAphotos(String[] aphotos) {
        this.aphotos = aphotos;
    }
    public String[] getAnames() {
        return anames;
    }
    public void setAnames(String[] anames) {
        this.anames = anames;
    }
    
    public int getPhotoIndex() {
        return photoIndex;
    }
    /**
     * 根据指定的名字得到对应的图片URL
     */
    public String getPhotoByName(String name) {
        // The arrays are still null if the joined strings were filled without the setters, so they
        // are split here, which needs names and photos to be set.
        if (anames == null)
            anames = this.names.split(";");
        if (aphotos == null)
            aphotos = this.photos.split(";");
        // Names "Red;Blue", photos "r.jpg;b.jpg" and name "blue" match index 1 ignoring case, so
        // photoIndex becomes 1 and "b.jpg" is returned; photos needs at least as many entries as
        // names.
        for (int i = 0; i < anames.length; i++) {
            if (name.equalsIgnoreCase(anames[i])) {
                this.photoIndex = i;
                return aphotos[i];
            }
        }
        
        // With no match, photoIndex keeps its previous value.
        return null;
    }
}
