#!/usr/bin/env python3
"""Android resource step of the Maven build (there is no Android Gradle plugin here).

Usage: android_resources.py FRAMEWORK_RES_APK BUILD_DIR

1. Unpacks the AARs that maven-dependency-plugin copied to BUILD_DIR/aars: their classes go to
   BUILD_DIR/classes, their res to BUILD_DIR/aar/<name>/res, rewritten where aapt 1 rejects them.
2. Links src/main/res and the AARs' res with Debian's aapt into BUILD_DIR/resources.ap_ and
   writes the app's R (inner classes left open) plus one R per AAR package that extends it.
3. Writes Robolectric's com/android/tools/test_config.properties into BUILD_DIR/test-classes.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

APP_PACKAGE = "com.selnerel.Beatmysquad"
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))

VALUE_FIXES = [
    (re.compile(r"<id name="), "<item type=\"id\" name="),
    (re.compile(r"<attr format=\"[^\"]*\" name=\"android:"), "<attr name=\"android:"),
]
LAYOUT_FIXES = [(re.compile(r"=\"@id/"), "=\"@+id/")]


def rewrite(folder, fixes):
    for name in os.listdir(folder):
        path = os.path.join(folder, name)
        with open(path, encoding="utf-8") as f:
            text = f.read()
        fixed = text
        for pattern, replacement in fixes:
            fixed = pattern.sub(replacement, fixed)
        if fixed != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(fixed)


def unpack(aar, out, classes):
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
    res = os.path.join(out, "res")
    if os.path.isdir(res):
        for sub in os.listdir(res):
            if sub.startswith("values"):
                rewrite(os.path.join(res, sub), VALUE_FIXES)
            elif sub.startswith("layout"):
                rewrite(os.path.join(res, sub), LAYOUT_FIXES)


def manifest_package(folder):
    path = os.path.join(folder, "AndroidManifest.xml")
    if not os.path.exists(path):
        return None
    with open(path, encoding="utf-8") as f:
        found = re.search(r"package=\"([^\"]+)\"", f.read())
    return found.group(1) if found else None


def main():
    framework, build = sys.argv[1], os.path.abspath(sys.argv[2])
    aars, unpacked = os.path.join(build, "aars"), os.path.join(build, "aar")
    classes = os.path.join(build, "classes")
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], set()
    for aar in sorted(os.listdir(aars)):
        out = os.path.join(unpacked, aar[:-len(".aar")])
        if not os.path.exists(os.path.join(out, ".done")):
            shutil.rmtree(out, ignore_errors=True)
            unpack(os.path.join(aars, aar), out, classes)
            open(os.path.join(out, ".done"), "w").close()
        if os.path.isdir(os.path.join(out, "res")):
            res_dirs.append(os.path.join(out, "res"))
        package = manifest_package(out)
        if package and package != APP_PACKAGE:
            packages.add(package)

    gen = os.path.join(build, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
               "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-I", framework,
               "-S", os.path.join(ROOT, "src/main/res")]
    for res in res_dirs:
        command += ["-S", res]
    command += ["--custom-package", APP_PACKAGE, "-J", gen,
                "-F", os.path.join(build, "resources.ap_")]
    subprocess.run(command, check=True)

    r_path = os.path.join(gen, *APP_PACKAGE.split("."), "R.java")
    with open(r_path, encoding="utf-8") as f:
        r_text = f.read().replace("public static final class ", "public static class ")
    with open(r_path, "w", encoding="utf-8") as f:
        f.write(r_text)
    kinds = re.findall(r"public static class (\w+) \{", r_text)
    for package in sorted(packages):
        folder = os.path.join(gen, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        body = "".join("    public static final class %s extends %s.R.%s {}\n" % (k, APP_PACKAGE, k)
                       for k in kinds)
        with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
            f.write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))

    config = os.path.join(build, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src/main/AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(build, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
