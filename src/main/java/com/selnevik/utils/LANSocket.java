package com.selnevik.utils;

/**
 * A device's connection on the local network; the app keeps them by device id.
 */
public class LANSocket {
}
