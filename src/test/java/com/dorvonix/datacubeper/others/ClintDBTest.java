package com.dorvonix.datacubeper.others;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClintDBTest {

    private static ContentValues row(String id, String read) {
        ContentValues values = new ContentValues();
        values.put("mess_id", id);
        values.put("read", read);
        return values;
    }

    private static int unread(ClintDB db, ClintDBRes.ClintDBTbName tb, String value) {
        Cursor cursor = db.selectData(tb, new String[]{ClintDB.state("read", ClintDB.ClintDBStateType.StateType_Equal, value)}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void insertSelectClear() {
        ClintDB db = new ClintDB(RuntimeEnvironment.getApplication());
        db.insertData(ClintDBRes.ClintDBTbName.Tbl_Message, row("1", "0"));
        db.insertData(ClintDBRes.ClintDBTbName.Tbl_Message, row("2", "1"));
        // the same id again keeps one row with its old read flag
        db.insertData(ClintDBRes.ClintDBTbName.Tbl_Message, row("2", "0"));
        db.insertData(ClintDBRes.ClintDBTbName.Tbl_News, row("1", "0"));

        assertEquals(1, unread(db, ClintDBRes.ClintDBTbName.Tbl_Message, "0"));
        assertEquals(1, unread(db, ClintDBRes.ClintDBTbName.Tbl_News, "0"));
        // the value is bound, not spliced into the SQL
        assertEquals(0, unread(db, ClintDBRes.ClintDBTbName.Tbl_Message, "0' OR '1'='1"));

        db.clearAllData();
        assertEquals(0, unread(db, ClintDBRes.ClintDBTbName.Tbl_Message, "0"));
        assertEquals(0, unread(db, ClintDBRes.ClintDBTbName.Tbl_News, "0"));
        db.close();
    }
}
