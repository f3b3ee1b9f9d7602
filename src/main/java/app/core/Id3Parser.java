package app.core;

import androidx.annotation.Nullable;

import java.io.EOFException;

/**
 * Parses ID3 tags found at the start of an input.
 */
public final class Id3Parser {

  /**
   * Reused for every tag, so each loop pass overwrites the 10 header bytes from the pass before.
   */
  public final ParsableBytes id3Header = new ParsableBytes(10);

  /**
   * Successively peeks data from the {@code input}.
   * 从input只读取id3的数据，不修改input指向的位置
   *
   * @param input Input from which ID3 data should be peeked.
   * @return The first ID3 tag decoded into a {@link TagMetadata} or null
   * if no valid tags were found. Tags that follow the first one are skipped.
   */
  @Nullable
  public final TagMetadata parseId3Tag(MediaInput input, @Nullable FramePredicate id3FramePredicate) {
    // Only the first tag is decoded. Later tags only move the peek position forward by their
    // length.
    TagMetadata result = null;
    int peekedId3Bytes = 0;
    while (true) {
      try {
        // lets the compiler accept the EOFException handler below
        if (false) {
          throw (EOFException) null;
        }
        //持续peek下去，peek固定长度，为id3头部的长度，并解析头部
        byte[] header = id3Header.getData();
        ((DefaultMediaInput) input).peekFully(header, 0, 10, false);
      } catch (EOFException e) {
        //正常走
        break;
      }
      id3Header.setPosition(0);
      // The first three header bytes must equal this constant. Otherwise the loop stops, and these
      // 10 bytes are not counted in peekedId3Bytes.
      if (id3Header.readUnsignedInt24() != 4801587) {
        //这个不是id3
        break;
      }
      // Skips the three bytes between the identifier and the size field, so the size read starts
      // at byte 6.
      id3Header.skipBytes(3);
      int framesSize = id3Header.readSyncSafeInt();
      //标签长度 = 10个字节的头 + body
      int tagLength = framesSize + 10;
      //第一次初始化
      if (result == null) {
        // The buffer holds the whole tag with the header in front, so the decoder sees the bytes
        // in their input order.
        byte[] frame = new byte[tagLength];
        //重新复制header
        System.arraycopy(id3Header.getData(), 0, frame, 0, 10);
        //读取body
        ((DefaultMediaInput) input).peekFully(frame, 10, framesSize, false);
        //解析数据
        result = Id3TagDecoder.decode(frame, tagLength, id3FramePredicate, new FrameDecoderOptions());
      } else {
        //如果已经解析过完整的，那么多个id3彼此独立，要跳过真实的body，只管peek
        //peek 顺序读，不修改内部定位, frameSize是body部分
        ((DefaultMediaInput) input).advancePeekPosition(framesSize, false);
      }
      //累计已peek的字节数
      peekedId3Bytes += tagLength;
    }
    //重置peek位置
    input.resetPeekPosition();
    //跳过中间的所有id3数据
    ((DefaultMediaInput) input).advancePeekPosition(peekedId3Bytes, false);
    // The peek position now sits just past all consecutive tags. For example, tags of 1010 and 30
    // bytes leave it at 1040.
    return result;
  }

}
