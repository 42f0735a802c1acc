#!/usr/bin/env python3
"""Writes the game's placeholder resources under src/main/resources/res/.

Every image is a plain single-colour palette PNG sized to cover the rects that its tables cut
from it; data/actor and data/effect hold the tables that Actor.loadActorData and
EffectSprite.loadData read, in their order and types; the sounds are silent WAV files.
Run it from the project's root: python3 tools/make_resources.py
"""
import os
import struct
import zlib

RES = os.path.join("src", "main", "resources", "res")


def png(path, w, h, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = b"".join(b"\0" + b"\0" * w for _ in range(h))
    data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
            + chunk(b"PLTE", struct.pack(">BBB", rgb >> 16, (rgb >> 8) & 255, rgb & 255))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))
    write(path, data)


def wav(path):
    samples = b"\x80" * 800  # 0.1 s of silence, 8 kHz 8-bit mono
    data = (b"RIFF" + struct.pack("<I", 36 + len(samples)) + b"WAVEfmt "
            + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8) + b"data"
            + struct.pack("<I", len(samples)) + samples)
    write(path, data)


def write(path, data):
    full = os.path.join(RES, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as f:
        f.write(data)


def ints(values):
    return struct.pack(">I", len(values)) + b"".join(struct.pack(">i", v) for v in values)


def shorts(values):
    return struct.pack(">I", len(values)) + b"".join(struct.pack(">h", v) for v in values)


def table(rows, leaf):
    """An array of rows, each written by leaf, behind its int length."""
    return struct.pack(">I", len(rows)) + b"".join(leaf(r) for r in rows)


def images():
    # map folders: mid layers 0-2, ground, and the layers of each folder's loader
    mids = {0: 1}
    for d in range(6):
        for i in range(mids.get(d, 3)):
            png("map/%d/%d.png" % (d, i), 400 if d == 0 else 240, 120, 0x2f5f2f + 0x101010 * i)
        png("map/%d/ground.png" % d, 240, 220, 0x6b4a2b)
    for d in (0, 4, 5):
        png("map/%d/far0.png" % d, 240, 100, 0x5a8ac8)
    png("map/0/tent.png", 80, 60, 0xc8b48c)
    png("map/1/back0.png", 240, 100, 0x4a7ab8)
    png("map/1/back1.png", 240, 100, 0x4a72b0)
    png("map/3/close.png", 240, 30, 0x1f3f1f)
    for i in range(3):
        png("map/4/cloud%d.png" % i, 40, 15, 0xf0f0f0)
    for i in range(2):
        png("map/5/fire%d.png" % i, 20, 60, 0xf08020)  # three frames stacked
    for a in range(13):
        if a != 6:  # actor 6 is A12 recoloured
            size = 80 if a in (3, 9, 12) else 50
            png("actor/A%d.png" % a, size, size, 0x202020 if a == 12 else ACTOR_COLOURS[a])
    goods = [(16, 16, 0xe03030), (15, 13, 0xe06060), (14, 14, 0x30e060), (16, 16, 0xf0f0f0),
             (42, 42, 0xf0d020), (25, 24, 0xe08080)]
    for i, (w, h, c) in enumerate(goods):
        png("goods/%d.png" % i, w, h, c)
    for i in range(5):
        png("effects/%d.png" % i, 24, 24, [0xffffff, 0xffe060, 0xff8040, 0x80c0ff, 0xffff80][i])
    for i, (w, h) in enumerate([(11, 65), (196, 40), (47, 92), (96, 26)]):
        png("trap/T%d.png" % i, w, h, [0xc0c0c0, 0x808080, 0x906030, 0xa07040][i])
    for i, (w, h) in enumerate([(24, 42), (79, 49), (29, 33), (39, 47)]):
        png("npc/N%d.png" % i, w, h, [0x3050c0, 0xc09030, 0x30a050, 0x8030c0][i])
    for i, (w, h) in enumerate([(34, 257), (39, 34), (28, 6), (196, 40), (57, 32), (155, 105), (13, 55)]):
        png("bullet/B%d.png" % i, w, h, [0x80e0ff, 0xd0d0d0, 0xd0d0d0, 0x808080, 0xff6020, 0xff9040, 0xffff60][i])
    for i, (w, h) in enumerate([(96, 32), (120, 40), (288, 48), (420, 40), (96, 32)]):
        png("animal/A%d.png" % i, w, h, [0x404040, 0xa0a0a0, 0x8a6a4a, 0xd07020, 0xf0a0b0][i])
    png("ui/dialog0.png", 160, 32, 0x806040)  # five portraits, one per speaker digit
    png("ui/dialog1.png", 8, 8, 0xffffff)
    png("ui/dialog2.png", 8, 8, 0xf0f0f0)
    png("ui/dialog3.png", 100, 36, 0xf0f0f0)
    for i in range(10):
        png("ui/num%d.png" % i, 70, 8, [0xffffff, 0xf8e109, 0xff4040, 0x40ff40, 0x4080ff,
                                         0xff80ff, 0x80ffff, 0xffa040, 0xa0a0a0, 0xffe0a0][i])
    wav("sound/music.wav")
    wav("sound/hit1.wav")
    wav("sound/hit2.wav")


ACTOR_COLOURS = [0x3060e0, 0x70a040, 0x4f8f3f, 0x6a5a4a, 0x7a9a3a, 0x8a7a5a, 0, 0x507050,
                 0x6a4a8a, 0x3a8a3a, 0x7a7a7a, 0x9a5aaa, 0x202020]

# frame sequences per state, of the part frames 0 (standing), 1 (striking), 2 (lying)
SEQUENCES = [[0] * 4, [0] * 4, [0], [0] * 6, [2], [2] * 8 + [0] * 2,
             [0, 1, 1, 0, 0, 0], [0, 1, 1, 0, 0, 0], [0, 1, 1, 0, 0, 0], [0, 1, 1, 1, 0, 0, 0, 0],
             [0] * 4, [1] * 6, [0] * 12, [1] * 12,
             [0, 1, 1, 0, 0, 0], [0, 1, 1, 0, 0, 0], [0, 1, 1, 1, 0, 0, 0, 0],
             [0, 1, 1, 1, 1, 1, 1, 1, 0, 0], [1] * 12,
             [0], [0], [2], [0], [0], [0], [0], [0], [0] * 4, [0] * 4, [0, 1, 1, 1, 0, 0]]
# the states that strike: state -> (hit frames, attack row), in action order
ACTIONS = [(6, [1], 0), (7, [1], 1), (8, [1], 2), (9, [1], 3), (11, [1], 1), (13, [2], 0),
           (14, [1], 4), (15, [1], 4), (16, [1], 5), (17, [2, 4, 6], 6), (18, [9], 6)]
# attack rows: damage, class (0 stagger, 1 knock down), hit effect kind, knock-down kind
PLAYER_ATTACKS = [[8, 0, 0, 0], [10, 0, 1, 0], [12, 0, 2, 0], [16, 1, 3, 0], [14, 0, 2, 0],
                  [22, 1, 3, 0], [20, 1, 1, 1]]
ENEMY_DAMAGE = [0, 5, 6, 9, 7, 8, 10, 8, 8, 12, 14, 8, 16]
SIZES = [(20, 50), (20, 50), (20, 50), (80, 50), (20, 50), (20, 50), (80, 50), (20, 50), (20, 50),
         (80, 50), (20, 50), (20, 50), (80, 50)]


def actor_data():
    frames, parts, extra, delays, hits, attacks, stats, actions, images_of = [], [], [], [], [], [], [], [], []
    for a, (w, h) in enumerate(SIZES):
        image = 12 if a == 6 else a
        frames.append([[0, 0, w, h], [0, 0, 16, 6], [0, 0, h, w]])
        parts.append([[image, 1, -(w // 2), -h],
                      [image, 1, -(w // 2), -h, image, 2, w // 2, -(2 * h) // 3],
                      [image, 3, -(h // 2), -w]])
        extra.append(SEQUENCES)
        rows = []
        for state, strikes, attack in ACTIONS:
            row = [-1] * len(SEQUENCES[state])
            for f in strikes:
                row[f] = attack if a == 0 else 0
            rows.append(row)
        delays.append(rows)
        if a == 0:
            hits.append([[6, -40, 30, 30]] * 4 + [[6, -40, 30, 30], [0, -30, 30, 30]] + [[6, -40, 34, 30]] * 3
                        + [[-20, -60, 70, 60], [-10, -50, 50, 50]])
            attacks.append(PLAYER_ATTACKS)
        else:
            hits.append([[w // 2 - 4, -40, 28, 30]] * len(ACTIONS))
            attacks.append([[ENEMY_DAMAGE[a], 0, 0, 0]])
        stats.append(list(range(30)))
        act = [-1] * 30
        for i, (state, _, _) in enumerate(ACTIONS):
            act[state] = i
        actions.append(act)
        images_of.append([-1] if a == 6 else [a])
    data = table(frames, lambda s: table(s, shorts))
    data += table(parts, lambda s: table(s, shorts))
    data += table(extra, lambda s: table(s, shorts))
    data += table(delays, lambda s: table(s, ints))
    data += table(hits, lambda s: table(s, ints))
    data += table(attacks, lambda s: table(s, ints))
    data += table(stats, ints)
    data += table(actions, ints)
    data += ints(list(range(13)))
    data += table(images_of, ints)
    data += table([[12, 0]], ints)  # recoloured slot 0: A12 through colour rows 0 and 1
    data += table([[0x202020], [0xc02020]], ints)
    write("data/actor", data)


def effect_data():
    counts = [6, 5, 7, 5, 8]
    data = table([[[0, 0, 24, 24]] for _ in counts], lambda s: table(s, shorts))
    data += table([[[k, 1, -12, -12]] for k in range(5)], lambda s: table(s, shorts))
    data += table([[[0] * n] for n in counts], lambda s: table(s, shorts))
    write("data/effect", data)


if __name__ == "__main__":
    images()
    actor_data()
    effect_data()
