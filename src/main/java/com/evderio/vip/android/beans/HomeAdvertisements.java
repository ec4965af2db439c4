/*
 * Serializable wrapper around a list of home advertisements, so the list can be passed or parsed
 * as one object; the list is null until set.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.List;

public class HomeAdvertisements implements Serializable {

    private List<HomeAdvertisement> homeAdvertisements;

    public List<HomeAdvertisement> getHomeAdvertisements() {
        return homeAdvertisements;
    }

    public void setHomeAdvertisements(List<HomeAdvertisement> homeAdvertisements) {
        this.homeAdvertisements = homeAdvertisements;
    }
}
