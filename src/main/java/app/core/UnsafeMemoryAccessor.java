/*
 * MemoryAccessor over sun.misc.Unsafe for reading and writing object fields and raw native
 * addresses. Byte and boolean stores and boolean reads pick a big- or little-endian helper from
 * UnsafeAccess.bigEndian. Float and double values go through their int and long bit patterns, and
 * raw address reads use libcore.io.Memory.
 */
package app.core;

import libcore.io.Memory;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor extends MemoryAccessor {

  public UnsafeMemoryAccessor(Unsafe unsafe) {
    super(unsafe);
  }

  @Override
  public void putByte(Object target, long offset, byte value) {
    if (UnsafeAccess.bigEndian) {
      UnsafeAccess.putByteBigEndian(target, offset, value);
    } else {
      UnsafeAccess.putByteLittleEndian(target, offset, value);
    }
  }

  @Override
  public boolean getBoolean(Object target, long offset) {
    if (UnsafeAccess.bigEndian) {
      return UnsafeAccess.getBooleanBigEndian(target, offset);
    } else {
      return UnsafeAccess.getBooleanLittleEndian(target, offset);
    }
  }

  @Override
  public void putBoolean(Object target, long offset, boolean value) {
    if (UnsafeAccess.bigEndian) {
      UnsafeAccess.putBooleanBigEndian(target, offset, value);
    } else {
      UnsafeAccess.putBooleanLittleEndian(target, offset, value);
    }
  }

  @Override
  public float getFloat(Object target, long offset) {
    return Float.intBitsToFloat(unsafe.getInt(target, offset));
  }

  @Override
  public void putFloat(Object target, long offset, float value) {
    // Float.floatToIntBits maps every NaN to one canonical pattern, so a written NaN reads back as
    // that canonical NaN; doubleToLongBits does the same for doubles.
    unsafe.putInt(target, offset, Float.floatToIntBits(value));
  }

  @Override
  public double getDouble(Object target, long offset) {
    return Double.longBitsToDouble(unsafe.getLong(target, offset));
  }

  @Override
  public void putDouble(Object target, long offset, double value) {
    unsafe.putLong(target, offset, Double.doubleToLongBits(value));
  }

  @Override
  public byte getByte(long address) {
    return Memory.peekByte(address);
  }

  @Override
  public void copyMemoryToArray(long srcAddress, byte[] dst, long dstOffset, long length) {
    // Offset and length are narrowed to int, so both must lie within int range for the copy to
    // match the request.
    Memory.peekByteArray(srcAddress, dst, (int) dstOffset, (int) length);
  }
}
