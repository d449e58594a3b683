/*
 * Pins OperationErrorTypeProvider.getErrorTypes to exactly three DbError values: CONNECTIVITY,
 * BAD_SQL_SYNTAX and QUERY_EXECUTION. It also requires each call to return a distinct set instance
 * with equal contents. The remaining tests fix the class's ErrorTypeProvider supertype, package
 * and simple name.
 */
package org.mule.db.commons.internal.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;
import org.mule.db.commons.api.exception.connection.DbError;
import org.mule.runtime.extension.api.annotation.error.ErrorTypeProvider;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

public class OperationErrorTypeProviderTestCase {

    @Test
    public void testGetErrorTypes() {
        OperationErrorTypeProvider provider = new OperationErrorTypeProvider();
        Set<ErrorTypeDefinition> errorTypes = provider.getErrorTypes();

        assertNotNull(errorTypes);
        // A size of three together with the three contains checks below means no other error type
        // can be in the set.
        assertEquals(3, errorTypes.size());
        assertTrue(errorTypes.contains(DbError.CONNECTIVITY));
        assertTrue(errorTypes.contains(DbError.BAD_SQL_SYNTAX));
        assertTrue(errorTypes.contains(DbError.QUERY_EXECUTION));
    }

    @Test
    public void testGetErrorTypesReturnsNewSet() {
        OperationErrorTypeProvider provider = new OperationErrorTypeProvider();
        Set<ErrorTypeDefinition> errorTypes1 = provider.getErrorTypes();
        Set<ErrorTypeDefinition> errorTypes2 = provider.getErrorTypes();

        // Verify that each call returns a new set instance
        assertNotSame(errorTypes1, errorTypes2);
        // Set.equals compares elements regardless of order, so the two calls must yield the same
        // three members in separate objects.
        assertEquals(errorTypes1, errorTypes2);
    }

    @Test
    public void testClassImplementsErrorTypeProvider() {
        OperationErrorTypeProvider provider = new OperationErrorTypeProvider();
        assertTrue(provider instanceof ErrorTypeProvider);
    }

    @Test
    public void testClassHasCorrectPackage() {
        // The package and name are compared as literal strings, so moving or renaming the class
        // makes these tests fail.
        assertEquals("org.mule.db.commons.internal.operation",
                OperationErrorTypeProvider.class.getPackage().getName());
    }

    @Test
    public void testClassHasCorrectName() {
        assertEquals("OperationErrorTypeProvider",
                OperationErrorTypeProvider.class.getSimpleName());
    }

    @Test
    public void testErrorTypesAreUnique() {
        OperationErrorTypeProvider provider = new OperationErrorTypeProvider();
        Set<ErrorTypeDefinition> errorTypes = provider.getErrorTypes();

        // Verify that all error types are unique
        assertEquals(3, errorTypes.size());

        // Verify each error type appears exactly once
        long connectivityCount = errorTypes.stream()
                .filter(e -> e.equals(DbError.CONNECTIVITY))
                .count();
        long badSqlSyntaxCount = errorTypes.stream()
                .filter(e -> e.equals(DbError.BAD_SQL_SYNTAX))
                .count();
        long queryExecutionCount = errorTypes.stream()
                .filter(e -> e.equals(DbError.QUERY_EXECUTION))
                .count();

        // A Set holds each element at most once under equals, so each count can only be 0 or 1;
        // these assertions therefore act as membership checks.
        assertEquals(1, connectivityCount);
        assertEquals(1, badSqlSyntaxCount);
        assertEquals(1, queryExecutionCount);
    }
}
