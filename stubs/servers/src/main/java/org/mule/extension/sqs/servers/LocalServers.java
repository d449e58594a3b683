package org.mule.extension.sqs.servers;

import java.net.URI;
import java.util.AbstractMap.SimpleEntry;
import java.util.Properties;

import org.elasticmq.rest.sqs.SQSRestServer;
import org.elasticmq.rest.sqs.SQSRestServerBuilder;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;

/**
 * Starts the servers the connector talks to, all on 127.0.0.1: ElasticMQ for SQS, S3Proxy over
 * jclouds' in-memory "transient" blob store for S3, and the STS stand-in. Settings are system
 * properties: sqs.port, s3.port, sts.port (0, the default, takes a free port), s3.accessKey and
 * s3.secretKey (the only credentials S3 accepts, besides those the STS stand-in issued) and
 * s3.bucket (created at start).
 */
public class LocalServers {

  private final SQSRestServer sqsServer;
  private final String sqsEndpoint;
  private final BlobStoreContext blobStoreContext;
  private final S3Proxy s3Proxy;
  private final StsStandIn sts;

  private LocalServers(Properties settings) throws Exception {
    sts = new StsStandIn(Integer.parseInt(settings.getProperty("sts.port", "0")));
    sts.start();

    int sqsPort = Integer.parseInt(settings.getProperty("sqs.port", "0"));
    sqsServer = (sqsPort == 0 ? SQSRestServerBuilder.withDynamicPort() : SQSRestServerBuilder.withPort(sqsPort))
        .withInterface("127.0.0.1").start();
    sqsEndpoint = "http://127.0.0.1:" + sqsServer.waitUntilStarted().localAddress().getPort();

    String accessKey = settings.getProperty("s3.accessKey", "local-access-key");
    String secretKey = settings.getProperty("s3.secretKey", "local-secret-key");
    blobStoreContext = ContextBuilder.newBuilder("transient").credentials(accessKey, secretKey)
        .build(BlobStoreContext.class);
    BlobStore blobStore = blobStoreContext.getBlobStore();
    blobStore.createContainerInLocation(null, settings.getProperty("s3.bucket", "large-payload-bucket"));
    s3Proxy = S3Proxy.builder().blobStore(blobStore)
        .endpoint(URI.create("http://127.0.0.1:" + settings.getProperty("s3.port", "0")))
        .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, accessKey, secretKey)
        .build();
    // The configured key, or a temporary one the STS stand-in issued, reaches the one blob store.
    s3Proxy.setBlobStoreLocator((identity, container, blob) -> {
      String secret = accessKey.equals(identity) ? secretKey : sts.getIssuedSecret(identity);
      return secret == null ? null : new SimpleEntry<>(secret, blobStore);
    });
    s3Proxy.start();
    while (!"STARTED".equals(s3Proxy.getState())) {
      Thread.sleep(10);
    }
  }

  /**
   * Starts the three servers with the given settings.
   */
  public static LocalServers start(Properties settings) throws Exception {
    return new LocalServers(settings);
  }

  public String getSqsEndpoint() {
    return sqsEndpoint;
  }

  public String getS3Endpoint() {
    return "http://127.0.0.1:" + s3Proxy.getPort();
  }

  public String getStsEndpoint() {
    return sts.getEndpoint();
  }

  public StsStandIn getSts() {
    return sts;
  }

  public void stop() throws Exception {
    s3Proxy.stop();
    blobStoreContext.close();
    sqsServer.stopAndWait();
    sts.stop();
  }

  /**
   * Stops the servers when the JVM exits.
   */
  public void stopAtExit() {
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try {
        stop();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }));
  }

  /**
   * Starts the servers from the system properties, prints their endpoints and runs until stopped.
   */
  public static void main(String[] args) throws Exception {
    LocalServers servers = start(System.getProperties());
    System.out.println("sqs.endpoint=" + servers.getSqsEndpoint());
    System.out.println("s3.endpoint=" + servers.getS3Endpoint());
    System.out.println("sts.endpoint=" + servers.getStsEndpoint());
    servers.stopAtExit();
    Thread.currentThread().join();
  }
}
