/*
 * Loads the "lang" resource bundle for one locale into a key-to-text map; constructing it also
 * saves the locale in settings and sets the JVM default locale. getString returns the translation,
 * or the key itself when there is none. I18nReset replaces the static instance, so code holding
 * the old instance keeps the old translations; only callers of getInstance see the switch.
 */
package com.ralsabex.core;

import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.models.Agent;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

public class I18n {

    /**
     * Not final because I18nReset swaps it for a new instance.
     */
    private static I18n INSTANCE = new I18n();
    private final HashMap<String, String> translations;
    private final HashSet<String> locales;

    private I18n() {
        this(Settings.getInstance().getString("LOCALE", "fr"));
    }

    private I18n(String locale) {
        // The set of selectable locales depends on the application type.
        if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
            locales = new HashSet<>(Arrays.asList("fr", "en"));
        } else {
            locales = new HashSet<>(Arrays.asList("fr", "en", "nl"));
        }

        AppLogger.getInstance().log(this, "construct");
        // Constructing an instance persists the locale, so a reset also changes the stored
        // setting.
        Settings.getInstance().setString("LOCALE", locale);
        Locale.setDefault(new Locale(locale));
        translations = new HashMap<>();
        final ResourceBundle rb = ResourceBundle.getBundle("lang", new Locale(locale));

        final Enumeration<String> enums = rb.getKeys();
        while (enums.hasMoreElements()) {
            final String key = enums.nextElement();
            // Keys pass through toUTF8 too, so lookups match the converted form of each key.
            translations.put(Util.getInstance().toUTF8(key), Util.getInstance().toUTF8(rb.getString(key)));
        }
    }

    public static I18n getInstance() {
        return INSTANCE;
    }

    public HashSet<String> getLocales() {
        return locales;
    }

    /**
     * Every supported locale except the one currently stored in settings (defaulting to fr).
     */
    HashSet<String> getOthersLocales() {
        final String localeSelected = Settings.getInstance().getString("LOCALE", "fr");
        return locales.stream().filter(_locale -> !_locale.equals(localeSelected)).collect(Collectors.toCollection(HashSet::new));
    }

    /**
     * Unknown codes get the French label.
     */
    public String getLocaleAsString(final String locale) {
        switch (locale) {
            case "fr":
                return getString("Français");
            case "en":
                return getString("Anglais");
            case "nl":
                return getString("Néerlandais");
        }
        return getString("Français");
    }


    public void I18nReset(final String locale) {
        INSTANCE = new I18n(locale);
    }

    /**
     * Switches locally first, then sends the change to the server as an asynchronous PATCH; a
     * routing failure is only logged and the local switch stays in place.
     */
    public void I18nReset(final INotifiable iNotifiable, final Agent agent, final String locale) {
        INSTANCE = new I18n(locale);

        final HashMap<String, Object> params = new HashMap<>();
        params.put("userId", agent.getProfile().getUserId());
        params.put("lang", locale);
        try {
            WebServiceFactory.getInstance().getWebService(iNotifiable, Routing.getRoute("SWITCH_LANGUAGE",
                    agent,
                    params)).send("patch", "ASYNC");
        } catch (RoutingException e) {
            AppLogger.getInstance().logException(this, e);
        }

    }

    public String getString(String key) {
        if (this.isTranslated(key)) {
            return translations.get(key);
        }
        return key;
    }

    /**
     * An untranslated key is used as the format itself, e.g. getString("%d files", 3) gives "3
     * files".
     */
    public String getString(String key, final Object... args) {
        if (this.isTranslated(key)) {
            return String.format(translations.get(key), args);
        }
        return String.format(key, args);
    }

    public boolean isTranslated(String key) {
        return translations.containsKey(key);
    }
}
