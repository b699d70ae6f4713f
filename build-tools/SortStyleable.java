import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step (run by antrun before aapt, as a single-file source program):
 * sorts the {@code <attr>} entries of one {@code <declare-styleable>} by name in a library's values.xml.
 *
 * Debian's aapt numbers a styleable's attrs in declaration order, the Android Gradle plugin in name order;
 * MaterialDivider reads R.styleable.MaterialEditText by the literal indices of the name order.
 *
 * Usage: java SortStyleable.java values.xml StyleableName
 */
public class SortStyleable {
    /**
     * Only the first declare-styleable with exactly this name is rewritten. The name is
     * regex-quoted, so dots in it match literally.
     */
    public static void main(String[] args) throws Exception {
        Path file = Path.of(args[0]);
        String name = args[1];
        String xml = Files.readString(file, StandardCharsets.UTF_8);
        Matcher block = Pattern.compile("(<declare-styleable\\s+name=\"" + Pattern.quote(name) + "\"\\s*>)(.*?)(</declare-styleable>)",
                Pattern.DOTALL).matcher(xml);
        if (!block.find()) throw new IllegalStateException("declare-styleable " + name + " not found in " + file);
        Matcher attr = Pattern.compile("<attr\\b[^>]*?/>|<attr\\b[^>]*?[^/]>.*?</attr>", Pattern.DOTALL).matcher(block.group(2));
        List<String> attrs = new ArrayList<>();
        while (attr.find()) attrs.add(attr.group());
        Pattern attrName = Pattern.compile("name=\"([^\"]+)\"");
        // Plain case-sensitive String order, so "Zeta" sorts before "alpha". Every attr must carry
        // name=, or m.group throws IllegalStateException.
        attrs.sort(Comparator.comparing(a -> { Matcher m = attrName.matcher(a); m.find(); return m.group(1); }));
        // Attrs are joined back to back, so whitespace and comments that stood between them are
        // dropped.
        String sorted = block.group(1) + String.join("", attrs) + block.group(3);
        Files.writeString(file, xml.substring(0, block.start()) + sorted + xml.substring(block.end()), StandardCharsets.UTF_8);
        System.out.println("SortStyleable: " + attrs.size() + " attrs of " + name + " sorted by name in " + file);
    }
}
