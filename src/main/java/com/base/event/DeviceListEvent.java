/*
 * Carries one flag, set at construction and changeable later through setOV2Device.
 */
package com.base.event;

public class DeviceListEvent {
	private boolean isOV2Device;
	public DeviceListEvent(boolean isOV2Device){
		this.isOV2Device = isOV2Device;
	}
	public boolean isOV2Device() {
		return isOV2Device;
	}
	public void setOV2Device(boolean isOV2Device) {
		this.isOV2Device = isOV2Device;
	}
	
}
