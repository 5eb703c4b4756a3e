/*
 * Network checker that treats the network as up when the API domain resolves through DNS. A
 * success is cached for 15 seconds.
 */
package com.ralsabex.core.network;

import com.ralsabex.interfaces.INetworkChecker;

import java.net.InetAddress;
import java.util.Date;

public class NetWorkInetAddressChecker implements INetworkChecker {
    /**
     * Milliseconds a successful result stays valid before DNS is queried again.
     */
    private static final int pingDelay = 15000;
    private long updatedAt = new Date().getTime();
    private int status = NetWorkObserver.ENABLE;

    public NetWorkInetAddressChecker() {
    }

    @Override
    public boolean isUp() {
        boolean isUp;
        long countdown = new Date().getTime() - updatedAt;
        // The lookup is skipped only while status is ENABLE and under 15,000 ms have passed. At
        // 10,000 ms after setUpdated it returns true directly, and at 16,000 ms it resolves again.
        // After reset, status is UNSET, so the next call always looks up.
        if (status == NetWorkObserver.ENABLE && countdown < pingDelay){
            isUp = true;
        }else {
            try {
                InetAddress.getAllByName(com.ralsabex.core.webservice.ged.HostApiResolver.getInstance().getDomain());
                isUp = true;
                setUpdated();
            } catch (Throwable e) {
                isUp = false;
            }
            status = isUp ? NetWorkObserver.ENABLE : NetWorkObserver.DISABLE;
        }
        return isUp;
    }

    @Override
    public void setUpdated() {
        updatedAt = new Date().getTime();
    }

    @Override
    public void reset() {
        status = NetWorkObserver.UNSET;
    }
}
