/*
 * Gives Mod Menu a factory for the settings screen. The constructor reference receives the current
 * screen, which MelroRoConfigScreen returns to when it closes.
 */
package fr.melroro.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.class_437;

public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<class_437> getModConfigScreenFactory() {
        return MelroRoConfigScreen::new;
    }
}
