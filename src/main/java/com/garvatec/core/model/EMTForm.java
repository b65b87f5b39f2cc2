/*
 * Holds a form's element list, its type and an error message, and finds elements by id with a
 * linear scan that find and update both build on.
 */
package com.garvatec.core.model;

import java.util.List;

public class EMTForm {
    public List<EMTFormElement> elements;
    public String type;
    public String errorMsg;

    /**
     * Returns the index of the first element whose id equals the argument, or -1 when elements is
     * null or nothing matches. An element with a null id throws NullPointerException.
     */
    public int getPosition(String id) {
        if (this.elements != null) {
            int i = 0;
            for (EMTFormElement e : elements) {
                if (e.id.equals(id)) { return i; }
                i++;
            }
        }
        return -1;
    }

    public EMTFormElement find(String id) {
        int i = this.getPosition(id);
        return i < 0 ? null : this.elements.get(i);
    }

    /**
     * Replaces the first element with the same id in place and returns its index; with no match it
     * returns -1 and adds nothing.
     */
    public int update(EMTFormElement anElement) {
        int i = this.getPosition(anElement.id);
        if (i >= 0) {
            this.elements.set(i, anElement);
        }
        return i;
    }

    @Override
    public String toString() {
        return "EMTForm{" +
                "elements=" + elements +
                ", type='" + type + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
