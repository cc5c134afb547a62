/*
 * Lazily builds one shared Retrofit RestAdapter for the story server, backed by an Apache HTTP
 * client that uses a single static cookie store. Each request runs with a fresh context pointing
 * at that same store, so cookies set by one response go out on later requests through this
 * adapter. Other code can read or clear them via COOKIE_STORE.
 */
package com.velbevel.princessandthepea.mappers;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

import retrofit.RestAdapter;
import retrofit.client.ApacheClient;

public class ServiceMapper {
	public static RestAdapter restAdapter;
	private static final String SERVER_END_POINT = "https://story-server.example/api/v1/";
	public static final CookieStore COOKIE_STORE = new BasicCookieStore();

	public static RestAdapter getAdapter() {
		// Built on first call and reused afterwards; because the field is public, setting it to
		// null forces a rebuild on the next call.
		if (restAdapter == null) {
        	// FULL log level logs headers and bodies of requests and responses.
        	restAdapter = new RestAdapter.Builder().setEndpoint(SERVER_END_POINT)
    				.setClient(new CookiePersistingClient()).setLogLevel(RestAdapter.LogLevel.FULL).build();
		}
		return restAdapter;
	}

	private static class CookiePersistingClient extends ApacheClient {
		public CookiePersistingClient() {
			super(createDefaultClient());
		}

		private static HttpClient createDefaultClient() {
			final HttpParams params = new BasicHttpParams();

			final SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Only the https scheme is registered, on port 443, so this client serves https URLs
			// only.
			schemeRegistry.register(new Scheme("https",
					SSLSocketFactory.getSocketFactory(), 443));

			// A thread-safe connection manager lets the one client serve concurrent requests from
			// the shared adapter.
			final ClientConnectionManager manager = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			final DefaultHttpClient client = new DefaultHttpClient(manager,params);
			client.setCookieStore(COOKIE_STORE);
			return client;
		}

		@Override
		protected HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
			final BasicHttpContext mHttpContext = new BasicHttpContext();
			// The client already holds COOKIE_STORE; putting it on the per-request context too
			// makes that context use the same store.
			mHttpContext.setAttribute(ClientContext.COOKIE_STORE, COOKIE_STORE);
			return client.execute(request, mHttpContext);
		}
	}

}
