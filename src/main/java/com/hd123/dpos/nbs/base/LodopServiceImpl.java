/*
 * Keeps at most one Lodop print process. open starts the configured command through ProcessUtils,
 * with output to lodop.log, unless the held process is still alive. close stops that process and
 * drops the reference; both methods lock the shared instance.
 */
package com.hd123.dpos.nbs.base;

import com.hd123.dpos.nbs.util.ProcessUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.IOException;
import java.util.logging.Level;

/**
 * Runs the process of the setting lodop.command in the install dir; at most one at a time.
 */
public class LodopServiceImpl implements LodopService {

  private Process process;
  private static LodopService instance = null;

  public static final LodopService getInstance() {

    if (instance == null) {
      instance = new LodopServiceImpl();
    }

    return instance;
  }

  @Override
  public synchronized void open() {

    // A dead process left in the field counts as stopped, so open launches a new one.
    if (process != null && process.isAlive()) {
      return;
    }
    try {
      process = ProcessUtils.start(PropertiesUtils.lodopCommand(), "lodop.log");
    } catch (IOException e) {
      // A failed launch is only logged, and process keeps its previous value, so the next open
      // tries again.
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
    }
  }

  @Override
  public synchronized void close() {

    ProcessUtils.stop(process);
    process = null;
  }
}
