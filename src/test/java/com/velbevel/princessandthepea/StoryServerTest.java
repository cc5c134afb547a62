/*
 * Tests the exchange of a sign-in token for the story server's token, and the cookie handling of
 * the shared REST adapter. The first test installs a recording client in ServiceMapper's static
 * adapter, delivers sign-in results to the activity, and waits for the returned token to reach
 * shared preferences. The second builds a local HTTPS server with a freshly generated key and
 * sends two requests through the client of the adapter that ServiceMapper builds itself. signOut()
 * clears the shared session token and adapter after each test.
 */
package com.velbevel.princessandthepea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.Session;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.velbevel.princessandthepea.mappers.ServiceMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Test;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 the sign-in return, J17 the story server adapter. */
public class StoryServerTest extends BookTestBase {

	/** Stands in for the story server: answers each request with a token and keeps it. */
	private static class StoryServerClient implements Client {
		/**
		 * Synchronized so a request can be added from a worker thread while the test thread reads
		 * the list.
		 */
		final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public Response execute(Request request) throws IOException {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			request.getBody().writeTo(body);
			// Each entry is the method, URL and body separated by spaces, in the exact form the
			// first test compares.
			requests.add(request.getMethod() + " " + request.getUrl() + " " + body);
			// Every request gets the same JSON answer, whose token value the test later expects in
			// preferences.
			byte[] token = "{\"token\":\"fabula-42\"}".getBytes(StandardCharsets.UTF_8);
			return new Response(request.getUrl(), 200, "OK", Collections.emptyList(),
					new TypedByteArray("application/json", token));
		}
	}

	private String keptToken() {
		// Null until the activity has stored a token.
		return activity.getSharedPreferences("fabula", Context.MODE_PRIVATE).getString("fabula_token", null);
	}

	private void signInReturns(int resultCode) {
		Intent signIn = new Intent("sign-in");
		// Starting for request code 101 and then receiveResult delivers the given result to the
		// activity's onActivityResult, as a finished sign-in screen would.
		activity.startActivityForResult(signIn, 101);
		shadowOf(activity).receiveResult(signIn, resultCode, new Intent());
	}

	@After
	public void signOut() {
		// Both the session and restAdapter are static and live across tests. Without this reset,
		// the next test would start signed in or with this test's client.
		Session.getActiveSession().setAccessToken(null);
		ServiceMapper.restAdapter = null;
	}

	@Test
	public void signInReturnExchangesTheFacebookTokenForTheFabulaToken() throws Exception {
		StoryServerClient server = new StoryServerClient();
		ServiceMapper.restAdapter = new RestAdapter.Builder().setEndpoint("https://story-server.example/api/v1")
				.setClient(server).build();
		startBook();

		// No access token is set yet, so even an OK result must send nothing.
		signInReturns(Activity.RESULT_OK);
		assertTrue(server.requests.isEmpty());

		Session.getActiveSession().setAccessToken("facebook-7");
		// A canceled result sends nothing even when a token is set.
		signInReturns(Activity.RESULT_CANCELED);
		assertTrue(server.requests.isEmpty());
		signInReturns(Activity.RESULT_OK);
		// The exchange finishes off the test thread. This loop polls for up to 5 s of wall-clock
		// time, running idle() between checks, before asserting.
		long end = System.currentTimeMillis() + 5000;
		while (keptToken() == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			idle();
		}
		assertEquals("fabula-42", keptToken());
		// Exactly one request is expected: a POST to the endpoint plus /fabula/token with the
		// access token as a form body.
		assertEquals(Collections.singletonList(
				"POST https://story-server.example/api/v1/fabula/token access_token=facebook-7"), server.requests);
	}

	@Test
	public void theSharedAdapterKeepsTheServersCookiesAcrossRequests() throws Exception {
		File keys = new File("target/story-server.p12");
		// Deleted first so keytool writes a new store instead of failing on an alias that already
		// exists.
		keys.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "story", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret")
				.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(keys), "secret".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, "secret".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		// JSSE reads these properties when it first sets up its default trust manager. The
		// generated key is trusted only if that happens after this point.
		System.setProperty("javax.net.ssl.trustStore", keys.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		List<String> cookiesSent = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", exchange -> {
			// String.valueOf turns a missing header into "null", which is what the first assertion
			// expects.
			cookiesSent.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
			exchange.getResponseHeaders().add("Set-Cookie", "story-session=s1; Path=/");
			// The length 2 matches the two bytes of {}.
			exchange.sendResponseHeaders(200, 2);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("{}".getBytes(StandardCharsets.UTF_8));
			}
		});
		https.start();
		try {
			// Cleared so getAdapter() builds the adapter itself instead of returning one a test
			// set.
			ServiceMapper.restAdapter = null;
			RestAdapter adapter = ServiceMapper.getAdapter();
			// A second call must return the same instance.
			assertSame(adapter, ServiceMapper.getAdapter());
			// The client is taken from the adapter's private provider, so the requests go through
			// the same client the app uses.
			Field provider = RestAdapter.class.getDeclaredField("clientProvider");
			provider.setAccessible(true);
			Client client = ((Client.Provider) provider.get(adapter)).get();
			String url = "https://localhost:" + https.getAddress().getPort() + "/api/v1/stories";
			for (int i = 0; i < 2; i++) {
				Response response = client.execute(new Request("GET", url, Collections.emptyList(), null));
				assertEquals(200, response.getStatus());
			}
			assertEquals(2, cookiesSent.size());
			// The first request carries no cookie. The second sends back the one the first
			// response set, showing the client keeps cookies between requests.
			assertEquals("null", cookiesSent.get(0));
			assertEquals("story-session=s1", cookiesSent.get(1));
		} finally {
			// Stopped with no delay, even when an assertion fails.
			https.stop(0);
		}
	}
}
