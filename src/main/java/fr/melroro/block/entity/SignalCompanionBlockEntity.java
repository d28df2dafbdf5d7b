/*
 * Server-side state of a companion block: the linked master signal's position, a companion type
 * and two lamp colours, all saved to NBT and sent to clients for rendering. On the first server
 * tick after creation or loading, serverTick runs a full refresh through SignalRefreshManager;
 * after that it calls refreshNow every 10 ticks. refreshNow asks SignalMasterResolver for the
 * master and the type, copies lamps 3 and 4 (BAL) or lamps 5 and 6 (BRANCH) from the master's
 * display state, and marks the entity dirty and reports an update only when something has changed.
 * Each load sets the pending flag again, so the first-tick refresh repeats.
 */
package fr.melroro.block.entity;

import com.simibubi.create.content.trains.signal.SignalBlockEntity;

import fr.melroro.registry.MelroRoBlockEntities;
import fr.melroro.signal.SignalCompanionType;
import fr.melroro.signal.SignalDisplayHolder;
import fr.melroro.signal.SignalDisplayState;
import fr.melroro.signal.SignalLampColor;
import fr.melroro.signal.SignalMasterResolver;
import fr.melroro.signal.SignalRefreshManager;

import java.util.Objects;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;

public final class SignalCompanionBlockEntity extends class_2586 {
    /**
     * Keys under which the four fields are written in method_11007 and read back in method_11014.
     * Renaming a key means older saved data is no longer found.
     */
    private static final String MASTER_TAG = "BetterSignals2Master";
    private static final String TYPE_TAG = "BetterSignals2CompanionType";
    private static final String UPPER_TAG = "BetterSignals2UpperLamp";
    private static final String LOWER_TAG = "BetterSignals2LowerLamp";

    private SignalCompanionType companionType = SignalCompanionType.NONE;
    private class_2338 masterPos;
    private SignalLampColor upperLamp = SignalLampColor.OFF;
    private SignalLampColor lowerLamp = SignalLampColor.OFF;

    /**
     * True after construction and after every load, so the first server tick runs a full refresh
     * before any periodic ones.
     */
    private boolean initialRefreshPending = true;
    /**
     * Counts ticks since the last refresh, from 0 up to 10, then resets.
     */
    private int refreshTicker;

    public SignalCompanionBlockEntity(class_2338 pos, class_2680 state) {
        super(MelroRoBlockEntities.SIGNAL_COMPANION, pos, state);
    }

    public static void serverTick(class_1937 level, class_2338 pos, class_2680 state,
                                  SignalCompanionBlockEntity companion) {
        // Returns on the client, the same check the block uses to withhold the ticker.
        if (level.method_8608()) {
            return;
        }

        if (companion.initialRefreshPending) {
            // The counter restarts at 0 here, so the first periodic refreshNow comes 10 ticks
            // after this full refresh.
            companion.initialRefreshPending = false;
            companion.refreshTicker = 0;
            SignalRefreshManager.refreshCompanionAndMaster(level, pos);
            return;
        }

        // Periodic refresh every 10 ticks
        companion.refreshTicker++;
        if (companion.refreshTicker >= 10) {
            companion.refreshTicker = 0;
            companion.refreshNow();
        }
    }

    public SignalCompanionType getCompanionType() {
        return companionType;
    }

    public class_2338 getMasterPos() {
        return masterPos;
    }

    public boolean isLinkedTo(class_2338 pos) {
        // False whenever the companion is unlinked, whatever pos is.
        return masterPos != null && masterPos.equals(pos);
    }

    public SignalLampColor getUpperLamp() {
        return upperLamp;
    }

    public SignalLampColor getLowerLamp() {
        return lowerLamp;
    }

    public void refreshNow() {
        // Without a level there is nothing to resolve against.
        if (field_11863 == null) {
            return;
        }

        // The current masterPos is passed along with this entity's own position, and the result
        // gives a master (possibly null) and a type.
        SignalMasterResolver.Resolution resolution =
                SignalMasterResolver.resolve(field_11863, field_11867, masterPos);
        SignalBlockEntity master = resolution.master();
        SignalCompanionType newType = resolution.type();
        class_2338 newMasterPos = master == null ? null : master.method_11016();

        SignalLampColor newUpper = SignalLampColor.OFF;
        SignalLampColor newLower = SignalLampColor.OFF;
        // The lamps stay OFF when there is no master, when the master does not implement
        // SignalDisplayHolder, or when the type is neither BAL nor BRANCH.
        if (master instanceof SignalDisplayHolder holder) {
            SignalDisplayState display = holder.melroro$getDisplayState();
            if (newType == SignalCompanionType.BAL) {
                newUpper = display.lamp3();
                newLower = display.lamp4();
            } else if (newType == SignalCompanionType.BRANCH) {
                newUpper = display.lamp5();
                newLower = display.lamp6();
            }
        }

        // Returning early when nothing has changed avoids marking the entity dirty and sending an
        // update every 10 ticks. Objects.equals also covers null positions.
        if (Objects.equals(masterPos, newMasterPos)
                && companionType == newType
                && upperLamp == newUpper
                && lowerLamp == newLower) {
            return;
        }

        masterPos = newMasterPos;
        companionType = newType;
        upperLamp = newUpper;
        lowerLamp = newLower;
        // The entity is marked changed and the level is given the same state as both old and new,
        // because only the entity's data changed.
        method_5431();
        field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        // masterPos is left out when unlinked, and loading reads a missing key as no link.
        if (masterPos != null) {
            tag.method_10544(MASTER_TAG, masterPos.method_10063());
        }

        // Enums are stored by constant name, so a renamed constant falls back to NONE or OFF when
        // older data is read.
        tag.method_10582(TYPE_TAG, companionType.name());
        tag.method_10582(UPPER_TAG, upperLamp.name());
        tag.method_10582(LOWER_TAG, lowerLamp.name());
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // Every load schedules the first-tick refresh again and restarts the counter.
        initialRefreshPending = true;
        refreshTicker = 0;
        masterPos = tag.method_10545(MASTER_TAG) ? class_2338.method_10092(tag.method_10537(MASTER_TAG)) : null;
        companionType = readType(tag);
        upperLamp = readColor(tag, UPPER_TAG);
        lowerLamp = readColor(tag, LOWER_TAG);
    }

    /**
     * A name that does not match any constant gives NONE instead of failing the load.
     */
    private static SignalCompanionType readType(class_2487 tag) {
        try {
            return SignalCompanionType.valueOf(tag.method_10558(TYPE_TAG));
        } catch (IllegalArgumentException ignored) {
            return SignalCompanionType.NONE;
        }
    }

    /**
     * A missing key and an unknown name both give OFF.
     */
    private static SignalLampColor readColor(class_2487 tag, String key) {
        try {
            return tag.method_10545(key) ? SignalLampColor.valueOf(tag.method_10558(key)) : SignalLampColor.OFF;
        } catch (IllegalArgumentException ignored) {
            return SignalLampColor.OFF;
        }
    }

    @Override
    public class_2487 method_16887() {
        return method_38244();
    }

    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2596 method_38235() {
        return getUpdatePacket();
    }
}
