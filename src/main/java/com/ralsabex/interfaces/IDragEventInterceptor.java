package com.ralsabex.interfaces;

/**
 *	Interface use to check the status before responding to a paste in directory tree
 */
public interface IDragEventInterceptor {
    /**
     * @return true if the status is empty
     */
    boolean isStatusEmpty();
}
