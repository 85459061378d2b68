package com.lanvebex.portallauncher.webstarter.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Commands are kept until the last one, then run chained in one shell, each parameter quoted. */
class ServicesTest {

  @Test
  void commandsAreChainedAndQuoted(@TempDir Path tmp) {
    Path odd = tmp.resolve("it's a; $file");
    assertTrue(Services.executeCommand(new String[] {"touch", odd.toString()}, true, false));
    assertFalse(Files.exists(odd));
    assertTrue(Services.executeCommand(new String[] {"test", "-f", odd.toString()}, true, true));
    assertTrue(Files.exists(odd));

    // the chain stops at the first command that fails
    Path never = tmp.resolve("never");
    Services.executeCommand(new String[] {"false"}, true, false);
    assertFalse(Services.executeCommand(new String[] {"touch", never.toString()}, true, true));
    assertFalse(Files.exists(never));
  }
}
