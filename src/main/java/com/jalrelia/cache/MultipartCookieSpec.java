/*
 * The same non-validating BrowserCompatSpec as EasyCookieSpec, built by the factory that
 * postMultipartForm registers; validate skips every check.
 */
package com.jalrelia.cache;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.impl.cookie.BrowserCompatSpec;

final class MultipartCookieSpec extends BrowserCompatSpec{

	final MultipartCookieSpecFactory factory;
	
	MultipartCookieSpec(MultipartCookieSpecFactory factory) {
		super();
		this.factory = factory;
	}
	
	public final void validate(Cookie cookie, CookieOrigin origin) {
		// 这里不作校验
	}
}
