#!/usr/bin/env python3
"""Unzips the classes.jar of every AAR in a folder into the class output folder.
Usage: unpack_aars.py aars/ target/classes"""
import io, os, sys, zipfile

src, dest = sys.argv[1:3]
for name in sorted(os.listdir(src)):
    if name.endswith(".aar"):
        with zipfile.ZipFile(os.path.join(src, name)) as aar:
            if "classes.jar" in aar.namelist():
                with zipfile.ZipFile(io.BytesIO(aar.read("classes.jar"))) as jar:
                    jar.extractall(dest)
