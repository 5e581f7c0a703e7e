/*
 * Builds an in-memory Room database on the main thread, inserts two conversion specs and checks
 * the DAO's lookup by state, its lookup by UUID and its delete. The assertions expect a new
 * ConvertSpec to start in ENQUEUED with a UUID already set, since only the second spec's state is
 * changed and the first one is then found under ENQUEUED.
 */
package com.synedor.documentreader.wordoffice.convert.room;

import android.app.Application;

import androidx.room.Room;
import androidx.work.WorkInfo;

import com.synedor.documentreader.wordoffice.convert.room.dao.ConvertSpecDao;
import com.synedor.documentreader.wordoffice.convert.room.entity.ConvertSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The conversion queue (ConvertManager's table) keeps specs and finds the one in a given state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConvertSpecDaoTest {

    @Test
    public void queuedSpecIsFoundByStateAndGoneAfterDelete() {
        // allowMainThreadQueries lets the DAO calls run directly on the test thread, and the
        // in-memory database is gone once closed, so nothing carries over between runs.
        ConvertDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ConvertDatabase.class)
                .allowMainThreadQueries().build();
        ConvertSpecDao dao = db.convertSpecDao();
        ConvertSpec queued = new ConvertSpec();
        queued.setUri("content://docs/a.pdf");
        ConvertSpec running = new ConvertSpec();
        // The RUNNING spec has to be passed over by findOldestByState(ENQUEUED), which must return
        // the queued one instead.
        running.setState(WorkInfo.State.RUNNING);
        dao.insert(queued);
        dao.insert(running);

        assertEquals(queued.getUuid(), dao.findOldestByState(WorkInfo.State.ENQUEUED).getUuid());
        assertEquals("content://docs/a.pdf", dao.findByUuid(queued.getUuid()).getUri());
        // After the only ENQUEUED spec is deleted, the lookup returns null rather than falling
        // back to the RUNNING one.
        dao.delete(queued.getUuid());
        assertNull(dao.findOldestByState(WorkInfo.State.ENQUEUED));
        db.close();
    }
}
