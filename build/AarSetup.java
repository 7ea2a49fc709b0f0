/*
 * Prepares Android library archives for a plain Maven build before compilation. main reads two
 * path lists, drops from the test list any AAR already in the main list, and passes each AAR to
 * unpack, which extracts it and, through unzip, copies only the .class entries of its jars. Main
 * AARs also collect their non-empty res folders and manifest packages, which become the extra -S
 * folders and --extra-packages of a single aapt run. The properties file written last points
 * Robolectric at the manifest, the assets and the resources.ap_ that aapt produced. Any failure
 * throws and stops the build.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin in generate-sources): Maven puts no AAR on a class path,
 * so this unpacks each AAR that dependency:build-classpath listed, puts its classes into
 * target/classes (test-only AARs into target/test-classes), makes R for the app and for each
 * library that has resources with Debian's aapt, and writes Robolectric's test_config.properties.
 * Arguments: project root, framework-res.apk.
 */
public class AarSetup {

    public static void main(String[] args) throws Exception {
        Path root = Path.of(args[0]);
        String frameworkRes = args[1];
        Path target = root.resolve("target");
        List<String> main = readList(target.resolve("aar-main.txt"));
        List<String> test = new ArrayList<>(readList(target.resolve("aar-test.txt")));
        // An AAR on both lists is unpacked once, into target/classes, and is never copied again
        // into test-classes.
        test.removeAll(main);

        List<String> resDirs = new ArrayList<>();
        // Insertion-ordered set: a package named by two AARs reaches aapt once, in the order it
        // was first seen.
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : main) {
            unpack(aar, target, target.resolve("classes"), resDirs, packages);
        }
        for (String aar : test) {
            unpack(aar, target, target.resolve("test-classes"), null, null);
        }

        Path manifest = root.resolve("src/main/AndroidManifest.xml");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -f overwrites earlier output, -m puts R.java under package folders inside gen, and
        // --auto-add-overlay lets the library -S folders add resources that src/main/res does not
        // declare.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors", "-M", manifest.toString(),
                "-I", frameworkRes, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", root.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // The manifest package already gets its own R, so only the other packages stay in the
        // list.
        packages.remove("com.fenveno.dualphotoeditor");
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // Packages are joined with colons, e.g. two libraries give "a.b:c.d".
            cmd.add(String.join(":", packages));
        }
        // inheritIO sends aapt's output to the build log; a non-zero exit fails the build before
        // the properties file is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_merged_assets=" + root.resolve("src/main/assets") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.fenveno.dualphotoeditor\n");
    }

    private static List<String> readList(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        if (Files.exists(file)) {
            // The file holds one class-path string, e.g. on Unix "x.aar:y.aar\n" is trimmed and
            // split into two paths; an empty file yields one blank piece, which is skipped, and a
            // missing file gives an empty list.
            for (String path : Files.readString(file).trim().split(File.pathSeparator)) {
                if (!path.isBlank()) {
                    list.add(path.trim());
                }
            }
        }
        return list;
    }

    /**
     * Unzips one AAR under target/aar, copies the contents of its jars into classesDir and, when
     * resDirs is given, notes its res folder and the package its manifest names.
     */
    private static void unpack(String aar, Path target, Path classesDir, List<String> resDirs,
                               Set<String> packages) throws IOException {
        // Only a trailing .aar is cut, e.g. /repo/core.aar unpacks into target/aar/core; two AARs
        // with the same file name share one folder, and the later one overwrites the earlier.
        String name = Path.of(aar).getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aar/" + name);
        unzip(Files.newInputStream(Path.of(aar)), dir, null);
        List<Path> jars = new ArrayList<>();
        jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (var stream = Files.list(libs)) {
                stream.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            if (Files.exists(jar)) {
                // Only .class entries are copied, so the other files inside the jars stay out of
                // the classes folder.
                unzip(Files.newInputStream(jar), classesDir, ".class");
            }
        }
        // Material's resources use <aapt:attr>, which this aapt can't read; the shape classes that
        // the app uses need none of them.
        Path res = dir.resolve("res");
        if (resDirs != null && !name.startsWith("material-") && Files.isDirectory(res)) {
            try (var stream = Files.list(res)) {
                // An empty res folder is not passed to aapt, and its package is not added.
                if (stream.findAny().isPresent()) {
                    resDirs.add(res.toString());
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                    // A manifest without a package attribute still has its res folder added, but
                    // no extra package.
                    if (m.find()) {
                        packages.add(m.group(1));
                    }
                }
            }
        }
    }

    private static void unzip(InputStream in, Path dir, String suffix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                Path out = dir.resolve(entry.getName()).normalize();
                // Directory entries are skipped because createDirectories makes parents on demand;
                // an entry whose normalized path falls outside dir is skipped too.
                if (entry.isDirectory() || !out.startsWith(dir)
                        || (suffix != null && !entry.getName().endsWith(suffix))) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // REPLACE_EXISTING lets a rerun, or a class present in several jars, overwrite the
                // earlier copy.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
