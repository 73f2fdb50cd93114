#!/usr/bin/env python3
"""placeholder-png.py OUT.png SIZE SHAPE(rect|circle|round) RRGGBB : one solid shape on a transparent square."""
import sys, zlib, struct
out, size, shape, col = sys.argv[1], int(sys.argv[2]), sys.argv[3], sys.argv[4]
r, g, b = int(col[0:2], 16), int(col[2:4], 16), int(col[4:6], 16)
w = h = size
rows = []
c = (size - 1) / 2.0
for y in range(h):
    row = bytearray([0])
    for x in range(w):
        if shape == 'circle':
            inside = (x - c) ** 2 + (y - c) ** 2 <= (size / 2.0) ** 2
        elif shape == 'round':
            rad = size / 5.0
            dx = max(rad - x, 0, x - (w - 1 - rad)); dy = max(rad - y, 0, y - (h - 1 - rad))
            inside = dx * dx + dy * dy <= rad * rad
        else:
            inside = True
        row += bytes([r, g, b, 255 if inside else 0])
    rows.append(bytes(row))
def chunk(t, d):
    return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b'')
open(out, 'wb').write(data)
