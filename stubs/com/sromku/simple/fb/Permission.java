/*
 * Stand-in for the Facebook sign-in library's Permission (com.sromku.simple.fb), which no
 * registry serves: only the Type the login listener names.
 */
package com.sromku.simple.fb;

public class Permission {

	public enum Type {
		READ, PUBLISH
	}
}
