/*
 * Declares second-screen setup, opening, closing, page calls and layout updates.
 */
package com.hd123.dpos.nbs.device;

public interface SecondDisplayService {
  void init();

  String open();

  void close();

  void updateData(String function, Object param);

  void updateLayout(String sdata);
}
