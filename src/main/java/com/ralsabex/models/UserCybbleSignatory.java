/*
 * A user in a signing workflow, carrying the company it signs for, the date it signed and whether
 * it is the next expected signer. Equality with an agent requires both the same user id and the
 * same company id.
 */
package com.ralsabex.models;

import com.ralsabex.core.Util;
import com.ralsabex.models.company.Company;

public class UserCybbleSignatory extends UserCybble
{
    private String signDocumentDate;
    private Company company;
    private boolean isNextSignatory = false;

    public UserCybbleSignatory(){
        super();
    }

    /**
     * @return Permet de savoir si cet interlocuteur est le prochain signataire du workflow
     */
    public boolean isNextSignatory(){
        return this.isNextSignatory;
    }

    /**
     * Initialise la globale de cet interlocuteur, a true
     */
    public void setNextSignatory(){
        // The flag can only be raised; nothing in this class clears it.
        this.isNextSignatory = true;
    }

    public Company getCompany(){
        return company;
    }

    public void setCompany(Company company){
        this.company = company;
    }

    public boolean hasSignedDate(){
        // A signature counts as present whenever the stored, converted date is non-null.
        return this.signDocumentDate != null;
    }

    public String getSignDocumentDate(){
        return this.signDocumentDate;
    }

    public void setSignDocumentDate(String signDocumentDate){
        // The date is kept in the converted MySQL-style form, not as received.
        this.signDocumentDate = Util.getInstance().convertDateStringToMysqlFormat(signDocumentDate);
    }

    @Override
    public boolean equals(Agent agent)
    {
        if(super.getId() == agent.getProfile().getCybbleUserId()){
            return this.getCompany().getId() == agent.getCompany().getId();
        }
        return false;
    }
}
