/*
 * Stand-in for the Facebook sign-in library's feed entry (com.sromku.simple.fb): the fields the
 * app's builder fills.
 */
package com.sromku.simple.fb.entities;

public class Feed {
	private final String name, description, link;

	private Feed(Builder builder) {
		name = builder.name;
		description = builder.description;
		link = builder.link;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public static class Builder {
		private String name, description, link;

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setLink(String link) {
			this.link = link;
			return this;
		}

		public Feed build() {
			return new Feed(this);
		}
	}
}
