/*
 * Builds address suggestions from a fixed list of mail domains, through a lazily created shared
 * instance.
 */
package com.brasanix.base.activity.constant;

import java.util.ArrayList;

public class EmailResourceConstant {

	/** The mail domains offered to complete a typed address, in the order they are listed. */
	private static final String[] EMAIL_DOMAINS = { "qq.com", "163.com", "126.com", "sina.com",
			"sohu.com", "gmail.com", "hotmail.com", "yahoo.com", "139.com", "yeah.net" };

	/**
	 * Created on first call without locking. The class has no instance fields, so every instance
	 * behaves the same.
	 */
	private static EmailResourceConstant resourceConstant;

	public static EmailResourceConstant getResourceConstant() {
		if (resourceConstant == null) {
			resourceConstant = new EmailResourceConstant();
		}
		return resourceConstant;
	}

	/**
	 * Completes what was typed with the known domains: "tom" gives "tom@qq.com", "tom@163.com"
	 * and so on; "tom@g" keeps only the domains starting with "g" ("tom@gmail.com"). Text before
	 * the first '@' is kept as typed.
	 */
	public ArrayList<String> convertEmail(String email) {
		ArrayList<String> emails = new ArrayList<String>();
		// A null input gives an empty list, never null.
		if (email == null) {
			return emails;
		}
		String name = email;
		String typedDomain = "";
		// "tom@" gives an empty typed domain, so all ten domains match. "tom@x" matches none and
		// gives an empty list. "a@b@c" keeps "a" and looks for domains starting "b@c", so it finds
		// none.
		int at = email.indexOf('@');
		if (at > -1) {
			name = email.substring(0, at);
			typedDomain = email.substring(at + 1).toLowerCase();
		}
		for (String domain : EMAIL_DOMAINS) {
			if (domain.startsWith(typedDomain)) {
				emails.add(name + "@" + domain);
			}
		}
		return emails;
	}
}
