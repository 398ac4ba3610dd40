/*
 * Rewrites compiled classes so that their references to the renamed packages point at the older
 * names. Each .class entry of every jar after the first argument is read with ASM and passed
 * through a ClassRemapper that rewrites every internal type name with rename. The result is
 * written under the output folder at the path of its own renamed name. Directories and entries
 * that are not classes are skipped, and a later jar's class overwrites an earlier one written to
 * the same path.
 */
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build step: copies the classes of the given jars into the output folder, with the androidx
 * packages renamed to the android.arch and support-annotations names that support 28 links to.
 * Usage: java -cp asm.jar:asm-commons.jar RemapArch.java outputDir jar...
 */
public class RemapArch {
    /**
     * Prefix pairs are in internal, slash-separated form; the trailing slash keeps a prefix from
     * matching a longer package name such as androidx/lifecycleX/.
     */
    static final String[][] RENAMES = {
            {"androidx/lifecycle/", "android/arch/lifecycle/"},
            {"androidx/arch/core/", "android/arch/core/"},
            {"androidx/annotation/", "android/support/annotation/"},
    };

    /**
     * Only the first matching prefix applies, so androidx/lifecycle/LiveData becomes
     * android/arch/lifecycle/LiveData; a name that matches none comes back unchanged.
     */
    static String rename(String name) {
        for (String[] r : RENAMES) {
            if (name.startsWith(r[0])) {
                return r[1] + name.substring(r[0].length());
            }
        }
        return name;
    }

    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[0]);
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                return rename(internalName);
            }
        };
        for (int i = 1; i < args.length; i++) {
            try (ZipFile zip = new ZipFile(args[i])) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.isDirectory() || !entry.getName().endsWith(".class")) {
                        continue;
                    }
                    byte[] bytes;
                    try (InputStream in = zip.getInputStream(entry)) {
                        bytes = in.readAllBytes();
                    }
                    ClassReader reader = new ClassReader(bytes);
                    // With flags 0, nothing is recomputed; the remapper changes only names, so the
                    // frames and stack sizes read from the class are written as they are.
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    // Cuts the 6 characters of ".class" to get the internal name, renames it and
                    // adds the suffix back, so androidx/annotation/NonNull.class lands at
                    // android/support/annotation/NonNull.class under out.
                    Path target = out.resolve(rename(entry.getName().substring(0, entry.getName().length() - 6)) + ".class");
                    // Creates the package folders first, because Files.write does not create
                    // missing parent folders.
                    Files.createDirectories(target.getParent());
                    Files.write(target, writer.toByteArray());
                }
            }
        }
    }
}
