/*
 * Returns a new MultipartCookieSpec each time the client asks for a spec, letting
 * postMultipartForm register it under the "easy" policy name.
 */
package com.jalrelia.cache;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.params.HttpParams;

final class MultipartCookieSpecFactory implements CookieSpecFactory{

	final BbsHttpClient client;
	
	MultipartCookieSpecFactory(BbsHttpClient client) {
		this.client = client;
	}
	
	public final CookieSpec newInstance(HttpParams params) {
		return new MultipartCookieSpec(this);
	}
}
