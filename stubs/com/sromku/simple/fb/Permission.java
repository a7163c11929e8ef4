/*
 * Stand-in for the Facebook sign-in library's Permission (com.sromku.simple.fb), which no
 * registry serves: only the Type the login listener names.
 */
package com.sromku.simple.fb;

public enum Permission {
	PUBLISH_ACTION(Type.PUBLISH);

	public enum Type {
		READ, PUBLISH
	}

	private final Type type;

	Permission(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
