/*
 * Provides the binder plumbing for one call, installApplication, which passes a file URL string
 * and an int of package manager flags to a service and returns an int result. Stub.asInterface
 * gives an in-process caller the Stub itself and a caller in another process a Proxy. The Proxy
 * writes the interface token, the URL and the flags into a Parcel. Stub.onTransact reads them back
 * in that order, calls the concrete installApplication and replies with its result.
 */
package com.sonyericsson.genericinstaller.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Exported interface of GenericInstaller.
 */
public interface IGenericInstallService extends IInterface {
    
    public static abstract class Stub extends Binder implements IGenericInstallService {
        private static final String DESCRIPTOR = "com.sonyericsson.genericinstaller.android.IGenericInstallService";
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Cast an IBinder object into an IGenericInstallService interface,
         * generating a proxy if needed.
         */
        public static IGenericInstallService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // If the binder was created by a Stub in this process, this returns that Stub, and
            // calls run directly without parceling.
            IInterface iIface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iIface != null) && (iIface instanceof IGenericInstallService))) {
                return ((IGenericInstallService) iIface);
            }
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
            // INTERFACE_TRANSACTION only asks for the descriptor, so it is answered without
            // calling the implementation.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_installApplication: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                // Reads must follow the Proxy's write order, string then int; swapping them would
                // hand the implementation mismatched values.
                _arg0 = data.readString();
                int _arg1;
                _arg1 = data.readInt();
                int _result = installApplication(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            }
            // Any other transaction code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGenericInstallService {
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
            public int installApplication(String fileUrl, int packageManagerFlags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileUrl);
                    _data.writeInt(packageManagerFlags);
                    mRemote.transact(Stub.TRANSACTION_installApplication, _data, _reply, 0);
                    // Rethrows any exception the service side recorded in the reply, before the
                    // result int is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Transaction codes are numbered from FIRST_CALL_TRANSACTION, since the platform reserves
         * the codes below it and uses codes such as INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_installApplication = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public int installApplication(String fileUrl, int packageManagerFlags) throws RemoteException;

}
