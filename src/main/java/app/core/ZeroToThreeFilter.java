/*
 * Accepts only integers 0 through 3 inclusive, so 2 passes while 4 or -1 fails; one stateless
 * instance is shared.
 */
package app.core;

public final class ZeroToThreeFilter implements IntFilter {

  public static final IntFilter instance = new ZeroToThreeFilter();

  @Override
  public boolean accepts(int id3FrameType) {
    return id3FrameType == 0x0000
        || id3FrameType == 0x0001
        || id3FrameType == 0x0002
        || id3FrameType == 0x0003;
  }
}
