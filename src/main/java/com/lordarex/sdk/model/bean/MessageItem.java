/*
 * A plain mutable holder for one message, with a getter and a setter per field and no checks. Both
 * boolean flags start false.
 */
package com.lordarex.sdk.model.bean;

/**
 * One message notice of the user centre's list; read marks it seen.
 */
public class MessageItem {
    private int id;
    private String messageTitle;
    private String messageContent;
    /**
     * Kept as the given text; nothing here limits which values it may take.
     */
    private String popUpPosition;
    /**
     * Only stored here; nothing in this class acts on it.
     */
    private boolean popUpClose;
    /**
     * Starts false, so a newly built item counts as unread until setRead(true) is called.
     */
    private boolean read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getPopUpPosition() {
        return popUpPosition;
    }

    public void setPopUpPosition(String popUpPosition) {
        this.popUpPosition = popUpPosition;
    }

    public boolean isPopUpClose() {
        return popUpClose;
    }

    public void setPopUpClose(boolean popUpClose) {
        this.popUpClose = popUpClose;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
