#!/usr/bin/env python3
"""Writes the game's placeholder art, minimal music and minimal content.

Usage: python3 tools/gendata.py [OUTDIR]   (default target/classes)

Everything lands on the class path as the loaders in GameCanvas expect:
big-endian ints; a string is one length byte (at most 127, it is read
signed) then UTF-8. Standard library only; prints nothing on success.
"""
import os
import struct
import sys
import zlib

OUT = sys.argv[1] if len(sys.argv) > 1 else 'target/classes'
DARK = (16, 16, 24)


def put(path, data):
    full = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def i32(*values):
    return struct.pack('>%di' % len(values), *values)


def png(w, h, rgb=DARK):
    """A w x h PNG of one colour (8-bit RGB)."""
    def chunk(kind, data):
        return (struct.pack('>I', len(data)) + kind + data
                + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff))
    rows = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def ida(pngs):
    """*.ida (loadImages2): int count, count int sizes, then the PNGs."""
    return i32(len(pngs)) + i32(*[len(p) for p in pngs]) + b''.join(pngs)


def idc(tables):
    """*.idc (loadImageAt): one length byte n, then the tables of n signed bytes each."""
    n = len(tables[0])
    assert all(len(t) == n and all(0 <= v < 128 for v in t) for t in tables)
    return bytes([n]) + b''.join(bytes(t) for t in tables)


def s(text):
    data = text.encode('utf-8')
    assert len(data) < 128, text
    return bytes([len(data)]) + data


def strs(lines):
    """*.str (loadData 50): int count, then count strings."""
    return i32(len(lines)) + b''.join(s(x) for x in lines)


def giu(entries):
    """*.giu (loadData 10-27): one int per entry, the entry's offset counted from
    the end of that int; then per entry a title, a line count byte and the lines."""
    bodies = [s(t) + bytes([len(ls)]) + b''.join(s(x) for x in ls) for t, ls in entries]
    head, pos = b'', 4 * len(bodies)
    for i, body in enumerate(bodies):
        head += i32(pos - 4 * (i + 1))
        pos += len(body)
    return head + b''.join(bodies)


def midi():
    """Smallest standard MIDI file: format 0, one track holding only end-of-track."""
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\0\xff\x2f\0'


def items():
    """The 479 items as (code, price, stat_a, stat_b, rarity, level, name, description).

    code = kind*100000 + group*1000 + slot*100 + variant (ItemCodeTable.decodeCode).
    kind 0 consumables/misc, 1 equipment (slot 1 helmet, 2 armour, 3 gauntlet,
    5 boots, 6 weapon, 7 shield, 8 ring), 2 crafting goods (group = grade-1),
    3 crafting parts (group 0 bottle, 1 mould, 2 crystal, 3 herb)."""
    it = []

    def add(code, price, name, desc, a=0, b=0, rarity=0, lv=0):
        it.append((code, price, a, b, rarity, lv, name, desc))
    # 0-2: addItem treats these ids as turn time, gold and experience
    for p3, (n, d) in enumerate([('时间', '增加回合时间'), ('金币', '获得金币'), ('经验值', '获得经验值')]):
        add(p3, 1, n, d)
    # 3-24 potions (kind 0, group 4: iconImages[0] grid); crafting levels 1-10 make 3-11, 14 and 15-24
    for i, lv in enumerate([1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 0, 10]):
        name, desc = ('生命药水%d级' % lv, '恢复生命%d点' % (30 * lv)) if lv else \
            [('特效药', '恢复全部生命'), ('万能药', '恢复全部生命和魔法')][i - 9]
        add(4000 + i, 5 * (i + 1) ** 2 + 5, name, desc)
    for i in range(10):
        add(4012 + i, 6 * (i + 1) ** 2 + 6, '魔法药水%d级' % (i + 1), '恢复魔法%d点' % (20 * (i + 1)))
    # 25-34 (groups 1-3: uiImages[8]); 27-30 the enhancement scrolls of the item menu (29-30 keep the
    # item on failure), 31-33 the shop's attribute scrolls (31 keeps the weapon on failure, 33 costs 4000 G)
    misc = [('解毒剂', '解除中毒状态', 20), ('醒神药', '解除昏迷状态', 25), ('武器强化咒文书', '强化武器', 300),
            ('防具强化咒文书', '强化防具', 300), ('高级武器强化书', '强化武器，失败时武器不会消失', 1),
            ('高级防具强化书', '强化防具，失败时防具不会消失', 1),
            ('高级属性赋予书', '赋予武器属性，失败时武器不会消失', 1), ('属性赋予书', '赋予武器属性', 300),
            ('属性消除书', '消除武器属性，费用4000', 100),
            ('清心茶', '解除混乱状态', 30)]
    for (n, d, price), code in zip(misc, [1000, 1001, 1002, 2000, 2001, 2002, 3000, 3001, 3002, 3003]):
        add(code, price, n, d)
    # 35-54 crafting parts (kind 3): moulds in recipeResult order, crystals and herbs
    # at the ids materialItemId returns (45-48, 49-52), then bottles
    for i, n in enumerate(['剑', '杖', '枪', '盾牌', '护手', '长靴', '头盔', '剑士甲胄', '枪手皮甲', '法师长袍']):
        add(301000 + i, 50, n + '铸型', '制造装备用的铸型')
    for g in range(4):
        add(302000 + g, 20 * (g + 1), '%d级结晶体' % (g + 1), '制造装备的材料')
    for g in range(4):
        add(303000 + g, 10 * (g + 1), '%d级草药' % (g + 1), '调和药水的材料')
    add(300000, 5, '玻璃瓶', '调和药水用的瓶子')
    add(300001, 20, '水晶瓶', '调和药水用的瓶子')
    # 55-143 crafting goods (kind 2), grade 10 (worst) to 1 (best): crafting level k wants group 10-k
    quality = ['传说的', '远古的', '神秘的', '珍贵的', '稀有的', '优质的', '精良的', '结实的', '普通的', '粗糙的']
    goods = ['铁矿石', '铜矿石', '兽皮', '兽骨', '木材', '布料', '羽毛', '宝石', '魔石']
    for j in range(89):
        g, m = 9 - j // 9, j % 9
        add(200000 + g * 1000 + m, 5 * (10 - g) ** 2, quality[g] + goods[m], '制造用的材料')
    # 144-272 weapons: 43 per class, weakest first; group = 20*class + tier, tier 19 (worst) to 1 (best),
    # as recipeResult gives higher crafting levels lower tiers; variant 0-2 (2: 'super', rarity 3)
    tiers = ['木', '铜', '铁', '钢', '银', '精钢', '秘银', '寒冰', '烈焰', '雷霆', '暗影', '圣光',
             '龙骨', '星辰', '月影', '风暴', '血色', '黄金', '神圣']
    for c, (cls, w) in enumerate([('剑士', '剑'), ('法师', '杖'), ('枪手', '枪')]):
        for j in range(43):
            o, p = (19 - j // 2, j % 2) if j < 38 else (43 - j, 2)
            r = 19 - o
            lv = 3 * r + 1 + p
            a = 5 + 8 * r + 3 * p
            add(100000 + (20 * c + o) * 1000 + 600 + p, 20 + 3 * lv * lv, ['', '精制', '超级'][p] + tiers[r] + w,
                cls + '专用武器', a, a + 6 + 2 * r, 3 if p == 2 else 0, lv)
    # 273-448 other equipment: 22 per group, weakest first, tier 11 to 1, variant 0-1;
    # armour per class (group +0/+20/+40)
    armour = ['布', '皮', '铜', '铁', '钢', '精钢', '秘银', '寒冰', '烈焰', '龙鳞', '圣光']
    gems = ['铜', '银', '金', '玉', '翡翠', '红宝石', '蓝宝石', '紫晶', '月光', '星辰', '神圣']
    for off, slot, word, names, desc in [(0, 1, '头盔', armour, '保护头部'), (0, 2, '甲胄', armour, '剑士专用防具'),
                                         (20, 2, '长袍', armour, '法师专用防具'), (40, 2, '皮甲', armour, '枪手专用防具'),
                                         (0, 3, '护手', armour, '保护双手'), (0, 5, '长靴', armour, '保护双脚'),
                                         (0, 7, '盾牌', armour, '剑士专用盾牌'), (0, 8, '戒指', gems, '提高抵抗力')]:
        for j in range(22):
            o, p = 11 - j // 2, j % 2
            r = 11 - o
            lv = 5 * r + 1 + p
            add(100000 + (off + o) * 1000 + slot * 100 + p, 15 + 2 * lv * lv, ('精制' if p else '') + names[r] + word,
                desc, 2 + 4 * r + 2 * p, 0, 0, lv)
    # 449-465 quest items, 466-476 shop extras (sold with 3-48), 477-478 special (groups 5-13: iconImages[1])
    for j, n in enumerate(['信件', '徽章', '钥匙', '卷轴', '戒指', '护符', '地图', '日记', '项链', '骨片',
                           '羽毛', '宝珠', '铃铛', '面具', '号角', '印章', '石板']):
        add((5 + j // 4) * 1000 + j % 4, 1, '古老的' + n, '任务所需的物品')
    for j, (n, d) in enumerate([('经验药水', '获得少量经验值'), ('双倍金币卡', '一段时间内金币加倍'),
                                ('传送石', '传送到去过的城镇'), ('力量药剂', '力量暂时提升'), ('敏捷药剂', '敏捷暂时提升'),
                                ('智力药剂', '智力暂时提升'), ('体质药剂', '体质暂时提升'), ('幸运药剂', '幸运暂时提升'),
                                ('精神药剂', '精神暂时提升'), ('扩展背包', '增加背包空间'), ('拾取卷轴', '自动拾取物品')]):
        add((10 + j // 4) * 1000 + j % 4, 100 + 50 * j, n, d)
    add(13000, 500, '关口初始化卷', '把关口初始化')
    add(13001, 200, '副职业遗忘书', '初始化副职业')
    assert len(it) == 479 and len({x[0] for x in it}) == 479
    return it


def item_git(table):
    """item.git (loadData 5): int count; count int codes; count int prices;
    then four byte tables: attack min / defence / resistance (read unsigned),
    attack max (unsigned), rarity (0-4), required level."""
    return (i32(len(table)) + i32(*[x[0] for x in table]) + i32(*[x[1] for x in table])
            + b''.join(bytes(x[k] for x in table) for k in (2, 3, 4, 5)))


TIPS = [
    ('按5键可以与身边的人物对话，', '也可以调查宝箱和告示牌。'),
    ('左软键打开菜单，', '可以查看物品、装备和技能。'),
    ('生命药水能恢复生命值，', '出门前记得多带几瓶。'),
    ('草药加上玻璃瓶，', '就能调和出药水。'),
    ('结晶体和铸型，', '可以制造出新的装备。'),
    ('等级不足时，', '无法穿上高级的装备。'),
    ('商店的卖价，', '是买价的四分之一。'),
    ('同一种物品，', '最多可以叠加99个。'),
    ('升级后获得技能点数，', '记得去学习新的技能。'),
    ('技能可以设为快捷键，', '战斗中按数字键使用。'),
    ('完成任务可以得到奖励，', '任务栏里能看到进度。'),
    ('剑士擅长近距离攻击，', '防御力也很高。'),
    ('法师擅长中距离攻击，', '抵抗力很高。'),
    ('枪手擅长远距离攻击，', '回避力很高。'),
    ('回城卷轴能让你', '立即返回城镇。'),
    ('复活羽毛能让你', '倒下时原地复活。'),
    ('采矿镐和采药镰刀，', '可以采集制造用的材料。'),
    ('经常存档，', '冒险会更加安心。'),
    ('环境设定中，', '可以调整声音和速度。'),
    ('打倒强大的敌人，', '能得到稀有的装备。'),
]

HELP = [
    ('操作说明', ['方向键或2468移动', '5键或OK键确认', '左软键打开菜单', '右软键取消返回', '#键结束对话', '*键打开快捷栏', '暂停后按5键继续']),
    ('移动', ['方向键在地图行走', '走到出口切换地图', '小地图查看位置']),
    ('对话', ['靠近人物按5键对话', '按5键显示下一句', '部分对话需要选择']),
    ('战斗', ['靠近敌人按5键攻击', '数字键使用快捷技能', '打倒敌人获得经验', '生命为零战斗失败']),
    ('物品', ['菜单中查看物品', '药水恢复生命魔法', '物品最多叠加99个']),
    ('装备', ['在装备栏更换装备', '只能装备本职业武器', '等级不足无法装备']),
    ('技能', ['升级获得技能点数', '在技能栏学习技能', '技能可设为快捷键']),
    ('制造', ['草药和玻璃瓶制药水', '结晶体和铸型造装备', '需要足够的材料']),
    ('任务', ['与人物对话接受任务', '任务栏查看任务进度', '完成任务获得奖励']),
    ('商店', ['与商人对话进入商店', '购买需要足够金币', '卖价为买价四分之一']),
    ('存档', ['菜单中选择保存游戏', '继续游戏读取存档', '存档时请勿关机']),
    ('设定', ['可调整声音与速度', '可设定拾取物品', '可调整NPC速度']),
]

# title.ida: bannerImages[0..21] (title draws [21]) and MainMenu.images[0][0..21]:
# 0-3 frame corners, 4-7 frame edges (5 px steps), 8-10 save slot portraits,
# 11-14 selector ends, 17 selector strip (5 px steps), 20 "press a key", 21 title logo
TITLE = ([(7, 7)] * 4 + [(5, 3), (3, 5), (5, 3), (3, 5)] + [(24, 20)] * 3 + [(9, 18)] * 4
         + [(8, 8)] * 2 + [(5, 16)] + [(8, 8)] * 2 + [(120, 16), (170, 100)])
# u/li.ida: GameCanvas.uiImages[0..19]: 0 loading label (sprites 0-2), 1 digits 0-9 and
# '/' (5x7) with sprites 3-10 below, 2-3 page arrows, 6 button, 7 'x', 8 item icons
# (12x12), 9 coin, 12-13 brackets, 14-15 panel ends, 16-19 frame corners (6x6)
LI = ([(76, 13), (56, 14), (8, 9), (8, 9), (8, 8), (8, 8), (16, 8), (5, 5), (48, 48), (7, 7), (8, 8), (8, 8),
       (6, 12), (6, 12), (16, 20), (11, 11)] + [(6, 6)] * 4)
# u/ic.ida: iconImages[0..11], strips of 12x12 icons (see drawItemIcon / drawIcon)
IC = [(60, 60), (108, 12), (48, 12), (120, 12), (36, 12), (132, 12), (228, 12), (228, 12), (228, 12),
      (132, 12), (12, 12), (36, 12)]
# e/101.idc: source rectangles (x, y, w, h) for drawSprite 0-10; 0-2 in uiImages[0], 3-10 in uiImages[1]
SPRITES = [(0, 0, 76, 13)] * 3 + [(7 * k, 7, 7, 7) for k in range(8)]
LOGO = dict([('s0', (200, 30)), ('s1', (160, 40)), ('bg', (240, 320)), ('exit', (200, 120))]
            + [(str(i), (40, 40)) for i in range(8)] + [('0%d' % i, (40, 20)) for i in range(4)])


def i16(*values):
    return struct.pack('>%dH' % len(values), *values)


def table(bodies):
    """The index of talks, faces, characters and scenarios: one int per entry, the entry's
    offset counted from the end of that int (GameCanvas skips index*4, reads it, skips it)."""
    head, pos = b'', 4 * len(bodies)
    for i, body in enumerate(bodies):
        head += i32(pos - 4 * (i + 1))
        pos += len(body)
    return head + b''.join(bodies)


def talk(lines):
    """One talk of talkN.gtr: a line count, then per line the speaker (255 none), the marker
    (actor id * 10 + kind, 65535 none) and its rows."""
    out = bytes([len(lines)])
    for speaker, marker, rows in lines:
        out += bytes([speaker]) + i16(marker) + bytes([len(rows)]) + b''.join(s(r) for r in rows)
    return out


def scenario(kind, stage, steps):
    """scenario.gsn entry: condition kind, quest stage (-1 any), step count; per step the
    opcode, an int target and three operands (Executor)."""
    return struct.pack('>bbb', kind, stage, len(steps)) + b''.join(
        struct.pack('>bibbb', *step) for step in steps)


def quest(args, drops):
    """quest*.gqt row (48 bytes): four bytes, then eleven ints."""
    return struct.pack('>4b', *args) + i32(*(drops + [0] * (11 - len(drops))))


def gmp(width, height, kind, music, palette, rows, entries, npcs, exits, triggers, pickups):
    """/dat/mapN.gmp (MapScene.loadLevel): width, height, kind (0 field, 1 town), music,
    the tile palette (tile.ida indexes), a byte per cell (palette index, +64 blocked),
    then the entries (col, row, facing), NPCs (id, cha.gnr kind, col, row, facing,
    short talk), exits (col, row, map, entry), scenario cells (col, row, scenario)
    and pickups (col, row, short item, count)."""
    cells = bytes(palette.index(ch) + (64 if ch == '#' else 0) for row in rows for ch in row)
    assert len(rows) == height and len(cells) == width * height
    return (bytes([width, height, kind, music, len(palette)]) + bytes(range(len(palette))) + cells
            + bytes([len(entries)]) + b''.join(bytes(e) for e in entries)
            + bytes([len(npcs)]) + b''.join(bytes(n[:5]) + i16(n[5]) for n in npcs)
            + bytes([len(exits)]) + b''.join(bytes(e) for e in exits)
            + bytes([len(triggers)]) + b''.join(bytes(e) for e in triggers)
            + bytes([len(pickups)]) + b''.join(bytes(p[:2]) + i16(p[2]) + bytes(p[3:]) for p in pickups))


def sprites(rgb, w=16, h=24):
    """A character: 8 frames, facing up, right, down, left, two steps each."""
    return ida([png(w, h, rgb) for _ in range(8)])


NONE = 65535
START = ['#' * 15] + ['#' + '.' * 13 + '#'] * 18 + ['#' * 7 + '.' + '#' * 7]
FIELD = ['#' * 7 + '.' + '#' * 12] + ['#' + '.' * 18 + '#'] * 28 + ['#' * 20]
TALKS = {
    214: [(255, NONE, ['很久以前，大陆被黑暗笼罩。', '骑士们守护着最后的王国。']),
          (255, NONE, ['一位年轻的佣兵，', '来到了边境的小村。'])],
    215: [(1, 10, ['你终于醒了。', '这里是边境的小村。']), (0, NONE, ['我……是谁？'])],
    216: [(1, 10, ['先四处看看吧，', '有事再来找我。'])],
    217: [(1, 10, ['村外有怪物出没，', '帮我们打倒它们吧。'])],
    218: [(1, 10, ['欢迎来到我们的村子。'])],
    219: [(255, NONE, ['告示：', '村南是史莱姆的草原。'])],
    220: [(0, NONE, ['史莱姆出现了！'])],
    221: [(2, 20, ['欢迎光临！', '要买些什么？'])],
    222: [(2, 30, ['武器和防具，', '应有尽有。'])],
    223: [(2, 40, ['有什么要卖的吗？'])],
    224: [(2, 50, ['要给武器赋予属性吗？'])],
    210: [(3, 60, ['欢迎来到旅店。'])],
    211: [(4, 70, ['我可以教你一门副职业。'])],
    212: [(5, 80, ['帮我带5个生命药水1级来，', '我会给你报酬。'])],
    213: [(6, 90, ['用经验值换取新的技能吧。'])],
}
FACES = {0: ('我', 0), 1: ('村长', 1), 2: ('商人', 2), 3: ('旅店老板', -1), 4: ('工匠', -1), 5: ('村民', -1), 6: ('教官', -1)}


def world():
    """The least content for one playable start: map 184, its talks and scenarios 97 then 0."""
    put('dat/talk3.gtr', table([talk(TALKS.get(i, [(255, NONE, ['……'])])) for i in range(250)]))
    put('dat/face.gfr', table([s(FACES.get(i, ('居民', -1))[0]) + struct.pack('b', FACES.get(i, ('', -1))[1])
                               for i in range(154)]))
    put('img/c/face.ida', ida([png(48, 48, (90 + 10 * i, 70, 60)) for i in range(11)]))
    put('img/open.ida', ida([png(60, 60, (40, 60, 90))]))
    frames = 13
    # one sprite: its x, y and image a frame (-1: hidden in the first frame), then the frames' sprite lists
    put('dat/open.ani', bytes([0, 1, frames]) + i32(*([30] * frames + [40] * frames + [-1] + [0] * (frames - 1) + [0] * frames)))
    # characters: cha.gcr (monster kinds: name, 10 bytes, level, HP, experience), cha.gnr (NPC kinds: 6 bytes, rank)
    # monster bytes: image, drop item (short), drop count, image kind (255: one .ida), ..., type
    put('dat/cha.gcr', table([s('史莱姆') + bytes([20, 0, 3, 1, 255, 0, 0, 0, 0, 0]) + i32(1, 6, 12)]))
    # col.gcl: per map six monster kinds (one per entry), map 10 the slime meadow
    put('dat/col.gcl', bytes(12 * 10) + i16(*[0] * 6))
    # NPC kinds (cha.gnr): image, the scenario spoken to (0 or none at this quest stage: the NPC's talk), ..,
    # image kind; 1 the merchant (scenario 4 at stage 0: the shop), 2-4 the equipment shop, the buyer and
    # the enchanter (scenarios 6-8: the shop form at pages 2, 11, 12); byte 2 the kind of the NPC's own talk:
    # 5 the innkeeper (talk kind 20), 6-8 the sub-job teacher, the quest giver and the skill trainer
    # (scenarios 9-11: startEvent 2, 1 and 3)
    put('dat/cha.gnr', bytes([10, 0, 0, 0, 255, 0]) + i32(0) + b''.join(bytes([11, n, 0, 0, 255, 0]) + i32(0) for n in (4, 6, 7, 8))
        + bytes([11, 0, 20, 0, 255, 0]) + i32(0) + b''.join(bytes([11, n, 0, 0, 255, 0]) + i32(0) for n in (9, 10, 11)))
    put('img/c/11.ida', sprites((160, 120, 220)))
    for c, rgb in enumerate([(200, 60, 60), (60, 60, 200), (60, 160, 60)]):
        put('img/c/%d.ida' % c, sprites(rgb))
        # the class (loadData 70): ten rows of three shorts: the base stat (STR CON DEX MEN LUC INT in rows
        # 0-5), skill k's MP cost at level 1 and per level more; then a byte per skill (1 passive), two tables
        stats = [[8, 8, 5, 4, 5, 3], [3, 5, 5, 8, 5, 8], [5, 6, 8, 4, 6, 4]][c] + [0] * 4
        put('dat/c%d.gci' % c, i16(*[v for k in range(10) for v in (stats[k], 3 + 2 * k, 1 + k // 3)])
            + bytes(1 if k in (4, 9) else 0 for k in range(10))
            # then a byte per skill for its effect (0 a blow, 3 attack doubled for a while) and its animation
            + bytes(3 if k == 3 else 0 for k in range(10)) + bytes(10))
    put('img/c/10.ida', sprites((220, 200, 120)))
    put('img/c/20.ida', sprites((120, 220, 120), 16, 16))
    put('dat/anief.gaf', bytes([1, 1, 0]))
    # effect 0: four 16x16 frames side by side (e/0.idc: the frames' x, y, w, h)
    put('img/e/0.idc', idc([[0, 16, 32, 48], [0] * 4, [16] * 4, [16] * 4]))
    put('img/e/0.ida', ida([png(64, 16, (250, 250, 200))]))
    digits = png(50, 7, (250, 250, 250))
    put('img/e/ce_0.idb', i32(len(digits)) + digits + i32(16, 4) + digits[16:20] * 2)
    for i in range(2):
        put('img/e/ce_1_%d.png' % i, png(40, 10, (250, 200, 0)))
    put('img/u/mi.ida', ida([png(12, 12, (200, 200, 200)) for _ in range(8)]))
    # pi.ida: MapScene.frameImages; 3 is the class's ten skill icons (12x12)
    put('img/u/pi.ida', ida([png(16, 16, (200, 200, 200)) for _ in range(3)] + [png(120, 12, (200, 160, 60))]))
    put('img/tile.ida', ida([png(16, 16, (70, 120, 60)), png(16, 16, (110, 100, 90))]))
    put('dat/map184.gmp', gmp(15, 20, 1, 0, ['.', '#'], START, [(7, 10, 2), (7, 18, 0)], [(1, 0, 7, 14, 0, 964 + 4), (2, 1, 12, 3, 2, 971),
                              (3, 2, 10, 3, 2, 972), (4, 3, 8, 3, 2, 973), (5, 4, 6, 3, 2, 974), (6, 5, 4, 3, 2, 960),
                              (7, 6, 2, 3, 2, 961), (8, 7, 11, 3, 2, 962), (9, 8, 13, 3, 2, 963)],
                              [(7, 19, 10, 0)], [(3, 5, 2)], [(9, 12, 3, 2)]))
    put('dat/map10.gmp', gmp(20, 30, 0, 0, ['.', '#'], FIELD, [(7, 1, 2)], [], [(7, 0, 184, 1)], [], []))
    put('dat/minimapinfo.giu', giu([('史莱姆草原', ['村子南边的草原。', '史莱姆在这里出没。']) if m == 10
                                    else ('地图', ['没有情报。']) for m in range(159)]))
    # main quest stages (quest0.gqt): map and scenario pending there, then drops and the quest talk
    # (stage 1: scenario 3 on map 10)
    put('dat/quest0.gqt', b''.join(quest([10, 3, -1, -1] if s == 1 else [0, -1, -1, -1], [0, 0, 967]) for s in range(14)))
    # side quests (quest1.gqt: count, the rows' bytes, then their ints) and the quest of quest2.gqt:
    # byte 0 is 1 for bringing items (int 6 the item) else a count of deeds (int 6 an item found on the map,
    # MapScene.addResource); int 7 how many; int 1 the drop given at its end (MapScene.giveQuest: 50 G)
    side = [quest([1, 0, 0, 0], [0, 150] + [0] * 4 + [3, 5]), quest([0, 0, 0, 0], [0] * 7 + [2]), quest([0, 0, 0, 0], [0] * 6 + [25, 3])]
    put('dat/quest1.gqt', bytes([len(side)]) + b''.join(q[:4] for q in side) + b''.join(q[4:] for q in side))
    put('dat/quest2.gqt', quest([0, 0, 0, 0], [0] * 7 + [3]))
    steps = {97: scenario(0, 0, [(2, 0, 2, 2, 1), (6, 965, 0, 0, 0)]), 0: scenario(0, -1, [(6, 966, 0, 0, 0)]),
             2: scenario(0, 0, [(6, 969, 0, 0, 0)]), 3: scenario(0, 1, [(6, 970, 0, 0, 0)]),
             4: scenario(0, 0, [(6, 971, 0, 0, 0), (5, 0, 0, 1, 0)])}
    for n, page in ((6, 2), (7, 11), (8, 12)):
        steps[n] = scenario(0, 0, [(6, 966 + n, 0, 0, 0), (5, 0, 0, page, 0)])
    for n, event in ((9, (2, 0, 0)), (10, (1, 1, 0)), (11, (3, 0, 0))):
        steps[n] = scenario(0, 0, [(6, 952 + n, 0, 0, 0), (5, 0) + event])
    put('dat/scenario.gsn', table([steps.get(i, scenario(0, -1, [])) for i in range(98)]))


# u/i_N.ida: GameMenuScreen.uiImages[N] (loadUiIcons; 5 and 7 are not loaded). 0: page titles 0-7,
# key hints and brackets 9-13, points 14, 'Lv' 15, title arrows 16-17; 1: the six stats 0-5, HP, MP,
# fatigue, '%', '/'; 2: attack, defence, hit, critical, evasion, resistance, arrow, down, up;
# 3: skill page titles; 4: quest page titles; 6: digits 0-9 (7x6)
MENU_ICONS = {0: [(48, 14)] * 8 + [(8, 8), (24, 11), (24, 11), (6, 12), (6, 12), (5, 10), (30, 10), (14, 8)]
              + [(6, 10)] * 2, 1: [(30, 11)] * 6 + [(20, 11)] * 3 + [(6, 7), (6, 6)],
              2: [(40, 11)] * 6 + [(7, 5), (7, 7), (7, 7)], 3: [(44, 11)] * 2, 4: [(44, 11)] * 4, 6: [(70, 6)]}
POINTS = [('力量', ['提高物理攻击力。']), ('体质', ['每点提高生命35点。']), ('敏捷', ['提高防御力和暴击率。']),
          ('精神', ['每点提高魔法21点，', '提高抵抗力。']), ('幸运', ['提高命中、回避和暴击率。']), ('智力', ['提高魔法攻击力。'])]
# hskill.giu: per class its ten skills (4 and 9 passive, cN.gci) and three passive skills
CLASS_SKILLS = [['重击', '旋风斩', '冲锋', '战吼', '坚守', '连斩', '盾击', '怒吼', '裂地斩', '斗志',
                 '剑术精通', '重甲精通', '生命强化'],
                ['火球术', '冰箭', '雷击', '治疗术', '冥想', '火墙', '冰冻术', '闪电链', '陨石术', '元素亲和',
                 '魔法精通', '法袍精通', '法力强化'],
                ['速射', '穿透弹', '爆裂弹', '散射', '鹰眼', '毒弹', '冰冻弹', '连射', '榴弹', '弹药精通',
                 '枪术精通', '轻甲精通', '敏捷强化']]
# cskill.giu: eight passive skills of every class, then the four sub-jobs (GameCanvas.craftSkillNames)
COMMON_SKILLS = ['体力恢复', '魔力恢复', '坚韧', '幸运', '疾行', '采集精通', '交易', '抵抗强化',
                 '基础炼金术', '高级炼金术', '武器制造术', '防具制造术']
QUESTS = ['村长的请求', '草原的史莱姆', '失踪的商人', '古老的地图', '遗迹的入口', '地下通道', '守护者',
          '王国的使者', '黑暗的森林', '龙骨山脉', '寒冰神殿', '烈焰之塔', '最后的王国', '光明重现']


def menu():
    """The in-game menu's icons and texts: points, skills and the quests' names and texts."""
    for n, sizes in MENU_ICONS.items():
        put('img/u/i_%d.ida' % n, ida([png(w, h, (120, 100, 60)) for w, h in sizes]))
    put('img/u/p.png', png(132, 12, (120, 160, 200)))
    put('img/u/s.png', png(12, 12, (120, 200, 120)))
    put('dat/point.giu', giu(POINTS))
    put('dat/hskill.giu', giu([(n, ['%s的技能。' % ['剑士', '法师', '枪手'][c], '等级越高效果越强。'])
                               for c, names in enumerate(CLASS_SKILLS) for n in names]))
    put('dat/cskill.giu', giu([(n, ['所有职业都能学会。' if i < 8 else '副职业，可以制造物品。']) for i, n in enumerate(COMMON_SKILLS)]))
    put('dat/quest0.giu', giu([(n, ['主线任务第%d章。' % (i + 1), '和村长谈谈吧。']) for i, n in enumerate(QUESTS)]))
    put('dat/quest1.giu', giu([('收集生命药水', ['带5个生命药水1级', '给村长。']), ('讨伐史莱姆', ['打倒2只史莱姆。']),
                               ('寻找解毒剂', ['在野外找到3个解毒剂。'])]))
    put('dat/quest2.giu', giu([('限时讨伐', ['打倒3只史莱姆。'])]))


def main():
    table = items()
    put('dat/tip.str', strs([line for tip in TIPS for line in tip]))
    put('dat/item.git', item_git(table))
    put('dat/item.giu', giu([(x[6], [x[7]]) for x in table]))
    put('dat/help.giu', giu(HELP))
    put('img/title.ida', ida([png(w, h) for w, h in TITLE]))
    put('img/u/li.ida', ida([png(w, h) for w, h in LI]))
    put('img/u/ic.ida', ida([png(w, h) for w, h in IC]))
    put('img/e/101.idc', idc([list(t) for t in zip(*SPRITES)]))
    for name, (w, h) in [('next', (10, 6)), ('skip', (30, 13)), ('update', (40, 16))]:
        put('img/u/%s.png' % name, png(w, h))
    for name, (w, h) in LOGO.items():
        put('img/logo/%s.png' % name, png(w, h))
    put('G+.mid', midi())
    put('snd/B0.mid', midi())
    world()
    menu()


if __name__ == '__main__':
    main()
