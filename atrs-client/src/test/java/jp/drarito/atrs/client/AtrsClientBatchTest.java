/*
 * Starts AtrsClientBatch in a separate JVM, using this test's Java executable and class path, so
 * the exit status of a whole process can be checked.
 */
package jp.drarito.atrs.client;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** a run with no command or an unknown command ends with exit 9 */
public class AtrsClientBatchTest {

  static int runBatch(String... args) throws Exception {
    List<String> command = new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), AtrsClientBatch.class.getName()));
    command.addAll(Arrays.asList(args));
    // inheritIO sends the child's output to this console, and waitFor blocks until the child ends
    // and returns its exit status.
    return new ProcessBuilder(command).inheritIO().start().waitFor();
  }

  @Test
  public void noCommandOrAnUnknownCommandEndsWithExit9() throws Exception {
    assertEquals(9, runBatch());
    // An unknown command name gives the same status 9 as no arguments, even when a -resultFile
    // option is present.
    assertEquals(9, runBatch("uploadSomething", "-resultFile", "r.json"));
  }
}
