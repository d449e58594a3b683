/*
 * Turns text settings into configured connector objects by reflection and runs them. The
 * constructor builds the configuration and the chosen connection provider once, and both are then
 * injected into every operation call and source it creates, so it must finish before `run` or
 * `start`. `fill` walks an object's fields and sets each one. `value` picks the text for a
 * parameter or a fallback, and `convert` turns that text into the declared type with the
 * field-based Jackson mapper. Exceptions from operations, and runtime exceptions from starting a
 * source, are passed through `enrich`, the connector's own handler. `main` wires these steps
 * together from system properties and arguments.
 */
package org.mule.extension.sqs.example;

import static com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.ANY;
import static com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.NONE;
import static com.fasterxml.jackson.annotation.PropertyAccessor.FIELD;
import static com.fasterxml.jackson.annotation.PropertyAccessor.GETTER;
import static com.fasterxml.jackson.annotation.PropertyAccessor.IS_GETTER;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.mule.extension.sqs.internal.connection.SQSConnection;
import org.mule.extension.sqs.internal.extension.SQSConnector;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.scheduler.ExecutorSchedulerService;
import org.mule.runtime.api.scheduler.SchedulerConfig;
import org.mule.runtime.core.api.lifecycle.LifecycleUtils;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.OnException;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.Sources;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.ConfigOverride;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.Source;
import org.mule.runtime.extension.api.runtime.source.SourceCallback;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;

/**
 * Does the host's part, and no more, so that the connector can be run: it starts from
 * {@link SQSConnector}, follows the registration annotations to the configuration, the connection
 * providers, the operations and the source, sets their parameters from settings as the host does,
 * and runs them.
 * <p>
 * {@code java ExampleHost OPERATION name=value...} runs one operation ({@code receivemessages} runs
 * the source); the configuration and the provider (setting {@code provider}: basic or role) take
 * their parameters from the system properties of the same names.
 */
public final class ExampleHost {

  /**
   * The mapper reads and writes fields directly and ignores getters, so model objects round-trip
   * by their fields. Unknown JSON properties are skipped rather than failing. Streams are written
   * as base64 binary and read back as in-memory streams.
   */
  static final ObjectMapper JSON = new ObjectMapper()
      .setVisibility(FIELD, ANY).setVisibility(GETTER, NONE).setVisibility(IS_GETTER, NONE)
      .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
      .registerModule(new SimpleModule()
          .addSerializer(InputStream.class, new JsonSerializer<InputStream>() {

            @Override
            public void serialize(InputStream value, JsonGenerator generator, SerializerProvider provider) throws IOException {
              // The whole stream is read into memory, which consumes it.
              generator.writeBinary(value.readAllBytes());
            }
          })
          .addDeserializer(InputStream.class, new JsonDeserializer<InputStream>() {

            @Override
            public InputStream deserialize(JsonParser parser, DeserializationContext context) throws IOException {
              return new ByteArrayInputStream(parser.getBinaryValue());
            }
          }));

  private final Object configuration;
  private final ConnectionProvider<SQSConnection> provider;

  /**
   * Creates the configuration and the chosen connection provider from the settings, and initialises
   * the provider.
   */
  @SuppressWarnings("unchecked")
  public ExampleHost(Map<String, String> settings) throws Exception {
    // Only the first configuration class the connector registers is used.
    Class<?> configurationClass = SQSConnector.class.getAnnotation(Configurations.class).value()[0];
    configuration = configurationClass.getDeclaredConstructor().newInstance();
    fill(configuration, settings);

    // The "provider" setting defaults to "basic". The provider class whose `@Alias` equals it is
    // chosen, and an unknown alias throws `IllegalArgumentException`.
    String alias = settings.getOrDefault("provider", "basic");
    Class<?> providerClass = Arrays.stream(configurationClass.getAnnotation(ConnectionProviders.class).value())
        .filter(type -> type.getAnnotation(Alias.class).value().equals(alias)).findFirst()
        .orElseThrow(() -> new IllegalArgumentException("No connection provider " + alias));
    provider = (ConnectionProvider<SQSConnection>) providerClass.getDeclaredConstructor().newInstance();
    fill(provider, settings);
    // The provider is initialised here, before any `connect`, as the host would do.
    LifecycleUtils.initialiseIfNeeded(provider);
  }

  public Object getConfiguration() {
    return configuration;
  }

  public ConnectionProvider<SQSConnection> getProvider() {
    return provider;
  }

  /**
   * Runs the operation of that name with the given parameters, as text, on the connection. What it
   * throws goes through the connector's exception handler.
   */
  public Object run(String operation, Map<String, String> arguments, SQSConnection connection) throws Exception {
    // The first public method with a matching name in any operations class is used, so overloads
    // are not told apart.
    for (Class<?> operationsClass : configuration.getClass().getAnnotation(Operations.class).value()) {
      for (Method method : operationsClass.getMethods()) {
        if (method.getName().equals(operation)) {
          List<Object> values = new ArrayList<>();
          for (Parameter parameter : method.getParameters()) {
            // Each remaining parameter is looked up by its Java name. That works only if parameter
            // names are kept in the class files, since otherwise they read as arg0, arg1 and so
            // on.
            values.add(parameter.isAnnotationPresent(Config.class) ? configuration
                : parameter.isAnnotationPresent(Connection.class) ? connection
                : value(parameter.getName(), parameter.getParameterizedType(), parameter.getAnnotation(Optional.class),
                        parameter.isAnnotationPresent(ConfigOverride.class), parameter.isAnnotationPresent(NullSafe.class),
                        arguments));
          }
          try {
            // A new operations instance is made for each call. The operation's own exception is
            // unwrapped from `InvocationTargetException` and handed to the connector's handler.
            return method.invoke(operationsClass.getDeclaredConstructor().newInstance(), values.toArray());
          } catch (InvocationTargetException e) {
            throw enrich(e.getCause());
          }
        }
      }
    }
    throw new IllegalArgumentException("No operation " + operation);
  }

  /**
   * Creates the source of that alias with the given parameters and starts it with the callback.
   */
  @SuppressWarnings("unchecked")
  public Source<Object, Object> start(String alias, Map<String, String> arguments, SourceCallback<?, ?> callback) throws Exception {
    // Sources are matched by `@Alias`, as the receivemessages test does.
    for (Class<?> sourceClass : configuration.getClass().getAnnotation(Sources.class).value()) {
      if (sourceClass.getAnnotation(Alias.class).value().equals(alias)) {
        Source<Object, Object> source = (Source<Object, Object>) sourceClass.getDeclaredConstructor().newInstance();
        // `fill` sets the source's parameters and also injects the configuration, the provider and
        // any schedulers.
        fill(source, arguments);
        try {
          // Only runtime exceptions are enriched. Checked exceptions from `onStart` propagate as
          // they are.
          source.onStart((SourceCallback<Object, Object>) callback);
        } catch (RuntimeException e) {
          throw enrich(e);
        }
        return source;
      }
    }
    throw new IllegalArgumentException("No source " + alias);
  }

  /**
   * What the connector's {@code @OnException} handler makes of the exception.
   */
  public static Exception enrich(Throwable e) throws Exception {
    // Non-Exception throwables such as Errors cannot go to the handler, so they are wrapped and
    // thrown instead of returned.
    if (!(e instanceof Exception)) {
      throw new IllegalStateException(e);
    }
    // A new handler instance is made on each call.
    return SQSConnector.class.getAnnotation(OnException.class).value().getDeclaredConstructor().newInstance()
        .enrichException((Exception) e);
  }

  /**
   * Sets the fields of the object as the host does, and tells whether any parameter was given.
   */
  private boolean fill(Object target, Map<String, String> values) throws Exception {
    // `given` becomes true when any parameter of this object or its nested groups and complex
    // values has an entry in the map. Defaults do not count.
    boolean given = false;
    // Superclass fields are filled too, stopping before Object.
    for (Class<?> type = target.getClass(); type != Object.class; type = type.getSuperclass()) {
      for (Field field : type.getDeclaredFields()) {
        field.setAccessible(true);
        Class<?> fieldType = field.getType();
        if (field.isAnnotationPresent(ParameterGroup.class)) {
          // Parameter groups are always created and set, even when none of their parameters were
          // given.
          Object group = fieldType.getDeclaredConstructor().newInstance();
          given |= fill(group, values);
          field.set(target, group);
        } else if (field.isAnnotationPresent(Config.class)) {
          field.set(target, configuration);
        } else if (field.isAnnotationPresent(Connection.class)) {
          field.set(target, provider);
        } else if (field.isAnnotationPresent(Inject.class)) {
          // `SchedulerConfig` fields get the default config, and every other `@Inject` field gets
          // a new `ExecutorSchedulerService`.
          field.set(target, fieldType == SchedulerConfig.class ? SchedulerConfig.config() : new ExecutorSchedulerService());
        } else if (field.isAnnotationPresent(org.mule.runtime.extension.api.annotation.param.Parameter.class)) {
          // A complex parameter is filled from the same flat map and set only if one of its own
          // parameters was given; otherwise it stays null. For example, a role-based option object
          // stays null when the map has none of its parameter names.
          if (isComplex(fieldType)) {
            Object value = fieldType.getDeclaredConstructor().newInstance();
            if (fill(value, values)) {
              field.set(target, value);
              given = true;
            }
          } else {
            given |= values.containsKey(field.getName());
            // Fields never pass `nullSafe`, so a missing collection parameter stays at its initial
            // value rather than becoming empty.
            Object value = value(field.getName(), field.getGenericType(), field.getAnnotation(Optional.class),
                                 field.isAnnotationPresent(ConfigOverride.class), false, values);
            // A null value leaves any value from the field initializer in place.
            if (value != null) {
              field.set(target, value);
            }
          }
        }
      }
    }
    return given;
  }

  private static boolean isComplex(Class<?> type) {
    // For example, String, Integer and Map count as simple. A connector class with its own
    // parameter fields counts as complex.
    return !type.isPrimitive() && !type.isEnum() && !type.isInterface() && !type.getName().startsWith("java.");
  }

  /**
   * The given value; else the {@code @Optional} default, the configuration's value of that name, an
   * empty collection for {@code @NullSafe}, or null.
   */
  private Object value(String name, Type type, Optional optional, boolean configOverride, boolean nullSafe,
                       Map<String, String> values) throws Exception {
    // The order is: the given text, then a non-empty `@Optional` default, then the configuration's
    // field for `@ConfigOverride`, then an empty collection for `@NullSafe`, then null. For
    // example, a read with no waitTime whose parameter is `@ConfigOverride` takes the
    // configuration's waitTime of 21.
    String text = values.get(name);
    // An empty default string counts as no default.
    if (text == null && optional != null && !optional.defaultValue().isEmpty()) {
      text = optional.defaultValue();
    }
    if (text != null) {
      return convert(text, type);
    }
    if (configOverride) {
      // The configuration field must be declared in the configuration class itself. Inherited
      // fields are not searched, and a missing name throws `NoSuchFieldException`.
      Field field = configuration.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(configuration);
    }
    if (nullSafe) {
      // A map-like type gets a HashMap, and anything else gets an ArrayList.
      return JSON.constructType(type).isMapLikeType() ? new HashMap<>() : new ArrayList<>();
    }
    return null;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object convert(String text, Type type) throws IOException {
    // Strings are passed through raw, not parsed as JSON, so no quotes are needed.
    if (type == String.class) {
      return text;
    }
    if (type instanceof Class && ((Class<?>) type).isEnum()) {
      // Enums are matched by the exact constant name, and any other text throws
      // `IllegalArgumentException`.
      return Enum.valueOf((Class<Enum>) type, text);
    }
    // Everything else is parsed as JSON into the full generic type. For example,
    // "[\"ReceiveMessage\"]" becomes a List of String, and "21" becomes an Integer.
    return JSON.readValue(text, JSON.constructType(type));
  }

  /**
   * The output and the attributes of what an operation returned, as JSON.
   */
  public static String toJson(Object returned) throws IOException {
    // A LinkedHashMap keeps "output" printed before "attributes".
    Map<String, Object> printed = new LinkedHashMap<>();
    if (returned instanceof Result) {
      printed.put("output", ((Result<?, ?>) returned).getOutput());
      printed.put("attributes", ((Result<?, ?>) returned).getAttributes());
    } else {
      printed.put("output", returned);
    }
    return JSON.writeValueAsString(printed);
  }

  public static void main(String[] args) throws Exception {
    Map<String, String> settings = new HashMap<>();
    // Every system property, including the JVM's own, becomes a setting, but `fill` reads only the
    // names of parameter fields.
    System.getProperties().forEach((key, value) -> settings.put(key.toString(), value.toString()));
    Map<String, String> arguments = new HashMap<>();
    for (int i = 1; i < args.length; i++) {
      // The limit of 2 lets values contain '='. Each argument must contain '=', or indexing the
      // second part fails.
      String[] nameValue = args[i].split("=", 2);
      arguments.put(nameValue[0], nameValue[1]);
    }

    int exitCode = 0;
    SQSConnection connection = null;
    ExampleHost host = null;
    try {
      host = new ExampleHost(settings);
      connection = host.getProvider().connect();
      ConnectionValidationResult validation = host.getProvider().validate(connection);
      System.out.println("validate: " + (validation.isValid() ? "valid" : "invalid: " + validation.getMessage()));
      // Returning here still disconnects in `finally`, but it skips the `System.exit` below.
      if (args.length == 0) {
        return;
      }
      if (args[0].equals("receivemessages")) {
        Source<Object, Object> source = host.start(args[0], arguments, new PrintingCallback());
        // The "seconds" setting controls how long the source runs before it is stopped, 10 seconds
        // by default.
        Thread.sleep(Long.parseLong(settings.getOrDefault("seconds", "10")) * 1000);
        source.onStop();
      } else {
        System.out.println(toJson(host.run(args[0], arguments, connection)));
      }
    } catch (Exception e) {
      // Exceptions from `run` have already been enriched. Enriching them again returns Mule
      // exceptions unchanged.
      Exception enriched = enrich(e);
      System.out.println("error: " + (enriched instanceof ModuleException ? ((ModuleException) enriched).getType()
          : enriched.getClass().getSimpleName()) + ": " + enriched.getMessage());
      exitCode = 1;
    } finally {
      // The connection is null when the constructor or `connect` failed, in which case there is
      // nothing to close.
      if (connection != null) {
        host.getProvider().disconnect(connection);
      }
    }
    System.exit(exitCode);
  }

  /**
   * Prints the body and the attributes of each message the source hands on.
   */
  private static final class PrintingCallback implements SourceCallback<Object, Object> {

    @Override
    public void handle(Result<Object, Object> result, SourceCallbackContext context) {
      try {
        Map<String, Object> printed = new LinkedHashMap<>();
        printed.put("body", result.getOutput());
        printed.put("attributes", result.getAttributes());
        // Printing goes through the same field-based mapper, so attribute objects are shown by
        // their fields.
        System.out.println(JSON.writeValueAsString(printed));
      } catch (IOException e) {
        // `handle` cannot throw checked exceptions, so the write failure is rethrown unchecked.
        throw new IllegalStateException(e);
      }
    }

    @Override
    public SourceCallbackContext createContext() {
      return new SourceCallbackContext() {};
    }

    @Override
    public void onConnectionException(ConnectionException e) {
      System.out.println("connection exception: " + e.getMessage());
    }
  }
}
