package recorddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressTrackerTest {
    @Test
    public void tellsARecordedStepAndCountsPerUnit() {
        RecordDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication()).delete("Record", null, null);
        ProgressTracker tracker = new ProgressTracker(RuntimeEnvironment.getApplication());
        tracker.insertRecord(1, 4, 1, "learn");
        tracker.insertRecord(1, 4, 1, "read");
        tracker.insertRecord(1, 4, 2, "game");
        tracker.insertRecord(2, 4, 1, "game");

        assertTrue(tracker.hasRecord(1, 4, 1, "learn"));
        assertFalse(tracker.hasRecord(1, 4, 1, "game"));
        assertFalse(tracker.hasRecord(1, 3, 1, "learn"));
        assertFalse(tracker.hasRecord(3, 4, 1, "learn"));

        assertEquals(2, tracker.countRecords(1, 4, 1));
        assertEquals(1, tracker.countRecords(1, 4, 2));
        assertEquals(1, tracker.countRecords(2, 4, 1));
        assertEquals(0, tracker.countRecords(1, 3, 1));
    }
}
