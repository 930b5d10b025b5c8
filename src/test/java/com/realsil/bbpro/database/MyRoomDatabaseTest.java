/*
 * Checks the EQ index table through its Room DAO on a worker thread: rows are kept per device
 * address and index, come back sorted by index, change only through a matching update, and are all
 * removed by deleteAll.
 */
package com.realsil.bbpro.database;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.equalizer.db.EqIndexDao;
import app.equalizer.db.EqIndexEntity;

@RunWith(RobolectricTestRunner.class)
public class MyRoomDatabaseTest {
    /** Room refuses queries on the main thread, as the app's callers run them on an io thread. */
    private static void offMain(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        // join makes the worker's additions to the list visible to the test thread before the
        // assertions read it.
        t.join();
    }

    @Test
    public void eqIndexRowsAreStoredPerDeviceReadInOrderAndDeleted() throws Exception {
        EqIndexDao dao = MyRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).eqIndexDao();
        List<EqIndexEntity> read = new ArrayList<>();
        offMain(() -> {
            dao.insert(new EqIndexEntity("AA:BB", 2, "", (byte) 3, "0102", "0102"));
            dao.insert(new EqIndexEntity("AA:BB", 1, "Bass", (byte) 3, "0A0B", "0A0C"));
            // Other earbuds' entry under the same index stays apart from this device's.
            dao.insert(new EqIndexEntity("CC:DD", 1, "", (byte) 3, "0A0B", "0D0E"));
            // Changes only the CC:DD row, so the AA:BB row with index 1 must still hold 0A0C
            // afterwards.
            dao.update(new EqIndexEntity("CC:DD", 1, "", (byte) 3, "0A0B", "0F0F"));
            read.addAll(dao.getAllByAddress("AA:BB"));
            read.add(dao.getByAddressAndIndex("AA:BB", 1));
            dao.deleteAll();
            read.addAll(dao.getAllByAddress("AA:BB"));
        });
        // Two rows for AA:BB, one from the lookup by index, and none after deleteAll: three in
        // all.
        assertEquals(3, read.size());
        // Inserted as 2 then 1, but read back as 1 then 2.
        assertEquals(1, read.get(0).getEqIndex());
        assertEquals(2, read.get(1).getEqIndex());
        assertEquals("0A0C", read.get(2).getCustomizeEqData());
    }
}
