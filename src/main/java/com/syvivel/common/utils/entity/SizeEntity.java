/*
 * Plain holder for a width and height pair in pixels, set and read through accessors with no
 * checks.
 */
package com.syvivel.common.utils.entity;

/**
 * 宽高 (px)
 */
public class SizeEntity {

    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
