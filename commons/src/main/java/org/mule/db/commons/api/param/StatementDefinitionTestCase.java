/*
 * Exercises StatementDefinition through TestStatementDefinition, a private subclass that exposes
 * copy() and can replace the private parameterTypes list by reflection. setUp builds a fresh
 * instance before each test, so no test sees another's SQL or parameters. The tests pin the
 * constructor defaults and argument order, the SQL setter with null and empty strings, and lookup
 * of a parameter by key through getParameterType. They also check that copy() yields a separate
 * object with equal values that keeps null fields, odd and duplicate keys, and stays unaffected by
 * later changes to the original.
 */
package org.mule.db.commons.api.param;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class StatementDefinitionTestCase {

    /**
     * Recreated by setUp before every test; tests that need particular constructor values build
     * their own instance instead.
     */
    private TestStatementDefinition statementDefinition;

    @Before
    public void setUp() {
        statementDefinition = new TestStatementDefinition();
    }

    /**
     * A default definition has a zero timeout measured in SECONDS rather than a null unit, and an
     * empty rather than null parameter list.
     */
    @Test
    public void testDefaultConstructor() {
        TestStatementDefinition def = new TestStatementDefinition();
        Assert.assertNotNull(def);
        Assert.assertEquals(0, def.getQueryTimeout());
        Assert.assertEquals(TimeUnit.SECONDS, def.getQueryTimeoutUnit());
        Assert.assertTrue(def.getParameterTypes().isEmpty());
    }

    @Test
    public void testParameterizedConstructor() {
        String sql = "SELECT * FROM test_table";
        List<ParameterType> parameterTypes = Arrays.asList(
            new ParameterType("param1", new TypeClassifier(JdbcType.VARCHAR, null)),
            new ParameterType("param2", new TypeClassifier(JdbcType.INTEGER, null))
        );
        int queryTimeout = 30;
        TimeUnit queryTimeoutUnit = TimeUnit.MINUTES;
        Integer fetchSize = 100;
        Integer maxRows = 1000;

        // Arguments go in the order sql, parameter types, timeout, timeout unit, fetch size, max
        // rows. Fetch size and max rows are boxed Integers, which assertEquals compares with
        // equals.
        TestStatementDefinition def = new TestStatementDefinition(sql, parameterTypes, queryTimeout, queryTimeoutUnit, fetchSize, maxRows);

        Assert.assertEquals(sql, def.getSql());
        Assert.assertEquals(parameterTypes, def.getParameterTypes());
        Assert.assertEquals(queryTimeout, def.getQueryTimeout());
        Assert.assertEquals(queryTimeoutUnit, def.getQueryTimeoutUnit());
        Assert.assertEquals(fetchSize, def.getFetchSize());
        Assert.assertEquals(maxRows, def.getMaxRows());
    }

    @Test
    public void testSetAndGetSql() {
        String sql = "INSERT INTO test_table (id, name) VALUES (1, 'test')";
        statementDefinition.setSql(sql);
        Assert.assertEquals(sql, statementDefinition.getSql());
    }

    @Test
    public void testSetAndGetSqlWithNull() {
        // The SQL setter accepts null without throwing and hands null back.
        statementDefinition.setSql(null);
        Assert.assertNull(statementDefinition.getSql());
    }

    @Test
    public void testSetAndGetSqlWithEmptyString() {
        // The empty string is kept as is rather than turned into null.
        statementDefinition.setSql("");
        Assert.assertEquals("", statementDefinition.getSql());
    }

    @Test
    public void testGetParameterTypes() {
        List<ParameterType> parameterTypes = Arrays.asList(
            new ParameterType("param1", new TypeClassifier(JdbcType.VARCHAR, null)),
            new ParameterType("param2", new TypeClassifier(JdbcType.INTEGER, null))
        );

        // Use reflection to set the private field
        statementDefinition.setParameterTypes(parameterTypes);

        // The setter stores its own ArrayList, so the result is an equal list with the same
        // elements in order, not the same list object.
        Assert.assertEquals(parameterTypes, statementDefinition.getParameterTypes());
    }

    @Test
    public void testGetParameterTypesWhenEmpty() {
        // The instance from setUp already has an empty list, as the no-argument constructor leaves
        // it.
        Assert.assertTrue(statementDefinition.getParameterTypes().isEmpty());
    }

    @Test
    public void testGetParameterTypeWithExistingParameter() {
        ParameterType param1 = new ParameterType("param1", new TypeClassifier(JdbcType.VARCHAR, null));
        ParameterType param2 = new ParameterType("param2", new TypeClassifier(JdbcType.INTEGER, null));

        List<ParameterType> parameterTypes = Arrays.asList(param1, param2);

        statementDefinition.setParameterTypes(parameterTypes);

        // Lookup matches on the parameter key and returns the matching ParameterType wrapped in an
        // Optional.
        Optional<ParameterType> result = statementDefinition.getParameterType("param1");

        Assert.assertTrue(result.isPresent());
        Assert.assertEquals(param1, result.get());
    }

    @Test
    public void testGetParameterTypeWithNonExistingParameter() {
        ParameterType param1 = new ParameterType("param1", new TypeClassifier(JdbcType.VARCHAR, null));

        List<ParameterType> parameterTypes = Arrays.asList(param1);

        statementDefinition.setParameterTypes(parameterTypes);

        // A key that is not in the list yields an empty Optional rather than null or an exception.
        Optional<ParameterType> result = statementDefinition.getParameterType("nonExistingParam");

        Assert.assertFalse(result.isPresent());
    }

    @Test
    public void testGetParameterTypeWithEmptyParameterTypes() {
        // With no parameters at all, any key yields an empty Optional.
        Optional<ParameterType> result = statementDefinition.getParameterType("anyParam");
        Assert.assertFalse(result.isPresent());
    }

    @Test
    public void testGetParameterTypeWithNullParameterName() {
        ParameterType param1 = new ParameterType("param1", new TypeClassifier(JdbcType.VARCHAR, null));
        List<ParameterType> parameterTypes = Arrays.asList(param1);
        statementDefinition.setParameterTypes(parameterTypes);

        // A null key must not throw; the only key is param1, so nothing matches and the Optional
        // is empty.
        Optional<ParameterType> result = statementDefinition.getParameterType(null);
        Assert.assertFalse(result.isPresent());
    }

    @Test
    public void testGetParameterTypeWithEmptyParameterName() {
        ParameterType param1 = new ParameterType("param1", new TypeClassifier(JdbcType.VARCHAR, null));
        List<ParameterType> parameterTypes = Arrays.asList(param1);
        statementDefinition.setParameterTypes(parameterTypes);

        // The empty string is treated as an ordinary key and matches nothing here, since the only
        // key is param1.
        Optional<ParameterType> result = statementDefinition.getParameterType("");
        Assert.assertFalse(result.isPresent());
    }

    @Test
    public void testCopy() {
        // Arrange
        String sql = "SELECT * FROM test_table WHERE id = :id";
        List<ParameterType> parameterTypes = Arrays.asList(
            new ParameterType("id", new TypeClassifier(JdbcType.INTEGER, null))
        );
        int queryTimeout = 60;
        TimeUnit queryTimeoutUnit = TimeUnit.SECONDS;
        Integer fetchSize = 50;
        Integer maxRows = 500;

        TestStatementDefinition original = new TestStatementDefinition(sql, parameterTypes, queryTimeout,
            queryTimeoutUnit, fetchSize, maxRows);

        // Act
        TestStatementDefinition copy = original.copy();

        // Assert
        Assert.assertNotNull(copy);
        // copy() must return a distinct object whose six constructor-set values all equal the
        // original's.
        Assert.assertNotSame(original, copy);
        Assert.assertEquals(original.getSql(), copy.getSql());
        Assert.assertEquals(original.getParameterTypes(), copy.getParameterTypes());
        Assert.assertEquals(original.getQueryTimeout(), copy.getQueryTimeout());
        Assert.assertEquals(original.getQueryTimeoutUnit(), copy.getQueryTimeoutUnit());
        Assert.assertEquals(original.getFetchSize(), copy.getFetchSize());
        Assert.assertEquals(original.getMaxRows(), copy.getMaxRows());
    }

    @Test
    public void testCopyWithEmptyParameterTypes() {
        // Arrange
        String sql = "SELECT * FROM test_table";
        TestStatementDefinition original = new TestStatementDefinition(sql, new ArrayList<>(), 30, TimeUnit.SECONDS, 100,
                1000);

        // Act
        TestStatementDefinition copy = original.copy();

        // Assert
        Assert.assertNotNull(copy);
        // An empty parameter list stays empty in the copy.
        Assert.assertTrue(copy.getParameterTypes().isEmpty());
        Assert.assertEquals(original.getSql(), copy.getSql());
    }

    @Test
    public void testCopyWithNullSql() {
        // Arrange
        TestStatementDefinition original = new TestStatementDefinition(null, new ArrayList<>(), 30, TimeUnit.SECONDS,
                100, 1000);

        // Act
        TestStatementDefinition copy = original.copy();

        // Assert
        Assert.assertNotNull(copy);
        // A null SQL string is carried into the copy as null, so copy() must not dereference it.
        Assert.assertNull(copy.getSql());
    }

    @Test
    public void testCopyWithNullFetchSizeAndMaxRows() {
        // Arrange
        TestStatementDefinition original = new TestStatementDefinition("SELECT * FROM test", new ArrayList<>(), 30, TimeUnit.SECONDS, null,
            null);

        // Act
        TestStatementDefinition copy = original.copy();

        // Assert
        Assert.assertNotNull(copy);
        // Null fetch size and max rows survive copying as null, not as 0.
        Assert.assertNull(copy.getFetchSize());
        Assert.assertNull(copy.getMaxRows());
    }

    @Test
    public void testCopyWithComplexParameterTypes() {
        // Arrange
        List<ParameterType> parameterTypes = Arrays.asList(
            new ParameterType("stringParam", new TypeClassifier(JdbcType.VARCHAR, null)),
            new ParameterType("intParam", new TypeClassifier(JdbcType.INTEGER, null)),
            new ParameterType("doubleParam", new TypeClassifier(JdbcType.DOUBLE, null)),
            new ParameterType("dateParam", new TypeClassifier(JdbcType.DATE, null)),
            new ParameterType("customParam", new TypeClassifier(null, "CUSTOM_TYPE"))
        );

        // The last parameter has a null JdbcType and a custom type name, so copy() must handle
        // both kinds of TypeClassifier.
        TestStatementDefinition original = new TestStatementDefinition("SELECT * FROM test", parameterTypes, 45, TimeUnit.SECONDS,
            200, 2000);

        // Act
        TestStatementDefinition copy = original.copy();

        // Assert
        Assert.assertNotNull(copy);
        Assert.assertEquals(parameterTypes.size(), copy.getParameterTypes().size());

        // Verify each parameter was copied correctly
        for (int i = 0; i < parameterTypes.size(); i++) {
            // Reading both lists by the same index checks that copy() keeps the parameters in
            // their original order, with matching keys and type names.
            ParameterType originalParam = parameterTypes.get(i);
            ParameterType copyParam = copy.getParameterTypes().get(i);

            Assert.assertEquals(originalParam.getKey(), copyParam.getKey());
            Assert.assertEquals(originalParam.getDbType().getName(), copyParam.getDbType().getName());
        }
    }

    @Test
    public void testCopyWithSpecialCharactersInSql() {
        // Arrange
        String sqlWithSpecialChars = "SELECT * FROM `test-table` WHERE `column-name` = 'value with \"quotes\"' AND `another-column` = 'value with ''single quotes'''";
        TestStatementDefinition original = new TestStatementDefinition(sqlWithSpecialChars, new ArrayList<>(), 30, TimeUnit.SECONDS,
            100, 1000);

        // Act
        TestStatementDefinition copy = original.copy();

        // Assert
        Assert.assertNotNull(copy);
        // Backticks, embedded double quotes and doubled single quotes must come back in the copy
        // character for character.
        Assert.assertEquals(sqlWithSpecialChars, copy.getSql());
    }

    @Test
    public void testCopyWithUnicodeCharactersInSql() {
        // Arrange
        String sqlWithUnicode = "SELECT * FROM test_table WHERE name = 'Jos\u00e9 Mar\u00eda' AND description = 'Caf\u00e9 con leche'";
        TestStatementDefinition original = new TestStatementDefinition(sqlWithUnicode, new ArrayList<>(), 30, TimeUnit.SECONDS,
            100, 1000);

        // Act
        TestStatementDefinition copy = original.copy();

        // Assert
        Assert.assertNotNull(copy);
        // The SQL holds non-ASCII characters written as Unicode escapes, and the copy must return
        // an equal string.
        Assert.assertEquals(sqlWithUnicode, copy.getSql());
    }

    @Test
    public void testCopyWithVeryLongSql() {
        // Arrange
        StringBuilder longSql = new StringBuilder("SELECT ");
        // Builds SELECT column1, column2, and so on up to column100. The i < 100 check puts ", "
        // after every column except the last, so at i = 100 only column100 is appended.
        for (int i = 1; i <= 100; i++) {
            longSql.append("column").append(i);
            if (i < 100) {
                longSql.append(", ");
            }
        }
        longSql.append(" FROM very_large_table WHERE condition1 = 'value1' AND condition2 = 'value2' AND condition3 = 'value3'");

        TestStatementDefinition original = new TestStatementDefinition(longSql.toString(), new ArrayList<>(), 30, TimeUnit.SECONDS,
            100, 1000);

        TestStatementDefinition copy = original.copy();

        Assert.assertNotNull(copy);
        Assert.assertEquals(longSql.toString(), copy.getSql());
    }

    /**
     * One parameter has a null type classifier and the other a null key; copy() must not throw on
     * either, and only the count is checked.
     */
    @Test
    public void testCopyWithParameterTypesHavingNullValues() {
        // Arrange
        List<ParameterType> parameterTypes = Arrays.asList(
            new ParameterType("nullKey", null),
            new ParameterType(null, new TypeClassifier(JdbcType.VARCHAR, null))
        );

        TestStatementDefinition original = new TestStatementDefinition("SELECT * FROM test", parameterTypes, 30, TimeUnit.SECONDS,
            100, 1000);

        // Act
        TestStatementDefinition copy = original.copy();

        // Assert
        Assert.assertNotNull(copy);
        Assert.assertEquals(parameterTypes.size(), copy.getParameterTypes().size());
    }

    /**
     * Both entries share the key "duplicate", and the copy keeps both, so copy() does not merge
     * parameters by key.
     */
    @Test
    public void testCopyWithDuplicateParameterNames() {
        // Arrange
        List<ParameterType> parameterTypes = Arrays.asList(
            new ParameterType("duplicate", new TypeClassifier(JdbcType.VARCHAR, null)),
            new ParameterType("duplicate", new TypeClassifier(JdbcType.INTEGER, null))
        );

        TestStatementDefinition original = new TestStatementDefinition("SELECT * FROM test", parameterTypes, 30, TimeUnit.SECONDS,
            100, 1000);

        // Act
        TestStatementDefinition copy = original.copy();

        // Assert
        Assert.assertNotNull(copy);
        Assert.assertEquals(parameterTypes.size(), copy.getParameterTypes().size());
    }

    /**
     * An empty key and a whitespace-only key both survive as separate entries, so copy() does not
     * drop blank keys.
     */
    @Test
    public void testCopyWithEmptyParameterKeys() {
        // Arrange
        List<ParameterType> parameterTypes = Arrays.asList(
            new ParameterType("", new TypeClassifier(JdbcType.VARCHAR, null)),
            new ParameterType("   ", new TypeClassifier(JdbcType.INTEGER, null))
        );

        TestStatementDefinition original = new TestStatementDefinition("SELECT * FROM test", parameterTypes, 30, TimeUnit.SECONDS,
            100, 1000);

        // Act
        TestStatementDefinition copy = original.copy();

        // Assert
        Assert.assertNotNull(copy);
        Assert.assertEquals(parameterTypes.size(), copy.getParameterTypes().size());
    }

    @Test
    public void testCopyWithModificationAfterCopy() {
        // Arrange
        String originalSql = "SELECT * FROM original_table";
        String copySql = "SELECT * FROM copy_table";

        TestStatementDefinition original = new TestStatementDefinition(originalSql, new ArrayList<>(), 30, TimeUnit.SECONDS,
            100, 1000);

        // Act
        TestStatementDefinition copy = original.copy();
        // Changing the original's SQL after copying must not reach the copy, which keeps the SQL
        // it had at copy time.
        original.setSql(copySql);

        // Assert
        Assert.assertEquals(originalSql, copy.getSql());
        Assert.assertEquals(copySql, original.getSql());
    }

    @Test
    public void testCopyWithParameterTypesModificationAfterCopy() {
        // Arrange
        ParameterType originalParam = new ParameterType("original", new TypeClassifier(JdbcType.VARCHAR, null));
        ParameterType copyParam = new ParameterType("copy", new TypeClassifier(JdbcType.INTEGER, null));

        // An ArrayList is used here instead of Arrays.asList because a fixed-size list could not
        // be cleared and refilled after copying.
        List<ParameterType> originalParams = new ArrayList<>();
        originalParams.add(originalParam);

        TestStatementDefinition original = new TestStatementDefinition("SELECT * FROM test", originalParams, 30, TimeUnit.SECONDS,
            100, 1000);

        // Act
        TestStatementDefinition copy = original.copy();
        originalParams.clear();
        originalParams.add(copyParam);

        // Assert
        Assert.assertEquals(1, copy.getParameterTypes().size());
        // The copy still holds originalParam, so copy() gave it a list of its own.
        Assert.assertEquals(originalParam, copy.getParameterTypes().get(0));

        // The original now reports copyParam, so the constructor keeps the caller's list rather
        // than copying it. Editing a list after passing it in therefore changes the definition.
        Assert.assertEquals(1, original.getParameterTypes().size());
        Assert.assertEquals(copyParam, original.getParameterTypes().get(0));
    }

    // Test subclass of StatementDefinition
    private static class TestStatementDefinition extends StatementDefinition<TestStatementDefinition> {

        public TestStatementDefinition() {
            super();
        }

        public TestStatementDefinition(String sql, List<ParameterType> parameterTypes,
                                       int queryTimeout, TimeUnit queryTimeoutUnit,
                                       Integer fetchSize, Integer maxRows) {
            super(sql, parameterTypes, queryTimeout, queryTimeoutUnit, fetchSize, maxRows);
        }

        /**
         * Overriding with the subclass as return type lets the tests call copy() on a
         * TestStatementDefinition and get a TestStatementDefinition back through the generic
         * self-type, without casts.
         */
        @Override
        protected TestStatementDefinition copy() {
            return super.copy();
        }

        /**
         * Replaces the list held in StatementDefinition's private parameterTypes field.
         * getDeclaredField is called on the superclass because the field is declared there, and
         * setAccessible is needed to write a private field.
         */
        public void setParameterTypes(List<ParameterType> parameterTypes) {
            try {
                Field field = StatementDefinition.class.getDeclaredField("parameterTypes");
                field.setAccessible(true);
                // Stores a fresh ArrayList, so later edits to the caller's list do not reach the
                // definition, and a null argument becomes an empty list.
                field.set(this, parameterTypes != null ? new ArrayList<>(parameterTypes) : new ArrayList<>());
            } catch (Exception e) {
                // Any reflective failure, such as the field being renamed in StatementDefinition,
                // surfaces as a RuntimeException that fails the test with the cause attached.
                throw new RuntimeException("Failed to set parameter types for testing", e);
            }
        }
    }
}
