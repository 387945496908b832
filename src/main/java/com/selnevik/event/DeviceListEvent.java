/*
 * Mutable event carrying one flag that says whether it concerns an OV2 device.
 */
package com.selnevik.event;

public class DeviceListEvent {
	private boolean isOV2Device = false;

	public DeviceListEvent(boolean OV2){
		isOV2Device = OV2;
	}
	public boolean isOV2Device(){
		return isOV2Device;
	}

	public void setOV2Device(boolean gon){
		isOV2Device = gon;
	}

}
