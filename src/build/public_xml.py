#!/usr/bin/env python3
"""Writes a public.xml that keeps the first commit's resource ids (R.java) for every
resource that res/ defines, and declares every id that R.java names.
Usage: public_xml.py R.java res/ out/public.xml"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res_dir, out = sys.argv[1:4]
table = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
    if m and kind != "styleable":
        table[(kind, m.group(1))] = int(m.group(2), 0)

defined = set()
VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
               "string-array": "array", "integer-array": "array", "array": "array",
               "attr": "attr", "bool": "bool", "integer": "integer", "drawable": "drawable",
               "plurals": "plurals"}
if os.path.isdir(res_dir):
    for sub in sorted(os.listdir(res_dir)):
        base = sub.split("-")[0]
        folder = os.path.join(res_dir, sub)
        if base != "values":
            for f in os.listdir(folder):
                defined.add((base, f.split(".")[0]))
            continue
        for f in os.listdir(folder):
            if not f.endswith(".xml"):
                continue
            for el in ET.parse(os.path.join(folder, f)).getroot().iter():
                name = el.get("name")
                if not name:
                    continue
                t = el.get("type") if el.tag == "item" else VALUE_TYPES.get(el.tag)
                if t:
                    defined.add((t, name))

lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for (kind, name), value in sorted(table.items(), key=lambda kv: kv[1]):
    if kind == "id":
        lines.append('    <item type="id" name="%s"/>' % name)
for (kind, name), value in sorted(table.items(), key=lambda kv: kv[1]):
    res_names = [n for (k, n) in defined if k == kind and n.replace(".", "_") == name]
    if kind == "id" or res_names:
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>'
                     % (kind, res_names[0] if res_names else name, value))
lines.append("</resources>")
with open(out, "w", encoding="utf-8") as fh:
    fh.write("\n".join(lines) + "\n")
