/*
 * Creates a new EasyCookieSpec each time the client asks for one, letting postFormWithCookies
 * register it under a policy name.
 */
package com.jalrelia.cache;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.params.HttpParams;

final class EasyCookieSpecFactory implements CookieSpecFactory{

	final BbsHttpClient client;
	
	EasyCookieSpecFactory(BbsHttpClient client) {
		this.client = client;
	}
	
	public final CookieSpec newInstance(HttpParams params) {
		return new EasyCookieSpec(this);
	}
}
