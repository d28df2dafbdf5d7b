package net.fabricmc.loader.impl;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Part of the Fabric Loader stand-in: names the Mixin service. */
public final class MixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "melroro-agent";
    }

    @Override
    public String getServiceClassName() {
        return MixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
