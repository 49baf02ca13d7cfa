/*
 * Tests URIBuilder. It starts from a base URI and keeps only the scheme, host and port. Path,
 * query and fragment come from the base only when usePath, useQuery or useFragment is called, or
 * are set anew. A raw query and single parameters cannot be mixed in either order.
 */
package com.renlelia.util;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.util.Collections;

import org.junit.Test;

public class URIBuilderTest {

  private static final URI BASE = URI.create("http://example.org:8080/app/index?x=1#top");

  @Test
  public void encodesParameterValuesOnce() {
    URI uri = URIBuilder.from(BASE).path("/search").addParameter("q", "a&b=c x@y").fragment("f").build();

    // The value is form-encoded exactly once: & becomes %26, = becomes %3D, the space becomes +,
    // and @ becomes %40. path replaces the base path.
    assertEquals("http://example.org:8080/search?q=a%26b%3Dc+x%40y#f", uri.toString());
    // A non-String value is written as its text, so 1 gives q=1.
    assertEquals("q=1", URIBuilder.from(BASE).addParameters(Collections.singletonMap("q", 1)).build().getQuery());
  }

  @Test
  public void takesPartsOfTheBaseOnRequest() {
    // No use... call is made, so path, query and fragment of the base are all dropped.
    assertEquals("http://example.org:8080", URIBuilder.from(BASE).build().toString());
    // defaultPort drops 8080 and addPath appends /more to the base path /app/index.
    assertEquals("https://example.org/app/index/more?x=1#top",
      URIBuilder.from(BASE).scheme("https").defaultPort().addPath("/more").usePath().useQuery().useFragment().build().toString());
    // A raw query is encoded with %20 for the space, not the + used for parameters.
    assertEquals("http://example.org:8080?a%20b", URIBuilder.from(BASE).query("a b").build().toString());
  }

  @Test(expected = IllegalStateException.class)
  public void parameterAfterQueryIsRefused() {
    // Refusing the parameter after useQuery keeps the raw query and parameters from both defining
    // the query.
    URIBuilder.from(BASE).useQuery().addParameter("q", "1");
  }

  @Test(expected = IllegalStateException.class)
  public void queryAfterParameterIsRefused() {
    URIBuilder.from(BASE).addParameter("q", "1").query("x=1");
  }
}
