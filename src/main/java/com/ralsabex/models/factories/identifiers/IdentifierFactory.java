/*
 * Turns a free-form string into an identifier of kind Siret, TVA or Siren. After formatting
 * characters are removed, it scans for 14-digit runs, then two letters followed by 11 digits, then
 * 9-digit runs, and returns the first match that one of the three factories validates. Each kind
 * has a lazily created singleton factory that caches identifiers by exact string, whether they are
 * valid or not. Siret and TVA validity both depend on their 9-character Siren part being valid, so
 * checking them also fills the Siren cache. onDestroy clears all three caches and drops the
 * singletons.
 */
package com.ralsabex.models.factories.identifiers;

import com.ralsabex.core.Util;
import com.ralsabex.interfaces.IIdentifier;
import com.ralsabex.interfaces.IIdentifierFactory;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class IdentifierFactory {

    /**
     * The pattern order gives longer forms priority, so a valid 14-digit run is returned whole
     * even though its first nine digits would also match the 9-digit pattern. Matches do not
     * overlap; for example, a 20-digit run yields one 14-digit candidate at its start, and two
     * 9-digit candidates at offsets 0 and 9.
     */
    public static IIdentifier getIdentifierFromString(String _identifier) {
        _identifier = Util.getInstance().removeFormattingCharacters(_identifier);

        Pattern pattern = Pattern.compile("[0-9]{14}");
        Matcher matcher = pattern.matcher(_identifier);

        while (matcher.find()) {
            // Each candidate is handed to the first factory that validates it, so the result is
            // that kind's cached instance.
            IIdentifier identifier = getIdentifierFactory(matcher.group()).getIdentifier(matcher.group());
            if (identifier.getState() == IIdentifier.STATE_VALID) {
                return identifier;
            }
        }

        // This is the 13-character shape that the TVA check accepts, with the two letters compared
        // to "FR" case-insensitively.
        pattern = Pattern.compile("[a-zA-Z]{2}[0-9]{11}");
        matcher = pattern.matcher(_identifier);

        while (matcher.find()) {
            IIdentifier identifier = getIdentifierFactory(matcher.group()).getIdentifier(matcher.group());
            if (identifier.getState() == IIdentifier.STATE_VALID) {
                return identifier;
            }
        }

        pattern = Pattern.compile("[0-9]{9}");
        matcher = pattern.matcher(_identifier);

        while (matcher.find()) {
            IIdentifier identifier = getIdentifierFactory(matcher.group()).getIdentifier(matcher.group());
            if (identifier.getState() == IIdentifier.STATE_VALID) {
                return identifier;
            }
        }

        // Returned when no candidate in any pass validates.
        return null;
    }

    /**
     * Tries Siret, then TVA, then Siren, and returns the first factory that validates the string.
     * Each attempt caches an identifier in that factory's map. For example, a 9-digit string that
     * passes Luhn fails the Siret and TVA length checks and selects Siren.
     */
    private static IIdentifierFactory getIdentifierFactory(String _path) {
        IIdentifier identifier = SiretIdentifierFactory.getInstance().getIdentifier(_path);
        if (identifier.getState() == IIdentifier.STATE_VALID) {
            return SiretIdentifierFactory.getInstance();
        }
        identifier = TVAIdentifierFactory.getInstance().getIdentifier(_path);
        if (identifier.getState() == IIdentifier.STATE_VALID) {
            return TVAIdentifierFactory.getInstance();
        }
        identifier = SirenIdentifierFactory.getInstance().getIdentifier(_path);
        if (identifier.getState() == IIdentifier.STATE_VALID) {
            return SirenIdentifierFactory.getInstance();
        }

        // Nothing validated, so the identifier this factory returns is invalid and the caller
        // moves on to the next candidate.
        return SiretIdentifierFactory.getInstance();
    }

    /**
     * The next getInstance call on any kind then builds a fresh, empty factory.
     */
    public static void onDestroy() {
        SiretIdentifierFactory.getInstance().onDestroy();
        TVAIdentifierFactory.getInstance().onDestroy();
        SirenIdentifierFactory.getInstance().onDestroy();
    }

    private static class SiretIdentifierFactory implements IIdentifierFactory {

        private static SiretIdentifierFactory INSTANCE;

        /**
         * Keyed by the exact string passed in; invalid values are cached too.
         */
        private HashMap<String, IIdentifier> identifiers = new HashMap<>();

        private static SiretIdentifierFactory getInstance() {
            if (INSTANCE == null)
                INSTANCE = new SiretIdentifierFactory();
            return INSTANCE;
        }

        @Override
        public IIdentifier getIdentifier(String _value) {
            // Returns the instance first stored for this string, so equal strings share one
            // identifier object.
            identifiers.putIfAbsent(_value, new SiretIdentifier(_value));
            return identifiers.get(_value);
        }

        @Override
        public void onDestroy() {
            identifiers.clear();
            INSTANCE = null;
        }

        private static class SiretIdentifier implements IIdentifier {

            private String value;

            // 1 when valid, 3 otherwise
            private int state;

            /**
             * Valid only when the value has exactly 14 characters, passes the Luhn check as a
             * whole, and its first nine characters form a valid Siren; failing any step sets state
             * 3.
             */
            private SiretIdentifier(String _value) {
                state = 0;
                this.value = _value;
                if (_value.length() != 14) {
                    state = 3;
                } else {
                    if (Util.getInstance().checkLuhn(_value)) {
                        IIdentifier identifier = SirenIdentifierFactory.getInstance().getIdentifier(getSirenPart());
                        if (identifier.getState() == IIdentifier.STATE_VALID) {
                            state = 1;
                        } else {
                            state = 3;
                        }
                    } else {
                        state = 3;
                    }
                }
            }

            @Override
            public String getSirenPart() {
                // Safe to call during construction because it is reached only after the length has
                // been checked to be 14.
                return getValue().substring(0, 9);
            }

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public int getState() {
                return state;
            }

            @Override
            public int getPrecision() {
                // Among these classes, precision is 1 for Siren, 2 for Siret and 3 for TVA.
                return 2;
            }
        }

    }

    private static class TVAIdentifierFactory implements IIdentifierFactory {

        private static TVAIdentifierFactory INSTANCE;

        private HashMap<String, IIdentifier> identifiers = new HashMap<>();

        private static TVAIdentifierFactory getInstance() {
            if (INSTANCE == null)
                INSTANCE = new TVAIdentifierFactory();
            return INSTANCE;
        }

        @Override
        public IIdentifier getIdentifier(String _value) {
            identifiers.putIfAbsent(_value, new TVAIdentifier(_value));
            return identifiers.get(_value);
        }

        @Override
        public void onDestroy() {
            identifiers.clear();
            INSTANCE = null;
        }

        private static class TVAIdentifier implements IIdentifier {

            private String value;

            // 1 when valid, 3 otherwise
            private int state;

            /**
             * Valid only when the value has 13 characters, starts with "FR" ignoring case, its
             * last nine characters form a valid Siren, and the characters at indexes 2 and 3 equal
             * getTvaPrefix(). For example, "FR" plus two key characters plus nine digits makes 13.
             */
            private TVAIdentifier(String _value) {
                state = 0;
                this.value = _value;
                if (_value.length() != 13) {
                    state = 3;
                } else {
                    if (_value.substring(0, 2).toUpperCase().equals("FR")) {
                        IIdentifier identifier = SirenIdentifierFactory.getInstance().getIdentifier(getSirenPart());
                        if (identifier.getState() == IIdentifier.STATE_VALID) {
                            if (getTvaPrefix().equals(_value.substring(2, 4))) {
                                state = 1;
                            } else {
                                state = 3;
                            }
                        } else {
                            state = 3;
                        }
                    } else {
                        state = 3;
                    }
                }
            }

            @Override
            public String getSirenPart() {
                // Skips the two letters and the two key characters.
                return getValue().substring(4, 13);
            }

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public int getState() {
                return state;
            }

            @Override
            public int getPrecision() {
                return 3;
            }
        }

    }

    private static class SirenIdentifierFactory implements IIdentifierFactory {

        private static SirenIdentifierFactory INSTANCE;

        private HashMap<String, IIdentifier> identifiers = new HashMap<>();

        private static SirenIdentifierFactory getInstance() {
            if (INSTANCE == null)
                INSTANCE = new SirenIdentifierFactory();
            return INSTANCE;
        }

        @Override
        public IIdentifier getIdentifier(String _value) {
            identifiers.putIfAbsent(_value, new SirenIdentifier(_value));
            return identifiers.get(_value);
        }

        @Override
        public void onDestroy() {
            identifiers.clear();
            INSTANCE = null;
        }

        private static class SirenIdentifier implements IIdentifier {

            private String value;

            // 1 when valid, 3 otherwise
            private int state;

            /**
             * Valid when the value has exactly 9 characters and passes the Luhn check; otherwise
             * the state is 3.
             */
            private SirenIdentifier(String _value) {
                state = 0;
                this.value = _value;
                if (_value.length() != 9) {
                    state = 3;
                } else {
                    if (Util.getInstance().checkLuhn(_value)) {
                        state = 1;
                    } else {
                        state = 3;
                    }
                }
            }

            @Override
            public String getSirenPart() {
                // A Siren is its own Siren part, which lets the other kinds and this one be
                // treated alike.
                return getValue();
            }

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public int getState() {
                return state;
            }

            @Override
            public int getPrecision() {
                return 1;
            }
        }
    }
}
