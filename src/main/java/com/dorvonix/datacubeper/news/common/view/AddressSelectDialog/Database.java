/*
 * Two constants giving the area database name and its version number.
 */
package com.dorvonix.datacubeper.news.common.view.AddressSelectDialog;

/**
 * Database – 数据库
 * <p>
 * 包含信息：数据库名（区域/地址信息）、数据库版本号
 */
public class Database {
    public static final String NAME = "area";
    public static final int VERSION = 1;
}
