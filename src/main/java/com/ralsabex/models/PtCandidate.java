/*
 * Represents a partner about to be imported. It is built either from an identifier plus a
 * semicolon-separated address string, or by taking the values of an existing Pt. isAllowable
 * checks it before import and throws PartnerImportException with a factory code in three cases: an
 * invalid identifier, an email status of 3, or a candidate identical to an existing partner.
 * Unlike Pt it fires no change events, and remove hands the candidate back to its owning factory.
 */
package com.ralsabex.models;

import com.ralsabex.core.exception.PartnerImportException;
import com.ralsabex.interfaces.IIdentifier;
import com.ralsabex.models.factories.EmailFactory;
import com.ralsabex.models.factories.PtCandidateFactory;
import com.ralsabex.models.factories.PtFactory;

import java.util.ArrayList;

public class PtCandidate {

    private final IIdentifier identifier;
    private final PtCandidateFactory ptCandidateFactory;
    private ArrayList<Email> emailsList;
    private Boolean sendByMail;
    private Boolean sendByMaileva;
    private Boolean sendByPrint;

    public PtCandidate(PtCandidateFactory ptCandidateFactory, IIdentifier identifier, String email) {

        this.ptCandidateFactory = ptCandidateFactory;

        this.identifier = identifier;

        sendByMail = true;
        sendByPrint = false;
        sendByMaileva = false;

        emailsList = new ArrayList<>();

        String[] separated = email.split(";");

        for (String emailAddress : separated) {
            addEmailOnEmailsList(EmailFactory.getInstance().getEmail(emailAddress.trim()));
        }

    }

    public PtCandidate(PtCandidateFactory ptCandidateFactory, Pt pt) {

        this.ptCandidateFactory = ptCandidateFactory;

        identifier = pt.getIdentifier();

        // Uses the Pt's own list object, so an address added to this candidate also appears in
        // that Pt, without the Pt's change event.
        emailsList = pt.getEmailsList();

        sendByMail = pt.isSendByMail();

        sendByPrint = pt.isSendByPrint();

        sendByMaileva = pt.isSendByMaileva();

    }

    public void addEmailOnEmailsList(Email email) {

        if (!emailsList.contains(email)) {

            emailsList.add(email);

        }

    }

    public IIdentifier getIdentifier() {

        return identifier;

    }

    /**
     * The checks run in order and the first failure throws, so a candidate with an invalid
     * identifier never reaches the email check. The third check rejects only when the identifier
     * already exists for the agent, pt is non-null, the joined email strings match in order, and
     * all three delivery flags are equal. Any difference lets the candidate through. The method
     * never returns false.
     */
    public boolean isAllowable(Pt pt) throws PartnerImportException {

        if (identifier.getState() == IIdentifier.STATE_INVALID) {

            throw new PartnerImportException(PtCandidateFactory.NO_IDENTIFIER_FOUND);

        }

        if (getEmailStatus() == 3) {

            throw new PartnerImportException(PtCandidateFactory.NO_EMAIL_FOUND);

        }

        if (
                PtFactory.getInstance(ptCandidateFactory.getAgent()).exist(identifier)
                        &&
                        pt != null
                        &&
                        getEmailAsConcatString().equals(pt.getEmailAsConcatString())
                        &&
                        isSendByMail() == pt.isSendByMail()
                        &&
                        isSendByPrint() == pt.isSendByPrint()
                        &&
                        isSendByMaileva() == pt.isSendByMaileva()

                ) {

            throw new PartnerImportException(PtCandidateFactory.STILL_REGISTERED);

        }

        return true;

    }

    /**
     * Same worst-state-wins rule as in Pt: an invalid address stops the loop, a pending address is
     * remembered, and an empty list yields STATE_VALID.
     */
    private int getEmailStatus() {

        int stateEmail = Email.STATE_VALID;

        for (Email email : getEmailsList()) {

            if (email.getState() == Email.STATE_INVALID) {

                stateEmail = Email.STATE_INVALID;

                break;

            }

            if (email.getState() == Email.STATE_PENDING_VALIDATION) {

                stateEmail = Email.STATE_PENDING_VALIDATION;

            }

        }

        return stateEmail;

    }

    public ArrayList<Email> getEmailsList() {

        return emailsList;

    }

    public boolean isSendByMail() {

        return sendByMail;

    }

    public void setSendByMail(boolean sendByMail) {

        if (this.sendByMail != sendByMail) {

            this.sendByMail = sendByMail;

        }

    }

    public boolean isSendByPrint() {

        return sendByPrint;

    }

    public void setSendByPrint(boolean sendByPrint) {

        if (this.sendByPrint != sendByPrint) {

            this.sendByPrint = sendByPrint;

        }

    }

    public boolean isSendByMaileva() {

        return sendByMaileva;

    }

    public void remove() {

        ptCandidateFactory.removePtCandidate(this);

    }

    public String getEmailAsConcatString() {

        ArrayList<String> emails = new ArrayList<>();

        for (Email email : getEmailsList()) {

            emails.add(email.getValue().trim());
        }

        return String.join(";", emails);

    }

}
