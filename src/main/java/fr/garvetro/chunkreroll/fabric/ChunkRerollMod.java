/*
 * Replaces the blocks of chunks that players walk into with one randomly chosen block type,
 * spreading the work over server ticks. At startup it reads settings, loads the set of already
 * processed chunk keys, builds a pool of candidate blocks from the block registry and hooks a
 * per-tick callback; all Minecraft and Fabric API access goes through reflection. Each tick,
 * players who changed chunk queue a Job for that chunk, and a single Job at a time runs a bounded
 * number of block steps. Finished chunk keys are written to a text file beside the config so that,
 * with the once setting on, they are skipped later, including after a restart.
 */
package fr.garvetro.chunkreroll.fabric;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

/**
 * onInitialize must call loadConfig before loadDone, because loadDone reads doneFile and only
 * loadConfig sets it. If the tick event classes cannot be found, initialization fails with an
 * IllegalStateException.
 */
public final class ChunkRerollMod implements ModInitializer {
    /**
     * yMin and yMax bound the rows a Job visits, with yMax inclusive, and Job also clamps both to
     * the world's height. blocksPerTick is the number of Job steps run per tick, and loadConfig
     * keeps it at 200 or more.
     */
    private boolean enabled=true, once=true, replaceAir; private int yMin=-64,yMax=319,blocksPerTick=1024;
    /**
     * Chunk keys join the dimension location and the chunk x and z with colons. done holds
     * finished keys and is persisted. running holds keys that are queued or in progress, so a
     * chunk is not queued again while pending. last maps each player to the key seen on the
     * previous tick, so only a change of chunk or a player's first tick can queue work. current is
     * the single Job being advanced.
     */
    private final List<Object> pool=new ArrayList<>(); private final Set<String> done=ConcurrentHashMap.newKeySet(), running=ConcurrentHashMap.newKeySet(); private final Map<UUID,String> last=new ConcurrentHashMap<>(); private final ConcurrentLinkedQueue<Job> queue=new ConcurrentLinkedQueue<>(); private final SecureRandom rng=new SecureRandom(); private Path doneFile; private Job current;
    // The server tick listener is registered through a reflective proxy so the Fabric API is only resolved at runtime.
    @Override public void onInitialize() { loadConfig(); loadDone(); try { buildPool(); Class<?> events=Class.forName("net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents"), callback=Class.forName("net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents$EndTick"); Object ev=events.getField("END_SERVER_TICK").get(null); Object cb=Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback}, (p,m,args)->{ if("onEndTick".equals(m.getName())&&args!=null&&args.length==1) tick(args[0]); return null; }); ev.getClass().getMethod("register", Object.class).invoke(ev,cb); } catch(ReflectiveOperationException e){ throw new IllegalStateException("Fabric lifecycle API introuvable", e);} }
    // Reads the properties file and writes the defaults when it does not exist yet.
    private void loadConfig(){ Path file=FabricLoader.getInstance().getConfigDir().resolve("chunkreroll.properties"); Properties p=new Properties(); if(Files.exists(file)) try(Reader r=Files.newBufferedReader(file)){p.load(r);}catch(IOException ignored){} enabled=bool(p,"enabled",true);once=bool(p,"reroll_once_per_chunk",true);replaceAir=bool(p,"replace_air",false);yMin=integer(p,"y_min",-64);yMax=integer(p,"y_max",319);blocksPerTick=Math.max(200,integer(p,"blocks_per_tick",1024)); if(!Files.exists(file)) { p.setProperty("enabled",String.valueOf(enabled));p.setProperty("reroll_once_per_chunk",String.valueOf(once));p.setProperty("replace_air",String.valueOf(replaceAir));p.setProperty("y_min",String.valueOf(yMin));p.setProperty("y_max",String.valueOf(yMax));p.setProperty("blocks_per_tick",String.valueOf(blocksPerTick)); try{Files.createDirectories(file.getParent());try(Writer w=Files.newBufferedWriter(file)){p.store(w,"ChunkReroll Fabric");}}catch(IOException ignored){} } doneFile=file.resolveSibling("chunkreroll-modified.txt"); }
    /**
     * A missing key yields the default. bool turns any text other than a case-insensitive "true"
     * into false. integer falls back to the default when the text is not a valid int.
     */
    private boolean bool(Properties p,String k,boolean d){return Boolean.parseBoolean(p.getProperty(k,String.valueOf(d)));} private int integer(Properties p,String k,int d){try{return Integer.parseInt(p.getProperty(k,String.valueOf(d)));}catch(NumberFormatException e){return d;}}
    // Collects every registered block that is safe to fill a chunk with; falls back to stone.
    private void buildPool() throws ReflectiveOperationException { pool.clear(); Object registry=Class.forName("net.minecraft.core.registries.BuiltInRegistries").getField("BLOCK").get(null); for(Object block:(Iterable<?>)registry){Object state=call(block,"defaultBlockState"); String id=String.valueOf(blockId(block)); if(!boolCall(state,"isAir") && !boolCall(state,"hasBlockEntity") && !bad(id) && !unstable(id))pool.add(block);} if(pool.isEmpty())pool.add(block("minecraft:stone")); }
    // Queues a job for each player entering a new chunk, then advances the current job by a bounded number of blocks.
    private void tick(Object server) throws Exception { if(!enabled){queue.clear();running.clear();current=null;return;} Set<String> occupied=new HashSet<>(); Object playerList=call(server,"getPlayerList"); Iterable<?> players=(Iterable<?>) call(playerList,"getPlayers"); for(Object p:players){ Object pos=call(p,"chunkPosition"); Object world=world(p); int cx=fieldInt(pos,"x"),cz=fieldInt(pos,"z"); String key=call(call(world,"dimension"),"location")+":"+cx+":"+cz; occupied.add(key); String old=last.put((UUID)call(p,"getUUID"),key); if(!key.equals(old)&&!running.contains(key)&&(!once||!done.contains(key))){running.add(key); queue.add(new Job(world,cx,cz,key,pool.get(rng.nextInt(pool.size()))));}} if(current==null)current=queue.poll(); if(current==null)return; if(!occupied.contains(current.key)){running.remove(current.key); current=null; return;} for(int i=0;i<blocksPerTick&&!current.done;i++)current.step(); if(current.done){done.add(current.key);running.remove(current.key);saveDone();current=null;} }
    /**
     * Tries serverLevel and then level, accepting a result only if its class name ends in
     * ServerLevel. Otherwise it invokes the first public no-argument method declared to return
     * such a type.
     */
    private Object world(Object player) throws Exception { for(String name:new String[]{"serverLevel","level"}) try{Object value=call(player,name);if(value!=null&&value.getClass().getName().endsWith("ServerLevel"))return value;}catch(ReflectiveOperationException ignored){} for(Method m:player.getClass().getMethods()) if(m.getParameterCount()==0&&m.getReturnType().getName().endsWith("ServerLevel"))return m.invoke(player); throw new NoSuchMethodException("ServerPlayer world"); }
    /**
     * Parses a namespaced id and looks it up in the block registry. buildPool uses it only for the
     * stone fallback.
     */
    private Object block(String id) throws ReflectiveOperationException { Class<?> loc=Class.forName("net.minecraft.resources.ResourceLocation"); Object key=loc.getMethod("parse",String.class).invoke(null,id), registry=Class.forName("net.minecraft.core.registries.BuiltInRegistries").getField("BLOCK").get(null); return call(registry,"getValue",key); }
    /**
     * Returns only the path part of the registry key, without the namespace, so bad and unstable
     * compare bare names such as "stone".
     */
    private Object blockId(Object block) throws ReflectiveOperationException { Object registry=Class.forName("net.minecraft.core.registries.BuiltInRegistries").getField("BLOCK").get(null); return call(call(registry,"getKey",block),"getPath"); }
    /**
     * A block in the world is left untouched if it has a block entity or if its id matches bad, so
     * containers and the listed functional blocks survive a reroll.
     */
    private boolean protect(Object state) throws Exception { String id=String.valueOf(blockId(call(state,"getBlock"))); return boolCall(state,"hasBlockEntity")||bad(id); }
    /**
     * Exact matches cover single ids, while contains checks cover every id holding the fragment;
     * for example, "sign" covers every wood's sign and wall sign. The same list both keeps blocks
     * out of the pool and protects them in the world.
     */
    private boolean bad(String id){return id.equals("bedrock")||id.equals("spawner")||id.equals("decorated_pot")||id.equals("flower_pot")||id.equals("vault")||id.equals("crafter")||id.contains("potted")||id.equals("barrel")||id.equals("hopper")||id.equals("dispenser")||id.equals("dropper")||id.contains("furnace")||id.equals("smoker")||id.equals("brewing_stand")||id.equals("lectern")||id.equals("chiseled_bookshelf")||id.equals("jukebox")||id.equals("bell")||id.equals("enchanting_table")||id.equals("beacon")||id.equals("conduit")||id.contains("chest")||id.contains("shulker")||id.contains("sign")||id.contains("banner")||id.contains("head")||id.contains("skull")||id.contains("bed")||id.contains("campfire")||id.contains("command")||id.contains("structure")||id.contains("jigsaw")||id.equals("barrier")||id.equals("light")||id.contains("debug")||id.contains("moving_piston")||id.contains("suspicious")||id.contains("sculk_sensor")||id.contains("sculk_catalyst")||id.contains("sculk_shrieker")||id.contains("creaking_heart")||id.contains("test")||id.contains("door")||id.contains("trapdoor")||id.contains("fence_gate")||id.contains("button")||id.contains("pressure_plate")||id.equals("lever")||id.contains("rail")||id.contains("redstone")||id.contains("piston")||id.contains("torch")||id.equals("lantern")||id.equals("soul_lantern")||id.contains("candle")||id.contains("ladder")||id.contains("vine")||id.contains("portal")||id.contains("gateway")||id.equals("grindstone");}
    /**
     * Unlike bad, this list only keeps blocks out of the pool. Existing flowers, sand or leaves in
     * a chunk are still replaced.
     */
    private boolean unstable(String id){return id.contains("flower")||id.contains("tulip")||id.contains("orchid")||id.contains("bluet")||id.equals("poppy")||id.equals("dandelion")||id.equals("allium")||id.equals("cornflower")||id.equals("oxeye_daisy")||id.equals("lily_of_the_valley")||id.equals("wither_rose")||id.contains("eyeblossom")||id.contains("grass")||id.contains("fern")||id.contains("bush")||id.contains("sapling")||id.contains("crop")||id.contains("leaves")||id.contains("coral")||id.contains("cactus")||id.contains("chorus")||id.contains("dripstone")||id.contains("sand")||id.equals("gravel")||id.contains("concrete_powder")||id.contains("anvil")||id.equals("fire")||id.equals("soul_fire");}
    /**
     * call invokes the first public method that matches by name and argument count. If the
     * argument types do not fit and invoke throws IllegalArgumentException, it tries the next
     * overload. If none fits, it throws NoSuchMethodException. boolCall counts any result other
     * than Boolean.TRUE as false. saveDone rewrites the whole set, one key per line, each time a
     * chunk finishes, and I/O errors are silently ignored.
     */
    private static Object call(Object target,String name,Object... args) throws ReflectiveOperationException{for(Method m:target.getClass().getMethods())if(m.getName().equals(name)&&m.getParameterCount()==args.length){try{return m.invoke(target,args);}catch(IllegalArgumentException ignored){}} throw new NoSuchMethodException(name);} private static boolean boolCall(Object target,String name) throws ReflectiveOperationException{return Boolean.TRUE.equals(call(target,name));} private static int fieldInt(Object target,String name) throws ReflectiveOperationException{Field f=target.getClass().getField(name);return f.getInt(target);} private void loadDone(){try{if(doneFile!=null&&Files.exists(doneFile))done.addAll(Files.readAllLines(doneFile));}catch(IOException ignored){}} private void saveDone(){try{if(doneFile!=null)Files.write(doneFile,new ArrayList<>(done));}catch(IOException ignored){}}
    // Walks one chunk column by column (y, then z, then x), replacing each unprotected block.
    private final class Job { final Object world,block; final String key; final int cx,cz,top; final Object pos; int x,y,z; boolean done; Job(Object world,int cx,int cz,String key,Object block)throws Exception{this.world=world;this.cx=cx;this.cz=cz;this.key=key;this.block=block;int bottom=((Number)call(world,"getMinY")).intValue();y=Math.max(yMin,bottom);top=Math.min(yMax+1,bottom+((Number)call(world,"getHeight")).intValue());pos=Class.forName("net.minecraft.core.BlockPos$MutableBlockPos").getConstructor().newInstance();}
        /**
         * Each call visits one position, at world x = cx*16 + x. Worked example: with a start row
         * of -64 and top 320, a column takes 384 steps. A chunk takes 256 × 384 = 98,304 steps,
         * which is 96 ticks at 1024 per tick. When the last column ends, x reaches 16 and done is
         * set, which makes tick record the key and drop the Job.
         */
        void step()throws Exception{call(pos,"set",(cx<<4)+x,y,(cz<<4)+z);Object state=call(world,"getBlockState",pos);if(!protect(state)&&(replaceAir||!boolCall(state,"isAir")))call(world,"setBlock",pos,call(block,"defaultBlockState"),3);if(++y>=top){y=Math.max(yMin,((Number)call(world,"getMinY")).intValue());if(++z==16){z=0;if(++x==16)done=true;}}}}
}
