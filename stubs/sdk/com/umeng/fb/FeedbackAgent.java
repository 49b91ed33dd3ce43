// Stand-in for Umeng feedback (com.umeng.fb): the feedback agent under its named API (the same
// conversations as com.umeng.fb.a_2).
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public Conversation getConversationById(String id) {
		com.umeng.fb.d.a_2 conversation = com.umeng.fb.d.a_2.find(id);
		return conversation == null ? null : new Conversation(conversation);
	}

	public Conversation getDefaultConversation() {
		// Each call starts a new conversation here, while Umeng's agent reuses its existing
		// default one.
		return new Conversation(com.umeng.fb.d.a_2.create());
	}
}
