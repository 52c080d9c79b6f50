// Stand-in for the loader's view of a mod file's contents: reads from the mod's classpath roots (folders or jars).
package net.neoforged.fml.jarcontents;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class JarContents {
    private final List<Path> roots;

    private JarContents(List<Path> roots) {
        this.roots = roots;
    }

    /** Contents over the given classpath entries; a jar entry is opened as a zip file system. */
    public static JarContents ofPaths(List<Path> paths) {
        List<Path> roots = new ArrayList<>();
        for (Path path : paths) {
            if (Files.isDirectory(path)) {
                roots.add(path);
            } else if (Files.isRegularFile(path)) {
                roots.add(zipRoot(path));
            }
        }
        return new JarContents(List.copyOf(roots));
    }

    private static Path zipRoot(Path jar) {
        URI uri = URI.create("jar:" + jar.toUri());
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(uri);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return fs.getPath("/");
    }

    public List<Path> getContentRoots() {
        return roots;
    }

    /** The file at the '/'-separated relative path from the first root holding it, or null. */
    public InputStream openFile(String relativePath) throws IOException {
        for (Path root : roots) {
            Path file = root.resolve(relativePath);
            if (Files.isRegularFile(file)) {
                return Files.newInputStream(file);
            }
        }
        return null;
    }

    /** Visits every file under the folder, passing its '/'-separated path relative to the root. */
    public void visitContent(String startingFolder, JarResourceVisitor visitor) {
        for (Path root : roots) {
            Path start = root.resolve(startingFolder);
            if (!Files.isDirectory(start)) {
                continue;
            }
            try (Stream<Path> walk = Files.walk(start)) {
                for (Path file : walk.filter(Files::isRegularFile).sorted().toList()) {
                    String relative = root.relativize(file).toString().replace('\\', '/');
                    visitor.visit(relative, new JarResource(file));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @FunctionalInterface
    public interface JarResourceVisitor {
        void visit(String relativePath, JarResource resource);
    }

    public record JarResource(Path path) {
        public InputStream open() throws IOException {
            return Files.newInputStream(path);
        }
    }
}
