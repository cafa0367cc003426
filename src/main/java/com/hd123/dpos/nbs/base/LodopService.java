package com.hd123.dpos.nbs.base;

/**
 * The local Lodop print service, started with the program and stopped on exit.
 */
public interface LodopService {

  /**
   * Starts the print service.
   */
  public void open();

  /**
   * Stops it; open() may start it again afterwards.
   */
  public void close();
}
