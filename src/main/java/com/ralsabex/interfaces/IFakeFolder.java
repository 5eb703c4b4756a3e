package com.ralsabex.interfaces;

/**
 * Marker interface for folders that are not real folders
 */
public interface IFakeFolder {
   
}
