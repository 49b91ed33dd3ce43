/*
 * Start and stop controls, each either for everything at once or for one entry chosen by name.
 */
package com.daldania.xunle.model.lifecycle;

public interface Notifier {
	void start();

	void startNamed(String name);

	void stop();

	void stopNamed(String name);
}
