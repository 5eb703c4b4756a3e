package com.ralsabex.interfaces;

/**
 * Marker interface for Folders Controller in
 * 
 */
public interface IFoldersControllerIn {
    
}
