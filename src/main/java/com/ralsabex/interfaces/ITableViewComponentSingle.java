package com.ralsabex.interfaces;

/**
 * use this interface for class that use the Table View Component with a single instance
 * 
 *
 */
public interface ITableViewComponentSingle extends ITableViewComponent{

}
