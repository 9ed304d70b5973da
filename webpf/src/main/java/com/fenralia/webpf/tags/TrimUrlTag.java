/*
 * Builds a URL with S2Functions.url, then cuts it at ";jsessionid", so an output such as
 * "a/b;jsessionid=X?q=1" becomes "a/b", dropping any later query too.
 */
package com.fenralia.webpf.tags;

import javax.servlet.jsp.tagext.TagSupport;

import org.seasar.struts.taglib.S2Functions;

/**
 * URL Rewrite対応 (jsessionid を除去)
 * 
 */
public class TrimUrlTag extends TagSupport {

	private static final long serialVersionUID = 1L;


	public static String trim(String url) {
		String output = S2Functions.url(url);
		int index = output.indexOf(";jsessionid");
		if (index >= 0) {
			output = output.substring(0, index);
		}
		return output;
	}
}
