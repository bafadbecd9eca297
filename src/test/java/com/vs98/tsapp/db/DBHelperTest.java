/*
 * Tests DBHelper's xUtils database directly. It saves, finds, updates and deletes devices, lists
 * pictures by day and messages by time, and upgrades a version 5 database built by hand with raw
 * SQL. Statics are reset before and after each test so state from one test does not reach the
 * next.
 */
package com.vs98.tsapp.db;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.vs98.tsapp.AppTestBase;
import com.vs98.tsapp.bean.custom_content;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Runs without the app's Application, whose start opens the same database in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppTestBase.resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        AppTestBase.resetStatics();
    }

    @Test
    public void deviceIsSavedFoundUpdatedAndDeleted() throws Exception {
        DbUtils db = DBHelper.getInstance(context);
        DevItem item = new DevItem();
        item.setDevID("CAM001");
        item.setDevName("Door");
        db.saveOrUpdate(item);

        DevItem found = db.findFirst(Selector.from(DevItem.class).where("devID", "=", "CAM001"));
        assertEquals("Door", found.getDevName());
        found.setDevName("Gate");
        // The second saveOrUpdate on the row already found updates it in place: there is still one
        // row, with the same id.
        db.saveOrUpdate(found);
        List<DevItem> all = db.findAll(DevItem.class);
        assertEquals(1, all.size());
        assertEquals(found.getId(), all.get(0).getId());
        assertEquals("Gate", all.get(0).getDevName());

        db.delete(found);
        assertTrue(db.findAll(DevItem.class).isEmpty());
        assertNull(db.findFirst(Selector.from(DevItem.class).where("devID", "=", "CAM001")));
    }

    @Test
    public void picturesSavedBeforeTheirTableExistAreListedByDayNewestFirst() throws Exception {
        DbUtils db = DBHelper.getInstance(context);
        // Days 5, 7 and 7 are saved as ids 1, 2 and 3, with the table made on the first save.
        for (int day : new int[]{5, 7, 7}) {
            Pcture picture = new Pcture();
            picture.FilePath = "/pictures/" + day + ".jpg";
            picture.date = day;
            picture.time = day * 86400000L;
            db.save(picture);
        }
        // The raw query uses the table name derived from the class name; ids descending give dates
        // 7, 7, 5, and distinct keeps 7 then 5.
        Cursor cursor = db.execQuery("SELECT distinct date FROM com_vs98_tsapp_db_Pcture ORDER BY id DESC");
        List<Integer> days = new ArrayList<>();
        while (cursor.moveToNext()) {
            days.add(cursor.getInt(cursor.getColumnIndex("date")));
        }
        cursor.close();
        assertEquals(2, days.size());
        assertEquals(7, (int) days.get(0));
        assertEquals(5, (int) days.get(1));
    }

    @Test
    public void messagesAreListedNewestFirst() throws Exception {
        DbUtils db = DBHelper.getInstance(context);
        // The messages are saved out of order; orderBy with true sorts event_time descending to
        // 300, 200, 100.
        for (int time : new int[]{200, 300, 100}) {
            custom_content message = new custom_content();
            message.setEvent_time(time);
            message.setUid("CAM001");
            db.save(message);
        }
        List<custom_content> messages = db.findAll(Selector.from(custom_content.class).orderBy("event_time", true));
        assertEquals(300, messages.get(0).getEvent_time());
        assertEquals(100, messages.get(2).getEvent_time());
    }

    @Test
    public void versionSixUpgradeKeepsDevicesAndDatesPictures() throws Exception {
        // Builds a version 5 database under the name the helper opens, with old device and picture
        // tables that lack the newer columns.
        SQLiteDatabase old = context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE com_vs98_tsapp_db_DevItem (id INTEGER PRIMARY KEY AUTOINCREMENT, devID TEXT, devName TEXT, user TEXT, pass TEXT)");
        old.execSQL("INSERT INTO com_vs98_tsapp_db_DevItem (devID, devName, user, pass) VALUES ('CAM001', 'Door', 'admin', 'secret')");
        old.execSQL("CREATE TABLE com_vs98_tsapp_db_Pcture (id INTEGER PRIMARY KEY AUTOINCREMENT, FilePath TEXT, time INTEGER)");
        old.execSQL("INSERT INTO com_vs98_tsapp_db_Pcture (FilePath, time) VALUES ('/p.jpg', " + 3 * 86400000L + ")");
        // Version 5 makes the helper's open run its upgrade.
        old.setVersion(5);
        old.close();

        DbUtils db = DBHelper.getInstance(context);
        DevItem item = db.findFirst(Selector.from(DevItem.class).where("devID", "=", "CAM001"));
        assertEquals("Door", item.getDevName());
        assertEquals("admin", item.getUser());
        assertEquals("secret", item.getPass());
        assertTrue(item.getTime() > 0);
        Pcture picture = db.findFirst(Selector.from(Pcture.class));
        // The upgrade fills date from time: 3 × 86400000 ms gives day 3, and type becomes -1; the
        // device keeps its fields and gains a time above zero.
        assertEquals(3, picture.date);
        assertEquals(-1, picture.type);
    }
}
