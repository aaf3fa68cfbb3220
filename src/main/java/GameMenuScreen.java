/*
 * Runs the in-game menu and the shop screens on one panel. handleKey sends each key to one page
 * handler, chosen by shopMode, menuPage, cursorIndex and a set of popup flags, and paint draws the
 * page that matches the same state. Inventory lives in parallel engine arrays: itemIds,
 * itemCounts2 and itemCounts for the bag, and buffer, itemValues and equipAttributes for the
 * equipped slots. Every move or swap updates all three fields together, so the arrays stay in
 * step. itemLevels is reused as a filtered list of bag indices, padded to slotCount, for
 * equipment, crafting and attribute picking. open must run before handleKey or paint, because it
 * resets the cursors and allocates itemLevels, selectedSlots, questTitles and pickCounts.
 */
import javax.microedition.lcdui.Image;

public class GameMenuScreen {

	/**
	 * Shared game state and drawing surface: bag arrays, money, the message dialog state in
	 * messageKind, and every fill, text and image call go through it.
	 */
	GameCanvas engine;
	
	/**
	 * Character and scene whose stats, quick bars, quests and skill levels the menu pages read and
	 * change.
	 */
	MapScene player;
	
	/**
	 * Taken from engine.charData in the constructor; handlers call decodeCode on an item id before
	 * reading parts or label, so those reflect the item most recently decoded.
	 */
	ItemCodeTable itemTable;
	
	/**
	 * Read as uiImages[group][index] by the page painters; loadUiIcons replaces it with an
	 * eight-slot outer array and asks the engine to load groups 0 to 7 except 5 and 7.
	 */
	Image[][] uiImages;
	
	/**
	 * Two images from loadPanelImages: index 0 is clipped in 12-pixel cells for learned skills on
	 * the skill page, and index 1 is drawn on the gather page.
	 */
	Image[] panelImages;
	
	/**
	 * Row texts of the system page; drawSystemMenu draws only the first four.
	 */
	String[] mainMenuLabels;

	/**
	 * Shop header texts indexed by menuPage - 1 in paint, so shop pages run from 1 to 12.
	 */
	String[] categoryLabels;
	
	/**
	 * Slot 0 holds the main quest title and slots 1 to 10 the accepted quests; null means an empty
	 * slot, which drawQuestPage skips. Allocated with 11 slots only when open runs outside shop
	 * mode.
	 */
	String[] questTitles;
	
	/**
	 * Options of the storage action popup; drawEditPage shows index 3 in place of index 0 when the
	 * decoded item has parts[0] == 1.
	 */
	String[] actionLabels;
	
	/**
	 * Bag indices picked for crafting or attribute work, with -1 meaning empty: entries 0 to 2 are
	 * inputs. After a craft, entry 3 holds the result item id rather than a bag index, for display
	 * only.
	 */
	int[] selectedSlots;
	
	/**
	 * Points spent on each of the six status rows during the current visit, kept so a cancel can
	 * refund them; zeroed each time the status page is entered.
	 */
	int[] pickCounts;
	
	/**
	 * Current page: 1 to 8 in the normal menu; 1 to 12 in shop mode, where 11 is the sell list and
	 * 12 the attribute page.
	 */
	int menuPage;
	
	/**
	 * 0 means the page tab row has focus and left/right change pages; positive values pick a row
	 * or slot inside the page, with a meaning that differs per page.
	 */
	int cursorIndex;
	
	/**
	 * Position in the current list or grid, or -1 when nothing is focused; on the system page it
	 * also counts the save steps that paint runs.
	 */
	int selectedIndex;
	
	/**
	 * Trade quantity, also reused as an outcome flag: 2 after a successful upgrade or enhance and
	 * 3 after a failure. While it is above 1, paint runs the save-and-report steps, and the
	 * storage and craft handlers ignore keys.
	 */
	int amount;
	
	/**
	 * Chooses the shop branch over the normal menu branch in open, handleKey, paint and onResume.
	 */
	boolean shopMode;
	
	/**
	 * 1-based position in the filtered candidate list on the equipment page; entry listCursor - 1
	 * of itemLevels is the one shown.
	 */
	int listCursor = 1; 
	
	/**
	 * True while the quick-bar popup is open on page 3 (items) or page 5 (skills);
	 * handleSlotSwapKey then takes the keys.
	 */
	boolean slotMode = false;
	
	/**
	 * 1-based quick-bar slot, 1 to 3, inside the quick-bar popup.
	 */
	int slotCursor = 1;
	
	/**
	 * Equipment page is showing the candidate list for one slot instead of the slot grid.
	 */
	boolean inSelectList = false;
	
	/**
	 * An info popup is on screen; handleDialogKey takes the keys until one of its close keys is
	 * pressed.
	 */
	boolean awaitingConfirm = false;
	
	/**
	 * Storage action popup (quick bar, use, discard) is open over the bag grid.
	 */
	boolean inItemDetail = false;
	
	/**
	 * Action row 1 to 3 in the storage action popup.
	 */
	int detailCursor = 1;
	
	/**
	 * Quest page focus is inside the accepted-quest list.
	 */
	boolean inSubMenu = false;
	
	/**
	 * 1-based accepted-quest slot, 1 to 10; drawQuestPage shows two slots per view.
	 */
	int subCursor = 1;
	
	/**
	 * Quest page focus is on the main quest panel.
	 */
	boolean inDetailPanel = false;
	
	/**
	 * -1 when not crafting; 0 to 3 selects a recipe row, where 3 is the craft button; 10 to 13
	 * means the item picker is open for row craftStep - 10.
	 */
	int craftStep = -1;
	
	boolean pendingRefresh = false;
	
	/**
	 * Horizontal shift added to most page drawing x coordinates.
	 */
	int offsetX = 4;
	
	/**
	 * Done state of the quest last shown, from isQuestDone; handleDialogKey clears it when a popup
	 * closes.
	 */
	boolean hasItem = false;
	
	boolean ready;
	
	/**
	 * Needs engine.charData to be set already, since itemTable aliases it.
	 */
	GameMenuScreen(GameCanvas engine,MapScene player){
		mainMenuLabels = new String[]{"存档", "游戏方法", "游戏设定", "主菜单", "游戏结束"};
		categoryLabels = new String[]{"消耗品", "宝剑", "法杖", "枪械", "头", "甲胄", "护手", "长靴", "盾牌", "戒指", "出售", "属性"};
		actionLabels = new String[]{"快捷键", "使用", "丢弃", "强化"};
		listCursor = 1;
		slotMode = false;
		slotCursor = 1;
		inSelectList = false;
		awaitingConfirm = false;
		inItemDetail = false;
		detailCursor = 1;
		inSubMenu = false;
		subCursor = 1;
		inDetailPanel = false;
		craftStep = -1;
		pendingRefresh = false;
		hasItem = false;
		offsetX = 4;
		this.engine = engine;
		this.player = player;
		itemTable = this.engine.charData;
	}
	
	/**
	 * Starts uiImages as eight empty groups, then asks the engine to load file u/i_<group>.ida for
	 * each group except 5 and 7.
	 */
	public void loadUiIcons(){
		int temp = 0;
		uiImages = new Image[8][];
		for(int i = 0;i < uiImages.length;i++){
			if((i != 5) && (i != 7)){
				engine.loadImages2(6, "u/i_" + i + ".ida", i, 0);	
			}
		}
	}
	
	/**
	 * pickCounts is allocated before the images so it exists even if a load throws. A thrown
	 * exception is caught and ignored, leaving any panelImages entry not yet loaded as null.
	 */
	public void loadPanelImages(){
		try {
			pickCounts = new int[6];
			panelImages = new Image[2];
			panelImages[0] = Image.createImage("/img/u/p.png");
			panelImages[1] = Image.createImage("/img/u/s.png");
		} catch (Exception localException) {
			
		} 
	}
	
	/**
	 * Drops pickCounts as well, so the status page cannot spend points again until loadPanelImages
	 * runs.
	 */
	public void releaseImages() {
		pickCounts = null;
		panelImages = null;
	}
	

	/**
	 * Enters a page. It puts the player in state 0, resets every cursor and popup flag, then
	 * prepares the data the chosen mode needs before loading icons and panel images.
	 */
	public void open(int page, boolean shop) {

		if (player.state != 0)
			player.setState(0);
		int temp = 0;
		shopMode = shop;
		menuPage = page;
		cursorIndex = 0;
		selectedIndex = -1;
		amount = 1;
		listCursor = 1;
		slotMode = false;
		slotCursor = 1;
		inSelectList = false;
		awaitingConfirm = false;
		inItemDetail = false;
		detailCursor = 1;
		inSubMenu = false;
		subCursor = 1;
		inDetailPanel = false;
		craftStep = -1;
		pendingRefresh = false;
		// Shop page 2 starts with focus on the tab row (cursorIndex 0); every other shop page
		// starts inside its list.
		if (shopMode) {
			if (menuPage != 2) {
				cursorIndex = 1;
			} else {
				cursorIndex = 0;
			}
			// The attribute page gets a fresh pick list sized to slotCount2 and four empty picks.
			if (menuPage == 12) {
				engine.itemLevels = null;
				engine.itemLevels = new int[engine.slotCount2];
				selectedSlots = new int[4];
				for (int i = 0; i < 4; i++) {
					selectedSlots[i] = -1;
				}
			} else {
				// Pages below 11 build their stock with buildSkillTable(menuPage - 1), so page 3
				// builds table 2. Page 11 sells from the bag itself, so no table is built.
				if (menuPage < 11) {
					engine.buildSkillTable(menuPage - 1, false, false);
				}
				// The first entry is focused and its info loaded, except on page 2, which starts
				// with nothing focused.
				if (menuPage != 2) {
					selectedIndex = 0;
				} else {
					selectedIndex = -1;
				}
				showSelectionInfo();
			}

		} else {
			// The normal menu gets the same fresh pick arrays, plus eleven quest title slots: one
			// for the main quest and ten for accepted quests.
			engine.itemLevels = null;
			engine.itemLevels = new int[engine.slotCount2];
			selectedSlots = new int[4];
			for (int i = 0; i < 4; i++) {
				selectedSlots[i] = -1;
			}
			questTitles = new String[11];
		}
		engine.loadIconData();
		loadPanelImages();
	}

	/**
	 * Drops this screen's image references and asks the engine to release its own images.
	 */
	public void close() {
		uiImages = null;
		panelImages = null;
		engine.releaseImages();
	}

	/**
	 * Loads the info text for the focused shop entry. Page 11 reads the bag slot directly (kind
	 * 21, with count and attribute). Other pages read the stock id in itemLevels (kind 20, with
	 * slotLevels). Nothing happens for selectedIndex -1 or an empty entry.
	 */
	private void showSelectionInfo() {
		if (menuPage == 11) {
			if ((selectedIndex > -1) && (engine.itemIds[selectedIndex] > -1))
				engine
						.loadData(21, engine.itemIds[selectedIndex], engine.itemCounts2[selectedIndex],
								engine.itemCounts[selectedIndex]);
		} else {
			if ((selectedIndex <= -1) || (engine.itemLevels[selectedIndex] <= -1))
				return;
			engine.loadData(20, engine.itemLevels[selectedIndex], 0,
					engine.slotLevels[selectedIndex]);
		}
	}


	/**
	 * Loads item info (kind 11) for the bag slot that itemLevels[selectedIndex] points to;
	 * selectedIndex must be a valid list position, and padding entries (-1) are skipped.
	 */
	private void showTargetInfo() {
		if ((engine.itemLevels[selectedIndex] > -1)
				&& (engine.itemIds[engine.itemLevels[selectedIndex]] > -1))
			engine.loadData(11, engine.itemIds[engine.itemLevels[selectedIndex]],
					engine.itemCounts2[engine.itemLevels[selectedIndex]],
					engine.itemCounts[engine.itemLevels[selectedIndex]]);
	}

	/**
	 * Top-level key dispatcher. With cursorIndex 0 the tab row takes the keys, with pages switched
	 * by 54/-4 and 52/-3. Otherwise the current page's handler does. Shop and normal modes use
	 * separate tab rules.
	 */
	public void handleKey(int key) {
		int temp = 0;
		if (shopMode) {
			if (cursorIndex == 0) {
				switch (key) {
				// Leaving the shop is ignored while engine.delay is below 4. Otherwise the bag is
				// compacted before the scene returns to phase 1.
				case -7:
					if (engine.delay < 4)
						return;
					engine.compactItems();
					player.changePhase((byte) 1);
					engine.setMessages("\u8A2D\u5B9A", "");
					break;
				// Moves focus into the list with the first entry selected and its info loaded.
				case -5:
				case 53:
					cursorIndex = 1;
					selectedIndex = 0;
					showSelectionInfo();
					break;
				// Only shop pages 2 to 9 cycle; pages 1, 10, 11 and 12 stay put. For example, 54
				// on page 9 wraps to 2, and the stock is rebuilt for table 1.
				case -4:
				case 54:
					if ((menuPage >= 2) && (menuPage <= 9)) {
						menuPage += 1;
						if (menuPage > 9) {
							menuPage = 2;
						}
						engine.buildSkillTable(menuPage - 1, false, false);
					}
					break;
				case -3:
				case 52:
					// Mirror of the forward cycle: 52 on page 2 wraps to page 9, and the stock for
					// table 8 is built.
					if ((menuPage >= 2) && (menuPage <= 9)) {
						menuPage -= 1;
						if (menuPage < 2) {
							menuPage = 9;
						}

						engine.buildSkillTable(menuPage - 1, false, false);
					}
					break;
				}

			} else if (menuPage == 12) {
				handleAttributeKey(key);
			} else if (menuPage == 11) {
				// The sell page lists bag ids directly over slotCount2 entries; the buy pages list
				// stock ids held in itemLevels over slotCount entries.
				handleListKey(key, engine.itemIds, engine.slotCount2);
			} else {
				handleListKey(key, engine.itemLevels,
						engine.slotCount);
			}

		} else if (cursorIndex == 0) {
			switch (key) {
			case -7:
				// Closing the normal menu has the same delay guard. A loaded sound player is
				// stopped and the lock is released before the player state is restored and the
				// scene returns to phase 1.
				if (engine.delay < 4) {
					return;
				}

				if (engine.engine.loaded) {
					engine.engine.stopPlayer();
				}
				engine.engine.locked = false;
				player.restoreState();

				engine.compactItems();
				player.changePhase((byte) 1);
				engine.setMessages("\u8A2D\u5B9A", "");
				break;
			case -5:
			// Entering a page. The status page zeroes pickCounts so refunds count only this visit.
			// Pages 3 to 5 focus their first entry, and pages 3 and 5 load that entry's info.
			case 53:
				cursorIndex = 1;
				if ((menuPage >= 3) && (menuPage <= 5)) {
					selectedIndex = 0;
				}
				if (menuPage == 1) {
					for (int i = 0; i < 6; i++) {
						pickCounts[i] = 0;
					}
				} else if (menuPage == 5) {
					// Skill info lives at jobIndex * 13 + slot, so job 1 slot 0 reads entry 13.
					engine.loadData(24, engine.jobIndex * 13 + selectedIndex, 0, 0);
				} else if (menuPage == 3) {
					if (engine.itemIds[selectedIndex] > -1) {
						engine
								.loadData(11, engine.itemIds[selectedIndex],
										engine.itemCounts2[selectedIndex],
										engine.itemCounts[selectedIndex]);
					}
				}
				break;
			case -4:
			case 54:
				// Normal pages wrap 1 to 8. Landing on page 7 loads the main quest title (kind 14)
				// and rebuilds the accepted list, so the page never shows stale titles.
				menuPage += 1;
				if (menuPage > 8) {
					menuPage = 1;
				}
				if (menuPage == 7) {
					engine.loadData(14, player.questIndex, 0, 0);
					refreshQuestList();
				}
				break;
			case -3:
			case 52:
				menuPage -= 1;
				if (menuPage < 1) {
					menuPage = 8;
				}
				if (menuPage == 7) {
					System.out.println("........................."+ player.questIndex);
					engine.loadData(14, player.questIndex, 0, 0);
					refreshQuestList();
				}
				break;
			}

		} else {
			// With focus inside a page, each page number has its own handler.
			switch (menuPage) {
			case 1:
				handleStatusKey(key);
				break;
			case 2:
				handleEquipKey(key);
				break;
			case 3:
				handleStorageKey(key);
				break;
			case 4:
				handleSkillKey(key);
				break;
			case 5:
				handleSkillGridKey(key);
				break;
			case 6:
				handleGatherKey(key);
				break;
			case 7:
				handleQuestKey(key);
				break;
			case 8:
				handleSystemKey(key);
				break;
			}
		}
	}

	/**
	 * Adjusts derived stats after one stat point is added (value 1) or removed (value -1). Effect
	 * numbers match status rows 1 to 6. Effects 2 and 4 scale by value: each point moves
	 * maxProgress by 35 or maxMp by 21, and the current value is clamped to the new maximum. For
	 * example, value -1 on effect 2 lowers maxProgress by 35 and pulls progress down if it is now
	 * above it. The other effects call refresh methods and ignore value.
	 */
	private void applyEffect(int effect, int value) {

		switch (effect) {
		case 1:
			player.refreshStats();
			player.refreshDefence();
			break;
		case 2:
			player.cursor.maxProgress += value * 35;
			if (player.cursor.progress > player.cursor.maxProgress)
				player.cursor.progress = player.cursor.maxProgress;
			break;
		case 3:
			player.refreshStats();
			player.refreshArmor();
			player.refreshDefence();
			break;
		case 4:
			player.refreshResistance();
			player.maxMp += value * 21;
			if (player.statBonus[2] > player.maxMp)
				player.statBonus[2] = player.maxMp;
			break;
		case 5:
			player.refreshSecondaryStats();
			break;
		case 6:
			player.refreshStats();
			player.refreshDefence();
			break;
		}

	}

	/**
	 * Status page input, in three modes set by engine.messageKind: 0 is a plain message, a
	 * positive value is a choice dialog, and a negative value is point allocation.
	 */
	private void handleStatusKey(int key) {
		int temp = 0;
		int temp2 = 0;
		if (engine.messageKind == 0) {
			// Any of these keys closes a plain message and restores the soft-key labels.
			if ((key == -5) || (key == 53) || (key == -7) || (key == -6)) {
				engine.messageKind = -1;
				engine.setMessages("", "\u53D6\u6D88");
			}
		} else if (engine.messageKind > 0) {
			if (key == -7) {
				engine.messageKind = -1;
				engine.setMessages("", "\u53D6\u6D88");
			} else if ((key == -3) || (key == 52)) {
				engine.selectPrevious();
			} else if ((key == -4) || (key == 54)) {
				engine.selectNext();
			} else if ((key == -5) || (key == 53) || (key == -6)) {
				// Confirming a dialog of any kind other than 1 refunds this visit's points: each
				// row's picks move from statBonus[9 + row] back to the free pool in statBonus[0].
				// Effects 2 and 4 are undone once per point because they scale by value, while the
				// refresh-only effects run once per row. For example, 3 points on row 2 take 105
				// off maxProgress.
				if (engine.messageKind != 1) {
					for (int i = 0; i < 6; i++) {
						player.statBonus[(9 + i)] -= pickCounts[i];
						player.statBonus[0] += pickCounts[i];
						if ((i != 1) && (i != 3)) {
							applyEffect(1 + i, -1);
						} else {
							for (int count = 0; count < pickCounts[i]; count++) {
								applyEffect(1 + i, -1);
							}
						}
					}
				}
				// Either answer ends the dialog and returns focus to the tab row.
				engine.messageKind = -1;
				cursorIndex = 0;
				selectedIndex = -1;
				engine.setMessages("", "\u53D6\u6D88");
			}
		} else {
			if (awaitingConfirm) {
				handleDialogKey(key);
				return;
			}
			switch (key) {
			// Leaving with any points spent this visit raises dialog 4 of kind 1, whose answer the
			// branch above handles; with none spent, focus simply returns to the tab row.
			case -7: {
				int any = 0;
				for (int i = 0; i < 6; i++) {
					if (pickCounts[i] > 0) {
						any = 1;
						break;
					}
				}
				if (any != 0) {
					engine.setMessage(1, 4);
				} else {
					cursorIndex = 0;
					selectedIndex = -1;
				}
				break;
			}
			case -5:
			case 53:
				// Spends one free point on the focused row. Row r raises statBonus[8 + r], takes
				// one from the pool in statBonus[0], and records it in pickCounts[r - 1] for
				// refunds; for example, row 1 raises statBonus[9]. With the pool empty, the row's
				// description (kind 15) opens instead.
				if (cursorIndex > 0) {
					if (player.statBonus[0] > 0) {
						player.statBonus[(9 + cursorIndex - 1)] += 1;
						player.statBonus[0] -= 1;
						pickCounts[(cursorIndex - 1)] += 1;

						applyEffect(cursorIndex, 1);
					} else {
						awaitingConfirm = true;
						engine.loadData(15, cursorIndex - 1, 0, 0);
					}
				}
				break;
			case -2:
			case 56:
				// Rows 1 to 6 wrap in both directions.
				cursorIndex += 1;
				if (cursorIndex > 6) {
					cursorIndex = 1;
				}
				break;
			case -1:
			case 50:
				cursorIndex -= 1;
				if (cursorIndex < 1) {
					cursorIndex = 6;
				}
				break;
			case 35:
				// Shows the description of the focused row.
				awaitingConfirm = true;
				engine.loadData(15, cursorIndex - 1, 0, 0);
				break;
			case 42:
				if (engine.debugMode) {
					// Adds money only when engine.debugMode is set.
					engine.money += 10000000;
				}
				break;
			}
		}
	}

	/**
	 * Decodes the item in equipped slot cursorIndex and loads its info with that slot's value and
	 * attribute.
	 */
	private void showSlotItem() {
		itemTable.decodeCode(engine.buffer[cursorIndex - 1]);
		engine.loadData(11, engine.buffer[cursorIndex - 1],
				engine.itemValues[(cursorIndex - 1)],
				engine.equipAttributes[(cursorIndex - 1)]);
	}

	/**
	 * Equipment page: seven slots laid out in two columns, with slot 7 alone at the bottom.
	 * Messages and popups take keys before the slot grid does.
	 */
	private void handleEquipKey(int key) {
		if (engine.messageKind == 0) {
			if ((key == -5) || (key == 53) || (key == -7) || (key == -6)) {
				engine.messageKind = -1;
				engine.setMessages("", "\u53D6\u6D88");
			}
		} else if (inSelectList)
			handleSelectListKey(key);
		else if (awaitingConfirm) {
			handleDialogKey(key);
		} else {
			switch (key) {
			case -7:
				selectedIndex = -1;
				cursorIndex = 0;
				engine.setMessages("", "\u53D6\u6D88");
				break;
			case -5:
			case 53:
				// Confirm acts only once engine.delay has reached 4. tryPlaceItem first moves the
				// slot's current item into the bag and returns true only when the bag is full. In
				// every other case, stats are refreshed and the candidate list for the slot's item
				// type opens.
				if ((engine.delay >= 4)
						&& (!tryPlaceItem(categoryToType(cursorIndex)))) {
					player.refreshStats();
					player.refreshDefence();
					player.refreshResistance();
					filterItems();
					inSelectList = true;
					listCursor = 1;
				}
				break;
			case -4:
			case 54:
				// Moves by one across slots 1 to 7, wrapping at both ends.
				cursorIndex += 1;
				if (cursorIndex > 7) {
					cursorIndex = 1;
				}
				break;
			case -3:
			case 52:
				cursorIndex -= 1;
				if (cursorIndex < 1) {
					cursorIndex = 7;
				}
				break;
			case -2:
			case 56:
				// Vertical moves step by 2 because the grid has two columns. 5 + 2 = 7 lands on
				// the lone bottom slot, 6 + 2 = 8 clamps to 7, and 7 + 2 = 9 wraps to 1.
				cursorIndex += 2;
				if (cursorIndex == 8) {
					cursorIndex = 7;
				} else if (cursorIndex > 8) {
					cursorIndex = 1;
				}
				break;
			case -1:
			case 50:
				// Moving up past the top wraps to the bottom slot; for example, 2 - 2 = 0 becomes
				// 7.
				cursorIndex -= 2;
				if (cursorIndex < 1) {
					cursorIndex = 7;
				}
				break;
			case 35:
				// Info opens only for an occupied slot.
				if (engine.buffer[cursorIndex - 1] > -1) {
					awaitingConfirm = true;
					showSlotItem();
				}
				break;
			}
		}
	}

	/**
	 * Closes the popup on any of its four close keys and clears hasItem. 56/-2 and 50/-1 scroll
	 * the popup text through the engine with a step argument of 4.
	 */
	private void handleDialogKey(int key) {
		switch (key) {
		case -7:
		case -5:
		case 35:
		case 53:
			awaitingConfirm = false;
			hasItem = false;
			engine.setMessages("", "\u53D6\u6D88");
			break;
		case -2:
		case 56:
			engine.scrollForward(4);
			break;
		case -1:
		case 50:
			engine.scrollBack(4);
			break;
		}

	}

	/**
	 * Loads info for list entry listCursor only when it points to an occupied bag slot; padding
	 * entries stay silent.
	 */
	private void showListItem() {
		if ((engine.itemLevels[listCursor - 1] > -1)
				&& (engine.itemIds[engine.itemLevels[listCursor - 1]] > -1)) {
			itemTable.decodeCode(engine.itemIds[engine.itemLevels[listCursor - 1]]);
			engine.loadData(11, engine.itemIds[engine.itemLevels[listCursor - 1]],
					engine.itemCounts2[engine.itemLevels[listCursor - 1]],
					engine.itemCounts[engine.itemLevels[listCursor - 1]]);
		}
	}

	/**
	 * Candidate list for one equipment slot; confirming equips the focused bag item or, on an
	 * empty entry, only unequips.
	 */
	private void handleSelectListKey(int key) {
		if (awaitingConfirm) {
			handleDialogKey(key);
		} else {
			switch (key) {
			case -7:
				listCursor = 1;
				inSelectList = false;
				break;
			case -5:
			case 42:
			case 53: {
				int temp = 0;
				int type = categoryToType(cursorIndex);
				// slot is the bag index behind the focused entry, or -1 for a padding entry.
				int slot = engine.itemLevels[listCursor - 1];
				if (slot > -1) {
					byte levelReq = itemTable.levelReqs[engine.itemIds[slot]];
					int code = itemTable.codes[engine.itemIds[slot]];
					// group is the thousands part of the code below 100000; for example, code
					// 123456 gives 23. Type 7 needs job 0. Types 2 and 6 need a group below 20 for
					// job 0, 20 to 39 for job 1, or 40 to 59 for job 2, and any other job always
					// mismatches.
					int group = code % 100000 / 1000;
					int mismatch = 0;
					if ((type == 7) && (engine.jobIndex != 0)) {
						mismatch = 1;
					} else if (((type == 6) || (type == 2))
							&& ((engine.jobIndex != 0) || (group >= 20))
							&& ((engine.jobIndex != 1) || (group < 20) || (group >= 40))
							&& ((engine.jobIndex != 2) || (group < 40) || (group >= 60))) {
						mismatch = 1;
					}
					if (mismatch != 0) {
						engine.setMessage(0, 27);
						return;
					}
					// The item's level requirement is compared against player.cursor.count.
					if (player.cursor.count < levelReq) {
						engine.setMessage(0, 39);
						return;
					}
					// After applyEquipment, the id, count and attribute are swapped between the
					// bag slot and the equipped slot, so the previous equipment, or -1, lands
					// where the new item was.
					player.applyEquipment(code, engine.itemCounts2[slot]);
					int swapId = engine.itemIds[slot];
					engine.itemIds[slot] = engine.buffer[cursorIndex - 1];
					engine.buffer[cursorIndex - 1] = swapId;
					int swapCount = engine.itemCounts2[slot];
					engine.itemCounts2[slot] = engine.itemValues[cursorIndex - 1];
					engine.itemValues[cursorIndex - 1] = swapCount;
					int swapAttribute = engine.itemCounts[slot];
					engine.itemCounts[slot] = engine.equipAttributes[cursorIndex - 1];
					engine.equipAttributes[cursorIndex - 1] = swapAttribute;
					// For slot types whose effect is 5, the per-point bonuses are applied again:
					// each point of currentBonus(10) adds 35 maxProgress, or, when there are none,
					// each point of currentBonus(12) adds 21 maxMp. This reverses what
					// tryPlaceItem removed.
					if (player.effectFor(type) == 5) {
						int bonus = player.currentBonus(10);
						int temp2 = 0;
						if (bonus > 0) {
							for (int i = 0; i < bonus; i++) {
								applyEffect(2, 1);
							}
						} else {
							int healthBonus = player.currentBonus(12);
							if (healthBonus > 0) {
								for (int i = 0; i < healthBonus; i++) {
									applyEffect(4, 1);
								}
							}
						}
					}
					MapScene.keyState = -5;
					engine.engine.onSoundEvent(15);
				} else {
					// An empty entry only unequips the slot into the bag.
					tryPlaceItem(type);
				}
				// After either path, combat-related player state is cleared, stats are refreshed
				// and the list closes. engine.delay is reset to 0, which the delay >= 4 check in
				// handleEquipKey compares against.
				selectedIndex = -1;
				player.cursor.slot = 0;
				player.comboTimer = 0;
				player.busy = false;
				MapScene.keyState = -5;
				player.refreshStats();
				player.refreshDefence();
				player.refreshResistance();
				listCursor = 1;
				inSelectList = false;
				engine.delay = 0;
				break;
			}
			case -4:
			case 54:
				// Single steps wrap over slotCount entries, always a multiple of 10, and load info
				// for the new entry.
				listCursor += 1;
				if (listCursor > engine.slotCount) {
					listCursor = 1;
				}
				showListItem();
				break;
			case -3:
			case 52:
				listCursor -= 1;
				if (listCursor < 1) {
					listCursor = engine.slotCount;
				}
				showListItem();
				break;
			case -2:
			case 56:
				// Five-step jumps wrap by slotCount; with 20 entries, 18 + 5 = 23 becomes 3, and 2
				// - 5 = -3 becomes 17.
				listCursor += 5;
				if (listCursor > engine.slotCount) {
					listCursor -= engine.slotCount;
				}
				showListItem();
				break;
			case -1:
			case 50:
				listCursor -= 5;
				if (listCursor < 1) {
					listCursor += engine.slotCount;
				}
				showListItem();
				break;
			case 35:
				// Info popup only for an entry that points to an occupied bag slot.
				if ((engine.itemLevels[listCursor - 1] > -1)
						&& (engine.itemIds[engine.itemLevels[listCursor - 1]] > -1)) {
					awaitingConfirm = true;
					itemTable.decodeCode(engine.itemIds[engine.itemLevels[listCursor - 1]]);
					engine.loadData(11, engine.itemIds[engine.itemLevels[listCursor - 1]],
							engine.itemCounts2[engine.itemLevels[listCursor - 1]],
							engine.itemCounts[engine.itemLevels[listCursor - 1]]);
				}
				break;
			}
		}
	}

	/**
	 * Moves the item in equipped slot cursorIndex into the first free bag slot and records that
	 * index at itemLevels[listCursor - 1]. It returns true only when the bag is full, after
	 * showing the message. It returns false when the item moved or the slot was already empty.
	 */
	private boolean tryPlaceItem(int type) {
		if (engine.buffer[cursorIndex - 1] > -1) {
			engine.itemLevels[listCursor - 1] = findEmptySlot();
			if (engine.itemLevels[listCursor - 1] <= -1) {
				engine.setMessage(0, 2);
				return true;
			}
			// Power is 12 for effect 0 and 12 + jobIndex * 20 otherwise, so job 2 gives 52.
			int power = 12;
			int effect = player.effectFor(type);
			if (effect > -1) {
				if (effect != 0) {
					power = 12 + engine.jobIndex * 20;
				}
				player.startEffect(effect, power, false, 0);
				// Effect 5 also starts effect 7 at jobIndex * 10 and removes the per-point bonus
				// that handleSelectListKey adds back: 35 maxProgress per point of
				// currentBonus(10), or else 21 maxMp per point of currentBonus(12).
				if (effect == 5) {
					player.startEffect(7, engine.jobIndex * 10, false, 0);
					int bonus = player.currentBonus(10);
					int temp = 0;
					if (bonus > 0) {
						for (int i = 0; i < bonus; i++) {
							applyEffect(2, -1);
						}
					} else {
						int healthBonus = player.currentBonus(12);
						if (healthBonus > 0) {
							for (int i = 0; i < healthBonus; i++) {
								applyEffect(4, -1);
							}
						}
					}
				}
			}
			// The id, count and attribute move to the bag slot, and the equipped slot becomes -1,
			// 0, 0.
			engine.itemIds[engine.itemLevels[listCursor - 1]] = engine.buffer[cursorIndex - 1];
			engine.buffer[cursorIndex - 1] = -1;
			engine.itemCounts2[engine.itemLevels[listCursor - 1]] = engine.itemValues[cursorIndex - 1];
			engine.itemValues[cursorIndex - 1] = 0;
			engine.itemCounts[engine.itemLevels[listCursor - 1]] = engine.equipAttributes[cursorIndex - 1];
			engine.equipAttributes[cursorIndex - 1] = 0;
			engine.engine.onSoundEvent(16);
		}
		return false;
	}

	/**
	 * Shop attribute page with three rows: 1 picks the target item, 2 picks the modifier item, and
	 * 3 applies. selectedIndex -1 means row focus; any other value means the picker for the
	 * focused row is open.
	 */
	private void handleAttributeKey(int key) {
		if (engine.messageKind > -1) {
			switch (key) {
			case -7:
			case -6:
			case -5:
			case 53:
				engine.messageKind = -1;
				engine.setMessages("", "\u53D6\u6D88");
				break;
			}
		} else if (selectedIndex < 0) {
			switch (key) {
			case -7:
				player.changePhase((byte) 1);
				engine.setMessages("\u8A2D\u5B9A", "");
				break;
			case -5:
			case 53:
				// Apply needs a target holding an item and a modifier slot with a count above
				// zero; otherwise the press does nothing.
				if (cursorIndex == 3) {
					if ((selectedSlots[0] > -1) && (engine.itemIds[selectedSlots[0]] > -1)
							&& (selectedSlots[1] > -1) && (engine.itemCounts2[selectedSlots[1]] > 0)) {
						applyUpgrade();
					}
					break;
				}
				// Row 1 lists items whose type digit is 6 (refreshAttributeList(0)); row 2 lists
				// ids 31 to 33.
				refreshAttributeList(cursorIndex - 1);
				selectedIndex = 0;
				showTargetInfo();
				break;
			case -2:
			case 56:
				cursorIndex += 1;
				if (cursorIndex > 3) {
					cursorIndex = 1;
				}
				break;
			case -1:
			case 50:
				cursorIndex -= 1;
				if (cursorIndex < 1) {
					cursorIndex = 3;
				}
				break;
			}
		} else if (awaitingConfirm) {
			handleDialogKey(key);
		} else {
			switch (key) {
			case -7:
				selectedIndex = -1;
				break;
			case -5:
			case 53:
				if (engine.itemLevels[selectedIndex] > -1) {
					// Stores the chosen bag index for the row; a padding entry clears the pick to
					// -1.
					selectedSlots[cursorIndex - 1] = engine.itemLevels[selectedIndex];
				} else {
					selectedSlots[cursorIndex - 1] = -1;
				}
				selectedIndex = -1;
				break;
			case -4:
			case 54:
				// Single steps wrap over slotCount entries.
				selectedIndex += 1;
				if (selectedIndex > engine.slotCount - 1) {
					selectedIndex = 0;
				}
				showTargetInfo();
				break;
			case -3:
			case 52:
				selectedIndex -= 1;
				if (selectedIndex < 0) {
					selectedIndex = engine.slotCount - 1;
				}
				showTargetInfo();
				break;
			case -2:
			case 56:
				// A jump past the end returns to the same column on the first row: with 20
				// entries, 17 + 5 = 22 becomes 2.
				selectedIndex += 5;
				if (selectedIndex > engine.slotCount - 1) {
					selectedIndex %= 5;
				}
				showTargetInfo();
				break;
			case -1:
			case 50:
				selectedIndex -= 5;
				if (selectedIndex < 0) {
					// A jump before the start goes to the same column on the last row: with 20
					// entries, 2 - 5 = -3 becomes 15 + 2 = 17.
					selectedIndex = engine.slotCount - 5 + (selectedIndex + 5) % 5;
				}
				showTargetInfo();
				break;
			}
		}
	}

	/**
	 * Crafting on the gather page: steps 0 to 3 choose a recipe row or the craft button, and steps
	 * 10 to 13 pick an item for row craftStep - 10.
	 */
	private void handleCraftKey(int key) {
		int temp = 0;
		if (engine.messageKind > -1) {
			switch (key) {
			case -7:
			case -6:
			case -5:
			case 53:
				engine.setMessages("", "\u53D6\u6D88");
				engine.messageKind = -1;
				break;
			}
		} else {
			// Keys are ignored while amount is above 1, that is, while an outcome is still being
			// saved and reported by paint.
			if (amount > 1) {
				return;
			}
			if ((craftStep >= 0) && (craftStep <= 3)) {
				switch (key) {
				case -7:
					craftStep = -1;
					break;
				case -5:
				case 53: {
					// The craft button needs a free bag slot and all three rows filled. Row 0 must
					// hold the recipe's material id. Row 1's group must equal 9 - (cursorIndex -
					// 2), so cursorIndex 2 needs group 9 and cursorIndex 11 needs group 0. Every
					// row must hold at least requiredAmount.
					if (craftStep == 3) {
						if (engine.hasEmptySlot()) {
							selectedSlots[3] = -1;
							int valid = 1;
							int temp2 = 0;
							for (int i = 0; i < 3; i++) {
								if ((selectedSlots[i] <= -1) || (engine.itemIds[selectedSlots[i]] <= -1)) {
									valid = 0;
									break;
								}
								int need = itemTable.requiredAmount(engine.hoverIndex, cursorIndex - 1, i);
								if (i == 0) {
									if (engine.itemIds[selectedSlots[i]] != itemTable.materialItemId(engine.hoverIndex, cursorIndex - 1)) {
										valid = 0;
										break;
									}
								} else if (i == 1) {
									int code = itemTable.codes[engine.itemIds[selectedSlots[i]]];
									if (9 - (cursorIndex - 2) != code % 100000 / 1000) {
										valid = 0;
										break;
									}
								}
								if (engine.itemCounts2[selectedSlots[i]] < need) {
									valid = 0;
									break;
								}
							}
							if (valid != 0) {
								int temp3 = -1;
								// The result is looked up from row 2's item. Herb recipes
								// (hoverIndex 0 or 1) add one unit and the others add quantity 0.
								// Only addItem returning 1 consumes the inputs, shows the result
								// in slot 3 and gives gather skill experience. Return 0 shows the
								// full-bag message, no recipe shows message 22, and failed checks
								// show message 20.
								int result = itemTable.recipeResult(engine.hoverIndex, cursorIndex - 1, engine.itemIds[selectedSlots[2]]);
								if (result > -1) {
									int quantity = 0;
									if (engine.hoverIndex < 2) {
										quantity = 1;
									}
									int added = engine.addItem(result, quantity, 0, false, 0);
									if (added == 1) {
										consumeMaterials();
										selectedSlots[3] = result;
										player.skillExp[21]++;
										player.checkSkillLevel(21);
										engine.setMessage(0, 21);
										break;
									}
									if (added == 0) {
										engine.setMessage(0, 2);
									}
									break;
								}
								engine.setMessage(0, 22);
								break;
							}
							engine.setMessage(0, 20);
							break;
						}
						engine.setMessage(0, 2);
						break;
					}
					// Rows 0 to 2 build that row's candidate list, focus its first entry, load its
					// info and switch to picker mode by adding 10, so row 1 becomes step 11.
					selectedSlots[3] = -1;
					selectedIndex = 0;
					refreshTargetList(craftStep);
					if ((selectedIndex < engine.slotCount) && (engine.itemLevels[selectedIndex] > -1)
							&& (engine.itemIds[engine.itemLevels[selectedIndex]] > -1)) {
						engine.loadData(11, engine.itemIds[engine.itemLevels[selectedIndex]], 0, 0);
					}
					craftStep += 10;
					break;
				}
				case -2:
				case 56:
					// Rows 0 to 3 wrap.
					craftStep += 1;
					if (craftStep > 3) {
						craftStep = 0;
					}
					break;
				case -1:
				case 50:
					craftStep -= 1;
					if (craftStep < 0) {
						craftStep = 3;
					}
					break;
				}
			} else if ((craftStep >= 10) && (craftStep <= 13)) {
				if (awaitingConfirm) {
					handleDialogKey(key);
				} else {
					switch (key) {
					case -7:
						// Cancelling the picker returns to the row it came from.
						craftStep -= 10;
						selectedIndex = -1;
						break;
					case -5:
					case 53:
						// Stores the chosen bag index into the row's pick, or -1 for a padding
						// entry, and returns to row mode.
						if (engine.itemLevels[selectedIndex] > -1) {
							selectedSlots[craftStep - 10] = engine.itemLevels[selectedIndex];
						} else {
							selectedSlots[craftStep - 10] = -1;
						}
						craftStep -= 10;
						selectedIndex = -1;
						break;
					case -4:
					case 54:
						selectedIndex += 1;
						if (selectedIndex > engine.slotCount - 1) {
							selectedIndex = 0;
						}
						showTargetInfo();
						break;
					case -3:
					case 52:
						selectedIndex -= 1;
						if (selectedIndex < 0) {
							selectedIndex = engine.slotCount - 1;
						}
						showTargetInfo();
						break;
					case -2:
					case 56:
						// Same five-step wrapping as the attribute picker.
						selectedIndex += 5;
						if (selectedIndex > engine.slotCount - 1) {
							selectedIndex %= 5;
						}
						showTargetInfo();
						break;
					case -1:
					case 50:
						selectedIndex -= 5;
						if (selectedIndex < 0) {
							selectedIndex = engine.slotCount - 5 + (selectedIndex + 5) % 5;
						}
						showTargetInfo();
						break;
					}
				}
			}
		}
	}

	/**
	 * Takes requiredAmount from each of the three input slots and clears the id of any slot whose
	 * count drops below 1, then empties the picks. The count checks in handleCraftKey run first,
	 * so the subtraction does not go below the amount held.
	 */
	private void consumeMaterials() {
		int temp = 0;
		for (int i = 0; i < 3; i++) {
			int need = itemTable.requiredAmount(engine.hoverIndex, cursorIndex - 1, i);
			engine.itemCounts2[selectedSlots[i]] -= need;
			if (engine.itemCounts2[selectedSlots[i]] < 1) {
				engine.itemIds[selectedSlots[i]] = -1;
			}
			selectedSlots[i] = -1;
		}
	}

	/**
	 * First bag slot whose id equals the stock id at itemLevels[index], or -1 when none is owned;
	 * the buy amount is capped so that stack stays within 99.
	 */
	private int findMatchingSlot(int index) {
		for (int i = 0; i < engine.slotCount2; i++) {
			if (engine.itemIds[i] == engine.itemLevels[index]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shop list input. engine.tradeStep below 0 means browsing; step 0 is a buy and step 1 is a
	 * sell awaiting quantity and a second confirm.
	 */
	private void handleListKey(int key, int[] slots, int count) {
		int temp = -1;
		switch (key) {
		case -7:
			// While browsing, back compacts the bag; pages other than 1 and 11 return to the tab
			// row, and those two leave the shop. During a trade it cancels the trade and resets
			// amount.
			if (engine.tradeStep < 0) {
				engine.compactItems();
				if ((menuPage != 1) && (menuPage != 11)) {
					selectedIndex = -1;
					cursorIndex = 0;
					break;
				}
				player.changePhase((byte) 1);
				engine.setMessages("\u8A2D\u5B9A", "");
				break;
			}
			engine.tradeStep = -1;
			amount = 1;
			break;
		case -5:
		case 53: {
			// Decodes the focused entry so parts describes it for both the first and the second
			// confirm.
			itemTable.decodeCode(slots[selectedIndex]);
			// The first confirm starts a trade on entries with an id above 0: buy pages 1 to 9 set
			// step 0, and page 11 sets step 1. A stackable item (parts[0] not 1) with count 0 is
			// refused.
			if (engine.tradeStep < 0) {
				if ((selectedIndex > -1) && (slots[selectedIndex] > 0)) {
					if (menuPage == 1) {
						engine.tradeStep = 0;
						engine.messageLines[0] = "";
						engine.messageLines[1] = "";
						break;
					}
					if ((menuPage >= 2) && (menuPage <= 9)) {
						engine.tradeStep = 0;
						engine.messageLines[0] = "";
						engine.messageLines[1] = "";
						break;
					}
					if (menuPage == 11) {
						if (itemTable.parts[0] != 1) {
							if (engine.itemCounts2[selectedIndex] == 0) {
								engine.setMessage(0, 14);
								break;
							}
							engine.tradeStep = 1;
							engine.messageLines[0] = "";
							engine.messageLines[1] = "";
							break;
						}
						engine.tradeStep = 1;
						engine.messageLines[0] = "";
						engine.messageLines[1] = "";
					}
				}
				break;
			}
			int temp2 = 0;
			// This test holds for pages 11 and 12 only, so page 11 sells here and pages 1 to 10
			// take the buy branch below.
			if ((menuPage != 1) && ((menuPage < 2) || (menuPage > 10))) {
				if (menuPage == 11) {
					// Items with parts[0] == 1 sell whole at their price. Stackables sell price ×
					// amount (price 30 and amount 4 give 120) after checking the amount held, and
					// the slot is cleared when its count reaches 0.
					if (itemTable.parts[0] == 1) {
						engine.money += itemTable.prices[slots[selectedIndex]];
						slots[selectedIndex] = -1;
						engine.itemCounts2[selectedIndex] = 0;
						engine.itemCounts[selectedIndex] = 0;
						engine.setMessage(0, 12);
					} else if (engine.itemCounts2[selectedIndex] < amount) {
						engine.setMessage(0, 14);
					} else {
						engine.money += itemTable.prices[slots[selectedIndex]] * amount;
						engine.itemCounts2[selectedIndex] -= amount;
						if (engine.itemCounts2[selectedIndex] <= 0) {
							slots[selectedIndex] = -1;
						}
						engine.setMessage(0, 12);
					}
				}
			} else {
				// Buying costs four times the price per unit; price 30 and amount 3 cost 360. Page
				// 1 adds amount units and other pages add with quantity 0. Money is taken only
				// when addItem returns 1.
				int cost = itemTable.prices[slots[selectedIndex]] * 4 * amount;
				if (engine.money >= cost) {
					int added;
					if (menuPage == 1) {
						added = engine.addItem(slots[selectedIndex], amount, 0, false, 0);
					} else {
						added = engine.addItem(slots[selectedIndex], 0, 0, false, 0);
					}
					if (added == 1) {
						engine.money -= cost;
						engine.setMessage(0, 10);
					} else if ((added == 0) || (added == 2)) {
						if (menuPage == 1) {
							engine.setMessage(0, 58);
						} else {
							engine.setMessage(0, 2);
						}
					}
				} else {
					engine.setMessage(0, 9);
				}
			}
			// Whatever the outcome, the trade ends and the quantity resets to 1.
			engine.tradeStep = -1;
			amount = 1;
			break;
		}
		case -4:
		case 54:
			// While browsing, 54/-4 moves to the next entry, wraps over count and loads its info:
			// kind 21 with count and attribute on page 11, kind 20 elsewhere.
			if ((engine.tradeStep < 0) && (selectedIndex > -1)) {
				selectedIndex += 1;
				if (selectedIndex > count - 1) {
					selectedIndex = 0;
				}
				if (slots[selectedIndex] > -1) {
					if (menuPage == 11) {
						engine.loadData(21, slots[selectedIndex], engine.itemCounts2[selectedIndex], engine.itemCounts[selectedIndex]);
						break;
					}
					engine.loadData(20, slots[selectedIndex], 0, 0);
				}
				break;
			}
			// During a trade, the amount rises by 1. On page 1 the cap is 99 minus the owned
			// stack, wrapping to 1; owning 95 allows 1 to 4. On page 11 stackables are capped at
			// the count held.
			if ((engine.tradeStep > -1) && (selectedIndex > -1)) {
				if (menuPage == 1) {
					int owned = findMatchingSlot(selectedIndex);
					if (owned != -1) {
						amount += 1;
						if (amount > 99 - engine.itemCounts2[owned]) {
							amount = 1;
						}
						break;
					}
					amount += 1;
					if (amount > 99) {
						amount = 1;
					}
					break;
				}
				if ((menuPage == 11) && (itemTable.parts[0] != 1)) {
					amount += 1;
					if (amount > engine.itemCounts2[selectedIndex]) {
						amount = 1;
					}
				}
			}
			break;
		case -3:
		case 52:
			// Mirror of the key above. Lowering the amount below 1 wraps to the same cap, so with
			// 95 owned, 1 - 1 becomes 4.
			if ((engine.tradeStep < 0) && (selectedIndex > -1)) {
				selectedIndex -= 1;
				if (selectedIndex < 0) {
					selectedIndex = count - 1;
				}
				if (slots[selectedIndex] > -1) {
					if (menuPage == 11) {
						engine.loadData(21, slots[selectedIndex], engine.itemCounts2[selectedIndex], engine.itemCounts[selectedIndex]);
						break;
					}
					engine.loadData(20, slots[selectedIndex], 0, 0);
				}
				break;
			}
			if ((engine.tradeStep > -1) && (selectedIndex > -1)
					&& ((menuPage == 1) || ((menuPage == 11) && (itemTable.parts[0] != 1)))) {
				if (menuPage == 1) {
					amount -= 1;
					if (amount < 1) {
						int owned = findMatchingSlot(selectedIndex);
						if (owned != -1) {
							amount = 99 - engine.itemCounts2[owned];
							break;
						}
						amount = 99;
					}
					break;
				}
				if ((menuPage == 11) && (itemTable.parts[0] != 1)) {
					amount -= 1;
					if (amount < 1) {
						amount = engine.itemCounts2[selectedIndex];
					}
				}
			}
			break;
		case -2:
		case 56:
			// During a trade, 56/-2 lowers the amount by 10 with a floor of 1 on pages where the
			// amount can change; other pages ignore it.
			if (engine.tradeStep > -1) {
				if ((menuPage != 1) && ((menuPage != 11) || (itemTable.parts[0] == 1))) {
					break;
				}
				if (menuPage == 1) {
					amount -= 10;
					if (amount < 1) {
						amount = 1;
					}
					break;
				}
				if ((menuPage == 11) && (itemTable.parts[0] != 1)) {
					amount -= 10;
					if (amount < 1) {
						amount = 1;
					}
				}
				break;
			}
			// While browsing, jumps five entries forward, wrapping by count.
			selectedIndex += 5;
			if (selectedIndex > count - 1) {
				selectedIndex -= count;
			}
			if (slots[selectedIndex] > -1) {
				if (menuPage == 11) {
					engine.loadData(21, slots[selectedIndex], engine.itemCounts2[selectedIndex], engine.itemCounts[selectedIndex]);
					break;
				}
				engine.loadData(20, slots[selectedIndex], 0, 0);
			}
			break;
		case -1:
		case 50:
			// During a trade, 50/-1 raises the amount by 10 and clamps to the cap; with 95 owned,
			// 1 + 10 = 11 clamps to 4.
			if (engine.tradeStep > -1) {
				if ((menuPage != 1) && ((menuPage != 11) || (itemTable.parts[0] == 1))) {
					break;
				}
				if (menuPage == 1) {
					int owned = findMatchingSlot(selectedIndex);
					if (owned != -1) {
						amount += 10;
						if (amount > 99 - engine.itemCounts2[owned]) {
							amount = 99 - engine.itemCounts2[owned];
							if (amount < 1) {
								amount = 1;
							}
						}
						break;
					}
					amount += 10;
					if (amount > 99) {
						amount = 99;
					}
					break;
				}
				if ((menuPage == 11) && (itemTable.parts[0] != 1)) {
					amount += 10;
					if (amount > engine.itemCounts2[selectedIndex]) {
						amount = engine.itemCounts2[selectedIndex];
					}
				}
				break;
			}
			// While browsing, jumps five entries back, wrapping by count.
			selectedIndex -= 5;
			if (selectedIndex < 0) {
				selectedIndex += count;
			}
			if (slots[selectedIndex] > -1) {
				if (menuPage == 11) {
					engine.loadData(21, slots[selectedIndex], engine.itemCounts2[selectedIndex], engine.itemCounts[selectedIndex]);
					break;
				}
				engine.loadData(20, slots[selectedIndex], 0, 0);
			}
			break;
		case 35:
			// Scrolls the info text only while browsing.
			if (engine.tradeStep < 0) {
				engine.scrollForward(2);
			}
			break;
		}
	}

	/**
	 * Loads info for bag slot selectedIndex when it holds an item.
	 */
	private void showCurrentItem() {
		if (engine.itemIds[selectedIndex] > -1)
			engine.loadData(11, engine.itemIds[selectedIndex], engine.itemCounts2[selectedIndex],
					engine.itemCounts[selectedIndex]);
	}

	/**
	 * Only item ids 3 to 14 may go on the quick bar; others show message 23. The popup cursor
	 * starts after the filled slots among the first two, so with both filled it starts on slot 3.
	 */
	private void tryEnterSlot() {
		int temp = 0;
		if (engine.itemIds[selectedIndex] > -1) {
			if ((engine.itemIds[selectedIndex] >= 3) && (engine.itemIds[selectedIndex] <= 14)) {
				slotMode = true;
				slotCursor = 1;
				for (int i = 0; i < 2; i++) {
					if (player.quickItems[i] > -1) {
						slotCursor += 1;
					}
				}
			} else {
				engine.setMessage(0, 23);
			}
		}
	}

	/**
	 * Bag page. Dialogs come first; then, in order, the outcome wait, the info popup, the
	 * quick-bar popup, the action popup, and finally grid navigation.
	 */
	private void handleStorageKey(int key) {
		int temp = 0;
		if (engine.messageKind > -1) {
			if ((engine.messageKind == 0)
					&& ((key == -6) || (key == -7) || (key == 53) || (key == -5))) {
				engine.messageKind = -1;
				engine.setMessages("", "\u53D6\u6D88");
			} else if (engine.messageKind > 0) {
				switch (key) {
				case -7:
					engine.messageKind = -1;
					engine.setMessages("", "\u53D6\u6D88");
					break;
				case -6:
				case -5:
				case 53:
					// The focused item is decoded so parts describes it for the answer.
					itemTable.decodeCode(engine.itemIds[selectedIndex]);
					// Kind 1: an item with parts[0] == 1 is enhanced while holding a protection
					// item (29 when parts[2] is 6, else 30), but only when sceneFlags[0] is not 2
					// and mapId is at most 160. applyEnhance(..., true) keeps the item on failure.
					// Consumable 478 is used only while hoverIndex is above -1; 477 is always
					// used.
					if (engine.messageKind == 1) {
						engine.messageKind = -1;
						if (itemTable.parts[0] == 1) {
							if ((player.sceneFlags[0] != 2)
									&& (engine.mapId <= 160)) {
								if (itemTable.parts[2] == 6)
									temp = player.findItem(29);
								else {
									temp = player.findItem(30);
								}
							}
							if ((temp > -1)
									&& (engine.itemCounts2[temp] > 0)) {
								applyEnhance(temp, true);
							}
						} else if (itemTable.parts[0] == 0) {
							if ((engine.hoverIndex > -1)
									&& (engine.itemIds[selectedIndex] == 478)) {
								player.useItem(selectedIndex, false);
							} else if (engine.itemIds[selectedIndex] == 477) {
								player.useItem(selectedIndex, false);
							}
						}

						engine.setMessages("", "\u53D6\u6D88");
					} else if (engine.messageKind == 2) {
						engine.messageKind = -1;

						if ((itemTable.parts[0] == 1)
								&& (player.sceneFlags[0] != 2)
								&& (engine.mapId <= 160)) {
							if (itemTable.parts[2] == 6) {
								int slot = player.findItem(27);
								if ((slot > -1)
										&& (engine.itemCounts2[slot] > 0)) {
									applyEnhance(slot, false);
								} else {
									engine.setMessage(0, 15);
								}
							} else {
								int slot = player.findItem(28);
								if ((slot > -1)
										&& (engine.itemCounts2[slot] > 0)) {
									applyEnhance(slot, false);
								} else {
									engine.setMessage(0, 16);
								}
							}

						}

						engine.setMessages("", "\u53D6\u6D88");
					}
					break;
				case -4:
				case 54:
					// In this dialog 54/-4 selects the previous answer and 52/-3 the next.
					engine.selectPrevious();
					break;
				case -3:
				case 52:
					engine.selectNext();
					break;
				}
			}
		} else {
			if (amount > 1)
				return;
			if (awaitingConfirm) {
				handleDialogKey(key);
			} else if (slotMode) {
				handleSlotSwapKey(key);
			} else if (inItemDetail)
				handleItemEditKey(key);
			else
				switch (key) {
				case -7:
					if (engine.tradeStep < 0) {
						selectedIndex = -1;
						// Back from browsing clears focus and decrements cursorIndex, which
						// returns to the tab row from 1; during a trade it only ends the trade.
						cursorIndex -= 1;
					} else {
						engine.tradeStep = -1;
					}
					break;
				case -5:
				case 53:
					if ((selectedIndex > -1)
							&& (engine.itemIds[selectedIndex] > -1)) {
						// Opens the action popup for an occupied slot, starting on row 1.
						inItemDetail = true;
						detailCursor = 1;
						showCurrentItem();
					}
					break;
				case -4:
				case 54:
					// Single steps wrap over the whole bag of slotCount2 slots.
					if ((engine.tradeStep < 0) && (selectedIndex > -1)) {
						selectedIndex += 1;
						if (selectedIndex > engine.slotCount2 - 1) {
							selectedIndex = 0;
						}
						showCurrentItem();
					}
					break;
				case -3:
				case 52:
					if ((engine.tradeStep < 0) && (selectedIndex > -1)) {
						selectedIndex -= 1;
						if (selectedIndex < 0) {
							selectedIndex = (engine.slotCount2 - 1);
						}
						showCurrentItem();
					}
					break;
				case -2:
				case 56:
					// During a trade step above 0, vertical keys move the engine's own selection
					// instead of the grid.
					if (engine.tradeStep > -1) {
						if (engine.tradeStep > 0) {
							engine.moveSelectionDown();
						}
					} else {
						// Five-slot jumps wrap by slotCount2.
						selectedIndex += 5;
						if (selectedIndex > engine.slotCount2 - 1) {
							selectedIndex -= engine.slotCount2;
						}
						showCurrentItem();
					}
					break;
				case -1:
				case 50:
					if (engine.tradeStep > -1) {
						if (engine.tradeStep > 0) {
							engine.moveSelectionUp();
						}
					} else {
						selectedIndex -= 5;
						if (selectedIndex < 0) {
							selectedIndex += engine.slotCount2;
						}
						showCurrentItem();
					}
					break;
				case 35:
					// 35 opens the info popup for an occupied slot, and 42 tries the quick bar.
					if (engine.itemIds[selectedIndex] > -1) {
						awaitingConfirm = true;
					}
					break;
				case 42:
					tryEnterSlot();
					break;
				}
		}
	}

	/**
	 * Action popup for the focused bag item: row 1 enhances or opens the quick bar, row 2 uses,
	 * and row 3 discards.
	 */
	private void handleItemEditKey(int key) {
		int temp = 0;
		int found = 0;
		switch (key) {
		case -7:
			inItemDetail = false;
			detailCursor = 1;
			break;
		case -5:
		case 53:
			itemTable.decodeCode(engine.itemIds[selectedIndex]);
			switch (detailCursor) {
			case 1:
				// For items with parts[0] == 1, outside sceneFlags[0] == 2 and on maps up to 160,
				// holding a protection item (29 when parts[2] is 6, else 30) asks through dialog
				// 91 of kind 1, which handleStorageKey answers. Otherwise 27 or 28 is spent at
				// once and a failure destroys the item.
				if (itemTable.parts[0] == 1) {
					if ((player.sceneFlags[0] != 2)
							&& (engine.mapId <= 160)) {
						if (itemTable.parts[2] == 6) {
							for (int i = 0; i < engine.slotCount2; i++) {
								if ((engine.itemIds[i] == 29)
										&& (engine.itemIds[i] != 478)) {
									found = 1;
									break;
								}
							}
							if (found != 0)
								engine.setMessage(1, 91);
							else {
								int slot = player.findItem(27);
								if ((slot > -1)
										&& (engine.itemCounts2[slot] > 0)) {
									applyEnhance(slot, false);
								} else {
									engine.setMessage(0, 15);
								}
							}
						} else {
							for (int i = 0; i < engine.slotCount2; i++) {
								if ((engine.itemIds[i] == 30)
										&& (engine.itemIds[i] != 478)) {
									found = 1;
									break;
								}
							}
							if (found != 0)
								engine.setMessage(1, 91);
							else {
								int slot = player.findItem(28);
								if ((slot > -1)
										&& (engine.itemCounts2[slot] > 0)) {
									applyEnhance(slot, false);
								} else {
									engine.setMessage(0, 16);
								}
							}

						}

					}

				} else
					tryEnterSlot();
				break;
			case 2:
				// Item 478 asks through dialog 68 only while hoverIndex is above -1 and otherwise
				// shows message 96. 477 always asks through dialog 92. Other consumables (parts[0]
				// == 0) are used at once, and everything else shows message 24.
				if (engine.itemIds[selectedIndex] == 478) {
					if (engine.hoverIndex > -1)
						engine.setMessage(1, 68);
					else {
						engine.setMessage(0, 96);
					}
				} else if (itemTable.parts[0] == 0) {
					if (engine.itemIds[selectedIndex] == 477) {
						engine.setMessage(1, 92);
					} else {
						player.useItem(selectedIndex, false);
					}
				} else {
					engine.setMessage(0, 24);
				}
				break;
			case 3:
				// Discard removes an item with parts[0] == 1 whole; a stack loses one unit and its
				// id is cleared when the count reaches 0.
				if (itemTable.parts[0] == 1) {
					engine.itemIds[selectedIndex] = -1;
				} else {
					engine.itemCounts2[selectedIndex] -= 1;
					if (engine.itemCounts2[selectedIndex] == 0) {
						engine.itemIds[selectedIndex] = -1;
					}
				}
				break;
			}
			// The popup closes after every confirm; if tryEnterSlot set slotMode, handleStorageKey
			// sends the next keys to the quick-bar chooser.
			inItemDetail = false;
			break;
		case -2:
		case 56:
			detailCursor += 1;
			// Rows 1 to 3 wrap.
			if (detailCursor > 3) {
				detailCursor = 1;
			}
			break;
		case -1:
		case 50:
			detailCursor -= 1;
			if (detailCursor < 1) {
				detailCursor = 3;
			}
			break;
		}
	}

	/**
	 * Attribute work on the target in selectedSlots[0] using the modifier in selectedSlots[1].
	 * itemCounts holds the attribute as kind * 100 + level, so 305 is kind 3 at level 5.
	 */
	private void applyUpgrade() {
		if ((engine.itemIds[selectedSlots[1]] == 31)
				|| (engine.itemIds[selectedSlots[1]] == 32)) {
			int level = engine.itemCounts[selectedSlots[0]] % 100;
			int temp = 0;
			// An item without an attribute gets level 1 of kind randomRange(0, 6). Setting amount
			// to 2 and delay to 0 starts paint's save-and-report steps.
			if (level < 1) {
				engine.itemCounts[selectedSlots[0]] = (1 + engine.randomRange(0, 6) * 100);
				amount = 2;
				engine.delay = 0;
			} else {
				// The success chance is 100 - 5 × level, so level 4 gives 80. Levels 20 to 98 are
				// forced to 1. A success raises the level by one; a failure with modifier 32
				// destroys the target, while modifier 31 leaves it.
				int chance = 100 - level * 5;
				if ((level < 99) && (level >= 20)) {
					chance = 1;
				}
				if (engine.randomRange(0, 100) < chance) {
					engine.itemCounts[selectedSlots[0]] += 1;
					amount = 2;
					engine.delay = 0;

				} else {
					if (engine.itemIds[selectedSlots[1]] != 31) {
						engine.itemCounts[selectedSlots[0]] = 0;
						engine.itemCounts2[selectedSlots[0]] = 0;
						engine.itemIds[selectedSlots[0]] = -1;
						selectedSlots[0] = -1;
					}
					amount = 3;
					engine.delay = 0;
				}
			}
		} else if (engine.itemIds[selectedSlots[1]] == 33) {
			// Modifier 33 clears the attribute for 4000 money; without enough money it returns
			// before the modifier is spent.
			if (engine.money < 4000) {
				engine.setMessage(0, 9);
				return;
			}
			engine.itemCounts[selectedSlots[0]] = 0;
			engine.money -= 4000;
			engine.setMessage(0, 40);
		}

		// Every other path spends one modifier and clears its slot and pick when the stack runs
		// out.
		engine.itemCounts2[selectedSlots[1]] -= 1;
		if (engine.itemCounts2[selectedSlots[1]] == 0) {
			engine.itemIds[selectedSlots[1]] = -1;
			engine.itemCounts[selectedSlots[1]] = 0;
			selectedSlots[1] = -1;
		}
	}

	/**
	 * Raises the enhance level held in itemCounts2 of bag slot selectedIndex, spending one unit
	 * from bag slot slot. Levels below 4 always succeed. From 4, the chance is 100 - (level - 2) ×
	 * 4, so level 10 gives 68 and level 26 gives 4; levels 27 to 98 are forced to 1. z set keeps
	 * the item when the roll fails.
	 */
	private void applyEnhance(int slot, boolean z) {
		int temp = 0;
		if (engine.itemCounts2[selectedIndex] < 4) {
			engine.itemCounts2[selectedIndex] += 1;
			amount = 2;
			engine.delay = 0;
		} else {
			int chance = 100 - (engine.itemCounts2[selectedIndex] - 2) * 4;
			if ((engine.itemCounts2[selectedIndex] < 99)
					&& (engine.itemCounts2[selectedIndex] >= 27)) {
				chance = 1;
			}
			if (engine.randomRange(0, 100) < chance) {
				engine.itemCounts2[selectedIndex] += 1;
				amount = 2;
				engine.delay = 0;
			} else {
				// Without protection, a failure wipes the id, level and attribute of the item.
				if (!z) {
					engine.itemCounts2[selectedIndex] = 0;
					engine.itemIds[selectedIndex] = -1;
					engine.itemCounts[selectedIndex] = 0;
				}
				amount = 3;
				engine.delay = 0;
			}
		}

		// The material is spent whether the roll passed or failed.
		engine.itemCounts2[slot] -= 1;
		if (engine.itemCounts2[slot] == 0) {
			engine.itemIds[slot] = -1;
			engine.itemCounts[slot] = 0;
		}
	}

	/**
	 * Skill list page: 11 entries in two columns, 0 to 5 on the left and 6 to 10 on the right.
	 */
	private void handleSkillKey(int key) {
		if (awaitingConfirm) {
			handleDialogKey(key);
		} else {
			switch (key) {
			case -7:
				cursorIndex = 0;
				selectedIndex = -1;
				break;
			case -5:
			case 35:
			case 53:
				awaitingConfirm = true;
				// The first three entries read skill info at jobIndex * 13 + 10 + index; the rest
				// read kind 12 at index - 3.
				if (selectedIndex < 3)
					engine.loadData(24, engine.jobIndex * 13 + 10
							+ selectedIndex, 0, 0);
				else
					engine.loadData(12, selectedIndex - 3, 0, 0);
				break;
			case -4:
			case 54:
				// Switching columns steps by 6. 5 has no right partner, since 11 wraps to -1 and
				// is reset to 5. 0 - 6 wraps to 6, and 7 - 6 gives 1.
				selectedIndex += 6;
				if (selectedIndex > 10) {
					selectedIndex -= 12;
				}
				if (selectedIndex == -1) {
					selectedIndex = 5;
				}
				break;
			case -3:
			case 52:
				selectedIndex -= 6;
				if (selectedIndex < 0) {
					selectedIndex += 12;
				}
				if (selectedIndex == 11) {
					selectedIndex = 5;
				}
				break;
			case -2:
			case 56:
				// Single steps wrap over 0 to 10.
				selectedIndex += 1;
				if (selectedIndex > 10) {
					selectedIndex = 0;
				}
				break;
			case -1:
			case 50:
				selectedIndex -= 1;
				if (selectedIndex < 0) {
					selectedIndex = 10;
				}
				break;
			}
		}
	}

	/**
	 * Skill grid page: 10 skills in two rows of five; leaving commits skill changes.
	 */
	private void handleSkillGridKey(int key) {
		int temp = 0;
		if (slotMode) {
			handleSlotSwapKey(key);
		} else if (awaitingConfirm) {
			handleDialogKey(key);
		} else {
			switch (key) {
			case -7:
				player.commitSkills();
				cursorIndex = 0;
				selectedIndex = -1;
				break;
			case -5:
			case 42:
			case 53:
				// Only learned skills can go on the quick bar; the popup cursor starts after the
				// filled slots among the first two.
				if (player.skillLevels[selectedIndex] > 0) {
					slotMode = true;
					slotCursor = 1;
					for (int i = 0; i < 2; i++) {
						if (player.quickSkills[i] > -1)
							slotCursor += 1;
					}
				}
				break;
			case -4:
			case 54:
				// Each move reloads info for jobIndex * 13 + index, wrapping over 0 to 9; vertical
				// jumps of 5 switch rows.
				selectedIndex += 1;
				if (selectedIndex > 9) {
					selectedIndex = 0;
				}
				engine.loadData(24, engine.jobIndex * 13 + selectedIndex, 0, 0);
				break;
			case -3:
			case 52:
				selectedIndex -= 1;
				if (selectedIndex < 0) {
					selectedIndex = 9;
				}
				engine.loadData(24, engine.jobIndex * 13 + selectedIndex, 0, 0);
				break;
			case -2:
			case 56:
				selectedIndex += 5;
				if (selectedIndex > 9) {
					selectedIndex -= 10;
				}
				engine.loadData(24, engine.jobIndex * 13 + selectedIndex, 0, 0);
				break;
			case -1:
			case 50:
				selectedIndex -= 5;
				if (selectedIndex < 0) {
					selectedIndex += 10;
				}
				engine.loadData(24, engine.jobIndex * 13 + selectedIndex, 0, 0);
				break;
			case 35:
				// 35 shows info for learned skills only.
				if (player.skillLevels[selectedIndex] > 0) {
					awaitingConfirm = true;
					engine.loadData(24, engine.jobIndex * 13 + selectedIndex, 0, 0);
				}
				break;
			}
		}
	}

	/**
	 * Accepted-quest list. Confirming a kind-1 dialog removes the focused quest and rebuilds the
	 * titles; any dialog ends on confirm or back.
	 */
	private void handleQuestListKey(int key) {
		if (engine.messageKind > -1) {
			if ((key == -5) || (key == 53) || (key == -6)) {
				if (engine.messageKind == 1) {
					player.removeQuest(
							player.cellA[(subCursor - 1)],
							player.cellB[(subCursor - 1)]);

					refreshQuestList();
				}
				engine.messageKind = -1;
				engine.setMessages("", "\u53D6\u6D88");
			} else if ((key == -3) || (key == 52))
				engine.selectPrevious();
			else if ((key == -4) || (key == 54))
				engine.selectNext();
			else if (key == -7) {
				engine.messageKind = -1;
				engine.setMessages("", "\u53D6\u6D88");
			}
		} else {
			switch (key) {
			case -7:
				inSubMenu = false;
				break;
			case -5:
			case 35:
			case 53:
				// Only filled slots, up to questCount, open details. labels[0] becomes the
				// progress line: the cellC counter when it is positive, otherwise the held count
				// of the required item for quest type 1 or for types 2 and above, when their flag
				// is set.
				if (subCursor <= player.questCount) {
					engine
							.loadData(13,
									player.cellA[(subCursor - 1)],
									player.cellB[(subCursor - 1)], 0);
					if (player.cellC[(subCursor - 1)] > 0) {
						itemTable.labels[0] = ("\u4E2A: "
								+ player.cellC[(subCursor - 1)]);
					} else if ((player.cellB[(subCursor - 1)] == 1)
							&& (player.questFlags[player.cellA[(subCursor - 1)]][0] == 1)) {
						itemTable.labels[0] = ("\u4E2A\u6570: " + engine
								.getItemCount(player.cellCosts[player.cellA[(subCursor - 1)]][6]));
					} else if ((player.cellB[(subCursor - 1)] >= 2)
							&& (player.rewardRows[(player.cellB[(subCursor - 1)] - 2)][0] == 1)) {
						itemTable.labels[0] = ("\u4E2A\u6570: " + engine
								.getItemCount(player.spellTargets[(player.cellB[(subCursor - 1)] - 2)][6]));
					}

					hasItem = player.isQuestDone(player.cellB[(subCursor - 1)],
							player.cellA[(subCursor - 1)]);
					awaitingConfirm = true;
				}
				break;
			case -2:
			case 56:
				// Slots 1 to 10 wrap, empty ones included.
				subCursor += 1;
				if (subCursor > 10) {
					subCursor = 1;
				}
				break;
			case -1:
			case 50:
				subCursor -= 1;
				if (subCursor < 1) {
					subCursor = 10;
				}
				break;
			case 42:
				// 42 raises dialog 25 of kind 2 for a filled slot.
				if (subCursor <= player.questCount)
					engine.setMessage(2, 25);
				break;
			}
		}
	}

	/**
	 * Quest page routing: the info popup takes priority, then the accepted list, then the main
	 * quest panel, then row selection.
	 */
	private void handleQuestKey(int key) {
		if (awaitingConfirm) {
			handleDialogKey(key);
		} else if (inSubMenu)
			handleQuestListKey(key);
		else if (inDetailPanel)
			handleNoticeKey(key);
		else
			switch (key) {
			case -7:
				cursorIndex = 0;
				selectedIndex = -1;
				subCursor = 1;
				break;
			case -5:
			case 53:
				switch (cursorIndex) {
				case 1:
					// Row 1 opens the main quest panel while questIndex is below 13 and loads its
					// title and text; from 13 on it clears title slot 0 so nothing is drawn there.
					if (player.questIndex < 13) {
						inDetailPanel = true;
						engine.loadData(14, player.questIndex, 0, 0);
						engine.loadData(13, player.questIndex, 0, 0);
						hasItem = player.isQuestDone(0, player.questIndex);
					} else {
						player.menuScreen.questTitles[0] = null;
					}
					break;
				case 2:
					inSubMenu = true;
					refreshQuestList();
					break;
				}
				break;
			case -2:
			case 56:
				cursorIndex += 1;
				if (cursorIndex > 2) {
					cursorIndex = 1;
				}
				break;
			case -1:
			case 50:
				cursorIndex -= 1;
				if (cursorIndex < 1) {
					cursorIndex = 2;
				}
				break;
			}
	}

	/**
	 * Reloads titles for slots 1 to questCount (loadData kind 14 with target 1 + i) and nulls the
	 * rest up to slot 10, so removed quests leave no stale title.
	 */
	private void refreshQuestList() {
		int i = 0;
		while (i < player.questCount) {
			engine.loadData(14, player.cellA[i],
					player.cellB[i], 1 + i);
			i += 1;
		}
		i = player.questCount;
		while (i < 10) {
			player.menuScreen.questTitles[(1 + i)] = null;
			i += 1;
		}
	}

	/**
	 * Main quest panel: any dialog closes on its keys; 35, 53 and -5 open the info popup, and 42
	 * shows message 26.
	 */
	private void handleNoticeKey(int key) {
		if (engine.messageKind > -1) {
			if ((key == -5) || (key == 53) || (key == -6) || (key == -7)) {
				engine.messageKind = -1;
				engine.setMessages("", "\u53D6\u6D88");
			}
		} else {
			switch (key) {
			case -7:
				inDetailPanel = false;
				inSubMenu = false;
				break;
			case -5:
			case 35:
			case 53:
				awaitingConfirm = true;
				break;
			case 42:
				engine.setMessage(0, 26);
				break;
			}
		}
	}

	/**
	 * Gather page. Cursor 1 is the resource slot and 2 to 11 are recipe slots in two rows of five.
	 * Cursor c opens crafting only when skillLevels[21] exceeds c - 2, so level 3 unlocks 2 to 4.
	 */
	private void handleGatherKey(int key) {
		if (awaitingConfirm) {
			handleDialogKey(key);
		} else if (craftStep > -1)
			handleCraftKey(key);
		else
			switch (key) {
			case -7:
				cursorIndex = 0;
				break;
			case -5:
			case 53:
				if ((cursorIndex > 1) && (player.skillLevels[21] > cursorIndex - 2)) {
					craftStep = 0;
				}
				break;
			case -4:
			case 54:
				// Single steps wrap over 1 to 11.
				cursorIndex += 1;
				if (cursorIndex > 11) {
					cursorIndex = 1;
				}
				break;
			case -3:
			case 52:
				cursorIndex -= 1;
				if (cursorIndex < 1) {
					cursorIndex = 11;
				}
				break;
			case -2:
			case 56:
				// Down moves 2 to 6 onto 7 to 11 and sends 1 to 2. 7 goes to 1, and 8 to 11 wrap
				// back to 3 to 6.
				cursorIndex += 5;
				if (cursorIndex == 6) {
					cursorIndex = 2;
				} else if (cursorIndex == 12) {
					cursorIndex = 1;
				}
				if (cursorIndex > 11)
					cursorIndex -= 10;
				break;
			case -1:
			case 50:
				// Up sends 2 to 1, 1 to 7, 3 to 6 onto 8 to 11, and 7 to 11 onto 2 to 6.
				cursorIndex -= 5;
				if (cursorIndex == -3) {
					cursorIndex = 1;
					break;
				}
				if (cursorIndex == 2) {
					cursorIndex = 2;
				} else if (cursorIndex == -4) {
					cursorIndex = 7;
				}

				if (cursorIndex < 2) {
					cursorIndex += 10;
				}
				break;
			case 35:
				// Info for the current resource kind, at kind 12 entry 8 + hoverIndex.
				if (engine.hoverIndex > -1) {
					awaitingConfirm = true;
					engine.loadData(12, 8 + engine.hoverIndex, 0, 0);
				}
				break;
			}
	}

	/**
	 * Quick-bar popup shared by the bag page (items) and the skill grid page (skills).
	 */
	private void handleSlotSwapKey(int key) {
		switch (key) {
		case -7:
			slotMode = false;
			slotCursor = 1;
			break;
		case -5:
		case 42:
		case 53:
			if (menuPage == 3) {
				// An occupied quick slot swaps id and count with the bag slot; an empty one takes
				// the item and clears the bag slot. The bag attribute is zeroed either way.
				if (player.quickItems[(slotCursor - 1)] > -1) {
					int temp = player.quickItems[(slotCursor - 1)];
					player.quickItems[(slotCursor - 1)] = engine.itemIds[selectedIndex];
					engine.itemIds[selectedIndex] = temp;

					int temp2 = player.quickCounts[(slotCursor - 1)];
					player.quickCounts[(slotCursor - 1)] = engine.itemCounts2[selectedIndex];
					engine.itemCounts2[selectedIndex] = temp2;
					engine.itemCounts[selectedIndex] = 0;
				} else {
					player.quickItems[(slotCursor - 1)] = engine.itemIds[selectedIndex];
					player.quickCounts[(slotCursor - 1)] = engine.itemCounts2[selectedIndex];
					engine.itemIds[selectedIndex] = -1;
					engine.itemCounts2[selectedIndex] = 0;
					engine.itemCounts[selectedIndex] = 0;
				}
			} else if ((menuPage == 5)
					&& (!player.isPassiveSkill(selectedIndex, true))) {
				// Passive skills are never put on the quick bar, though the popup still closes.
				player.quickSkills[(slotCursor - 1)] = selectedIndex;
			}

			slotMode = false;
			slotCursor = 1;
			// After any confirm the popup closes and the quick bar is rebuilt.
			player.refreshQuickBar();
			break;
		case -4:
		case 54:
			slotCursor += 1;
			// Slots 1 to 3 wrap.
			if (slotCursor > 3) {
				slotCursor = 1;
			}
			break;
		case -3:
		case 52:
			slotCursor -= 1;
			if (slotCursor < 1) {
				slotCursor = 3;
			}
			break;
		}
	}

	/**
	 * System page: row 1 saves, row 2 opens help, row 3 opens settings, and row 4 asks before
	 * leaving.
	 */
	private void handleSystemKey(int key) {
		if (engine.messageKind > -1) {
			// Confirming a kind-1 dialog while row 4 is focused clears the messages and switches
			// the engine to state 4.
			if ((key == -5) || (key == 53) || (key == -6)) {
				engine.setMessages("", "\u53D6\u6D88");
				if (engine.messageKind == 1) {
					switch (cursorIndex) {
					case 4:
						engine.setMessages("", "");
						engine.changeState(4);
						break;
					}

				}

				engine.messageKind = -1;
			} else if ((key == -3) || (key == 52)) {
				if (engine.messageKind > 0)
					engine.selectPrevious();
			} else if ((key == -4) || (key == 54)) {
				if (engine.messageKind > 0)
					engine.selectNext();
			} else if (key == -7) {
				engine.messageKind = -1;
				engine.setMessages("", "\u53D6\u6D88");
			}
		} else if (selectedIndex > -1) {
			// With a row open, help keys go to handleMenuKey and settings keys to handleOptionKey.
			// Row 1 ignores keys while paint runs the save steps.
			if (cursorIndex != 1) {
				if (cursorIndex == 2)
					engine.handleMenuKey(key);
				else if (cursorIndex == 3)
					engine.handleOptionKey(key);
			}
		} else
			switch (key) {
			case -7:
				cursorIndex = 0;
				selectedIndex = -1;
				break;
			case -5:
			case 53:
				switch (cursorIndex) {
				case 1:
					// Saving is allowed only when sceneFlags[0] is not 2 and mapId is at most 160
					// or at least 185. Raising selectedIndex from -1 to 0 starts the save steps in
					// paint.
					if ((player.sceneFlags[0] != 2)
							&& ((engine.mapId <= 160) || (engine.mapId >= 185))) {
						selectedIndex += 1;
					} else
						engine.setMessage(0, 37);
					break;
				case 2:
					// Help and settings open at position 0 with engine.lastKey set to 1.
					selectedIndex += 1;
					engine.loadData(22, selectedIndex, 0, 0);
					engine.cursor2 = 0;
					engine.lastKey = 1;
					break;
				case 3:
					selectedIndex += 1;
					engine.cursor2 = 0;
					engine.lastKey = 1;
					break;
				case 4:
					engine.setMessage(2, 1);
					break;
				case 5:
					engine.app.quit();
					break;
				}

				break;
			case -2:
			case 56:
				cursorIndex += 1;
				// Rows 1 to 4 wrap.
				if (cursorIndex > 4) {
					cursorIndex = 1;
				}
				break;
			case -1:
			case 50:
				cursorIndex -= 1;
				if (cursorIndex < 1) {
					cursorIndex = 4;
				}
				break;
			}
	}

	/**
	 * Maps equipment slot 1 to 7 to the item type digit that filterItems matches: 1→1, 2→2, 3→6,
	 * 4→7, 5→8, 6→3, 7→5. Anything else gives 0.
	 */
	private int categoryToType(int category) {
		int type = 0;
		switch (category) {
		case 1:
			type = 1;
			break;
		case 2:
			type = 2;
			break;
		case 3:
			type = 6;
			break;
		case 4:
			type = 7;
			break;
		case 5:
			type = 8;
			break;
		case 6:
			type = 3;
			break;
		case 7:
			type = 5;
		}

		return type;
	}

	/**
	 * Rebuilds itemLevels as the bag indices whose type digit (code % 1000 / 100) matches the
	 * slot, then pads slotCount up to a multiple of 10.
	 */
	private void filterItems() {
		int temp = 0;
		// For jobs other than 0, slot 4 is treated as slot 3 and the cursor moves there before
		// filtering.
		if ((engine.jobIndex > 0) && (cursorIndex == 4)) {
			cursorIndex = 3;
		}
		int type = categoryToType(cursorIndex);
		for (int i = 0; i < engine.slotCount2; i++) {
			// Every entry is first set to -1, so the positions past the matches read as padding.
			engine.itemLevels[i] = -1;
		}
		int count = 0;
		int temp2 = 0;
		for (int i = 0; i < engine.slotCount2; i++) {
			if ((engine.itemIds[i] > -1)
					&& (itemTable.codes[engine.itemIds[i]] % 1000 / 100 == type)) {
				int match = 1;
				// Type 6 is also filtered by job through the group digits: below 20 for job 0, 21
				// to 39 for job 1, and 41 to 59 for job 2.
				if (type == 6) {
					match = 0;
					int level = itemTable.codes[engine.itemIds[i]] % 100000 / 1000;
					if ((engine.jobIndex == 0) && (level < 20))
						match = 1;
					else if ((engine.jobIndex == 1) && (level > 20) && (level < 40))
						match = 1;
					else if ((engine.jobIndex == 2) && (level > 40) && (level < 60)) {
						match = 1;
					}
				}
				if (match != 0) {
					engine.itemLevels[count] = i;
					count++;
				}
			}
		}
		engine.slotCount = count;
		// Thirteen matches pad to 20; no matches give 10, so the list always shows at least one
		// page.
		if (count == 0 || count % 10 != 0)
			engine.slotCount += (10 - engine.slotCount % 10);
	}

	/**
	 * First bag index with a negative id, or -1 when the bag is full.
	 */
	private int findEmptySlot() {
		for (int i = 0; i < engine.slotCount2; i++) {
			if (engine.itemIds[i] < 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scene resume happens only for the normal menu.
	 */
	public void onResume() {
		if (!shopMode)
			player.resumeScene();
	}

	/**
	 * Draws the frame first, then the page for the current mode; some page branches also run the
	 * deferred save steps.
	 */
	public void paint() {
		drawFrame();
		if (shopMode) {
			int left = engine.boxX;
			int top = engine.boxY;
			engine.fillRectOffset(engine.boxX + 5, engine.boxY + 3, 164, 20, 2694144);
			engine.fillRectOffset(engine.boxX + 6, engine.boxY + 4, 162, 18, 9734737);
			// The shop header text comes from categoryLabels[menuPage - 1].
			engine.drawText(categoryLabels[(menuPage - 1)], 0, top + 4 + 3 - 1, 5707575);
			if (menuPage == 12) {
				if (selectedIndex < 0) {
					drawAttributePage();
					// While an attribute outcome is pending, engine.delay steps 1 to 3 write the
					// main save, write slot block 0, then report success (35) or failure (36) and
					// reset amount.
					if (amount > 1) {
						switch (engine.delay) {
						case 1:
							engine.writeMainSave();
							break;
						case 2:
							engine.writeSlotBlock(0);
							break;
						case 3:
							if (amount == 2)
								engine.setMessage(0, 35);
							else if (amount == 3) {
								engine.setMessage(0, 36);
								engine.engine.onSoundEvent(14);
							}
							amount = 1;
							break;
						}

						engine.drawStatusMessage(3);
					}
				} else {
					drawSelectPage();
				}
				
				if (awaitingConfirm) {
					drawItemName(2);
				}
			} else if (menuPage == 11) {
				// The sell page lists bag ids over slotCount2; the buy pages list stock ids over
				// slotCount.
				drawItemGrid(engine.boxX + 24 + offsetX, engine.boxY + 41,
						engine.itemIds, engine.slotCount2);
			} else {
				drawItemGrid(engine.boxX + 24 + offsetX, engine.boxY + 41,
						engine.itemLevels, engine.slotCount);
			}
		} else {
			switch (menuPage) {
			case 1:
				drawStatusPage();
				if (awaitingConfirm) {
					drawItemName(1);
				}
				break;
			case 2:
				// The equipment page shows the candidate list with its grid while picking, and the
				// slot grid otherwise.
				if (inSelectList) {
					drawItemList(engine.itemLevels, listCursor - 1);
					drawPagedGrid(engine.boxX + 33 + offsetX, engine.boxY + 124,
							engine.itemLevels, engine.slotCount,
							listCursor - 1);
				} else {
					drawEquipGrid();
				}
				if (awaitingConfirm) {
					drawItemName(3);
				}
				break;
			case 3:
				drawSlotPage();
				if (inItemDetail) {
					drawEditPage();
				}
				if (slotMode) {
					drawShortcutBar();
				}
				if (awaitingConfirm) {
					drawItemName(3);
				}
				// Same deferred save-and-report sequence for enhancing; a success reloads the item
				// info first so the new level shows.
				if (amount > 1) {
					switch (engine.delay) {
					case 1:
						engine.writeMainSave();
						break;
					case 2:
						engine.writeSlotBlock(0);
						break;
					case 3:
						if (amount == 2) {
							showCurrentItem();
							engine.setMessage(0, 17);
						} else if (amount == 3) {
							engine.setMessage(0, 18);
							engine.engine.onSoundEvent(14);
						}
						amount = 1;
						break;
					}

					engine.drawStatusMessage(2);
				}
				break;
			case 4:
				drawSkillPage();
				if (awaitingConfirm) {
					drawItemName(1);
				}
				break;
			case 5:
				drawSkillSlots();
				if (slotMode) {
					drawShortcutBar();
				}
				if (awaitingConfirm) {
					drawItemName(0);
				}
				break;
			case 6:
				// In row mode, crafting draws the recipe panel, using the mineral layout when
				// hoverIndex is above 1; in picker mode it draws the item picker.
				if (craftStep > -1) {
					if (craftStep < 10) {
						if (engine.hoverIndex > 1)
							drawRecipePanel(true);
						else
							drawRecipePanel(false);
					} else {
						engine.fillRectOffset(engine.boxX + 5, engine.boxY + 3, 164, 20, 2694144);
						engine.fillRectOffset(engine.boxX + 6, engine.boxY + 4, 162, 18, 9734737);
						engine.drawText("制造物品", 1, engine.boxY + 4 + 2, 5922064);
						drawSelectPage();
					}
				} else {
					drawGatherPage();
				}
				if (awaitingConfirm)
					drawItemName(2);
				break;
			case 7:
				drawQuestPage();
				if (awaitingConfirm)
					drawItemName(7);
				break;
			case 8:
				// The system page is drawn 15 pixels higher, and the shift is undone at the end of
				// the case.
				engine.translate(0, -15);
				engine.drawRectOffset(engine.boxX + 28 + offsetX - 5 - 5, engine.boxY + 48, 130, 143, 2694144);
				engine.fillRectOffset(engine.boxX + 29 + offsetX -5 - 5, engine.boxY + 49, 128, 141, 10851930);
				if (selectedIndex > -1) {
					int shift = 0;
					// Settings widen the panel by 8 pixels on each side.
					if (cursorIndex == 3) {
						shift = 8;
						engine.drawRectOffset(engine.boxX + 28 - shift + offsetX -5 - 5, engine.boxY + 48, 120 + shift * 2 + 10, 147, 2694144);
						engine.fillRectOffset(engine.boxX + 29 - shift + offsetX -5 - 5, engine.boxY + 49, 118 + shift * 2 + 10, 145, 10851930);
					}
					int baseX = engine.boxX - shift + offsetX;
					int baseY = engine.boxY - 8;
					switch (cursorIndex) {
					// The save runs one step per frame: at 0 it only advances so the status text
					// is drawn first, at 1 it writes and advances, and at 2 it shows message 0 and
					// returns to -1.
					case 1:
						drawSystemMenu();
						engine.drawStatusMessage(7);
						if (selectedIndex == 0) {
							selectedIndex++;
							break;
						}
						if (selectedIndex == 1) {
							engine.writeMainSave();
							engine.writeSlotBlock(0);
							selectedIndex++;
							break;
						}
						if (selectedIndex != 2)
							break;
						selectedIndex = -1;
						engine.setMessage(0, 0);

						break;
					case 2:
						engine.drawImageAt(engine.uiImages[2], 32 + baseX, 32 + baseY + 34);
						engine.drawImageAt(engine.uiImages[3], 131 + baseX, 32 + baseY + 34);
						engine.drawText(itemTable.label, 2, baseY + 30 + 33, 16755200);
						engine.drawItemPage(baseX + 25, baseY + 36, 50, 5, 0);
						break;
					case 3:
						engine.drawSettings(uiImages[7], baseX + 18, baseY - 7 + 33, engine.cursor2);
						break;
					}
				} else {
					drawSystemMenu();
				}
				engine.translate(0, 15);
				break;
			}
		}
	}

	/**
	 * Map info panel: info lines are shown five per page.
	 */
	public void drawMapPanel() {
		engine.fillRectOffset(engine.frameX - 15, engine.frameY - 3, 146, 149, 2694144);
		engine.fillRectOffset(engine.frameX + 1 - 15, engine.frameY + 1 - 3, 144, 147, 13880480);
		engine.fillRectOffset(engine.frameX + 1 + 1 - 15, engine.frameY + 1 + 2 - 3, 142, 144, 5655839);
		engine.fillRectOffset(engine.frameX + 1 + 1 + 1 - 15, engine.frameY + 1 + 2 + 13, 140, 113, 9734737);
		engine.fillRectOffset(engine.frameX + 1 + 1 + 1 + 3 - 15, engine.frameY + 1 + 2 + 15, 135, 109, 5655839);
		engine.fillRectOffset(engine.frameX + 1 + 1 + 1 + 3 + 1 - 15, engine.frameY + 1 + 2 + 16, 133, 107, 4800793);
		engine.drawText("小地图", 0, engine.frameY + 4 - 3, 14608334);
		engine.drawSprite(5, engine.frameX + 64 - 23, engine.frameY + 127 + 6);
		engine.drawImageAt(engine.uiImages[6], engine.frameX + 79 - 29, engine.frameY + 127 + 6);
		engine.drawImageAt(engine.nextButton, engine.frameX + 84 - 29, engine.frameY + 127 + 3);
		int temp = 0;
		int lines;
		// The last page shows infoCount % 5 lines, except that exactly 5 lines use % 6 to show all
		// five; 12 lines give 2 on page 3. Other pages show 5.
		if (player.infoPage == player.infoPageCount) {
			if (player.infoCount == 5) {
				lines = player.infoCount % 6;
			} else
				lines = player.infoCount % 5;
		} else {
			lines = 5;
		}

		// Maps 159 to 184 show a fixed text instead of info lines and reset the paging to one
		// page.
		if (engine.mapId < 159) {
			for (int i = (player.infoPage - 1) * 5; i < 5 * (player.infoPage - 1) + lines; i++) {
				engine.drawShadowText(player.infoLines[i], engine.centerX - 60, engine.frameY + 35 + 18 * (i - (player.infoPage - 1) * 5), 16777215);
			}
		} else if (engine.mapId < 185) {
			engine.drawShadowText("无法显示情报。", engine.centerX - 60, engine.frameY + 35 + 10, 16777215);
			player.infoPage = 1;
			player.infoPageCount = 1;
		} else {
			for (int i = (player.infoPage - 1) * 5; i < 5 * (player.infoPage - 1) + lines; i++) {
				engine.drawShadowText(player.infoLines[i], engine.centerX - 60, engine.frameY + 35 + 18 * (i - (player.infoPage - 1) * 5), 16777215);
			}
		}

		// Draws the page number and the page count on either side of a separator clipped from the
		// digit strip.
		engine.drawNumber(engine.uiImages[1], engine.frameX + 81, engine.frameY + 23, 5, 7, player.infoPage, -1, -1);
		engine.drawImageClipped(engine.uiImages[1], engine.frameX + 91, engine.frameY + 23, 50, 0, 5, 7);
		engine.drawNumber(engine.uiImages[1], engine.frameX + 101, engine.frameY + 23, 5, 7, player.infoPageCount, 1, -1);
	}

	/**
	 * Draws the panel chrome. Tab arrows are hidden while crafting and on the attribute page, and
	 * the page title icon menuPage - 1 shows only outside shop mode and crafting.
	 */
	public void drawFrame() {
		engine.fillRectOffset(engine.boxX, engine.boxY, 174, 215, 2694144);
		engine.drawRectOffset(engine.boxX + 1, engine.boxY + 1, 172, 213, 13880480);
		engine.fillRectOffset(engine.boxX + 3, engine.boxY + 3, 168, 19, 5655839);
		engine.fillRectOffset(engine.boxX + 17, engine.boxY + 5, 140, 15, 2694144);
		engine.fillRectOffset(engine.boxX + 18, engine.boxY + 6, 138, 13, 9734737);
		engine.fillRectOffset(engine.boxX + 3, engine.boxY + 23, 168, 175, 5655839);
		engine.fillRectOffset(engine.boxX + 3, engine.boxY + 184 + 15, 168, 13, 4800793);
		if (((menuPage != 6) || (craftStep <= -1)) && (menuPage != 12)) {
			engine.drawImageAt(uiImages[0][16], engine.boxX + 45, engine.boxY + 9);
			engine.drawImageAt(uiImages[0][17], engine.boxX + 118 + 5, engine.boxY + 9);
		}
		if ((!shopMode) && (craftStep < 0)) {
			engine.drawImageAt(uiImages[0][menuPage - 1], engine.centerX - uiImages[0][(menuPage - 1)].getWidth() / 2, engine.boxY + 10 - 3);
		}
		engine.drawImageAt(engine.uiImages[12], engine.boxX + 68 - 6, engine.boxY + 187 -3 + 15);
		engine.drawImageAt(engine.uiImages[6], engine.boxX + 80 + 7, engine.boxY + 187 + 15);
		engine.drawImageAt(engine.uiImages[13], engine.boxX + 85 + 6, engine.boxY + 187 -3 + 15);
	}

	public void drawStatusPage() {
		player.animateUnit(player.cursor, engine.boxX + 42 + offsetX, engine.boxY + 64 - 3);
		engine.drawImageAt(uiImages[0][15], engine.boxX + 22 + offsetX, engine.boxY + 69 - 3);
		engine.drawNumber(uiImages[6][0], engine.boxX + 54 + offsetX, engine.boxY + 69, 7, 6, player.cursor.count, -1, 1);
		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 84 - 2, engine.boxX + 87, engine.boxY + 84 - 2, 2694144);
		// Rank names are capped at level 20; level 25 reads rankNames[19].
		int level = player.level;
		if (level > 20) {
			level = 20;
		}
		engine.drawText(engine.rankNames[(level - 1)], -39, engine.boxY + 90 + 2, 12439445);
		engine.fillRectOffset(engine.boxX + 17 + offsetX, engine.boxY + 104 + 10, 52, 4, 3812625);
		engine.fillRectOffset(engine.boxX + 18 + offsetX, engine.boxY + 105 + 10, 50, 2, 7564628);
		// The experience bar is 50 pixels wide at full; 30 of 60 gives 25.
		int expWidth = player.expGained * 50 / player.expToNext;
		engine.fillRectOffset(engine.boxX + 18 + offsetX, engine.boxY + 105 + 10, expWidth, 2, 16775459);
		engine.drawLineOffset(engine.boxX + 83 + offsetX, engine.boxY + 23 - 2, engine.boxX + 83 + offsetX, engine.boxY + 113 + 15 - 2, 2694144);
		engine.fillRectOffset(engine.boxX + 92 + offsetX, engine.boxY + 31 - 7, 63, 14, 10127891);
		engine.fillRectOffset(engine.boxX + 93 + offsetX, engine.boxY + 32 - 7, 61, 12, 5701648);
		engine.drawImageAt(uiImages[0][14], engine.boxX + 96 + offsetX, engine.boxY + 34 - 8);
		engine.drawNumber(uiImages[6][0], engine.boxX + 144 + offsetX, engine.boxY + 34 - 6, 7, 6, player.statBonus[0], -1, 1);
		// The highlight sits on stat row cursorIndex, 14 pixels per row.
		if (cursorIndex != 0) {
			engine.drawRectOffset(engine.boxX + 90 + offsetX, engine.boxY + 47 + (cursorIndex - 1) * 14 - 8, 67, 14, 16187177);
		}
		for (int i = 0; i < 6; i++) {
			engine.drawImageAt(uiImages[1][i], engine.boxX + 95 + offsetX, engine.boxY + 49 + i * 14 - 9);
		}

		for (int i = 0; i < 6; i++) {
			// Each shown stat is the base statBonus[9 + i] plus sumBonus for the same index.
			engine.drawNumber(uiImages[6][0], engine.boxX + 145 + offsetX, engine.boxY + 49 + i * 14 - 6, 7, 6, player.statBonus[(9 + i)] + player.sumBonus(9 + i), -1, 1);
		}
		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 113 + 15 - 2, engine.boxX + 170, engine.boxY + 113 + 15 - 2, 2694144);
		engine.drawImageAt(uiImages[1][6], engine.boxX + 31 + offsetX, engine.boxY + 118 - 5 + 15);
		engine.drawImageAt(uiImages[1][7], engine.boxX + 31 + offsetX, engine.boxY + 127 - 1 + 15);
		engine.drawNumber(uiImages[6][0], engine.boxX + 82 + offsetX, engine.boxY + 119 + 15 - 1, 7, 6, player.cursor.progress, -1, 1);
		engine.drawImageAt(uiImages[1][10], engine.boxX + 94 + offsetX, engine.boxY + 119 + 15 - 1);
		engine.drawNumber(uiImages[6][0], engine.boxX + 104 + offsetX, engine.boxY + 119 + 15 - 1, 7, 6, player.cursor.maxProgress, 1, 1);
		engine.drawNumber(uiImages[6][0], engine.boxX + 82 + offsetX, engine.boxY + 128 + 2 + 15, 7, 6, player.statBonus[2], -1, 1);
		engine.drawImageAt(uiImages[1][10], engine.boxX + 94 + offsetX, engine.boxY + 128 + 2 + 15);
		engine.drawNumber(uiImages[6][0], engine.boxX + 104 + offsetX, engine.boxY + 128 + 2 + 15, 7, 6, player.maxMp, 1, 1);
		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 138 + 2 + 15, engine.boxX + 170, engine.boxY + 138 + 2 + 15, 2694144);
		engine.drawImageAt(uiImages[2][0], engine.boxX + 18 + offsetX, engine.boxY + 145 - 3 + 15);
		engine.drawImageAt(uiImages[2][1], engine.boxX + 18 + offsetX, engine.boxY + 155 + 15);
		engine.drawImageAt(uiImages[2][2], engine.boxX + 91 + offsetX, engine.boxY + 145 - 3 + 15);
		engine.drawImageAt(uiImages[2][5], engine.boxX + 91 + offsetX, engine.boxY + 155 + 15);

		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				int value = player.statBonus[(4 + j + i * 2)];
				// statBonus[4] is shown doubled while timers[3] runs; the second cell shows
				// defence, or two-thirds of it while timers[4] runs.
				if (j + i * 2 == 0) {
					if (player.timers[3] > 0)
						value *= 2;
				} else if (j + i * 2 == 1) {
					if (player.timers[4] > 0)
						value = player.defence * 2 / 3;
					else {
						value = player.defence;
					}
				}
				engine.drawNumber(uiImages[6][0], engine.boxX + 68 + i * 73 + offsetX, engine.boxY + 145 + j * 12 + 15, 7, 6, value, -1, 1);
			}
		}

		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 167 + 1 + 15, engine.boxX + 170, engine.boxY + 167 + 1 + 15, 2694144);
		engine.drawImageAt(uiImages[1][8], engine.boxX + 13 + offsetX - 4, engine.boxY + 172 - 3 + 15);
		engine.fillRectOffset(engine.boxX + 32 + offsetX + 4, engine.boxY + 173 + 15, 102, 5, 0);
		engine.fillRectOffset(engine.boxX + 33 + offsetX + 4, engine.boxY + 174 + 15, 100, 3, 2048814);
		// The bar and the number both show statBonus[3] as a percentage of fatigueLimit; 45 of 90
		// gives 50.
		engine.fillRectOffset(engine.boxX + 33 + offsetX + 4, engine.boxY + 174 + 15, player.statBonus[3] * 100 / player.fatigueLimit, 3, 46429);
		engine.drawNumber(engine.uiImages[1], engine.boxX + 141 + offsetX + 3, engine.boxY + 172 + 15, 5, 7, player.statBonus[3] * 100 / player.fatigueLimit, -1, -1);
		engine.drawImageAt(uiImages[1][9], engine.boxX + 147 + offsetX + 3, engine.boxY + 173 + 15);
	}

	/**
	 * Draws the seven equipment slots at fixed positions, the character, and the summary stats.
	 */
	public void drawEquipGrid() {
		int x = 0;
		int y = 0;
		for (int i = 0; i < 7; i++) {
			switch (i) {
			case 0:
				x = 46 + offsetX;
				y = 38;
				break;
			case 1:
				x = 104 + offsetX;
				y = 38;
				break;
			case 2:
				x = 39 + offsetX;
				y = 68;
				break;
			case 3:
				x = 111 + offsetX;
				y = 68;
				break;
			case 4:
				x = 46 + offsetX;
				y = 99;
				break;
			case 5:
				x = 104 + offsetX;
				y = 99;
				break;
			case 6:
				x = 75 + offsetX;
				y = 106;
			}

			if (i == cursorIndex - 1) {
				engine.fillRectOffset(engine.boxX + x, engine.boxY + y, 16, 16, 13496590);
			}
			engine.fillRectOffset(engine.boxX + x + 1, engine.boxY + y + 1, 14, 14, 2628614);
			// For jobs other than 0, slot 4 shows icon cell 24 and the item in buffer[2],
			// mirroring the slot-4-as-3 rule in filterItems.
			if ((engine.jobIndex > 0) && (i == 3)) {
				engine.drawImageClipped(engine.iconImages[10], engine.boxX + x + 2, engine.boxY + y + 2, 24, 0, 12, 12);
				if (engine.buffer[2] > -1)
					engine.drawItemIcon(engine.boxX + x + 2, engine.boxY + y + 2,
							engine.buffer[2]);
			} else {
				// Empty-slot icons are 12-pixel cells, so slot i clips from x = i * 12.
				engine.drawImageClipped(engine.iconImages[10], engine.boxX + x + 2, engine.boxY + y + 2, i * 12, 0, 12, 12);
			}if (engine.buffer[i] > -1) {
				engine.drawItemIcon(engine.boxX + x + 2, engine.boxY + y + 2, engine.buffer[i]);
			}
		}
		player.animateUnit(player.cursor, 83 + engine.boxX + offsetX, 89 + engine.boxY);
		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 138, engine.boxX + 170, engine.boxY + 138, 2694144);

		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				engine.drawImageAt(uiImages[2][(j + i * 3)], engine.boxX + 18 + i * 73 + offsetX, engine.boxY + 147 + j * 14);
			}
		}

		// Same timer rules as the status page: doubled statBonus[4] and two-thirds defence.
		if (player.timers[3] > 0) {
			engine.drawNumber(uiImages[6][0], engine.boxX + 68 + offsetX, engine.boxY + 147 + 3, 7, 6, player.statBonus[4] * 2, -1, 1);
		}
		else {
			engine.drawNumber(uiImages[6][0], engine.boxX + 68 + offsetX, engine.boxY + 147 + 3, 7, 6, player.statBonus[4], -1, 1);
		}

		if (player.timers[4] > 0) {
			engine.drawNumber(uiImages[6][0], engine.boxX + 68 + offsetX, engine.boxY + 158 + 6, 7, 6, player.defence * 2 / 3, -1, 1);
		} else {
			engine.drawNumber(uiImages[6][0], engine.boxX + 68 + offsetX, engine.boxY + 158 + 6, 7, 6, player.defence, -1, 1);
		}
		engine.drawNumber(uiImages[6][0], engine.boxX + 68 + offsetX, engine.boxY + 169 + 9, 7, 6, player.statBonus[6], -1, 1);
		engine.drawNumber(uiImages[6][0], engine.boxX + 141 + offsetX, engine.boxY + 147 + 3, 7, 6, player.computeStat(0), -1, 1);
		engine.drawNumber(uiImages[6][0], engine.boxX + 141 + offsetX, engine.boxY + 158 + 6, 7, 6, player.statBonus[8], -1, 1);
		engine.drawNumber(uiImages[6][0], engine.boxX + 141 + offsetX, engine.boxY + 169 + 9, 7, 6, player.statBonus[7], -1, 1);
		engine.drawImageAt(uiImages[0][11], engine.boxX + 112 + offsetX, engine.boxY + 174 - 45 - 2);
		engine.drawImageAt(uiImages[0][13], engine.boxX + 119 + offsetX, engine.boxY + 175 - 45 - 2);
		engine.drawImageAt(uiImages[0][10], engine.boxX + 122 + offsetX, engine.boxY + 174 - 45 - 5);
	}

	/**
	 * Compares the equipped item with the focused candidate. Left: six base stats with the bonus,
	 * taken from the candidate via getEquipBonus on slot 3 and from currentBonus otherwise. Right:
	 * three stats with the equipped item's share removed, the candidate's share, and an arrow.
	 */
	public void drawItemList(int[] slots, int index) {
		for (int i = 0; i < 6; i++) {
			engine.drawImageAt(uiImages[1][i], engine.boxX + 8 + offsetX, engine.boxY + 28 + i * 13);
			engine.drawNumber(uiImages[6][0], engine.boxX + 57 + offsetX, engine.boxY + 31 + i * 13, 7, 6, player.statBonus[(9 + i)], -1, 1);
			engine.drawImageAt(uiImages[2][6], engine.boxX + 68 + offsetX, engine.boxY + 32 + i * 13);
			if ((cursorIndex == 3) && (index > -1) && (slots[index] > -1) && (engine.itemIds[slots[index]] > -1)) {
				engine.drawNumber(uiImages[6][0], engine.boxX + 77 + offsetX, engine.boxY + 31 + i * 13, 7, 6, player.getEquipBonus(9 + i, slots[index]), 1, 1);
			} else {
				engine.drawNumber(uiImages[6][0], engine.boxX + 77 + offsetX, engine.boxY + 31 + i * 13, 7, 6, player.currentBonus(9 + i), 1, 1);
			}

		}

		engine.drawLineOffset(engine.boxX + 97 + offsetX, engine.boxY + 23, engine.boxX + 97 + offsetX, engine.boxY + 98, 2694144);
		engine.drawImageAt(uiImages[2][0], engine.boxX + 103 + offsetX, engine.boxY + 30);
		engine.drawImageAt(uiImages[2][1], engine.boxX + 103 + offsetX, engine.boxY + 55);
		engine.drawImageAt(uiImages[2][5], engine.boxX + 103 + offsetX, engine.boxY + 80);
		int costA = 0; 
		int costB = 0; 
		// Slot 3 affects the first row (itemStat with true), slot 5 the third row, and every other
		// slot the second row; costB keeps whichever equipped share applies for the arrow tests.
		if (cursorIndex == 3) costB = costA = player.itemStat(engine.buffer[2],
				engine.itemValues[2], true);
		if (player.timers[3] > 0) {
			engine.drawNumber(uiImages[6][0], engine.boxX + 123 + offsetX, engine.boxY + 41 + 3, 7, 6, player.statBonus[4] * 2 - costA, -1, 0);
		} else {
			engine.drawNumber(uiImages[6][0], engine.boxX + 123 + offsetX, engine.boxY + 41 + 3, 7, 6, player.statBonus[4] - costA, -1, 0);
		}

		int costC = 0; 
		if ((cursorIndex != 3) && (cursorIndex != 5))
			costB = costC = player.itemStat(engine.buffer[(cursorIndex - 1)],
					engine.itemValues[(cursorIndex - 1)], false);
		if (player.timers[4] > 0) {
			engine.drawNumber(uiImages[6][0], engine.boxX + 123 + offsetX, engine.boxY + 63 + 6, 7, 6, player.defence * 2 / 3 - costC, -1, 0);
		} else {
			engine.drawNumber(uiImages[6][0], engine.boxX + 123 + offsetX, engine.boxY + 63 + 6, 7, 6, player.defence - costC, -1, 0);
		}

		
		int costD = 0;
		if (cursorIndex == 5) {
			costB = costD = player.itemStat(engine.buffer[4], engine.itemValues[4], false);
		}

	
		engine.drawNumber(uiImages[6][0], engine.boxX + 123 + offsetX, engine.boxY + 85 + 9, 7, 6, player.statBonus[7] - costD, -1, 0);
		engine.drawImageAt(uiImages[2][6], engine.boxX + 133 + offsetX, engine.boxY + 42 + 3);
		engine.drawImageAt(uiImages[2][6], engine.boxX + 133 + offsetX, engine.boxY + 64 + 6);
		engine.drawImageAt(uiImages[2][6], engine.boxX + 133 + offsetX, engine.boxY + 86 + 9);
		int costSel = 0; 
		if ((index > -1) && (slots[index] > -1) && (engine.itemIds[slots[index]] > -1)) {
			if (cursorIndex == 3) {
				costSel = player.itemStat(engine.itemIds[slots[index]], engine.itemCounts2[slots[index]], true);
			}

			engine.drawNumber(uiImages[6][0], engine.boxX + 140 + offsetX, engine.boxY + 41 + 3, 7, 6, costSel, 1, 0);
			// Image [2][7] shows when the equipped share beats the candidate's, [2][8] when it is
			// lower, and none when equal.
			if (costB > costSel)
				engine.drawImageAt(uiImages[2][7], engine.boxX + 133 + offsetX, engine.boxY + 42 + 3);
			else if (costB < costSel) {
				engine.drawImageAt(uiImages[2][8], engine.boxX + 133 + offsetX, engine.boxY + 42 + 3);
			}
			int costE = 0; 
			if ((cursorIndex != 3) && (cursorIndex != 5)) {
				costE = player.itemStat(engine.itemIds[slots[index]], engine.itemCounts2[slots[index]], false);
			}

			engine.drawNumber(uiImages[6][0], engine.boxX + 140 + offsetX, engine.boxY + 63 + 6, 7, 6, costE, 1, 0);
			if (costB > costE)
				engine.drawImageAt(uiImages[2][7], engine.boxX + 133 + offsetX, engine.boxY + 64 + 6);
			else if (costB < costE) {
				engine.drawImageAt(uiImages[2][8], engine.boxX + 133 + offsetX, engine.boxY + 64 + 6);
			}
			int costF = 0; 
			if (cursorIndex == 5) {
				costF = player.itemStat(engine.itemIds[slots[index]], engine.itemCounts2[slots[index]], false);
			}

			engine.drawNumber(uiImages[6][0], engine.boxX + 140 + offsetX, engine.boxY + 85 + 9, 7, 6, costF, 1, 0);
			if (costB > costF)
				engine.drawImageAt(uiImages[2][7], engine.boxX + 133 + offsetX, engine.boxY + 86 + 9);
			else if (costB < costF) {
				engine.drawImageAt(uiImages[2][8], engine.boxX + 133 + offsetX, engine.boxY + 86 + 9);
			}
		}

		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 99 + 12, engine.boxX + 170, engine.boxY + 99 + 12, 2694144);
		engine.fillRectOffset(engine.boxX + 23 + offsetX, engine.boxY + 27 + 78 + 11, 120, 65, 2169097);
		engine.drawRectOffset(engine.boxX + 24 + offsetX, engine.boxY + 28 + 78 + 11, 118, 63, 13880480);
		engine.fillRectOffset(engine.boxX + 26 + offsetX, engine.boxY + 30 + 78 + 11, 114, 59, 8351288);
		drawGridRows(2, 125, 2);
		engine.drawImageAt(uiImages[0][12], engine.boxX + 24 + offsetX, engine.boxY + 174 + 12);
		engine.drawImageAt(uiImages[0][13], engine.boxX + 31 + offsetX, engine.boxY + 175 + 12);
		engine.drawImageAt(uiImages[0][9], engine.boxX + 34 + offsetX, engine.boxY + 174 + 12 - 3);
		engine.drawImageAt(uiImages[0][11], engine.boxX + 112 + offsetX, engine.boxY + 174 + 12);
		engine.drawImageAt(uiImages[0][13], engine.boxX + 119 + offsetX, engine.boxY + 175 + 12);
		engine.drawImageAt(uiImages[0][10], engine.boxX + 122 + offsetX, engine.boxY + 174 + 12 - 3);
	}

	/**
	 * Draws rows of five empty cells, 21 pixels apart and 20 pixels per row: mode 1 draws 14-pixel
	 * cells, and mode 2 draws 16-pixel frames one pixel up and left.
	 */
	private void drawGridRows(int rows, int y, int mode) {
		switch (mode) {
		case 1:
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < 5; c++) {
					engine.fillRectOffset(engine.boxX + 34 + c * 21 + offsetX, engine.boxY + y + r * 20, 14, 14, 2628614);
				}
			}
			break;
		case 2:
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < 5; c++) {
					engine.fillRectOffset(engine.boxX + 33 + c * 21 + offsetX, engine.boxY + y - 1 + r * 20, 16, 16, 2628614);
				}
			}
		}
	}

	/**
	 * Bag page: a two-row, ten-slot grid with paging, the focused item's name coloured by its
	 * level, and a money counter drawn 11 pixels lower with the shift undone after.
	 */
	public void drawSlotPage() {
		engine.fillRectOffset(engine.boxX + 23 + offsetX, engine.boxY + 27, 120, 72, 2169097);
		engine.drawRectOffset(engine.boxX + 24 + offsetX, engine.boxY + 28, 118, 70, 13880480);
		engine.fillRectOffset(engine.boxX + 26 + offsetX, engine.boxY + 30, 114, 66, 8351288);
		engine.drawSprite(6, engine.boxX + 80 + offsetX, engine.boxY + 38);
		engine.drawSprite(7, engine.boxX + 80 + offsetX, engine.boxY + 85);
		drawGridRows(2, 46, 2);
		drawPagedItems(engine.boxX + offsetX, engine.boxY - 7, engine.itemIds, engine.slotCount2);
		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 111 + 3, engine.boxX + 170, engine.boxY + 111 + 3, 2694144);
		if ((selectedIndex > -1) && (engine.itemIds[selectedIndex] > -1))
			engine.drawText(itemTable.label, 0, engine.boxY + 117 + 1 + 18,
					engine.colorForLevel(engine.itemIds[selectedIndex]));
		engine.drawImageAt(uiImages[0][12], engine.boxX + 24 + offsetX, engine.boxY + 102);
		engine.drawImageAt(uiImages[0][13], engine.boxX + 31 + offsetX, engine.boxY + 103);
		engine.drawImageAt(uiImages[0][9], engine.boxX + 34 + offsetX, engine.boxY + 102 - 2);
		engine.drawImageAt(uiImages[0][11], engine.boxX + 112 + offsetX, engine.boxY + 102);
		engine.drawImageAt(uiImages[0][13], engine.boxX + 119 + offsetX, engine.boxY + 103);
		engine.drawImageAt(uiImages[0][10], engine.boxX + 122 + offsetX, engine.boxY + 102 - 2);
		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 162 + 3 + 5, engine.boxX + 170, engine.boxY + 162 + 3 + 5, 2694144);
		engine.translate(0, 11);
		drawCounter(engine.boxX + 37 + offsetX, engine.boxY + 167, engine.money);
		engine.translate(0, -11);
	}

	/**
	 * Skill list page: 11 entries in two columns of six, with the highlight column chosen by index
	 * below 6.
	 */
	public void drawSkillPage() {
		int temp = 0;
		engine.fillRectOffset(engine.boxX + 3, engine.boxY + 29, 168, 21, 8351288);
		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 29, engine.boxX + 170, engine.boxY + 29, 2694144);
		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 47 + 2, engine.boxX + 170, engine.boxY + 47 + 2, 2694144);
		engine.fillRectOffset(engine.boxX + 57 + offsetX - 3, engine.boxY + 33, 57, 14, 3812625);
		engine.fillRectOffset(engine.boxX + 58 + offsetX - 3, engine.boxY + 34, 55, 12, 8739100);
		engine.drawImageAt(uiImages[3][0], engine.boxX + 68 + offsetX - 9, engine.boxY + 36 - 2);
		if (selectedIndex > -1)
			if (selectedIndex < 6) {
				engine.fillRectOffset(engine.boxX + 12 + offsetX, engine.boxY + 64 - 8 + selectedIndex % 6 * 22, 62, 18, 13496590);
				engine.fillRectOffset(engine.boxX + 13 + offsetX, engine.boxY + 65 - 8 + selectedIndex % 6 * 22, 60, 16, 765619);
			} else {
				engine.fillRectOffset(engine.boxX + 12 + 80 + offsetX, engine.boxY + 64 - 8 + selectedIndex % 6 * 22, 62, 18, 13496590);
				engine.fillRectOffset(engine.boxX + 13 + 80 + offsetX, engine.boxY + 65 - 8 + selectedIndex % 6 * 22, 60, 16, 765619);
			}
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 6; j++) {
				engine.fillRectOffset(engine.boxX + 17 - 3 + i * 80 + offsetX, engine.boxY + 66 - 8 + j * 22, 14, 14, 2628614);
				engine.fillRectOffset(engine.boxX + 112 - 78 + i * 80 + offsetX, engine.boxY + 66 - 8 + j * 22, 38, 14, 2628614);
				engine.fillRectOffset(engine.boxX + 113 - 78 + i * 80 + offsetX, engine.boxY + 67 - 8 + j * 22, 36, 12, 7234341);
				// The loop stops after drawing the twelfth cell's empty frames, so that cell stays
				// blank.
				if (i * 6 + j > 10) {
					break;
				}
				int gauge = 0;
				if (player.skillLevels[(10 + i * 6 + j)] > 0) {
					// Skills live at 10 + index. The gauge is skillExp × 36 / (level × 10) pixels,
					// so exp 5 at level 2 gives 9; only the first three left entries draw it.
					gauge = player.skillExp[(10 + i * 6 + j)] * 36 / (player.skillLevels[(10 + i * 6 + j)] * 10);
					engine.drawImageClipped(panelImages[0], engine.boxX + 18 - 3 + i * 80 + offsetX, engine.boxY + 67 - 8 + j * 22, (j + i * 6) * 12, 0, 12, 12);
				} else {
					engine.drawImageAt(player.images2[6], engine.boxX + 20 - 3 + i * 80 + offsetX, engine.boxY + 68 - 8 + j * 22);
				}if ((i == 0) && (j < 3)) {
					engine.fillRectOffset(engine.boxX + 35 + offsetX, engine.boxY + 59 + j * 22, gauge, 12, 9179136);
				}
				engine.drawImageAt(uiImages[0][15], engine.boxX + 116 - 78 + i * 80 + offsetX, engine.boxY + 70 - 8 + j * 22 - 2);
				engine.drawNumber(uiImages[6][0], engine.boxX + 139 - 78 + i * 80 + offsetX, engine.boxY + 70 - 8 + j * 22, 7, 6, player.skillLevels[(10 + j + i * 6)], -1, 1);
			}

		engine.drawLineOffset(engine.boxX + 83 + offsetX, engine.boxY + 48 + 2, engine.boxX + 83 + offsetX, engine.boxY + 183 + 15, 2694144);
		engine.fillRectOffset(engine.boxX + 92 + offsetX, engine.boxY + 156 + 10, 62, 18, 5393688);
		engine.drawImageAt(uiImages[0][11], engine.boxX + 108 + offsetX, engine.boxY + 165 + 10);
		engine.drawImageAt(uiImages[0][13], engine.boxX + 115 + offsetX, engine.boxY + 166 + 10);
		engine.drawImageAt(uiImages[0][10], engine.boxX + 118 + offsetX, engine.boxY + 165 + 7);
	}

	/**
	 * Skill grid page: 10 skills in two rows of five, with passive skills framed.
	 */
	public void drawSkillSlots() {
		int gauge = 0;
		int page = 0;
		engine.fillRectOffset(engine.boxX + 3, engine.boxY + 29, 168, 21, 8351288);
		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 29, engine.boxX + 170, engine.boxY + 29, 2694144);
		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 47 + 2, engine.boxX + 170, engine.boxY + 47 + 2, 2694144);
		engine.fillRectOffset(engine.boxX + 57 + offsetX - 3, engine.boxY + 33, 57, 14, 3812625);
		engine.fillRectOffset(engine.boxX + 58 + offsetX - 3, engine.boxY + 34, 55, 12, 8739100);
		engine.drawImageAt(uiImages[3][1], engine.boxX + 70 + offsetX - 9, engine.boxY + 36 - 2);
		engine.fillRectOffset(engine.boxX + 23 + offsetX, engine.boxY + 55, 120, 60, 2169097);
		engine.drawRectOffset(engine.boxX + 24 + offsetX, engine.boxY + 56, 118, 58, 13880480);
		engine.fillRectOffset(engine.boxX + 26 + offsetX, engine.boxY + 58, 114, 54, 8351288);
		drawGridRows(2, 68, 1);
		// The highlight frame follows selectedIndex % 5 for the column and selectedIndex / 5 for
		// the row.
		if (selectedIndex > -1)
			engine.drawRectOffset(engine.boxX + 33 + selectedIndex % 5 * 21 + offsetX, engine.boxY + 67 + selectedIndex / 5 * 20, 16, 16, 13496590);
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 5; j++)
				if (player.skillLevels[(j + i * 5)] > 0) {
					engine.drawImageClipped(player.frameImages[3], engine.boxX + 35 + j * 21 + offsetX, engine.boxY + 69 + i * 20, (j + i * 5) * 12, 0, 12, 12);

					if (player.isPassiveSkill(j + i * 5, true))
						engine.drawRectOffset(engine.boxX + 35 + j * 21 - 1 + offsetX, engine.boxY + 69 + i * 20 - 1, 14, 14, 16711680);
				} else {
					engine.drawImageAt(player.images2[6], engine.boxX + 37 + j * 21 + offsetX, engine.boxY + 70 + i * 20);
				}engine.drawImageAt(uiImages[0][12], engine.boxX + 24 + offsetX, engine.boxY + 118);
		engine.drawImageAt(uiImages[0][13], engine.boxX + 31 + offsetX, engine.boxY + 119);
		engine.drawImageAt(uiImages[0][9], engine.boxX + 34 + offsetX, engine.boxY + 118 - 2);
		engine.drawImageAt(uiImages[0][11], engine.boxX + 112 + offsetX, engine.boxY + 118);
		engine.drawImageAt(uiImages[0][13], engine.boxX + 119 + offsetX, engine.boxY + 119);
		engine.drawImageAt(uiImages[0][10], engine.boxX + 122 + offsetX, engine.boxY + 118 - 2);
		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 126 + 3, engine.boxX + 170, engine.boxY + 126 + 3, 2694144);
		// page is 0, so the cost shown is for selectedIndex.
		if ((selectedIndex > -1) && (player.skillLevels[selectedIndex] > 0)) {
			engine.drawText(itemTable.label, 2, engine.boxY + 130 + 3, 16755200);
			engine.drawText("MP消耗量 : " + player.getCost(10 * page + selectedIndex), 0, engine.boxY + 144 + 7, 16777215);
		}
		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 158 + 11, engine.boxX + 170, engine.boxY + 158 + 11, 2694144);
		engine.fillRectOffset(engine.boxX + 15 + 2 + offsetX, engine.boxY + 91 + 71 + 13, 132, 18, 2628614);
		engine.fillRectOffset(engine.boxX + 16 + 2 + offsetX, engine.boxY + 92 + 71 + 13, 130, 16, 7234341);
		engine.fillRectOffset(engine.boxX + 20 + 2 + offsetX, engine.boxY + 94 + 72 + 13, 82, 10, 2628614);
		engine.fillRectOffset(engine.boxX + 21 + 2 + offsetX, engine.boxY + 95 + 72 + 13, 80, 8, 7567367);
		engine.drawImageAt(uiImages[0][15], engine.boxX + 72 + 37 + 2 + offsetX, engine.boxY + 96 + 72 + 13 - 2);
		if (selectedIndex > -1) {
			if (player.skillLevels[selectedIndex] > 0)
				gauge = player.skillExp[selectedIndex] * 80 / (player.skillLevels[selectedIndex] * 35);
			engine.fillRectOffset(engine.boxX + 21 + 2 + offsetX, engine.boxY + 95 + 72 + 13, gauge, 8, 14937863);
			engine.drawNumber(uiImages[6][0], engine.boxX + 132 + 2 + offsetX, engine.boxY + 96 + 72 + 13, 7, 6, player.skillLevels[selectedIndex], -1, 1);
		}
	}

	/**
	 * Four menu rows 24 pixels apart, with the focused row in a different text colour.
	 */
	private void drawSystemMenu() {
		int color = 13024908;
		if (cursorIndex != 0) {
			engine.fillRectOffset(engine.boxX + 13 + 25 + offsetX, engine.boxY + 28 + 32 + (cursorIndex - 1) * 24, 91, 22, 13496590);
		}
		for (int i = 0; i < 4; i++) {
			engine.fillRectOffset(engine.boxX + 14 + 25 + offsetX, engine.boxY + 29 + 32 + i * 24, 89, 20, 3812625);
			engine.fillRectOffset(engine.boxX + 15 + 25 + offsetX, engine.boxY + 30 + 32 + i * 24, 87, 18, 7234341);
			int textColor;
			if (i == cursorIndex - 1)
				textColor = 16751104;
			else {
				textColor = 13024908;
			}engine.drawText(mainMenuLabels[i], 0, engine.boxY + 31 + 32 + i * 24, textColor);
		}
	}

	/**
	 * Gather page: the resource slot, the ten recipe slots, the gather level and experience bars,
	 * and the current resource's skill.
	 */
	public void drawGatherPage() {
		int temp = 0;
		engine.fillRectOffset(engine.boxX + 10 + offsetX, engine.boxY + 30, 146, 22, 3746832);
		engine.fillRectOffset(engine.boxX + 11 + offsetX, engine.boxY + 31, 144, 20, 9734737);
		engine.fillRectOffset(engine.boxX + 21 + offsetX, engine.boxY + 56, 124, 43, 2169097);
		engine.fillRectOffset(engine.boxX + 22 + offsetX, engine.boxY + 57, 122, 41, 8351288);
		engine.drawLineOffset(engine.boxX + 22 + offsetX, engine.boxY + 83, engine.boxX + 147, engine.boxY + 83, 2169097);
		engine.fillRectOffset(engine.boxX + 21 + offsetX, engine.boxY + 103, 124, 71, 2169097);
		engine.fillRectOffset(engine.boxX + 22 + offsetX, engine.boxY + 104, 122, 69, 8351288);
		engine.drawLineOffset(engine.boxX + 22 + offsetX, engine.boxY + 158, engine.boxX + 147, engine.boxY + 158, 2169097);
		if (cursorIndex != 0)
			if (cursorIndex == 1)
				engine.drawRectOffset(engine.boxX + 48 + offsetX, engine.boxY + 62, 16, 16, 13496590);
			else {
				engine.drawRectOffset(engine.boxX + 33 + (cursorIndex - 2) % 5 * 21 + offsetX, engine.boxY + 113 + (cursorIndex - 2) / 5 * 20, 16, 16, 13496590);
			}
		engine.fillRectOffset(engine.boxX + 49 + offsetX, engine.boxY + 63, 14, 14, 2694144);
		if (engine.hoverIndex > 1)
			engine.drawShadowText("采集矿石", engine.boxX + 71 + offsetX, engine.boxY + 64, 14803786);
		else if (engine.hoverIndex > -1) {
			engine.drawShadowText("采集草药", engine.boxX + 71 + offsetX, engine.boxY + 64, 14803786);
		}
		// Herb icons start at id 3 (hoverIndex 0) or 15 (hoverIndex 1) plus the slot number, so
		// slot 4 of kind 0 shows 7. Slot 9 uses 14 or 24 instead.
		if (engine.hoverIndex == 0)
			temp = 3;
		else if (engine.hoverIndex == 1) {
			temp = 15;
		}
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 2; j++) {
				engine.fillRectOffset(engine.boxX + 34 + i * 21 + offsetX, engine.boxY + 114 + j * 20, 14, 14, 2694144);
				// Only slots below skillLevels[21] draw an icon; minerals draw a placeholder
				// image.
				if (i + j * 5 >= player.skillLevels[21])
					continue;
				if (engine.hoverIndex > 1)
					engine.drawImageAt(player.images2[6], engine.boxX + 37 + i * 21 + offsetX, engine.boxY + 116 + j * 20);
				else if ((engine.hoverIndex == 1) && (i + j * 5 == 9)) {
					engine.drawItemIcon(engine.boxX + 35 + i * 21 + offsetX, engine.boxY + 115 + j * 20, 24);
				} else if ((engine.hoverIndex == 0) && (i + j * 5 == 9))
					engine.drawItemIcon(engine.boxX + 35 + i * 21 + offsetX, engine.boxY + 115 + j * 20, 14);
				else {
					engine.drawItemIcon(engine.boxX + 35 + i * 21 + offsetX, engine.boxY + 115 + j * 20, temp + (i + j * 5));
				}
			}
		engine.drawImageAt(uiImages[0][15], engine.boxX + 109 + offsetX, engine.boxY + 160);
		engine.drawNumber(uiImages[6][0], engine.boxX + 130 + offsetX, engine.boxY + 162, 7, 6, player.skillLevels[21], -1, 1);
		int gauge = 0;
		if (player.skillLevels[21] > 0) {
			// The bar fills skillExp[21] × 68 / (level × 20) pixels.
			drawBar(166, player.skillExp[21] * 68 / (player.skillLevels[21] * 20));
		}if (engine.hoverIndex > -1) {
			engine.drawText(engine.craftSkillNames[engine.hoverIndex], 1, engine.boxY + 34, 16382106);
			engine.drawImageAt(panelImages[1], engine.boxX + 50 + offsetX, engine.boxY + 64);
			engine.drawImageAt(uiImages[0][15], engine.boxX + 109 + offsetX, engine.boxY + 85);
			engine.drawNumber(uiImages[6][0], engine.boxX + 130 + offsetX, engine.boxY + 87, 7, 6, engine.craftSkillLevel, -1, 1);
			if ((engine.craftSkillLevel > 0) && (engine.craftSkillLevel < 11)) {
				// The resource bar fills gatherProgress × 68 / 20 pixels and is capped at 68 only
				// at craft level 10.
				int width = player.gatherProgress * 68 / 20;
				if ((engine.craftSkillLevel == 10) && (width > 68)) {
					width = 68;
				}
				drawBar(91, width);
			}
		}engine.drawImageAt(uiImages[0][11], engine.boxX + 114 + offsetX, engine.boxY + 175);
		engine.drawImageAt(uiImages[0][13], engine.boxX + 121 + offsetX, engine.boxY + 176);
		engine.drawImageAt(uiImages[0][10], engine.boxX + 124 + offsetX, engine.boxY + 175);
	}

	/**
	 * Quest page: the main quest panel at the top and two accepted quests per view below, with
	 * finished quests drawn in a different colour.
	 */
	public void drawQuestPage() {
		int temp = 0;
		drawQuestCursor();
		engine.fillRectOffset(engine.boxX + 8 + offsetX, engine.boxY + 29, 150, 49, 3812625);
		engine.fillRectOffset(engine.boxX + 9 + offsetX, engine.boxY + 30, 148, 15, 7234341);
		engine.drawImageAt(uiImages[4][0], engine.boxX + 73 + offsetX, engine.boxY + 32);
		engine.fillRectOffset(engine.boxX + 9 + offsetX, engine.boxY + 42 + 4, 148, 31, 8418872);
		engine.fillRectOffset(engine.boxX + 11 + offsetX, engine.boxY + 47 + 4, 144, 22, 3812625);
		engine.fillRectOffset(engine.boxX + 12 + offsetX, engine.boxY + 48 + 4, 142, 20, 7234341);
		if (inDetailPanel) {
			engine.drawRectOffset(engine.boxX + 10 + offsetX, engine.boxY + 46 + 3, 146, 24, 13496590);
			// The main title is drawn only when activeSlot is not 0 and slot 0 holds a title; its
			// done state is rechecked each frame.
			if ((player.activeSlot != 0) && (player.menuScreen.questTitles[0] != null)) {
				hasItem = player.isQuestDone(0, player.questIndex);
				int color;
				if (hasItem)
					color = 255;
				else
					color = 16755200;
				engine.drawText(questTitles[0], 1, engine.boxY + 55,
						color);
			}
		} else if ((player.activeSlot != 0) && (player.menuScreen.questTitles[0] != null)) {
			hasItem = player.isQuestDone(0, player.questIndex);
			int color;
			if (hasItem)
				color = 255;
			else {
				color = 16755200;
			}engine.drawText(questTitles[0], 1, engine.boxY + 55, color);
		}
		engine.fillRectOffset(engine.boxX + 8 + offsetX, engine.boxY + 73 + 10, 150, 90, 3812625);
		engine.fillRectOffset(engine.boxX + 9 + offsetX, engine.boxY + 74 + 10, 148, 15, 7234341);
		engine.drawImageAt(uiImages[4][1], engine.boxX + 73 + offsetX, engine.boxY + 76 + 10);
		engine.fillRectOffset(engine.boxX + 9 + offsetX, engine.boxY + 86 + 14, 148, 72, 8418872);
		engine.drawSprite(6, engine.boxX + 80 + offsetX, engine.boxY + 90 + 14);
		for (int i = 0; i < 2; i++) {
			engine.fillRectOffset(engine.boxX + 11 + offsetX, engine.boxY + 95 + i * 26 + 17, 144, 22, 3812625);
			engine.fillRectOffset(engine.boxX + 12 + offsetX, engine.boxY + 96 + i * 26 + 17, 142, 20, 13020525);
		}
		if (inSubMenu) {
			engine.drawRectOffset(engine.boxX + 10 + offsetX, engine.boxY + 72 + 31 + 8 + 26 * ((subCursor - 1) % 2), 146, 24, 13496590);
		}
		// The view shows a pair starting at (subCursor - 1) / 2 * 2 + 1, so subCursor 4 shows
		// slots 3 and 4. Titles are hidden while a popup is open.
		int first = (subCursor - 1) / 2 * 2 + 1;
		for (int i = first; i < first + 2; i++) {
			if ((player.menuScreen.questTitles[i] == null) || (awaitingConfirm))
				continue;
			hasItem = player.isQuestDone(player.cellB[(i - 1)], player.cellA[(i - 1)]);
			int color;
			if (hasItem)
				color = 255;
			else {
				color = 16777215;
			}engine.drawText(questTitles[i], 1, engine.boxY + 97 + (i - 1) % 2 * 26 + 1 + 18, color);
		}

		// Page indicator: (subCursor - 1) / 2 + 1 of 5.
		engine.drawStepper(engine.boxX + 61 + offsetX, engine.boxY + 39, (subCursor - 1) / 2 + 1, 5);
		engine.drawSprite(7, engine.boxX + 80 + offsetX, engine.boxY + 166);
		engine.drawImageAt(uiImages[0][12], engine.boxX + 9 + offsetX, engine.boxY + 175 + 5);
		engine.drawImageAt(uiImages[0][13], engine.boxX + 16 + offsetX, engine.boxY + 176 + 5);
		engine.drawImageAt(uiImages[4][3], engine.boxX + 19 + offsetX, engine.boxY + 175 + 5);
		engine.drawImageAt(uiImages[0][11], engine.boxX + 127 + offsetX, engine.boxY + 175 + 5);
		engine.drawImageAt(uiImages[0][13], engine.boxX + 134 + offsetX, engine.boxY + 176 + 5);
		engine.drawImageAt(uiImages[0][10], engine.boxX + 137 + offsetX, engine.boxY + 175 + 5);
	}


	/**
	 * Item picker: the paged grid of itemLevels entries, the decoded name coloured by level, and
	 * up to four description lines.
	 */
	private void drawSelectPage() {
		engine.fillRectOffset(engine.boxX + 25 + offsetX, engine.boxY + 27, 116, 72, 2169097);
		engine.drawRectOffset(engine.boxX + 26 + offsetX, engine.boxY + 28, 114, 70, 13880480);
		engine.fillRectOffset(engine.boxX + 28 + offsetX, engine.boxY + 30, 110, 66, 8351288);
		engine.drawSprite(6, engine.boxX + 80 + offsetX, engine.boxY + 39);
		engine.drawSprite(7, engine.boxX + 80 + offsetX, engine.boxY + 86);
		drawGridRows(2, 47, 2);
		drawPagedGrid(engine.boxX + 33 + offsetX, engine.boxY + 46, engine.itemLevels, engine.slotCount,
				selectedIndex);
		engine.drawLineOffset(engine.boxX + 3 + offsetX, engine.boxY + 103, engine.boxX + 162 + offsetX, engine.boxY + 103, 2694144);
		if ((selectedIndex > -1) && (engine.itemLevels[selectedIndex] > -1)) {
			engine.drawText(itemTable.label, 0, engine.boxY + 108,
					engine.colorForLevel(engine.itemIds[engine.itemLevels[selectedIndex]]));
			if (itemTable.position > 0) {
				if (itemTable.codes[engine.itemIds[engine.itemLevels[selectedIndex]]] / 100000 == 1)
					for (int i = 0; (i < itemTable.labels.length) && (i <= 3); i++)
						engine.drawShadowText(itemTable.labels[i], engine.boxX + 33 + offsetX, engine.boxY + 123 + i * 15, 16777215);
				else {
					for (int i = 0; (i < itemTable.labels.length) && (i <= 3); i++)
						engine.drawShadowText(itemTable.labels[i], engine.boxX + 33 + offsetX, engine.boxY + 123 + i * 15, 16777215);
				}
			}
		}
	}

	/**
	 * Draws one page of ten slots in two rows of five. page = sel / 10, so index 23 shows 20 to
	 * 29. Slot i's icon goes in column i % 5 and row half, and the counts draw when the current
	 * itemTable.parts[0] is not 1 (in shop mode only on page 9).
	 */
	private void drawPagedItems(int x, int y, int[] slots, int count) {
		int temp = 0;
		int temp2 = 0;
		int sel;
		if (selectedIndex > -1)
			sel = selectedIndex;
		else {
			sel = 0;
		}
		int page = sel / 10;
		for (int half = 0; half < 2; half++) {
			for (int i = page * 10 + half * 5; i < page * 10 + half * 5 + 5; i++)
				if (slots[i] > -1) {
					engine.drawItemIcon(35 + x + i % 5 * 21, 54 + y + half * 20, slots[i]);
					if (((shopMode) && (menuPage == 9) && (itemTable.parts[0] != 1))
							|| ((!shopMode) && (itemTable.parts[0] != 1)))
						engine.drawNumber(engine.uiImages[1], 34 + x + 10 + i % 5 * 21, 53 + y - 3 + 11 + half * 20, 5, 7, engine.itemCounts2[i], -1, -1);
				}
		}
		if (selectedIndex > -1) {
			// The focus frame uses selectedIndex / 5 % 2 for the row within the page.
			engine.drawRectOffset(x + 33 - 1 + 21 * (selectedIndex % 5), y - 1 + 52 + 20 * (selectedIndex / 5 % 2), 18, 18, 13496590);
		}
		// The page count is count / 10, with count treated as at least 10.
		if (count < 10)
			count = 10;
		engine.drawStepper(x + 41, y - 7, page + 1, count / 10);
	}

	/**
	 * Same paging as drawPagedItems, but the entries are bag indices looked up through itemIds,
	 * and counts are skipped for codes whose hundred-thousands digit is 1.
	 */
	private void drawPagedGrid(int x, int y, int[] slots, int count, int selected) {
		int temp = 0;
		int temp2 = 0;
		int sel;
		if (selected > -1)
			sel = selected;
		else {
			sel = 0;
		}
		int page = sel / 10;
		for (int half = 0; half < 2; half++) {
			for (int i = page * 10 + half * 5; i < page * 10 + half * 5 + 5; i++) {
				if (slots[i] > -1) {
					engine.drawItemIcon(2 + x + i % 5 * 21, 2 + y + half * 20, engine.itemIds[slots[i]]);
					if (itemTable.codes[engine.itemIds[slots[i]]] / 100000 == 1)
						continue;
					engine.drawNumber(engine.uiImages[1], 6 + x + 5 + i % 5 * 21, 2 + y + 7 + half * 20, 5, 7, engine.itemCounts2[slots[i]], -1, -1);
				}
			}
		}

		if (selected > -1) {
			engine.drawRectOffset(x - 1 + 21 * (selected % 5), y - 1 + 20 * (selected / 5 % 2), 18, 18, 13496590);
		}
		// The page count here is count / 10 without a minimum; the callers pad slotCount to
		// multiples of 10.
		engine.drawStepper(x + 8, y - 57, page + 1, count / 10);
	}

	/**
	 * Shop list: a money counter plus one row of five items, 14 pixels apart. page = sel / 5, so
	 * index 12 shows 10 to 14.
	 */
	private void drawItemGrid(int x, int y, int[] slots, int count) {
		int temp = 0;
		int temp2 = 0;
		engine.fillRectOffset(1 + x - 10, 17 + y, 135, 135, 8680761);
		engine.drawRectOffset(1 + x - 10, 17 + y, 135, 135, 2694144);
		engine.drawLineOffset(1 + x - 10, 70 + y, 115 + x + 9, 70 + y, 2694144);
		drawCounter(engine.boxX + 37, engine.boxY + 29, engine.money);
		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 47, engine.boxX + 162 + 8, engine.boxY + 47, 2694144);
		engine.fillRectOffset(23 + x, 31 + y, 72, 16, 0);
		engine.drawRectOffset(23 + x, 31 + y, 72, 16, 13022557);
		int sel;
		if (selectedIndex > -1)
			sel = selectedIndex;
		else {
			sel = 0;
		}
		int page = sel / 5;
		for (int i = page * 5; i < page * 5 + 5; i++) {
			if (slots[i] > -1) {
				engine.drawItemIcon(25 + x + i % 5 * 14, 33 + y, slots[i]);
				if ((menuPage == 11) && (itemTable.parts[0] != 1)) {
					engine.drawNumber(engine.uiImages[1], 25 + x + i % 5 * 14, 33 + y, 5, 7, engine.itemCounts2[i], 1, -1);
				}
			}
		}

		if (selectedIndex > -1) {
			engine.drawRectOffset(24 + x + selectedIndex % 5 * 14, 32 + y, 14, 14, 16711680);
			// Sprite 6 marks the last page and sprite 7 any other page.
			if (page + 1 == count / 5)
				engine.drawSprite(6, engine.centerX - 2, 50 + y);
			else {
				engine.drawSprite(7, engine.centerX - 2, 50 + y);
			}
			// The name and description show only for an occupied entry.
			if (slots[selectedIndex] > -1) {
				engine.drawText(itemTable.label, 2, y + 76,
						engine.colorForLevel(slots[selectedIndex]));
				engine.drawItemPage(x + 85, y - 2, 92, 2, -68);
			}
		}
		engine.drawStepper(x, y, page + 1, count / 5);
	}

	/**
	 * Action popup: the focused item's icon and three option rows, with row 1's text switched for
	 * items with parts[0] == 1.
	 */
	public void drawEditPage() {
		engine.fillRectOffset(engine.boxX + 22 + 25 - 22 + offsetX, engine.boxY + 24 + 29, 116, 94, 2628614);
		engine.fillRectOffset(engine.boxX + 23 + 25 - 22 + offsetX, engine.boxY + 25 + 29, 114, 92, 10852189);
		engine.drawItemIcon(engine.boxX + 53 + 25 + offsetX, engine.boxY + 32 + 29 - 4, engine.itemIds[selectedIndex]);
		engine.fillRectOffset(engine.boxX + 31 + 25 - 22 + offsetX, engine.boxY + 51 + 29 + (detailCursor - 1) * 22 - 5, 98, 21, 13496590);
		for (int i = 0; i < 3; i++) {
			engine.fillRectOffset(engine.boxX + 32 + 25 - 22 + offsetX, engine.boxY + 52 + 29 + i * 22 - 5, 96, 19, 3812625);
			engine.fillRectOffset(engine.boxX + 33 + 25 - 22 + offsetX, engine.boxY + 53 + 29 + i * 22 - 5, 94, 17, 8418872);
			if ((i == 0) && (itemTable.parts[0] == 1)) {
				engine.drawText(actionLabels[3], 2, engine.boxY + 54 + 29 + 1 + i * 22 - 5, 518383);
			} else {
				engine.drawText(actionLabels[i], 2, engine.boxY + 54 + 29 + 1 + i * 22 - 5, 518383);
			}
		}
	}

	/**
	 * Three quick slots 22 pixels apart: items with counts on page 3, clipped skill icons on page
	 * 5.
	 */
	public void drawShortcutBar() {
		engine.fillRectOffset(engine.boxX + 15 + 25 - 27 + offsetX, engine.boxY + 37 + 30, 140, 65, 2628614);
		engine.fillRectOffset(engine.boxX + 16 + 25 - 27 + offsetX, engine.boxY + 38 + 30, 138, 63, 10852189);
		engine.drawText("\u5feb\u6377\u680f", 0, engine.boxY + 45 + 30, 16773707);
		engine.fillRectOffset(engine.boxX + 21 + 25 + offsetX, engine.boxY + 64 + 30, 74, 26, 3812625);
		engine.fillRectOffset(engine.boxX + 22 + 25 + offsetX, engine.boxY + 65 + 30, 72, 24, 8418872);
		engine.fillRectOffset(engine.boxX + 28 + 25 + (slotCursor - 1) * 22 + offsetX, engine.boxY + 69 + 30, 16, 16, 16773707);
		for (int i = 0; i < 3; i++) {
			engine.fillRectOffset(engine.boxX + 29 + 25 + i * 22 + offsetX, engine.boxY + 70 + 30, 14, 14, 2628614);
			if (menuPage == 3) {
				if (player.quickItems[i] > -1) {
					engine.drawItemIcon(engine.boxX + 30 + i * 22 + 25 + offsetX, engine.boxY + 71 + 30, player.quickItems[i]);
					engine.drawNumber(engine.uiImages[1], engine.boxX + 34 + i * 22 + 29 + offsetX, engine.boxY + 71 + 36, 5, 7, player.quickCounts[i], -1, -1);
				}
			} else if ((menuPage == 5) && (player.quickSkills[i] > -1)) {
				engine.drawImageClipped(player.frameImages[3], engine.boxX + 30 + 25 + i * 22 + offsetX, engine.boxY + 71 + 30, player.quickSkills[i] * 12, 0, 12, 12);
			}
		}
	}

	/**
	 * Outlines the main quest box for row 1 or the list box for row 2.
	 */
	public void drawQuestCursor() {
		if (cursorIndex != 0) {
			switch (cursorIndex) {
			case 1:
				engine.drawRectOffset(engine.boxX + 7 + offsetX, engine.boxY + 1 + 31 - 4, 152, 51, 7327005);
				break;
			case 2:
				engine.drawRectOffset(engine.boxX + 7 + offsetX, engine.boxY + 55 + 31 - 4, 152, 92, 7327005);
				break;
			}
		}
	}

	/**
	 * Info popup. Mode 3 colours the name by item level: on page 2 from the focused candidate or
	 * the equipped slot, on page 3 from the focused bag slot. Other modes use a fixed colour.
	 */
	public void drawItemName(int mode) {
		engine.fillRectOffset(engine.boxX + 27 + offsetX - 5, engine.boxY + 38, 122, 123, 3812625);
		engine.fillRectOffset(engine.boxX + 28 + offsetX - 5, engine.boxY + 39, 120, 121, 10852189);
		int color = 13024908;
		if (mode == 3) {
			if (menuPage == 2) {
				if (inSelectList) {
					color = engine.colorForLevel(engine.itemIds[engine.itemLevels[listCursor - 1]]);
				} else {
					color = engine.colorForLevel(engine.buffer[cursorIndex - 1]);
				}
			} else if (menuPage == 3) {
				color = engine.colorForLevel(engine.itemIds[selectedIndex]);
			}
		} else {
			color = 16755200;
		}
		// Names longer than 8 characters break after the eighth, so an 11-character name draws as
		// 8 plus 3.
		if (itemTable.label.length() > 8) {
			String firstLine = itemTable.label.substring(0, 8);
			String secondLine = itemTable.label.substring(8, itemTable.label.length());
			engine.drawText(firstLine, 0, engine.boxY + 45, color);
			engine.drawText(secondLine, 0, engine.boxY + 45 + 14, color);
		} else {
			engine.drawText(itemTable.label, 0, engine.boxY + 45, color);
		}
		engine.drawItemPage(engine.boxX + 25 + offsetX, engine.boxY + 38 + 35, 0, 4, 0);
	}

	/**
	 * Recipe panel: three input rows 20 pixels apart, the craft button and the result box; the
	 * mineral layout is shifted 10 pixels right.
	 */
	public void drawRecipePanel(boolean mineral) {
		engine.fillRectOffset(engine.boxX + 5, engine.boxY + 3, 164, 20, 2694144);
		engine.fillRectOffset(engine.boxX + 6, engine.boxY + 4, 162, 18, 9734737);
		engine.drawText("\u5236\u9020\u7269\u54c1", 1, engine.boxY + 4 + 2, 5922064);
		engine.drawRectOffset(engine.boxX + 28 - 8 + offsetX, engine.boxY + 47, 127, 109, 2694144);
		engine.fillRectOffset(engine.boxX + 29 - 8 + offsetX, engine.boxY + 48, 125, 107, 9734738);
		int shift = -18;
		if (mineral) {
			shift = -8;
		}
		for (int i = 0; i < 3; i++) {
			engine.fillRectOffset(engine.boxX + 18 + 25 + shift + offsetX, engine.boxY + 30 + 31 + i * 20, 14, 14, 2628614);
			if (selectedSlots[i] > -1) {
				engine.drawItemIcon(engine.boxX + 19 + 25 + shift + offsetX, engine.boxY + 31 + 31 + i * 20, engine.itemIds[selectedSlots[i]]);
			}
		}
		if (craftStep > -1) {
			// Step 3 frames the craft button; steps 0 to 2 frame their input row.
			if (craftStep == 3) {
				engine.drawRectOffset(engine.boxX + 24 + 25 - 2 + offsetX, engine.boxY + 95 + 31 - 3, 42, 24, 13562632);
			} else {
				engine.drawRectOffset(engine.boxX + 17 + 25 + shift + offsetX, engine.boxY + 29 + 31 + craftStep * 20, 16, 16, 13562632);
			}
		}
		if (mineral) {
			engine.drawShadowText("\u7ed3\u6676\u4f53 X " + itemTable.requiredAmount(engine.hoverIndex, cursorIndex - 1, 0),
					engine.boxX + 38 + 25 + shift + offsetX, engine.boxY + 31 + 31 - 1, 16777215);
			engine.drawShadowText("\u7269 \u54c1 X " + itemTable.requiredAmount(engine.hoverIndex, cursorIndex - 1, 1),
					engine.boxX + 38 + 25 + shift + offsetX, engine.boxY + 51 + 31 - 1, 16777215);
			engine.drawShadowText("\u94f8 \u578b X 1", engine.boxX + 38 + 25 + shift + offsetX, engine.boxY + 71 + 31 - 1, 16777215);
		} else {
			engine.drawShadowText("\u8349 \u836f X " + itemTable.requiredAmount(engine.hoverIndex, cursorIndex - 1, 0),
					engine.boxX + shift + 38 + 25 + offsetX, engine.boxY + 31 + 31 - 1, 16777215);
			engine.drawShadowText("\u7269 \u54c1 X " + itemTable.requiredAmount(engine.hoverIndex, cursorIndex - 1, 1),
					engine.boxX + shift + 38 + 25 + offsetX, engine.boxY + 51 + 31 - 1, 16777215);
			engine.drawShadowText("\u73bb\u7483\u74f6 X 1", engine.boxX + shift + 38 + 25 + offsetX, engine.boxY + 71 + 31 - 1, 16777215);
		}
		engine.fillRectOffset(engine.boxX - 2 + 25 + 25 + offsetX, engine.boxY + 96 + 31 - 3, 40, 22, 2628614);
		engine.fillRectOffset(engine.boxX - 2 + 26 + 25 + offsetX, engine.boxY + 97 + 31 - 3, 38, 20, 7037217);
		engine.drawShadowText("\u8c03\u548c", engine.boxX - 2 + 30 + 25 + offsetX, engine.boxY + 98 + 31 - 1, 16246684);
		engine.fillRectOffset(engine.boxX - 2 + 78 + 25 + offsetX, engine.boxY + 97 + 31, 14, 14, 2628614);
		// Entry 3 of selectedSlots holds the crafted item id, not a bag index, so it is drawn
		// directly.
		if (selectedSlots[3] > -1) {
			engine.drawRectOffset(engine.boxX - 2 + 78 + 25 + offsetX, engine.boxY + 97 + 31, 14, 14, 16711680);
			engine.drawItemIcon(engine.boxX - 1 + 79 + 25 + offsetX, engine.boxY + 98 + 31, selectedSlots[3]);
		}
	}

	/**
	 * A 68-pixel track filled value pixels wide; the callers do the scaling.
	 */
	private void drawBar(int y, int value) {
		engine.fillRectOffset(engine.boxX + 29 + offsetX, engine.boxY + y - 5, 70, 8, 3746832);
		engine.fillRectOffset(engine.boxX + 30 + offsetX, engine.boxY + y - 4, 68, 6, 11285777);
		engine.fillRectOffset(engine.boxX + 30 + offsetX, engine.boxY + y - 4, value, 6, 15200000);
	}

	/**
	 * Rebuilds itemLevels with candidates for craft row mode and pads slotCount to at least 10, in
	 * multiples of 10.
	 */
	private void refreshTargetList(int mode) {
		int count = 0;
		for (int i = 0; i < engine.slotCount2; i++) {
			engine.itemLevels[i] = -1;
			if (engine.itemIds[i] > -1) {
				int code = itemTable.codes[engine.itemIds[i]];
				// Row 1 lists codes with hundred-thousands digit 2 whose group equals 9 -
				// (cursorIndex - 2), the same rule handleCraftKey checks.
				if (mode == 1) {
					if ((code / 100000 == 2)
							&& (9 - (cursorIndex - 2) == code % 100000 / 1000)) {
						engine.itemLevels[count] = i;
						count++;
					}
				} else if (code / 100000 == 3) {
					int sub = code % 100000 / 1000;
					// Minerals (hoverIndex above 1): row 0 takes sub 2 matching the recipe
					// material, and other rows take sub 1 with ids 35 to 37 for hoverIndex 2 or 38
					// to 44 for hoverIndex 3.
					if (engine.hoverIndex > 1) {
						if (mode == 0) {
							if ((sub == 2)
									&& (engine.itemIds[i] == itemTable.materialItemId(
											engine.hoverIndex, cursorIndex - 1))) {
								engine.itemLevels[count] = i;
								count++;
							}
						} else if (sub == 1) {
							if ((engine.hoverIndex == 2)
									&& (engine.itemIds[i] >= 35)
									&& (engine.itemIds[i] <= 37)) {
								engine.itemLevels[count] = i;
								count++;
							} else if ((engine.hoverIndex == 3)
									&& (engine.itemIds[i] >= 38)
									&& (engine.itemIds[i] <= 44)) {
								engine.itemLevels[count] = i;
								count++;
							}
						}
					} else if (mode == 0) {
						if ((sub == 3)
								&& (engine.itemIds[i] == itemTable.materialItemId(
										engine.hoverIndex, cursorIndex - 1))) {
							engine.itemLevels[count] = i;
							count++;
						}
					} else if (sub == 0) {
						engine.itemLevels[count] = i;
						count++;
					}
				}
			}
		}
		if (count < 10)
			count = 10;
		engine.slotCount = count;
		if (engine.slotCount % 10 != 0)
			engine.slotCount += (10 - engine.slotCount % 10);
	}

	/**
	 * Attribute picker list: mode 0 lists items whose type digit is 6, and other modes list
	 * modifier ids 31 to 33; padded like refreshTargetList.
	 */
	private void refreshAttributeList(int mode) {
		int count = 0;
		for (int i = 0; i < engine.slotCount2; i++) {
			engine.itemLevels[i] = -1;
			if (engine.itemIds[i] > -1)
				if (mode == 0) {
					if (itemTable.codes[engine.itemIds[i]] % 1000 / 100 == 6) {
						engine.itemLevels[count] = i;
						count++;
					}
				} else if ((engine.itemIds[i] == 31)
						|| (engine.itemIds[i] == 32)
						|| (engine.itemIds[i] == 33)) {
					engine.itemLevels[count] = i;
					count++;
				}
		}
		if (count < 10)
			count = 10;
		engine.slotCount = count;
		if (engine.slotCount % 10 != 0)
			engine.slotCount += (10 - engine.slotCount % 10);
	}

	/**
	 * Money box: an icon clipped from a 16-pixel cell and the value right-aligned in the digit
	 * font.
	 */
	public void drawCounter(int x, int y, int value) {
		engine.fillRectOffset((x - 5) + 10, y, 111, 12, 2367754);
		engine.fillRectOffset((x + 1 - 5) + 10, y + 1, 109, 10, 5268009);
		engine.drawImageClipped(player.images2[1], x - 29 + 5, y - 4, 0, 0, 16, 16);
		engine.drawNumber(uiImages[6][0], 111 + x - 5, y + 3, 7, 6, value, -1, 1);
	}

	/**
	 * Attribute page: the money counter, the target and modifier rows, and the apply button, with
	 * the highlight following cursorIndex.
	 */
	public void drawAttributePage() {
		drawCounter(engine.boxX + 37, engine.boxY + 28, engine.money);
		engine.drawLineOffset(engine.boxX + 3, engine.boxY + 45, engine.boxX + 162 + 8, engine.boxY + 45, 2694144);
		engine.drawRectOffset(engine.boxX + 28 - 7, engine.boxY + 60, 132, 109, 2694144);
		engine.fillRectOffset(engine.boxX + 29 - 7, engine.boxY + 61, 130, 107, 9734738);
		if (cursorIndex != 0)
			if (cursorIndex == 3)
				engine.drawRectOffset(engine.boxX + 65, engine.boxY + 132, 44, 24, 13562632);
			else
				engine.drawRectOffset(engine.boxX + 48 - 13, engine.boxY + 74 + (cursorIndex - 1) * 19, 16, 16, 13562632);
		engine.fillRectOffset(engine.boxX + 49 - 13, engine.boxY + 75, 14, 14, 2628614);
		if (selectedSlots[0] > -1) {
			engine.drawItemIcon(engine.boxX + 50 - 13, engine.boxY + 76, engine.itemIds[selectedSlots[0]]);
			// A set attribute shows its kind icon uiImages[1][attr / 100] and level attr % 100, so
			// 305 shows icon 3 and level 5.
			if (engine.itemCounts[selectedSlots[0]] > 0) {
				engine.drawImageAt(uiImages[1][engine.itemCounts[selectedSlots[0]] / 100], engine.boxX + 70 - 13, engine.boxY + 79);
				engine.drawImageAt(uiImages[2][6], engine.boxX + 99 - 13, engine.boxY + 80);
				engine.drawNumber(uiImages[6][0], engine.boxX + 109 - 13, engine.boxY + 79, 7, 6, engine.itemCounts[selectedSlots[0]] % 100, 1, 1);
			}
		}

		engine.fillRectOffset(engine.boxX + 49 - 13, engine.boxY + 94, 14, 14, 2628614);
		if (selectedSlots[1] > -1) {
			engine.drawItemIcon(engine.boxX + 50 - 13, engine.boxY + 95, engine.itemIds[selectedSlots[1]]);
			// Modifier 33 shows the clear text and its 4000 cost; the others show the add text.
			if (engine.itemIds[selectedSlots[1]] != 33)
				engine.drawShadowText("追加属性", engine.boxX + 69 - 13, engine.boxY + 95, 16777215);
			else {
				engine.drawShadowText("消除属性", engine.boxX + 69 - 13, engine.boxY + 95, 16777215);
				engine.drawShadowText("费用4000", engine.boxX + 49 - 13, engine.boxY + 113, 16777215);
			}
		}
		engine.fillRectOffset(engine.boxX + 67, engine.boxY + 133, 40, 22, 2628614);
		engine.fillRectOffset(engine.boxX + 68, engine.boxY + 134, 38, 20, 7037217);
		engine.drawShadowText("赋予", engine.boxX + 69 + 5 - 2, engine.boxY + 135, 16246684);
	}
	
}
