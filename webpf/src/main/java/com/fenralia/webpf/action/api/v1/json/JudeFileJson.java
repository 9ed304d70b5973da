/*
 * Holds a file's id as text and its title for JSON output; a null id becomes the string "null".
 */
package com.fenralia.webpf.action.api.v1.json;

public class JudeFileJson {
	public String id;
	public String title;

	public JudeFileJson(Integer id, String title) {
		this.id = String.valueOf(id);
		this.title = title;
	}
}
