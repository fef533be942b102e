// Stand-in for Minecraft's Registry: values by id, in the order they were registered.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final Map<String,T> byId=new LinkedHashMap<>(); private final Map<T,ResourceLocation> keys=new HashMap<>();
    public void register(ResourceLocation id,T value){byId.put(id.toString(),value);keys.put(value,id);}
    /**
     * Unknown ids give null here; Minecraft's block registry gives air.
     */
    public ResourceLocation getKey(T value){return keys.get(value);} public T getValue(ResourceLocation id){return byId.get(id.toString());}
    @Override public Iterator<T> iterator(){return byId.values().iterator();}
}
