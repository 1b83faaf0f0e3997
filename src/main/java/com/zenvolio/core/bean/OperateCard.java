/*
 * Holds the title, description and image URL of an operate card in a message body, filled by Gson
 * from the stored JSON.
 */
package com.zenvolio.core.bean;

public class OperateCard {
    private String title;
    private String desc;
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
