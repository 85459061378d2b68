package com.lanvebex.portalnative.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The proxy configuration of the Java plug-in or of the Microsoft VM's registry, stored for the Portal. */
class ProxyConfigurationTest {

  private static final String SETTINGS = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\";
  private static final String[] KEYS = {"javaplugin.proxy.usebrowsersettings", "javaplugin.proxy.config.type",
      "javaplugin.proxy.config.list", "javaplugin.proxy.config.bypass", "javaplugin.proxy.auto.url",
      SETTINGS + "AutoConfigURL", SETTINGS + "ProxyEnable", "http.proxyHost", "http.proxyPort",
      "com.ms.net.proxyBypassList"};

  @AfterEach
  void clear() {
    for (String key : KEYS) {
      System.clearProperty(key);
    }
  }

  private static Properties stored(ProxyConfiguration conf) {
    conf.init();
    Properties params = new Properties();
    conf.store(params);
    return params;
  }

  @Test
  void userDefinedPluginSettings() {
    System.setProperty("javaplugin.proxy.usebrowsersettings", "false");
    System.setProperty("javaplugin.proxy.config.type", "manual");
    System.setProperty("javaplugin.proxy.config.list", "all.example:3128;https=secure.example:8443;ftp=files.example");
    System.setProperty("javaplugin.proxy.config.bypass", "localhost, .intra.example");
    System.setProperty("javaplugin.proxy.auto.url", " http://localhost/proxy.pac ");
    Properties params = stored(new SUNAppletProxyConfiguration());
    assertEquals("all.example", params.get("http.proxyHost"));
    assertEquals("3128", params.get("http.proxyPort"));
    assertEquals("secure.example", params.get("https.proxyHost"));
    assertEquals("8443", params.get("https.proxyPort"));
    assertEquals("files.example", params.get("ftp.proxyHost"));
    assertEquals("80", params.get("ftp.proxyPort"));
    assertEquals("localhost|.intra.example", params.get("http.nonProxyHosts"));
    assertEquals("http://localhost/proxy.pac", params.get("javaplugin.proxy.auto.url"));
  }

  @Test
  void olderPluginSettingsWhenTheBrowserServiceIsMissing() {
    assertSame(SUNAppletProxyConfiguration.class, ProxyConfiguration.getInstance().getClass());
    System.setProperty("javaplugin.proxy.config.type", "manual");
    System.setProperty("javaplugin.proxy.config.list", "http=web.example:8080");
    System.setProperty("javaplugin.proxy.auto.url", "http://localhost/ignored.pac");
    Properties params = stored(new SUNAppletProxyConfiguration());
    assertEquals("web.example", params.get("http.proxyHost"));
    assertEquals("8080", params.get("http.proxyPort"));
    assertFalse(params.containsKey("https.proxyHost"));
    assertFalse(params.containsKey("javaplugin.proxy.auto.url"));
  }

  @Test
  void registrySettings() {
    System.setProperty(SETTINGS + "AutoConfigURL", "http://localhost/proxy.pac");
    System.setProperty("http.proxyHost", "web.example");
    System.setProperty("http.proxyPort", "8080");
    System.setProperty("com.ms.net.proxyBypassList", "localhost; *.intra.example");
    Properties automatic = stored(new IEProxyConfiguration());
    assertEquals("http://localhost/proxy.pac", automatic.get("javaplugin.proxy.auto.url"));
    assertFalse(automatic.containsKey("http.proxyHost"));

    System.setProperty(SETTINGS + "ProxyEnable", "\u0001");
    Properties manual = stored(new IEProxyConfiguration());
    assertEquals("web.example", manual.get("http.proxyHost"));
    assertEquals("8080", manual.get("http.proxyPort"));
    assertEquals("localhost|*.intra.example", manual.get("http.nonProxyHosts"));
  }
}
