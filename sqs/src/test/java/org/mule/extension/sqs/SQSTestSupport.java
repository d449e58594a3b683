package org.mule.extension.sqs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.junit.After;
import org.mule.extension.sqs.example.ExampleHost;
import org.mule.extension.sqs.internal.connection.SQSConnection;
import org.mule.extension.sqs.servers.LocalServers;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Runs the connector as the example host joins it, against the local servers, which start once
 * for all tests on free ports of 127.0.0.1.
 */
public abstract class SQSTestSupport {

  protected static final String ACCESS_KEY = "test-access-key";
  protected static final String SECRET_KEY = "test-secret-key";
  protected static final String BUCKET = "test-bucket";

  protected static final LocalServers SERVERS = startServers();

  private final List<ExampleHost> hosts = new ArrayList<>();
  private final List<SQSConnection> connections = new ArrayList<>();
  protected ExampleHost host;
  protected SQSConnection connection;

  private static LocalServers startServers() {
    Properties settings = new Properties();
    settings.setProperty("s3.accessKey", ACCESS_KEY);
    settings.setProperty("s3.secretKey", SECRET_KEY);
    settings.setProperty("s3.bucket", BUCKET);
    try {
      LocalServers servers = LocalServers.start(settings);
      servers.stopAtExit();
      return servers;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The settings of a basic connection to the local SQS, with the given names and values added.
   */
  protected static Map<String, String> settings(String... namesAndValues) {
    Map<String, String> settings = new HashMap<>();
    settings.put("accessKey", ACCESS_KEY);
    settings.put("secretKey", SECRET_KEY);
    settings.put("customSqsEndpoint", SERVERS.getSqsEndpoint());
    settings.putAll(map(namesAndValues));
    return settings;
  }

  protected static Map<String, String> map(String... namesAndValues) {
    Map<String, String> map = new HashMap<>();
    for (int i = 0; i < namesAndValues.length; i += 2) {
      map.put(namesAndValues[i], namesAndValues[i + 1]);
    }
    return map;
  }

  /**
   * Makes this test's host from the settings and connects, as the host does.
   */
  protected SQSConnection connect(Map<String, String> settings) throws Exception {
    host = new ExampleHost(settings);
    hosts.add(host);
    connection = host.getProvider().connect();
    connections.add(connection);
    return connection;
  }

  /**
   * Runs the operation on this test's connection (a basic one made on first use) and returns its
   * output.
   */
  @SuppressWarnings("unchecked")
  protected <T> T run(String operation, String... namesAndValues) throws Exception {
    if (connection == null) {
      connect(settings());
    }
    Object returned = host.run(operation, map(namesAndValues), connection);
    return (T) (returned instanceof Result ? ((Result<?, ?>) returned).getOutput() : returned);
  }

  protected String newQueue(String... attributesJson) throws Exception {
    String name = "q-" + UUID.randomUUID();
    return run("createQueue", "queueName", name, "attributes", attributesJson.length > 0 ? attributesJson[0] : "{}");
  }

  protected String attribute(String queueUrl, String name) throws Exception {
    Map<String, String> attributes = run("getQueueAttributes", "queueUrl", queueUrl, "attributeNames", "[\"" + name + "\"]");
    return attributes.get(name);
  }

  @After
  public void disconnect() {
    for (int i = 0; i < connections.size(); i++) {
      hosts.get(i).getProvider().disconnect(connections.get(i));
    }
  }
}
