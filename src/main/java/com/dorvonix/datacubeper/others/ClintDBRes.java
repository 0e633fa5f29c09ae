/*
 * Holds the database name, its version and the CREATE statement that ClintDB runs for each table
 * in ClintDBTbName.
 */
package com.dorvonix.datacubeper.others;

/**
 * Names and table definitions of the app's local database.
 */
public class ClintDBRes {

    public static final String DB_NAME = "clint.db";
    /**
     * Passed to SQLiteOpenHelper by ClintDB. Raising it makes the helper call onUpgrade on
     * existing installs.
     */
    public static final int DB_VERSION = 1;

    //表名
    public enum ClintDBTbName {
        Tbl_Message,    //业务消息
        Tbl_News        //系统消息
    }

    //每个消息 id 只存一行，read 为 "0" 未读、"1" 已读
    public static String createTable(ClintDBTbName tbName) {
        // For example, Tbl_News gives CREATE TABLE IF NOT EXISTS Tbl_News (mess_id TEXT PRIMARY
        // KEY, read TEXT NOT NULL DEFAULT '0').
        return "CREATE TABLE IF NOT EXISTS " + tbName.name()
                + " (mess_id TEXT PRIMARY KEY, read TEXT NOT NULL DEFAULT '0')";
    }
}
