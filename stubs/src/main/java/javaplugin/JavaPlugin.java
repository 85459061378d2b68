// Stand-in for the browser's Java plug-in (no browser here runs applets).
// It puts the WebStarter applet in a Frame, plays AppletStub and AppletContext for it,
// hands over the browser's service (its proxy settings, see sun.plugin.net.proxy.BrowserProxyInfo),
// calls init() then start(), prints each URL the applet asks to show,
// and on closing the window calls stop(), destroy() and exits.
//   java javaplugin.JavaPlugin CODEBASE_FOLDER [name=value ...]
// The codebase (and document base) is the folder, as a file: URL; name=value are the applet parameters.
// Only the members that WebStarter calls do anything.
package javaplugin;

import com.lanvebex.portallauncher.webstarter.WebStarter;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import sun.plugin.services.BrowserService;
import sun.plugin.services.ServiceProvider;

public class JavaPlugin extends Frame implements AppletStub, AppletContext {

  private final Applet applet;
  private final URL codeBase;
  private final Hashtable parameters = new Hashtable();

  /** the URLs the applet asked to show, in order */
  public final Vector documents = new Vector();

  public JavaPlugin(String[] args) throws MalformedURLException {
    super("Java plug-in");
    codeBase = new File(args[0]).getAbsoluteFile().toURI().toURL();
    for (int i = 1; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    ServiceProvider.setService(new BrowserService());
    applet = new WebStarter();
    applet.setStub(this);
    add(applet);
    setSize(640, 480);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        dispose();
        System.exit(0);
      }
    });
    setVisible(true);
    applet.init();
    applet.start();
    validate();
  }

  public static void main(String[] args) throws MalformedURLException {
    new JavaPlugin(args);
  }

  public boolean isActive() {
    return true;
  }

  public URL getDocumentBase() {
    return codeBase;
  }

  public URL getCodeBase() {
    return codeBase;
  }

  public String getParameter(String name) {
    return (String) parameters.get(name);
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public void appletResize(int width, int height) {
  }

  public AudioClip getAudioClip(URL url) {
    return null;
  }

  public Image getImage(URL url) {
    return null;
  }

  public Applet getApplet(String name) {
    return null;
  }

  public Enumeration<Applet> getApplets() {
    return null;
  }

  public void showDocument(URL url) {
    showDocument(url, null);
  }

  public void showDocument(URL url, String target) {
    System.out.println("showDocument: " + url + (target == null ? "" : " (target: " + target + ")"));
    documents.addElement(url.toString());
  }

  public void showStatus(String status) {
  }

  public void setStream(String key, InputStream stream) {
  }

  public InputStream getStream(String key) {
    return null;
  }

  public Iterator<String> getStreamKeys() {
    return null;
  }
}
