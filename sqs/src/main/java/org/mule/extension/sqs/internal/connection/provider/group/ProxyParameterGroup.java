/*
 * Holds the optional proxy settings and exposes each one through a getter, with no checks or
 * conversion. Unless configured, the string settings are null and the port is -1.
 */
package org.mule.extension.sqs.internal.connection.provider.group;

import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * The "Proxy" parameters. Without a proxy host, requests go straight to AWS.
 */
public class ProxyParameterGroup {

  @Parameter
  @Optional
  @DisplayName("Proxy Host")
  @Summary("The optional proxy host.")
  private String proxyHost;

  /**
   * Unlike the other fields here, the port has a non-null default: -1 rather than 0.
   */
  @Parameter
  @Optional(defaultValue = "-1")
  @DisplayName("Proxy Port")
  @Summary("The optional proxy port.")
  private int proxyPort;

  @Parameter
  @Optional
  @DisplayName("Proxy Username")
  @Summary("The optional proxy username.")
  private String proxyUsername;

  @Parameter
  @Optional
  @DisplayName("Proxy Password")
  @Summary("The optional proxy password.")
  private String proxyPassword;

  /**
   * Domain and workstation are described for NTLM proxies. They are returned as given, with no
   * check that a username or password is also set.
   */
  @Parameter
  @Optional
  @DisplayName("Proxy Domain")
  @Summary("The optional Windows domain name for configuring an NTLM proxy.")
  private String proxyDomain;

  @Parameter
  @Optional
  @DisplayName("Proxy Workstation")
  @Summary("The optional Windows workstation name for configuring an NTLM proxy.")
  private String proxyWorkstation;

  public String getProxyHost() {
    return proxyHost;
  }

  public int getProxyPort() {
    return proxyPort;
  }

  public String getProxyUsername() {
    return proxyUsername;
  }

  public String getProxyPassword() {
    return proxyPassword;
  }

  public String getProxyDomain() {
    return proxyDomain;
  }

  public String getProxyWorkstation() {
    return proxyWorkstation;
  }
}
