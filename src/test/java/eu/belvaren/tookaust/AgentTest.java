/*
 * Checks that the Agent entry points make the process's real working directory follow the user.dir
 * system property, and that a missing directory is reported on stdout and left alone. Each test
 * sets user.dir, calls premain or agentmain with null, then compares the kernel's view of the
 * directory.
 */
package eu.belvaren.tookaust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AgentTest {

  @Rule
  public TemporaryFolder ajutine = new TemporaryFolder();

  /**
   * Read once per test instance, before any test changes the property, so taasta can restore it.
   */
  private final String algne = System.getProperty("user.dir");

  @After
  public void taasta() {
    System.setProperty("user.dir", algne);
  }

  /** Protsessi tegelik töökaust: File ja Path lahendavad {@code user.dir} järgi. */
  private static Path tegelik() throws IOException {
    // Relies on the Linux procfs link, which the kernel resolves to an absolute real path.
    return Files.readSymbolicLink(Paths.get("/proc/self/cwd"));
  }

  @Test
  public void premainVahetabTookausta() throws IOException {
    // The name holds a space and a non-ASCII letter.
    File kaust = ajutine.newFolder("töö kaust");
    System.setProperty("user.dir", kaust.getPath());
    Agent.premain(null);
    // toRealPath resolves symlinks in the temp path so it can equal the link target.
    assertEquals(kaust.toPath().toRealPath(), tegelik());
  }

  @Test
  public void agentmainJatabPuuduvaKaustaVahele() throws IOException {
    Path enne = tegelik();
    String puudu = new File(ajutine.getRoot(), "puudub").getPath();
    System.setProperty("user.dir", puudu);
    PrintStream valjund = System.out;
    ByteArrayOutputStream puhver = new ByteArrayOutputStream();
    // Uses UTF-8 so the ö in the expected message decodes back intact.
    System.setOut(new PrintStream(puhver, true, "UTF-8"));
    try {
      Agent.agentmain(null);
    } finally {
      System.setOut(valjund);
    }
    assertTrue(puhver.toString("UTF-8").contains("töökaust puudub: " + puudu));
    // The working directory must not have moved.
    assertEquals(enne, tegelik());
  }
}
