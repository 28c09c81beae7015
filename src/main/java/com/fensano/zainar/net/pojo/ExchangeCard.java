/*
 * Describes one card exchange: the card id, a source type code and id, and the user ids to
 * exchange with.
 */
package com.fensano.zainar.net.pojo;

import java.util.ArrayList;
import java.util.List;

public class ExchangeCard {

    private int CardId;
    private int SourceType;
    private String SourceId;
    /**
     * Starts as an empty ArrayList, so callers can add ids through getUserIds without calling the
     * setter first; setUserIds replaces the list object itself.
     */
    private List<Integer> UserIds = new ArrayList<>();


    public List<Integer> getUserIds() {
        return UserIds;
    }

    public void setUserIds(List<Integer> userIds) {
        UserIds = userIds;
    }


    public int getCardId() {
        return CardId;
    }

    public void setCardId(int cardId) {
        CardId = cardId;
    }

    public int getSourceType() {
        return SourceType;
    }

    public void setSourceType(int sourceType) {
        SourceType = sourceType;
    }

    public String getSourceId() {
        return SourceId;
    }

    public void setSourceId(String sourceId) {
        SourceId = sourceId;
    }

}
