#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the committed R.java: every resource that
src/main/res holds (and every view id that a layout or the Java code names) is pinned to the id
that R.java gives it, so that aapt builds the resource package with R.java's numbering.
Run it after adding or removing a resource."""
import glob, os, re

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(BASE, "src/main/res")
JAVA = os.path.join(BASE, "src/main/java")
R = open(os.path.join(JAVA, "com/calnerix/watermelonraised/R.java"), encoding="utf-8").read()

ids = {}
for kind, body in re.findall(r"class (\w+) \{(.*?)\n    \}", R, re.S):
    if kind != "styleable":
        ids[kind] = dict(re.findall(r"int (\w+) = (\d+);", body))

present = {k: set() for k in ids}
for path in glob.glob(os.path.join(RES, "*", "*")):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    name = os.path.basename(path).split(".")[0]
    if folder in present and folder != "values":
        present[folder].add(name)
    text = open(path, encoding="utf-8", errors="ignore").read()
    if folder == "values" and os.path.basename(path) not in ("public.xml", "ids.xml"):
        for tag, n in re.findall(r"<(string|color|dimen|style|integer|attr|string-array)\s+name=\"([\w.]+)\"", text):
            kind = {"string-array": "array"}.get(tag, tag)
            present.setdefault(kind, set()).add(n.replace(".", "_"))
    present["id"].update(re.findall(r"@\+id/(\w+)", text))
for path in glob.glob(os.path.join(JAVA, "**", "*.java"), recursive=True):
    present["id"].update(re.findall(r"\bR\.id\.(\w+)", open(path, encoding="utf-8").read()))

public, declared = [], []
for kind in sorted(ids):
    for name, value in sorted(ids[kind].items(), key=lambda e: int(e[1])):
        if name in present.get(kind, ()):
            real = name.replace("_", ".") if kind == "style" and name[0].isupper() and "_" in name else name
            public.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, real, int(value)))
            if kind == "id":
                declared.append('    <item type="id" name="%s"/>' % name)

def write(name, lines):
    with open(os.path.join(RES, "values", name), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by build/pin-ids.py -->\n<resources>\n')
        f.write("\n".join(lines) + "\n</resources>\n")

write("public.xml", public)
write("ids.xml", declared)
