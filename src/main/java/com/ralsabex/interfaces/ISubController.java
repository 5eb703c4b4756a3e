package com.ralsabex.interfaces;

/**
 * Normally this interface not contains any methods, is use just to identify controllers
 * 
 */
public interface ISubController extends IObserver{

}
