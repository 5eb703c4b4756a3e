package com.ralsabex.interfaces;

/**
 * Marker interface for Document Controller out
 * 
 */
public interface IDocumentControllerOut {

}
