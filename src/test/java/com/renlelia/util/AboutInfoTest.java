package com.renlelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.slf4j.Logger;

public class AboutInfoTest {

  @Test
  public void givesThePomsValues() throws Exception {
    AboutInfo about = AboutInfo.get();

    assertEquals(System.getProperty("pom.version"), about.getVersion());
    assertEquals(about.getVersion(), about.getProperty("app.version"));
    assertTrue(about.getBuildTimestamp().matches("\\d{4}-\\d\\d-\\d\\dT.*"));
    assertTrue(about.getCopyrightYear().matches("\\d{4}"));
    assertTrue(!about.getName().isEmpty() && !about.getCopyrightName().isEmpty());
  }

  @Test
  public void logsNameVersionAndCopyright() {
    List<String> lines = new ArrayList<>();
    Logger logger = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] { Logger.class },
      (proxy, method, args) -> {
        // Varargs arrive as one Object[], and deepToString prints that array nested inside the
        // argument list.
        lines.add(method.getName() + " " + Arrays.deepToString(args));
        // Answering true to boolean methods lets every isXxxEnabled check pass.
        return method.getReturnType() == boolean.class ? true : null;
      });
    AboutInfo about = AboutInfo.get();

    AboutHelper.logDisplayVersion(logger);

    // Exactly two info calls are expected, in this order; any other logger call would add a line
    // and fail the comparison.
    assertEquals(Arrays.asList(
      "info [{} {} built {}, [" + about.getName() + ", " + about.getVersion() + ", " + about.getBuildTimestamp() + "]]",
      "info [Copyright ©{} {}, " + about.getCopyrightYear() + ", " + about.getCopyrightName() + "]"), lines);
  }
}
