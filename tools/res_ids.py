#!/usr/bin/env python3
"""Gives each resource in src/main/res the id that the first commit's R.java holds.

Writes OUT/values/public.xml (a <public> entry for every resource present in src/main/res) and
OUT/values/ids.xml (every id of R.java declared), for aapt's second -S folder with --auto-add-overlay.
Usage: res_ids.py R.java RES_DIR OUT_DIR
"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res, out = sys.argv[1:4]
ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (0x[0-9a-fA-F]+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = m.group(2)

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
              "string-array": "array", "integer-array": "array", "array": "array", "bool": "bool",
              "integer": "integer", "plurals": "plurals"}
present = {}
for d, _, files in os.walk(res):
    folder = os.path.basename(d).split("-")[0]
    for f in files:
        if folder != "values":
            present[(folder, f.split(".")[0])] = f.split(".")[0]
            continue
        for el in ET.parse(os.path.join(d, f)).getroot().iter():
            name = el.get("name")
            if not name or ":" in name:
                continue
            if el.tag == "item" and el.get("type"):
                present[(el.get("type"), name.replace(".", "_"))] = name
            elif el.tag in VALUE_TAGS:
                present[(VALUE_TAGS[el.tag], name.replace(".", "_"))] = name

os.makedirs(os.path.join(out, "values"), exist_ok=True)
with open(os.path.join(out, "values", "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (k, n) in sorted(ids):
        if k == "id":
            f.write('  <item type="id" name="%s"/>\n' % n)
    f.write("</resources>\n")
with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (k, n), value in sorted(ids.items()):
        if k == "id" or (k, n) in present:
            f.write('  <public type="%s" name="%s" id="%s"/>\n' % (k, present.get((k, n), n), value))
    f.write("</resources>\n")
