/*
 * Event object wrapping the card list it was constructed with; the list reference is stored as
 * given.
 */
package com.dorvonix.datacubeper.common.event;

import com.dorvonix.datacubeper.bean.CardBean;

import java.util.List;

/**
 * 首页卡片列表加载后发出，带上当前的卡片
 */
public class CardEvent {

    private List<CardBean> cardBeans;

    public CardEvent(List<CardBean> cardBeans) {
        this.cardBeans = cardBeans;
    }
}
