package com.ralsabex.interfaces;

/**
 * Use this interface for class that use the Table View Component, so that its
 * composants can be cleared through {@link IGarbageAllowable#purge()}
 *
 */
public interface ITableViewComponent extends IGarbageAllowable{

}
