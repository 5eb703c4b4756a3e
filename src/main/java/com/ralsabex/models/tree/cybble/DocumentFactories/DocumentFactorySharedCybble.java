/*
 * Uses DocumentFactoryCybble's routes and paging unchanged, registering only the base notification
 * interests.
 */
package com.ralsabex.models.tree.cybble.DocumentFactories;

import com.ralsabex.models.Agent;

public class DocumentFactorySharedCybble extends DocumentFactoryCybble {
     public DocumentFactorySharedCybble(Agent agent){
        super(agent);
    }
    
    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();
     }
}
