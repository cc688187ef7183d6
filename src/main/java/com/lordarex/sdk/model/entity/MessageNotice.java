/*
 * A mutable bean of five notice fields, each read and written through its own getter and setter
 * with no validation.
 */
package com.lordarex.sdk.model.entity;

/**
 * A notice shown in a dialog before or after login.
 */
public class MessageNotice {
    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private String title;
    private String content;
    /**
     * Starts false, as every boolean field does, until setCloseable(true) is called.
     */
    private boolean closeable;
    /**
     * The position is free text; no allowed values are checked here.
     */
    private String popUpPosition;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public String getPopUpPosition() {
        return popUpPosition;
    }

    public void setPopUpPosition(String popUpPosition) {
        this.popUpPosition = popUpPosition;
    }
}
