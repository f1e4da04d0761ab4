package org.zenlavia.Bundle.dispatch;

/**
 * The side that sent a message to a {@link Processor}: the processor's replies go back through
 * it, to the callback the sender registered under the processor's message id.
 */
public interface Request {

	/**
	 * @param msgId the replying processor's id ({@link Processor#getMsgId()})
	 * @param args the arguments of the sender's callback
	 */
	void reply(int msgId, Object... args);
}
