package com.lanvebex;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Helpers of the tests: the site stand-in, ports, and a user who answers the AWT windows. */
public final class TestSupport {

  /**
   * Static helpers only.
   */
  private TestSupport() {
  }

  /** Copies stubs/site into dir; returns the codebase folder, dir/webstarter. */
  public static Path copySite(Path dir) throws IOException {
    // Later steps write under user.home; createDirectories does nothing if it already exists.
    Files.createDirectories(Path.of(System.getProperty("user.home")));
    Path from = Path.of("stubs/site");
    try (Stream<Path> files = Files.walk(from)) {
      // Files.walk lists a directory before its contents, so each folder exists before files are
      // copied into it.
      for (Path f : (Iterable<Path>) files::iterator) {
        // Resolved as a string so the relative path also works if dir is on another file system.
        Path to = dir.resolve(from.relativize(f).toString());
        if (Files.isDirectory(f)) {
          Files.createDirectories(to);
        } else {
          Files.copy(f, to);
        }
      }
    }
    return dir.resolve("webstarter");
  }

  public static int freePort() throws IOException {
    // Port 0 lets the OS pick a port. The socket closes on return, so the port is only free at
    // that moment, not reserved.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  public static Properties load(Path file) throws IOException {
    Properties p = new Properties();
    try (InputStream in = Files.newInputStream(file)) {
      p.load(in);
    }
    return p;
  }

  public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
    // 600 tries × 100 ms gives a limit of about 60 seconds.
    for (int i = 0; i < 600; i++) {
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("timed out waiting for " + what);
  }

  /** Accepts a call-back on the start-up port as a Portal makes it and sends it the URLs; returns nothing. */
  public static void acceptCallBack(ServerSocket startup, String... urls) throws IOException {
    // accept throws SocketTimeoutException after 60 s with no caller.
    startup.setSoTimeout(60000);
    try (Socket s = startup.accept(); DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
      out.writeInt(urls.length);
      for (String url : urls) {
        out.writeUTF(url);
      }
    }
  }

  /** Accepts one URL list as SendURL writes it. */
  public static List<String> receiveURLs(ServerSocket server) throws IOException {
    server.setSoTimeout(60000);
    try (Socket s = server.accept(); DataInputStream in = new DataInputStream(s.getInputStream())) {
      List<String> urls = new ArrayList<>();
      // A count of zero or less gives an empty list.
      for (int n = in.readInt(); n > 0; n--) {
        urls.add(in.readUTF());
      }
      return urls;
    }
  }

  /** Waits for a shown dialog of that class. */
  public static <T extends Dialog> T dialog(Class<T> type) throws InterruptedException {
    // A one-element array so the lambda can hand the window back.
    Object[] found = new Object[1];
    waitFor(type.getSimpleName(), () -> {
      for (Window w : Window.getWindows()) {
        // Window.getWindows also returns hidden windows, so only showing ones count.
        if (type.isInstance(w) && w.isShowing()) {
          found[0] = w;
          return true;
        }
      }
      return false;
    });
    return type.cast(found[0]);
  }

  /** The texts of the labels in c, in order, joined with new lines. */
  public static String labels(Container c) {
    StringBuilder sb = new StringBuilder();
    for (Component child : c.getComponents()) {
      if (child instanceof Label) {
        sb.append(((Label) child).getText()).append('\n');
      } else if (child instanceof Container) {
        sb.append(labels((Container) child));
      }
    }
    return sb.toString();
  }

  /** Waits for c to show a label with that text. */
  public static void waitForLabel(Container c, String text) throws InterruptedException {
    // Matching text + "\n" means a label must end with text; it can still be the tail of a longer
    // label.
    waitFor("label [" + text + "]", () -> labels(c).contains(text + "\n"));
  }

  public static List<TextField> textFields(Container c) {
    List<TextField> fields = new ArrayList<>();
    for (Component child : c.getComponents()) {
      if (child instanceof TextField) {
        fields.add((TextField) child);
      } else if (child instanceof Container) {
        fields.addAll(textFields((Container) child));
      }
    }
    return fields;
  }

  /** Clicks, on the event thread, the enabled button with that label (or name). */
  public static void click(Container c, String label) {
    Button b = button(c, label);
    if (b == null) {
      throw new AssertionError("no button [" + label + "] in " + labels(c));
    }
    // invokeLater returns before the action runs, so callers wait for its effect.
    EventQueue.invokeLater(() -> b.dispatchEvent(
        new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand())));
  }

  private static Button button(Container c, String label) {
    for (Component child : c.getComponents()) {
      if (child instanceof Button && child.isEnabled()
          && (label.equals(((Button) child).getLabel()) || label.equals(child.getName()))) {
        return (Button) child;
      }
      if (child instanceof Container) {
        Button b = button((Container) child, label);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }

  /** Waits for a dialog of that class, clicks its button and returns the texts of its labels. */
  public static String answer(Class<? extends Dialog> type, String button) throws InterruptedException {
    Dialog d = dialog(type);
    // Labels are read before the click, while the dialog is still showing.
    String text = labels(d);
    click(d, button);
    waitFor("the dialog to close", () -> !d.isShowing());
    return text;
  }

  /**
   * Turns IOException into an unchecked one so callers need not declare it.
   */
  public static void write(Path file, String text) {
    try {
      Files.createDirectories(file.getParent());
      Files.writeString(file, text);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
