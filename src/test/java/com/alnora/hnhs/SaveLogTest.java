/*
 * Tests of MyApp's static log writers and of the crash handler that initApplication installs. Each
 * test reads the written files back from the foot folder with FileUtil.readTxt.
 */
package com.alnora.hnhs;

import com.alnora.hnhs.happytour.download.FileUtil;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaveLogTest {

    @Test
    public void logLinesAreAppendedWithTimeOnlyWhereTheCallSaysSo() throws Exception {
        String path = DefinitionAdv.getFootfolder() + "h5test.log";
        // The file is deleted first so it holds only this test's three lines, which the line count
        // below depends on.
        new File(path).delete();
        MyApp.saveLog("first", "h5test.log");
        MyApp.testSaveLog("second", "h5test.log");
        MyApp.saveLogAbsolute("third", "h5test.log");
        // Three calls give three lines. saveLog and saveLogAbsolute prefix "HH:MM:SS", two spaces,
        // a number and a space, while testSaveLog writes the text bare.
        String[] lines = FileUtil.readTxt(path, "utf8", 0).split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].matches("\\d\\d:\\d\\d:\\d\\d  \\d+ first"));
        assertEquals("second", lines[1]);
        assertTrue(lines[2].matches("\\d\\d:\\d\\d:\\d\\d  \\d+ third"));
    }

    @Test
    public void anUncaughtExceptionIsLoggedAndHandedOnToThePreviousHandler() throws Exception {
        // The default handler is shared by the whole JVM, so the one found here is restored in the
        // finally block.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // This handler is installed before initApplication, so it becomes the previous handler
        // that the application's handler is expected to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            ((MyApp) RuntimeEnvironment.getApplication()).initApplication();
            Throwable crash = new IllegalStateException("crash in a screen");
            // Calls the handler that initApplication just installed. The test expects exactly one
            // hand-off to the earlier handler and the crash message in
            // UncaughtExceptionHandler.txt.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, handedOn.size());
            assertTrue(FileUtil.readTxt(DefinitionAdv.getFootfolder() + "UncaughtExceptionHandler.txt", "utf8", 0)
                    .contains("crash in a screen"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
