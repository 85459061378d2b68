/*
 * Checks BasicHttpAuthenticator. Only the Basic scheme, matched regardless of case as "basic"
 * shows, gives a credential. A non-interactive call gives null. An interactive call opens a
 * UserPasswordDialog prefilled with the default user and returns the Base64 of user:password, or
 * null on Cancel. authString runs in supplyAsync so the test thread stays free to drive the
 * dialog.
 */
package com.lanvebex.portalnative.proxy;

import static com.lanvebex.TestSupport.click;
import static com.lanvebex.TestSupport.dialog;
import static com.lanvebex.TestSupport.labels;
import static com.lanvebex.TestSupport.textFields;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/** Basic proxy authentication, asking the user in a dialog. */
class BasicHttpAuthenticatorTest {

  private final BasicHttpAuthenticator auth = new BasicHttpAuthenticator();

  @Test
  void onlyBasicIsSupported() throws Exception {
    assertTrue(auth.schemeSupported("Basic"));
    assertFalse(auth.schemeSupported("NTLM"));
    // An unsupported scheme gives null even when interactive.
    assertNull(auth.authString(new URL("http://proxy.example:3128/"), "NTLM", "corp", true));
  }

  @Test
  void notInteractiveGivesNull() throws Exception {
    assertNull(auth.authString(new URL("http://proxy.example:3128/"), "Basic", "corp", false));
  }

  @Test
  void userAndPasswordFromTheDialog() throws Exception {
    URL proxy = new URL("http://proxy.example:3128/");
    // The default password is empty, so the dialog shows only the user, and the password is typed
    // into the second field.
    auth.setDefaultUserNameAndPassword("user", "");
    CompletableFuture<String> reply = CompletableFuture.supplyAsync(() -> auth.authString(proxy, "basic", "corp", true));
    UserPasswordDialog dialog = dialog(UserPasswordDialog.class);
    assertTrue(labels(dialog).contains("Realm: corp"));
    assertEquals("user", textFields(dialog).get(0).getText());
    EventQueue.invokeAndWait(() -> textFields(dialog).get(1).setText("secret"));
    click(dialog, "OK");
    // Base64 of "user:secret" is dXNlcjpzZWNyZXQ=.
    assertEquals("dXNlcjpzZWNyZXQ=", reply.get());

    reply = CompletableFuture.supplyAsync(() -> auth.authString(proxy, "basic", "corp", true));
    // A new dialog opens for each call; Cancel makes authString return null.
    click(dialog(UserPasswordDialog.class), "Cancel");
    assertNull(reply.get());
  }
}
