/*
 * Pairs the IDs of batch entries that succeeded with error entries for those that failed; equality
 * and hashing cover both lists, in order.
 */
package org.mule.extension.sqs.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Result of a batch operation: the IDs of the entries that succeeded and a BatchResultErrorEntry element for each entry
 * that failed.
 */
public final class BatchResult implements Serializable{
  private static final long serialVersionUID = 200306085130817029L;  
  
  private List<String> successful;
  private List<BatchResultErrorEntry> failed;

  public List<String> getSuccessful() {
    return successful;
  }

  public List<BatchResultErrorEntry> getFailed() {
    return failed;
  }


  /**
   * Starts with empty mutable lists, so callers can add entries through the getters without null
   * checks.
   */
  public BatchResult() {
    successful = new ArrayList<>();
    failed = new ArrayList<>();
  }

  /**
   * Keeps the given lists by reference, nulls included; later changes to them show through the
   * getters and in equals.
   */
  public BatchResult(List<String> successful, List<BatchResultErrorEntry> failed) {
    this.successful = successful;
    this.failed = failed;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    BatchResult that = (BatchResult) o;
    return Objects.equals(successful, that.successful) &&
        Objects.equals(failed, that.failed);
  }

  @Override
  public int hashCode() {
    return Objects.hash(successful, failed);
  }
}
