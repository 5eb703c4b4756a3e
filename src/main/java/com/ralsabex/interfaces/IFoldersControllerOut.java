package com.ralsabex.interfaces;

/**
 * Marker interface for Folders Controller out
 *
 */
public interface IFoldersControllerOut {

}
