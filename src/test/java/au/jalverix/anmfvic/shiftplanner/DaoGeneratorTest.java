/*
 * Runs the DAO generator as its own program and checks that it writes every listed entity source,
 * plus DaoMaster and DaoSession, into app/src/main/java below its working directory, with the
 * shift type table named SHIFT_TYPE and holding a qualification code column.
 */
package au.jalverix.anmfvic.shiftplanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DaoGeneratorTest {

    @Rule
    public TemporaryFolder scratch = new TemporaryFolder();

    @Test
    public void writesTheEntityAndDaoClassesIntoTheScratchFolder() throws Exception {
        File out = scratch.newFolder("app", "src", "main", "java");
        // A child JVM with the test's own classpath, started in the scratch root so the output
        // lands in the folder just made; inheritIO sends its output to the test log.
        Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), ShiftPlannerDaoGenerator.class.getName())
                .directory(scratch.getRoot()).inheritIO().start();
        assertEquals(0, run.waitFor());
        File models = new File(out, "au/jalverix/anmfvic/shiftplanner/models");
        for (String name : new String[]{"Shift", "ShiftType", "ShiftIcon", "Feed", "Note", "EventRegistration",
                "MemberStore", "Logging", "EmployerConfig", "DaoMaster", "DaoSession"}) {
            assertTrue(name, new File(models, name + ".java").isFile());
        }
        String dao = new String(Files.readAllBytes(new File(models, "ShiftTypeDao.java").toPath()));
        assertTrue(dao.contains("TABLENAME = \"SHIFT_TYPE\""));
        assertTrue(dao.contains("QualificationCode"));
    }
}
