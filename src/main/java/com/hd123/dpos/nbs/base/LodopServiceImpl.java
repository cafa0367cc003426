package com.hd123.dpos.nbs.base;

import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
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

    if (process != null && process.isAlive()) {
      return;
    }
    String command = PropertiesUtils.lodopCommand();
    if (command == null || command.trim().isEmpty()) {
      return;
    }
    // Output goes to log/lodop.log in the Chromium dir.
    File log = new File(BrowserPreferences.getChromiumDir() + "/log/lodop.log");
    log.getParentFile().mkdirs();
    ProcessBuilder builder = new ProcessBuilder(command.trim().split("\\s+"));
    builder.directory(new File(System.getProperty("dbrowser.install.dir")));
    builder.redirectErrorStream(true);
    builder.redirectOutput(ProcessBuilder.Redirect.appendTo(log));
    try {
      process = builder.start();
      LoggerProvider.getBrowserLogger().log(Level.INFO, "lodop started: " + command);
    } catch (IOException e) {
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
    }
  }

  @Override
  public synchronized void close() {

    if (process == null) {
      return;
    }
    process.destroy();
    try {
      process.waitFor(3, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      // ignore
    }
    process = null;
  }
}
