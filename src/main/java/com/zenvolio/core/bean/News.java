/*
 * Holds the thumbnail, title and description of an article carried in a chat message; Gson fills
 * these fields from the stored message JSON, so the field names are its keys.
 */
package com.zenvolio.core.bean;

/** An article shared into a chat. */
public class News {
    private String article_thumbnail;
    private String article_title;
    private String article_desc;

    public String getArticle_thumbnail() {
        return article_thumbnail;
    }

    public void setArticle_thumbnail(String article_thumbnail) {
        this.article_thumbnail = article_thumbnail;
    }

    public String getArticle_title() {
        return article_title;
    }

    public String getArticle_desc() {
        return article_desc;
    }
}
