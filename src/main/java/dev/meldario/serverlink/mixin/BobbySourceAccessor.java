/*
 * Exposes BobbySource's constructor, so a source can be built from a list of directories; the body
 * is replaced by the invoker.
 */
package dev.meldario.serverlink.mixin;

import com.voxymap.client.bobby.BobbySource;

import java.nio.file.Path;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(BobbySource.class)
public interface BobbySourceAccessor {
	@Invoker("<init>")
	static BobbySource serverlink$create(List<Path> dirs) {
		throw new AssertionError();
	}
}
