/*
 * Finds the animated head part of a model so that a hat can be drawn on it, and moves a PoseStack
 * onto that head. There are three ways to find the head, tried in order. First, a head pose
 * recorded by captureIfVisualHead during the entity render. Second, the EMF animation map, which
 * is reached by reflection. Third, a depth-first walk of the model tree that ranks parts with
 * visualPriority. Captures are kept per thread in a stack bracketed by beginEntityRender and
 * endEntityRender, and the newest one is also kept in LAST. All EMF lookups are resolved lazily,
 * and any that are missing fall back to plain model walks.
 */
package com.sybeza.hats.client.compat;

import com.sybeza.hats.Hats;
import com.sybeza.hats.mixin.ModelPartAccessor;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Attaches hats to the animated head of Fresh Animations / EMF models.
 * <p>
 * Head parts are recognised by name and by the size of their cubes. The pose of the best head part seen during
 * rendering is captured; when no entity render is active, the last capture is reused via {@link #LAST}.
 */
public final class FreshAnimationsHatCompat {
    private FreshAnimationsHatCompat() {
    }

    /**
     * Each thread has its own stack of captures, so nested entity renders get separate captures;
     * the innermost render is the one on top.
     */
    private static final ThreadLocal<Deque<Capture>> STACK = ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Holds the most recent capture on this thread. It is not cleared when a capture is popped, so
     * layers rendered after endEntityRender can still reuse the last head pose.
     */
    private static final ThreadLocal<Capture> LAST = new ThreadLocal<>();
    /**
     * Keys are the model class name joined with the log line, so each distinct outcome is logged
     * once per model class until the next resource reload.
     */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

    /**
     * Reflective handles into EMF, filled once by resolveEmfMethods; any that could not be found
     * stay null, and the callers then skip that step.
     */
    private static Method emfIsModelMethod;
    private static Method emfRootMethod;
    private static Method emfVanillaPartsMethod;
    private static Method emfAnimationMapMethod;
    private static Method emfAnimateMethod;
    private static Field emfVariantField;
    /**
     * Fallback fields for reading ModelPart children and cubes when the accessor interface is
     * unavailable; each is cached after its first successful lookup.
     */
    private static Field childrenField;
    private static Field cubesField;
    private static Class<?> emfCustomClass;
    private static Field emfCustomIdField;
    /**
     * This flag is set before the lookups run, so lookups that fail are never retried.
     */
    private static boolean emfMethodsResolved;

    public static void onResourceManagerReload(ResourceManager resourceManager) {
        // Emptying the set lets every log line print again after resources reload.
        LOGGED.clear();
    }

    /** Pushes a fresh capture for the entity being rendered. */
    public static void beginEntityRender() {
        Capture cap = new Capture();
        STACK.get().push(cap);
        // The new capture also becomes LAST, so its head pose outlives the pop in endEntityRender.
        LAST.set(cap);
    }

    public static void endEntityRender() {
        Deque<Capture> stack = STACK.get();
        // A call with no matching begin finds the stack empty and does nothing; LAST is left
        // untouched.
        if (!stack.isEmpty()) {
            stack.pop();
        }
    }

    /** No-op; head poses are tracked through captures. */
    public static void enterEntityModel(PoseStack pose) {
    }

    public static void leaveEntityModel() {
        // LAST is kept for layers rendered later.
    }

    public static boolean isCapturing() {
        // This stays true after the first entity render on this thread, because activeCapture
        // falls back to LAST even when the stack is empty.
        return activeCapture() != null;
    }

    /** Records the pose of the highest-priority head part seen so far. */
    public static void captureIfVisualHead(ModelPart part, PoseStack pose) {
        Capture cap = activeCapture();
        // With no capture at all, a new one is stored only in LAST, not on the stack, so poses
        // seen outside a bracketed render still persist.
        if (cap == null) {
            cap = new Capture();
            LAST.set(cap);
        }

        int priority = visualPriority(part, null);
        // The comparison is strict, so on equal priority the first part seen is kept. Because a
        // new capture starts at priority 0, parts that score 0 are never recorded.
        if (priority <= cap.priority) {
            return;
        }

        cap.priority = priority;
        cap.part = part;
        // set copies the matrix values, so later changes to the pose stack do not alter the stored
        // head pose.
        cap.headPose.set(pose.last().pose());
        cap.headNormal.set(pose.last().normal());
    }

    /**
     * Moves the pose onto the animated head, using a capture, the EMF animation map or a walk of the model tree.
     * Returns the head part, or null when none is found.
     */
    public static ModelPart tryAttachAnimatedHead(PoseStack pose, EntityModel<?> model) {
        if (model == null) {
            return null;
        }

        Capture cap = activeCapture();
        // visualPriority returns only 0, 2 or 3, and captures record only scores above 0, so any
        // capture that holds a part passes this check.
        if (cap != null && cap.part != null && cap.priority >= 2) {
            // The current pose is overwritten outright with the captured world matrices rather
            // than multiplied by them.
            pose.last().pose().set(cap.headPose);
            pose.last().normal().set(cap.headNormal);
            logOnce(model, "capture p=" + cap.priority + " part=" + partName(cap.part, null));
            return cap.part;
        }

        Object emf = emfRoot(model);
        // This branch runs only when the model reports itself as an EMF model and its root is a
        // ModelPart.
        if (emf instanceof ModelPart rootPart) {
            // The model is animated first, so the part transforms applied below reflect the
            // current frame.
            animateEmf(emf);
            ModelPart mapped = mappedVisualHead(emf);
            if (mapped != null) {
                // A path from one of the vanilla parts is preferred; if none reaches the head, the
                // model's own start parts and the EMF root are searched instead.
                List<ModelPart> chain = chainFromVanillaParts(emf, mapped);
                if (chain.isEmpty()) {
                    chain = chainTo(model, rootPart, mapped);
                }
                if (!chain.isEmpty()) {
                    // Transforms are applied from the outermost ancestor down to the head, because
                    // each translateAndRotate composes onto the pose built so far.
                    for (ModelPart p : chain) {
                        p.translateAndRotate(pose);
                    }
                    logOnce(model, "emf-map chain=" + chain.size() + " part=" + partName(mapped, null));
                    return mapped;
                }
                // When no path to the head is found, only the head's own transform is applied,
                // without those of its parents.
                mapped.translateAndRotate(pose);
                logOnce(model, "emf-map part-only part=" + partName(mapped, null));
                return mapped;
            }
        }

        List<ModelPart> chain = findVisualHeadChain(model);
        // The EMF root is walked separately only if walking the model's start parts found nothing.
        if (chain.isEmpty() && emf instanceof ModelPart emfRoot) {
            chain = findVisualHeadChainFrom(emfRoot);
        }

        if (chain.isEmpty()) {
            // The miss line records the capture priority (-1 when there is no capture), whether
            // EMF was present, and the head-like animation keys, for diagnosing models that were
            // not recognised.
            logOnce(model, "miss captureP=" + (cap == null ? -1 : cap.priority) + " emf=" + (emf != null) + " keys=" + animationKeys(emf));
            return null;
        }

        for (ModelPart p : chain) {
            p.translateAndRotate(pose);
        }
        logOnce(model, "walk chain=" + chain.size() + " part=" + partName(chain.get(chain.size() - 1), null));
        // The last element of the chain is the head part itself.
        return chain.get(chain.size() - 1);
    }

    private static Capture activeCapture() {
        // The innermost bracketed render wins; otherwise the last capture made on this thread is
        // used.
        Capture cap = current();
        if (cap != null) {
            return cap;
        }
        return LAST.get();
    }

    private static void logOnce(EntityModel<?> model, String line) {
        String key = model.getClass().getSimpleName() + "|" + line;
        if (LOGGED.add(key)) {
            Hats.LOGGER.info("[FA hats] {} {}", model.getClass().getSimpleName(), line);
        }
    }

    private static Capture current() {
        return STACK.get().peek();
    }

    /** 3 = actual FA head part. 2 = likely head or torso of an EMF custom part. 0 = unknown — never used for hats. */
    private static int visualPriority(ModelPart part, String nameHint) {
        // visualPriority normalises the name first, so "EMF_Head2" scores 3 as "head2". Names
        // containing "freshlx" are rejected before any head names are checked. The rank-2 rules
        // apply only to EMF custom parts and also check cube sizes. For example, a custom part
        // named "head_top" scores 2 only if one of its cubes is at least 6 by 6.
        String name = partName(part, nameHint);
        if (name == null || name.isEmpty()) {
            return 0;
        }
        if (name.contains("created_by_freshlx")) {
            return 0;
        }
        if (name.contains("freshlx")) {
            return 0;
        }
        // Actual FA replacement head parts.
        if (name.equals("head2") || name.equals("head_2")) {
            return 3;
        }
        if (name.equals("head1_s") || name.equals("head1")) {
            return 3;
        }
        if (name.equals("nose") && isSkullSized(part)) {
            return 3;
        }
        if (isEmfCustom(part) && (name.equals("headwear") || name.equals("hat")) && isSkullSized(part)) {
            return 2;
        }
        if (isEmfCustom(part) && name.contains("head") && isSkullSized(part)) {
            return 2;
        }
        if (isEmfCustom(part) && name.equals("body2")) {
            return 2;
        }
        if (isEmfCustom(part) && name.equals("body") && isLargeBodyCube(part)) {
            return 2;
        }
        if (isEmfCustom(part) && name.equals("core")) {
            return 2;
        }
        return 0;
    }

    private static String partName(ModelPart part, String nameHint) {
        // A non-empty hint, such as a map key, takes precedence over anything read from the part.
        // Otherwise the sources are tried in order: the EMF custom id, an "id" field, a "name"
        // field, the toString text, and then a scan of all String fields.
        if (nameHint != null && !nameHint.isEmpty()) {
            return normalize(nameHint);
        }
        String id = emfCustomId(part);
        if (id == null) {
            id = readString(part, "id");
        }
        if (id == null) {
            id = readString(part, "name");
        }
        if (id == null) {
            id = idFromToString(part);
        }
        if (id == null) {
            id = scanStringFields(part);
        }
        return id == null ? null : normalize(id);
    }

    private static String normalize(String id) {
        // Example: " minecraft:EMF_emf_Head " becomes "minecraft:emf_emf_head", then
        // "emf_emf_head" after the last colon, and "head" once the repeated prefixes are stripped.
        // A colon at the very end is kept.
        String s = id.toLowerCase(Locale.ROOT).trim();
        int colon = s.lastIndexOf(':');
        if (colon >= 0 && colon + 1 < s.length()) {
            s = s.substring(colon + 1);
        }
        while (s.startsWith("emf_")) {
            s = s.substring(4);
        }
        return s;
    }

    private static boolean isEmfCustom(ModelPart part) {
        resolveEmfMethods();
        return emfCustomClass != null && emfCustomClass.isInstance(part);
    }

    private static String emfCustomId(ModelPart part) {
        resolveEmfMethods();
        // Returns null for parts that are not EMF custom parts, or when the id field could not be
        // resolved or does not hold a String.
        if (emfCustomClass == null || emfCustomIdField == null || !emfCustomClass.isInstance(part)) {
            return null;
        }
        try {
            Object value = emfCustomIdField.get(part);
            return value instanceof String s ? s : null;
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    private static String idFromToString(ModelPart part) {
        String text = part.toString();
        if (text == null || text.isEmpty()) {
            return null;
        }
        String marker = "[custom part ";
        // For text such as "Part[custom part head2]" the id is the text between the marker and the
        // next ']', here "head2".
        int start = text.indexOf(marker);
        if (start >= 0) {
            int end = text.indexOf(']', start);
            if (end > start) {
                return text.substring(start + marker.length(), end);
            }
        }
        String lower = text.toLowerCase(Locale.ROOT);
        // Without the marker, the text is only recognised when it mentions "head2", and then
        // exactly "head2" is returned.
        if (lower.contains("head2")) {
            return "head2";
        }
        return null;
    }

    private static String scanStringFields(ModelPart part) {
        Class<?> type = part.getClass();
        // The scan walks from the runtime class up through its superclasses and returns the first
        // non-empty String field whose value looks like a head ("head2" or "nose") or is marked
        // "freshlx"; the value is returned with its original case. Fields that cannot be read are
        // skipped.
        while (type != null && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() != String.class) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(part);
                    if (value instanceof String s && !s.isEmpty()) {
                        String lower = s.toLowerCase(Locale.ROOT);
                        if (lower.contains("head2") || lower.equals("nose") || lower.contains("freshlx")) {
                            return s;
                        }
                    }
                } catch (ReflectiveOperationException ignored) {
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    private static String readString(Object target, String name) {
        // Looks for the named field up the class hierarchy; a field of that name with a non-String
        // type is skipped, and the search carries on in the superclass.
        Class<?> type = target.getClass();
        while (type != null && type != Object.class) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                if (field.getType() != String.class) {
                    type = type.getSuperclass();
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(target);
                return value instanceof String s ? s : null;
            } catch (ReflectiveOperationException ignored) {
                type = type.getSuperclass();
            }
        }
        return null;
    }

    /** True when any cube is at least 6 wide and 6 tall. */
    private static boolean isSkullSized(ModelPart part) {
        // Depth is ignored. An 8×8×8 cube passes, while a 4×8 cube fails because it is not wide
        // enough.
        for (ModelPart.Cube cube : cubesOf(part)) {
            float w = cube.maxX - cube.minX;
            float h = cube.maxY - cube.minY;
            if (w >= 6f && h >= 6f) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLargeBodyCube(ModelPart part) {
        // Unlike isSkullSized, all three dimensions must reach 12, so a 12×12×4 cube fails.
        for (ModelPart.Cube cube : cubesOf(part)) {
            float w = cube.maxX - cube.minX;
            float h = cube.maxY - cube.minY;
            float d = cube.maxZ - cube.minZ;
            if (w >= 12f && h >= 12f && d >= 12f) {
                return true;
            }
        }
        return false;
    }

    private static List<ModelPart> findVisualHeadChain(EntityModel<?> model) {
        List<ModelPart> best = new ArrayList<>();
        // The priority is held in a one-element array so that walk and consider can update it. The
        // best chain is shared across all start parts.
        int[] bestPriority = {0};

        for (ModelPart start : modelStarts(model)) {
            // Each start gets a fresh seen map, so parts reachable from several starts are
            // searched again; ties between starts keep the earlier start unless a later chain is
            // shorter.
            walk(start, new ArrayList<>(), best, bestPriority, new java.util.IdentityHashMap<>());
        }

        return bestPriority[0] >= 2 ? best : List.of();
    }

    private static List<ModelPart> findVisualHeadChainFrom(ModelPart start) {
        List<ModelPart> best = new ArrayList<>();
        int[] bestPriority = {0};
        walk(start, new ArrayList<>(), best, bestPriority, new java.util.IdentityHashMap<>());
        return bestPriority[0] >= 2 ? best : List.of();
    }

    private static void walk(ModelPart part, List<ModelPart> chain, List<ModelPart> best, int[] bestPriority,
                             java.util.IdentityHashMap<ModelPart, Boolean> seen) {
        // The identity-based seen map stops the walk at parts it has already visited, which also
        // protects against cycles.
        if (seen.put(part, Boolean.TRUE) != null) {
            return;
        }

        chain.add(part);
        // The part is first scored without a name hint and with the chain from the start down to
        // itself.
        consider(part, null, chain, best, bestPriority);

        for (Map.Entry<String, ModelPart> child : childrenOf(part).entrySet()) {
            // Each child is also scored under its map key as a name hint, before it is walked, so
            // a part whose own name is not recognised can still rank through the key it is stored
            // under.
            consider(child.getValue(), child.getKey(), append(chain, child.getValue()), best, bestPriority);
            walk(child.getValue(), chain, best, bestPriority, seen);
        }

        // Removing the part on the way back restores the chain for its siblings.
        chain.remove(chain.size() - 1);
    }

    private static List<ModelPart> append(List<ModelPart> chain, ModelPart tail) {
        // A copy is made so that the candidate chain does not share storage with the walk's
        // working chain.
        List<ModelPart> copy = new ArrayList<>(chain);
        copy.add(tail);
        return copy;
    }

    private static void consider(ModelPart part, String nameHint, List<ModelPart> chain, List<ModelPart> best,
                                 int[] bestPriority) {
        int priority = visualPriority(part, nameHint);
        // Only scores of 2 or higher can become the best chain.
        if (priority < 2) {
            return;
        }
        // A higher priority always wins; on equal priority a strictly shorter chain replaces the
        // current one. Example: a priority-3 head first found at depth 4 is replaced by a
        // priority-3 head found at depth 2.
        if (priority > bestPriority[0] || (priority == bestPriority[0] && !best.isEmpty() && chain.size() < best.size())) {
            bestPriority[0] = priority;
            best.clear();
            best.addAll(chain);
        }
    }

    private static List<ModelPart> chainTo(EntityModel<?> model, ModelPart emfRoot, ModelPart target) {
        // chainTo returns the first start part whose subtree contains the target, so the order of
        // modelStarts decides which path is used.
        for (ModelPart start : modelStarts(model)) {
            List<ModelPart> chain = new ArrayList<>();
            if (buildChain(start, target, chain, new java.util.IdentityHashMap<>())) {
                return chain;
            }
        }
        List<ModelPart> chain = new ArrayList<>();
        if (buildChain(emfRoot, target, chain, new java.util.IdentityHashMap<>())) {
            // When the path comes from the EMF root, the root is dropped from it, so the root's
            // own transform is not applied. A path made of the root alone is kept as it is.
            if (!chain.isEmpty() && chain.get(0) == emfRoot && chain.size() > 1) {
                chain.remove(0);
            }
            return chain;
        }
        return List.of();
    }

    private static List<ModelPart> chainFromVanillaParts(Object emf, ModelPart target) {
        resolveEmfMethods();
        if (emfVanillaPartsMethod == null) {
            return List.of();
        }
        try {
            Object map = emfVanillaPartsMethod.invoke(emf);
            if (!(map instanceof Map<?, ?> parts)) {
                return List.of();
            }
            // The vanilla parts are tried in the map's iteration order, and the first one with a
            // path to the target wins. Reflection failures give an empty list.
            for (Object starter : parts.values()) {
                if (!(starter instanceof ModelPart start)) {
                    continue;
                }
                List<ModelPart> chain = new ArrayList<>();
                if (buildChain(start, target, chain, new java.util.IdentityHashMap<>())) {
                    return chain;
                }
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return List.of();
    }

    private static boolean buildChain(ModelPart current, ModelPart target, List<ModelPart> chain,
                                      java.util.IdentityHashMap<ModelPart, Boolean> seen) {
        // buildChain does a depth-first search. On success the chain runs from current to target,
        // both included; on failure the chain is restored to what it was on entry.
        if (seen.put(current, Boolean.TRUE) != null) {
            return false;
        }
        chain.add(current);
        if (current == target) {
            return true;
        }
        for (ModelPart child : childrenOf(current).values()) {
            if (buildChain(child, target, chain, seen)) {
                return true;
            }
        }
        chain.remove(chain.size() - 1);
        return false;
    }

    private static Map<String, ModelPart> childrenOf(ModelPart part) {
        try {
            // The accessor is tried first; catching Throwable covers a part class that does not
            // implement ModelPartAccessor. A null result falls through to reflection.
            Map<String, ModelPart> children = ((ModelPartAccessor) (Object) part).hats$children();
            if (children != null) {
                return children;
            }
        } catch (Throwable ignored) {
        }
        Field field = typedField(childrenField, ModelPart.class, Map.class, "children", "f_104213_");
        childrenField = field;
        if (field == null) {
            return Map.of();
        }
        try {
            Object value = field.get(part);
            return value instanceof Map<?, ?> map ? (Map<String, ModelPart>) map : Map.of();
        } catch (IllegalAccessException ignored) {
            return Map.of();
        }
    }

    private static List<ModelPart.Cube> cubesOf(ModelPart part) {
        try {
            // Same fallback order as childrenOf. An empty list makes both size checks return
            // false.
            List<ModelPart.Cube> cubes = ((ModelPartAccessor) (Object) part).hats$cubes();
            if (cubes != null) {
                return cubes;
            }
        } catch (Throwable ignored) {
        }
        Field field = typedField(cubesField, ModelPart.class, List.class, "cubes", "f_104212_");
        cubesField = field;
        if (field == null) {
            return List.of();
        }
        try {
            Object value = field.get(part);
            return value instanceof List<?> list ? (List<ModelPart.Cube>) list : List.of();
        } catch (IllegalAccessException ignored) {
            return List.of();
        }
    }

    private static Field typedField(Field cached, Class<?> owner, Class<?> type, String... names) {
        // Once a field is cached, the names are no longer consulted.
        if (cached != null) {
            return cached;
        }
        for (String name : names) {
            try {
                Field field = owner.getDeclaredField(name);
                // A field of the right name but the wrong type is skipped, and the next name is
                // tried.
                if (!type.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static List<ModelPart> modelStarts(EntityModel<?> model) {
        // The LinkedHashSet removes repeated parts while keeping insertion order: the EMF root,
        // the vanilla parts, the model root, the head, the root's "body" child, then every
        // ModelPart field from the model class up through its superclasses.
        Set<ModelPart> starts = new LinkedHashSet<>();
        Object emf = emfRoot(model);
        if (emf instanceof ModelPart emfRoot) {
            starts.add(emfRoot);
            starts.addAll(vanillaParts(emf));
        }
        starts.add(model.root());
        if (model instanceof HeadedModel headed) {
            starts.add(headed.getHead());
        }
        try {
            if (model instanceof HeadedModel headedModel) {
                ModelPart head = headedModel.getHead();
                if (head != null) {
                    starts.add(head);
                }
            }
            ModelPart root = model.root();
            if (root != null && root.hasChild("body")) {
                starts.add(root.getChild("body"));
            }
        } catch (Throwable ignored) {
        }
        // Reflection picks up part fields that none of the accessors above expose; fields that
        // cannot be read are skipped.
        Class<?> type = model.getClass();
        while (type != null && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                if (!ModelPart.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(model);
                    if (value instanceof ModelPart part) {
                        starts.add(part);
                    }
                } catch (ReflectiveOperationException ignored) {
                }
            }
            type = type.getSuperclass();
        }
        return new ArrayList<>(starts);
    }

    private static List<ModelPart> vanillaParts(Object emf) {
        resolveEmfMethods();
        if (emfVanillaPartsMethod == null) {
            return List.of();
        }
        try {
            Object map = emfVanillaPartsMethod.invoke(emf);
            if (!(map instanceof Map<?, ?> parts)) {
                return List.of();
            }
            List<ModelPart> out = new ArrayList<>();
            for (Object part : parts.values()) {
                if (part instanceof ModelPart modelPart) {
                    out.add(modelPart);
                }
            }
            return out;
        } catch (ReflectiveOperationException ignored) {
            return List.of();
        }
    }

    private static Object emfRoot(EntityModel<?> model) {
        resolveEmfMethods();
        if (emfIsModelMethod == null || emfRootMethod == null) {
            return null;
        }
        try {
            // The model must implement the interface that declares the method before the method is
            // invoked; otherwise invoke would throw.
            if (!emfIsModelMethod.getDeclaringClass().isInstance(model)) {
                return null;
            }
            Object isEmf = emfIsModelMethod.invoke(model);
            // A null or non-Boolean result is treated the same as false.
            if (!(isEmf instanceof Boolean flag) || !flag) {
                return null;
            }
            return emfRootMethod.invoke(model);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static void animateEmf(Object emf) {
        resolveEmfMethods();
        if (emfAnimateMethod == null) {
            return;
        }
        try {
            // Failures are ignored, so transforms stay at whatever state they were last in.
            emfAnimateMethod.invoke(emf);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static ModelPart mappedVisualHead(Object emf) {
        // mappedVisualHead scores each part using its animation-map key as the name hint. It keeps
        // the first part with the strictly highest score in map order, and returns it only if that
        // score is at least 2.
        Map<String, ?> map = animationMap(emf);
        if (map == null) {
            return null;
        }
        ModelPart best = null;
        int bestPriority = 0;
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (!(entry.getValue() instanceof ModelPart part)) {
                continue;
            }
            int priority = visualPriority(part, entry.getKey());
            if (priority > bestPriority) {
                bestPriority = priority;
                best = part;
            }
        }
        return bestPriority >= 2 ? best : null;
    }

    private static String animationKeys(Object emf) {
        // Builds the diagnostic shown in miss logs: "none" for a missing or empty map, the keys
        // that contain "head", or for example "42parts" when no key does.
        Map<String, ?> map = animationMap(emf);
        if (map == null || map.isEmpty()) {
            return "none";
        }
        List<String> keys = new ArrayList<>();
        for (String key : map.keySet()) {
            if (key != null && key.toLowerCase(Locale.ROOT).contains("head")) {
                keys.add(key);
            }
        }
        return keys.isEmpty() ? map.size() + "parts" : keys.toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ?> animationMap(Object emf) {
        resolveEmfMethods();
        if (emf == null || emfAnimationMapMethod == null) {
            return null;
        }
        try {
            // The variant defaults to 1 when the variant field could not be found.
            int variant = 1;
            if (emfVariantField != null) {
                variant = emfVariantField.getInt(emf);
            }
            // The map is requested with an empty prefix, the current variant and an empty map.
            Object map = emfAnimationMapMethod.invoke(emf, "", variant, Map.of());
            return map instanceof Map<?, ?> m ? (Map<String, ?>) m : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static void resolveEmfMethods() {
        // resolveEmfMethods requires the EMF interface: if it is missing, the method returns early
        // and every handle stays null. The later groups are resolved independently, so one missing
        // class leaves only its own handles null.
        if (emfMethodsResolved) {
            return;
        }
        emfMethodsResolved = true;
        try {
            Class<?> iface = Class.forName("traben.entity_model_features.models.IEMFModel");
            emfIsModelMethod = iface.getMethod("emf$isEMFModel");
            emfRootMethod = iface.getMethod("emf$getEMFRootModel");
        } catch (ReflectiveOperationException ignored) {
            return;
        }
        try {
            emfCustomClass = Class.forName("traben.entity_model_features.models.parts.EMFModelPartCustom");
            emfCustomIdField = emfCustomClass.getField("id");
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            Class<?> partClass = Class.forName("traben.entity_model_features.models.parts.EMFModelPart");
            emfAnimationMapMethod = partClass.getMethod("getAllChildPartsAsAnimationMap", String.class, int.class, Map.class);
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            Class<?> root = Class.forName("traben.entity_model_features.models.parts.EMFModelPartRoot");
            emfAnimateMethod = root.getMethod("animate");
            emfVanillaPartsMethod = root.getMethod("getAllVanillaPartsByNameEMF");
            try {
                // The public field is tried first; if it is not public, the declared field is
                // opened for reflective access.
                emfVariantField = root.getField("currentModelVariant");
            } catch (NoSuchFieldException ignored) {
                emfVariantField = root.getDeclaredField("currentModelVariant");
                emfVariantField.setAccessible(true);
            }
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Capture holds the best head pose seen during one render, with its priority (0 until a part
     * is recorded) and the part it came from.
     */
    private static final class Capture {
        private final Matrix4f headPose = new Matrix4f();
        private final Matrix3f headNormal = new Matrix3f();
        private int priority;
        private ModelPart part;
    }
}
