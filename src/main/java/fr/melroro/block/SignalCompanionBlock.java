/*
 * Block holding a SignalCompanionBlockEntity; it asks SignalRefreshManager to refresh the
 * companion and its master when the block is placed, when a neighbour changes, and when it is
 * replaced by a different block. The FACING property is set from the placement context. A ticker
 * is returned only on the server and only for the SIGNAL_COMPANION type, so
 * SignalCompanionBlockEntity.serverTick drives the periodic refreshes. On removal, the linked
 * master position is read before the superclass call so that the old master can still be refreshed
 * once the block is gone.
 */
package fr.melroro.block;

import fr.melroro.block.entity.SignalCompanionBlockEntity;
import fr.melroro.registry.MelroRoBlockEntities;
import fr.melroro.signal.SignalRefreshManager;

import net.minecraft.class_1309;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

public final class SignalCompanionBlock extends class_2237 {
    public static final class_2753 FACING = class_2741.field_12481;

    public SignalCompanionBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state faces north, which is the same fallback the renderer uses.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer,
                            class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);

        // Refreshes right away on placement instead of waiting for the entity's first server tick.
        SignalRefreshManager.refreshCompanionAndMaster(level, pos);
    }

    @Override
    public void method_9612(class_2680 state, class_1937 level, class_2338 pos, class_2248 neighborBlock,
                            class_2338 neighborPos, boolean movedByPiston) {
        super.method_9612(state, level, pos, neighborBlock, neighborPos, movedByPiston);

        // Every neighbour update triggers a refresh, so a nearby change is picked up without
        // waiting for the 10-tick periodic refresh in serverTick.
        SignalRefreshManager.refreshCompanionAndMaster(level, pos);
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState,
                            boolean movedByPiston) {
        // The master link has to be captured before super runs, because the entity at pos may be
        // gone afterwards. It stays null if there is no entity or the entity is of another type.
        class_2338 linkedMaster = null;
        class_2586 blockEntity = level.method_8321(pos);
        if (blockEntity instanceof SignalCompanionBlockEntity companion) {
            linkedMaster = companion.getMasterPos();
        }

        super.method_9536(state, level, pos, newState, movedByPiston);

        // Skipped on the client, the same check that keeps the ticker off. Also skipped when the
        // old and new state hold the same block, such as a FACING-only change.
        if (!level.method_8608() && state.method_26204() != newState.method_26204()) {
            // Refreshes the master this companion was linked to (linkedMaster may be null when
            // there was no link), then refreshes from the position itself, which now holds the new
            // block.
            SignalRefreshManager.refreshMaster(level, linkedMaster);
            SignalRefreshManager.refreshCompanionAndMaster(level, pos);
        }
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new SignalCompanionBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state,
                                                             class_2591<T> blockEntityType) {
        // No ticker is given on the client or for any other block entity type, so
        // serverTick only ever sees SIGNAL_COMPANION entities.
        if (level.method_8608() || blockEntityType != MelroRoBlockEntities.SIGNAL_COMPANION) {
            return null;
        }
        return method_31618(blockEntityType, MelroRoBlockEntities.SIGNAL_COMPANION,
                SignalCompanionBlockEntity::serverTick);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }
}
