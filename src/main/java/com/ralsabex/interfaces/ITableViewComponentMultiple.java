package com.ralsabex.interfaces;

/**
 * use this interface for class that use the Table View Component with multiple instances
 * 
 * 
 */
public interface ITableViewComponentMultiple extends ITableViewComponent{

}
