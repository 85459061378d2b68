package com.lanvebex.portallauncher.webstarter.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Commands are kept until the last one, then run chained in one shell, each parameter quoted; downloads and output. */
class ServicesTest {

  @Test
  void commandsAreChainedAndQuoted(@TempDir Path tmp) {
    // The apostrophe, semicolon, space and dollar sign would end, split or expand an unquoted
    // shell word.
    Path odd = tmp.resolve("it's a; $file");
    // A command that isn't the last is only kept, so it returns true before anything has run.
    assertTrue(Services.executeCommand(new String[] {"touch", odd.toString()}, true, false));
    assertFalse(Files.exists(odd));
    // The last command runs the whole chain, and the name reaches touch as one argument.
    assertTrue(Services.executeCommand(new String[] {"test", "-f", odd.toString()}, true, true));
    assertTrue(Files.exists(odd));

    // the chain stops at the first command that fails
    Path never = tmp.resolve("never");
    Services.executeCommand(new String[] {"false"}, true, false);
    assertFalse(Services.executeCommand(new String[] {"touch", never.toString()}, true, true));
    assertFalse(Files.exists(never));
  }

  @Test
  void downloadThatCannotBeWrittenFails(@TempDir Path tmp) throws Exception {
    Path source = Files.writeString(tmp.resolve("source"), "data");
    // Reading the file URI works, but every write to /dev/full fails on Linux for lack of space.
    assertFalse(Services.downloadHTTP(source.toUri().toString(), new File("/dev/full")));
  }

  @Test
  void endMarkerSplitAcrossReadsIsSeen() {
    // the 32-byte buffer takes 29 x and "end" first, then "end"
    StreamRedirector redirector = new StreamRedirector(
        new ByteArrayInputStream(("x".repeat(29) + "endend").getBytes()), new ByteArrayOutputStream(), "test");
    redirector.run();
    assertTrue(redirector.isFinished());
  }
}
