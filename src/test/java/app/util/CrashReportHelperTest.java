/*
 * Checks that getProcessName returns a name containing "java" for this JVM's pid, and null for pid
 * -1.
 */
package app.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CrashReportHelperTest {

    @Test
    public void processNameIsReadFromProc() {
        String name = CrashReportHelper.getProcessName((int) ProcessHandle.current().pid());
        assertTrue(name, name.contains("java"));
        assertNull(CrashReportHelper.getProcessName(-1));
    }
}
