package com.normenia.pickloot.client;

import com.normenia.pickloot.harvest.HarvestableCrop;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The loot the HUD lists, rebuilt on the client tick, with the selected card and the control
 * tutorial's clock. Entries are sorted nearest first.
 */
final class LootState {
    static final LootState INSTANCE = new LootState();
    /**
     * Items move and ripen without any packet, so the list is also rebuilt at this interval.
     */
    private static final int REFRESH_INTERVAL_TICKS = 5;
    private static final int TICKS_PER_SECOND = 20;

    private List<LootEntry> entries = List.of();
    private int selectedIndex;
    private boolean refreshRequested = true;
    private int ticksSinceRefresh;
    /**
     * Tutorial progress of the player last seen; null until a player is seen or after a reset.
     */
    private UUID tutorialPlayer;
    private long tutorialTicks;
    private boolean tutorialCompleted;

    private LootState() {
    }

    void requestRefresh() {
        refreshRequested = true;
    }

    /**
     * With no player or level the list empties. Otherwise it is rebuilt when a refresh was
     * requested or the interval passed, and the tutorial clock runs.
     */
    void tick(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.level == null) {
            entries = List.of();
            selectedIndex = 0;
            tutorialPlayer = null;
            return;
        }
        if (refreshRequested || ++ticksSinceRefresh >= REFRESH_INTERVAL_TICKS) {
            refreshRequested = false;
            ticksSinceRefresh = 0;
            rebuild(minecraft);
        }
        tickTutorial(minecraft);
    }

    private void rebuild(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        double radius = minecraft.options.getCameraType().isFirstPerson()
                ? ClientConfig.firstPersonInteractionRadius()
                : ClientConfig.thirdPersonInteractionRadius();
        double radiusSquared = radius * radius;
        List<Candidate> found = new ArrayList<>();
        if (ClientConfig.enableItemPickup()) {
            List<ItemEntity> items = new ArrayList<>(minecraft.level.getEntitiesOfClass(ItemEntity.class,
                    player.getBoundingBox().inflate(radius),
                    item -> !item.getItem().isEmpty()
                            && player.distanceToSqr(item) <= radiusSquared
                            && PickupReadinessClient.isReady(minecraft, item)
                            && LootFilter.INSTANCE.allows(item.getItem())));
            items.sort(Comparator.comparingDouble(player::distanceToSqr));
            for (List<ItemEntity> group : groupByKind(items, ItemEntity::getItem)) {
                found.add(new Candidate(LootEntry.ofItems(group, player), player.distanceToSqr(group.getFirst())));
            }
        }
        if (ClientConfig.enableCropHarvesting()) {
            found.addAll(crops(minecraft, player, radius, radiusSquared));
        }
        found.sort(Comparator.comparingDouble(Candidate::distanceSquared));
        LootEntry previous = selectedEntry();
        entries = found.stream().map(Candidate::entry).toList();
        // The selection follows its card; when the card is gone the index stays, within bounds.
        int followed = previous == null ? -1 : indexSharingTarget(previous);
        selectedIndex = followed >= 0 ? followed : Mth.clamp(selectedIndex, 0, Math.max(0, entries.size() - 1));
    }

    private int indexSharingTarget(LootEntry previous) {
        for (int index = 0; index < entries.size(); index++) {
            if (entries.get(index).sharesTargetWith(previous)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Mature crops within the radius of the player's position, measured to each block's centre,
     * grouped by their harvested item.
     */
    private static List<Candidate> crops(Minecraft minecraft, LocalPlayer player, double radius, double radiusSquared) {
        List<CropSpot> spots = new ArrayList<>();
        BlockPos centre = player.blockPosition();
        int reach = Mth.ceil(radius);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    BlockPos pos = centre.offset(dx, dy, dz);
                    double distanceSquared = player.distanceToSqr(Vec3.atCenterOf(pos));
                    HarvestableCrop.Info info = distanceSquared > radiusSquared
                            ? null : HarvestableCrop.inspect(minecraft.level.getBlockState(pos));
                    if (info != null) {
                        spots.add(new CropSpot(pos, info.displayStack(), distanceSquared));
                    }
                }
            }
        }
        spots.sort(Comparator.comparingDouble(CropSpot::distanceSquared));
        List<Candidate> found = new ArrayList<>();
        for (List<CropSpot> group : groupByKind(spots, CropSpot::display)) {
            List<BlockPos> positions = group.stream().map(CropSpot::pos).toList();
            found.add(new Candidate(LootEntry.ofCrops(group.getFirst().display(), positions, player),
                    group.getFirst().distanceSquared()));
        }
        return found;
    }

    /**
     * Groups values sorted nearest first by the kind of their stack (same item and components);
     * each group keeps that order, and the groups are in the order of their nearest value.
     */
    private static <T> List<List<T>> groupByKind(List<T> sorted, Function<T, ItemStack> stack) {
        List<List<T>> groups = new ArrayList<>();
        for (T value : sorted) {
            groups.stream()
                    .filter(group -> ItemStack.isSameItemSameComponents(stack.apply(group.getFirst()), stack.apply(value)))
                    .findFirst()
                    .ifPresentOrElse(group -> group.add(value), () -> groups.add(new ArrayList<>(List.of(value))));
        }
        return groups;
    }

    /**
     * A living player that is no spectator, no screen open, something listed, and the camera and
     * pitch rule met.
     */
    boolean isHudActive(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        return player != null && player.isAlive() && !player.isSpectator()
                && minecraft.gui.screen() == null
                && !entries.isEmpty()
                && ClientConfig.canShowLootAtAngle(!minecraft.options.getCameraType().isFirstPerson(), player.getXRot());
    }

    /**
     * A positive delta selects the previous entry and a negative one the next, without wrapping.
     * Returns true only when the selection moved.
     */
    boolean scroll(double delta) {
        if (delta == 0.0D) {
            return false;
        }
        int next = selectedIndex + (delta > 0.0D ? -1 : 1);
        if (next < 0 || next >= entries.size()) {
            return false;
        }
        selectedIndex = next;
        return true;
    }

    List<LootEntry> entries() {
        return entries;
    }

    LootEntry selectedEntry() {
        return entries.isEmpty() ? null : entries.get(selectedIndex);
    }

    int selectedIndex() {
        return selectedIndex;
    }

    /**
     * The clock counts HUD-active ticks while the tutorial is on and not completed. Progress is
     * saved once a second of counted time and when it completes.
     */
    private void tickTutorial(Minecraft minecraft) {
        UUID playerId = minecraft.player.getUUID();
        if (!playerId.equals(tutorialPlayer)) {
            tutorialPlayer = playerId;
            tutorialTicks = TutorialProgress.ticks(playerId);
            tutorialCompleted = TutorialProgress.completed(playerId);
        }
        if (!ClientConfig.showControlTutorial() || tutorialCompleted || !isHudActive(minecraft)) {
            return;
        }
        tutorialTicks++;
        if (tutorialTicks >= ClientConfig.controlTutorialSeconds() * (long) TICKS_PER_SECOND) {
            tutorialCompleted = true;
            TutorialProgress.update(playerId, tutorialTicks, true);
        } else if (tutorialTicks % TICKS_PER_SECOND == 0) {
            TutorialProgress.update(playerId, tutorialTicks, false);
        }
    }

    /**
     * Full opacity until the last second of the tutorial, then a linear fade to 0.
     */
    float controlTutorialAlpha() {
        if (tutorialPlayer == null || tutorialCompleted || !ClientConfig.showControlTutorial()) {
            return 0.0F;
        }
        long remaining = ClientConfig.controlTutorialSeconds() * (long) TICKS_PER_SECOND - tutorialTicks;
        return Mth.clamp(remaining / (float) TICKS_PER_SECOND, 0.0F, 1.0F);
    }

    /**
     * Clears the saved progress of every player; the next tick reads it afresh.
     */
    void resetControlTutorial() {
        TutorialProgress.resetAll();
        tutorialPlayer = null;
    }

    private record Candidate(LootEntry entry, double distanceSquared) {
    }

    private record CropSpot(BlockPos pos, ItemStack display, double distanceSquared) {
    }
}
