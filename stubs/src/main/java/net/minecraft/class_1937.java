package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's Level: block states and block entities by position, block placement with
 * its removal and neighbour hooks, and ticks that run each block entity's ticker.
 */
public class class_1937 {
    public final boolean field_9236;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private long gameTime;

    public class_1937(boolean clientSide) {
        this.field_9236 = clientSide;
    }

    public boolean method_8608() {
        return field_9236;
    }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    public void method_8544(class_2338 pos) {
        blockEntities.remove(pos);
    }

    /** Sends the block to clients; this host has none to send to. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    public long method_8510() {
        return gameTime;
    }

    /** Sets a block: the old block's onRemove, the new block's entity, then the six neighbours' updates. */
    public void setBlock(class_2338 pos, class_2680 state) {
        class_2680 old = method_8320(pos);
        if (old.equals(state)) {
            return;
        }
        blocks.put(pos, state);
        old.method_26204().method_9536(old, this, pos, state, false);
        if (state.method_26204() instanceof class_2237 entityBlock && !blockEntities.containsKey(pos)) {
            class_2586 blockEntity = entityBlock.method_10123(pos, state);
            blockEntity.field_11863 = this;
            blockEntities.put(pos, blockEntity);
        }
        for (class_2350 direction : class_2350.values()) {
            class_2338 neighbourPos = pos.method_10093(direction);
            class_2680 neighbour = method_8320(neighbourPos);
            neighbour.method_26204().method_9612(neighbour, this, neighbourPos, state.method_26204(), pos, false);
        }
    }

    /** A player places a block while facing horizontalDirection. */
    public class_2680 placeBlock(class_2338 pos, class_2248 block, class_2350 horizontalDirection) {
        class_2680 state = block.method_9605(new class_1750(this, null, pos, horizontalDirection));
        setBlock(pos, state);
        block.method_9567(this, pos, state, null, new class_1799());
        return state;
    }

    public void removeBlock(class_2338 pos) {
        setBlock(pos, class_2246.field_10124.method_9564());
    }

    /** One game tick: the clock moves on, then every block entity's ticker runs. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        for (class_2586 blockEntity : new ArrayList<>(blockEntities.values())) {
            class_2338 pos = blockEntity.method_11016();
            class_2680 state = method_8320(pos);
            if (blockEntities.get(pos) != blockEntity || !(state.method_26204() instanceof class_2237 block)) {
                continue;
            }
            class_5558 ticker = block.method_31645(this, state, blockEntity.method_11017());
            if (ticker != null) {
                ticker.tick(this, pos, state, blockEntity);
            }
        }
    }
}
