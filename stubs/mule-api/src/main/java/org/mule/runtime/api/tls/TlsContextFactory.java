/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.api.tls;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * The TLS context the host builds from its configuration and hands to the connector.
 */
public interface TlsContextFactory {

  SSLContext createSslContext() throws KeyManagementException, NoSuchAlgorithmException;
}
