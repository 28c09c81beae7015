/*
 * Pairs a card id with its tag text; the field CardTag shares the class name, which Java allows.
 */
package com.fensano.zainar.net.pojo;

public class CardTag{
    private int CardId;
    private String CardTag;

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
}
