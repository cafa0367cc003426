/*
 * Singleton that reads machine details through HardwareUtils and keeps each one in a static field
 * after the first non-null read, so later calls skip the lookup. modifyLocalTime reads a time from
 * DateUtils and passes it to a batch script under the install directory.
 */
package com.hd123.dpos.nbs.base;

import com.hd123.dpos.nbs.util.DateUtils;
import com.hd123.dpos.nbs.util.HardwareUtils;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HardwareServiceImpl implements HardwareService {

  private static String MACHINECODE = null;
  private static String NEWMACHINECODE = null;
  private static String OSVERSION = null;
  private static String LANGUAGE = null;
  private static String IP = null;
  private static String MAC = null;
  private static String SIZE = null;
  private static HardwareService instance = null;

  public static final HardwareService getInstance() {

    if (instance == null) {
      instance = new HardwareServiceImpl();
    }

    return instance;
  }

  @Override
  public String getNewMachineCode() {

    if (NEWMACHINECODE != null) {
      return NEWMACHINECODE;
    }
    List<String> diskSizes = HardwareUtils.getDiskSizes();

    String cpuid = HardwareUtils.getCpuId();
    // The code joins the first disk size with the CPU id. getDiskSizes must return at least one
    // entry, or get(0) throws.
    NEWMACHINECODE = diskSizes.get(0) + cpuid;

    return NEWMACHINECODE;
  }

  @Override
  public String getMachineCode() {

    if (MACHINECODE == null) {
      // If the lookup returns null, nothing is cached, and the next call queries again.
      MACHINECODE = HardwareUtils.getMotherboardSN();
    }

    return MACHINECODE;
  }

  @Override
  public String getScreenSize() {

    if (SIZE == null) {
      SIZE = HardwareUtils.getScreenWidth() + "*" + HardwareUtils.getScreenHeight();
    }

    return SIZE;

  }

  @Override
  public String getHostAddress() {

    if (IP == null) {
      InetAddress localAddress = HardwareUtils.getLocalHostLANAddress();
      if (localAddress != null) {
        IP = localAddress.getHostAddress();
      } else {
        // When no LAN address is found, "ERROR" is cached for the life of the process.
        IP = "ERROR";
      }
    }

    return IP;
  }

  @Override
  public String getLocalLanguage() {

    if (LANGUAGE == null) {
      LANGUAGE = HardwareUtils.getLocalLanguage();
    }
    return LANGUAGE;
  }

  @Override
  public String getOsVersion() {

    if (OSVERSION == null) {
      OSVERSION = HardwareUtils.getOsVersion();
    }
    return OSVERSION;
  }

  @Override
  public String getMacAddress() {

    if (MAC == null) {
      MAC = HardwareUtils.getMacAddress();
    }
    return MAC;
  }

  @Override
  public void modifyLocalTime() {

    try {
      Runtime run = Runtime.getRuntime();

      Date net = DateUtils.getWebsiteDatetime();
      DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String datetime = dateFormat.format(net);

      // With the format "yyyy-MM-dd HH:mm:ss", substring(11) is the time part and substring(0, 10)
      // is the date part. The script receives them as two separate arguments, time first.
      String args[] = { System.getProperty("dbrowser.install.dir") + "/resource/modifyTime.bat", datetime.substring(11),
          datetime.substring(0, 10) };

      Process p = run.exec(args);
      // The method waits for the script to finish but does not check its exit code; any exception
      // is printed and swallowed.
      p.waitFor();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
