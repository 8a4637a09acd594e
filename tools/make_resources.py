#!/usr/bin/env python3
# make_resources.py: writes every game resource (placeholder art, sprite sets, data tables,
# maps, scripts, music) into src/main/resources, in the formats the game reads.
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# palette: index 0 transparent, 1 half-transparent shade, the rest opaque flat colours
PAL = [(0, 0, 0), (0, 0, 0), (255, 255, 255), (48, 48, 56), (128, 128, 128), (192, 192, 192),
       (208, 32, 32), (112, 16, 16), (32, 64, 208), (16, 32, 96), (32, 160, 64), (16, 64, 32),
       (224, 192, 32), (224, 112, 32), (144, 48, 192), (48, 192, 208), (128, 80, 48),
       (224, 128, 176), (128, 160, 255), (192, 160, 112), (160, 224, 64), (208, 48, 160),
       (80, 80, 96), (24, 24, 32)]
(CLR, SHADE, WHITE, DARK, GREY, LIGHT, RED, DRED, BLUE, DBLUE, GREEN, DGREEN, YELLOW, ORANGE,
 PURPLE, CYAN, BROWN, PINK, LBLUE, SAND, LIME, MAGENTA, SLATE, NIGHT) = range(len(PAL))


def write(path, data):
    full = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)
    WRITTEN.append(path)


WRITTEN = []


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


# packed images: indexed PNG chunks without signature, type names and IEND
def image(path, w, h, rects, bg=CLR):
    rows = [bytearray([bg]) * w for _ in range(h)]
    for x, y, rw, rh, c in rects:
        for yy in range(max(y, 0), min(y + rh, h)):
            rows[yy][max(x, 0):min(x + rw, w)] = bytes([c]) * (min(x + rw, w) - max(x, 0))
    chunks = [(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0)),
              (b'PLTE', b''.join(bytes(c) for c in PAL)),
              (b'tRNS', bytes([0, 150])),
              (b'IDAT', zlib.compress(b''.join(b'\0' + bytes(r) for r in rows), 9))]
    assert len(chunks[3][1]) <= 65531, path
    out = struct.pack('>4H', *[len(d) + 4 for _, d in chunks])
    for t, d in chunks:
        out += struct.pack('>I', len(d)) + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    write(path, out)


def box(x, y, w, h, c, t=2):
    return [(x, y, w, t, c), (x, y + h - t, w, t, c), (x, y, t, h, c), (x + w - t, y, t, h, c)]


def strip(path, fw, fh, n, colours, inset=1, per_row=None):
    per_row = per_row or n
    rects = [((i % per_row) * fw + inset, (i // per_row) * fh + inset, fw - 2 * inset, fh - 2 * inset,
              colours[i % len(colours)]) for i in range(n)]
    image(path, fw * per_row, fh * ((n + per_row - 1) // per_row), rects)


# UI and title images
def ui_images():
    image('/ok.bin', 30, 14, [(0, 0, 30, 14, GREEN)])
    image('/cancel.bin', 30, 14, [(0, 0, 30, 14, RED)])
    strip('/system.bin', 36, 17, 4, [SLATE, GREY])
    strip('/outside.bin', 43, 41, 2, [SLATE, DBLUE])
    image('/list_item.bin', 54, 54, [(0, 0, 54, 54, SLATE), (18, 18, 18, 18, NIGHT)])
    strip('/role_name.bin', 16, 9, 2, [LBLUE, PINK], 0)
    strip('/ui_1.bin', 9, 9, 4, [YELLOW, LIGHT, GREEN, RED])
    image('/title.bin', 240, 320, [(0, 120, 240, 80, SLATE), (0, 150, 240, 20, GREY)], NIGHT)
    image('/selector.bin', 77, 27, [(0, 0, 77, 27, DBLUE)] + box(0, 0, 77, 27, LBLUE))
    strip('/leftright.bin', 12, 17, 2, [YELLOW], 2)
    image('/miss.bin', 30, 12, [(0, 0, 30, 12, LIGHT)])
    image('/uplevel.bin', 40, 12, [(0, 0, 40, 12, YELLOW)])
    image('/critical_word.bin', 30, 12, [(0, 0, 30, 12, ORANGE)])
    image('/hit.bin', 40, 16, [(0, 0, 40, 16, ORANGE)])
    image('/hit_white.bin', 40, 16, [(0, 0, 40, 16, WHITE)])
    image('/no_mp.bin', 40, 12, [(0, 0, 40, 12, LBLUE)])
    image('/critical_effect.bin', 40, 40, [(0, 0, 40, 6, RED), (0, 0, 6, 40, RED)])
    strip('/injure.bin', 8, 11, 10, [WHITE])
    strip('/critical.bin', 8, 11, 10, [YELLOW])
    strip('/hp.bin', 7, 9, 12, [LIME])
    strip('/mp.bin', 7, 9, 12, [LBLUE])
    strip('/num_0.bin', 30, 36, 10, [YELLOW], 3)
    strip('/num_0_0.bin', 30, 36, 10, [WHITE], 3)
    strip('/num_2.bin', 7, 11, 12, [LIGHT])
    strip('/num_stone.bin', 6, 7, 12, [LIGHT])
    image('/numframe.bin', 40, 20, box(0, 0, 40, 20, GREY))
    image('/keynum.bin', 10, 10, [(0, 0, 10, 10, GREY)])
    image('/menu.bin', 40, 16, [(0, 0, 40, 16, SLATE)])
    image('/ui_10.bin', 60, 16, [(0, 0, 60, 16, DBLUE)])
    image('/ui_5.bin', 154, 60, [(0, 0, 36, 44, DARK)] + box(0, 0, 36, 44, GREY) + box(36, 4, 112, 42, DARK))
    image('/ui_6.bin', 105, 10, [(0, 0, 105, 6, RED), (0, 6, 105, 4, BLUE)])
    image('/ui_7.bin', 43, 88, box(0, 0, 43, 70, SLATE, 3))
    image('/ui_8.bin', 85, 31, [(0, 0, 85, 31, DARK)] + box(0, 0, 85, 31, GREY))
    image('/ui_9.bin', 50, 16, [(0, 0, 50, 16, BROWN)] + box(0, 0, 50, 16, YELLOW, 1))
    image('/ui_11.bin', 150, 13, [(i * 25 + 1, 1, 23, 11, [RED, BLUE, ORANGE, GREEN, PURPLE, CYAN][i]) for i in range(6)])
    strip('/ui_12.bin', 56, 13, 2, [GREY, SLATE])
    bar = [(0, 0, 107, 23, DARK)]
    image('/ui_13.bin', 107, 46, bar + [(i * 21 + 1, 1, 20, 21, LIGHT) for i in range(4)] +
          [(0, 23, 107, 23, DBLUE)] + [(i * 21 + 1, 24, 20, 21, LBLUE) for i in range(3)])
    image('/ui_14.bin', 154, 23, [(i * 22, 0, 22, 23, SHADE) for i in range(7)])
    strip('/ui_15.bin', 24, 24, 50, [GREY, SLATE, LIGHT, BROWN, DGREEN], 1, 10)
    image('/ui_16.bin', 75, 20, [(2, 2, 21, 16, YELLOW), (27, 2, 21, 16, ORANGE), (52, 2, 21, 16, RED)])
    image('/screen_injure.bin', 24, 24, [(0, 0, 24, 24, RED), (8, 8, 8, 8, CLR)])
    for t, c in enumerate([CYAN, RED, BLUE, YELLOW, ORANGE, PURPLE, LIME, PINK, WHITE]):
        image('/item%d.bin' % t, 20, 20, [(2, 2, 16, 16, c)])
    image('/face00.bin', 60, 28, [(0, 0, 60, 28, LBLUE)])
    image('/face01.bin', 40, 40, [(0, 0, 40, 40, GREEN)] + box(0, 0, 40, 40, DGREEN))
    image('/cg1.bin', 240, 320, [(20, 40, 200, 240, SLATE), (40, 140, 160, 40, GREY)], NIGHT)
    image('/tiles.bin', 96, 24, [(0, 0, 24, 24, SAND), (24, 0, 24, 24, DARK), (48, 0, 24, 24, LIGHT),
                                 (72, 0, 24, 24, BROWN)] + box(24, 0, 24, 24, SLATE) + box(72, 0, 24, 24, DRED))


# sprite sets: /sprite/<set>.a
def aset(name, images, anims):
    out = bytes([len(images)]) + b''.join(utf(i) for i in images) + bytes([len(anims)])
    for key, frames in anims:
        out += bytes([key, len(frames)])
        for hit, parts in frames:
            out += struct.pack('>4bB', *hit, len(parts))
            for p in parts:
                out += struct.pack('>B6hB', *p, 0)
    write('/sprite/%s.a' % name, out)


NOHIT = (0, 0, 0, 0)
HIT = (6, 30, -12, 6)
MHIT = (6, 42, -12, 6)
WIDE = (-42, 42, -24, 12)
MID = (-30, 30, -24, 12)


def actor(name, w, h, cols, anims, sword=False):
    image('/sprite/%s.bin' % name, 3 * w, h, [(i * w, 0, w, h, c) for i, c in enumerate(cols)])
    if sword:
        for lv, c in enumerate([LIGHT, WHITE, YELLOW, CYAN, RED]):
            image('/sprite/sword_%d.bin' % lv, 20, 6, [(0, 0, 20, 6, c)])
    out = []
    for key, (n, var, hits) in sorted(anims.items()):
        frames = []
        for f in range(n):
            lunge = 2 if var == 1 and f in hits else 0
            parts = [(0, var * w, 0, w, h, -(w // 2) + lunge, 6 - h - (f % 2 if key == 2 else 0))]
            if sword:
                parts.append((1, 0, 0, 20, 6, 10 + lunge, -18 + (f % 2) * 4) if var == 1 else (1, 0, 0, 20, 6, 4, -14))
            frames.append((hits.get(f, NOHIT), parts))
        out.append((key, frames))
    aset(name, [name, 'sword_0'] if sword else [name], out)


def on(box_, frames):
    return {f: box_ for f in frames}


def sprites():
    actor('r0', 24, 36, [BLUE, LBLUE, WHITE], {
        0: (2, 0, {}), 2: (4, 0, {}), 4: (3, 2, {}), 6: (4, 2, {}),
        8: (4, 1, on(HIT, [2])), 10: (4, 1, on(HIT, [2])), 12: (4, 1, on(HIT, [2])), 14: (4, 1, on(HIT, [1, 2, 3])),
        16: (11, 1, on(HIT, [2, 4, 7, 9])), 18: (14, 1, {}), 20: (16, 1, on(WIDE, [3, 5, 7, 9, 11, 13])),
        22: (10, 1, on(MID, [2, 4, 6])), 24: (6, 1, on(HIT, [3, 4])), 26: (6, 0, {}), 28: (4, 2, {})}, True)
    actor('r1', 22, 34, [GREEN, LIME, WHITE], {k: (2, 0, {}) for k in range(0, 13, 2)})
    melee = {0: (2, 0, {}), 2: (4, 0, {}), 4: (3, 2, {}), 6: (4, 2, {}), 8: (5, 1, on(MHIT, [2, 3]))}
    ranged = dict(melee)
    ranged[8] = (5, 1, {})
    actor('r2', 24, 30, [RED, PINK, WHITE], melee)
    actor('r3', 32, 40, [PURPLE, MAGENTA, WHITE], melee)
    actor('r4', 24, 28, [ORANGE, YELLOW, WHITE], melee)
    actor('r7', 22, 30, [BROWN, SAND, WHITE], ranged)
    actor('r8', 22, 30, [MAGENTA, PINK, WHITE], ranged)
    actor('r20', 20, 28, [CYAN, LBLUE, WHITE], {0: (2, 0, {}), 2: (4, 0, {}), 10: (5, 1, on(MHIT, [2, 3])), 12: (6, 0, {})})


def effect(name, colour, sizes, n, hits):
    xs = [sum(sizes[:i]) for i in range(len(sizes))]
    image('/sprite/%s.bin' % name, sum(sizes), max(sizes), [(x, 0, s, s, colour) for x, s in zip(xs, sizes)])
    frames = []
    for f in range(n):
        i = f % len(sizes)
        s = sizes[i]
        frames.append((hits.get(f, NOHIT), [(0, xs[i], 0, s, s, -(s // 2), -(s // 2) - 12)]))
    aset(name, [name], [(0, frames)])


def effects():
    shot = (-6, 6, -12, -1)
    effect('ef1', YELLOW, [8, 12, 16], 4, {})
    effect('ef2', WHITE, [8, 12, 16], 4, {})
    effect('ef10', CYAN, [24, 32, 40], 8, {})
    effect('ef12', LIGHT, [12, 20, 28], 4, {})
    effect('ef13', ORANGE, [16, 24, 32], 6, {})
    effect('ef15', GREEN, [8, 12], 4, {})
    effect('ef22', BROWN, [8, 10], 8, on(shot, range(1, 8)))
    effect('ef23', MAGENTA, [8, 10], 8, on(shot, range(1, 8)))
    effect('ef24', PURPLE, [8, 10], 8, on(shot, range(1, 8)))
    effect('ef26', YELLOW, [40, 56, 72], 44, on((-60, 60, -48, 48), range(2, 44, 3)))
    effect('ef27', RED, [24, 32, 40], 8, on((-24, 24, -24, 12), range(2, 6)))
    effect('ef31', LBLUE, [12, 20], 5, {})
    effect('ef32', CYAN, [16, 24, 32], 8, on((-36, 36, -12, 6), range(1, 7)))
    effect('ef33', WHITE, [16, 24, 32], 10, {})
    effect('ef34', ORANGE, [24, 32], 6, {})
    effect('ef45', PINK, [6, 10, 14], 8, {})


# data tables: StringTable files, skill.dat, item.dat
def table(path, entries):
    out = bytes([len(entries)])
    for key, strings in entries:
        out += utf(key) + bytes([len(strings)]) + b''.join(utf(s) for s in strings)
    write(path, out)


def data():
    table('/game.dat', [('mainrole', ['Hiệp sĩ', '1', '6', '6', '1', '0', '0'])])
    out = b''
    names = ['Đâm kiếm', 'Sóng kiếm', 'Chém xoáy', 'Bão kiếm']
    costs, cools = [10, 15, 20, 30], [1, 2, 3, 5]
    for slot, base in enumerate([40, 45, 50, 55]):
        for lv in range(5):
            nxt = base + lv + 1 if lv < 4 else -1
            s = [names[slot], 'Kỹ năng %d cấp %d' % (slot + 1, lv + 1), str(lv + 1), str(slot), '0',
                 str(costs[slot] + lv * 2), '0', '0', '0', '0', str(20 * (lv + 1)), '0', str(nxt), str(cools[slot])]
            out += struct.pack('>h', base + lv) + b''.join(utf(x) for x in s)
    write('/skill.dat', bytes([20]) + out)
    items = [(1, 'Kim cương', 0), (2, 'Bình HP', 1), (3, 'Bình MP', 2), (4, 'Cuộn triệu hồi', 5),
             (5, 'Đồng vàng', 3), (6, 'Nấm đỏ', 6), (7, 'Đá quý', 7), (8, 'Nấm xanh', 8)]
    out = bytes([len(items)])
    for i, name, t in items:
        out += struct.pack('>h', i) + utf(name) + struct.pack('>bbhbb', 0, t, 0, 0, 0) + utf('Vật phẩm')
        out += struct.pack('>3h', 0, i % 8, i % 6) + struct.pack('>5h', 0, 0, 0, 0, 0)
        out += struct.pack('>3h3b', i // 8, i // 6, 0, 0, 0, 0)
    write('/item.dat', out)
    mons = {2: ['Quái đỏ', 2, 3, 60, 8, 2, 0, 80, 5, 20, 5, 2, 3, 4],
            3: ['Quái tím', 3, 3, 150, 14, 4, 0, 85, 5, 50, 20, 2, 3, 7],
            4: ['Quái cam', 4, 3, 50, 6, 1, 0, 80, 5, 15, 5, 2, 8, 5],
            7: ['Cung thủ', 7, 3, 40, 10, 1, 0, 90, 5, 25, 8, 3, 6, 0],
            8: ['Pháp sư', 8, 3, 70, 12, 2, 0, 90, 5, 30, 10, 3, 2, 6],
            20: ['Trợ thủ', 20, 4, 200, 15, 5, 0, 90, 10, 0, 0, 0, 0, 0]}
    table('/monster.dat', [(str(k), [str(x) for x in v] + ['0', '0', '0']) for k, v in sorted(mons.items())])


# stage maps and scripts
def gmap(stage, w, h, walls, rooms, spawns):
    grid = [[0] * w for _ in range(h)]
    for x, y, rw, rh, v in [(0, 0, w, 1, -1), (0, h - 1, w, 1, -1), (0, 0, 1, h, -1), (w - 1, 0, 1, h, -1)] + walls:
        for yy in range(y, y + rh):
            for xx in range(x, x + rw):
                grid[yy][xx] = v
    for s in spawns:
        assert grid[s[4] >> 1][s[3] >> 1] >= 0, (stage, s)
    rr, rc, cells, ex, en, st = rooms
    out = bytes([w, h]) + struct.pack('>%db' % (w * h), *sum(grid, [])) + utf('tiles')
    out += bytes([rr, rc] + cells + [ex, en, st, len(spawns)])
    for cls, i, rec, c, r, act, flags, grp, mode, limit, name in spawns:
        out += struct.pack('>BBbBBBBBbb', cls, i, rec, c, r, act, flags, grp, mode, limit) + utf(name)
    write('/map/%d.dat' % stage, out)


def maps():
    # 10 tiles wide (the camera scrolls only vertically); spawns on the 12-px cell grid
    gmap(1, 10, 24, [(1, 1, 3, 3, 2), (4, 8, 5, 1, -3), (1, 14, 5, 1, -3), (3, 19, 1, 2, -3)],
         (3, 3, [1, 2, 3, 4, 5, 6, 7, 51, 52], 8, 4, 0),
         [(0, 1, 1, 9, 5, 2, 0, 0, 0, 0, 'Dân làng'),
          (2, 4, 4, 12, 18, 0, 1, 0, 0, 2, 'Quái cam'),
          (1, 2, 2, 14, 28, 2, 1, 0, 0, 0, 'Quái đỏ'),
          (1, 3, 2, 4, 32, 0, 1, 0, 0, 0, 'Quái đỏ'),
          (2, 5, 7, 12, 38, 2, 1, 0, 0, 0, 'Cung thủ'),
          (0, 9, -1, 10, 44, 1, 0, 0, 0, 0, 'trigger')])
    gmap(2, 10, 16, [(3, 6, 4, 1, -3), (6, 10, 1, 3, -3)],
         (2, 3, [1, 2, 3, 4, 5, 51], 5, 2, 0),
         [(1, 2, 3, 12, 16, 0, 1, 0, 0, 0, 'Quái tím'),
          (2, 4, 8, 6, 22, 2, 1, 0, 0, 0, 'Pháp sư'),
          (0, 9, -1, 14, 28, 1, 0, 0, 0, 0, 'trigger')])
    table('/map/1.i', [('start', ['mapName|Màn 1: Làng nhỏ', 'talk|Dân làng|1|Chào bạn! Quái vật ở phía đông.|0']),
                       ('r1', ['talk|Dân làng|1|Cảm ơn! Nhận chút kim cương nhé.|5']),
                       ('r9', ['jumpMap|2|4|4|1'])])
    table('/map/2.i', [('start', ['mapName|Màn 2: Hang tối', 'scenaMsg|Trong hang rất tối...', 'shake|10',
                                  'flash|0', 'zoom|10', 'moveScreen|48', 'playCG|1']),
                       ('r9', ['scenaMsg|Bạn đã thắng. Hết game.', 'jumpMap|0|0|0|1'])])


# title music: a format-0 Standard MIDI File
def music():
    ev = b'\x00\xff\x51\x03\x07\xa1\x20\x00\xc0\x00'
    for n in [60, 64, 67, 72, 67, 64]:
        ev += bytes([0, 0x90, n, 0x60, 0x60, 0x80, n, 0])
    ev += b'\x00\xff\x2f\x00'
    write('/title.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev)


if __name__ == '__main__':
    ui_images()
    sprites()
    effects()
    data()
    maps()
    music()
    print('%d files written to %s' % (len(WRITTEN), os.path.normpath(OUT)))
