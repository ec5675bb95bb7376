/*
 * Unpacks the jars inside Maven-copied AARs so their classes land on the class path. In main mode
 * it also gathers the AARs' resources and builds the aapt command that generates R sources and
 * resources.ap_. Arguments are the base directory, then "main" or "test", then, for main only, the
 * framework resource APK passed to -I. AARs are handled in sorted file-name order. Since every
 * copy replaces an existing file, a class present in two AARs ends up as the later-named one's.
 * Test mode unpacks jars and returns before aapt runs.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build tool: Maven puts no AAR on a class path. For each AAR that maven-dependency-plugin copied
 * to target/aar/(main|test), this unpacks classes.jar and libs/*.jar into target/(test-)classes.
 * For main it also unpacks each AAR's res/ and runs Debian's aapt to make R and resources.ap_.
 * Usage: java tools/AarTool.java BASEDIR main FRAMEWORK_RES_APK | java tools/AarTool.java BASEDIR test
 */
public class AarTool {

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        boolean main = args[1].equals("main");
        Path target = base.resolve("target");
        Path classes = target.resolve(main ? "classes" : "test-classes");
        Path resRoot = target.resolve("aar/res");
        // listFiles gives null when target/aar/main or target/aar/test doesn't exist; that case
        // becomes an empty array and nothing is unpacked.
        File[] aars = target.resolve("aar/" + args[1]).toFile().listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) aars = new File[0];
        // The sort fixes both the overwrite order of classes and the order of the -S directories
        // added below.
        Arrays.sort(aars);
        Files.createDirectories(classes);

        // In test mode "-I" is followed by an empty string, but the command is never run there
        // because of the early return.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", main ? args[2] : "",
                "-S", base.resolve("src/main/res").toString()));
        // com.facebook is always passed to --extra-packages, whatever the AARs declare. The
        // TreeSet drops duplicates and sorts, so the joined value looks like "com.facebook:x.y".
        TreeSet<String> packages = new TreeSet<>(List.of("com.facebook"));
        for (File aar : aars) {
            // The regex strips only a trailing ".aar": foo-1.0.aar unpacks under
            // target/aar/res/foo-1.0.
            Path unpacked = resRoot.resolve(aar.getName().replaceAll("\\.aar$", ""));
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    String path = entry.getName();
                    // Both the AAR's own classes.jar and any jars it bundles under libs/ go into
                    // the class directory.
                    if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                        unpackJar(zip.getInputStream(entry), classes);
                    } else if (main && path.startsWith("res/") && !entry.isDirectory()) {
                        Path out = unpacked.resolve(path);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(entry)) {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                ZipEntry rTxt = zip.getEntry("R.txt");
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                // Only AARs with a non-empty R.txt and a manifest add their package. Their R
                // classes are then generated from the merged resources.
                if (main && rTxt != null && rTxt.getSize() != 0 && manifest != null) {
                    String xml = new String(zip.getInputStream(manifest).readAllBytes());
                    // Takes the first package="..." attribute found in the manifest text.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                    if (m.find()) packages.add(m.group(1));
                }
            }
            // Each AAR's res directory is added after the app's own src/main/res.
            // --auto-add-overlay allows resources that only an AAR defines.
            if (main && unpacked.resolve("res").toFile().isDirectory()) {
                command.add("-S");
                command.add(unpacked.resolve("res").toString());
            }
        }
        if (!main) return;

        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        // -m with -J writes R.java under package directories in generated-sources/aapt, and -F
        // writes the packaged resources.
        command.addAll(List.of("-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A non-zero aapt exit throws, so the build stops instead of compiling without R.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    private static void unpackJar(InputStream jar, Path into) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            // Directories are created on demand, and jar manifests are not copied into the class
            // directory.
            if (entry.isDirectory() || entry.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path out = into.resolve(entry.getName()).normalize();
            // An entry whose normalized path leaves the target directory, such as ../x.class, is
            // skipped.
            if (!out.startsWith(into)) continue;
            Files.createDirectories(out.getParent());
            // Copying from the ZipInputStream reads only the current entry's bytes.
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
