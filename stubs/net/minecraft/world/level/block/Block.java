// Stand-in for Minecraft's Block: one block type with its single default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState state;
    public Block(boolean air,boolean blockEntity){state=new BlockState(this,air,blockEntity);}
    public BlockState defaultBlockState(){return state;}
}
