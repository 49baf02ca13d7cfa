/*
 * Runs the DebugLog mailet over one fixed mail and compares the INFO lines it logs. The helper
 * turns name/value pairs into mailet properties. It wires a recording proxy logger into the fake
 * mail context. The mail is named mail1, has a sender, two recipients, the subject hello and the
 * ten-character text 0123456789.
 */
package com.renlelia.lib.james.transport.mailets;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.mailet.MailAddress;
import org.apache.mailet.base.test.FakeMail;
import org.apache.mailet.base.test.FakeMailContext;
import org.apache.mailet.base.test.FakeMailetConfig;
import org.apache.mailet.base.test.MimeMessageBuilder;
import org.junit.Test;
import org.slf4j.Logger;

public class DebugLogTest {

  /**
   * JUnit makes a new instance for each test, so this list starts empty for each test's single
   * logged call.
   */
  private final List<String> lines = new ArrayList<>();

  // James logs what a mailet logs at INFO; this logger keeps those lines.
  private final Logger logger = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] { Logger.class },
    (proxy, method, args) -> {
      if (method.getName().equals("info")) {
        // Only the first argument is kept, so a message logged with placeholders would be recorded
        // as its raw template.
        lines.add((String) args[0]);
      }
      // Answering true to boolean methods makes every isXxxEnabled check pass, so no logging is
      // skipped; all other calls return null.
      return method.getReturnType() == boolean.class ? true : null;
    });

  private List<String> logged(String... properties) throws Exception {
    FakeMailetConfig.Builder config = FakeMailetConfig.builder()
      .mailetName("DebugLog")
      .mailetContext(FakeMailContext.builder().logger(logger).build());
    // Properties must come as name/value pairs, so an odd count would index past the end of the
    // array.
    for (int i = 0; i < properties.length; i += 2) {
      config.setProperty(properties[i], properties[i + 1]);
    }
    DebugLog mailet = new DebugLog();
    mailet.init(config.build());
    mailet.service(FakeMail.builder()
      .name("mail1")
      .sender(new MailAddress("sender@example.org"))
      .recipients(new MailAddress("a@localhost"), new MailAddress("b@localhost"))
      .mimeMessage(MimeMessageBuilder.mimeMessageBuilder().setSubject("hello").setText("0123456789").build())
      .build());
    return lines;
  }

  @Test
  public void logsTextAndNameByDefault() throws Exception {
    // With no properties, the mailet logs its default text and then the mail name, and nothing
    // else.
    assertEquals(Arrays.asList("no text provided", "mail.name = [mail1]"), logged());
  }

  @Test
  public void logsEachConfiguredPartAndCapsContents() throws Exception {
    // With size 4 the ten-character text is cut to its first four characters, 0123. With name
    // false, the mail-name line is left out.
    assertEquals(Arrays.asList(
      "arrived",
      "mail.sender = [sender@example.org]",
      "mail.recipients = [a@localhost], [b@localhost]",
      "subject = [hello]",
      "contentType = [text/plain; charset=us-ascii]",
      "content = [0123]"),
      logged("text", "arrived", "name", "false", "addr", "true", "subject", "true", "contentType", "true",
        "contents", "true", "size", "4"));
  }

  @Test
  public void logsWholeContentsWithinSize() throws Exception {
    // A size of 0 places no cap on the content. Index 1 is read because index 0 holds the default
    // text line.
    assertEquals("content = [0123456789]", logged("name", "false", "contents", "true", "size", "0").get(1));
  }
}
