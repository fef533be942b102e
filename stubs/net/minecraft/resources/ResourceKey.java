// Stand-in for Minecraft's ResourceKey: here only the id of a dimension.
package net.minecraft.resources;

public record ResourceKey(ResourceLocation location) {}
