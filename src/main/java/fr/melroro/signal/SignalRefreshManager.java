/*
 * Spreads refreshes between Create signal block entities, called masters, and companion blocks,
 * doing nothing for a null level or position or when method_8608 is true. refreshMaster marks the
 * master, calls its notifyUpdate reflectively, pushes a block update and then refreshes the
 * companions around it. refreshCompanionAndMaster refreshes a companion and its masters, or checks
 * every neighboring master when no companion entity is present. Recursion stays bounded because
 * companions are only refreshed through refreshNow, never through refreshMaster.
 */
package fr.melroro.signal;

import com.simibubi.create.content.trains.signal.SignalBlockEntity;

import fr.melroro.block.SignalCompanionBlock;
import fr.melroro.block.entity.SignalCompanionBlockEntity;

import java.lang.reflect.Method;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public final class SignalRefreshManager {

  private SignalRefreshManager() {}

  public static void refreshLinkedCompanions(class_1937 level, class_2338 masterPos) {
    if (level == null || level.method_8608() || masterPos == null) {
      return;
    }

    refreshCompanionAt(level, masterPos.method_10074());
    for (class_2350 direction : class_2350.class_2353.field_11062) {
      refreshCompanionAt(level, masterPos.method_10093(direction));
    }
  }

  public static void refreshCompanionAndMaster(class_1937 level, class_2338 companionPos) {
    if (level == null || level.method_8608() || companionPos == null) {
      return;
    }

    class_2586 blockEntity = level.method_8321(companionPos);
    if (blockEntity instanceof SignalCompanionBlockEntity companion) {
      // The master is captured before refreshNow in case the link changes, so both the master it
      // left and the one it joined update; if they match, that master is refreshed twice.
      class_2338 oldMaster = companion.getMasterPos();
      companion.refreshNow();
      refreshMaster(level, oldMaster);
      refreshMaster(level, companion.getMasterPos());
      return;
    }

    // Without a companion entity here, each candidate neighbor is passed on, and refreshMaster
    // ignores positions that do not hold a SignalBlockEntity.
    refreshMaster(level, companionPos.method_10084());
    for (class_2350 direction : class_2350.class_2353.field_11062) {
      refreshMaster(level, companionPos.method_10093(direction));
    }
  }

  public static void refreshMaster(class_1937 level, class_2338 masterPos) {
    if (level == null || level.method_8608() || masterPos == null) {
      return;
    }

    class_2586 blockEntity = level.method_8321(masterPos);
    if (!(blockEntity instanceof SignalBlockEntity)) {
      return;
    }

    blockEntity.method_5431();
    invokeNotifyUpdate(blockEntity);

    class_2680 state = level.method_8320(masterPos);
    // Old and new state are the same object, so the block is unchanged and the call only pushes an
    // update.
    level.method_8413(masterPos, state, state, 3);
    // Companions refresh after the master has been updated, so they see its current state.
    refreshLinkedCompanions(level, masterPos);
  }

  // Calls notifyUpdate reflectively, searching up the class hierarchy for its declaration.
  private static void invokeNotifyUpdate(class_2586 blockEntity) {
    Class<?> type = blockEntity.getClass();
    while (type != null) {
      try {
        Method method = type.getDeclaredMethod("notifyUpdate");
        method.setAccessible(true);
        method.invoke(blockEntity);
        return;
      } catch (NoSuchMethodException ignored) {
        type = type.getSuperclass();
      } catch (ReflectiveOperationException ignored) {
        return;
      }
    }
  }

  private static void refreshCompanionAt(class_1937 level, class_2338 pos) {
    class_2680 state = level.method_8320(pos);
    // The block type is checked first, so neighbors without a companion block cost only a state
    // lookup.
    if (!(state.method_26204() instanceof SignalCompanionBlock)) {
      return;
    }

    class_2586 blockEntity = level.method_8321(pos);
    if (blockEntity instanceof SignalCompanionBlockEntity companion) {
      companion.refreshNow();
    }
  }
}
