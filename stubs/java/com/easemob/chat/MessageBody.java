package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK, which no registry serves: the content of a message.
 */
public abstract class MessageBody {
}
