/*
 * Declares lookups of host hardware and system details as strings, plus an operation that sets the
 * local clock.
 */
package com.hd123.dpos.nbs.base;

public interface HardwareService {

  public String getNewMachineCode();

  public String getMachineCode();

  public String getScreenSize();

  public String getHostAddress();

  public String getMacAddress();

  public String getLocalLanguage();

  public String getOsVersion();

  public void modifyLocalTime();
}
