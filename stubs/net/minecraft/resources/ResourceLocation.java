// Stand-in for Minecraft's ResourceLocation: a namespaced id such as "minecraft:stone".
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace, path;
    private ResourceLocation(String namespace,String path){this.namespace=namespace;this.path=path;}
    /** An id without a colon lies in the minecraft namespace. */
    public static ResourceLocation parse(String id){int i=id.indexOf(':');return i<0?new ResourceLocation("minecraft",id):new ResourceLocation(id.substring(0,i),id.substring(i+1));}
    public String getPath(){return path;} @Override public String toString(){return namespace+":"+path;}
}
