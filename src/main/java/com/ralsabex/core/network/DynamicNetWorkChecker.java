/*
 * Network checker that forwards each call to a delegate chosen again on every call. It uses the
 * first NodeJS connector in the instance map when that connector reports up, otherwise its own
 * ping checker. A setUpdated or reset may therefore reach a different delegate than an earlier
 * isUp did.
 */
package com.ralsabex.core.network;

import com.ralsabex.core.nodejs.NodeJSConnector;
import com.ralsabex.interfaces.INetworkChecker;

public class DynamicNetWorkChecker implements INetworkChecker {
    private NetWorkPingChecker netWorkPingChecker;
    private INetworkChecker getINetworkChecker(){
        if(NodeJSConnector.getInstanceMap().values().size()>0) {
            // Takes whichever connector the map's value iteration yields first.
            NodeJSConnector nodeJSConnector = NodeJSConnector.getInstanceMap().values().iterator().next();
            return nodeJSConnector.isUp() ? nodeJSConnector : netWorkPingChecker;
        }
        return netWorkPingChecker;
    }

    public DynamicNetWorkChecker() {
        netWorkPingChecker = new NetWorkPingChecker();
    }

    @Override
    public boolean isUp() {
        return getINetworkChecker().isUp();
    }

    @Override
    public void setUpdated() {
        getINetworkChecker().setUpdated();
    }

    @Override
    public void reset() {
        getINetworkChecker().reset();
    }
}
