package net.alrovia.translate.tools;

/**
 * 定义序列化工具的接口
 */
public abstract class AAbstractSerializer {
	
	/**
	 * 序列化{@link TTranslateResult}
	 */
	public abstract String serialize(TTranslateResult result);
	
	/**
	 * 反序列化{@link TTranslateResult}
	 */
	public abstract TTranslateResult deserializeTranslateResult(String s);
}
