/*
 * MediaOutput decorator that forwards every call to a delegate and changes only the seek map,
 * which it wraps before passing it on.
 */
package app.core;

public final class OffsetTrackOutput implements MediaOutput {

  public final long offset;
  public final MediaOutput delegate;

  public OffsetTrackOutput(long offset, MediaOutput delegate) {
    this.offset = offset;
    this.delegate = delegate;
  }

  public static long getOffset(OffsetTrackOutput output) {
    return output.offset;
  }

  @Override
  public void endTracks() {
    this.delegate.endTracks();
  }

  @Override
  public void seekMap(SeekIndex seekIndex) {
    // OffsetSeekIndex receives this wrapper rather than the bare offset, which getOffset exposes
    // statically.
    this.delegate.seekMap(new OffsetSeekIndex(this, seekIndex));
  }

  @Override
  public TrackSink track(int id, int type) {
    return delegate.track(id, type);
  }
}
