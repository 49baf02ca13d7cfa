/*
 * Exercises the StoreAttachments mailet. It writes a mail's attachments, including those inside
 * nested multiparts, into a configured directory and then sets the mail to GHOST. On request it
 * also replies to the sender with one line per attachment. Every mailet built by mailet() points
 * its directory parameter at an attachments subfolder of the temporary folder, then adds the given
 * name/value pairs. Mails from mail() have a fixed sender and two recipients, and the first
 * recipient becomes the reply's sender. Replies are read from the shared FakeMailContext, and
 * stored files are listed in sorted order from the directory.
 */
package com.renlelia.lib.james.transport.mailets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.MessagingException;

import org.apache.commons.io.FileUtils;
import org.apache.james.dnsservice.api.InMemoryDNSService;
import org.apache.mailet.Mail;
import org.apache.mailet.MailAddress;
import org.apache.mailet.MailetException;
import org.apache.mailet.base.test.FakeMail;
import org.apache.mailet.base.test.FakeMailContext;
import org.apache.mailet.base.test.FakeMailetConfig;
import org.apache.mailet.base.test.MimeMessageBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoreAttachmentsTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * One context serves every mailet a test builds, so its sent-mail list gathers all of that
   * test's replies.
   */
  private final FakeMailContext context = FakeMailContext.defaultContext();

  /**
   * Set by each mailet() call; stored() and read() resolve file names against it.
   */
  private File directory;

  private StoreAttachments mailet(String... properties) throws Exception {
    directory = new File(folder.getRoot(), "attachments");
    FakeMailetConfig.Builder config = FakeMailetConfig.builder()
      .mailetName("StoreAttachments")
      .mailetContext(context)
      .setProperty(StoreAttachments.DIRECTORY_PARAMETER_NAME, directory.getPath());
    // Extra properties come as name/value pairs and may override the directory set above.
    for (int i = 0; i < properties.length; i += 2) {
      config.setProperty(properties[i], properties[i + 1]);
    }
    StoreAttachments mailet = new StoreAttachments(new InMemoryDNSService());
    mailet.init(config.build());
    return mailet;
  }

  private static BodyPart attachment(String name, String type, String data) throws Exception {
    // A filename together with the attachment disposition marks a part as an attachment. The plain
    // body part used in nestedMail has neither, and it is never stored.
    return MimeMessageBuilder.bodyPartBuilder().filename(name).disposition("attachment").type(type).data(data).build();
  }

  private static FakeMail mail(BodyPart... parts) throws Exception {
    return FakeMail.builder()
      .name("mail1")
      .sender(new MailAddress("sender@example.org"))
      .recipients(new MailAddress("attachments@localhost"), new MailAddress("other@localhost"))
      .mimeMessage(MimeMessageBuilder.mimeMessageBuilder()
        .setSubject("files")
        .setMultipartWithBodyParts(parts)
        .build())
      .build();
  }

  /**
   * Builds a body text part, a.txt at the top level and b.pdf one multipart deeper, so a stored
   * b.pdf shows that nested parts are searched.
   */
  private FakeMail nestedMail() throws Exception {
    BodyPart nested = MimeMessageBuilder.bodyPartBuilder().build();
    nested.setContent(MimeMessageBuilder.multipartBuilder()
      .addBody(attachment("b.pdf", "application/pdf", "pdf data"))
      .build());
    return mail(
      MimeMessageBuilder.bodyPartBuilder().data("body text").build(),
      attachment("a.txt", "text/plain", "text data"),
      nested);
  }

  private List<String> stored() {
    String[] names = directory.list();
    // File.list gives no fixed order, so the names are sorted before comparing.
    Arrays.sort(names);
    return Arrays.asList(names);
  }

  private String read(String name) throws Exception {
    return new String(Files.readAllBytes(new File(directory, name).toPath()), StandardCharsets.UTF_8);
  }

  // The reply is built from the mail's message, which the mailet replaced with its summary; the
  // context gets it disposed once sent.
  private String replyText(Mail mail) throws Exception {
    // Asserting a single sent mail first ensures a reply actually went out before its text is
    // read.
    assertEquals(1, context.getSentMails().size());
    return (String) mail.getMessage().getContent();
  }

  @Test
  public void storesAttachmentsOfNestedPartsAndEndsAsGhost() throws Exception {
    FakeMail mail = nestedMail();

    mailet().service(mail);

    // Without a naming pattern each stored name gets two leading underscores: a.txt becomes
    // __a.txt.
    assertEquals(Arrays.asList("__a.txt", "__b.pdf"), stored());
    assertEquals("text data", read("__a.txt"));
    assertEquals("pdf data", read("__b.pdf"));
    // No reply is sent because the reply parameter was not given, yet the mail still ends as GHOST
    // and goes no further.
    assertEquals(Mail.GHOST, mail.getState());
    assertTrue(context.getSentMails().isEmpty());
  }

  @Test(expected = MailetException.class)
  public void initFailsWithoutDirectory() throws Exception {
    // A config without the directory parameter makes init throw MailetException.
    new StoreAttachments(new InMemoryDNSService()).init(FakeMailetConfig.builder().mailetContext(context).build());
  }

  @Test(expected = MailetException.class)
  public void initFailsOnBadRegex() throws Exception {
    // [a- is an unclosed character class. The regex fails to compile, and init reports this as
    // MailetException.
    mailet(StoreAttachments.PATTERN_PARAMETER_NAME, "[a-");
  }

  @Test
  public void patternNotPatternAndMimeTypeSelectAttachments() throws Exception {
    // The pattern is matched against file names, so only b.pdf is stored.
    mailet(StoreAttachments.PATTERN_PARAMETER_NAME, ".*\\.pdf").service(nestedMail());
    assertEquals(Arrays.asList("__b.pdf"), stored());
    // Each mailet() call reuses the same directory, so it is emptied between runs.
    FileUtils.cleanDirectory(directory);

    mailet(StoreAttachments.NOTPATTERN_PARAMETER_NAME, ".*\\.pdf").service(nestedMail());
    assertEquals(Arrays.asList("__a.txt"), stored());
    FileUtils.cleanDirectory(directory);

    // The MIME type of the part selects attachments as well, here application/pdf.
    mailet(StoreAttachments.MIMETYPE_PARAMETER_NAME, "application/pdf").service(nestedMail());
    assertEquals(Arrays.asList("__b.pdf"), stored());
    FileUtils.cleanDirectory(directory);

    // Pattern and MIME type select either way: a.txt matches the pattern, b.pdf matches the type,
    // and both are stored.
    mailet(StoreAttachments.PATTERN_PARAMETER_NAME, "a\\..*",
      StoreAttachments.MIMETYPE_PARAMETER_NAME, "application/pdf").service(nestedMail());
    assertEquals(Arrays.asList("__a.txt", "__b.pdf"), stored());
    FileUtils.cleanDirectory(directory);

    // the same pattern to include and to exclude matches nothing
    mailet(StoreAttachments.PATTERN_PARAMETER_NAME, ".*",
      StoreAttachments.NOTPATTERN_PARAMETER_NAME, ".*").service(nestedMail());
    assertEquals(Arrays.asList(), stored());
  }

  @Test
  public void namesAreDecodedRewrittenAndRenamedWhenTaken() throws Exception {
    // The encoded-word name decodes to "für me now.txt", where Q encoding turns underscores into
    // spaces, and the replace pattern turns the spaces back into underscores. With this naming
    // pattern no __ prefix appears. The first store gives für_me_now.txt; the second finds that
    // name taken and gives für_me_now-1.txt.
    StoreAttachments mailet = mailet(
      StoreAttachments.DECODE_FILENAME_PARAMETER_NAME, "true",
      StoreAttachments.REPLACE_FILENAME_PATTERN_PARAMETER_NAME, "/ /_/r/",
      StoreAttachments.NAMING_PATTERN_PARAMETER_NAME, "\\n-\\i");
    BodyPart part = attachment("=?UTF-8?Q?f=C3=BCr_me_now.txt?=", "text/plain", "one");

    mailet.service(mail(part));
    mailet.service(mail(part));

    assertEquals(Arrays.asList("für_me_now-1.txt", "für_me_now.txt"), stored());
  }

  /**
   * The timeout fails the test if the mailet keeps searching for a free name.
   */
  @Test(timeout = 10000)
  public void namingPatternWithoutIndexFailsOnceItsNameIsTaken() throws Exception {
    StoreAttachments mailet = mailet(StoreAttachments.NAMING_PATTERN_PARAMETER_NAME, "\\n-copy");
    BodyPart part = attachment("a.txt", "text/plain", "one");

    // Three stores leave only two files: __a.txt, then __a-copy.txt, after which the third finds
    // both names taken and stores nothing.
    for (int i = 0; i < 3; i++) {
      mailet.service(mail(part));
    }

    assertEquals(Arrays.asList("__a-copy.txt", "__a.txt"), stored());
  }

  @Test
  public void repliesFromFirstRecipientWithOneLinePerAttachment() throws Exception {
    FakeMail mail = nestedMail();

    // The message parameter heads the reply. The first original recipient sends it, and the
    // original sender receives it.
    mailet(StoreAttachments.SEND_REPLY_PARAMETER_NAME, "true", "message", "Stored:").service(mail);

    FakeMailContext.SentMail reply = context.getSentMails().get(0);
    assertEquals(new MailAddress("attachments@localhost"), reply.getSender());
    assertEquals(Arrays.asList(new MailAddress("sender@example.org")), reply.getRecipients());
    // The reply holds the message, a blank line, then one "saved" line per stored file in order.
    assertEquals("Stored:\n\n__a.txt saved\n__b.pdf saved\n", replyText(mail));
    assertEquals(Mail.GHOST, mail.getState());
  }

  @Test
  public void noReplyToAMailWithoutSender() throws Exception {
    // FakeMail.from copies only the message, so this mail has no sender. Files are stored, but no
    // reply can be addressed.
    FakeMail mail = FakeMail.from(nestedMail().getMessage());
    mail.setName("bounce1");
    mail.setRecipients(Arrays.asList(new MailAddress("attachments@localhost")));

    mailet(StoreAttachments.SEND_REPLY_PARAMETER_NAME, "true").service(mail);

    assertEquals(Arrays.asList("__a.txt", "__b.pdf"), stored());
    assertTrue(context.getSentMails().isEmpty());
    assertEquals(Mail.GHOST, mail.getState());
  }

  @Test
  public void replyTellsOfFailuresAndOfNoAttachments() throws Exception {
    StoreAttachments mailet = mailet(StoreAttachments.SEND_REPLY_PARAMETER_NAME, "true", "message", "Stored:",
      StoreAttachments.FAILURE_MESSAGE_FORMAT_PARAMETER_NAME, "failed \\n",
      StoreAttachments.NO_ATTACHMENTS_MESSAGE_PARAMETER_NAME, "nothing");
    // Deleting the directory after init makes the write fail. The failure format then shows the
    // part's name as a.txt, without the __ prefix.
    FileUtils.deleteDirectory(directory);

    FakeMail mail = mail(attachment("a.txt", "text/plain", "text data"));
    mailet.service(mail);
    assertEquals("Stored:\n\nfailed a.txt\n", replyText(mail));

    // Clearing the first reply lets replyText's single-mail check hold for the second mail.
    context.getSentMails().clear();
    // A mail with only a body part has no attachments, so the reply carries the no-attachments
    // message instead of file lines.
    mail = mail(MimeMessageBuilder.bodyPartBuilder().data("body text").build());
    mailet.service(mail);
    assertEquals("Stored:\n\nnothing\n", replyText(mail));
  }
}
