/*
 * Holds a card exchanged between users: its id, tag, type, picture or formative content, a remark
 * and the exchange time. It also keeps int isSelected and exchangeCardType fields in lowercase,
 * which the JSON keys must match as written. As a Serializable class, serializing a Card also
 * writes its PictureCard and FormativeCard.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape and any field change
 * alters it.
 */
public class Card implements Serializable {
    private int CardId ;
    private String CardTag;
    private int CardType;
    /**
     * Java serialization of a Card fails unless PictureObj and FormativeCard are Serializable too.
     */
    private PictureObj PictureCard;
    private FormativeCard FormativeCard;
    /**
     * isSelected is an int flag rather than a boolean.
     */
    private int isSelected;
    private String Remark;
    private String ExchangeTime;
    private int exchangeCardType;

    public String getExchangeTime() {
        return ExchangeTime;
    }

    public void setExchangeTime(String exchangeTime) {
        ExchangeTime = exchangeTime;
    }

    public int getExchangeCardType() {
        return exchangeCardType;
    }

    public void setExchangeCardType(int exchangeCardType) {
        this.exchangeCardType = exchangeCardType;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public int getCardId() {
        return CardId;
    }

    public void setCardId(int cardId) {
        CardId = cardId;
    }

    public String getCardTag() {
        return CardTag;
    }

    public void setCardTag(String cardTag) {
        CardTag = cardTag;
    }

    public int getCardType() {
        return CardType;
    }

    public void setCardType(int cardType) {
        CardType = cardType;
    }

    public PictureObj getPictureCard() {
        return PictureCard;
    }

    public void setPictureCard(PictureObj pictureCard) {
        PictureCard = pictureCard;
    }

    public FormativeCard getFormativeCard() {
        return FormativeCard;
    }

    public void setFormativeCard(FormativeCard formativeCard) {
        FormativeCard = formativeCard;
    }
}
