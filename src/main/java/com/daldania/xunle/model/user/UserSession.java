/*
 * Declares access to the current user, login, logout, and saving and loading a User.
 */
package com.daldania.xunle.model.user;

public interface UserSession {

	User getCurrentUser();

	User login(String key, String pwd);

	void logout();

	long saveUser(User user);
	
	User loadUser(String input);
	
	
}
