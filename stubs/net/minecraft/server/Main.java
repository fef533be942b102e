// Stand-in server: does the host's part of a Fabric dedicated server. With its working directory as game dir it loads each
// mod from fabric.mod.json as Fabric does, makes the overworld and the server, then runs console commands from standard input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

public final class Main {
    /** The game dir, whose config folder FabricLoader gives. */
    public static Path gameDir=Path.of("").toAbsolutePath();
    private static final Pattern MAIN=Pattern.compile("\"main\"\\s*:\\s*\\[([^\\]]*)]"), NAME=Pattern.compile("\"([^\"]+)\"");
    /** Starts every entrypoints.main class of every fabric.mod.json on the classpath with a fresh tick event, then makes the server. */
    public static MinecraftServer launch(Path dir) throws Exception { gameDir=dir; ServerTickEvents.END_SERVER_TICK=new Event<>();
        for(Enumeration<URL> mods=Main.class.getClassLoader().getResources("fabric.mod.json");mods.hasMoreElements();){String json;try(InputStream in=mods.nextElement().openStream()){json=new String(in.readAllBytes(),StandardCharsets.UTF_8);}
            Matcher list=MAIN.matcher(json); if(list.find())for(Matcher name=NAME.matcher(list.group(1));name.find();)((ModInitializer)Class.forName(name.group(1)).getConstructor().newInstance()).onInitialize();}
        return new MinecraftServer(); }
    /** Counts each block id in chunk cx, cz from yFrom to yTo inclusive, sorted by id. */
    public static Map<String,Integer> countBlocks(ServerLevel level,int cx,int cz,int yFrom,int yTo){Map<String,Integer> counts=new TreeMap<>();for(int x=0;x<16;x++)for(int z=0;z<16;z++)for(int y=yFrom;y<=yTo;y++)counts.merge(BuiltInRegistries.BLOCK.getKey(level.getBlockState(new BlockPos((cx<<4)+x,y,(cz<<4)+z)).getBlock()).toString(),1,Integer::sum);return counts;}
    public static void main(String[] args) throws Exception { MinecraftServer server=launch(gameDir); ServerLevel level=server.overworld(); BufferedReader in=new BufferedReader(new InputStreamReader(System.in,StandardCharsets.UTF_8));
        for(String line;(line=in.readLine())!=null&&!line.trim().equals("stop");){String[] a=line.trim().split("\\s+"); try{ switch(a[0]){
            case "tp"->server.player(a[1]).teleportTo(Integer.parseInt(a[2]),Integer.parseInt(a[3]));
            case "tick"->{for(int i=Integer.parseInt(a[1]);i>0;i--)server.tickServer();}
            case "setblock"->{Block block=BuiltInRegistries.BLOCK.getValue(ResourceLocation.parse(a[4]));if(block==null)System.out.println("Unknown block: "+a[4]);else level.setBlock(new BlockPos(Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3])),block.defaultBlockState(),3);}
            case "chunk"->System.out.println(countBlocks(level,Integer.parseInt(a[1]),Integer.parseInt(a[2]),level.getMinY(),level.getMinY()+level.getHeight()-1).entrySet().stream().map(e->e.getKey()+"="+e.getValue()).collect(Collectors.joining(" ")));
            default->System.out.println("Unknown command: "+line); } } catch(NumberFormatException|IndexOutOfBoundsException e){System.out.println("Bad arguments: "+line);} } }
}
