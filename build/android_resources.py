#!/usr/bin/env python3
"""Build step run by pom.xml in generate-sources, in place of the Android Gradle plugin.

android_resources.py AAR_LIST TEST_AAR_LIST  (files written by dependency:build-classpath)

- unpacks each AAR; its classes.jar and libs/*.jar go into target/classes (test-only AARs
  into target/test-classes), so javac, kotlinc and surefire see them;
- runs Debian's aapt (v1) over src/main/res and every AAR's res (copies fixed for aapt v1);
- writes R classes: the app package and com.privitro.multivariate_core get every symbol, each
  library package the symbols of its own R.txt, all with the final values;
- writes target/resources.ap_ and the test_config.properties that Robolectric reads.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src", "main", "res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGES = ["com.app.usage.datamanager", "com.privitro.multivariate_core"]


def read_list(path):
    with open(path) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack(aar, classes_dir):
    # the last part of the group keeps apart artifacts of the same name and version
    group = os.path.basename(os.path.dirname(os.path.dirname(os.path.dirname(aar))))
    name = group + "." + os.path.basename(aar)[:-len(".aar")]
    dest = os.path.join(TARGET, "aars", name)
    if not os.path.isdir(dest):
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
    jars = [os.path.join(dest, "classes.jar")]
    libs = os.path.join(dest, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if not entry.startswith("META-INF/MANIFEST") and not entry.endswith("/"):
                        z.extract(entry, classes_dir)
    return dest


def fixed_res(dest):
    """A copy of the AAR's res that aapt v1 reads; returns it and the ids its files use."""
    src = os.path.join(dest, "res")
    out = os.path.join(dest, "res-aapt1")
    ids = set()
    if not os.path.isdir(src):
        return None, ids
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    for folder, _, files in os.walk(src):
        for f in files:
            path = os.path.join(folder, f)
            to = os.path.join(out, os.path.relpath(path, src))
            os.makedirs(os.path.dirname(to), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copyfile(path, to)
                continue
            text = open(path, encoding="utf-8").read()
            ids.update(re.findall(r'@\+?id/([A-Za-z0-9_.]+)', text))
            if os.path.basename(folder).startswith("values"):
                text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r'<attr \1', text)
                text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
            open(to, "w", encoding="utf-8").write(text)
    return out, ids


def parse_r_txt(path):
    """[(type, name, kind, value)] in file order; kind is 'int' or 'int[]'."""
    rows = []
    for line in open(path):
        m = re.match(r'(int\[\]|int) (\w+) (\w+) (.*)', line.strip())
        if m:
            rows.append((m.group(2), m.group(3), m.group(1), m.group(4)))
    return rows


def write_r(package, rows, out_dir):
    by_type = {}
    for t, name, kind, value in rows:
        by_type.setdefault(t, []).append((name, kind, value))
    lines = ["package %s;" % package, "", "public final class R {"]
    for t in sorted(by_type):
        lines.append("    public static final class %s {" % t)
        for name, kind, value in by_type[t]:
            if kind == "int[]":
                lines.append("        public static final int[] %s = %s;" % (name, value))
            else:
                lines.append("        public static final int %s = %s;" % (name, value))
        lines.append("    }")
    lines.append("}")
    path = os.path.join(out_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("\n".join(lines) + "\n")


def main():
    aars = read_list(sys.argv[1])
    test_aars = [a for a in read_list(sys.argv[2]) if a not in aars]
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    libraries = []  # (package, unpacked dir)
    res_dirs = []
    ids = set()
    for aar in aars:
        dest = unpack(aar, classes)
        res, found = fixed_res(dest)
        ids |= found
        if res:
            res_dirs.append(res)
        m = re.search(r'package="([^"]+)"', open(os.path.join(dest, "AndroidManifest.xml")).read())
        libraries.append((m.group(1), dest))
    for aar in test_aars:
        unpack(aar, test_classes)

    # Ids that library layouts use before they declare them
    ids_res = os.path.join(TARGET, "aapt-ids", "res", "values")
    os.makedirs(ids_res, exist_ok=True)
    with open(os.path.join(ids_res, "ids.xml"), "w") as f:
        f.write("<resources>\n%s</resources>\n" % "".join(
            '    <item type="id" name="%s"/>\n' % i for i in sorted(ids)))

    raw = os.path.join(TARGET, "aapt-r")
    shutil.rmtree(raw, ignore_errors=True)
    os.makedirs(raw)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
               "-S", APP_RES]
    for res in res_dirs + [os.path.dirname(ids_res)]:
        command += ["-S", res]
    command += ["-J", raw, "--output-text-symbols", raw, "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(command, check=True)

    merged = parse_r_txt(os.path.join(raw, "R.txt"))
    values = {(t, name): (kind, value) for t, name, kind, value in merged}
    generated = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(generated, ignore_errors=True)
    for package in APP_PACKAGES:
        write_r(package, merged, generated)
    symbols = {}
    for package, dest in libraries:
        r_txt = os.path.join(dest, "R.txt")
        if package in APP_PACKAGES or not os.path.exists(r_txt):
            continue
        for t, name, _, _ in parse_r_txt(r_txt):
            if (t, name) in values:
                symbols.setdefault(package, {})[(t, name)] = values[(t, name)]
    for package, rows in symbols.items():
        write_r(package, [(t, n, k, v) for (t, n), (k, v) in rows.items()], generated)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
            MANIFEST, os.path.join(TARGET, "resources.ap_"), APP_PACKAGES[0]))


if __name__ == "__main__":
    main()
