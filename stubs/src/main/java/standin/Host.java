// The stand-in host: plays the part of the game and its loader for the mod. It boots the vanilla
// content, loads the mods' entry points through the loader (main, client, then JEI's plugins),
// runs one integrated server and its client in one thread, joins a player, passes payloads between
// the two sides through their codecs, and turns key, mouse and wheel input into the game's events.
// It also plays Mod Menu's part (opening a mod's config screen) and JEI's (the handlers a plugin
// registers and an ingredient list down the right edge of container screens).
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Host {
    private static final int JEI_CELL = 18;
    private static Host instance;

    public final ServerLevel serverLevel;
    public final ClientLevel clientLevel;
    public final MinecraftServer server;
    public final Minecraft client;
    public ServerPlayer serverPlayer;
    private final List<JeiHandler<?>> jeiHandlers = new ArrayList<>();
    private final List<ItemStack> jeiIngredients = new ArrayList<>();
    private final List<IModPlugin> jeiPlugins;
    private final IJeiRuntime jeiRuntime = () -> this::jeiIngredientUnderMouse;

    private Host() {
        // The vanilla content registers itself first, as the game's bootstrap does.
        Blocks.AIR.getClass();
        Items.AIR.getClass();
        Level.Data world = new Level.Data(Identifier.withDefaultNamespace("overworld"));
        serverLevel = new ServerLevel(world);
        clientLevel = new ClientLevel(world);
        server = new MinecraftServer(serverLevel);
        client = new Minecraft();
        ServerPlayNetworking.connectClient((player, payload) -> ClientPlayNetworking.receive(client, payload));
        Mixins.load();
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        reloadResources();
        jeiPlugins = loader.getEntrypoints("jei_mod_plugin", IModPlugin.class);
        for (IModPlugin plugin : jeiPlugins) {
            plugin.registerGuiHandlers(new IGuiHandlerRegistration() {
                @Override
                public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> screenClass,
                        IGuiContainerHandler<T> handler) {
                    jeiHandlers.add(new JeiHandler<>(screenClass, handler));
                }
            });
        }
    }

    /** Starts the host once per process; later calls return the same host. */
    public static synchronized Host start() {
        if (instance == null) {
            instance = new Host();
        }
        return instance;
    }

    public void reloadResources() {
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(ResourceManager.CLASSPATH);
    }

    /** Joins a player at the given position: the server's player, the client's, and the connection. */
    public void join(double x, double y, double z) {
        serverPlayer = new ServerPlayer(serverLevel);
        serverPlayer.setPos(x, y, z);
        server.getPlayerList().getPlayers().add(serverPlayer);
        LocalPlayer player = new LocalPlayer(clientLevel);
        player.setUUID(serverPlayer.getUUID());
        player.setPos(x, y, z);
        client.level = clientLevel;
        client.player = player;
        client.setConnection(new ClientPacketListener(this::serverReceives));
        ClientPlayNetworking.connectServer(payload -> ServerPlayNetworking.receive(server, serverPlayer, payload));
        // JEI's runtime is there while the player is in a world.
        jeiPlugins.forEach(plugin -> plugin.onRuntimeAvailable(jeiRuntime));
    }

    /**
     * Leaves the world: the server's disconnect event for the player, then no player, level or
     * connection on the client, no player on the server.
     */
    public void leave() {
        if (serverPlayer != null) {
            ServerPlayConnectionEvents.DISCONNECT.invoker()
                    .onPlayDisconnect(new ServerGamePacketListenerImpl(serverPlayer), server);
        }
        jeiPlugins.forEach(IModPlugin::onRuntimeUnavailable);
        client.gui.setScreen(null);
        server.getPlayerList().getPlayers().clear();
        client.player = null;
        client.level = null;
        client.setConnection(null);
        ClientPlayNetworking.connectServer(null);
        serverPlayer = null;
    }

    /** Empties the world, for the next run or test. */
    public void clearWorld() {
        serverLevel.data().clear();
    }

    private void serverReceives(Packet packet) {
        // The stats request answers with the player's stats, as the server's stats packet does.
        if (packet instanceof ServerboundClientCommandPacket command
                && command.action() == ServerboundClientCommandPacket.Action.REQUEST_STATS) {
            client.player.getStats().replaceWith(serverPlayer.getStats());
        }
    }

    public void movePlayer(double x, double y, double z, float pitch) {
        serverPlayer.setPos(x, y, z);
        serverPlayer.setXRot(pitch);
        client.player.setPos(x, y, z);
        client.player.setXRot(pitch);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        serverLevel.setBlockAndUpdate(pos, state);
    }

    public ItemEntity spawnItem(ItemStack stack, double x, double y, double z) {
        ItemEntity item = new ItemEntity(serverLevel, x, y, z, stack);
        serverLevel.addFreshEntity(item);
        return item;
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        server.tickServer();
        client.tick();
    }

    public void tick(int count) {
        for (int tick = 0; tick < count; tick++) {
            tick();
        }
    }

    public void pressKey(int key) {
        client.keyboardHandler.keyPress(client.getWindow().handle(), 1, new KeyEvent(key, 0, 0));
    }

    public void releaseKey(int key) {
        client.keyboardHandler.keyPress(client.getWindow().handle(), 0, new KeyEvent(key, 0, 0));
    }

    /** A press and release, then a tick so the client acts on it. */
    public void tapKey(int key) {
        pressKey(key);
        releaseKey(key);
        tick();
    }

    public void moveMouse(double x, double y) {
        client.mouseHandler.onMove(client.getWindow().handle(), x, y);
    }

    public void click(double x, double y, int button) {
        moveMouse(x, y);
        // A frame at the new position first, so the screen knows what is under the mouse.
        frame();
        client.mouseHandler.onButton(client.getWindow().handle(), new MouseButtonInfo(button, 0), 1);
        client.mouseHandler.onButton(client.getWindow().handle(), new MouseButtonInfo(button, 0), 0);
    }

    public void scroll(double vertical) {
        client.mouseHandler.onScroll(client.getWindow().handle(), 0.0, vertical);
    }

    public GuiGraphicsExtractor frame() {
        return client.render();
    }

    /** Mod Menu's part: opens the mod's config screen over the given parent. */
    public Screen openModConfig(Screen parent) {
        ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst();
        Screen screen = api.getModConfigScreenFactory().create(parent);
        client.gui.setScreen(screen);
        return screen;
    }

    /** JEI's part: the ingredients JEI lists down the right edge of container screens. */
    public void showJeiIngredients(List<ItemStack> ingredients) {
        jeiIngredients.clear();
        jeiIngredients.addAll(ingredients);
    }

    /** JEI's part: the extra areas the registered handlers report for the open screen. */
    public List<Rect2i> jeiExtraAreas() {
        List<Rect2i> areas = new ArrayList<>();
        Screen screen = client.gui.screen();
        for (JeiHandler<?> handler : jeiHandlers) {
            areas.addAll(handler.areas(screen));
        }
        return areas;
    }

    private Optional<ITypedIngredient<?>> jeiIngredientUnderMouse() {
        Screen screen = client.gui.screen();
        double x = client.mouseHandler.xpos();
        int row = (int) (client.mouseHandler.ypos() / JEI_CELL);
        if (!(screen instanceof AbstractContainerScreen<?>) || x < screen.width - JEI_CELL || x >= screen.width
                || row < 0 || row >= jeiIngredients.size()) {
            return Optional.empty();
        }
        ItemStack stack = jeiIngredients.get(row);
        ITypedIngredient<ItemStack> ingredient = () -> stack;
        return Optional.of(ingredient);
    }

    private record JeiHandler<T extends AbstractContainerScreen<?>>(Class<? extends T> type, IGuiContainerHandler<T> handler) {
        List<Rect2i> areas(Screen screen) {
            return type.isInstance(screen) ? handler.getGuiExtraAreas(type.cast(screen)) : List.of();
        }
    }
}
