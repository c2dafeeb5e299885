/*
 * Turns the AARs in target/aars into what a plain Java build can use. main sorts them by rank,
 * unpacks each into target/aar/<name>, merges the classes of its jars into target/classes, records
 * its manifest package and passes its res folder through fixResources into res-aapt1. One aapt run
 * then reads the app's res and the library folders in rank order, and writes R.java and
 * resources.ap_. After that, main patches the app's R, writes an R for each library package that
 * extends it, and writes the test config. Each step reads the files the step before wrote, so the
 * order in main cannot change.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Android part of the Maven build (Maven cannot unpack AARs): unpacks each AAR that
 * maven-dependency-plugin copied to target/aars, puts its classes into target/classes, makes
 * its resources readable for Debian's aapt (aapt1), runs aapt for R and the resources apk, gives
 * each library package an R that reads the app's, and writes Robolectric's test config.
 * Usage: java AndroidBuild.java &lt;project dir&gt; &lt;target dir&gt;
 */
public class AndroidBuild {

    /**
     * The package aapt writes the app's R in. Every library R extends its nested classes. An AAR
     * whose manifest names this package gets no R of its own, since that file would replace the
     * app's.
     */
    static final String APP_PACKAGE = "com.jalvovik.indusindbank";
    /**
     * Framework resources handed to aapt with -I; aapt fails when the file is absent.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /** Libraries whose resources override others: dependents before their dependencies. */
    static final List<String> ORDER = List.of("material", "constraintlayout", "play-services", "appcompat-", "appcompat",
            "drawerlayout", "recyclerview", "viewpager", "coordinatorlayout", "fragment", "activity", "transition");

    /**
     * Takes the project directory and the target directory as its two arguments. Fewer arguments
     * throw ArrayIndexOutOfBoundsException, and a missing target/aars makes Files.list throw.
     */
    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path classes = target.resolve("classes");
        Path unpacked = target.resolve("aar");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(gen);

        List<Path> aars = new ArrayList<>();
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorting by path first matters: List.sort is stable, so AARs of equal rank stay in
            // name order after the sort by rank below.
            s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
        }
        // E.g. material.aar (rank 0) comes before appcompat.aar (4), then any unlisted AAR (12),
        // then core-*.aar (13).
        aars.sort(Comparator.comparingInt(AndroidBuild::rank));

        Set<String> packages = new LinkedHashSet<>();
        List<String> resDirs = new ArrayList<>();
        // The app's own res goes first. aapt lets the first -S folder that defines a resource win,
        // so the app overrides every library, and libraries override one another in rank order.
        resDirs.add(project.resolve("src/main/res").toString());
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            unzip(Files.newInputStream(aar), dir);
            for (Path jar : jars(dir)) {
                // All jars share one classes directory and unzip replaces existing files, so a
                // class found in two AARs ends up as the copy from the later-ranked one.
                unzip(Files.newInputStream(jar), classes);
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // Takes the first package attribute in the manifest text. The set keeps each
                // package once, in rank order.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find() && !m.group(1).equals(APP_PACKAGE)) {
                    packages.add(m.group(1));
                }
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // The rewritten copy sits beside the unpacked res, which is left as it was; only
                // the copy is given to aapt.
                Path fixed = dir.resolve("res-aapt1");
                fixResources(res, fixed);
                resDirs.add(fixed.toString());
            }
        }

        // -f overwrites old output, -m puts R.java under package folders inside -J, -F names the
        // resources apk, and --auto-add-overlay lets a later -S folder add resources the earlier
        // ones lack instead of failing.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        if (Files.isDirectory(project.resolve("src/main/assets"))) {
            cmd.addAll(List.of("-A", project.resolve("src/main/assets").toString()));
        }
        for (String r : resDirs) {
            cmd.addAll(List.of("-S", r));
        }
        // aapt's output goes straight to this console. A non-zero exit stops the build before
        // R.java is patched.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // The app's R: nested classes open for the libraries' R classes, and the one field that
        // aapt1 cannot make (android:lStar is newer than its framework).
        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        // The second replace looks for "public static class styleable", which exists only after
        // the first replace has removed final. The two calls must therefore stay in this order.
        String r = Files.readString(appR).replace("public static final class", "public static class")
                .replace("public static class styleable {", "public static class styleable {\n        public static final int ColorStateListItem_android_lStar = 0;");
        Files.writeString(appR, r);
        List<String> types = new ArrayList<>();
        // Reads the nested class names (e.g. attr, id, styleable) from the patched text. The
        // pattern matches only the non-final form that the replace above produced.
        Matcher t = Pattern.compile("public static class (\\w+) \\{").matcher(r);
        while (t.find()) {
            types.add(t.group(1));
        }
        // For a package such as androidx.appcompat this writes androidx/appcompat/R.java with
        // lines like "public static class attr extends <app>.R.attr {}". As a result
        // androidx.appcompat.R.attr.x compiles, and it is the app's static field reached through
        // the subclass.
        for (String pkg : packages) {
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (String type : types) {
                sb.append("    public static class ").append(type).append(" extends ").append(APP_PACKAGE).append(".R.").append(type).append(" {}\n");
            }
            Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            // aapt made folders only for the app's package, so each library package's folder is
            // created here.
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.append("}\n").toString());
        }

        // Robolectric looks for this file on the test classpath. Absolute paths let the tests run
        // from any working directory.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Returns the index of the first ORDER prefix the file name starts with, so the earlier entry
     * wins. appcompat-resources.aar matches "appcompat-" (3), while appcompat.aar matches only
     * "appcompat" (4).
     */
    static int rank(Path aar) {
        String name = aar.getFileName().toString();
        for (int i = 0; i < ORDER.size(); i++) {
            if (name.startsWith(ORDER.get(i))) {
                return i;
            }
        }
        // Unlisted names get ORDER.size(), which is 12, and so come after every listed one.
        // core-*.aar gets 13 and sorts last.
        return name.startsWith("core-") ? ORDER.size() + 1 : ORDER.size();
    }

    /**
     * Lists classes.jar first, then every jar under libs in the order Files.list gives. An AAR
     * with neither yields an empty list.
     */
    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    /**
     * Closes the given stream when done; an existing file at the same path is replaced.
     */
    static void unzip(InputStream in, Path to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Each entry is resolved inside the target. An entry such as "../x" normalizes to
                // a path outside it and is skipped.
                Path out = to.resolve(e.getName()).normalize();
                // A jar's signature files are skipped as well, so the merged classes directory
                // holds none of them.
                if (!out.startsWith(to) || e.getName().matches("META-INF/.*\\.(SF|RSA|DSA)")) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Rewrites what aapt1 with its older framework rejects in a library's resources. */
    static void fixResources(Path res, Path fixed) throws IOException {
        Files.createDirectories(fixed);
        // Makes two passes over one file list. The first gathers every macro and percentage dimen
        // in the whole res tree, because one file may use a macro or dimen that another defines.
        // The second writes each file with those rewrites.
        Map<String, String> macros = new LinkedHashMap<>();
        Set<String> fractions = new LinkedHashSet<>();
        // Matches only a macro whose value has no '<'. E.g. <macro
        // name="m">?attr/colorPrimary</macro> maps m to ?attr/colorPrimary. A name defined twice
        // keeps the later value.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.walk(res)) {
            s.filter(Files::isRegularFile).forEach(files::add);
        }
        for (Path f : files) {
            if (f.toString().endsWith(".xml")) {
                String x = Files.readString(f);
                Matcher m = macro.matcher(x);
                while (m.find()) {
                    macros.put(m.group(1), m.group(2));
                }
                // A percentage dimen is a fraction to aapt1.
                Matcher d = Pattern.compile("<dimen name=\"([^\"]+)\">[0-9.]+%</dimen>").matcher(x);
                while (d.find()) {
                    // Only the name is kept, e.g. half from <dimen name="half">50%</dimen>. The
                    // second pass turns both the definition and the references to it into
                    // fractions.
                    fractions.add(d.group(1));
                }
            }
        }
        for (Path f : files) {
            String folder = f.getParent().getFileName().toString();
            // Folders for API 30 and up use what aapt1's framework lacks.
            if (folder.matches(".*-v([3-9]\\d)(-.*)?")) {
                continue;
            }
            // Keeps the folder layout: res/values/values.xml becomes res-aapt1/values/values.xml.
            Path out = fixed.resolve(res.relativize(f).toString());
            Files.createDirectories(out.getParent());
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String x = Files.readString(f);
            x = macro.matcher(x).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet()) {
                // A reference is replaced only when a quote or '<' follows the name, so @macro/a
                // is not rewritten inside @macro/ab.
                x = x.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                        .replace("@macro/" + e.getKey() + "<", e.getValue() + "<");
            }
            for (String fraction : fractions) {
                // Only references in element text, which a '<' follows, switch to @fraction;
                // references inside attributes keep @dimen.
                x = x.replace("@dimen/" + fraction + "<", "@fraction/" + fraction + "<");
            }
            // In order, this drops android:lStar attributes and their declarations, and strips
            // format from declared android: attributes in either attribute order. It then writes
            // each <id> as an <item type="id">, and turns each percentage dimen into a fraction
            // item of the same name.
            x = x.replaceAll("\\s+android:lStar=\"[^\"]*\"", "")
                    .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                    .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>")
                    .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>")
                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"fraction\">$2</item>");
            if (folder.startsWith("layout")) {
                // In layouts, each @id/ reference becomes @+id/, so the layout itself declares
                // every id it names.
                x = x.replace("\"@id/", "\"@+id/");
            }
            // Written as UTF-8, the same charset Files.readString used to read it.
            Files.writeString(out, x, StandardCharsets.UTF_8);
        }
    }
}
