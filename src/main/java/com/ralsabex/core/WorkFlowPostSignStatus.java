/*
 * Wraps an int status code and maps it to a translated label through I18n by comparing it with the
 * STATUS enum values.
 */
package com.ralsabex.core;

/**
 * Statut d'un workflow de signature (0 init, 1 prêt, 2 signé, 3 signé et envoyé)
 */
public class WorkFlowPostSignStatus {

    private final int status;

    public WorkFlowPostSignStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusLabel() {
        // Checks run from the highest code down. Any value that matches none of 1, 2 or 3,
        // including 0 or a negative number, gets the preparation label.
        if (equals(STATUS.STATUS_FINISH)) return I18n.getInstance().getString("Signé et envoyé");
        if (equals(STATUS.STATUS_ENDED)) return I18n.getInstance().getString("Signé");
        if (equals(STATUS.STATUS_READY)) return I18n.getInstance().getString("En attente de signature");
        return I18n.getInstance().getString("En cours de préparation");
    }

    /**
     * Overloads equals rather than overriding Object.equals, and gives false for null.
     */
    public boolean equals(STATUS status) {
        return status != null && this.status == status.getValue();
    }

    public enum STATUS {
        /**
         * There is no constant for 0. The init state is reached only through the fallback label.
         */
        STATUS_READY(1), STATUS_ENDED(2), STATUS_FINISH(3);

        private final int value;

        STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
