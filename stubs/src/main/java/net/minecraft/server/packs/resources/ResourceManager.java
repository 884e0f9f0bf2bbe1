// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** The files of the game's and mods' data and asset packs on the classpath. */
public final class ResourceManager {
    private ResourceManager() {
    }

    /**
     * Every {@code <root>/<namespace>/<folder>/<path>.json} on the classpath ({@code root} is {@code data} or
     * {@code assets}), by id {@code namespace:path}, as text.
     */
    public static Map<ResourceLocation, String> listJson(String root, String folder) {
        Map<ResourceLocation, String> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (!"file".equals(url.getProtocol())) {
                    continue;
                }
                File[] namespaces = new File(url.toURI()).listFiles(File::isDirectory);
                for (File namespace : namespaces == null ? new File[0] : namespaces) {
                    Path base = namespace.toPath().resolve(folder);
                    if (!Files.isDirectory(base)) {
                        continue;
                    }
                    try (var files = Files.walk(base)) {
                        for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".json")).sorted()::iterator) {
                            String relative = base.relativize(file).toString().replace(File.separatorChar, '/');
                            found.put(ResourceLocation.fromNamespaceAndPath(namespace.getName(), relative.substring(0, relative.length() - 5)),
                                    Files.readString(file));
                        }
                    }
                }
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        } catch (URISyntaxException error) {
            throw new IllegalStateException(error);
        }
        return found;
    }
}
