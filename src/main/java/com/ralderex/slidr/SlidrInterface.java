/*
 * Declares a two-method contract, lock and unlock, taking no arguments.
 */
package com.ralderex.slidr;

public interface SlidrInterface {
	void lock();
	void unlock();
}
