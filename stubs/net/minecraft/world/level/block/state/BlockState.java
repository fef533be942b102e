// Stand-in for Minecraft's BlockState: a block, whether it is air and whether it holds a block entity.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block; private final boolean air,blockEntity;
    public BlockState(Block block,boolean air,boolean blockEntity){this.block=block;this.air=air;this.blockEntity=blockEntity;}
    public Block getBlock(){return block;} public boolean isAir(){return air;} public boolean hasBlockEntity(){return blockEntity;}
}
