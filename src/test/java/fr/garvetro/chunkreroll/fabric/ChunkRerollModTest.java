/*
 * Runs the mod through Main.launch in a temporary game dir. It moves the player alex with
 * teleportTo and tickServer, then checks the per-id block counts that Main.countBlocks gives and
 * the lines of config/chunkreroll-modified.txt. Each test writes its chunkreroll.properties before
 * launching, so the mod reads that file at startup. A second launch on the same dir sees the files
 * left by the first run. A 16×16 chunk has 256 columns, so one full layer counts 256 and the whole
 * 384-high chunk counts 98304.
 */
package fr.garvetro.chunkreroll.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/** Launches the mod as the stand-in server does, in a fresh game dir, and walks a player into chunks. */
class ChunkRerollModTest {
    /**
     * Blocks a rerolled chunk may be filled with; assertPool accepts any single one of them.
     */
    static final Set<String> POOL=Set.of("minecraft:stone","minecraft:dirt","minecraft:cobblestone","minecraft:oak_planks","minecraft:glass");
    /**
     * Counts for an untouched chunk over y -64 to 319: 256 air layers, one bedrock layer, one
     * grass layer and 126 stone layers (126 × 256 = 32256).
     */
    static final Map<String,Integer> FLAT=Map.of("minecraft:air",65536,"minecraft:bedrock",256,"minecraft:grass_block",256,"minecraft:stone",32256);
    /**
     * JUnit gives each test a fresh dir, which serves as the game dir, so config files go under
     * dir/config.
     */
    @TempDir Path dir;

    /** Writes these config lines, if any, then launches. */
    private MinecraftServer start(String... config) throws Exception { if(config.length>0){Files.createDirectories(dir.resolve("config"));Files.write(dir.resolve("config/chunkreroll.properties"),List.of(config));} return Main.launch(dir); }
    /**
     * The ticks after the move are when the mod acts. Block x 5 lies in chunk 0 and x 40 in chunk
     * 2, since chunk = block >> 4.
     */
    private static void walk(MinecraftServer server,int x,int z,int ticks){server.player("alex").teleportTo(x,z);for(int i=0;i<ticks;i++)server.tickServer();}
    private static void place(MinecraftServer server,int x,int y,int z,String id){server.overworld().setBlock(new BlockPos(x,y,z),BuiltInRegistries.BLOCK.getValue(ResourceLocation.parse(id)).defaultBlockState(),3);}
    /**
     * Counts chunk cx, 0 only; every walk uses z=5, which stays in chunk row 0.
     */
    private static Map<String,Integer> blocks(MinecraftServer server,int cx,int yFrom,int yTo){return Main.countBlocks(server.overworld(),cx,0,yFrom,yTo);}
    /**
     * Reads the recorded chunks, one dimension:cx:cz line each; throws if the file was never
     * written.
     */
    private List<String> done() throws Exception { return Files.readAllLines(dir.resolve("config/chunkreroll-modified.txt")); }
    /** Asserts that counts holds the fixed id/count pairs and, besides them, one pool block n times. */
    private static void assertPool(Map<String,Integer> counts,int n,Object... fixed){Map<String,Integer> rest=new TreeMap<>(counts);for(int i=0;i<fixed.length;i+=2)rest.remove(fixed[i],fixed[i+1]);assertTrue(rest.size()==1&&POOL.contains(rest.keySet().iterator().next())&&rest.containsValue(n),counts::toString);}

    @Test void startWritesDefaultsAndRerollsEnteredChunk() throws Exception {
        MinecraftServer server=start(); Properties p=new Properties(); try(Reader r=Files.newBufferedReader(dir.resolve("config/chunkreroll.properties"))){p.load(r);}
        // Properties values are strings, so the defaults compare as text; the default range
        // -64..319 is the whole world height.
        assertEquals(Map.of("enabled","true","reroll_once_per_chunk","true","replace_air","false","y_min","-64","y_max","319","blocks_per_tick","1024"),new HashMap<>(p));
        // 96 ticks × 1024 blocks = 98304, the full chunk. Stone plus grass (32256 + 256 = 32512)
        // become one pool block, while air and bedrock stay.
        walk(server,5,5,96); assertPool(blocks(server,0,-64,319),32512,"minecraft:air",65536,"minecraft:bedrock",256);
    }
    @Test void configWrittenBeforeStartIsUsedWithBlocksPerTickRaisedTo200() throws Exception {
        // blocks_per_tick=50 is below 200, so the expected rate is 200.
        MinecraftServer server=start("y_min=63","y_max=63","blocks_per_tick=50");
        // One tick at y=63 changes 200 of the 256 grass blocks, leaving 56.
        walk(server,5,5,1); assertPool(blocks(server,0,63,63),200,"minecraft:grass_block",56);
        // A second tick finishes the last 56, and only then is chunk 0,0 recorded.
        walk(server,5,5,1); assertEquals(List.of("minecraft:overworld:0:0"),done());
    }
    @Test void rerollFillsEnteredChunkWithOnePoolBlockAndKeepsProtectedBlocksAndAir() throws Exception {
        // The range 62..64 holds a stone, a grass and an air layer; a chest and a bedrock are
        // placed inside it.
        MinecraftServer server=start("y_min=62","y_max=64"); place(server,3,62,5,"minecraft:chest"); place(server,4,63,4,"minecraft:bedrock");
        // 768 positions: 256 air, the chest and the bedrock are kept, so 768 − 256 − 2 = 510 are
        // replaced in one tick at the default 1024.
        walk(server,5,5,1); assertPool(blocks(server,0,62,64),510,"minecraft:air",256,"minecraft:chest",1,"minecraft:bedrock",1);
        // Chunk 1,0 was never entered and stays flat.
        assertEquals(FLAT,blocks(server,1,-64,319));
    }
    @Test void finishedChunkIsRememberedAcrossRestartUnlessRerollOnceIsOff() throws Exception {
        walk(start("y_min=63","y_max=63"),5,5,1); assertEquals(List.of("minecraft:overworld:0:0"),done());
        // This relaunch writes no config, so it keeps the earlier properties and record, and
        // walking back in changes nothing.
        MinecraftServer again=Main.launch(dir); walk(again,5,5,2); assertEquals(FLAT,blocks(again,0,-64,319));
        // With reroll_once_per_chunk=false, the recorded chunk is rerolled again.
        MinecraftServer off=start("y_min=63","y_max=63","reroll_once_per_chunk=false"); walk(off,5,5,1); assertPool(blocks(off,0,63,63),256);
    }
    @Test void disabledModChangesNothing() throws Exception {
        // Even after three ticks, the y=63 layer stays untouched.
        MinecraftServer server=start("enabled=false","y_min=63","y_max=63"); walk(server,5,5,3); assertEquals(FLAT,blocks(server,0,-64,319));
    }
    @Test void onlyTrueIgnoringCaseIsTrueAndNonNumbersFallBackToDefaults() throws Exception {
        // TRUE counts as true, yes as false, and many falls back to the default rate.
        MinecraftServer server=start("y_min=64","y_max=64","replace_air=TRUE","reroll_once_per_chunk=yes","blocks_per_tick=many");
        // With replace_air on, all 256 air blocks at y=64 become one pool block.
        walk(server,5,5,1); assertPool(blocks(server,0,64,64),256);
        // Leaving for chunk 2,0 and coming back rerolls chunk 0,0 again, because yes did not turn
        // on once-only mode, so the placed grass is replaced too.
        place(server,1,64,1,"minecraft:grass_block"); walk(server,40,5,1); walk(server,5,5,1); assertPool(blocks(server,0,64,64),256);
    }
    @Test void yRangeIsClippedToTheWorld() throws Exception {
        // Clipped to -64..319, 96 ticks of 1024 finish the chunk and record it.
        MinecraftServer server=start("y_min=-1000","y_max=1000"); walk(server,5,5,96); assertEquals(List.of("minecraft:overworld:0:0"),done());
    }
    @Test void jobIsDroppedWhenNoPlayerStaysInItsChunk() throws Exception {
        MinecraftServer server=start("y_min=63","y_max=63","blocks_per_tick=200");
        // Leaving after one tick leaves chunk 0,0 at 200 of 256. The four ticks in chunk 2,0
        // finish its 256-block layer, so only that chunk is recorded.
        walk(server,5,5,1); walk(server,40,5,4); assertPool(blocks(server,0,63,63),200,"minecraft:grass_block",56); assertEquals(List.of("minecraft:overworld:2:0"),done());
    }
    @Test void poolNeverHoldsAirBlockEntityBadOrUnstableBlocks() throws Exception {
        MinecraftServer server=start("y_min=63","y_max=63");
        // Sixty chunks get one tick each at layer 63, and each must end as one POOL block over all
        // 256 positions. That rules out air, chest, furnace, sand, poppy or oak_door.
        for(int cx=0;cx<60;cx++){walk(server,cx*16,5,1);assertPool(blocks(server,cx,63,63),256);}
    }
}
