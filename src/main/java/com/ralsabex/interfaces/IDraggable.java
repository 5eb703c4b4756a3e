package com.ralsabex.interfaces;

/**
 * This interface is normally use for the controller class where the objects are Draggable
 * Normally this interface not contains any methods, is use just to identify controllers
 * that require treat the drag and drop
 */
public interface IDraggable {

}
