/*
 * Contract for reporting whether the network is up, marking it updated, and resetting.
 */
package com.ralsabex.interfaces;

public interface INetworkChecker {
    boolean isUp();

    void setUpdated();

    void reset();
}
