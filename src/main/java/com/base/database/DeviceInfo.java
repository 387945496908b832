package com.base.database;

/**
 * A device the app keeps in memory by id.
 */
public class DeviceInfo {
}
