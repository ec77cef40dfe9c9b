/*
 * Holds an account name and password set at construction, with no setters to change them later.
 */
package com.welrizo.entity;

/**
 * 保存的账号和密码
 */
public class NamePwd {
	private String name;
	private String pwd;

	public NamePwd(String name, String pwd) {
		this.name = name;
		this.pwd = pwd;
	}

	public String getName() {
		return name;
	}

	public String getPwd() {
		return pwd;
	}
}
