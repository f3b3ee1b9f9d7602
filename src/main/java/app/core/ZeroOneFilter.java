/*
 * Accepts only the values 0 and 1; one shared instance suffices because the filter holds no state.
 */
package app.core;

public final class ZeroOneFilter implements IntFilter {

  public static final IntFilter instance = new ZeroOneFilter();

  @Override
  public boolean accepts(int id3FrameType) {
    return id3FrameType == 0x0000
        || id3FrameType == 0x0001;
  }
}
