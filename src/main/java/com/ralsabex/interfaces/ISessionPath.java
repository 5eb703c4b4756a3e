/*
 * Contract exposing session and profile paths and tokens, plus string serialization.
 */
package com.ralsabex.interfaces;

public interface ISessionPath
{

 public String getSessionPath();
 public String getToken();

 public String getProfileToken();
 public String getProfileSessionPath();

 String serialize();


}
