/*
 * Specialises the common FolderFactory for synchronisation trees, overriding refresh with an empty
 * body.
 */
package com.ralsabex.models.tree.synchro;

import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.Agent;

public class FolderFactory extends com.ralsabex.models.tree.common.FolderFactory {

    public FolderFactory(Agent agent, IObserver observer) {
        super(agent, observer);
    }

    @Override
    protected void refresh() {
    }
}
