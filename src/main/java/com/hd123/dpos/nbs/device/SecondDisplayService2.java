/*
 * Declares a second-screen service that can also be opened with a page address, a function and
 * data.
 */
package com.hd123.dpos.nbs.device;

/**
 * 副屏服务接口
 * 
 */
public interface SecondDisplayService2 {

  public String open();

  public void close();

  /**
   * 更新副屏
   */
  public void updateData(String function, Object data);

  public String open(String url, String function, Object data);
}
