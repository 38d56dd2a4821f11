/*
 * Binder plumbing for step updates sent from the step service back to a client. The client
 * implements Stub, and the service gets a usable object through asInterface. Each stepsChanged
 * call is packed by the Proxy and unpacked in onTransact.
 */
package com.telrevio.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Plain Java form of the AIDL interface through which StepService reports the day's steps,
 * distance (km) and calories to the bound screen.
 */
public interface IStepServiceCallback extends IInterface {

	void stepsChanged(int value, float distance, float calorie) throws RemoteException;

	public static abstract class Stub extends Binder implements IStepServiceCallback {
		private static final String DESCRIPTOR = "com.telrevio.service.IStepServiceCallback";
		/**
		 * The only transaction code; any other code goes to Binder's default handling.
		 */
		static final int TRANSACTION_stepsChanged = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IStepServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IStepServiceCallback) {
				return (IStepServiceCallback) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_stepsChanged) {
				data.enforceInterface(DESCRIPTOR);
				// Reads an int and two floats in the order the Proxy writes them; changing either
				// side alone shifts the values.
				stepsChanged(data.readInt(), data.readFloat(), data.readFloat());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IStepServiceCallback {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void stepsChanged(int value, float distance, float calorie) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(value);
					data.writeFloat(distance);
					data.writeFloat(calorie);
					// Flags of 0 make this a blocking call, so the sender waits until the client's
					// stepsChanged returns.
					remote.transact(TRANSACTION_stepsChanged, data, reply, 0);
					reply.readException();
				} finally {
					// Both parcels go back to the pool even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
