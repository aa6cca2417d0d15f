package com.alvotro;

import java.util.Map;

/**
 * An object or event of the server as the native client reports it: its id, name and attributes.
 */
public class Entity {
	private final int id;
	private final String name;
	private final Map<String, String> attributes;

	public Entity(int id, String name, Map<String, String> attributes) {
		this.id = id;
		this.name = name;
		this.attributes = attributes;
	}

	public int getId() { return id; }

	public String getName() { return name; }

	public Map<String, String> getAttributes() { return attributes; }
}
