/*
 * Holds one signal mode per side, chosen by a boolean (false for the first, true for the second),
 * and carries both through tag and buffer storage as serialized names. Every setter and reader
 * goes through sanitize, so neither field is ever null, and absent or null-mapped data falls back
 * to NORMAL.
 */
package fr.melroro.signal;

import net.minecraft.class_2487;
import net.minecraft.class_2540;

public final class SignalModeStorage {

  private static final String FIRST_MODE_TAG = "BetterSignals2FirstMode";
  private static final String SECOND_MODE_TAG = "BetterSignals2SecondMode";

  private SignalMode firstMode = SignalMode.NORMAL;
  private SignalMode secondMode = SignalMode.NORMAL;

  public SignalMode getPrimaryMode() {
    return firstMode;
  }

  public void setPrimaryMode(SignalMode mode) {
    firstMode = sanitize(mode);
  }

  public SignalMode getMode(boolean side) {
    return side ? secondMode : firstMode;
  }

  public void setMode(boolean side, SignalMode mode) {
    SignalMode safeMode = sanitize(mode);
    if (side) {
      secondMode = safeMode;
    } else {
      firstMode = safeMode;
    }
  }

  public void readFromNbt(class_2487 tag) {
    // A null tag resets both sides, and a tag missing one key sets that side to NORMAL rather than
    // keeping its old value.
    if (tag == null) {
      reset();
      return;
    }

    firstMode = readModeFromTag(tag, FIRST_MODE_TAG);
    secondMode = readModeFromTag(tag, SECOND_MODE_TAG);
  }

  public void writeToNbt(class_2487 tag) {
    if (tag == null) {
      return;
    }

    tag.method_10582(FIRST_MODE_TAG, firstMode.getSerializedName());
    tag.method_10582(SECOND_MODE_TAG, secondMode.getSerializedName());
  }

  public void readFromBuffer(class_2540 buffer) {
    // Names are read in the same order writeToBuffer writes them, first then second.
    if (buffer == null || buffer.readableBytes() <= 0) {
      reset();
      return;
    }

    firstMode = sanitize(SignalMode.fromSerializedName(buffer.method_19772()));
    // When only one name is present, the second side becomes NORMAL instead of reading past the
    // end.
    if (buffer.readableBytes() <= 0) {
      secondMode = SignalMode.NORMAL;
      return;
    }

    secondMode = sanitize(SignalMode.fromSerializedName(buffer.method_19772()));
  }

  public void writeToBuffer(class_2540 buffer) {
    if (buffer == null) {
      return;
    }

    buffer.method_10814(firstMode.getSerializedName());
    buffer.method_10814(secondMode.getSerializedName());
  }

  public void reset() {
    firstMode = SignalMode.NORMAL;
    secondMode = SignalMode.NORMAL;
  }

  private SignalMode readModeFromTag(class_2487 tag, String key) {
    if (!tag.method_10545(key)) {
      return SignalMode.NORMAL;
    }
    return sanitize(SignalMode.fromSerializedName(tag.method_10558(key)));
  }

  /**
   * Keeping both fields non-null lets writeToNbt and writeToBuffer call getSerializedName without
   * checks.
   */
  private SignalMode sanitize(SignalMode mode) {
    return mode == null ? SignalMode.NORMAL : mode;
  }
}
