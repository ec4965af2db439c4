/*
 * Serializable object carrying one boolean flag; the no-argument constructor leaves it false, the
 * primitive default.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

public class Updatable implements Serializable {

    private boolean updatable;

    public Updatable() {

    }

    public Updatable(boolean updatable) {
        this.updatable = updatable;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }
}
