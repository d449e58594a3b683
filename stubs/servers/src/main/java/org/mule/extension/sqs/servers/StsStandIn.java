/*
 * Stand-in for AWS STS, which no served package provides: a small HTTP server on 127.0.0.1 that
 * answers the form-encoded AssumeRole request of the AWS SDK's STS client.
 */
package org.mule.extension.sqs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers {@code Action=AssumeRole} with fresh temporary credentials, an hour long, for an assumed
 * role user built from the request's RoleArn and RoleSessionName; any other action gets an STS
 * error response. It keeps the roles and session names it served, and the credentials it issued.
 */
public class StsStandIn {

  private static final String NAMESPACE = "https://sts.amazonaws.com/doc/2011-06-15/";
  private static final SecureRandom RANDOM = new SecureRandom();

  private final HttpServer server;
  private final List<String> servedRoleArns = new CopyOnWriteArrayList<>();
  private final List<String> servedSessionNames = new CopyOnWriteArrayList<>();
  private final Map<String, String> issuedCredentials = new ConcurrentHashMap<>();

  public StsStandIn(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public String getEndpoint() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public List<String> getServedRoleArns() {
    return servedRoleArns;
  }

  public List<String> getServedSessionNames() {
    return servedSessionNames;
  }

  /**
   * The secret key of a temporary access key id this server issued, or null.
   */
  public String getIssuedSecret(String accessKeyId) {
    return issuedCredentials.get(accessKeyId);
  }

  /**
   * Never checks the request's signature or credentials, unlike AWS STS, which rejects unsigned
   * AssumeRole calls.
   */
  private void handle(HttpExchange exchange) throws IOException {
    Map<String, String> form = new HashMap<>();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String query = exchange.getRequestURI().getRawQuery();
    for (String text : new String[] {body, query}) {
      if (text == null || text.isEmpty()) {
        continue;
      }
      for (String pair : text.split("&")) {
        String[] keyValue = pair.split("=", 2);
        form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                 keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
      }
    }

    String action = form.get("Action");
    String roleArn = form.get("RoleArn");
    String sessionName = form.get("RoleSessionName");
    if (!"AssumeRole".equals(action)) {
      respond(exchange, 400, error("InvalidAction", "Could not find operation " + action));
    } else if (roleArn == null || sessionName == null || !roleArn.matches("arn:[^:]+:iam::\\d*:role/.+")) {
      respond(exchange, 400, error("ValidationError", "AssumeRole needs a role ARN and a RoleSessionName"));
    } else {
      respond(exchange, 200, assumeRole(roleArn, sessionName));
    }
  }

  private String assumeRole(String roleArn, String sessionName) {
    String accessKeyId = "ASIA" + randomText(16).toUpperCase();
    String secretAccessKey = randomText(40);
    String sessionToken = randomText(120);
    issuedCredentials.put(accessKeyId, secretAccessKey);
    servedRoleArns.add(roleArn);
    servedSessionNames.add(sessionName);

    // arn:aws:iam::123456789012:role/path/name -> arn:aws:sts::123456789012:assumed-role/name/session
    String[] arnParts = roleArn.split(":", 6);
    String roleName = arnParts[5].substring(arnParts[5].lastIndexOf('/') + 1);
    String assumedRoleArn = String.format("arn:%s:sts::%s:assumed-role/%s/%s", arnParts[1], arnParts[4], roleName, sessionName);
    // Expiry is always one hour: DurationSeconds is ignored here, while AWS STS honours it within
    // the role's limits.
    String expiration = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString();

    return "<AssumeRoleResponse xmlns=\"" + NAMESPACE + "\"><AssumeRoleResult>"
        + "<AssumedRoleUser><AssumedRoleId>AROA" + randomText(16).toUpperCase() + ":" + xml(sessionName) + "</AssumedRoleId>"
        + "<Arn>" + xml(assumedRoleArn) + "</Arn></AssumedRoleUser>"
        + "<Credentials><AccessKeyId>" + accessKeyId + "</AccessKeyId><SecretAccessKey>" + secretAccessKey
        + "</SecretAccessKey><SessionToken>" + sessionToken + "</SessionToken><Expiration>" + expiration
        + "</Expiration></Credentials></AssumeRoleResult>"
        + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></AssumeRoleResponse>";
  }

  private static String error(String code, String message) {
    return "<ErrorResponse xmlns=\"" + NAMESPACE + "\"><Error><Type>Sender</Type><Code>" + code + "</Code><Message>"
        + xml(message) + "</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>";
  }

  private static void respond(HttpExchange exchange, int status, String xml) throws IOException {
    byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/xml");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static String randomText(int length) {
    String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
    StringBuilder text = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      text.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
    }
    return text.toString();
  }

  private static String xml(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
