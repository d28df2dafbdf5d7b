package com.simibubi.create;

import com.simibubi.create.content.trains.GlobalRailwayManager;

/** Stand-in for Create's main class: the railways. */
public final class Create {
    public static final GlobalRailwayManager RAILWAYS = new GlobalRailwayManager();

    private Create() {
    }
}
