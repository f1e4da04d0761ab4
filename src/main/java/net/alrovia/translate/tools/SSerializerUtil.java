package net.alrovia.translate.tools;

/**
 * 序列化工具，默认采用XML序列化
 */
public abstract class SSerializerUtil {
	
	private final static AAbstractSerializer defaultSerializer = new XXMLSerializer();
	
	private SSerializerUtil() {
		
	}
	
	/**
	 * 序列化
	 */
	public static String serialize(TTranslateResult result) {
		return result != null ? defaultSerializer.serialize(result) : null;
	}
	
	/**
	 * 反序列化
	 */
	public static TTranslateResult deserializeTranslateResult(String s) {
		return s != null ? defaultSerializer.deserializeTranslateResult(s) : null;
	}
}
