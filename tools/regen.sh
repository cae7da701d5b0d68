#!/bin/bash
# Grows the build (run from the repo root after adding classes): drops the generated plain resources (marked by
# their first comment line; PNGs of the first generation that nobody edited), finds what compiles once resources
# exist (fake R), writes the plainest resources for those files, compiles with the real R, then rewrites the
# pom's <excludes> and README's list of left-out files from what compiles.
set -e
# R and the class path first, while the resources that hand-written layouts name still stand.
python3 tools/fixpoint.py | tail -1
GEN=b97571e
for f in $(git diff-tree --no-commit-id --name-only --diff-filter=A -r $GEN -- src/main/res); do
  if [ -f "$f" ] && git diff --quiet $GEN -- "$f" 2>/dev/null; then rm -f "$f"; fi
done
grep -rlE '<!-- (plain resources for the names the built code uses|plain layout: the views the code looks up|plain animation) -->' src/main/res | xargs -r rm -f
python3 tools/fixpoint.py --no-gen --fake-r | tail -1
python3 tools/genres.py target/fixpoint/compiling-fake.txt > /dev/null
python3 tools/fixpoint.py | tail -1
python3 tools/mkexcl.py target/fixpoint/compiling.txt
python3 tools/whyexcl.py
