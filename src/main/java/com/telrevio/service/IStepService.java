/*
 * Binder plumbing for the step service. Stub is what the service implements, and asInterface turns
 * a bound IBinder into either that same object or a Proxy. The Proxy writes each call into a
 * Parcel that the service's onTransact reads back in the same order. registerCallback carries a
 * callback binder, and setSensitivity carries one int.
 */
package com.telrevio.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Plain Java form of the AIDL interface of StepService: a bound screen registers its callback
 * and sets the step detector's sensitivity.
 */
public interface IStepService extends IInterface {

	void registerCallback(IStepServiceCallback callback) throws RemoteException;

	void setSensitivity(int sensitivity) throws RemoteException;

	public static abstract class Stub extends Binder implements IStepService {
		private static final String DESCRIPTOR = "com.telrevio.service.IStepService";
		/**
		 * Transaction codes must match on both sides: registerCallback is the first call code and
		 * setSensitivity the next one.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_setSensitivity = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IStepService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the same process the binder is the Stub itself, so calls go to it directly
			// without parceling.
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IStepService) {
				return (IStepService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case TRANSACTION_registerCallback:
				// Rejects a parcel whose interface token differs from DESCRIPTOR, which the Proxy
				// writes first.
				data.enforceInterface(DESCRIPTOR);
				registerCallback(IStepServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_setSensitivity:
				data.enforceInterface(DESCRIPTOR);
				setSensitivity(data.readInt());
				reply.writeNoException();
				return true;
			}
			// Unknown codes fall back to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IStepService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void registerCallback(IStepServiceCallback callback) throws RemoteException {
				call(TRANSACTION_registerCallback, callback == null ? null : callback.asBinder(), 0);
			}

			@Override
			public void setSensitivity(int sensitivity) throws RemoteException {
				call(TRANSACTION_setSensitivity, null, sensitivity);
			}

			private void call(int code, IBinder binder, int value) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The two calls share this writer: registerCallback sends the binder and
					// ignores value, while setSensitivity sends value; a new transaction needs its
					// own branch.
					if (code == TRANSACTION_registerCallback) {
						data.writeStrongBinder(binder);
					} else {
						data.writeInt(value);
					}
					remote.transact(code, data, reply, 0);
					// Rethrows on the calling side any exception the service recorded in the
					// reply.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
