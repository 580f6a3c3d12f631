// Stand-in for NeoForge (host): hands out registrars for the mod's payloads.
package net.neoforged.neoforge.network.event;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    private final Map<ResourceLocation, PayloadRegistrar.Entry<?>> into;

    public RegisterPayloadHandlersEvent(Map<ResourceLocation, PayloadRegistrar.Entry<?>> into) {
        this.into = into;
    }

    /**
     * The version argument is ignored in this stub; NeoForge's registrar records it.
     */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(into);
    }
}
