package com.lordarex.sdk.model.faq;

/**
 * A question of the customer-service FAQ (the four categories share its shape); content is HTML.
 */
public class FaqItem {
    /**
     * id, type and publishTime have setters only, so they can be filled from a response but not
     * read back through this class.
     */
    private int id;
    private String title;
    private String content;
    private String type;
    private String publishTime;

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

    public void setType(String type) {
        this.type = type;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
}
