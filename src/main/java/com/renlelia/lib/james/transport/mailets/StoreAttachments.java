/*
 * Saves the attachments of each mail as files in a configured directory and can reply with a
 * plain-text report. init checks the settings, compiles the name filters, turns the naming and
 * message formats into String.format patterns and creates the directory, so it must run before
 * service. service walks the MIME tree through processPart, storeIfMatching and
 * saveAttachmentToFile, collecting one report line per save attempt in a shared list. With replies
 * on and a sender present, the report replaces the mail's message before NotifySender's service
 * runs, using getInitParameters and getSender; the mail is then ghosted.
 */
package com.renlelia.lib.james.transport.mailets;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.renlelia.util.MappedIterable;
import com.renlelia.util.Mapping;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.james.dnsservice.api.DNSService;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;
import org.apache.james.transport.mailets.ContentReplacer;
import org.apache.james.transport.mailets.NotifySender;
import org.apache.james.transport.mailets.PatternExtractor;
import org.apache.james.transport.mailets.ReplacingPattern;
import org.apache.james.transport.mailets.redirect.InitParameters;
import org.apache.james.transport.mailets.redirect.InitParametersSerializer;
import org.apache.james.transport.mailets.redirect.TypeCode;
import org.apache.james.transport.mailets.utils.MimeMessageModifier;
import org.apache.mailet.Mail;
import org.apache.mailet.MailAddress;
import org.apache.mailet.MailetException;

public class StoreAttachments extends NotifySender {

  private static final String MULTIPART_MIME_TYPE = "multipart/*";

  public static final String DEBUG_PARAMETER_NAME = "debug";
  public static final String PATTERN_PARAMETER_NAME = "pattern";
  public static final String NOTPATTERN_PARAMETER_NAME = "notpattern";
  public static final String MIMETYPE_PARAMETER_NAME = "mimeType";
  public static final String DIRECTORY_PARAMETER_NAME = "directory";
  public static final String DECODE_FILENAME_PARAMETER_NAME = "decodeFilename";
  public static final boolean DECODE_FILENAME_DEFAULT_VALUE = false;
  public static final String REPLACE_FILENAME_PATTERN_PARAMETER_NAME = "replaceFilenamePattern";
  public static final String NAMING_PATTERN_PARAMETER_NAME = "namingPattern";
  /**
   * namingPattern turns this into %1$s_%3$d%2$s, so a clash on report.pdf is retried as
   * report_1.pdf, then report_2.pdf.
   */
  public static final String DEFAULT_NAMING_PATTERN = "\\n_\\i";
  public static final String SEND_REPLY_PARAMETER_NAME = "sendReply";
  public static final boolean SEND_REPLY_DEFAULT = false;
  public static final String SUCCESS_MESSAGE_FORMAT_PARAMETER_NAME = "successMessageFormat";
  /**
   * \n stands for the file name and \m for the error text; messagePattern turns them into format
   * arguments one and two.
   */
  public static final String SUCCESS_MESSAGE_FORMAT_DEFAULT = "\\n saved";
  public static final String FAILURE_MESSAGE_FORMAT_PARAMETER_NAME = "failureMessageFormat";
  public static final String FAILURE_MESSAGE_FORMAT_DEFAULT = "!!! failed to save \\n: \\m";
  public static final String NO_ATTACHMENTS_MESSAGE_PARAMETER_NAME = "noAttachmentsMessage";
  public static final String NO_ATTACHMENTS_MESSAGE_DEFAULT = "No attachments found to be saved";

  /**
   * Returned by getAllowedInitParameters as the parameter names this mailet accepts.
   */
  private static final String[] CONFIGURABLE_PARAMETERS = new String[] {

    "fakeDomainCheck",
    "message",
    "prefix",
    DEBUG_PARAMETER_NAME,
    SEND_REPLY_PARAMETER_NAME,
    PATTERN_PARAMETER_NAME,
    NOTPATTERN_PARAMETER_NAME,
    MIMETYPE_PARAMETER_NAME,
    DIRECTORY_PARAMETER_NAME,
    DECODE_FILENAME_PARAMETER_NAME,
    REPLACE_FILENAME_PATTERN_PARAMETER_NAME,
    NAMING_PATTERN_PARAMETER_NAME,
    SUCCESS_MESSAGE_FORMAT_PARAMETER_NAME,
    FAILURE_MESSAGE_FORMAT_PARAMETER_NAME,
    NO_ATTACHMENTS_MESSAGE_PARAMETER_NAME
  };


  private boolean decodeFilename;
  /**
   * Never null once init has run: an empty list when no replacement pattern is configured.
   */
  private List<ReplacingPattern> filenameReplacingPatterns;
  private String mimeType;
  private Pattern regExPattern;
  private Pattern notRegExPattern;
  private String directoryName;
  private String namingPattern;
  private boolean sendReply;
  private String successMessageFormat;
  private String failureMessageFormat;
  private String noAttachmentsMessage;
  private String messagePrefix;
  private static final Mapping<MailAddress, String> addressMapping = new Mapping<MailAddress, String>() {
    @Override
    public String map(MailAddress addr) {
      return addr.toString();
    }
  };


  @Inject
  public StoreAttachments(DNSService dns) {
    super(dns);
  }

  @Override
  public void init() throws MessagingException {
    super.init();

    // With no pattern, no notpattern and no MIME type, .* is used so every attachment is saved;
    // once any one of them is given, only the configured filters decide.
    regExPattern = regExFromParameter(PATTERN_PARAMETER_NAME);
    notRegExPattern = regExFromParameter(NOTPATTERN_PARAMETER_NAME);
    mimeType = getInitParameter(MIMETYPE_PARAMETER_NAME);

    if (regExPattern == null && notRegExPattern == null && Strings.isNullOrEmpty(mimeType)) {
      regExPattern = Pattern.compile(".*");
    }

    directoryName = getInitParameter(DIRECTORY_PARAMETER_NAME);
    if (directoryName == null) {
      // There is no default directory, so init stops here before the directory or any file is
      // created.
      throw new MailetException(DIRECTORY_PARAMETER_NAME + " must be specified");
    }

    decodeFilename = getBooleanParameter(getInitParameter(DECODE_FILENAME_PARAMETER_NAME), DECODE_FILENAME_DEFAULT_VALUE);

    String replaceFilenamePattern = getInitParameter(REPLACE_FILENAME_PATTERN_PARAMETER_NAME);
    if (replaceFilenamePattern != null) {
      filenameReplacingPatterns = new PatternExtractor().getPatternsFromString(replaceFilenamePattern);
    } else {
      filenameReplacingPatterns = ImmutableList.of();
    }

    namingPattern = namingPattern(getInitParameter(NAMING_PATTERN_PARAMETER_NAME, DEFAULT_NAMING_PATTERN));

    sendReply = getBooleanParameter(getInitParameter(SEND_REPLY_PARAMETER_NAME), SEND_REPLY_DEFAULT);

    successMessageFormat = messagePattern(getInitParameter(SUCCESS_MESSAGE_FORMAT_PARAMETER_NAME, SUCCESS_MESSAGE_FORMAT_DEFAULT));
    failureMessageFormat = messagePattern(getInitParameter(FAILURE_MESSAGE_FORMAT_PARAMETER_NAME, FAILURE_MESSAGE_FORMAT_DEFAULT));
    noAttachmentsMessage = getInitParameter(NO_ATTACHMENTS_MESSAGE_PARAMETER_NAME, NO_ATTACHMENTS_MESSAGE_DEFAULT);
    messagePrefix = getInitParameters().getMessage();
    // For example a message of "Saved:\n    list" becomes "Saved:\nlist".
    if (messagePrefix != null) {
      // drop the indentation that follows each line break
      messagePrefix = messagePrefix.replaceAll("\n\\s+", "\n");
    }

    // Creating the directory during init makes an unusable path fail startup instead of every
    // mail.
    createDirectory();

    logConfiguration();
  }

  @Override
  public String[] getAllowedInitParameters() {
    return CONFIGURABLE_PARAMETERS;
  }

  @Override
  public InitParameters getInitParameters() {
    // Each call builds a fresh view that reads the init parameters on demand; all values except
    // fakeDomainCheck, message, subject prefix, reply-to and debug are fixed here.
    return new InitParameters() {

      @Override
      public boolean getPassThrough() {
        return false;
      }

      @Override
      public boolean getFakeDomainCheck() {
        return getInitParameter("fakeDomainCheck", false);
      }

      @Override
      public TypeCode getInLineType() {
        return TypeCode.from("unaltered");
      }

      @Override
      public TypeCode getAttachmentType() {
        return TypeCode.from("none");
      }

      @Override
      public String getMessage() {
        // notice takes precedence over message, and the built-in text is used only when both are
        // absent, so the prefix read in init is never null.
        return getInitParameter("notice", getInitParameter("message", "We were unable to deliver the attached message because of an error in the mail server."));
      }

      @Override
      public String getSubject() {
        return null;
      }

      @Override
      public String getSubjectPrefix() {
        return getInitParameter("prefix", "Re:");
      }

      @Override
      public boolean isAttachError() {
        return false;
      }

      @Override
      public boolean isReply() {
        return true;
      }

      @Override
      public Optional<String> getRecipients() {
        return Optional.absent();
      }

      @Override
      public Optional<String> getTo() {
        return Optional.absent();
      }

      @Override
      public Optional<String> getReversePath() {
        return Optional.absent();
      }

      @Override
      public Optional<String> getSender() {
        return Optional.absent();
      }

      @Override
      public Optional<String> getReplyTo() {
        // replyTo falls back to replyto, and an empty value counts as unset.
        String recipients = getInitParameter("replyTo", getInitParameter("replyto"));
        if (Strings.isNullOrEmpty(recipients)) {
          return Optional.absent();
        } else {
          return Optional.of(recipients);
        }
      }

      @Override
      public boolean isDebug() {
        return getInitParameter(DEBUG_PARAMETER_NAME, false);
      }

      @Override
      public boolean isStatic() {
        return false;
      }

      @Override
      public String asString() {
        return InitParametersSerializer.serialize(this);
      }
    };
  }


  private void logConfiguration()
  {
    // Shows the filters as [pattern / notpattern], leaving a side blank when that pattern is
    // absent, followed by the directory and the translated naming pattern.
    StringBuilder sb = new StringBuilder();
    sb.append("SaveAttachments is initialised with regex pattern [");
    if (regExPattern != null) {
      sb.append(regExPattern.pattern());
    }
    sb.append(" / ");
    if (notRegExPattern != null) {
      sb.append(notRegExPattern.pattern());
    }
    sb.append("]");
    sb.append(" and will save to directory [");
    sb.append(directoryName);
    sb.append("]");
    sb.append(" naming files with format [");
    sb.append(namingPattern);
    sb.append("]");

    log(sb.toString());
  }

  private void createDirectory() throws MailetException {
    try {
      // forceMkdir also creates missing parent directories and fails if the path exists as a
      // regular file.
      FileUtils.forceMkdir(new File(directoryName));
    } catch (Exception e) {
      throw new MailetException("Could not creeate directory [" + directoryName + "].", e);
    }
  }

  // translate our naming patterns into format-specifiers, so we can use String.format()
  private String namingPattern(String pattern) {
    // A backslash escapes the next character: \n becomes the name %1$s, \i the index %3$d, any
    // other escaped character is copied as is and a trailing backslash is dropped; a bare % is
    // doubled so String.format prints it literally.
    StringBuilder sb = new StringBuilder();
    boolean esc = false;
    for (char ch : pattern.toCharArray()) {
      if (esc) {
        if (ch == 'n') {
          sb.append("%1$s");
        } else if (ch == 'i') {
          sb.append("%3$d");
        } else {
          sb.append(ch);
        }
        esc = false;
      } else if (ch == '\\') {
        esc = true;
      } else if (ch == '%') {
        sb.append("%%");
      } else {
        sb.append(ch);
      }
    }
    // The suffix always ends the name, so \n_\i yields %1$s_%3$d%2$s and the extension stays last;
    // a pattern without \i gives the same name on every retry.
    sb.append("%2$s");
    return sb.toString();
  }

  // translate our message-format patterns into format-specifiers, so we can use String.format()
  private String messagePattern(String pattern) {
    // Same escape rules as namingPattern but \m maps to %2$s and no suffix is added: "!!! failed
    // to save \n: \m" becomes "!!! failed to save %1$s: %2$s".
    StringBuilder sb = new StringBuilder();
    boolean esc = false;
    for (char ch : pattern.toCharArray()) {
      if (esc) {
        if (ch == 'n') {
          sb.append("%1$s");
        } else if (ch == 'm') {
          sb.append("%2$s");
        } else {
          sb.append(ch);
        }
        esc = false;
      } else if (ch == '\\') {
        esc = true;
      } else if (ch == '%') {
        sb.append("%%");
      } else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }


  private Pattern regExFromParameter(String patternParameterName) throws MailetException {
    String patternString = getInitParameter(patternParameterName);
    try {
      // An absent parameter yields null, which turns that filter off; a pattern that fails to
      // compile stops init with a MailetException naming it.
      if (patternString == null) {
        return null;
      }
      return Pattern.compile(patternString);
    } catch (Exception e) {
      throw new MailetException("Could not compile regex [" + patternString + "].");
    }
  }


  @Override
  public void service(Mail mail) throws MessagingException {

    MimeMessage message = getMessageFromMail(mail);

    List<String> results = new LinkedList<>();
    // Adds one success or failure line to results for each attachment whose save was attempted.
    processPart(message, results);

    // A mail without sender, such as a bounce, gets no reply: the reply would go back to its
    // recipients, and so again to this mailet.
    if (sendReply && mail.getSender() != null) {
      if (results.isEmpty()) {
        // An empty list, meaning no attachment reached a save attempt, still produces a reply
        // carrying this text.
        results.add(noAttachmentsMessage);
      }
      // The report replaces the mail's own message before super.service hands the mail to
      // NotifySender.
      createReply(message, mail, results);
      super.service(mail);
    } else if (getInitParameters().isDebug()) {
      log("no reply sent");
    }

    // Ghost state ends processing of the original mail whether or not a reply was sent.
    mail.setState(Mail.GHOST);
  }


  private MimeMessage getMessageFromMail(Mail mail) throws MailetException {
    try {
      return mail.getMessage();
    } catch (MessagingException e) {
      throw new MailetException("Could not retrieve message from Mail object", e);
    }
  }

  private void processMultipartPartMessage(Part part, List<String> results) {
    if (getInitParameters().isDebug()) {
      log("found multipart");
    }

    // A failure reading one multipart is logged and only that subtree is skipped; MailetException
    // from nested processPart calls is a MessagingException, so it is caught here too.
    try {
      Multipart multipart = (Multipart) part.getContent();
      for (BodyPart bodyPart : retrieveBodyParts(multipart)) {
        processPart(bodyPart, results);
      }
    } catch (MessagingException e) {
      log("Failing while analysing part for attachments (SaveAttachments mailet).", e);
    } catch (IOException e) {
      log("Failing to get multipart content", e);
    }
  }

  @VisibleForTesting
  void processPart(Part part, List<String> results) throws MailetException {
    try {
      if (part.isMimeType(MULTIPART_MIME_TYPE)) {
        processMultipartPartMessage(part, results);
      } else {
        storeIfMatching(part, results);
      }
    } catch (MessagingException e) {
      throw new MailetException("Could not retrieve contenttype of MimePart.", e);
    }
  }

  private List<BodyPart> retrieveBodyParts(Multipart multipart) throws MessagingException {
    ImmutableList.Builder<BodyPart> builder = ImmutableList.builder();
    // All parts are collected before any is processed, so a failing getCount or getBodyPart skips
    // the whole multipart.
    for (int i = 0; i < multipart.getCount(); i++) {
      builder.add(multipart.getBodyPart(i));
    }
    return builder.build();
  }

  private void storeIfMatching(Part part, List<String> results) {
    try {
      // Only parts whose disposition is attachment, in any letter case, are considered; inline
      // parts and parts without a disposition are skipped.
      if ("attachment".equalsIgnoreCase(part.getDisposition())) {
        String fileName = getFilename(part);
        // Encoded words are decoded after getFilename's optional MIME decoding and renaming, and
        // the decoded name is both matched and used for the file.
        String decodedName = DecoderUtil.decodeEncodedWords(fileName, DecodeMonitor.SILENT);
        if (isMatching(part, decodedName)) {
          storeBodyPartAsFile(part, decodedName, results);
        }
      } else if (getInitParameters().isDebug()) {
        log("part not processed. disposition is " + part.getDisposition());
      }
    } catch (Exception e) {
      // These errors are only logged and add no line to results, so the reply does not mention
      // them.
      log("Failing while analysing part for attachments (SaveAttachments mailet).", e);
    }
  }

  private boolean isMatching(Part part, String fileName) throws MessagingException {
    // A part is saved when its name passes the regex filters or its type matches the configured
    // mimeType.
    return fileNameMatches(fileName) || part.isMimeType(mimeType);
  }

  private void storeBodyPartAsFile(Part part, String fileName, List<String> results) {
    if (directoryName != null) {
      saveAttachmentToFile(part, Optional.of(fileName), results);
    }
  }

  @VisibleForTesting
  void saveAttachmentToFile(Part part, Optional<String> fileName, List<String> results) {
    // The name is resolved before the try so the failure line can name it even when creating the
    // file fails.
    String outputFileName = createOutputFileName(part, fileName);

    try {
      File outputFile = createOutputFile(outputFileName);

      log("saving attachment to " + outputFile.getName() + "...");
      try (FileOutputStream out = new FileOutputStream(outputFile); InputStream in = part.getInputStream()) {
        IOUtils.copy(in, out);
      }
      // Success lines carry the name actually written, which can differ from the attachment name
      // after padding or numbering; the empty second argument fills \m if the format uses it.
      results.add(String.format(Locale.getDefault(), successMessageFormat, outputFile.getName(), ""));
    } catch (Exception e) {
      log("Error while saving attachment " + outputFileName, e);
      // The failure line uses the requested name and the exception text, which String.format
      // prints as null when the exception has no message.
      results.add(String.format(Locale.getDefault(), failureMessageFormat, outputFileName, e.getMessage()));
    }
  }

  private String createOutputFileName(Part part, Optional<String> fileName) {
    String partFileName = null;
    try {
      partFileName = part.getFileName();
    } catch (MessagingException e) {
    }
    Optional<String> maybePartFileName = Optional.fromNullable(partFileName);
    // The given name wins over the part's own; when both are absent the result is null, new
    // File(null) in createOutputFile throws, and the attempt is reported as a failure.
    return fileName.or(maybePartFileName).orNull();
  }

  private File createOutputFile(String originalFileName) throws IOException {
    // keep only the last path element so the file stays inside the target directory
    OutputFileName outputFileName = OutputFileName.from(new File(originalFileName).getName());
    // For a.pdf this splits into prefix __a and suffix .pdf and first tries __a.pdf in the target
    // directory.
    return outputFileName.createNewFile(new File(directoryName), namingPattern);
  }

  private String getFilename(Part bodyPart) throws MessagingException, UnsupportedEncodingException {
    String fileName = bodyPart.getFileName();
    if (fileName == null) {
      // A random UUID contains no dot, so the file is saved with the .bin suffix.
      return UUID.randomUUID().toString();
    }
    // MIME decoding, when enabled, runs before the replacement patterns so they see the decoded
    // name.
    return renameWithConfigurationPattern(decodeFilename(fileName));
  }

  private String renameWithConfigurationPattern(String fileName) {
    if (filenameReplacingPatterns != null) {
      boolean debug = false;
      return new ContentReplacer(debug, this).applyPatterns(filenameReplacingPatterns, fileName);
    }

    return fileName;
  }

  private String decodeFilename(String fileName) throws UnsupportedEncodingException {
    if (decodeFilename) {
      return MimeUtility.decodeText(fileName);
    }
    return fileName;
  }


  @VisibleForTesting
  boolean fileNameMatches(String name) {
    // Equal pattern and notpattern would make the test below true for every name; this case
    // instead matches no name, leaving only the MIME type test.
    if (patternsAreEqual()) {
      return false;
    }

    // matches needs the whole name to match. With only pattern .*\.pdf, report.pdf passes and
    // a.doc fails; with only notpattern .*\.exe, a.exe fails and a.doc passes; with both, a name
    // passes if it matches pattern or misses notpattern.
    boolean result = isMatchingPattern(name, regExPattern).or(false)
      || !isMatchingPattern(name, notRegExPattern).or(true);

    if (getInitParameters().isDebug()) {
      log("attachment " + name + " " + (result ? "matches" : "does not match"));
    }

    return result;
  }

  private boolean patternsAreEqual() {
    return regExPattern != null && notRegExPattern != null
      && regExPattern.pattern().equals(notRegExPattern.pattern());
  }

  private Optional<Boolean> isMatchingPattern(String name, Pattern pattern) {
    if (pattern != null) {
      // An absent result marks the filter as off, and the or() defaults above make an off filter
      // count as no match.
      return Optional.of(pattern.matcher(name).matches());
    }
    return Optional.absent();
  }


  private void createReply(MimeMessage message, Mail originalMail, List<String> results) throws MailetException {
    try {
      originalMail.setMessage(getMessage(originalMail, results));
    } catch (MessagingException e) {
      throw new MailetException("Failed to create reply", e);
    }
  }


  private MimeMessage getMessage(Mail originalMail, List<String> results) throws MessagingException {
    MimeMessage origMessage = originalMail.getMessage();
    // The new message keeps the session and subject but holds only a plain text body: the prefix
    // and a blank line, then one result per line.
    MimeMessage message = new MimeMessage(origMessage.getSession());
    message.setSubject(origMessage.getSubject());

    StringBuilder sb = new StringBuilder();
    if (messagePrefix != null) {
      sb.append(messagePrefix).append("\n\n");
    }

    for (String result : results) {
      sb.append(result).append('\n');
    }
    message.setText(sb.toString());
    return message;
  }

  @Override
  public Optional<MailAddress> getSender(Mail originalMail) throws MessagingException {
    // note: the reply is sent to the first RECIPIENT, even if the email was addressed
    // to several recipients at once.

    Collection<MailAddress> recipients = originalMail.getRecipients();
    if (getInitParameters().isDebug()) {
      log("recipients = [" + String.join("], [", MappedIterable.from(recipients, addressMapping)) + "]");
    }

    // With no recipient there is no address to return, so the reply is stopped with a
    // MailetException.
    if (recipients.isEmpty()) {
      throw new MailetException("no recipients");
    }

    // Returns the first recipient in the collection's iteration order.
    return Optional.of(recipients.iterator().next());
  }

  @Override
  public MimeMessageModifier getMimeMessageModifier(Mail newMail, Mail originalMail) throws MessagingException {
    // Wraps the new mail's message, not the original's.
    return new MimeMessageModifier(newMail.getMessage());
  }

  @Override
  public String getMailetInfo() {
    return "StoreAttachments";
  }


  @VisibleForTesting
  static class OutputFileName {

    private static final char PAD_CHAR = '_';
    /**
     * Shorter prefixes are padded on the left with underscores, so ab becomes _ab and an empty
     * prefix becomes ___.
     */
    private static final int MIN_LENGTH = 3;
    private static final String DEFAULT_SUFFIX = ".bin";

    private final String prefix;
    private final String suffix;

    public OutputFileName(String prefix, String suffix) {
      this.prefix = prefix;
      this.suffix = suffix;
    }

    public static OutputFileName from(String originalFileName) {
      // A name without a dot gets .bin; otherwise the split is at the last dot, so archive.tar.gz
      // gives prefix archive.tar and suffix .gz, and .profile gives prefix ___ and suffix
      // .profile.
      if (!originalFileName.contains(".")) {
        return new OutputFileName(prependedPrefix(originalFileName), DEFAULT_SUFFIX);
      } else {
        int lastDotPosition = originalFileName.lastIndexOf('.');
        return new OutputFileName(
          prependedPrefix(originalFileName.substring(0, lastDotPosition)),
          originalFileName.substring(lastDotPosition));
      }
    }

    @VisibleForTesting static String prependedPrefix(String prefix) {
      return Strings.padStart(prefix, MIN_LENGTH, PAD_CHAR);
    }

    public File createNewFile(File directory, String namingPattern) throws IOException {
      File file = new File(directory, prefix + suffix);
      // createNewFile creates the file and fails only if the name exists, so an existing file is
      // never overwritten. Numbered names from 1 upward are tried until one is free; a pattern
      // without the index gives the same name again, and then the attachment is not saved.
      for (int i = 0; !file.createNewFile(); i++) {
        // Argument order matches the naming pattern: prefix %1$s, suffix %2$s, index %3$d; with
        // the default pattern and report.pdf taken, i = 0 tries report_1.pdf.
        File next = new File(directory, String.format(namingPattern, prefix, suffix, i + 1));
        if (next.equals(file)) {
          throw new IOException("file " + file.getName() + " already exists");
        }
        file = next;
      }
      return file;
    }
  }
}
