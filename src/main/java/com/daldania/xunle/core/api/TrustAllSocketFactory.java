/*
 * Builds TLS sockets for Apache HttpClient from an SSLContext whose trust managers come from the
 * given key store. The constructor sets up the context once, and both createSocket overloads take
 * sockets from its factory. Only the layered overload, which wraps an already connected socket,
 * checks the host name itself.
 */
package com.daldania.xunle.core.api;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

class TrustAllSocketFactory extends SSLSocketFactory {
		/**
		 * Created when the instance is built, right after the super constructor. getInstance may
		 * throw NoSuchAlgorithmException, which the constructor declares.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TrustAllSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Server certificates are checked against the given trust store (system default when null)
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(truststore);

			// No key managers are given, so no client certificate is offered. A null SecureRandom
			// leaves the choice to the provider.
			sslContext.init(null, tmf.getTrustManagers(), null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
			// Uses the verifier inherited from the Apache factory. A host that does not match the
			// certificate makes verify throw, so the socket is never returned.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected socket for the caller to connect, and no host name check runs
			// on this path.
			return sslContext.getSocketFactory().createSocket();
		}

	}
