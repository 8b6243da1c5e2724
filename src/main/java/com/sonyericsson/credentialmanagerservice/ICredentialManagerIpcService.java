/*
 * Provides the binder plumbing for a single call, getCredential, which sends a credential
 * identifier to a service and gets back an int result and a filled string array. Stub.asInterface
 * turns an IBinder into the interface; for a binder in another process it returns a Proxy that
 * writes the arguments into a Parcel and transacts. On the service side, Stub.onTransact reads
 * them in the same order, calls the concrete getCredential and writes the result back. The string
 * array works as an output buffer: only its length travels to the service, and its contents travel
 * back.
 */
package com.sonyericsson.credentialmanagerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Get a credential from the Credential Manager service. 
 * Lets an application get a credential from the Credential Manager service.
 */
public interface ICredentialManagerIpcService extends IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ICredentialManagerIpcService {
        private static final String DESCRIPTOR = "com.sonyericsson.credentialmanagerservice.ICredentialManagerIpcService";
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface in the same process return this
            // object, so asInterface can skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ICredentialManagerIpcService interface,
         * generating a proxy if needed.
         */
        public static ICredentialManagerIpcService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iIface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iIface != null) && (iIface instanceof ICredentialManagerIpcService))) {
                return ((ICredentialManagerIpcService) iIface);
            }
            // A binder from another process has no matching local interface, so calls go through a
            // Proxy that transacts over it.
            return new Proxy(obj);
        }

        /** {@inheritDoc} */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /** {@inheritDoc} */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getCredential: {
                // Rejects a parcel whose interface token, written by the Proxy with
                // writeInterfaceToken, does not name this descriptor.
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                String[] _arg1;
                // Only the array length arrives: -1 stands for a null array, and any other length
                // allocates an array of that size with null entries for the implementation to
                // fill.
                int _arg1_length = data.readInt();
                if (_arg1_length < 0) {
                    _arg1 = null;
                } else {
                    _arg1 = new String[_arg1_length];
                }
                int _result = getCredential(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                // The reply order must match what the Proxy reads back: first the no-exception
                // marker, then the int result, then the array.
                reply.writeStringArray(_arg1);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICredentialManagerIpcService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /** {@inheritDoc} */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Getter of the interface descriptor.
             * 
             * @return A string containing the interface descriptor.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /** {@inheritDoc} */
            @Override
            public int getCredential(String credentialId, String[] credential) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(credentialId);
                    if ((credential == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(credential.length);
                    }
                    mRemote.transact(Stub.TRANSACTION_getCredential, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // Copies the returned strings into the caller's own array, which is how the
                    // credential reaches the caller.
                    _reply.readStringArray(credential);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        static final int TRANSACTION_getCredential = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public int getCredential(String credentialId, String[] credential) throws RemoteException;

}
