/*
 * Plain data holder for one city, with public mutable fields.
 */
package com.dorvonix.datacubeper.news.common.view.AddressSelectDialog;

/**
 * City – 市模型（Model）
 */
public class City {
    public int id;
    public int province_id;
    public String stringId;
    public String name;
}
