// Stand-in for the game's client: one per process, with its player, level, open screen, toasts, input and renderers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    private final Window window = new Window(854, 480);
    private final Camera camera = new Camera();
    private final ToastManager toastManager = new ToastManager(this);
    private final TextureManager textureManager = new TextureManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemModelResolver);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Map<Class<?>, PictureInPictureRenderer<?>> pictureInPictureRenderers = new HashMap<>();
    private final Map<Identifier, PreparableReloadListener> reloadListeners = new LinkedHashMap<>();
    /** The client's resources; the stand-in's listeners read nothing through it. */
    private final ResourceManager resourceManager = new ResourceManager() {
    };
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();

    private Minecraft() {
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /**
     * Host entry point, once at start after the mod is built: posts the client registration
     * events on the mod bus (key mappings, entity renderers and their render-state modifiers, GUI
     * pictures, reload listeners), then
     * loads the client resources as the first resource reload does.
     */
    public void initClient(IEventBus modBus) {
        modBus.post(new RegisterKeyMappingsEvent(options));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterRenderStateModifiersEvent(entityRenderDispatcher));
        modBus.post(new RegisterPictureInPictureRenderersEvent(pictureInPictureRenderers,
                renderBuffers.bufferSource()));
        modBus.post(new AddClientReloadListenersEvent(reloadListeners));
        reloadResources(modBus);
    }

    /**
     * A client resource reload: models are baked (and handed to the mod to change), renderers
     * are rebuilt and given their layers, then every reload listener runs.
     */
    public void reloadResources(IEventBus modBus) {
        modBus.post(new ModelEvent.ModifyBakingResult(new ModelBakery.BakingResult(itemModelResolver.itemStackModels)));
        entityRenderDispatcher.createRenderers();
        modBus.post(new EntityRenderersEvent.AddLayers(playerRenderers()));
        for (PreparableReloadListener listener : reloadListeners.values()) {
            if (listener instanceof ResourceManagerReloadListener resourceListener) {
                resourceListener.onResourceManagerReload(resourceManager);
            }
        }
    }

    /** The player renderer serves every skin model here. */
    private Map<PlayerModelType, EntityRenderer<?, ?>> playerRenderers() {
        Map<PlayerModelType, EntityRenderer<?, ?>> bySkin = new EnumMap<>(PlayerModelType.class);
        EntityRenderer<?, ?> renderer = entityRenderDispatcher.renderers.get(EntityType.PLAYER);
        if (renderer != null) {
            for (PlayerModelType skin : PlayerModelType.values()) {
                bySkin.put(skin, renderer);
            }
        }
        return bySkin;
    }

    /** Host entry point: the local player joins {@code level}, as on connecting to the integrated server. */
    public void joinLevel(ClientLevel level, LocalPlayer player) {
        this.level = level;
        this.player = player;
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
    }

    /** Host entry point: the local player leaves; the screen closes and the level goes. */
    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        setScreen(null);
        level = null;
        player = null;
    }

    /** Closes the open screen (its {@code removed} runs) and opens {@code screen}, sized to the GUI. */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * One client tick: queued tasks run, then the tick events around the screen, the client
     * level's entities (unless a pausing screen is open) and the toasts.
     */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        boolean paused = screen != null && screen.isPauseScreen();
        if (level != null && !paused) {
            level.tickEntities();
        }
        toastManager.update();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * One frame: the camera is placed for the current perspective, then the open screen and the
     * toasts are extracted into a fresh graphics object; afterwards every entity they asked for is
     * submitted through its renderer and every 3D picture is drawn by its registered renderer. The
     * graphics object keeps what was drawn.
     */
    public GuiGraphicsExtractor renderFrame(int mouseX, int mouseY, float partialTick) {
        if (player != null) {
            CameraType cameraType = options.getCameraType();
            camera.setup(player, !cameraType.isFirstPerson(), cameraType.isMirrored(), partialTick);
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (screen != null) {
            screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, partialTick);
        }
        toastManager.extractRenderState(graphics);
        for (GuiGraphicsExtractor.DrawnEntity entity : graphics.entities()) {
            PoseStack poseStack = new PoseStack();
            poseStack.scale(entity.scale(), entity.scale(), -entity.scale());
            poseStack.translate(entity.translation().x, entity.translation().y, entity.translation().z);
            poseStack.mulPose(entity.rotation());
            entityRenderDispatcher.submit(entity.state(), poseStack, graphics.entityNodes(), new CameraRenderState());
        }
        int guiScale = window.getGuiScale();
        for (PictureInPictureRenderState state : graphics.pictureInPictureStates()) {
            PictureInPictureRenderer<?> renderer = pictureInPictureRenderers.get(state.getClass());
            if (renderer != null) {
                prepare(renderer, state, guiScale);
            }
        }
        return graphics;
    }

    @SuppressWarnings("unchecked")
    private static <T extends PictureInPictureRenderState> void prepare(PictureInPictureRenderer<T> renderer,
                                                                       PictureInPictureRenderState state,
                                                                       int guiScale) {
        renderer.prepare((T) state, guiScale);
    }

    /** Runs {@code task} now on the client thread, or queues it for the next tick from any other thread. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public Window getWindow() {
        return window;
    }

    public boolean isEnforceUnicode() {
        return options.forceUnicodeFont;
    }

    public boolean hasShiftDown() {
        return keyboardHandler.isKeyDown(InputConstants.KEY_LSHIFT)
                || keyboardHandler.isKeyDown(InputConstants.KEY_RSHIFT);
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }
}
