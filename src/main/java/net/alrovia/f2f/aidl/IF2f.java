package net.alrovia.f2f.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IF2f extends IInterface {
	public String getLocation() throws RemoteException;
	public String getLocationDetail() throws RemoteException;	
	
	
	public static abstract class Stub extends Binder implements IF2f {
		private static final String DESCRIPTOR = "net.alrovia.f2f.aidl.IF2f";

        static final int TRANSACTION_getLocation = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getLocationDetail = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IF2f asInterface(android.os.IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IF2f))) {
                return ((IF2f) iin);
            }
            return new Proxy(binder);
		}
		
		private static class Proxy implements IF2f {
			private IBinder mRemote;

			Proxy(IBinder remote){
				this.mRemote = remote;
			}

			@Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
			
			@Override
			public String getLocation() throws RemoteException {
				android.os.Parcel parcel = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				String result;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getLocation, parcel, reply, 0);
					reply.readException();
					result = reply.readString();
				} finally {
					reply.recycle();
					parcel.recycle();
				}
				return result;
			}
						
			@Override
			public String getLocationDetail() throws RemoteException {
				android.os.Parcel parcel = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				String result;
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getLocationDetail, parcel, reply, 0);
					reply.readException();
					result = reply.readString();
				} finally {
					reply.recycle();
					parcel.recycle();
				}
				return result;
			}
		}
		
	   @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                case TRANSACTION_getLocation: {
                        data.enforceInterface(DESCRIPTOR);
                        String result = this.getLocation();
                        reply.writeNoException();
                        reply.writeString(result);
                        return true;
                    }
                    
                case TRANSACTION_getLocationDetail: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getLocationDetail();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

            }
            return super.onTransact(code, data, reply, flags);
        }


	}

}
