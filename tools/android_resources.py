#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin
copied to target/aar, puts their classes in target/classes, makes aapt 1 accept their resources,
and runs Debian's aapt once to make R for the app and every library, plus target/resources.ap_
and the test_config.properties through which Robolectric finds them."""
import fcntl, glob, os, re, shutil, subprocess, sys, zipfile

base, package = sys.argv[1], sys.argv[2]
target = os.path.join(base, "target")
os.makedirs(target, exist_ok=True)
lock = open(os.path.join(target, ".android_resources.lock"), "w")
fcntl.flock(lock, fcntl.LOCK_EX)  # one run at a time
unpacked = os.path.join(target, "aar-unpacked")
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)


def patch_values(path):
    """aapt 1 rejects <id name=".."/>, android:lStar and <macro>: rewrite what it can't read."""
    with open(path, encoding="utf-8") as f:
        text = f.read()
    macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    new = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', "", text)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item format="fraction" name="\1" type="dimen">\2</item>', new)
    new = re.sub(r"<id name=", '<item type="id" name=', new)
    new = "\n".join(l for l in new.split("\n") if "android:lStar" not in l)
    new = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe_attrs, new, flags=re.S)
    if os.sep + "layout" in path:  # aapt 1 wants an id made before it is named
        new = new.replace('"@id/', '"@+id/')
    return new, macros


def dedupe_attrs(block):
    seen, lines = set(), []
    for line in block.group(0).split("\n"):
        m = re.match(r'\s*<attr name="([^"]+)"\s*/>', line)
        if m and m.group(1) in seen:
            continue
        if m:
            seen.add(m.group(1))
        lines.append(line)
    return "\n".join(lines)


res_dirs, packages = [], []
all_macros = {}
for aar in sorted(glob.glob(os.path.join(target, "aar", "*.aar"))):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    stamp = os.path.join(out, ".done")
    if not os.path.exists(stamp):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for m in z.namelist():
                        if not m.startswith("META-INF/") or m.startswith("META-INF/services/"):
                            z.extract(m, classes)
        for d in glob.glob(os.path.join(out, "res", "*-v*")):  # newer than framework-res (API 29)
            m = re.search(r"-v(\d+)$", d)
            if m and int(m.group(1)) > 29:
                shutil.rmtree(d)
        for xml in glob.glob(os.path.join(out, "res", "**", "*.xml"), recursive=True):
            new, macros = patch_values(xml)
            all_macros.update(macros)
            with open(xml, "w", encoding="utf-8") as f:
                f.write(new)
        open(stamp, "w").close()
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    pkg = re.search(r'package="([^"]+)"', manifest).group(1)
    if os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
        res_dirs.append(os.path.join(out, "res"))
        packages.append(pkg)

if all_macros:  # references to a macro take its value
    for d in res_dirs:
        for xml in glob.glob(os.path.join(d, "**", "*.xml"), recursive=True):
            text = open(xml, encoding="utf-8").read()
            if "@macro/" in text:
                text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: all_macros.get(m.group(1), m.group(0)), text)
                open(xml, "w", encoding="utf-8").write(text)

gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
       "-S", os.path.join(base, "src", "main", "res")]
for d in res_dirs:
    cmd += ["-S", d]
cmd += ["--extra-packages", ":".join(sorted(set(packages) - {package})),
        "-I", "/usr/share/android-framework-res/framework-res.apk",
        "-J", gen, "-F", os.path.join(target, "resources.ap_")]
subprocess.run(cmd, check=True)

# android:lStar (API 31) was dropped above; AndroidX still reads its styleable index, which is
# the index of its own lStar attr in the same styleable.
for r in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
    text = open(r, encoding="utf-8").read()
    m = re.search(r"public static final int ColorStateListItem_lStar = (\d+);", text)
    if m and "ColorStateListItem_android_lStar" not in text:
        text = text.replace(m.group(0), m.group(0) + "\n        public static final int ColorStateListItem_android_lStar = %s;" % m.group(1))
        open(r, "w", encoding="utf-8").write(text)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\n" % os.path.join(base, "src", "main", "AndroidManifest.xml"))
    f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
    f.write("android_custom_package=%s\n" % package)
