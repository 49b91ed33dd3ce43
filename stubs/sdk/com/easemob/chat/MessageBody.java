// Stand-in for the Easemob IM SDK (com.easemob.chat): a message body.
package com.easemob.chat;

public abstract class MessageBody {
}
