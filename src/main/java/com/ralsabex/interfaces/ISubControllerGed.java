package com.ralsabex.interfaces;

/**
 * This interface is normally use with extend ISubController interface
 * Normally this interface not contains any methods, is use just to identify controllers
 * 
 *
 */
public interface ISubControllerGed extends ISubController{

}
