package it.misator.we.servlet.handler;

import it.misator.utils.Settings;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
     * Oggetto: LocaleHandler.java <BR>
     * Descrizione: Handler che controlla il Locale da assegnare all'utente.
     * <BR>
     */

public class LocaleHandler {

    private Locale defaultLocale;

    /**
     * Legge dalla configurazione il locale di default da
     * usare per i messaggi interni.
     */
    public LocaleHandler() {
        defaultLocale = getLocaleFromString(Settings.get("main.language"));
        if (getLogger().isDebugEnabled())
            getLogger().debug("Default Locale = " + (defaultLocale != null ? defaultLocale.getCountry() : null));
    }

    /**
     * Restituisce il defaultLocale
     *
     * @return defaultLocale
     */
    public Locale getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * Memorizza il locale in sessione.
     *
     * @param request richiesta.
     * @param locale  valore del locale.
     */
    private void store(Locale locale, HttpServletRequest request) {

        String locLog = "";
        Locale storedLocale = locale;
        if (locale == null) {
            if (defaultLocale == null) {
                locLog = " presente nell'header della richiesta";
                storedLocale = request.getLocale();
            } else {
                locLog = " di default";
                storedLocale = defaultLocale;
            }
        }

        if (getLogger().isDebugEnabled())
            getLogger().debug("[store] salvo il locale" + locLog + ": " + storedLocale.toString());

        request.getSession().setAttribute("locale", storedLocale);
    }

    /**
     * Restituisce <code>false</code> nel caso in cui non ci sia stato un cambiamento rispetto al locale in sessione,
     * altrimenti restituisce <code>true</code>.
     *
     * @param request richiesta.
     * @return condizione del cambiamento del locale richiesto dall'utente.
     */
    public boolean check(HttpServletRequest request) {

        boolean changeLocale = false;
        Locale oldLocale = getLocale(request);
        String requestlocale = request.getParameter("language");

        // Se è stato richiesto il cambio di lingua oppure se non c'è locale in sessione
        if (requestlocale != null || oldLocale == null) {
            if (getLogger().isDebugEnabled())
                getLogger().debug("[check] cambia il locale con: "+requestlocale);

            // Cambio della lingua
            Locale localeRequested = getLocaleFromString(requestlocale);
            store(localeRequested, request);

            // Controllo se il locale è cambiato
            Locale newLocale = getLocale(request);

            if (newLocale == null)
                store(new Locale("it","IT"),request);

            changeLocale = (oldLocale == null || (!newLocale.getCountry().equals(oldLocale.getCountry()) || (!newLocale.getLanguage().equals(oldLocale.getLanguage())) || !newLocale.getVariant().equals(oldLocale.getVariant())));
        }

        return changeLocale;
    }

    /**
     * Restituisce il Locale corrente.
     *
     * @param request richiesta.
     * @return locale in sessione, oppure <code>null</code> se assente.
     */
    public static Locale getLocale(HttpServletRequest request) {
        return (Locale) request.getSession().getAttribute("locale");
    }

    /**
     * Restituisce il Locale dalla stringa in input.
     *
     * @param localeString stringa del locale richiesto.
     * @return locale presente dentro la stringa richiesta.
     */
    public static Locale getLocaleFromString(String localeString) {
        if (localeString == null || localeString.length() == 0) {
            return null;
        }

        if (localeString.toLowerCase().equals("default")) {
            return Locale.getDefault();
        }

        // Lingua
        int languageIndex = localeString.indexOf('_');
        if (languageIndex == -1) {
            return new Locale(localeString);
        }
        String language = localeString.substring(0, languageIndex);

        // Nazione
        int countryIndex = localeString.indexOf('_', languageIndex + 1);
        String country = null;
        if (countryIndex == -1) {
            if (localeString.length() <= languageIndex) {
                return null;
            }
            country = localeString.substring(languageIndex + 1, localeString.length());
        }

        // Varianti locale
        String variant = null;
        if (countryIndex > -1) {
            country = localeString.substring(languageIndex + 1, countryIndex);
            if (localeString.length() > countryIndex) {
                variant = localeString.substring(countryIndex + 1);
            }
        }
        if (variant != null) {
            return new Locale(language, country, variant);
        } else {
            return new Locale(language, country);
        }
    }

    /**
     * Restituisce il logger
     *
     * @return logger
     */
    private static Log getLogger() {
        return LogFactory.getLog("it.misator.we.servlet.handler.LocaleHandler");
    }
}
