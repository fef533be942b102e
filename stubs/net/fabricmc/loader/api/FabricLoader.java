// Stand-in for Fabric Loader's FabricLoader: only the config dir, <game dir>/config, the game dir being set by the stand-in server.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.minecraft.server.Main;

public interface FabricLoader {
    static FabricLoader getInstance() { return () -> Main.gameDir.resolve("config"); }
    Path getConfigDir();
}
