/*
 * Plain stand-in for the box's UART service (another app, driving the 3D panel: a device): the
 * binder that it hands to whoever binds com.eltavan.uartservice.UartService. It logs each value
 * it is sent under the tag "UartService" and answers 11 to say it took it.
 */
package com.eltavan.uartservice;

import android.util.Log;

public class UartServiceBinder extends MyUartService.Stub {
	public int sendData(int data) {
		Log.i("UartService", "sendData " + data);
		return 11;
	}
}
