package com.zenvolio.core.bean;

/** A card shared into a chat; cardClick is the JSON of its OperateAction. */
public class CommonCard {
    private String cardImage;
    private int cardType;
    private String cardTitle;
    private String cardDescr;
    private String cardClick;

    public String getCardImage() {
        return cardImage;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }

    public int getCardType() {
        return cardType;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public String getCardDescr() {
        return cardDescr;
    }

    public String getCardClick() {
        return cardClick;
    }
}
