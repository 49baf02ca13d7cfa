/*
 * Writes a configurable trace of each mail to the mailet log: a fixed text line, then, if switched
 * on, the mail name, sender and recipients, subject, content type and the first bytes of the body.
 * init reads the switches once and service applies them to every mail. Any failure while gathering
 * details is logged and swallowed, and the mail's state is never changed, so processing continues
 * as before.
 */
package com.renlelia.lib.james.transport.mailets;

import com.google.common.io.ByteStreams;
import com.renlelia.util.MappedIterable;
import com.renlelia.util.Mapping;

import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.mailet.Mail;
import org.apache.mailet.MailAddress;
import org.apache.mailet.base.GenericMailet;

public class DebugLog extends GenericMailet {

  private String text;
  private boolean logName;
  private boolean logAddr;
  private boolean logSubject;
  private boolean logContents;
  private int maxContents;
  /**
   * Turns each recipient into its string form for joining; with recipients a@x and b@y the logged
   * line is mail.recipients = [a@x], [b@y].
   */
  private final Mapping<MailAddress, String> addressMapping = new Mapping<MailAddress, String>() {
    @Override
    public String map(MailAddress from) {
      return from.toString();
    }
  };
  private boolean logContentType;

  @Override
  public void init() throws MessagingException {
    text = getInitParameter("text", "no text provided");
    // Only the mail name is logged by default; every other detail must be switched on.
    logName = getBooleanParameter(getInitParameter("name"), true);
    logAddr = getBooleanParameter(getInitParameter("addr"), false);
    logSubject = getBooleanParameter(getInitParameter("subject"), false);
    logContentType = getBooleanParameter(getInitParameter("contentType"), false);
    logContents = getBooleanParameter(getInitParameter("contents"), false);
    // A non-numeric size makes Integer.parseInt throw, so init fails; a zero or negative size is
    // read below as no limit.
    maxContents = getIntParameter(getInitParameter("size"), 16384);
    if (maxContents <= 0) {
      maxContents = Integer.MAX_VALUE;
    }
  }

  private int getIntParameter(String initParameter, int dflt) {
    return initParameter != null ? Integer.parseInt(initParameter) : dflt;
  }


  public void service(Mail mail) throws MessagingException {
    log(text);
    try {
      if (logName) {
        log("mail.name = [" + mail.getName() + "]");
      }
      if (logAddr) {
        log("mail.sender = [" + mail.getSender() + "]");
        log("mail.recipients = ["
          + String.join("], [", MappedIterable.from(mail.getRecipients(), addressMapping)) + "]");
      }
      if (logSubject) {
        MimeMessage msg = mail.getMessage();
        log("subject = [" + msg.getSubject() + "]");
      }
      if (logContentType) {
        MimeMessage msg = mail.getMessage();
        log("contentType = [" + msg.getContentType() + "]");
      }
      if (logContents) {
        MimeMessage msg = mail.getMessage();
        int size = msg.getSize();
        // getSize gives -1 when the size is unknown; both that and an oversized body fall back to
        // the cap, so with the default 16384 a 50000-byte body is cut to 16384 bytes.
        if (size < 0 || size > maxContents) {
          size = maxContents;
        }
        log("content = [" + getContent(msg, size) + "]");
      }
    } catch (Exception e) {
      // Catching every exception keeps a malformed message from failing the mailet, and the lines
      // already logged stay in the log.
      log("an error has occurred", e);
    }
  }

  private String getContent(MimeMessage msg, int size) throws IOException, MessagingException {
    InputStream in = msg.getInputStream();
    try {
      // Reads until size bytes are read or the stream ends; the buffer grows with what is read, so
      // a size without limit allocates no more than the content holds.
      byte[] buffer = ByteStreams.toByteArray(ByteStreams.limit(in, size));
      // Bytes are decoded with the platform default charset.
      return new String(buffer);
    } finally {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }
}
