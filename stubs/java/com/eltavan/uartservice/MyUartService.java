/*
 * The binder interface that the box's UART service (another app, driving the 3D panel) exports,
 * as its callers use it: sendData and a Stub whose asInterface gives the interface of a binder in
 * this process (null for any other).
 */
package com.eltavan.uartservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface MyUartService {
	int sendData(int data) throws RemoteException;

	abstract class Stub extends Binder implements MyUartService {
		public static MyUartService asInterface(IBinder service) {
			return service instanceof MyUartService ? (MyUartService) service : null;
		}
	}
}
