/*
 * Wraps an issuer string made of comma-separated name=value parts. get looks up one part by key
 * and drops its double quotes. toString, equals and hashCode all use the raw string as given.
 */
package com.inet.certificate.impl;

import com.inet.base.service.StringService;
import com.inet.certificate.IIssue;

/**
 * 发布机构
 */
public class Issue implements IIssue {

	/**
	 * Separator passed to StringService.getPartValue when splitting the issuer text.
	 */
	private static char DEFAULT_SEPARATE_CHAR = ',';

	private String issue;

	public Issue(String issue) {
		this.issue = issue;
	}

	/**
	 * 通过发布机构属性key获取发布机构信息(发布机构中存在属性值为：name=value格式的信息)
	 * 
	 * @param key
	 * @return
	 */
	public String get(String key) {
		return stripDoubleQuote(StringService.getPartValue(issue, key, DEFAULT_SEPARATE_CHAR));
	}

	@Override
	public String toString() {
		return issue;
	}

	@Override
	public int hashCode() {
		return issue.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (!(object instanceof Issue)) {
			return false;
		}
		Issue other = (Issue) object;
		return issue.equals(other.issue);
	}
	
	private static String stripDoubleQuote(String value){
		// Quotes become spaces and the ends are trimmed, so "\"Root CA\"" gives Root CA. An inner
		// quote stays as a space: a"b gives "a b".
		return value.replace('"', ' ').trim();
	}
}
