/*
 * Sends Salesforce REST requests that carry a bearer token from a TokenProvider. Each call waits
 * for the token, opens a connection to the instance URL plus the request path and writes the
 * optional body. It then reads the success or error stream, decompressing gzip. On 401 or 403 the
 * token is invalidated through the provider and the request is sent once more. Failures are
 * returned inside a Response instead of thrown, with status 0 meaning no HTTP status was obtained.
 */
package com.zenriro.sfcti.android.sf;

import com.google.common.io.ByteStreams;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Salesforce REST client. Used by user to make request with user credentials.
 * Access token is added and refreshed if necessary.
 */
public class SalesforceClient {

	private static final Logger logger = LoggerFactory.getLogger(SalesforceClient.class.getSimpleName());

	private final TokenProvider tokenProvider;

	/**
	 * Paths are appended to the account's instance URL, and the bearer token comes from the
	 * account's token future. invalidateAccessToken invalidates the given token in the account manager.
	 */
	public SalesforceClient(final CurrentUser currentUser) {
		// Each method reads currentUser.getAccount() when called, so later requests follow
		// whatever account the user object holds at that time.
		tokenProvider = new TokenProvider() {
			@Override
			public String getInstanceUrl() {
				return currentUser.getAccount().getInstanceUrl();
			}

			@Override
			public ListenableFuture<String> getAccessTokenFuture() {
				return currentUser.getAccount().getAccessToken();
			}

			@Override
			public void invalidateAccessToken(String accessToken) {
				currentUser.getAccount().invalidateAccessToken(accessToken);
			}
		};
	}

	public SalesforceClient(TokenProvider tokenProvider) {
		this.tokenProvider = tokenProvider;
	}

	/**
	 * Public entry point; allows exactly one retry after a rejected token.
	 */
	public Response sendSync(final SalesforceClient$Request request) {
		return sendSync(request, true);
	}

	/**
	 * The nested call passes retry=false, so one sendSync sends at most two HTTP requests.
	 */
	private Response sendSync(final SalesforceClient$Request request, final boolean retry) {
		logger.debug("sendSync {}", request.toString());

		try {
			byte[] responseBody = null;
			// Fetched once per attempt. This same value is handed back to the provider if the
			// server rejects it, and the request is retried once with a fresh one.
			final String accessToken = tokenProvider.getAccessTokenFuture().get();
			final int responseCode;
			final byte[] body;

			try {
				// request.path is appended as is, with no separator added between it and the
				// instance URL.
				final URL url = new URL(tokenProvider.getInstanceUrl() + request.path);
				final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				try {
					urlConnection.setRequestProperty("Content-Type", "application/json;encoding=utf-8");
					urlConnection.setRequestProperty("Accept-Encoding", "gzip");
					urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
					// Custom headers are set after the defaults, so they replace Content-Type,
					// Accept-Encoding or Authorization when they use the same name.
					if (request.headers != null) {
						for (Map.Entry<String, String> header : request.headers.entrySet()) {
							urlConnection.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					urlConnection.setRequestMethod(request.method);
					urlConnection.setDoOutput(request.body != null);
					// Connect and read are each bounded at 20 seconds.
					urlConnection.setConnectTimeout(20000);
					urlConnection.setReadTimeout(20000);
					if (request.body != null) {
						urlConnection.setDoInput(true);
						final OutputStream os = urlConnection.getOutputStream();
						try {
							os.write(request.body);
						} finally {
							os.close();
						}
					}

					try {
						InputStream is = urlConnection.getInputStream();
						try {
							// Accept-Encoding is set explicitly, so the body is decompressed here
							// when the server reports gzip.
							if ("gzip".equals(urlConnection.getHeaderField("Content-Encoding"))) {
								is = new GZIPInputStream(is);
							}
							responseBody = ByteStreams.toByteArray(is);
						} finally {
							is.close();
						}
					} catch (IOException e) {
						// getInputStream throws for error statuses. Example: the first attempt
						// gets 401, the token is invalidated and the request is resent. If that
						// second attempt also gets 401, the code falls through and returns 401
						// with the error body.
						if (retry && (urlConnection.getResponseCode() == 403 || urlConnection.getResponseCode() == 401)) {
							// Access token rejected: invalidate it and retry once with a fresh one
							tokenProvider.invalidateAccessToken(accessToken);
							logger.debug("sendSync retry");
							return sendSync(request, false);
						}

						// The error stream can be null, and then the response body stays null.
						InputStream is = urlConnection.getErrorStream();
						if (is != null) {
							try {
								if ("gzip".equals(urlConnection.getHeaderField("Content-Encoding"))) {
									is = new GZIPInputStream(is);
								}
								responseBody = ByteStreams.toByteArray(is);
							} finally {
								is.close();
							}
						}
					}

					responseCode = urlConnection.getResponseCode();
					body = responseBody;
				} finally {
					urlConnection.disconnect();
				}
			} catch (IOException e) {
				logger.debug(e.toString());
				// Status 0 with the exception marks a failure before or during the HTTP exchange,
				// such as a timeout.
				return new Response(0, null, e);
			}

			return new Response(responseCode, body, null);
		} catch (InterruptedException e) {
			logger.debug(e.toString());
			return new Response(0, null, e);
		} catch (ExecutionException e) {
			logger.debug(e.toString());
			return new Response(0, null, e);
		}
	}

	/**
	 * Holds either an HTTP status with a possibly null body and no error, or status 0, no body and
	 * the cause.
	 */
	public static class Response {
		private final int statusCode;
		private final byte[] body;
		private final Throwable error;

		public Response(int statusCode, byte[] body, Throwable error) {
			this.statusCode = statusCode;
			this.body = body;
			this.error = error;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public String getBodyString() {
			// Decodes the bytes with the platform default charset.
			return new String(body);
		}

		public byte[] getBody() {
			return body;
		}

		public Throwable getError() {
			return error;
		}

		@Override
		public String toString() {
			// Includes the whole body text, or "null", and the error message when present.
			return String.format("SalesforceClient.Response %d %s %s", statusCode, body == null ? "null" : new String(body), error == null ? "null" : error.getMessage());
		}
	}
}
