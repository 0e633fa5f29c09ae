/*
 * Plain data holder for one county, with public mutable fields.
 */
package com.dorvonix.datacubeper.news.common.view.AddressSelectDialog;

/**
 * County – 区县镇模型（Model）
 */
public class County {
    public int id;
    public int city_id;
    public String stringId;
    public String name;
}
