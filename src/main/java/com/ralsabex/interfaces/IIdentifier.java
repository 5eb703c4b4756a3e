/*
 * Models a French business identifier at SIREN, SIRET or TVA precision with a validation state,
 * and derives related identifiers from its SIREN part through IdentifierFactory. The TVA key is
 * computed from the SIREN digits, and equals compares identifiers of different precisions by
 * reducing both sides to a common form.
 */
package com.ralsabex.interfaces;

import com.ralsabex.models.factories.identifiers.IdentifierFactory;

/**
 * This interface is for implement identifier by country (FR) :
 * 	States :
 *  <ul>
 * 		<li>{@link #STATE_VALID} </li>
 * 		<li>{@link #STATE_UNCHECK} </li>
 * 		<li>{@link #STATE_INVALID} </li>
 * </ul>
 *
 */
public interface IIdentifier {

    public static final int STATE_VALID = 1;
    public static final int STATE_INVALID = 3;
    public static final int STATE_UNCHECK = 0;

    public static final int SIREN_PRECISION = 1;
    public static final int SIRET_PRECISION = 2;
    public static final int TVA_PRECISION = 3;
    public static final String COUNTRY_FR = "FR";

    /**
     * Return the business identifer like (SIREN/SIRET/TVA FR code).
     * @return the identifier value
     */
    String getValue();

    /**
     * Return the validation state of the identifier.
     *
     * @return one of {@link #STATE_VALID}, {@link #STATE_UNCHECK} or {@link #STATE_INVALID}
     */
    public int getState();


    public int getPrecision();

    default public IIdentifier getTvaIdentifier() {
        // Concatenates "FR", the two-digit key and the SIREN part, e.g. "FR32123456789", and
        // parses it back through the factory.
        return IdentifierFactory.getIdentifierFromString(COUNTRY_FR+this.getTvaPrefix()+getSirenPart());
    }

    default public IIdentifier getSirenIdentifier() {
        return IdentifierFactory.getIdentifierFromString(getSirenPart());
    }
    default public String getTvaPrefix() {
        // Needs a numeric SIREN part, otherwise parseInt throws; nine digits fit in an int.
        // Example "123456789": 123456789 % 97 = 39, 12 + 3*39 = 129, 129 % 97 = 32, giving "32"; a
        // key of 5 is padded to "05".
        int key = (12+3*(Integer.parseInt(getSirenPart())%97))%97;
        return key < 10 ?  "0"+String.valueOf(key) : String.valueOf(key)  ;
    }

    public abstract String getSirenPart();

    /**
     * An overload, not an override of equals(Object), so it is picked only when the argument's
     * static type is IIdentifier. Equal precisions compare raw values; mixed ones compare SIREN
     * forms, or derived TVA forms for SIRET against TVA. An unknown precision on either side gives
     * false.
     */
    default boolean equals(IIdentifier identifier) {
        switch ( getPrecision() ) {
            case SIREN_PRECISION :
                switch ( identifier.getPrecision() ) {
                    case SIREN_PRECISION :
                        return this.getValue().equals(identifier.getValue());
                    case SIRET_PRECISION :
                    case TVA_PRECISION :
                        return this.getValue().equals(identifier.getSirenIdentifier().getValue());
                    default :
                        return false ;
                }
            case SIRET_PRECISION :
                switch (identifier.getPrecision()) {
                    case SIREN_PRECISION :
                        return this.getSirenIdentifier().equals(identifier.getSirenIdentifier());
                    case SIRET_PRECISION :
                        return this.getValue().equals(identifier.getValue());
                    case TVA_PRECISION:
                        return this.getTvaIdentifier().equals(identifier.getTvaIdentifier());
                    default :
                        return false;
                }
            case TVA_PRECISION :
                switch (identifier.getPrecision()) {
                    case SIREN_PRECISION :
                    case SIRET_PRECISION :
                        return this.getSirenIdentifier().equals(identifier.getSirenIdentifier());
                    case TVA_PRECISION :
                        return this.getValue().equals(identifier.getValue());
                    default :
                        return false;
                }
            default :
                return false;
        }
    }
}
