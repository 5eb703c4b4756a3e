/*
 * Converts between role codes, their integer values and translated labels. An unknown string code
 * leaves type at 0, and a null code makes the switch throw NullPointerException. getSessionPath
 * and toString treat anything other than ADM or VWR as USR, so SessionType("XYZ") reports "USR".
 */
package com.ralsabex.models;

import com.ralsabex.core.I18n;

public class SessionType {

    public static final String ADM = "ADM";
    public static final int ADM_AS_INT = 2;
    public static final String USR = "USR";
    public static final int USR_AS_INT = 3;
    private static final String VWR = "VWR";
    private static final int VWR_AS_INT = 6;
    private int type;

    public SessionType(String code) {

        switch (code) {
            case ADM:
                type = ADM_AS_INT;
                break;
            case VWR:
                type = VWR_AS_INT;
                break;
            case USR:
                type = USR_AS_INT;
                break;
        }

    }

    public SessionType(int value) {

        type = value;

    }

    /**
     * An overload taking a String, not an override of Object.equals; it compares path codes, so
     * new SessionType(2).equals("ADM") is true.
     */
    public boolean equals(String sessionPath) {

        return getSessionPath().equals(sessionPath);

    }

    public String getSessionPath() {

        switch (type) {
            case ADM_AS_INT:
                return ADM;
            case VWR_AS_INT:
                return VWR;
        }

        return USR;

    }

    public int getType() {

        return type;

    }

    @Override
    public String toString() {

        switch (type) {
            case ADM_AS_INT:
                return I18n.getInstance().getString("Administrateur");
            case VWR_AS_INT:
                return I18n.getInstance().getString("Consultant");
        }

        return I18n.getInstance().getString("Utilisateur");

    }

}
