#!/usr/bin/env python3
"""Writes the placeholder data files and images of cn.teldafen.nt under this folder.

Content is the smallest data set that runs every job: two scenes on map 0 (scene 0 village
with hero, NPC 0, box 0 and the east exit; scene 1 field with hero, enemy 0 and the exit back),
their scripts, AI, items, shop, skill, task and world map, plus every start-up file.
All streams are big-endian (java.io.DataInputStream). Images are plain solid shapes.
Run: cd src/main/resources && python3 gen.py
"""
import os
import struct
import zlib

ROOT = os.path.dirname(os.path.abspath(__file__))


# ---------------------------------------------------------------- output helpers

def save(path, data):
	full = os.path.join(ROOT, path)
	os.makedirs(os.path.dirname(full), exist_ok=True)
	with open(full, 'wb') as f:
		f.write(bytes(data))
	print('wrote', path)


class Out:
	"""A DataOutputStream plus the Tools.read/write table encodings."""

	def __init__(self):
		self.b = bytearray()

	def byte(self, v):
		self.b += struct.pack('>B', v & 0xFF)
		return self

	def bool(self, v):
		return self.byte(1 if v else 0)

	def short(self, v):
		self.b += struct.pack('>H', v & 0xFFFF)
		return self

	def int(self, v):
		self.b += struct.pack('>I', v & 0xFFFFFFFF)
		return self

	def utf(self, s):
		data = s.encode('utf-8')  # equals modified UTF-8 for text without NUL or non-BMP chars
		self.short(len(data))
		self.b += data
		return self

	# Tools encodings: String[], byte[], byte[][], short[][], byte[][][], short[][][]
	def strings(self, a):
		self.short(len(a))
		for s in a:
			self.utf(s)
		return self

	def bytes1(self, a):
		self.short(len(a))
		for v in a:
			self.byte(v)
		return self

	def bytes2(self, rows):
		self.short(len(rows))
		for r in rows:
			self.bytes1(r)
		return self

	def shorts1(self, a):
		self.short(len(a))
		for v in a:
			self.short(v)
		return self

	def shorts2(self, rows):
		self.short(len(rows))
		for r in rows:
			self.shorts1(r)
		return self

	def bytes3(self, tables):
		self.short(len(tables))
		for t in tables:
			self.bytes2(t)
		return self

	def shorts3(self, tables):
		self.short(len(tables))
		for t in tables:
			self.shorts2(t)
		return self


def D(v):
	"""A two-byte script operand (Tools.getDoubleByte: signed big-endian 16 bit)."""
	return [(v >> 8) & 0xFF, v & 0xFF]


def row(*items):
	"""Flattens a script row written with D() operands into a list of byte values."""
	r = []
	for it in items:
		r.extend(it if isinstance(it, list) else [it])
	return r


def G(start, n):
	"""A glyph string: a short run of arbitrary glyph ids of u/font.hy (no meaning attached)."""
	return list(range(start, start + n))


def rle(seq):
	"""Action encoding: repeat counts, then frame ids ([5,5,7,7,7] -> [2,3,5,7])."""
	counts, ids = [], []
	for f in seq:
		if ids and ids[-1] == f:
			counts[-1] += 1
		else:
			counts.append(1)
			ids.append(f)
	return counts + ids


# ---------------------------------------------------------------- PNG and drawing

def darker(c):
	return ((c >> 17) & 0x7F) << 16 | ((c >> 9) & 0x7F) << 8 | ((c >> 1) & 0x7F)


class Canvas:
	"""An RGBA picture, transparent at start."""

	def __init__(self, w, h, bg=None):
		self.w, self.h = w, h
		self.px = bytearray(w * h * 4)
		if bg is not None:
			self.fill(0, 0, w, h, bg)

	def fill(self, x, y, w, h, c, a=255):
		for yy in range(max(0, y), min(self.h, y + h)):
			for xx in range(max(0, x), min(self.w, x + w)):
				i = (yy * self.w + xx) * 4
				self.px[i:i + 4] = bytes(((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, a))

	def box(self, x, y, w, h, c, border=True, a=255):
		"""A filled rectangle, optionally with a 1-px darker border."""
		self.fill(x, y, w, h, darker(c) if border else c, a)
		if border and w > 2 and h > 2:
			self.fill(x + 1, y + 1, w - 2, h - 2, c, a)

	def corner(self, x, y, w, h, c):
		"""An L-shaped bracket in the top-left of the rectangle (flips give the other corners)."""
		self.fill(x, y, w, 3, c)
		self.fill(x, y, 3, h, c)

	def png(self):
		raw = bytearray()
		for y in range(self.h):
			raw.append(0)
			raw += self.px[y * self.w * 4:(y + 1) * self.w * 4]

		def chunk(tag, data):
			return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xFFFFFFFF)
		return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 6, 0, 0, 0))
				+ chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b''))


class Sheet:
	"""Module rectangles packed into one image, each drawn as one solid shape.
	Modules are kept as {h, w, x, y}, the order the sprite tables use."""

	def __init__(self, width=256):
		self.width = width
		self.mods = []
		self.shapes = []
		self.x = self.y = self.rowh = 0

	def add(self, w, h, c, border=True, shape='box', a=255):
		if self.x + w + 1 > self.width:
			self.x, self.y, self.rowh = 0, self.y + self.rowh + 1, 0
		self.mods.append([h, w, self.x, self.y])
		self.shapes.append((shape, self.x, self.y, w, h, c, border, a))
		self.x += w + 1
		self.rowh = max(self.rowh, h)
		return len(self.mods) - 1

	def blank(self):
		"""A module of size 0: draws nothing (pads the tables to the indices the code uses)."""
		self.mods.append([0, 0, 0, 0])
		return len(self.mods) - 1

	def set(self, index, w, h, c, border=True, shape='box', a=255):
		"""Fills a reserved blank slot with a real module."""
		i = self.add(w, h, c, border, shape, a)
		self.mods[index] = self.mods.pop(i)
		return index

	def canvas(self):
		cv = Canvas(self.width, max(1, self.y + self.rowh + 1))
		for shape, x, y, w, h, c, border, a in self.shapes:
			if shape == 'corner':
				cv.corner(x, y, w, h, c)
			else:
				cv.box(x, y, w, h, c, border, a)
		return cv


# ---------------------------------------------------------------- file kinds

def write_sprite(name, sheet, frames, actions, crows=(), image=True):
	"""Byte-format animation: n/<id>.hy scene sprites and the S_Effect files (u/p, u/mon, n/face,
	n/effect). ubyte modules x {h,w,x,y}; ubyte frames, each ubyte parts x {module,flip,dx,dy};
	ubyte actions, each ubyte L + L bytes (rle); short C rows, each short len + shorts."""
	o = Out()
	o.byte(len(sheet.mods))
	for m in sheet.mods:
		for v in m:
			o.byte(v)
	o.byte(len(frames))
	for f in frames:
		o.byte(len(f))
		for part in f:
			for v in part:
				o.byte(v)
	o.byte(len(actions))
	for a in actions:
		r = rle(a)
		o.byte(len(r))
		for v in r:
			o.byte(v)
	o.shorts2(list(crows))
	save(name + '.hy', o.b)
	if image:
		save(name + '.png', sheet.canvas().png())


def write_large(name, sheet, frames, actions):
	"""S_Effect_Large files (u/ut, u/uc, u/ui): the same tables in shorts, no C table."""
	o = Out()
	o.short(len(sheet.mods))
	for m in sheet.mods:
		for v in m:
			o.short(v)
	o.short(len(frames))
	for f in frames:
		o.short(len(f))
		for part in f:
			for v in part:
				o.short(v)
	o.short(len(actions))
	for a in actions:
		o.shorts1(rle(a))
	save(name + '.hy', o.b)
	save(name + '.png', sheet.canvas().png())


def write_cell(name, pieces):
	"""S_Cell c/<name>: short n; n x {x, y, w, h} + image. pieces: (w, h, colour, alpha)."""
	sheet = Sheet(64)
	for w, h, c, a in pieces:
		sheet.add(w, h, c, True, 'box', a)
	o = Out().short(len(sheet.mods))
	for h, w, x, y in sheet.mods:
		o.short(x).short(y).short(w).short(h)
	save('c/%s.hy' % name, o.b)
	save('c/%s.png' % name, sheet.canvas().png())


def write_ai(name, rows):
	"""AI_Script / ActionScript files: int rows; per row byte len + bytes."""
	o = Out().int(len(rows))
	for r in rows:
		o.byte(len(r))
		for v in r:
			o.byte(v)
	save(name, o.b)


def write_digits(index, cw, ch, cells, colour, extra=None):
	"""u/n<index>: digit strip of cells cw x ch; digit d is a block rising to (d+1)/10 of the
	cell (a plain pattern, not a numeral); symbol cells are a centred small square."""
	cv = Canvas(cw * cells + (extra[1] if extra else 0), ch)
	for d in range(10):
		bh = max(1, (ch - 1) * (d + 1) // 10)
		cv.fill(d * cw + 1, ch - bh, max(1, cw - 2), bh, colour)
	for s in range(10, cells):
		side = max(2, min(cw, ch) // 2)
		cv.fill(s * cw + (cw - side) // 2, (ch - side) // 2, side, side, colour)
	if extra:  # the MISS picture of n0
		cv.box(extra[0], 1, extra[1] - 2, ch - 2, 0xB0B0B0)
	save('u/n%d.png' % index, cv.png())


# ================================================================= content

# ---- config.hy: Sms.config at start (SP id, SMS code, WAP links, logo colour/flag, SMS price)
o = Out().utf('').utf('').utf('http://localhost/more.html').utf('')
o.int(0x203040).bool(True).byte(2).bool(False)
save('config.hy', o.b)

# ---- u/font.hy: Draw bitmap font, 640 glyphs of 11x11 in 18 bytes each. Placeholder shapes only:
# a hollow box with dots inside taken from the bits of the glyph id.
NGLYPH = 640


def glyph(g):
	pix = [[0] * 11 for _ in range(11)]
	for i in range(11):
		pix[0][i] = pix[10][i] = pix[i][0] = pix[i][10] = 1
	for bit in range(10):
		if g >> bit & 1:
			pix[2 + 2 * (bit // 4)][2 + 2 * (bit % 4)] = 1
	b = bytearray(18)
	k = 0
	for r in range(0, 10, 2):  # row pairs: b0 = even x0..7, b1 hi3 = even x8..10, b1 lo4 = odd x0..3, b2 hi7 = odd x4..10
		e, od = pix[r], pix[r + 1]
		b[k] = sum(e[x] << (7 - x) for x in range(8))
		b[k + 1] = sum(e[8 + x] << (7 - x) for x in range(3)) | sum(od[x] << (3 - x) for x in range(4))
		b[k + 2] = sum(od[4 + x] << (7 - x) for x in range(7))
		k += 3
	b[15] = sum(pix[10][x] << (7 - x) for x in range(8))
	b[16] = sum(pix[10][8 + x] << (7 - x) for x in range(3))
	return b


o = Out().int(NGLYPH * 18)
for g in range(NGLYPH):
	o.b += glyph(g)
save('u/font.hy', o.b)

# ---- s/arg.hy: World.init, the scene a new game starts in
save('s/arg.hy', Out().byte(0).b)

# ---- s/nh.hy: Dialog portraits (speaker -> f/<id>); none
save('s/nh.hy', Out().bytes2([]).b)

# ---- s/h.hy: Menu_Role help table (read, never shown)
save('s/h.hy', Out().shorts2([G(400, 6)]).b)

# ---- u/wmi.hy: world-map regions per scene id {x, y, w, h, flag}, then road rectangles {x, y, w, h}
save('u/wmi.hy', Out().shorts2([[200, 260, 200, 120, 0], [520, 300, 200, 120, 0]])
	.shorts2([[400, 312, 120, 16]]).b)

# ---- w/wn.hy: world names per scene id (glyph strings; world map, save slots)
save('w/wn.hy', Out().shorts2([G(410, 2), G(413, 2)]).b)

# ---- s/wm.hy: world-map entries {sceneId, arrival x, arrival y}
save('s/wm.hy', Out().shorts2([[0, 560, 160], [1, 64, 160]]).b)

# ---- d/init.hy: new game: level, money, the four equipment slots, bag items, shortcuts
# (shortcut 0 = skill 0 on key 32, shortcut 1 = medicine (5,0) on key 64)
o = Out().short(1).int(1000)
o.byte(4)
for slot in (1, 2, 3, 4):
	o.short(slot).short(0)
o.byte(1).short(5).short(0).short(3)
o.byte(2).short(8).short(0).short(5).short(0)
save('d/init.hy', o.b)

# ---- d/hs.hy: hero skills: names, texts (glyphs), rows {aiState, reqLv, atk, atk/lv, sp, icon, cd, cost}
save('d/hs.hy', Out().shorts2([G(420, 3)]).shorts2([G(430, 20)])
	.shorts2([[1, 1, 10, 5, 20, 7, 50, 100]]).b)

# ---- d/hero.hy: hero names, stat row (19 columns), action pairs {base, dirMode}: stand 0, walk 4, attack 8, bullet 12
save('d/hero.hy', Out().strings(['少侠'])
	.shorts2([[100, 2, 4, 5, 5, 0, 0, 100, 20, 30, 10, 0, 0, 0, 10, 0, 0, 0, 0]])
	.shorts2([[0, 3, 4, 3, 8, 3, 12, 0]]).b)

# ---- d/enemy.hy: enemy names, stat row (17 columns; level -1 = hero level), action pairs
save('d/enemy.hy', Out().strings(['青皮怪'])
	.shorts2([[-1, 2, 0, 0, 0, 0, 50, 10, 0, 5, 0, 0, 0, 0, 5, 0, 0]])
	.bytes2([[0, 0, 1, 0, 2, 0]]).b)

# ---- d/bf.hy: skill buff list (none)
save('d/bf.hy', Out().shorts2([]).b)

# ---- d/shop.hy: shop 0 (role-menu shop tab and script shop): potion, second sword
save('d/shop.hy', Out().bytes3([[[5, 0], [1, 1]]]).b)

# ---- s/t.hy: task names and texts (glyphs); task 1 is the quest
save('s/t.hy', Out().shorts2([G(450, 2), G(452, 4)]).shorts2([G(460, 3), G(470, 20)]).b)

# ---- s/n.hy: NPC names by NPC id (touch tip, dialog name plate)
save('s/n.hy', Out().strings(['村长']).b)

# ---- Item tables. ITEM_LIST[type][index] = {icon, level, price, bg, kind, n, (stat, value) x n}
# types 1..4 equipment (1 weapon), 5 consumables; 6..9 have no rows. Icons are frames of u/p.
ITEM_LIST = [
	[],
	[[1, 1, 10, 0, 0, 1, 6, 5], [2, 1, 30, 8, 0, 1, 6, 12]],
	[[3, 1, 10, 0, 0, 1, 8, 5]],
	[[4, 1, 10, 0, 0, 1, 8, 3]],
	[[5, 1, 10, 0, 0, 1, 8, 2]],
	[[6, 1, 5, 0, 0, 1, 17, 50], [6, 1, 15, 8, 0, 1, 17, 100]],   # potion, strong potion
	[], [], [], [],
]
ITEM_NAME = [
	[],
	[G(500, 2), G(502, 3)],
	[G(505, 2)],
	[G(507, 2)],
	[G(509, 2)],
	[G(511, 2), G(513, 3)],
	[], [], [], [],
]
# d/item.hy: Item.loadItemInfo (ITEM_LIST, ITEM_NAME)
save('d/item.hy', Out().shorts3(ITEM_LIST).shorts3(ITEM_NAME).b)
# d/itask.hy: Item.loadItemTask (task-item texts; none)
save('d/itask.hy', Out().shorts2([]).b)
# d/we.hy: Item.loadWeaponEffect {weaponCell, effectCell, attack AI id} per weapon index
save('d/we.hy', Out().bytes2([[0, 0, 0], [0, 0, 0]]).b)
# d/smse.hy: Item.loadSmsEquipList, 5 sets of {type, index}; set 0 = the four pieces
save('d/smse.hy', Out().shorts3([
	[[1, 0], [2, 0], [3, 0], [4, 0]],
	[[1, 1]],
	[[2, 0], [3, 0]],
	[[4, 0]],
	[[1, 1], [4, 0]],
]).b)

# ---- m/0.hy + m/0m.png + m/0c.png: map 0, 40 x 23 tiles of 16 px. Physics: border solid (0),
# exit code 9 on the east edge, rows 6..13 (y 96..223); the rest -1 (free).
# Ground tiles: 0 grass, 1 wall, 2 exit, 3 path. Cover layer empty (255).
COLS, ROWS = 40, 23
EXIT_ROWS = range(6, 14)
ground, phys = [], []
for r in range(ROWS):
	for c in range(COLS):
		if c == COLS - 1 and r in EXIT_ROWS:
			ground.append(2)
			phys.append(9)
		elif r in (0, ROWS - 1) or c in (0, COLS - 1):
			ground.append(1)
			phys.append(0)
		else:
			ground.append(3 if r in (9, 10) else 0)
			phys.append(-1)
o = Out().short(COLS).short(ROWS)
for v in ground:
	o.byte(v)
for _ in ground:
	o.byte(255)
for v in phys:
	o.byte(v)
save('m/0.hy', o.b)
cv = Canvas(64, 16)
for i, col in enumerate((0x3A8A3A, 0x707070, 0xE0B020, 0x9A7A4A)):
	cv.box(i * 16, 0, 16, 16, col)
save('m/0m.png', cv.png())
cv = Canvas(16, 16)
cv.box(0, 0, 16, 16, 0x1E5A1E, True, 160)
save('m/0c.png', cv.png())

# ---- w/0.hy: scene 0 (village): name, music 1, map 0, tiles 0m/0c; sprites {pathName, x, y, properties}
# properties: [0] action, [1] flags (0x20 hero, 0x10 NPC, 0x08 box, 0x40 enemy), [2..9] contact box
# (0 = default), [10..11] id, [12] box prize / enemy AI, [13] enemy drop
HERO = [0, 0x20] + [0] * 10
# trigger 0 on the path at (480,160): contact box top -24, bottom 24, left -8, right 8
TRIGGER = [0, 0x02] + D(-24) + D(24) + D(-8) + D(8)


def write_scene(path, name, sprites):
	"""w/<scene>.hy: name, music 1, map 0, tile images 0m/0c, then the sprites."""
	o = Out().utf(name).byte(1).byte(0).byte(0).byte(0).byte(len(sprites))
	for pathName, x, y, prop in sprites:
		o.short(pathName).short(x).short(y).byte(len(prop))
		for v in prop:
			o.byte(v)
	save(path, o.b)


write_scene('w/0.hy', '青石村', ((1, 160, 160, HERO),
						(11, 320, 112, [0, 0x10] + [0] * 8 + [0, 0]),
						(13, 320, 232, [0, 0x08] + [0] * 8 + [0, 0, 0, 0]),
						(13, 160, 280, [0, 0x08] + [0] * 8 + [0, 1, 1, 2]),     # box 1: coin box, prize 1
						(13, 560, 280, [0, 0x08] + [0] * 8 + [0, 2, 2, 1]),     # box 2: locked, prize 2
						(2, 480, 160, TRIGGER + [0, 0])))

# ---- w/1.hy: scene 1 (field): hero, enemy 0 with AI 2 and drop 0, trigger 1 (the ending)
write_scene('w/1.hy', '村外野地', ((1, 64, 160, HERO),
						(12, 400, 160, [0, 0x40] + [0] * 8 + [0, 0, 2, 0]),
						(2, 64, 240, TRIGGER + [0, 1])))

# ---- d/s0.hy, d/s1.hy: enemy level clamp, prize lists {type, index, num} (boxes 0..2 / enemy drop 0)
save('d/s0.hy', Out().short(1).short(5).shorts3([[[1, 1, 1]], [[6, 0, 50]], [[5, 1, 2]]]).b)
save('d/s1.hy', Out().short(1).short(5).shorts3([[[5, 0, 2]]]).b)

# ---- s/d0.hy + s/e0.hy: scene 0 dialog strings and script
save('s/d0.hy', Out().strings([
	'年轻人，欢迎来到青石村。',
	'村外的野地里有一只怪物作乱，请你去把它打倒。',
	'多谢你除掉了怪物！这把剑送给你。',
	'需要补给吗？看看我的货物，也可以从这里出发去别处。',
	'你愿意帮我们这个忙吗？',
	'愿意',
	'不愿意',
	'那等你准备好了再来找我吧。',
	'地面在震动……村口好像有什么东西。',
	'后面的故事还很长，要开启剧情继续冒险吗？',
	'剧情已开启，去更远的地方看看吧！',
	'等你想继续冒险时再来找我。',
]).b)
save('s/e0.hy', Out().bytes2([
	row(10, 1, D(100), 0),                         # init once: flag 100 == 0 (fresh game)
	row(2, 0, 6, 0, D(160), D(160), D(0), -1, 0),  # hero to (160,160)
	row(26, D(100), 0, 1),                         # flag 100 = 1
	row(12),
	row(10, 0),                                    # catch-all init (arrivals, loaded saves)
	row(12),
	row(18, 5, 0, 1, D(1), 0),                     # talk to NPC 0 while task 1 == 0
	row(20, 5, 0, 0, 0, D(0)),
	row(8, 0, D(101), D(4)),                       # yes/no (strings 4, 5, 6): flag 101 = 1 yes, 0 no
	row(29, 1, 1, D(101), 1),                      # if flag 101 == 1
	row(20, 5, 0, 0, 0, D(1)),
	row(26, D(1), 0, 1),                           #   task 1 = 1 (listed)
	row(30, 1),                                    # else
	row(20, 5, 0, 0, 0, D(7)),
	row(31, 1),                                    # endif
	row(12),
	row(18, 5, 0, 1, D(1), 2),                     # task 1 == 2 (set by the enemy AI)
	row(20, 5, 0, 0, 0, D(2)),
	row(5, 0, 1, 1, D(1)),                         # reward: weapon (1,1)
	row(26, D(1), 0, -1),                          # task 1 done
	row(12),
	row(18, 5, 0, 1, D(1), -1),                    # task 1 done: the story unlock (purchase item 0)
	row(20, 5, 0, 0, 0, D(9)),
	row(8, 1, 0),                                  # one-item purchase: 0 = unlock story
	row(7, 1, D(103), 0),                          # flag 103 = 1 if bought
	row(29, 2, 1, D(103), 1),                      # if flag 103 == 1
	row(20, 5, 0, 0, 0, D(10)),
	row(30, 2),                                    # else
	row(20, 5, 0, 0, 0, D(11)),
	row(31, 2),                                    # endif
	row(12),
	row(18, 5, 0, 0),                              # any other time
	row(20, 5, 0, 0, 0, D(3)),
	row(8, 2, 0, 0),                               # shop 0 (money)
	row(28, 0),                                    # unlock world-map entries 0 and 1
	row(28, 1),
	row(8, 4),                                     # world map
	row(12),
	row(16, 9, 1, 0, D(64), D(160), 3),            # exit 9 -> scene 1 at (64,160) facing right
	row(19, 0, 1, D(102), 0),                      # trigger 0, once (flag 102 == 0)
	row(26, D(102), 0, 1),
	row(6, 1, D(20)),                              # shake 20 frames
	row(2, 0, 6, 0, D(480), D(200), D(10), -1, 0), # hero steps to (480,200)
	row(20, 0, 1, 0, 0, D(8)),                     # narration
	row(5, 0, 6, 0, D(5)),                         # 500 money, with its dialog
	row(8, 3, 0, 0),                               # title page s/tt0.hy over u/tt0
	row(12),
]).b)

# ---- s/d1.hy + s/e1.hy: scene 1 script: init, exit 9 back to scene 0 at (576,160) facing left,
# trigger 1 below the arrival ends the story once the quest is done (task 1 == -1): game over
save('s/d1.hy', Out().strings(['这里是村外的野地。', '怪物已除，青石村恢复了平静。全剧终。']).b)
save('s/e1.hy', Out().bytes2([
	row(10, 0),
	row(12),
	row(16, 9, 0, 0, D(576), D(160), 2),
	row(19, 1, 1, D(1), -1),
	row(20, 0, 1, 0, 0, D(1)),
	row(17),
]).b)

# ---- s/tt0.hy + u/tt0.png: title page of trigger 0 (glyph lines, picture drawn top-centre)
save('s/tt0.hy', Out().shorts2([G(500, 8), G(510, 6), G(520, 10)]).b)
cv = Canvas(400, 120)
cv.box(0, 0, 400, 120, 0x6A3A8A, True)
save('u/tt0.png', cv.png())

# ---- ai/0.hy: hero weapon AI (state 0: attack action 1) and skill AI (state 1: action 2)
write_ai('ai/0.hy', [row(23, 0), row(31, D(1)), row(32), row(23, 1), row(31, D(2)), row(32)])

# ---- ai/2.hy: enemy AI: 0 decide, 1 attack, 2 chase, 9 dying (exp, drop, task 1 = 2, hide)
STAY = row(24, -1, 0, D(0), D(0), 0)
write_ai('ai/2.hy', [
	row(23, 0),
	row(24, 2, -1, D(1), D(0), 9),     # hp below 1 % -> 9
	row(24, 10, -1, D(40), D(0), 1),   # hero within 40 -> 1
	row(24, 10, -1, D(200), D(0), 2),  # hero within 200 -> 2
	row(20, 0, 1, D(20)),              # wander 20 frames
	STAY,
	row(23, 1), row(31, D(3)), row(28, D(10)), STAY,
	row(23, 2), row(20, 4, 2, D(10)), STAY,
	row(23, 9), row(35), row(36, D(1), 0, 2), row(34, 0), row(32),
])

# ---- ai/ac.hy: action scripts 1 hero attack, 2 hero skill (a bullet), 3 enemy attack
def hurt(atk, kind, pct):
	return row(25, atk, kind, 0, D(pct), D(0), D(-40), 0, D(0), D(20))


write_ai('ai/ac.hy', [
	row(20, D(1)), row(22, 2), hurt(0, 0, 100), row(26), row(31),
	# skill: a bullet of hero action 3 homing on the nearest enemy (moveType 2, aimType 1), skill damage
	# 150 %, no buff, from 20 px above the feet, 8 px per update, 60 updates, drawn above sprites
	row(20, D(2)), row(22, 2), row(29, 3, -1, 2, 1, 1, -1, D(150), D(0), D(0), D(-20), 8, D(0), D(60), D(1)),
	row(26), row(31),
	row(20, D(3)), row(22, 2), hurt(0, 0, 100), row(26), row(31),
])

# ---- n/11.hy, n/12.hy, n/13.hy + n/1.png: NPC, enemy and box sprites sharing image n/1
# (pathName / 10 = 1). C rows: [0..3] touch/attack box, [4..7] solid/body box.
spr = Sheet(128)
M_NPC = spr.add(24, 32, 0x30B0A0)
M_ENEMY = spr.add(28, 24, 0xC03040)
M_FLASH = spr.add(68, 8, 0xFF8020)
M_BOX_SHUT = spr.add(28, 20, 0x8A5A2A)
M_BOX_OPEN = spr.add(28, 20, 0xF0C040)
write_sprite('n/11', spr, [[(M_NPC, 0, -12, -32)]], [[0]],
			[[-42, 10, -22, 22, -32, 0, -12, 12]], image=False)
write_sprite('n/12', spr,
			[[(M_ENEMY, 0, -14, -24)], [(M_ENEMY, 0, -14, -26)],
			[(M_ENEMY, 0, -14, -24), (M_FLASH, 0, -34, -34)]],
			[[0], [0, 0, 1, 1], [2, 2, 2, 2]],
			[[0, 0, 0, 0, -24, 0, -14, 14], [0, 0, 0, 0, -24, 0, -14, 14],
			[-34, 8, -34, 34, -24, 0, -14, 14]], image=False)
write_sprite('n/13', spr, [[(M_BOX_SHUT, 0, -14, -20)], [(M_BOX_OPEN, 0, -14, -20)]], [[0], [1]],
			[[-30, 10, -22, 22, -20, 0, -14, 14]] * 2, image=False)
save('n/1.png', spr.canvas().png())

# ---- c/h, c/s, c/w, c/e: hero cells (body + facing marker, shadow, weapon blades, slash effects)
write_cell('h', [(20, 30, 0x3070E0, 255), (6, 6, 0xFFE060, 255)])
write_cell('s', [(22, 6, 0x181818, 144)])
write_cell('w', [(20, 4, 0xD8D8E8, 255), (4, 20, 0xD8D8E8, 255)])
write_cell('e', [(24, 12, 0xA0F0FF, 192), (12, 24, 0xA0F0FF, 192)])

# ---- n/hero.hy: hero animation (S_Effect_Union). Parts {cellSlot, piece, dx, dy}; directions
# up, down, left, right; actions 0..3 stand, 4..7 walk, 8..11 attack (heroActionInfo mode 3), 12 bullet.
MARK = [(-3, -30), (-3, -12), (-10, -21), (4, -21)]
WEAPON = [(1, -2, -50), (1, -2, 0), (0, -30, -18), (0, 10, -18)]   # (piece, dx, dy) in cell w
SLASH = [(0, -12, -56), (0, -12, 8), (1, -40, -28), (1, 28, -28)]  # (piece, dx, dy) in cell e
ATTACK_BOX = [[-60, -20, -16, 16], [-10, 30, -16, 16], [-40, 0, -44, -4], [-40, 0, 4, 44]]
BODY = [-30, 0, -10, 10]


def hero_frame(d, bob=0, attack=False):
	mx, my = MARK[d]
	parts = [(1, 0, -11, -3), (0, 0, -10, -30 - bob), (0, 1, mx, my - bob)]
	if attack:
		parts += [(2,) + WEAPON[d], (3,) + SLASH[d]]
	return parts


frames, crows, actions = [], [], []
for d in range(4):  # stand: frames 0..3
	frames.append(hero_frame(d))
	crows.append([0, 0, 0, 0] + BODY)
	actions.append([d])
for d in range(4):  # walk: frames 4..11, two per direction
	frames += [hero_frame(d), hero_frame(d, 2)]
	crows += [[0, 0, 0, 0] + BODY] * 2
	actions.append([4 + 2 * d] * 2 + [5 + 2 * d] * 2)
for d in range(4):  # attack: frames 12..15
	frames.append(hero_frame(d, 0, True))
	crows.append(ATTACK_BOX[d] + BODY)
	actions.append([12 + d] * 3)
frames.append([(3, 0, -12, -6)])  # the skill's bullet (S_Bullet): frame 16, action 12, its hit box
crows.append([-16, 8, -16, 16] + BODY)
actions.append([16])
o = Out().short(len(frames))
for f in frames:
	o.byte(len(f))
	for part in f:
		for v in part:
			o.byte(v)
o.short(len(actions))
for a in actions:
	o.shorts1(rle(a))
o.shorts2(crows)
save('n/hero.hy', o.b)

# ---- u/p: item and skill icons (S_Effect), centred on the drawing point.
# frames: 0 slot background, 1 sword, 2 second sword, 3 body armour, 4 slot-3 piece, 5 slot-4 piece,
# 6 potion, 7 skill, 8 rare background
ico = Sheet(128)
bg = ico.add(20, 20, 0x303844)
icons = [ico.add(14, 14, c) for c in (0xC8D0E0, 0xFFD060, 0x8A6A4A, 0x4A8A6A, 0x6A4A8A, 0xE03030)]
skill = ico.add(20, 20, 0x30C0E0)
rare = ico.add(20, 20, 0x402858)
write_sprite('u/p', ico, [[(bg, 0, -10, -10)]] + [[(m, 0, -7, -7)] for m in icons]
			+ [[(skill, 0, -10, -10)], [(rare, 0, -10, -10)]], [[0]])

# ---- u/mon: HUD money blink at screen (628,357) (S_Effect)
mon = Sheet(32)
coin = [mon.add(10, 10, 0xF0C030), mon.add(10, 10, 0xFFF0A0)]
write_sprite('u/mon', mon, [[(coin[0], 0, -12, -12)], [(coin[1], 0, -12, -12)]], [[0] * 8 + [1] * 8])

# ---- n/face: face bubbles 63 px above a sprite (S_Effect); 11 actions (Script reads action 8 and 10)
face = Sheet(128)
dot = face.add(4, 4, 0x202020, False)
fframes, factions = [], []
for k, c in enumerate((0xFFFFFF, 0xFF6060, 0x60FF60, 0x6060FF, 0xFFFF60, 0xFF60FF,
					0x60FFFF, 0xFFA040, 0xF0F0F0, 0xA0A0A0, 0xD0D0FF)):
	m = face.add(16, 12, c)
	fframes += [[(m, 0, -8, -12)], [(m, 0, -8, -12), (dot, 0, -2, -8)]]
	factions.append([2 * k] * 3 + [2 * k + 1] * 3)
write_sprite('n/face', face, fframes, factions)

# ---- n/effect: effect bullets (S_Effect); 8 actions: 4 freeze, 5 medicine, 6 level-up, 7 box opened
eff = Sheet(256)
eframes, eactions = [], []
for k, c in enumerate((0xFFFFFF, 0xB0B0B0, 0xFF9040, 0xB060FF, 0x80D0FF, 0x40E060, 0xFFD040, 0xFFFF80)):
	small, big = eff.add(16, 16, c, True, 'box', 200), eff.add(28, 28, c, True, 'box', 160)
	eframes += [[(small, 0, -8, -28)], [(big, 0, -14, -34)]]
	eactions.append([2 * k] * 2 + [2 * k + 1] * 3)
write_sprite('n/effect', eff, eframes, eactions)

# ---- u/ut: menu UI tiles (S_Effect_Large, Menu_Role.uiTile): 58 indexed modules + frame pieces,
# 18 frames (1/2 tab selected/normal, 3/4 slot ring/slot, 6 bar frame, 7/8 menu bar
# highlighted/normal centred at x 320, 9/10 ornaments, 11/12 pet buttons, 15 map title, 17 big slot)
GOLD = 0xC8A040
ut = Sheet(256)
for _ in range(58):
	ut.blank()
for idx, w, h, c, shape in (
		(0, 34, 20, 0x303848, 'box'), (1, 34, 20, 0x2F6FB0, 'box'),       # yes/no button normal/selected
		(2, 18, 9, 0x606878, 'box'), (6, 14, 20, 0xA0A8B8, 'box'),        # scrollbar cap, thumb
		(8, 8, 12, 0xFFD040, 'box'), (10, 14, 11, GOLD, 'corner'),         # arrow, panel corner
		(12, 8, 8, GOLD, 'box'), (14, 38, 3, GOLD, 'box'),                 # ornaments
		(15, 10, 16, 0x8090A0, 'box'), (17, 10, 10, 0xFFD040, 'box'),      # side cap, level pip
		(18, 15, 15, 0x30A040, 'box'), (19, 15, 15, 0xB03030, 'box'),      # OK / back icons
		(22, 126, 12, 0x202830, 'box'), (24, 10, 16, 0xA08060, 'box'),     # skill-level bar, side cap
		(25, 12, 12, 0xF0C030, 'box'), (27, 18, 18, GOLD, 'corner'),       # money icon, panel corner
		(34, 16, 16, 0x40C0FF, 'box'), (35, 16, 16, 0x303038, 'box'),      # socket filled/empty
		(36, 10, 10, 0xE04040, 'box'), (37, 10, 10, 0x40E040, 'box'), (38, 10, 10, 0xA0A0A0, 'box'),
		(43, 24, 24, 0x605040, 'box'),                                     # pet frame
		(50, 12, 12, 0xFF4040, 'box'), (51, 12, 12, 0xFFA0A0, 'box'),     # world-map markers (blink pairs)
		(52, 12, 12, 0x40FF40, 'box'), (53, 12, 12, 0xA0FFA0, 'box'),
		(54, 10, 10, 0x40A0FF, 'box'), (55, 10, 10, 0xA0D0FF, 'box'),
		(56, 10, 10, 0xFFFF40, 'box'), (57, 10, 10, 0x808020, 'box')):
	ut.set(idx, w, h, c, True, shape)
TAB_SEL, TAB = ut.add(30, 18, 0x2F6FB0), ut.add(30, 18, 0x303848)
RING_H, RING_V = ut.add(26, 2, 0xFFE040, False), ut.add(2, 26, 0xFFE040, False)
SLOT, BAR = ut.add(22, 22, 0x283038), ut.add(64, 7, 0x303030)
MENU_SEL, MENU = ut.add(160, 22, 0x2F6FB0), ut.add(160, 22, 0x283040)
ORN = ut.add(24, 5, GOLD)
PET_SEL, PET = ut.add(40, 16, 0x2F6FB0), ut.add(40, 16, 0x303848)
TITLE, BIG_SLOT = ut.add(160, 28, 0x203050), ut.add(30, 30, 0x283038)
write_large('u/ut', ut, [
	[],                                                                   # 0
	[(TAB_SEL, 0, -15, -16)], [(TAB, 0, -15, -16)],                       # 1, 2
	[(RING_H, 0, -13, -23), (RING_H, 0, -13, 1), (RING_V, 0, -13, -23), (RING_V, 0, 11, -23)],  # 3
	[(SLOT, 0, -11, -21)],                                                # 4
	[],                                                                   # 5
	[(BAR, 0, -32, -4)],                                                  # 6
	[(MENU_SEL, 0, -80, -11)], [(MENU, 0, -80, -11)],                     # 7, 8
	[(ORN, 0, -12, -3)], [(ORN, 0, -12, 12)],                             # 9, 10
	[(PET_SEL, 0, -20, -8)], [(PET, 0, -20, -8)],                         # 11, 12
	[], [],                                                               # 13, 14
	[(TITLE, 0, -80, -14)],                                               # 15
	[],                                                                   # 16
	[(BIG_SLOT, 0, -15, -15)],                                            # 17
], [[0]])

# ---- u/uc: touch keys (S_Effect_Large, World.uc), 31 frames placed on GameMain.P_KEY rectangles.
# 0/1 fire pressed/normal at (640,360); 2..9 d-pad drawn at (72,288) plus hard-coded offsets, the
# pressed frame drawn first and the normal frames over it (so pressed = bigger, bright ring);
# 10..21 shortcut buttons; 27/28 soft-key plates, 29/30 their script/menu variants.
uc = Sheet(512)
frames = [[] for _ in range(31)]


def key(w, h, c):
	"""A key shape, slightly see-through so sprites under the keys stay visible."""
	return uc.add(w, h, c, True, 'box', 190)


def at(module, rx, ry, ox, oy):
	"""A part placing a module at absolute screen (rx, ry) in a frame drawn at (ox, oy)."""
	return (module, 0, rx - ox, ry - oy)


FIRE = (505, 222, 112, 116)
frames[0] = [at(key(FIRE[2], FIRE[3], 0xFF7040), FIRE[0], FIRE[1], 640, 360)]
frames[1] = [at(key(FIRE[2], FIRE[3], 0x8A3020), FIRE[0], FIRE[1], 640, 360)]
for normal, pressed, (rx, ry, rw, rh), (offx, offy) in (
		(2, 3, (143, 214, 64, 79), (69, -37)),    # right (key 1)
		(5, 4, (0, 214, 64, 79), (-12, -47)),     # left (key 2)
		(7, 6, (65, 296, 76, 64), (35, 7)),       # down (key 4)
		(9, 8, (65, 150, 76, 64), (35, -76))):    # up (key 8)
	ox, oy = 72 + offx, 288 + offy
	frames[pressed] = [at(key(rw - 8, rh - 8, 0xFFD040), rx + 4, ry + 4, ox, oy)]
	frames[normal] = [at(key(rw - 18, rh - 18, 0x4A5A70), rx + 9, ry + 9, ox, oy)]
for normal, pressed, cooling, (rx, ry, rw, rh), (ox, oy) in (
		(19, 20, 21, (411, 301, 77, 85), (433, 304)),   # key 32 (shortcut 0)
		(16, 17, 18, (419, 233, 67, 63), (427, 224)),   # key 64 (shortcut 1)
		(13, 15, 14, (476, 163, 68, 52), (480, 161)),   # key 128 (shortcut 2)
		(10, 11, 12, (556, 133, 71, 65), (561, 152))):  # key 256 (shortcut 3)
	w, h = rw - 12, min(rh, 360 - ry) - 12
	frames[normal] = [at(key(w, h, 0x305890), rx + 6, ry + 6, ox, oy)]
	frames[pressed] = [at(key(w, h, 0x90D0FF), rx + 6, ry + 6, ox, oy)]
	frames[cooling] = [at(key(w, h, 0x404048), rx + 6, ry + 6, ox, oy)]
frames[27] = [(uc.add(72, 26, 0x2A6A3A), 0, 4, 4)]
frames[28] = [(uc.add(72, 26, 0x6A4A2A), 0, -76, 4)]
frames[29] = [(uc.add(72, 26, 0x2A4A7A), 0, 4, 4)]
frames[30] = [(uc.add(72, 26, 0x5A2A6A), 0, -76, 4)]
write_large('u/uc', uc, frames, [[1]])

# ---- u/ui: in-scene HUD (S_Effect_Large, World.ui): 0 status panel at (117, y), 6 its hurt look,
# 4 HP fill (clipped from x 157, 85 px), 5 SP fill (from x 174, 46 px), 1/2 combo plates at (612,90);
# modules 12, 14, 18, 20 = shortcut key labels
ui = Sheet(256)
for _ in range(21):
	ui.blank()
for idx, c in ((12, 0x80C0FF), (14, 0x80FF80), (18, 0xFFC060), (20, 0xFF80C0)):
	ui.set(idx, 8, 10, c)
PANEL, PANEL_HURT = ui.add(150, 40, 0x202838), ui.add(150, 40, 0x602020)
PORTRAIT = ui.add(32, 32, 0x3070E0)
HP_BACK, SP_BACK = ui.add(85, 9, 0x401818, False), ui.add(46, 7, 0x101840, False)
HP_FILL, SP_FILL = ui.add(85, 9, 0xE02828, False), ui.add(46, 7, 0x3080FF, False)
PLATE, PLATE_HIT = ui.add(130, 40, 0x302010), ui.add(130, 40, 0x604020)
LABEL, LABEL_HIT = ui.add(36, 14, 0xFF9020), ui.add(36, 14, 0xFFE040)


def panel(m):
	return [(m, 0, -15, 2), (PORTRAIT, 0, -9, 4), (HP_BACK, 0, 40, 8), (SP_BACK, 0, 57, 22)]


write_large('u/ui', ui, [
	panel(PANEL),                                          # 0
	[(PLATE, 0, -112, -20), (LABEL, 0, -24, -7)],          # 1
	[(PLATE_HIT, 0, -112, -20), (LABEL_HIT, 0, -24, -7)],  # 2
	[],                                                    # 3
	[(HP_FILL, 0, 40, 8)],                                 # 4
	[(SP_FILL, 0, 57, 22)],                                # 5
	panel(PANEL_HURT),                                     # 6
], [[0]])

# ---- u/n0..u/n6: digit strips (Draw.NUM_INDEX cell sizes); n0 has the MISS picture at x 190
write_digits(0, 19, 21, 10, 0xFFE040, extra=(190, 40))
write_digits(1, 6, 8, 14, 0xFFFFFF)
write_digits(2, 6, 7, 15, 0xFFFFFF)
write_digits(3, 17, 16, 10, 0xFFFFFF)
write_digits(4, 8, 12, 10, 0xFF4040)
write_digits(5, 5, 7, 10, 0xFFFFFF)
write_digits(6, 24, 31, 10, 0xFFA020)

# ---- u/heroPic: hero portrait in the role menu state tab (<= 60x60)
cv = Canvas(60, 60)
cv.box(10, 4, 40, 56, 0x3070E0)
save('u/heroPic.png', cv.png())

# ---- l/cv: menu cover 640x360
cv = Canvas(640, 360, 0x142030)
cv.box(120, 80, 400, 200, 0x24405A)
save('l/cv.png', cv.png())

# ---- u/1m.mid: music 1 (menus and both scenes), a small format-0 MIDI loop
track = bytearray(b'\x00\xFF\x51\x03\x07\xA1\x20\x00\xC0\x00')
for n in (60, 64, 67, 72, 67, 64):
	track += bytes((0x00, 0x90, n, 0x50, 0x60, 0x80, n, 0x00))
track += b'\x00\xFF\x2F\x00'
save('u/1m.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)
