/*
 * Runs AtrsLog's main in its own JVM, with standard output and standard error sent to separate
 * temp files. It checks that exactly one line reaches each stream: the INFO logger's line on
 * standard output and the DETAIL logger's line on standard error.
 */
package jp.drarito.atrs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** AtrsLog main, routed by logback.xml */
public class AtrsLogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainWritesOneLineToEachLogger() throws Exception {
        File out = tmp.newFile();
        File err = tmp.newFile();
        Process process = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), AtrsLog.class.getName())
                .redirectOutput(out).redirectError(err).start();
        // A zero exit status shows that main ran to its end without an uncaught exception.
        assertEquals(0, process.waitFor());

        String info = new String(Files.readAllBytes(out.toPath()), Charset.defaultCharset());
        String detail = new String(Files.readAllBytes(err.toPath()), Charset.defaultCharset());
        // A single line that ends in a newline splits into one element, so a count of 1 shows that
        // no other logger wrote to the same stream; the captured text serves as the failure
        // message.
        assertEquals(info, 1, info.split("\n").length);
        assertTrue(info, info.contains("[INFO] INFO  INFOに出力します。"));
        assertEquals(detail, 1, detail.split("\n").length);
        assertTrue(detail, detail.contains("[DETAIL] INFO  ROOT DETAILに出力します。"));
    }
}
