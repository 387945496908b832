/*
 * Empty marker class; its type is the only information it carries.
 */
package com.base.event;

public class ViewUpdateShareDevice {
}
