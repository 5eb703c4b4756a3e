/*
 * Reports the network as up when at least one local interface is up and is not loopback. It keeps
 * no state, so setUpdated and reset do nothing.
 */
package com.ralsabex.core.network;

import com.ralsabex.interfaces.INetworkChecker;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Network checker based on local interface
 */
public class NetWorkInterfaceChecker implements INetworkChecker {
    public NetWorkInterfaceChecker() {
    }

    @Override
    public boolean isUp() {
        boolean interfaceIsUp = false;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface interf = interfaces.nextElement();
                // Stops at the first match; loopback is excluded because it stays up with no
                // outside link.
                if (interf.isUp() && !interf.isLoopback()) {
                    interfaceIsUp = true;
                    break;
                }
            }
        } catch (SocketException e) {
            // A failure to enumerate interfaces is reported as down.
            interfaceIsUp = false;
        }
        return interfaceIsUp;
    }

    @Override
    public void setUpdated() {
        // Not useful here
    }

    @Override
    public void reset() {
        // Not useful here
    }
}
