/*
 * A mutable holder for one news entry: the strings start null and the flag false, and each setter
 * stores its argument as given, with no checks. The flag's accessors are isImportant and
 * setIsImportant.
 */
package com.galvitro.entity;

/**
 * One entry of the news feed: its id, title, publication date (already formatted), link, and
 * whether it is marked important.
 */
public class News {
    private String id;
    private String title;
    /**
     * Stored as text; nothing here parses or reformats it.
     */
    private String published;
    private String link;
    private boolean isImportant;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isImportant() {
        return isImportant;
    }

    public void setIsImportant(boolean isImportant) {
        this.isImportant = isImportant;
    }
}
