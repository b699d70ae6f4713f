/*
 * Velocity classpath loader that lets templates name other templates relative to directories they
 * were already loaded from. Each successful load records its directory in a shared ordered set.
 * Later lookups try the configured root first, then recorded directories newest first, and drop
 * any directory that misses.
 */
package br.com.rentetix.shared.geracaoxml;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.apache.velocity.util.ExtProperties;

public class ExtendedClasspathResourceLoader extends ClasspathResourceLoader {
    private String rootPath;
    private LinkedHashSet<String> paths = new LinkedHashSet<>();

    @Override
    public void init(ExtProperties properties) {
        super.init(properties);
        rootPath = properties.getString("path", "");
    }

    @Override
    public Reader getResourceReader(String templateName, String encoding) throws ResourceNotFoundException {
        // A request for the global macro library name clears the directories gathered by earlier
        // loads.
        if (templateName.equals("VM_global_library.vm")) {
            resetPaths();
        }
        ArrayList<String> pathsList = new ArrayList<>(paths);
        Collections.reverse(pathsList);
        pathsList.remove(rootPath);
        pathsList.add(0, rootPath);
        for (String p : pathsList) {
            try {
                Reader reader = super.getResourceReader(p + templateName, encoding);
                // Only names with a directory part record a path. With root "" and "nfe/envio.vm",
                // "nfe/" is added, so a later "item.vm" is tried as "item.vm" and then as
                // "nfe/item.vm".
                Matcher m = Pattern.compile("(.*)/[^/]+\\.vm").matcher(templateName);
                if (m.find()) {
                    paths.add(p + m.group(1) + "/");
                }
                return reader;
            } catch (ResourceNotFoundException e) {
                // The root stays in the set even when it misses, so it is always tried first.
                if (!p.equals(rootPath)) {
                    paths.remove(p);
                }
            }
        }
        throw new ResourceNotFoundException("ClasspathResourceLoader Error: cannot find resource " + templateName);
    }

    private void resetPaths() {
        paths.clear();
        paths.add(rootPath);
    }
}
