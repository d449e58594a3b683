/*
 * Pins the observable behaviour of DbPoolingProfile with JUnit assertions: the no-argument
 * constructor's defaults, which constructor argument reaches which getter, and how equals and
 * hashCode react to a changed field. Each test builds its own profile, so the tests share no state
 * and can run in any order. Zero and Integer.MAX_VALUE inputs show that the constructor stores
 * values as given. One test shows that the additional properties map returned by the getter stays
 * live.
 */
package org.mule.db.commons.api.config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

public class DbPoolingProfileTestCase {

  /**
   * A default profile allows at most 5 pooled connections with no minimum, grows 1 at a time,
   * caches 5 statements, and has zero wait and idle time. Its wait unit is null rather than a
   * TimeUnit, so code reading maxWaitUnit from a default profile must cope with null.
   */
  @Test
  public void testDefaultConstructor() {
    DbPoolingProfile profile = new DbPoolingProfile();

    Assert.assertEquals(5, profile.getMaxPoolSize());
    Assert.assertEquals(0, profile.getMinPoolSize());
    Assert.assertEquals(1, profile.getAcquireIncrement());
    Assert.assertEquals(5, profile.getPreparedStatementCacheSize());
    Assert.assertEquals(0, profile.getMaxWait());
    Assert.assertNull(profile.getMaxWaitUnit());
    Assert.assertEquals(0, profile.getMaxIdleTime());
    Assert.assertEquals(0, profile.getMaxStatements());
    Assert.assertFalse(profile.getTestConnectionOnCheckout());
    // The properties map is empty but never null on a default profile, so its methods can be
    // called on the getter's result directly.
    Assert.assertNotNull(profile.getAdditionalProperties());
    Assert.assertTrue(profile.getAdditionalProperties().isEmpty());
  }

  /**
   * The eight-argument constructor takes minPoolSize before maxPoolSize. The call (2, 10, 3, 8,
   * 30, MINUTES, 120, props) yields min 2, max 10, acquire increment 3, cache 8, a 30-minute wait
   * and idle time 120.
   */
  @Test
  public void testConstructorWithParameters() {
    Map<String, Object> additionalProps = new HashMap<>();
    additionalProps.put("testKey", "testValue");

    DbPoolingProfile profile = new DbPoolingProfile(2, 10, 3, 8, 30, TimeUnit.MINUTES, 120, additionalProps);

    Assert.assertEquals(10, profile.getMaxPoolSize());
    Assert.assertEquals(2, profile.getMinPoolSize());
    Assert.assertEquals(3, profile.getAcquireIncrement());
    Assert.assertEquals(8, profile.getPreparedStatementCacheSize());
    Assert.assertEquals(30, profile.getMaxWait());
    Assert.assertEquals(TimeUnit.MINUTES, profile.getMaxWaitUnit());
    Assert.assertEquals(120, profile.getMaxIdleTime());
    Assert.assertEquals(0, profile.getMaxStatements()); // Default value
    // This form has no checkout-testing argument, yet it turns connection testing on, the opposite
    // of the no-argument constructor's false.
    Assert.assertTrue(profile.getTestConnectionOnCheckout());
    Assert.assertEquals(additionalProps, profile.getAdditionalProperties());
  }

  /**
   * The ten-argument form adds maxStatements (15) and testConnectionOnCheckout (false) between
   * maxIdleTime and the map, so its first seven arguments keep the eight-argument order.
   */
  @Test
  public void testConstructorWithAllParameters() {
    Map<String, Object> additionalProps = new HashMap<>();
    additionalProps.put("testKey", "testValue");

    DbPoolingProfile profile = new DbPoolingProfile(2, 10, 3, 8, 30, TimeUnit.MINUTES, 120, 15, false, additionalProps);

    Assert.assertEquals(10, profile.getMaxPoolSize());
    Assert.assertEquals(2, profile.getMinPoolSize());
    Assert.assertEquals(3, profile.getAcquireIncrement());
    Assert.assertEquals(8, profile.getPreparedStatementCacheSize());
    Assert.assertEquals(30, profile.getMaxWait());
    Assert.assertEquals(TimeUnit.MINUTES, profile.getMaxWaitUnit());
    Assert.assertEquals(120, profile.getMaxIdleTime());
    Assert.assertEquals(15, profile.getMaxStatements());
    Assert.assertFalse(profile.getTestConnectionOnCheckout()); // explicitly set to false
    Assert.assertEquals(additionalProps, profile.getAdditionalProperties());
  }

  /**
   * This test and the next two cover the edges of equals: it is reflexive, returns false for null,
   * and returns false for an object of another class.
   */
  @Test
  public void testEqualsWithSameObject() {
    DbPoolingProfile profile = new DbPoolingProfile();
    Assert.assertTrue(profile.equals(profile));
  }

  @Test
  public void testEqualsWithNull() {
    DbPoolingProfile profile = new DbPoolingProfile();
    // Passing null must return false rather than throw.
    Assert.assertFalse(profile.equals(null));
  }

  @Test
  public void testEqualsWithDifferentType() {
    DbPoolingProfile profile = new DbPoolingProfile();
    Assert.assertFalse(profile.equals("not a DbPoolingProfile"));
  }

  @Test
  public void testEqualsWithSameValues() {
    DbPoolingProfile profile1 = new DbPoolingProfile(1, 5, 2, 3, 10, TimeUnit.SECONDS, 60, new HashMap<>());
    DbPoolingProfile profile2 = new DbPoolingProfile(1, 5, 2, 3, 10, TimeUnit.SECONDS, 60, new HashMap<>());

    Assert.assertTrue(profile1.equals(profile2));
    Assert.assertTrue(profile2.equals(profile1));
  }

  @Test
  public void testEqualsWithDifferentValues() {
    DbPoolingProfile profile1 = new DbPoolingProfile(1, 5, 2, 3, 10, TimeUnit.SECONDS, 60, new HashMap<>());
    // The two profiles differ only in the first argument, minPoolSize (1 vs 2), so equals must
    // compare that field, checked in both directions.
    DbPoolingProfile profile2 = new DbPoolingProfile(2, 5, 2, 3, 10, TimeUnit.SECONDS, 60, new HashMap<>());

    Assert.assertFalse(profile1.equals(profile2));
    Assert.assertFalse(profile2.equals(profile1));
  }

  @Test
  public void testHashCode() {
    DbPoolingProfile profile1 = new DbPoolingProfile(1, 5, 2, 3, 10, TimeUnit.SECONDS, 60, new HashMap<>());
    DbPoolingProfile profile2 = new DbPoolingProfile(1, 5, 2, 3, 10, TimeUnit.SECONDS, 60, new HashMap<>());

    // Profiles built from separate but equal empty maps must hash alike, as the equals/hashCode
    // contract requires for use in sets or as map keys.
    Assert.assertEquals(profile1.hashCode(), profile2.hashCode());
  }

  @Test
  public void testHashCodeWithDifferentValues() {
    DbPoolingProfile profile1 = new DbPoolingProfile(1, 5, 2, 3, 10, TimeUnit.SECONDS, 60, new HashMap<>());
    // Here the same single minPoolSize difference is also required to change the hash.
    DbPoolingProfile profile2 = new DbPoolingProfile(2, 5, 2, 3, 10, TimeUnit.SECONDS, 60, new HashMap<>());

    // Note: In rare cases there might be hash collisions, but it's extremely unlikely
    // with this specific test data, so we'll assert they're different
    Assert.assertNotEquals(profile1.hashCode(), profile2.hashCode());
  }

  @Test
  public void testAdditionalPropertiesModification() {
    Map<String, Object> additionalProps = new HashMap<>();
    additionalProps.put("testKey", "testValue");

    DbPoolingProfile profile = new DbPoolingProfile(1, 5, 2, 3, 10, TimeUnit.SECONDS, 60, additionalProps);

    // The getter hands back a map whose writes show up in later getter calls, so holders of that
    // map can change the profile's properties after construction.
    Map<String, Object> returnedProps = profile.getAdditionalProperties();
    Assert.assertEquals(additionalProps, returnedProps);

    // Verify that we can modify the returned map
    returnedProps.put("newKey", "newValue");
    // A size of 2 shows that the original entry survived and that the new entry landed in the
    // profile's own map.
    Assert.assertEquals(2, profile.getAdditionalProperties().size());
    Assert.assertTrue(profile.getAdditionalProperties().containsKey("testKey"));
    Assert.assertTrue(profile.getAdditionalProperties().containsKey("newKey"));
  }

  /**
   * All-zero input is accepted, including a max pool size of 0 and a zero acquire increment, so
   * the constructor applies no range checks.
   */
  @Test
  public void testEdgeCases() {
    // Test with zero values
    DbPoolingProfile profile = new DbPoolingProfile(0, 0, 0, 0, 0, TimeUnit.MILLISECONDS, 0, new HashMap<>());

    Assert.assertEquals(0, profile.getMaxPoolSize());
    Assert.assertEquals(0, profile.getMinPoolSize());
    Assert.assertEquals(0, profile.getAcquireIncrement());
    Assert.assertEquals(0, profile.getPreparedStatementCacheSize());
    Assert.assertEquals(0, profile.getMaxWait());
    Assert.assertEquals(TimeUnit.MILLISECONDS, profile.getMaxWaitUnit());
    Assert.assertEquals(0, profile.getMaxIdleTime());
  }

  /**
   * Min and max both at Integer.MAX_VALUE, and a wait of Integer.MAX_VALUE days, come back
   * unchanged, so nothing is clamped or converted to another unit.
   */
  @Test
  public void testLargeValues() {
    // Test with large values
    DbPoolingProfile profile = new DbPoolingProfile(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
                                                    Integer.MAX_VALUE, Integer.MAX_VALUE,
                                                    TimeUnit.DAYS, Integer.MAX_VALUE, new HashMap<>());

    Assert.assertEquals(Integer.MAX_VALUE, profile.getMaxPoolSize());
    Assert.assertEquals(Integer.MAX_VALUE, profile.getMinPoolSize());
    Assert.assertEquals(Integer.MAX_VALUE, profile.getAcquireIncrement());
    Assert.assertEquals(Integer.MAX_VALUE, profile.getPreparedStatementCacheSize());
    Assert.assertEquals(Integer.MAX_VALUE, profile.getMaxWait());
    Assert.assertEquals(TimeUnit.DAYS, profile.getMaxWaitUnit());
    Assert.assertEquals(Integer.MAX_VALUE, profile.getMaxIdleTime());
  }
}
