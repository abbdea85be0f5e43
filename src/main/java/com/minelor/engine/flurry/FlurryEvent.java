/*
 * Collects an event's name/value pairs in a public map, where adding a name that is already
 * present replaces its earlier value.
 */
package com.minelor.engine.flurry;

import java.util.HashMap;

public class FlurryEvent {
  public HashMap<String, String> params = null;
  
  public FlurryEvent() {
      params = new HashMap<String, String>();
  }
  
  public void addEvent(String eName, String eValue) {
      params.put(eName, eValue);
  }
  
  public void sendEvent(String eventName) {
  }
}
