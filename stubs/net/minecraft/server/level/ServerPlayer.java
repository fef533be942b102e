// Stand-in for Minecraft's ServerPlayer: an id, a world and a block x, z that the stand-in server moves.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.level.ChunkPos;

public class ServerPlayer {
    private final UUID id; private final ServerLevel level; private int x,z;
    public ServerPlayer(UUID id,ServerLevel level){this.id=id;this.level=level;}
    public void teleportTo(int x,int z){this.x=x;this.z=z;}
    public ChunkPos chunkPosition(){return new ChunkPos(x>>4,z>>4);} public UUID getUUID(){return id;} public ServerLevel serverLevel(){return level;}
}
