// Stand-in for Minecraft's BuiltInRegistries: a block registry holding a small plain set of blocks.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK=new Registry<>();
    static { for(String id:"air stone dirt grass_block cobblestone oak_planks glass bedrock sand poppy oak_door chest furnace".split(" "))BLOCK.register(ResourceLocation.parse(id),new Block(id.equals("air"),id.equals("chest")||id.equals("furnace"))); }
    private BuiltInRegistries(){}
}
