/*
 * Unpacks each AAR in sorted name order into workDir, copies its jar classes into classesDir and
 * its assets into one shared assets folder, and rewrites its res folder with fixRes. Then one aapt
 * run takes the app's res first and the libraries after it, writing the app's R.java under genDir,
 * the packaged resources and a merged R.txt. main indexes that R.txt by type and name, and writeR
 * uses the index to give each library package an R carrying the merged ids. A file that a later
 * archive copies to the same path replaces the earlier one.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by the pom: unpacks the library AARs that Maven fetched, puts their classes on
 * the class path, merges the app's resources and their assets with theirs through Debian's aapt, and writes an R
 * class for the app and one for each library package.
 *
 * java tools/AndroidRes.java aarDir manifest appRes workDir classesDir genDir resourcesApk
 */
public class AndroidRes {
    /** aapt takes the first definition it meets, so these libraries go right after the app. */
    private static final List<String> FIRST = List.of("material", "appcompat", "cardview", "core");
    /**
     * Captures the API level of a folder qualifier at the end of the name, as in "values-v31"
     * giving 31 or "drawable-anydpi-v24" giving 24.
     */
    private static final Pattern VERSION_DIR = Pattern.compile(".*-v(\\d+)$");

    public static void main(String[] args) throws Exception {
        Path aarDir = Paths.get(args[0]), manifest = Paths.get(args[1]), appRes = Paths.get(args[2]);
        Path work = Paths.get(args[3]), classes = Paths.get(args[4]), gen = Paths.get(args[5]);
        Path apk = Paths.get(args[6]);
        Files.createDirectories(work);
        Files.createDirectories(classes);

        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorting fixes the unpack order, and with it which archive wins when two copy the
            // same class or asset path.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Path assets = work.resolve("assets");
        // Keyed by the archive name without ".aar", such as "appcompat-1.1.0"; LinkedHashMap keeps
        // the sorted archive order for the sort below.
        Map<String, Path> libRes = new LinkedHashMap<>();
        // Keyed by package, since several archives may share one package and their R.txt files
        // then feed a single R.
        Map<String, List<Path>> libSymbols = new LinkedHashMap<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve(name);
            unzip(aar, dir);
            unpackClasses(dir, classes);
            copyTree(dir.resolve("assets"), assets);
            // Null when the archive has no manifest or no package attribute; such an archive still
            // adds its resources but gets no R of its own.
            String pkg = packageOf(dir.resolve("AndroidManifest.xml"));
            if (Files.isDirectory(dir.resolve("res"))) {
                Path fixed = dir.resolve("res-fixed");
                fixRes(dir.resolve("res"), fixed);
                libRes.put(name, fixed);
            }
            if (Files.exists(dir.resolve("R.txt")) && pkg != null) {
                libSymbols.computeIfAbsent(pkg, k -> new ArrayList<>()).add(dir.resolve("R.txt"));
            }
        }

        // With several -S folders, --auto-add-overlay lets a later folder add resources the
        // earlier ones lack; -m places R.java in package folders under -J.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-S", appRes.toString()));
        List<String> ordered = new ArrayList<>(libRes.keySet());
        // Sort key is the index of the first FIRST prefix the name has, else FIRST.size(), and
        // List.sort is stable, so others stay alphabetical: cardview-1.0.0, lifecycle-x,
        // material-1.2.0 become material (0), cardview (2), lifecycle (4).
        ordered.sort(Comparator.comparingInt(n -> {
            for (int i = 0; i < FIRST.size(); i++) if (n.startsWith(FIRST.get(i) + "-")) return i;
            return FIRST.size();
        }));
        for (String n : ordered) {
            cmd.add("-S");
            cmd.add(libRes.get(n).toString());
        }
        Path symbols = work.resolve("symbols");
        Files.createDirectories(symbols);
        Files.createDirectories(gen);
        // The assets folder exists only when some archive had assets, since copyTree creates
        // nothing for a missing source.
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        // The framework apk supplies the android: resources the app and libraries refer to; aapt
        // writes its R.txt into the symbols folder.
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.toString(),
                "-F", apk.toString(), "--output-text-symbols", symbols.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path merged = symbols.resolve("R.txt");
        Map<String, String> all = new HashMap<>();
        // Lines look like "int drawable icon 0x7f070001" or "int[] styleable ActionBar {
        // 0x7f030031, 0x7f030032 }"; the limit of 4 keeps the whole array value in one field.
        for (String line : Files.readAllLines(merged)) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) all.put(f[1] + " " + f[2], line);
        }
        String appPackage = packageOf(manifest);
        for (Map.Entry<String, List<Path>> e : libSymbols.entrySet()) {
            // The app's own R was already written by aapt through -J, so its package is skipped
            // rather than overwritten.
            if (!e.getKey().equals(appPackage)) writeR(e.getKey(), e.getValue(), all, gen);
        }
    }

    private static String packageOf(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package attribute anywhere in the text.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    private static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path leads out of dir, such as "../x", is not written.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // ZipInputStream ends the stream at the end of the current entry, so the copy
                    // takes only that entry's bytes.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        // Files.walk visits a folder before its contents, so each folder is created before files
        // are copied into it.
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                Path out = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(out);
                else Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void unpackClasses(Path dir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(j -> j.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    String n = e.getName();
                    // Jar folders, META-INF entries and module-info are left out, so only plain
                    // class files land in one shared tree.
                    if (e.isDirectory() || !n.endsWith(".class") || n.startsWith("META-INF/")
                            || n.endsWith("module-info.class")) continue;
                    Path out = classes.resolve(n);
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Rewrites a library's resources into the forms that this aapt and API 29 accept. */
    private static void fixRes(Path res, Path out) throws IOException {
        Files.createDirectories(out);
        Map<String, String> macros = new HashMap<>();
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
        // First pass gathers macros from every values folder so that a macro is resolved in any
        // file; a later folder's macro of the same name replaces an earlier one.
        for (Path d : dirs) {
            if (!d.getFileName().toString().startsWith("values")) continue;
            try (Stream<Path> s = Files.list(d)) {
                for (Path f : (Iterable<Path>) s::iterator) {
                    Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(f));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                }
            }
        }
        for (Path d : dirs) {
            String dn = d.getFileName().toString();
            Matcher v = VERSION_DIR.matcher(dn);
            // Folders for API 30 and up are dropped: "values-v31" is skipped, "values-v21" and
            // unversioned folders are kept.
            if (v.matches() && Integer.parseInt(v.group(1)) > 29) continue;
            Path od = out.resolve(dn);
            Files.createDirectories(od);
            try (Stream<Path> s = Files.list(d)) {
                for (Path f : (Iterable<Path>) s::iterator) {
                    Path of = od.resolve(f.getFileName().toString());
                    // Non-XML files such as PNGs are copied unchanged.
                    if (!f.toString().endsWith(".xml")) {
                        Files.copy(f, of, StandardCopyOption.REPLACE_EXISTING);
                        continue;
                    }
                    String t = Files.readString(f, StandardCharsets.UTF_8);
                    // Replaces a macro used as element text ("@macro/m<") or as a whole attribute
                    // value ("\"@macro/m\"") with its trimmed text.
                    for (Map.Entry<String, String> m : macros.entrySet()) {
                        t = t.replace("@macro/" + m.getKey() + "<", m.getValue() + "<")
                                .replace("\"@macro/" + m.getKey() + "\"", "\"" + m.getValue() + "\"");
                    }
                    t = t.replaceAll("(?s)<macro name=\"[^\"]+\">[^<]*</macro>", "");
                    t = t.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                    if (dn.startsWith("values")) {
                        // A redeclared android: attribute loses its format in either attribute
                        // order, so <attr name="android:textColor" format="color"/> becomes <attr
                        // name="android:textColor"/>.
                        t = t.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                                .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                        // Both the self-closing and the empty-pair form of an id declaration
                        // become an id item.
                        t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        t = t.replaceAll("<id name=\"([^\"]+)\"\\s*></id>", "<item type=\"id\" name=\"$1\"/>");
                        // A bare android:lStar declaration becomes a local float attribute named
                        // android_lStar, and style items setting android:lStar are removed.
                        t = t.replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                        t = t.replaceAll("(?s)<item name=\"android:lStar\">[^<]*</item>", "");
                        // A percent dimen becomes a fraction item: <dimen name="x">50%</dimen>
                        // turns into <item type="dimen" format="fraction" name="x">50%</item>.
                        t = t.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%)</dimen>",
                                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                    } else {
                        // Outside values folders each "@id/" reference becomes "@+id/", so the id
                        // is declared where it is used, as in layout_below="@id/title".
                        t = t.replace("\"@id/", "\"@+id/");
                    }
                    Files.writeString(of, t, StandardCharsets.UTF_8);
                }
            }
        }
    }

    /** Writes a library's R with the merged ids, limited to the symbols that library declares. */
    private static void writeR(String pkg, List<Path> own, Map<String, String> all, Path gen) throws IOException {
        // TreeMap emits the nested classes sorted by type name; seen keeps one field per type and
        // name when several R.txt files of a package list the same symbol.
        Map<String, StringBuilder> types = new TreeMap<>();
        Set<String> seen = new HashSet<>();
        List<String> lines = new ArrayList<>();
        for (Path r : own) lines.addAll(Files.readAllLines(r));
        for (String line : lines) {
            String[] f = line.split(" ", 4);
            if (f.length < 3) continue;
            String merged = all.get(f[1] + " " + f[2]);
            // A symbol missing from the merged R.txt gets no field.
            if (merged == null || !seen.add(f[1] + " " + f[2])) continue;
            String[] m = merged.split(" ", 4);
            // Type word and value come from the merged line, and "{" becomes "new int[] {", so
            // "int[] styleable ActionBar { 0x7f030031 }" yields "public static int[] ActionBar =
            // new int[] { 0x7f030031 };".
            String value = m[3].replace("{", "new int[] {");
            types.computeIfAbsent(m[1], k -> new StringBuilder())
                    .append("    public static ").append(m[0]).append(' ').append(m[2]).append(" = ")
                    .append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        src.append("}\n");
        // Package "androidx.appcompat" gives genDir/androidx/appcompat/R.java.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src.toString());
    }
}
