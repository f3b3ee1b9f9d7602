/*
 * Exposes a message as an InputStream, serializing it only when bytes are first requested. Each
 * read or writeTo clears message, moving to either the bytes buffer or an exhausted state, so
 * getMessage works only before any reading.
 */
package app.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nullable;

import md.LengthAware;
import md.OutputWritable;

import pb.CodedOutput;
import pb.MessageParser;
import pb.SerializableMessage;

public final class MessageInputStream extends InputStream implements OutputWritable, LengthAware {

  // Serialized lazily into bytes on the first partial read
  @Nullable public SerializableMessage message;
  @Nullable public ByteArrayInputStream bytes;
  public final MessageParser<?> type;

  public MessageInputStream(SerializableMessage message, MessageParser<?> type) {
    this.message = message;
    this.type = type;
  }

  public SerializableMessage getMessage() {
    if (message == null) {
      throw new IllegalStateException("message not available");
    }
    return message;
  }

  public MessageParser<?> getType() {
    return type;
  }

  @Override
  public int read() {
    // Single-byte reads serialize the whole message into a buffer first; a 5-byte message yields 5
    // reads and then -1.
    if (message != null) {
      bytes = new ByteArrayInputStream(message.toByteArray());
      message = null;
    }
    return bytes != null ? bytes.read() : -1;
  }

  @Override
  public int read(byte[] bytes, int offset, int length) throws IOException {
    if (message != null) {
      int size = message.getSerializedSize();
      // An empty message ends the stream at once, returning -1 rather than 0.
      if (size == 0) {
        this.bytes = null;
        message = null;
        return -1;
      }
      // A buffer with room for the whole message is filled directly: a size of 10 into a length of
      // 16 returns 10, and checkNoSpaceLeft confirms that exactly size bytes were written.
      if (length >= size) {
        CodedOutput output = CodedOutput.newInstance(bytes, offset, size);

        message.serializeTo(output);
        output.flush();
        output.checkNoSpaceLeft();

        message = null;
        this.bytes = null;
        return size;
      }
      this.bytes = new ByteArrayInputStream(message.toByteArray());
      message = null;
    }
    return this.bytes != null ? this.bytes.read(bytes, offset, length) : -1;
  }

  @Override
  public int available() {
    if (message != null) {
      return message.getSerializedSize();
    }
    if (bytes != null) {
      return bytes.available();
    }
    return 0;
  }

  @Override
  public int writeTo(OutputStream outputStream) throws IOException {
    int length;
    if (message != null) {
      length = message.getSerializedSize();
      message.writeTo(outputStream);
      message = null;
    } else if (bytes != null) {
      // Copies only what remains unread in the buffer and reports that count.
      length = (int) Streams.copy(bytes, outputStream);
      bytes = null;
    } else {
      length = 0;
    }
    return length;
  }
}
