// Stand-in for Minecraft's Level: blocks by position and the entities in it. The stand-in host
// runs one integrated world: the client's level is a view over the server level's blocks and
// entities, as the game's synchronisation would make it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;

/**
 * Stores a world as a map of non-air block states plus an entity list in a shared Data object;
 * setBlock ignores its flags and always returns true, with no neighbour updates, and gameEvent
 * does nothing.
 */
public abstract class Level {
    private final Data data;

    protected Level(Data data) {
        this.data = data;
    }

    /** Host side: the shared world data, so the client level can view the server's. */
    public Data data() {
        return data;
    }

    public abstract boolean isClientSide();

    public ResourceKey<Level> dimension() {
        return data.dimension;
    }

    public BlockState getBlockState(BlockPos pos) {
        return data.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.is(Blocks.AIR)) {
            data.blocks.remove(pos);
        } else {
            data.blocks.put(pos, state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean moved) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        // Always null, unlike the game, which returns any block entity at the position.
        return null;
    }

    /** The stand-in keeps every chunk loaded within the world's build limit. */
    public boolean hasChunkAt(BlockPos pos) {
        return Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        // Checks only the world border; the game's server level also applies spawn protection.
        return data.worldBorder.isWithinBounds(pos);
    }

    public WorldBorder getWorldBorder() {
        return data.worldBorder;
    }

    public GameRules getGameRules() {
        return data.gameRules;
    }

    public RandomSource getRandom() {
        return data.random;
    }

    public long getGameTime() {
        return data.gameTime;
    }

    public boolean addFreshEntity(Entity entity) {
        data.entities.add(entity);
        return true;
    }

    public Entity getEntity(int id) {
        return data.entities.stream().filter(entity -> entity.getId() == id).findFirst().orElse(null);
    }

    public List<Entity> entities() {
        return List.copyOf(data.entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(data.entities)) {
            if (type.isInstance(entity) && entity.isAlive() && entity.getBoundingBox().intersects(box)
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {
    }

    /** Host side: one world's blocks, entities, rules and clock. */
    public static final class Data {
        final ResourceKey<Level> dimension;
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final List<Entity> entities = new ArrayList<>();
        final GameRules gameRules = new GameRules();
        final WorldBorder worldBorder = new WorldBorder();
        /**
         * Fixed seed, so random drops repeat between runs.
         */
        final RandomSource random = RandomSource.create(42L);
        long gameTime;

        public Data(Identifier dimension) {
            this.dimension = new ResourceKey<>(Identifier.withDefaultNamespace("dimension"), dimension);
        }

        /** Advances the clock and drops removed entities. */
        public void tick() {
            gameTime++;
            entities.removeIf(entity -> !entity.isAlive());
        }

        public void clear() {
            blocks.clear();
            entities.clear();
        }
    }
}
