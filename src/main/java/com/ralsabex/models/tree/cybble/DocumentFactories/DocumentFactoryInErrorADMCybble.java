/*
 * Inherits every route and the paging request from DocumentFactoryCybble unchanged and registers
 * only the base notification interests.
 */
package com.ralsabex.models.tree.cybble.DocumentFactories;

import com.ralsabex.models.Agent;

public class DocumentFactoryInErrorADMCybble extends DocumentFactoryCybble {
    public DocumentFactoryInErrorADMCybble(Agent agent){
        super(agent);
    }
    
    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();
     }  
}
