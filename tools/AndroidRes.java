/*
 * Prepares Android resources and generated sources for a Maven build that has no Android Gradle
 * plugin, all from main. main calls unpack for every AAR, then sanitize, then aapt, then
 * writeLibraryR, which needs the R.txt that aapt has just written. sanitize runs once per set of
 * unpacked AARs: it is guarded by the target/android/sanitized.txt marker, which unpack deletes
 * whenever it really extracts an AAR. The static dropped list is filled by sanitize and written
 * out by main, and sanitize also writes the aar-ids resource folder that every later aapt run
 * reads. All paths are relative to the working folder, so the program must be started from the
 * project root.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin before the compilers): what the Android Gradle plugin would do for this
 * Maven build.
 * 1. Unpacks the AARs that Maven copied to target/aar-files/{main,test}: their classes go to target/classes or
 *    target/test-classes, their res/, R.txt and manifest to target/aar/NAME.
 * 2. Rewrites AAR resources that Debian's aapt v1 can't read (aapt2-only syntax) or that its framework (API 29)
 *    lacks: res folders above that API level and uses of android: attrs it doesn't publish.
 * 3. Runs aapt over src/main/res, the AAR resources and src/main/assets: target/android/resources.ap_ and the
 *    app's R class (ids pinned by src/main/res/values/public.xml).
 * 4. Writes each library's R class with the app's final ids, as a library module would get them.
 * 5. Writes the Robolectric configuration: the resource APK and the android-all jar Maven resolved.
 * Usage: java tools/AndroidRes.java FRAMEWORK_APK ANDROID_ALL_JAR BUILD_TYPE
 */
public class AndroidRes {
    static final Path TARGET = Paths.get("target"), AAR = TARGET.resolve("aar"), OUT = TARGET.resolve("android");
    /**
     * aapt's -J output, the library R classes from writeLibraryR and BuildConfig all land in this
     * one source root.
     */
    static final Path R_SOURCES = TARGET.resolve("generated-sources/r");
    /**
     * Shared between sanitize, which records each deleted folder and stripped attribute, and main,
     * which saves it as framework-dropped.txt.
     */
    static final List<String> dropped = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        // The arguments are positional, and with fewer than three, main stops with an
        // ArrayIndexOutOfBoundsException.
        String framework = args[0], androidAll = args[1], buildType = args[2];
        Files.createDirectories(OUT);
        List<Path> libraries = new ArrayList<>();
        for (String scope : new String[] {"main", "test"}) {
            Path dir = TARGET.resolve("aar-files").resolve(scope);
            // A scope with no AAR folder is skipped, so a project without test AARs still builds.
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> s = Files.list(dir)) {
                // Sorting fixes the order, so classes that overwrite one another and the -S order
                // passed to aapt are the same on every run.
                for (Path aar : s.sorted().collect(Collectors.toList())) {
                    Path lib = unpack(aar, TARGET.resolve(scope.equals("main") ? "classes" : "test-classes"));
                    // Only main-scope libraries go to aapt and get R classes; test AARs add only
                    // their classes to test-classes.
                    if (scope.equals("main")) libraries.add(lib);
                }
            }
        }
        Path marker = OUT.resolve("sanitized.txt");
        // The marker is kept until unpack extracts some AAR again, so later builds skip the aapt
        // dumps and keep the already rewritten files.
        if (!Files.exists(marker)) {
            sanitize(libraries, framework);
            Files.write(OUT.resolve("framework-dropped.txt"), dropped);
            Files.writeString(marker, framework);
        }
        // -m together with -J writes the app's R class under package folders, and
        // --output-text-symbols puts R.txt into OUT, where writeLibraryR reads it.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", framework, "-J", R_SOURCES.toString(),
                "-F", OUT.resolve("resources.ap_").toString(), "--output-text-symbols", OUT.toString()));
        // aapt takes the first match from left to right, so the app's own res overrides every
        // library, earlier libraries in sorted order override later ones, and aar-ids comes last.
        if (Files.isDirectory(Paths.get("src/main/res"))) cmd.addAll(List.of("-S", "src/main/res"));
        for (Path lib : libraries) if (Files.isDirectory(lib.resolve("res"))) cmd.addAll(List.of("-S", lib.resolve("res").toString()));
        // Always present here, because the marker checked above is written only after sanitize has
        // created this folder.
        cmd.addAll(List.of("-S", OUT.resolve("aar-ids/res").toString()));
        if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
        Files.createDirectories(R_SOURCES);
        // inheritIO sends aapt's messages straight to the build log, so the failure message only
        // needs the command.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        writeLibraryR(libraries);
        // The Android Gradle plugin's BuildConfig: the app reads only its build type (pom.xml: android.buildType).
        Files.writeString(R_SOURCES.resolve("de/elralia/android/BuildConfig.java"), "package de.elralia.android;\n\n"
                + "public final class BuildConfig {\n    public static final String BUILD_TYPE = \"" + buildType + "\";\n}\n");
        // Robolectric reads com/android/tools/test_config.properties from the classpath to find
        // the resource APK.
        Path config = TARGET.resolve("generated-test-resources/android");
        Files.createDirectories(config.resolve("com/android/tools"));
        Files.writeString(config.resolve("com/android/tools/test_config.properties"),
                "android_resource_apk=" + OUT.resolve("resources.ap_").toAbsolutePath() + "\n");
        // The colons in the key are escaped because a properties file would otherwise take the
        // first colon as the end of the key.
        Files.writeString(config.resolve("robolectric-deps.properties"),
                "org.robolectric\\:android-all\\:15-robolectric-14663667-2=" + androidAll + "\n");
    }

    /** Unpacks one AAR unless it was unpacked before; returns its folder under target/aar. */
    static Path unpack(Path aar, Path classes) throws IOException {
        // For example, foo-1.2.aar gives foo-1.2, which names both the folder under target/aar and
        // the marker in the classes folder.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path lib = AAR.resolve(name), done = lib.resolve(".unpacked");
        // Both markers must exist, so a wiped classes folder gets its classes extracted again even
        // when target/aar is intact.
        if (Files.exists(done) && Files.exists(classes.resolve(".aar-" + name))) return lib;
        // A real extraction brings back unsanitized resources, so sanitize must run again.
        Files.deleteIfExists(OUT.resolve("sanitized.txt"));
        Files.createDirectories(classes);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                            // In the skip test below, && binds tighter than ||, so an entry is
                            // skipped if it is a folder, or if it is under META-INF but neither a
                            // service file nor a .kotlin_module, or if it is any
                            // module-info.class.
                            String cn = c.getName();
                            // Kotlin finds a library's top-level functions through its META-INF/*.kotlin_module.
                            if (c.isDirectory() || cn.startsWith("META-INF/") && !cn.startsWith("META-INF/services/")
                                    && !cn.endsWith(".kotlin_module") || cn.endsWith("module-info.class")) continue;
                            Path to = classes.resolve(cn);
                            Files.createDirectories(to.getParent());
                            // Copying from the ZipInputStream reads only the current inner entry,
                            // up to the next getNextEntry.
                            Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                    // res/ files, R.txt and the manifest keep their AAR paths under lib, where
                    // sanitize and writeLibraryR expect them.
                    Path to = lib.resolve(n);
                    Files.createDirectories(to.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        // Needed when the AAR has no resources, R.txt or manifest, so that the marker below has a
        // folder to go in.
        Files.createDirectories(lib);
        // The markers are written last, so an unpack that was cut short is done again on the next
        // run.
        Files.writeString(done, "");
        Files.writeString(classes.resolve(".aar-" + name), "");
        return lib;
    }

    /** The rewrites that let aapt v1 with Debian's API-29 framework read the AAR resources. */
    static void sanitize(List<Path> libraries, String framework) throws Exception {
        // The API level comes from badging output such as sdkVersion:'29', which gives api 29 for
        // the folder test below.
        int api = Integer.parseInt(firstMatch(aapt("dump", "badging", framework), "sdkVersion:'(\\d+)'"));
        Set<String> publicAttrs = new HashSet<>();
        // Only attrs whose dump line carries this flag are kept as publicAttrs; every other
        // android: attr use is stripped later.
        Matcher m = Pattern.compile("android:attr/(\\w+): flags=0x40000000").matcher(aapt("dump", "resources", framework));
        while (m.find()) publicAttrs.add(m.group(1));
        Map<String, String> macros = new HashMap<>();
        Set<String> ids = new TreeSet<>();
        List<Path> xmlFiles = new ArrayList<>();
        for (Path lib : libraries) {
            Path res = lib.resolve("res");
            if (!Files.isDirectory(res)) continue;
            try (Stream<Path> s = Files.list(res)) {
                for (Path folder : s.collect(Collectors.toList())) {
                    Matcher v = Pattern.compile("-v(\\d+)$").matcher(folder.getFileName().toString());
                    // With api 29, values-v31 or layout-land-v30 is deleted, while values-v29 and
                    // folders without a -v suffix stay.
                    if (v.find() && Integer.parseInt(v.group(1)) > api) {
                        dropped.add(AAR.relativize(folder) + "/ (folder above API " + api + ")");
                        deleteTree(folder);
                    } else if (folder.getFileName().toString().startsWith("navigation")) {
                        // These folders are dropped whole, like the ones above the API level, and
                        // listed in dropped.
                        dropped.add(AAR.relativize(folder) + "/ (a type aapt v1 doesn't know)");
                        deleteTree(folder);
                    }
                }
            }
            // The walk runs after the deletions, so no file from a dropped folder is rewritten.
            try (Stream<Path> s = Files.walk(res)) {
                s.filter(f -> f.toString().endsWith(".xml")).forEach(xmlFiles::add);
            }
        }
        // Every macro from every library is gathered first, so a reference resolves even when its
        // definition is in another file.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : xmlFiles) {
            Matcher mm = macro.matcher(Files.readString(f));
            while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
        }
        Pattern plusId = Pattern.compile("@\\+id/([\\w.]+)");
        Pattern androidAttr = Pattern.compile("\\s*(?:<attr [^>]*?name=\"android:(\\w+)\"[^>]*/>|<item name=\"android:(\\w+)\">[^<]*</item>|"
                + "android:(\\w+)=\"[^\"]*\")");
        for (Path f : xmlFiles) {
            String text = Files.readString(f), before = text;
            // The ids are gathered before any rewrite, from every XML file, and the TreeSet
            // removes duplicates and sorts them for ids.xml.
            Matcher pm = plusId.matcher(text);
            while (pm.find()) ids.add(pm.group(1));
            text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            text = macro.matcher(text).replaceAll("");
            // The reference must be followed by < or ", so @macro/a is not replaced inside
            // @macro/ab; a macro defined as ?attr/x turns @macro/m" into ?attr/x".
            for (Map.Entry<String, String> e : macros.entrySet()) text = text.replace("@macro/" + e.getKey() + "<", e.getValue() + "<")
                    .replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"");
            text = text.replaceAll("<dimen name=\"([^\"]+)\">([\\d.]+%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
            StringBuffer sb = new StringBuffer();
            Matcher am = androidAttr.matcher(text);
            while (am.find()) {
                // Exactly one of the three groups is set: an attr declaration, a style item, or an
                // XML attribute on an element.
                String attr = am.group(1) != null ? am.group(1) : am.group(2) != null ? am.group(2) : am.group(3);
                if (publicAttrs.contains(attr)) {
                    // quoteReplacement is needed because the kept text may contain $ or \, which
                    // appendReplacement would treat as special.
                    am.appendReplacement(sb, Matcher.quoteReplacement(am.group()));
                } else {
                    dropped.add(AAR.relativize(f) + ": android:" + attr);
                    // The pattern's leading \s* is removed too, so stripping an attribute leaves
                    // no extra blank space.
                    am.appendReplacement(sb, "");
                }
            }
            am.appendTail(sb);
            // Runs after stripping, so only the public android: attrs are left to reduce to bare
            // references.
            text = dedupeStyleables(sb.toString());
            // Unchanged files are not rewritten, which leaves their timestamps alone.
            if (!text.equals(before)) Files.writeString(f, text);
        }
        // Every @+id found in the AAR XML is declared again here as an id item; main always passes
        // this folder to aapt.
        Path idsFile = OUT.resolve("aar-ids/res/values/ids.xml");
        Files.createDirectories(idsFile.getParent());
        Files.writeString(idsFile, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                + ids.stream().map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");
    }

    /** Inside each declare-styleable: one entry an attr, and no format on android: attrs. */
    static String dedupeStyleables(String text) {
        Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Set<String> seen = new HashSet<>();
            StringBuffer block = new StringBuffer();
            // Matches both a self-closing attr and one with a body such as enum or flag children
            // up to its </attr>.
            Matcher a = Pattern.compile("(?s)<attr [^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)").matcher(m.group());
            while (a.find()) {
                // The first occurrence of a name is kept and later ones become empty; an android:
                // attr is cut down to its name, so <attr name="android:textColor" format="color"/>
                // becomes <attr name="android:textColor"/>.
                String rep = !seen.add(a.group(1)) ? "" : a.group(1).startsWith("android:")
                        ? "<attr name=\"" + a.group(1) + "\"/>" : a.group();
                a.appendReplacement(block, Matcher.quoteReplacement(rep));
            }
            a.appendTail(block);
            m.appendReplacement(sb, Matcher.quoteReplacement(block.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** R classes of the libraries: the symbols each lists in its R.txt, with the app's ids. */
    static void writeLibraryR(List<Path> libraries) throws IOException {
        Map<String, String> app = new HashMap<>();
        for (String line : Files.readAllLines(OUT.resolve("R.txt"))) {
            // R.txt lines look like "int attr foo 0x7f010002" or "int[] styleable Bar { 0x...,
            // 0x... }", so the fields are java type, resource type, name and value, and the key is
            // "attr foo".
            String[] f = line.split(" ", 4);
            app.put(f[1] + " " + f[2], line);
        }
        Map<String, TreeSet<String>> byPackage = new TreeMap<>();
        for (Path lib : libraries) {
            // A library without R.txt or a manifest gets no R class.
            if (!Files.exists(lib.resolve("R.txt")) || !Files.exists(lib.resolve("AndroidManifest.xml"))) continue;
            String pkg = firstMatch(Files.readString(lib.resolve("AndroidManifest.xml")), "package=\"([^\"]+)\"");
            // Libraries that declare the same package share one symbol set, so they get a single R
            // class.
            TreeSet<String> symbols = byPackage.computeIfAbsent(pkg, k -> new TreeSet<>());
            for (String line : Files.readAllLines(lib.resolve("R.txt"))) {
                String[] f = line.split(" ", 4);
                // Lines with fewer than four fields are ignored.
                if (f.length == 4) symbols.add(f[1] + " " + f[2]);
            }
        }
        List<String> missing = new ArrayList<>();
        // aapt has already written the app package's R with -J, so it is left out here.
        byPackage.remove("de.elralia.android");
        for (Map.Entry<String, TreeSet<String>> e : byPackage.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String symbol : e.getValue()) {
                String line = app.get(symbol);
                if (line == null && symbol.contains("_android_")) {  // an attr the framework lacks: the library's own copy
                    line = app.get(symbol.replace("_android_", "_"));
                    // For example, "styleable Foo_android_bar" is missing, "styleable Foo_bar" is
                    // found, and that line is reused with the name changed back to
                    // Foo_android_bar.
                    if (line != null) line = line.replace(symbol.replace("_android_", "_").split(" ")[1], symbol.split(" ")[1]);
                }
                if (line == null) {
                    // Unresolved symbols are left out of the class and listed in
                    // missing-library-symbols.txt, so the build goes on.
                    missing.add(e.getKey() + " " + symbol);
                    continue;
                }
                String[] f = line.split(" ", 4);
                // This writes "public static final int foo = 0x7f010002;"; for int[] the braced
                // value works as an array initializer.
                types.computeIfAbsent(f[1], k -> new StringBuilder()).append("    public static final ").append(f[0])
                        .append(' ').append(f[2]).append(" = ").append(f[3]).append(";\n");
            }
            // Nested classes come out in type order because types is a TreeMap, and fields come
            // out in name order from the TreeSet.
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            types.forEach((type, fields) -> src.append("  public static final class ").append(type).append(" {\n")
                    .append(fields).append("  }\n"));
            Path file = R_SOURCES.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, src.append("}\n").toString());
        }
        Files.write(OUT.resolve("missing-library-symbols.txt"), missing);
    }

    static String aapt(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("aapt"));
        cmd.addAll(List.of(args));
        // stderr is merged in, so any error text ends up in the returned string that the callers
        // search.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is read before waitFor, so aapt can't block on a full pipe; the exit status
        // is not checked.
        p.waitFor();
        return out;
    }

    static String firstMatch(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Returns only group 1 of the first match and fails loudly when there is none.
        if (!m.find()) throw new IllegalStateException("not found: " + regex);
        return m.group(1);
    }

    static void deleteTree(Path p) throws IOException {
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their folders, because Files.delete fails on a
            // folder that is not empty.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
