/*
 * Looks up four mediators by name from the MediatorManager singleton and casts each to its type.
 * Field initialisers run before any subclass constructor body, so subclasses can use these fields
 * there. A name registered under a different type fails with ClassCastException when the presenter
 * is built.
 */
package com.daldania.xunle.view.setting.friends;

import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;

/**
 * Base of the relation presenters: the mediators they use, ready before the subclass constructor runs.
 */
public class AbstractPresenter {
	protected UserMediator userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
	protected FriendMediator friendMediator = (FriendMediator) MediatorManager.getInstance().getMediator("FriendMediator");
	protected GroupMediator groupMediator = (GroupMediator) MediatorManager.getInstance().getMediator("GroupMediator");
	protected ActionMediator actionMediator = (ActionMediator) MediatorManager.getInstance().getMediator("ActionMediator");
}
