package com.hd123.dpos.nbs.device;

/**
 * Common base of the device services.
 */
public abstract class DeviceService {
}
