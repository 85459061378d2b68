/*
 * Loads the message and widget text tables from locale-specific properties files below the applet
 * code base, and looks strings up by key. Call initialize once before lookups. Until then, or when
 * a file could not be loaded, every getter returns the key itself, so callers still get a non-null
 * string.
 */
package com.lanvebex.portallauncher.webstarter.util;

import java.applet.Applet;
import java.util.Properties;

/**
 * Store and give all messages internationalized (Taken from localized properties file at the init)
 **/
public class Language
{
    private static Language singleton = null;

    // Original creator
    private Applet fatherApplet;

    private Properties messages;
    private Properties widgetStrings;
    private String codebase;
    private String locale;
    
    public static void initialize(Applet fatherApplet, String codeBase, String locale)
    {
        // initialize fills the shared instance. The locale falls back to "en" when null. For
        // example, code base "base" and locale "fr" load
        // "base/java/WebstarterMessages_fr.properties" and
        // "base/java/WebstarterWidgets_fr.properties".
        Language.getInstance().fatherApplet = fatherApplet;
        Language.getInstance().codebase = codeBase;
        Language.getInstance().locale = (locale == null) ? "en" : locale;

        // Load messages static file
        String propertyURL = codeBase + "/java/" + "WebstarterMessages_" + Language.getInstance().locale + ".properties";

        Language.getInstance().messages = Services.getPropertiesFromURL(propertyURL);

        // Load GUI static file
        propertyURL = codeBase + "/java/" + "WebstarterWidgets_" + Language.getInstance().locale + ".properties";

        Language.getInstance().widgetStrings = Services.getPropertiesFromURL(propertyURL);
    }
    
    public static Language getInstance()
    {
        // The instance is created on first use, so getters called before initialize work and
        // return their keys.
        if (singleton == null)
            singleton = new Language();
            
        return singleton;
    }
    
    public String getMessage(String key)
    {
        if (messages == null)
            return key;
        String s = messages.getProperty(key);
        if (s == null)
            return key;
        return s;
    }

    public String getMessageParam(String key, String param)
    {
        if (messages == null)
            return key;

        String s = messages.getProperty(key);
        if (s == null)
            return key;
            
        // Only the first "%1" is replaced; for example "Copying %1 files" with "3" gives "Copying
        // 3 files", and a second "%1" stays in the text.
        int index = s.indexOf("%1");

        if (index < 0)
            return s;

        return s.substring(0, index) + param + s.substring(index + 2);
    }

    public String getWidgetString(String key)
    {
        if (widgetStrings == null)
            return key;
        String s = widgetStrings.getProperty(key);
        if (s == null)
            return key;

        return s;
    }
}
