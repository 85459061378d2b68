// Stand-in for the Java plug-in's sun.plugin.services.ServiceProvider (no browser here runs applets).
// The plug-in stand-in (javaplugin.JavaPlugin) hands over its browser's service when it starts;
// outside it there is no browser, and getService() throws IllegalStateException.
package sun.plugin.services;

public class ServiceProvider {
  private static BrowserService service;

  public static void setService(BrowserService browserService) {
    service = browserService;
  }

  public static BrowserService getService() {
    if (service == null) {
      throw new IllegalStateException("no browser service: the Java plug-in has not started");
    }
    return service;
  }
}
