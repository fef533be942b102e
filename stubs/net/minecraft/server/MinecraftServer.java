// Stand-in for Minecraft's MinecraftServer: one overworld, its players, and a tick that fires END_SERVER_TICK.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    /** The event of the launch that made this server, so a later launch in the same JVM does not tick it. */
    private final Event<ServerTickEvents.EndTick> endTick=ServerTickEvents.END_SERVER_TICK; private final ServerLevel overworld=new ServerLevel(); private final PlayerList playerList=new PlayerList();
    public ServerLevel overworld(){return overworld;} public PlayerList getPlayerList(){return playerList;}
    /** The player of that name, who joins on first use. */
    public ServerPlayer player(String name){UUID id=UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));for(ServerPlayer p:playerList.getPlayers())if(p.getUUID().equals(id))return p;ServerPlayer p=new ServerPlayer(id,overworld);playerList.getPlayers().add(p);return p;}
    public void tickServer(){for(ServerTickEvents.EndTick listener:endTick.listeners())listener.onEndTick(this);}
}
