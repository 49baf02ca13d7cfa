/*
 * Checks that a WebServiceException built from an ErrorDto and a cause takes the ErrorDto's
 * message as its own, keeps the cause, and returns the same ErrorDto instance.
 */
package com.renlelia.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.renlelia.dto.ErrorDto;

public class WebServiceExceptionTest {

  @Test
  public void carriesTheErrorAndItsMessage() {
    ErrorDto error = new ErrorDto("not found");
    IllegalStateException cause = new IllegalStateException();

    try {
      throw new WebServiceException(error, cause);
    } catch (RuntimeException e) {
      assertEquals("not found", e.getMessage());
      assertSame(cause, e.getCause());
      assertSame(error, ((WebServiceException) e).getError());
    }
  }
}
