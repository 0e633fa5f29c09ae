/*
 * Plain data holder for one street, with public mutable fields.
 */
package com.dorvonix.datacubeper.news.common.view.AddressSelectDialog;

/**
 * Street – 街道模型（Model）
 */
public class Street {
    public int id;
    public int county_id;
    public String stringId;
    public String name;
}
