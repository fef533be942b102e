// Stand-in for Fabric API's ServerTickEvents: only END_SERVER_TICK, which the stand-in server makes anew at each launch.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static Event<EndTick> END_SERVER_TICK=new Event<>();
    public interface EndTick { void onEndTick(MinecraftServer server); }
    private ServerTickEvents(){}
}
