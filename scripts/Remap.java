/*
 * Rewrites the type names inside every class file of a jar by prefix and copies all other entries
 * byte for byte. main streams the input jar entry by entry, sending each class through ASM's
 * ClassReader, a ClassRemapper driven by the anonymous Remapper, and a ClassWriter. The Remapper
 * tries PREFIXES in order and uses the first match.
 */
import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Build step: rewrites a jar built on the old Android support library so that its references
 * point at the androidx classes. Usage: java -cp asm.jar:asm-commons.jar Remap.java in.jar out.jar
 */
public class Remap {
    /**
     * Order matters because the first match wins. The specific view/accessibility/ and
     * view/animation/ entries must stay ahead of plain view/. That way
     * android/support/v4/view/animation/X becomes androidx/interpolator/view/animation/X.
     */
    static final String[][] PREFIXES = {
        {"android/support/v4/view/accessibility/", "androidx/core/view/accessibility/"},
        {"android/support/v4/view/animation/", "androidx/interpolator/view/animation/"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/ExploreByTouchHelper", "androidx/customview/widget/ExploreByTouchHelper"},
        {"android/support/v7/app/", "androidx/appcompat/app/"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] p : PREFIXES) {
                    // For example, android/support/v7/app/AlertDialog becomes
                    // androidx/appcompat/app/AlertDialog.
                    if (name.startsWith(p[0])) return p[1] + name.substring(p[0].length());
                }
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // readAllBytes stops at the end of the current entry, not the end of the jar.
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(data);
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                // Only the entry name is carried over; time, comment and extra fields are not
                // copied.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
            }
        }
    }
}
