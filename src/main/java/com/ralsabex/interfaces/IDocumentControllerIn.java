package com.ralsabex.interfaces;

/**
 * Marker interface for Document Controller in
 * 
 */
public interface IDocumentControllerIn {

}
