// Stand-in for Minecraft's ServerLevel: the overworld, 384 blocks high from y=-64, kept as the blocks set on top of a plain
// flat world (bedrock at y=-64, stone up to y=62, grass_block at y=63, air above).
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel {
    private static final ResourceKey OVERWORLD=new ResourceKey(ResourceLocation.parse("minecraft:overworld"));
    private final Map<List<Integer>,BlockState> placed=new HashMap<>();
    public ResourceKey dimension(){return OVERWORLD;} public int getMinY(){return -64;} public int getHeight(){return 384;}
    public BlockState getBlockState(BlockPos pos){int y=pos.getY();BlockState set=placed.get(key(pos));return set!=null?set:state(!inside(y)||y>63?"air":y==getMinY()?"bedrock":y<63?"stone":"grass_block");}
    /** Outside the height nothing is set and false comes back. */
    public boolean setBlock(BlockPos pos,BlockState state,int flags){if(!inside(pos.getY()))return false;placed.put(key(pos),state);return true;}
    private boolean inside(int y){return y>=getMinY()&&y<getMinY()+getHeight();} private static List<Integer> key(BlockPos pos){return List.of(pos.getX(),pos.getY(),pos.getZ());}
    private static BlockState state(String id){return BuiltInRegistries.BLOCK.getValue(ResourceLocation.parse(id)).defaultBlockState();}
}
