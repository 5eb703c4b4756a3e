/*
 * Session-path contract that re-declares serialize, adding no members of its own.
 */
package com.ralsabex.interfaces;

public interface ISerializable extends ISessionPath {


   @Override
   String serialize();
}
