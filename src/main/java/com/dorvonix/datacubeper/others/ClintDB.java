/*
 * Creates one SQLite table per ClintDBTbName on first open and wraps insert, select and clear for
 * them. Query conditions are built as strings by state() and split apart again in selectData. Each
 * value becomes a bound "?" parameter, and the column name and operator are joined into the
 * selection text.
 */
package com.dorvonix.datacubeper.others;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local SQLite database: which messages and news the user has seen.
 */
public class ClintDB extends SQLiteOpenHelper {

    //条件的比较方式
    public enum ClintDBStateType {
        /**
         * The operator text is placed between the column and "?" in the SQL selection.
         */
        StateType_Equal("=");

        private final String operator;

        ClintDBStateType(String operator) {
            this.operator = operator;
        }
    }

    //state() 拼出的条件里分隔列名、比较符和值
    private static final String SEPARATOR = "\u001F";

    public ClintDB(Context context) {
        super(context, ClintDBRes.DB_NAME, null, ClintDBRes.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table named in the enum is created, so a new enum constant gets a table on a fresh
        // install.
        for (ClintDBRes.ClintDBTbName tbName : ClintDBRes.ClintDBTbName.values()) {
            db.execSQL(ClintDBRes.createTable(tbName));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * One condition for selectData. The value stays apart from the column so that selectData can
     * bind it as a parameter.
     */
    public static String state(String column, ClintDBStateType type, String value) {
        // For example, state("mess_id", StateType_Equal, "42") gives mess_id, "=" and "42" joined
        // by SEPARATOR.
        return column + SEPARATOR + type.operator + SEPARATOR + value;
    }

    //插入一行；同一个 mess_id 已存在时保留原来的行（和它的已读状态）
    public long insertData(ClintDBRes.ClintDBTbName tbName, ContentValues values) {
        // The table name is the enum constant's name, matching the name createTable used.
        return getWritableDatabase().insertWithOnConflict(tbName.name(), null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Rows of the table that meet every condition (made by state) in states; columns null gives
     * all columns.
     */
    public Cursor selectData(ClintDBRes.ClintDBTbName tbName, String[] states, String[] columns) {
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (states != null) {
            for (String state : states) {
                // The limit of 3 keeps any separator inside the value as part of parts[2].
                String[] parts = state.split(SEPARATOR, 3);
                if (selection.length() > 0) {
                    selection.append(" AND ");
                }
                // Two conditions give "mess_id = ? AND read = ?", with the values in args in the
                // same order.
                selection.append(parts[0]).append(' ').append(parts[1]).append(" ?");
                args.add(parts[2]);
            }
        }
        // With no conditions the selection is null, so every row is returned. The caller owns the
        // Cursor and must close it.
        return getReadableDatabase().query(tbName.name(), columns,
                selection.length() > 0 ? selection.toString() : null,
                args.toArray(new String[args.size()]), null, null, null);
    }

    //清空所有表（换账号登录时）
    public void clearAllData() {
        SQLiteDatabase db = getWritableDatabase();
        for (ClintDBRes.ClintDBTbName tbName : ClintDBRes.ClintDBTbName.values()) {
            // Deletes the rows but keeps the tables, so inserts work again right away.
            db.delete(tbName.name(), null, null);
        }
    }
}
