package com.zbxhx.domain;

/** A chat contact: the watch or guardian account and its shown name. */
public class User {

	private String username;
	private String nick;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick == null ? username : nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
