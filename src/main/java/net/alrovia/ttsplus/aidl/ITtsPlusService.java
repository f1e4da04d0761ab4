package net.alrovia.ttsplus.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The text-to-speech service the reader binds to ("net.alrovia.ttsplus.openTtsPlusService"): it
 * reads text aloud, with volume and speaker gender. The interface of an AIDL service, with its
 * Stub (the service side) and Proxy (the caller side), like net.alrovia.translate.aidl.ITranslate.
 */
public interface ITtsPlusService extends IInterface {
	/**
	 * 开始朗读一段文字
	 */
	void startSpeaking(String text) throws RemoteException;

	/**
	 * 暂停朗读
	 */
	void pauseSpeaking() throws RemoteException;

	/**
	 * 继续朗读
	 */
	void resumeSpeaking() throws RemoteException;

	/**
	 * 停止朗读
	 */
	void cancelSpeaking() throws RemoteException;

	/**
	 * 当前是否正在朗读
	 */
	boolean isSpeaking() throws RemoteException;

	/**
	 * 当前是否暂停
	 */
	boolean isPause() throws RemoteException;

	/**
	 * 设置音量
	 */
	void setVolume(int volume) throws RemoteException;

	/**
	 * 当前音量
	 */
	String getVolume() throws RemoteException;

	/**
	 * 设置发音人性别（"0" 女声，"1" 男声）
	 */
	void setGender(String gender) throws RemoteException;

	/**
	 * 当前发音人性别
	 */
	String getGender() throws RemoteException;

	public abstract static class Stub extends android.os.Binder implements ITtsPlusService {

		private static final java.lang.String DESCRIPTOR = "net.alrovia.ttsplus.aidl.ITtsPlusService";
		static final int TRANSACTION_startSpeaking = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_pauseSpeaking = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_resumeSpeaking = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_cancelSpeaking = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_isSpeaking = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_isPause = android.os.IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_setVolume = android.os.IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_getVolume = android.os.IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_setGender = android.os.IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_getGender = android.os.IBinder.FIRST_CALL_TRANSACTION + 9;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ITtsPlusService interface, generating a proxy if needed.
		 */
		public static ITtsPlusService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ITtsPlusService))) {
				return ((ITtsPlusService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_startSpeaking: {
				data.enforceInterface(DESCRIPTOR);
				this.startSpeaking(data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_pauseSpeaking: {
				data.enforceInterface(DESCRIPTOR);
				this.pauseSpeaking();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_resumeSpeaking: {
				data.enforceInterface(DESCRIPTOR);
				this.resumeSpeaking();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_cancelSpeaking: {
				data.enforceInterface(DESCRIPTOR);
				this.cancelSpeaking();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isSpeaking: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isSpeaking();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_isPause: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isPause();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_setVolume: {
				data.enforceInterface(DESCRIPTOR);
				this.setVolume(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getVolume: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _result = this.getVolume();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_setGender: {
				data.enforceInterface(DESCRIPTOR);
				this.setGender(data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getGender: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _result = this.getGender();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ITtsPlusService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void startSpeaking(String text) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(text);
					mRemote.transact(Stub.TRANSACTION_startSpeaking, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void pauseSpeaking() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_pauseSpeaking, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void resumeSpeaking() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_resumeSpeaking, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void cancelSpeaking() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_cancelSpeaking, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isSpeaking() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isSpeaking, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isPause() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isPause, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setVolume(int volume) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(volume);
					mRemote.transact(Stub.TRANSACTION_setVolume, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public java.lang.String getVolume() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getVolume, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setGender(String gender) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(gender);
					mRemote.transact(Stub.TRANSACTION_setGender, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public java.lang.String getGender() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getGender, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
