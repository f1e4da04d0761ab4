package net.alrovia.translate.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITranslate extends IInterface {

	/**
	 * 开始翻译
	 */
	void startTranslating(String appId, String fileName, String sourceLanguage) throws RemoteException;
	
	/**
	 * 查看当前的翻译结果
	 */
	String getTranslatingResult() throws RemoteException;
	
	/**
	 * 当前是否正在翻译
	 */
	boolean isTranslating() throws RemoteException;
	
	public abstract static class Stub extends android.os.Binder implements ITranslate {

		private static final java.lang.String DESCRIPTOR = "net.alrovia.translate.aidl.ITranslate";
		static final int TRANSACTION_startTranslating = android.os.IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getTranslatingResult = android.os.IBinder.FIRST_CALL_TRANSACTION+1;
		static final int TRANSACTION_isTranslating = android.os.IBinder.FIRST_CALL_TRANSACTION+2;
		
		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
		
		/**
		 * Cast an IBinder object into an net.alrovia.translate.aidl.ITranslate interface,
         * generating a proxy if needed.
		 */
		public static ITranslate asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ITranslate))) {
                return ((ITranslate) iin);
            }
            return new Proxy(obj);
        }
		
		private static class Proxy implements ITranslate {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startTranslating(String appId, String fileName, String sourceLanguage) throws RemoteException {
            	android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(fileName);
                    _data.writeString(sourceLanguage);
                    mRemote.transact(TRANSACTION_startTranslating, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
			@Override
			public java.lang.String getTranslatingResult() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTranslatingResult, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
			}
			
			@Override
			public boolean isTranslating() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isTranslating, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
	
	    /*
         * @see android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startTranslating: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String arg0 = data.readString();
                    java.lang.String arg1 = data.readString();
                    java.lang.String arg2 = data.readString();
                    this.startTranslating(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTranslatingResult: {
                	data.enforceInterface(DESCRIPTOR);
                	java.lang.String _result = this.getTranslatingResult();
                	reply.writeNoException();
                	reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isTranslating: {
                	data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isTranslating();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

	}
}
