/*
 * Immutable pair of a tag and an id.
 */
package com.renlatro.trainreporter.entities;

public class FloatButtonActionDescriptor {

    private int id;
    private int tag;

    /**
     * Takes the tag first and then the id, the reverse of the field order.
     */
    public FloatButtonActionDescriptor(int tag, int id) {
        this.id = id;
        this.tag = tag;
    }

    public int getId() {
        return id;
    }

    public int getTag() {
        return tag;
    }
}
