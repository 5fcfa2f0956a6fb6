// Replacement for Bobby (served by no registry): what Bobby adds to the client's chunk cache.
package de.johni0702.minecraft.bobby.ext;

import de.johni0702.minecraft.bobby.FakeChunkManager;

public interface ClientChunkCacheExt {
    FakeChunkManager bobby_getFakeChunkManager();
}
