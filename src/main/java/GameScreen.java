/*
 * Runs the in-game screen as a state machine over the LOADING to CHOICE codes: enterState performs
 * a state's entry step and copies state into activeState, and updateState, render and the two key
 * handlers then dispatch on activeState, so a value written to state takes effect only after
 * enterState next runs. Codes below LOADING are not handled here; updateState and handleKey pass
 * them to the canvas through app.nextState and put state back. While the world is shown, each
 * update runs the event queue, rebuilds the sorted visibleSprites list, ticks sprite timers, moves
 * the hero from moveFlags, runs enemy behaviour, attacks and pairwise collisions, and moves the
 * camera. Combat, quest and event outcomes are written into the shared world, PartyData and
 * UnitTable statics. Messages pass through a five-entry queue drawn over the scene, and saveGame
 * and loadGame keep party and quest progress in GameCanvas.saveBytes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

	/**
	 * Screen state codes handled by this class; they start at 40 so that any smaller value written
	 * to state is read by updateState and handleKey as a request for the canvas instead.
	 */
	private static final int LOADING = 40;
	private static final int WORLD = 41;
	private static final int GAME_OVER = 42;
	private static final int ENDING = 43;
	private static final int BLACKOUT = 44;
	private static final int TALK = 45;
	private static final int CUTSCENE = 46;
	private static final int DIALOG = 47;
	private static final int CHOICE = 48;

	GameCanvas app;
	/**
	 * State that updateMap switches to once loading is done and the closing fade has run out:
	 * CUTSCENE when the event queue has pending work, WORLD otherwise.
	 */
	private int nextState;
	/**
	 * Requested state; handlers write it freely and enterState turns it into activeState, so
	 * several writes within one frame leave only the last one in effect.
	 */
	protected int state;
	/**
	 * State whose update, render and key handlers are currently dispatched; starts at -1 so the
	 * first enterState call always runs the LOADING entry step.
	 */
	protected int activeState;
	/**
	 * The activeState before the last switch; TALK, DIALOG and CHOICE return to it, and
	 * closeSubMenu uses it to decide how to leave the talk screen.
	 */
	protected int previousState;
	World world;
	EventQueue controls;
	public static Image portrait;
	public static int subMode;
	/**
	 * Current map id, passed to world.build when loading and stored at saveBytes[3]; many branches
	 * test ranges of it to enable attacks, layers or loading rules.
	 */
	public static byte mode;
	public boolean ready;
	public int sceneTimer;
	/**
	 * Indices of sprites near the camera, sorted by collectVisibleSprites and read from the end by
	 * the update, collision and paint loops; it is sized spriteCount + 20 in updateMap so every
	 * map and spawned sprite fits.
	 */
	private int[] visibleSprites;
	private int visibleCount;
	/**
	 * Held direction bits: 1 moves toward smaller y, 4 toward larger y, 2 toward larger x, 8
	 * toward smaller x; keys 2, 8, 6 and 4 set them and their release clears them.
	 */
	public byte moveFlags;
	private int levelIndex;
	private int stepIndex;
	/**
	 * Event queue position to resume with controls.next when the talk screen closes; -1 means
	 * nothing to resume and closeSubMenu only resumes values 0 to 24.
	 */
	private int pendingTarget;
	private int panelHeight;
	private int[] rectTemp;
	private int spareD;
	private int pendingCount;
	private int moveDx;
	private int moveDy;
	private int idleTicks;
	public static boolean actionPending;
	private int[] scratchRect;
	private int randomRoll;
	private int damage;
	/**
	 * Five pending messages, slot 0 being the one on screen; entries are compared by reference, so
	 * the same String object is never queued twice.
	 */
	private String[] messageQueue;
	/**
	 * Frames left for the message in slot 0; renderMessage counts it down, so the message lasts 15
	 * rendered frames.
	 */
	private int messageTimer;
	private int subIndex;
	public static int shopId;
	/**
	 * Location banner countdown started at 30 by event -19; renderWorld and renderTransition slide
	 * the name in from 30 to 23, hold it from 22 to 8 and slide it out from 7 to 1.
	 */
	public int bannerTimer;
	public int bannerIndex;
	public int animTimer;
	public int loadPhase;
	public int progressMark;
	public int gaugeX;
	public int margin;
	public int selectedEntry;
	/**
	 * Talk menu contents: entry 0 holds the number of menu rows including the fixed Talk row, and
	 * entries 1 onward hold the quest ids shown below it.
	 */
	public int[] menuEntries;
	public int menuCursor;
	public int menuWidth;
	public int targetSprite;
	/**
	 * Variant of the character being talked to, used with mode to look up its shop, quests and
	 * dialogue.
	 */
	public short encounterSlot;
	public int pendingTicks;
	public int selectedCharacter;
	public int offsetX;
	public int offsetY;
	public int viewWidth;
	public int viewHeight;
	public int ticksLeft;
	public int menuX;
	/**
	 * Clock scale for renderClock, set to one 32nd of the starting countdown so the colour index
	 * begins near 32 and falls to 0.
	 */
	public int clockDivisor;
	/**
	 * Set while a cutscene shows black bars at the top and bottom; event -10 clears it and starts
	 * the closing bars.
	 */
	public boolean flashing;
	/**
	 * Screen shake countdown; while it runs, shakeOffset alternates between +2 and -2 and is added
	 * to the horizontal scroll in renderScene.
	 */
	public int shakeTimer;
	public int shakeOffset;
	/**
	 * Pixel offset that centres a map narrower or shorter than the 176 by 220 screen; 0 for maps
	 * at least screen size.
	 */
	public int scrollX;
	public int scrollY;
	public byte iconIndex;
	public boolean endRequested;

	/**
	 * Sets up a new screen in LOADING and either starts a new game at mode 0 or restores the saved
	 * map, party and quest state; the map itself is built later by updateMap.
	 */
	public GameScreen(GameCanvas parent) {
		this.app = parent;
		previousState = -1;
		activeState = -1;
		state = LOADING;
		controls = new EventQueue(this);
		moveFlags = 0;
		shakeTimer = 0;
		UnitTable.initAll();
		panelHeight = 48;
		messageTimer = 0;

		checkQuestReset();
		ready = true;
		actionPending = false;
		world = new World();
		viewWidth = 176;
		viewHeight = 208;
		// The shift binds after the subtraction: (176 - 176) >> 1 = 0 and (220 - 208) >> 1 = 6,
		// centring the view area on the screen.
		offsetX = 176 - viewWidth >> 1;
		offsetY = 220 - viewHeight >> 1;
		PartyData.allocate();
		PartyData.doubleAttackTimer = 0;
		margin = 4;
		messageQueue = new String[5];
		// A stored mode of 0 is treated as no save, so a new game starts even when the player
		// chose to continue.
		if (!parent.yesSelected || GameCanvas.saveBytes[3] == 0) {
			// new game
			mode = 0;
			subMode = 0;
		} else {
			// restore game
			mode = GameCanvas.saveBytes[3];
			subMode = -1;
			loadGame();
			UnitTable.loadState();
			// The quest countdown is not written by saveGame, so timed quests 28 and 29 are
			// dropped when a game is restored.
			abandonQuest(28);
			abandonQuest(29);
		}
	}

	/**
	 * Drops the portrait, party data, world and event tasks; the screen cannot be used again
	 * afterwards because world and controls become null.
	 */
	public void dispose() {
		portrait = null;
		PartyData.release();
		if (world != null) {
			world.unload();
			world = null;
		}
		if (controls != null) {
			controls.clearTasks();
			controls = null;
		}
	}

	/**
	 * Runs the entry step for a newly requested state once and then records it as active; calling
	 * it again with no change does nothing.
	 */
	public void enterState() {
		if (state == activeState) {
			return;
		}
		// Clearing moveFlags stops a direction held in the previous state from walking the hero
		// after the switch, since the key release may never reach WORLD.
		moveFlags = 0;
		app.frameCounter = 0;
		switch (state) {
		case LOADING:
			enterMapMode();
			break;
		case WORLD:
			refreshAll();
			break;
		case GAME_OVER:
			enterFlashFade();
			break;
		case ENDING:
			enterCurtain();
			break;
		case TALK:
			enterSelectMenu();
			break;
		case CUTSCENE:
			clearSpriteStates();
			break;
		case DIALOG:
			enterDialog();
			break;
		case CHOICE:
			enterBattleMenu();
			break;
		default:
			break;
		}
		previousState = activeState;
		activeState = state;
	}

	/**
	 * Advances the active state by one frame; BLACKOUT has no entry step but is still updated and
	 * drawn here.
	 */
	public void updateState() {
		switch (activeState) {
		case LOADING:
			updateMap();
			break;
		case WORLD:
			updateWorld();
			break;
		case GAME_OVER:
			updateFlash();
			break;
		case ENDING:
			updateCurtain();
			break;
		case BLACKOUT:
			endScene();
			break;
		case TALK:
			updateSelectMenu();
			break;
		case CUTSCENE:
			updateTransition();
			break;
		case DIALOG:
			updateDialog();
			break;
		case CHOICE:
			updateChoice();
			break;
		default:
			break;
		}
		// states below LOADING are handed over to the canvas
		if (state < LOADING) {
			app.nextState = state;
			// state is put back to the active state so that this screen keeps running its current
			// state while the canvas acts on the request.
			state = activeState;
		}
	}

	public void render(Graphics g) {
		switch (activeState) {
		case LOADING:
			renderLoading(g);
			break;
		case WORLD:
			renderWorld(g);
			break;
		case GAME_OVER:
			renderFlash(g);
			break;
		case ENDING:
			renderCurtain(g);
			break;
		case BLACKOUT:
			renderBlack(g);
			break;
		case TALK:
			renderSelectMenu(g);
			break;
		case CUTSCENE:
			renderTransition(g);
			break;
		case DIALOG:
			renderDialog(g);
			break;
		case CHOICE:
			renderChoice(g);
			break;
		default:
			break;
		}
	}

	/**
	 * Routes a key press to the handler of the active state; the requested state check below lets
	 * handlers such as useSkill ask the canvas for menus with negative codes.
	 */
	public void handleKey(int key) {
		switch (activeState) {
		case WORLD:
			useSkill(key);
			break;
		case TALK:
			handleSelectKey(key);
			break;
		case DIALOG:
			handleDialogKey(key);
			break;
		case CHOICE:
			handleChoiceKey(key);
			break;
		default:
			break;
		}
		if (state < LOADING) {
			app.nextState = state;
			state = activeState;
		}
	}

	/**
	 * Only WORLD tracks held keys; releases in other states are ignored, and enterState clears any
	 * bits left over on the next switch.
	 */
	public void handleKeyRelease(int key) {
		if (activeState != WORLD) {
			return;
		}
		switch (key) {
		case 2:
			moveFlags &= ~1;
			break;
		case 4:
			moveFlags &= ~8;
			break;
		case 6:
			moveFlags &= ~2;
			break;
		case 8:
			moveFlags &= ~4;
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the load sequence: a 12-frame countdown, then loadPhase -1 tells updateMap to build
	 * the map on the first frame the timer reaches zero.
	 */
	private void enterMapMode() {
		app.timer = 12;
		if (mode == 47) {
			messageTimer = 0;
		}
		flashing = false;
		loadPhase = -1;
		progressMark = -1;
		selectedEntry = -1;
	}

	/**
	 * Loads a map over many frames so the progress bar can move: app.timer counts down from 12,
	 * stays at 0 while loadPhase steps through the phases, then counts up from -11 and switches to
	 * nextState when it reaches -1.
	 */
	private void updateMap() {
		if (mode == 0) {
			app.setMusicState((byte) 2);
		} else {
			app.setMusicState((byte) 1);
		}
		// The branches are exclusive per frame, so exactly one phase or timer step runs each time
		// this is called.
		if (app.timer > 0) {
			app.timer--;
		} else if (app.timer == 0) {
			// Phase -1 resets the event queue and builds the world for the current mode; fastFrame
			// stays on until the last phase.
			if (loadPhase == -1) {
				app.fastFrame = true;
				controls.init();
				loadLevel();
				loadPhase = 0;
			} else if (loadPhase < world.spawnCount) {
				world.spawn(loadPhase++);
				return;
			} else if (loadPhase == world.spawnCount) {
				visibleSprites = new int[world.spriteCount + 20];
				// PartyData.hero is only set on the first load after allocate, so later map
				// changes keep the existing party object.
				if (PartyData.hero == null) {
					PartyData.hero = world.sprites[world.heroIndex];
					if (app.yesSelected && GameCanvas.saveBytes[3] != 0) {
						PartyData.next();
					} else {
						PartyData.start();
					}
				}
				world.sprites[world.heroIndex].looping = false;
				world.sprites[world.heroIndex].effectActive = false;
				// Maps 30 to 38 turn fastMode off and clear the hero's moveFlag; elsewhere hero 1
				// gets moveFlag 1, as event -25 also does.
				if (mode >= 30 && mode <= 38) {
					PartyData.fastMode = false;
					PartyData.hero.moveFlag = 0;
				} else {
					PartyData.fastMode = true;
					if (PartyData.currentHero == 1) {
						PartyData.hero.moveFlag = 1;
					}
				}
				loadPhase++;
			} else if (loadPhase == world.spawnCount + 1) {
				world.camera.reset();
				// center maps smaller than the screen
				if (world.mapCols << world.shiftX < 176) {
					// Example: 10 columns with shiftX 4 give a 160 pixel wide map, so scrollX =
					// (176 - 160) >> 1 = 8.
					scrollX = 176 - (world.mapCols << world.shiftX) >> 1;
				} else {
					scrollX = 0;
				}
				if (world.mapRows << world.shiftY < 220) {
					scrollY = 220 - (world.mapRows << world.shiftY) >> 1;
				} else {
					scrollY = 0;
				}
				loadPhase++;
			} else if (loadPhase == world.spawnCount + 2) {
				collectVisibleSprites();
				refreshPartyStatus();
				loadPhase++;
			} else if (loadPhase == world.spawnCount + 3) {
				if (controls.hasPending()) {
					nextState = CUTSCENE;
				} else {
					nextState = WORLD;
				}
				app.timer = -11;
				app.fastFrame = false;
			}
		} else if (app.timer < 0) {
			app.timer++;
			if (app.timer == -1) {
				state = nextState;
			}
		}
	}

	/**
	 * Draws the load sequence: a fade while the timer counts down, a progress bar while phases
	 * run, and the loaded scene under a fade while the timer counts back up.
	 */
	private void renderLoading(Graphics g) {
		if (app.timer > 0) {
			GfxUtil.drawFade(g, 0, 0, 176, 220, 0, app.timer);
		} else if (app.timer == 0) {
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
			if (loadPhase > 0) {
				// The bar spans spawnCount + 4 steps of 148 pixels; with 6 spawns and loadPhase 5
				// it is 148 * 5 / 10 = 74 pixels long.
				if (progressMark < 148 * loadPhase / (world.spawnCount + 4)) {
					progressMark = 148 * loadPhase / (world.spawnCount + 4);
				}
				g.setColor(0xffffff);
				g.drawRect(12, 112, 152, 12);
				for (int x = 0; x < loadPhase * 148 / (world.spawnCount + 4); x++) {
					// Brightness follows a triangle wave over 64 pixel periods: x = 0 gives 64 +
					// (32 << 2) = 192, x = 32 gives 64.
					int color = 64 + (Math.abs(32 - (x & 0x3f)) << 2);
					g.setColor(color, color, color);
					g.fillRect(14 + x, 114, 1, 9);
				}
			}
			g.setClip(0, 0, 176, 220);
			g.setColor(0xffffff);
			g.drawString("Loading...", 174, 218, Graphics.BOTTOM | Graphics.RIGHT);
		} else if (app.timer < 0) {
			renderScene(g);
			GfxUtil.drawFade(g, 0, 0, 176, 220, 0, app.timer);
		}
	}

	public void refreshAll() {
		refreshPartyStatus();
	}

	/**
	 * One world frame: timers first, then events, then sprite logic in a fixed order, because
	 * collision and attack checks read the visible list and movement written earlier in the same
	 * frame.
	 */
	private void updateWorld() {
		app.setMusicState((byte) 1);
		if (bannerTimer > 0) {
			bannerTimer--;
		}
		if (shakeTimer > 0) {
			shakeTimer--;
			if (shakeTimer > 0) {
				// frameCounter % 2 is 0 or 1, giving 2 - 0 = 2 and 2 - 4 = -2, so the picture
				// jitters sideways each frame.
				shakeOffset = 2 - (app.frameCounter % 2 << 2);
			} else {
				shakeOffset = 0;
			}
		}
		if (animTimer > 0) {
			animTimer--;
		}
		// Timed quest countdown; when it reaches zero checkQuestReset drops quest 28 or 29 if it
		// is still active.
		if (UnitTable.pendingIndex > 0) {
			UnitTable.pendingIndex--;
			if (UnitTable.pendingIndex == 0) {
				checkQuestReset();
			}
		}
		// controls.process runs before the visible list is rebuilt so that sprites spawned or
		// moved by events take part in this frame.
		controls.process();
		collectVisibleSprites();
		updateEffects();
		updateRoundTimer();
		updateSprites();
		updateCamera();
		// actionPending is set by key 5 and cleared only here, so events that need the action key
		// see it during one world update.
		actionPending = false;
	}

	/**
	 * Draws the scene and the HUD, then the quest clock, the location banner and the current
	 * message on top.
	 */
	public void renderWorld(Graphics g) {
		renderScene(g);
		renderHud(g);
		if (UnitTable.pendingIndex > 0) {
			renderClock(g);
		}
		// Bannner slide-in: the clip grows 2 pixels per frame from the line y = 110 upward, so at
		// bannerTimer 26 a strip of 8 pixels starting at y = 102 is shown.
		if (bannerTimer > 22) {
			g.setClip(0, 110 - (30 - bannerTimer << 1), 176, 30 - bannerTimer << 1);
			g.setFont(GameCanvas.largeFont);
			g.setColor(0xffffff);
			g.drawString(GameStrings.locationNames[bannerIndex],
					176 - GameCanvas.largeFont.stringWidth(GameStrings.locationNames[bannerIndex]) >> 1,
					110 - (30 - bannerTimer << 1), Graphics.TOP | Graphics.LEFT);
		} else if (bannerTimer > 7) {
			g.setClip(0, 0, 176, 220);
			g.setFont(GameCanvas.largeFont);
			g.setColor(0xffffff);
			g.drawString(GameStrings.locationNames[bannerIndex],
					176 - GameCanvas.largeFont.stringWidth(GameStrings.locationNames[bannerIndex]) >> 1,
					94, Graphics.TOP | Graphics.LEFT);
		} else if (bannerTimer > 0) {
			g.setClip(0, 110 - (bannerTimer << 1), 176, bannerTimer << 1);
			g.setFont(GameCanvas.largeFont);
			g.setColor(0xffffff);
			g.drawString(GameStrings.locationNames[bannerIndex],
					176 - GameCanvas.largeFont.stringWidth(GameStrings.locationNames[bannerIndex]) >> 1,
					110 - (bannerTimer << 1), Graphics.TOP | Graphics.LEFT);
		}
		// Messages are only drawn when no state change is pending, which also stops renderMessage
		// from counting them down during the switch.
		if (messageTimer > 0 && state == WORLD) {
			renderMessage(g);
		}
	}

	/**
	 * Key handling in the world: directions set moveFlags, and the other keys use items, attack,
	 * cast or cycle skills, switch heroes or open the menu, each gated by hp and by the hero
	 * standing or walking.
	 */
	private void useSkill(int keyCode) {
		// Ignores keys while a state change is pending so the hero cannot act in the frame that
		// leaves WORLD.
		if (state != activeState) {
			return;
		}
		switch (keyCode) {
		case 1:
			// use the selected item
			if (world.sprites[world.heroIndex].remaining > 0 && PartyData.shortcutSlot > -1) {
				// Applies the item in the shortcut slot to the current hero; when the stack
				// reaches zero both the inventory slot and the shortcut are cleared.
				BuildingData.applyBonus(PartyData.currentHero, PartyData.recent[PartyData.shortcutSlot]);
				PartyData.recentCounts[PartyData.shortcutSlot]--;
				if (PartyData.recentCounts[PartyData.shortcutSlot] == 0) {
					PartyData.recent[PartyData.shortcutSlot] = -1;
					PartyData.shortcutSlot = -1;
				}
			}
			break;
		case 2:
			// Direction keys only register while the hero's state is 4 or lower, so input during
			// attacks, casts or hits is dropped.
			if (world.sprites[world.heroIndex].state <= 4) {
				moveFlags |= 1;
			}
			break;
		case 3:
			// cast the selected skill
			if (world.sprites[world.heroIndex].remaining > 0
					&& mode != 1
					&& mode != 2
					&& mode != 3
					&& mode != 10
					&& mode != 15
					&& mode != 34
					&& PartyData.selectedSkill[PartyData.currentHero] > -1
					&& (world.sprites[world.heroIndex].state == 3 || world.sprites[world.heroIndex].state == 4)) {
				// The skill's mp price is checked before it is paid, and the hero only enters cast
				// state 6 when the price is met; otherwise message 7 is queued.
				if (PartyData.mp[PartyData.currentHero] >= BuildingData
						.getPriceFor(PartyData.skills[PartyData.currentHero][PartyData.selectedSkill[PartyData.currentHero]])) {
					setSpriteState(world.heroIndex, (byte) 6);
					PartyData.mp[PartyData.currentHero] -= BuildingData
							.getPriceFor(PartyData.skills[PartyData.currentHero][PartyData.selectedSkill[PartyData.currentHero]]);
					// Skill 1 puts every visible live kind-1 sprite into state 8 for 50 frames, or
					// 25 for types 20, 21 and 23; updateEffects counts chainCount down and returns
					// them to state 3.
					if (PartyData.skills[PartyData.currentHero][PartyData.selectedSkill[PartyData.currentHero]] == 1) {
						for (int sIdx = visibleCount - 1; sIdx >= 0; sIdx--) {
							int idx = visibleSprites[sIdx];
							if (world.sprites[idx].kind == 1
									&& world.sprites[idx].state != 0
									&& world.sprites[idx].state != 9) {
								if (world.sprites[idx].type != 21
										&& world.sprites[idx].type != 23
										&& world.sprites[idx].type != 20) {
									world.sprites[idx].chainCount = 50;
								} else {
									world.sprites[idx].chainCount = 25;
								}
								setSpriteState(idx, (byte) 8);
							}
						}
						shakeTimer = 7;
						break;
					}
					// Skill 4 doubles attack and critRate for 100 frames; they are doubled only
					// when no boost is running, so recasting refreshes the timer without stacking,
					// and updateRoundTimer halves them when it ends.
					if (PartyData.skills[PartyData.currentHero][PartyData.selectedSkill[PartyData.currentHero]] == 4) {
						if (PartyData.doubleAttackTimer == 0) {
							PartyData.hero.attack <<= 1;
							PartyData.hero.critRate <<= 1;
						}
						PartyData.doubleAttackTimer = 100;
						break;
					}
					// Skill 5 hits every visible live kind-1 sprite not in its fireDelay window;
					// sprites with hitCooldown or remaining of -1 take no damage and only show a
					// miss effect.
					if (PartyData.skills[PartyData.currentHero][PartyData.selectedSkill[PartyData.currentHero]] == 5) {
						for (int sIdx = visibleCount - 1; sIdx >= 0; sIdx--) {
							int idx = visibleSprites[sIdx];
							if (world.sprites[idx].kind == 1
									&& world.sprites[idx].state != 0
									&& world.sprites[idx].state != 9
									&& world.sprites[idx].fireDelay == 0) {
								if (world.sprites[idx].hitCooldown != -1
										&& world.sprites[idx].remaining != -1) {
									dealDamage(world.heroIndex, idx);
								} else {
									addEffect(-1, world.sprites[idx].posX,
											world.sprites[idx].posY - world.sprites[idx].velocityX + 2, 0);
								}
							}
						}
					}
					break;
				}
				// Reached when the selected skill costs more mp than the hero has.
				enqueueMessage(GameStrings.messages[7]);
			}
			break;
		case 4:
			if (world.sprites[world.heroIndex].state <= 4) {
				moveFlags |= 8;
			}
			break;
		case 5:
			// plain attack
			if (world.sprites[world.heroIndex].remaining > 0
					&& mode != 1
					&& mode != 2
					&& mode != 3
					&& mode != 10
					&& mode != 15
					&& mode != 34
					&& (world.sprites[world.heroIndex].state == 3 || world.sprites[world.heroIndex].state == 4)) {
				// Type 0 attacks at once, type 1 needs at least the mp price of item 6 (paid when
				// the projectile spawns in updateSpecialAttacks), and other types must wait until
				// pause is 0.
				if (world.sprites[world.heroIndex].type == 0) {
					setSpriteState(world.heroIndex, (byte) 5);
				} else if (world.sprites[world.heroIndex].type == 1) {
					if (PartyData.mp[PartyData.currentHero] >= BuildingData.getPriceFor(6)) {
						setSpriteState(world.heroIndex, (byte) 5);
					} else {
						enqueueMessage(GameStrings.messages[7]);
					}
				} else if (world.sprites[world.heroIndex].pause == 0) {
					setSpriteState(world.heroIndex, (byte) 5);
				}
			}
			// Set even when no attack starts, so talking or other action-key events still fire.
			actionPending = true;
			break;
		case 6:
			if (world.sprites[world.heroIndex].state <= 4) {
				moveFlags |= 2;
			}
			break;
		case 7:
			// cycle through the unlocked skills
			if (world.sprites[world.heroIndex].remaining > 0
					&& PartyData.selectedSkill[PartyData.currentHero] != -1) {
				// The number of unlocked skills is min(3, (level + 5) / 10): level 5 gives 1,
				// level 15 gives 2 and level 25 or higher gives 3, so with 2 skills the index goes
				// 0, 1, 0.
				PartyData.selectedSkill[PartyData.currentHero] = (byte) ((PartyData.selectedSkill[PartyData.currentHero] + 1)
						% Math.min(3, (PartyData.levels[PartyData.currentHero] + 5) / 10));
				PartyData.hero.skillIndex = PartyData.selectedSkill[PartyData.currentHero];
			}
			break;
		case 8:
			if (world.sprites[world.heroIndex].state <= 4) {
				moveFlags |= 4;
			}
			break;
		case 9:
			// switch the hero
			if (PartyData.unlockedFlag && world.sprites[world.heroIndex].remaining > 0
					&& (world.sprites[world.heroIndex].state == 3 || world.sprites[world.heroIndex].state == 4)) {
				// world.canSwitchHero decides whether the switch is allowed here; a refusal shows
				// message 6.
				if (world.canSwitchHero()) {
					PartyData.switchHero();
					setSpriteState(world.heroIndex, world.sprites[world.heroIndex].state);
					break;
				}
				enqueueMessage(GameStrings.messages[6]);
			}
			break;
		case 10:
			if (world.sprites[world.heroIndex].remaining > 0) {
				// -6 is below LOADING, so handleKey passes it to the canvas and the screen stays
				// in WORLD.
				state = -6;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Prepares the talk screen: loads the first line of the dialogue sequence selected by
	 * levelIndex and clears the hero's combat timers so they do not carry over.
	 */
	private void enterSelectMenu() {
		app.textPanel.setSize(134, 2 * GameCanvas.smallFont.getHeight() + 2);
		app.textPanel.setFont(GameCanvas.smallFont);
		app.textIndex = 0;
		stepIndex = 0;
		app.textPanel.setText(GameStrings.dialogueLines[BuildingData.locationTable[levelIndex][stepIndex][1]]);
		portrait = app.assets.loadImage("p2");
		// Any running attack boost ends here and its doubling is undone, matching what
		// updateRoundTimer does when the boost expires.
		if (PartyData.doubleAttackTimer > 0) {
			PartyData.doubleAttackTimer = 0;
			PartyData.hero.attack >>= 1;
			PartyData.hero.critRate >>= 1;
		}
		PartyData.hero.fireDelay = 0;
		PartyData.hero.pause = 0;
	}

	/**
	 * Advances through the dialogue steps once the reader has paged past the current text; after
	 * the last step the screen closes through closeSubMenu.
	 */
	private void updateSelectMenu() {
		app.setMusicState((byte) 1);
		if (messageTimer > 0) {
			return;
		}
		// textIndex is the page being shown, so reaching getLength means every page of this step
		// has been read.
		if (app.textIndex >= app.textPanel.getLength()) {
			if (stepIndex < BuildingData.locationTable[levelIndex].length - 1) {
				stepIndex++;
				app.textIndex = 0;
				app.textPanel.setText(GameStrings.dialogueLines[BuildingData.locationTable[levelIndex][stepIndex][1]]);
			} else {
				closeSubMenu();
			}
		}
		updateEffects();
	}

	/**
	 * Draws the talk screen over the scene; a pending message replaces the text panel until it has
	 * been shown.
	 */
	private void renderSelectMenu(Graphics g) {
		if (portrait == null) {
			return;
		}
		renderScene(g);
		if (messageTimer > 0) {
			renderMessage(g);
			return;
		}
		g.setClip(0, 0, 176, 220);
		if (flashing) {
			g.setColor(0);
			g.fillRect(0, 0, 176, 32);
			g.fillRect(0, 188, 176, 32);
		}
		GfxUtil.drawFrame(g, GameCanvas.backgroundIndex, 0, 220 - panelHeight, 176, panelHeight);
		g.setClip(0, 0, 176, 220);
		if (app.textIndex < app.textPanel.getLength()) {
			app.textPanel.draw(g, 21,
					220 - panelHeight + (panelHeight - 2 * GameCanvas.smallFont.getHeight() + 2 >> 1),
					0xb07040, app.textIndex);
		}
		g.setClip(156, 200, 16, 12);
		// (frameCounter >> 1) % 2 switches between two 16 pixel cells every two frames inside the
		// 16 pixel clip, making the icon blink.
		g.drawImage(app.okImage, 156 - (app.frameCounter >> 1) % 2 * 16, 200, Graphics.TOP | Graphics.LEFT);
		g.setClip(5, 200, 16, 12);
		g.drawImage(portrait, 5 - (app.frameCounter >> 1) % 2 * 16, 200, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Key 5 shows the next page and key 10 closes the whole conversation; both wait while a
	 * message is on screen.
	 */
	private void handleSelectKey(int key) {
		if (messageTimer > 0) {
			return;
		}
		switch (key) {
		case 5:
			app.textIndex++;
			break;
		case 10:
			closeSubMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Leaves the talk screen for the state it came from; when it came from the choice menu, the
	 * selected quest is accepted, handed in or shown in the canvas quest page depending on its
	 * status.
	 */
	private void closeSubMenu() {
		portrait = null;
		if (previousState == CUTSCENE || previousState == WORLD) {
			// Resumes the event script that opened this talk, if event -7 recorded a position.
			if (pendingTarget > -1 && pendingTarget < 25) {
				controls.next(pendingTarget);
			}
			state = previousState;
		} else if (previousState == CHOICE) {
			if (menuCursor == 0) {
				state = WORLD;
			} else if (UnitTable.units[selectedCharacter].status == 1) {
				if (GameStrings.questDescriptions[selectedCharacter] == "") {
					state = WORLD;
					handInQuest(selectedCharacter, -1);
				} else {
					state = WORLD;
					app.nextState = -8;
					app.menuPage = 7;
					app.menuScreen.selectedItem = selectedCharacter;
				}
			} else if (UnitTable.units[selectedCharacter].status == 3) {
				if (UnitTable.units[selectedCharacter].tier != 0
						&& GameStrings.questDescriptions[selectedCharacter] != "") {
					state = WORLD;
					app.nextState = -8;
					app.menuPage = 7;
					app.menuScreen.selectedItem = selectedCharacter;
				} else {
					state = WORLD;
					handInQuest(selectedCharacter, -1);
				}
			}
		}
	}

	/**
	 * Clears every spawned sprite slot, from spriteCount to spriteCount + 19, so no projectile or
	 * effect sprite carries into the cutscene.
	 */
	private void clearSpriteStates() {
		for (int i = world.spriteCount; i < world.spriteCount + 20; i++) {
			world.sprites[i].state = 0;
		}
	}

	/**
	 * One cutscene frame: opening and closing bar timers and the banner hold everything else back;
	 * otherwise events run and walking sprites follow their waypoint chains.
	 */
	private void updateTransition() {
		app.setMusicState((byte) 1);
		if (app.timer > 0) {
			app.timer--;
			return;
		} else if (app.timer < 0) {
			app.timer++;
			if (app.timer == -1) {
				state = WORLD;
			}
			return;
		}
		if (bannerTimer > 0) {
			bannerTimer--;
			return;
		}
		controls.process();
		collectVisibleSprites();
		updateEffects();
		// moveSprite returns false on arrival, so each sprite that reaches its waypoint fires the
		// waypoint's touch event and then moves on to nextLink.
		for (int sIdx = visibleCount - 1; sIdx >= 0; sIdx--) {
			int idx = visibleSprites[sIdx];
			if (world.sprites[idx].state == 4
					&& world.sprites[idx].link > -1
					&& !moveSprite(idx, world.links[world.sprites[idx].link].linkX,
							world.links[world.sprites[idx].link].linkY,
							world.sprites[idx].jumpFrames)) {
				// waypoint reached
				if (tryTriggerEvent(world.links[world.sprites[idx].link].flags, 1)) {
					executeAction(world.links[world.sprites[idx].link],
							resolveTarget(world.links[world.sprites[idx].link], idx, -1), -1);
				}
				world.sprites[idx].link = world.links[world.sprites[idx].link].nextLink;
			}
		}
		updateCamera();
	}

	/**
	 * Draws the scene with cutscene bars: growing while the opening timer counts down, shrinking
	 * while the closing timer counts up, and a fixed 32 pixels each when idle.
	 */
	private void renderTransition(Graphics g) {
		renderScene(g);
		g.setColor(0);
		g.setClip(0, 0, 176, 220);
		// Opening bars grow 4 pixels per frame: timer 8 gives height 0 and timer 1 gives 28.
		if (app.timer > 0) {
			g.fillRect(0, 0, 176, (8 - app.timer) * 4);
			g.fillRect(0, 220 - (8 - app.timer) * 4, 176, (8 - app.timer) * 4);
		} else if (app.timer < 0) {
			g.fillRect(0, 0, 176, -app.timer * 4);
			g.fillRect(0, 220 - -app.timer * 4, 176, -app.timer * 4);
		} else if (flashing) {
			g.fillRect(0, 0, 176, 32);
			g.fillRect(0, 188, 176, 32);
		}
		if (bannerTimer > 22) {
			g.setClip(0, 110 - (30 - bannerTimer << 1), 176, 30 - bannerTimer << 1);
			g.setFont(GameCanvas.largeFont);
			g.setColor(0xffffff);
			g.drawString(GameStrings.locationNames[bannerIndex],
					176 - GameCanvas.largeFont.stringWidth(GameStrings.locationNames[bannerIndex]) >> 1,
					110 - (30 - bannerTimer << 1), Graphics.TOP | Graphics.LEFT);
		} else if (bannerTimer > 7) {
			g.setFont(GameCanvas.largeFont);
			g.setColor(0xffffff);
			g.drawString(GameStrings.locationNames[bannerIndex],
					176 - GameCanvas.largeFont.stringWidth(GameStrings.locationNames[bannerIndex]) >> 1,
					94, Graphics.TOP | Graphics.LEFT);
		} else if (bannerTimer > 0) {
			g.setClip(0, 110 - (bannerTimer << 1), 176, bannerTimer << 1);
			g.setFont(GameCanvas.largeFont);
			g.setColor(0xffffff);
			g.drawString(GameStrings.locationNames[bannerIndex],
					176 - GameCanvas.largeFont.stringWidth(GameStrings.locationNames[bannerIndex]) >> 1,
					110 - (bannerTimer << 1), Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Opens a hint dialog showing hintTexts[subIndex] in a 128 by 66 panel; subIndex is set by
	 * event -21 or by level-up warnings.
	 */
	private void enterDialog() {
		app.textIndex = 0;
		portrait = app.assets.loadImage("p2");
		app.textPanel.setSize(128, 66);
		app.textPanel.setFont(GameCanvas.smallFont);
		app.textPanel.setText(GameStrings.hintTexts[subIndex]);
	}

	/**
	 * Returns to the previous state once every page has been read; effects keep updating
	 * meanwhile.
	 */
	private void updateDialog() {
		app.setMusicState((byte) 1);
		if (app.textIndex >= app.textPanel.getLength()) {
			portrait = null;
			state = previousState;
		}
		updateEffects();
	}

	private void renderDialog(Graphics g) {
		if (portrait == null) {
			return;
		}
		renderScene(g);
		GfxUtil.drawFrame(g, GameCanvas.backgroundIndex, 16, 55, 144, 110);
		g.setClip(128, 137, 16, 12);
		g.drawImage(portrait, 128 - (app.frameCounter >> 1) % 2 * 16, 137, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 176, 220);
		app.textPanel.draw(g, 24, 71, 0xb07040, app.textIndex);
	}

	private void handleDialogKey(int key) {
		switch (key) {
		case 5:
			app.textIndex++;
			break;
		default:
			break;
		}
	}

	/**
	 * Sizes the talk menu to the widest row: at least 64 pixels, widened for any quest title, with
	 * the Finished suffix added for quests in status 3.
	 */
	private void enterBattleMenu() {
		menuCursor = 0;
		selectedCharacter = -1;
		menuWidth = Math.max(64, GameCanvas.smallFont.stringWidth("Talk"));
		for (int i = 1; i < menuEntries[0]; i++) {
			if (UnitTable.units[menuEntries[i]].status == 3) {
				menuWidth = Math.max(menuWidth,
						GameCanvas.smallFont.stringWidth(GameStrings.questTitles[menuEntries[i]]
								+ "(" + "Finished" + ")"));
			} else {
				menuWidth = Math.max(menuWidth,
						GameCanvas.smallFont.stringWidth(GameStrings.questTitles[menuEntries[i]]));
			}
		}
	}

	/**
	 * Acts on the answer of the confirm dialog the canvas showed after handleChoiceKey requested
	 * state -9; only rows 53 and 56 ask for confirmation.
	 */
	private void updateChoice() {
		app.setMusicState((byte) 1);
		// answer of the confirmation menu
		if (app.previousState == -9) {
			// Row 53 opens its dialogue at no cost when confirmed.
			if (selectedCharacter == 53) {
				if (app.yesFocus) {
					levelIndex = BuildingData.getParentId(selectedCharacter);
					state = TALK;
				} else {
					state = previousState;
				}
			} else if (selectedCharacter == 56) {
				if (app.yesFocus) {
					// Row 56 costs BuildingData.serviceCost gold, taken only after the dialogue is
					// started; with too little gold the menu closes with message 2.
					if (PartyData.gold < BuildingData.serviceCost) {
						enqueueMessage(GameStrings.messages[2]);
						state = previousState;
					} else {
						levelIndex = BuildingData.getParentId(selectedCharacter);
						state = TALK;
						PartyData.gold -= BuildingData.serviceCost;
					}
				} else {
					state = previousState;
				}
			}
		}
	}

	/**
	 * Draws the talk menu: a Talk row, one row per quest, a highlight bar under menuCursor and
	 * blinking OK and Back icons.
	 */
	private void renderChoice(Graphics g) {
		renderScene(g);
		// The first frame after the confirm dialog only draws the scene and resets
		// app.previousState to -7, so the answer is acted on once.
		if (app.previousState == -9) {
			app.previousState = -7;
			return;
		}
		if (144 > 20 + menuWidth) {
			menuX = 16;
		} else {
			menuX = 156 - menuWidth >> 1;
		}
		// Each row is 20 pixels, so a menu with menuEntries[0] = 3 is 16 + 60 = 76 pixels tall.
		GfxUtil.drawFrame(g, GameCanvas.backgroundIndex, menuX, 48, 20 + menuWidth, 16 + 20 * menuEntries[0]);
		g.setFont(GameCanvas.smallFont);
		g.setColor(0xc995fe);
		g.fillRect(menuX + 8, 58 + 20 * menuCursor, menuWidth + 4, 16);
		g.setColor(0xb07040);
		g.drawString("Talk", menuX + 10 + (menuWidth >> 1), 58, Graphics.TOP | Graphics.HCENTER);
		for (int i = 1; i < menuEntries[0]; i++) {
			if (UnitTable.units[menuEntries[i]].status == 3) {
				g.drawString(GameStrings.questTitles[menuEntries[i]] + "(" + "Finished" + ")",
						menuX + 10 + (menuWidth >> 1), 58 + 20 * i, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString(GameStrings.questTitles[menuEntries[i]],
						menuX + 10 + (menuWidth >> 1), 58 + 20 * i, Graphics.TOP | Graphics.HCENTER);
			}
		}
		g.setClip(158, 206, 16, 12);
		g.drawImage(app.okImage, 158 - (app.frameCounter >> 1) % 2 * 16, 206, Graphics.TOP | Graphics.LEFT);
		g.setClip(2, 206, 16, 12);
		g.drawImage(app.backImage, 2 - (app.frameCounter >> 1) % 2 * 16, 206, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Moves the cursor with keys 2 and 8, selects with 5 or 10 and leaves with 11; keys are
	 * ignored while the confirm dialog's answer is pending.
	 */
	private void handleChoiceKey(int key) {
		if (app.previousState == -9) {
			return;
		}
		switch (key) {
		case 2:
			// Adding count - 1 moves up with wraparound: with 3 rows, cursor 0 goes to 2 and
			// cursor 2 goes to 1.
			menuCursor = (menuCursor + (menuEntries[0] - 1)) % menuEntries[0];
			if (menuCursor > 0) {
				selectedCharacter = menuEntries[menuCursor];
			} else {
				selectedCharacter = -1;
			}
			break;
		case 5:
		case 10:
			// Row 0 is Talk: it opens the character's own dialogue and records no script position
			// to resume.
			if (menuCursor == 0) {
				levelIndex = BuildingData.getUpgradeId(mode, encounterSlot);
				pendingTarget = -1;
				state = TALK;
				break;
			}
			// Status 1 quests are offered: rows 53 and 56 need confirmation, others open their
			// lead-in dialogue if one exists, hand in directly when there is no description, or
			// open the canvas quest page.
			if (UnitTable.units[selectedCharacter].status == 1) {
				if (selectedCharacter == 53) {
					app.dialogType = 2;
					state = -9;
					break;
				}
				if (selectedCharacter == 56) {
					app.dialogType = 3;
					state = -9;
					break;
				}
				if (BuildingData.getParentId(selectedCharacter) != -1) {
					levelIndex = BuildingData.getParentId(selectedCharacter);
					state = TALK;
					break;
				}
				if (GameStrings.questDescriptions[selectedCharacter] == "") {
					state = WORLD;
					handInQuest(selectedCharacter, -1);
					break;
				}
				state = WORLD;
				app.nextState = -8;
				app.menuPage = 7;
				app.menuScreen.selectedItem = selectedCharacter;
				break;
			}
			// Status 3 quests are ready to hand in: a follow-up dialogue comes first when one
			// exists, quests with a description go through the quest page, and the rest are handed
			// in at once.
			if (UnitTable.units[selectedCharacter].status == 3) {
				if (BuildingData.getChildId(selectedCharacter) != -1) {
					levelIndex = BuildingData.getChildId(selectedCharacter);
					state = TALK;
					break;
				}
				if (UnitTable.units[selectedCharacter].tier != 0
						&& GameStrings.questDescriptions[selectedCharacter] != "") {
					state = WORLD;
					app.nextState = -8;
					app.menuPage = 7;
					app.menuScreen.selectedItem = selectedCharacter;
					break;
				}
				state = previousState;
				handInQuest(selectedCharacter, -1);
			}
			break;
		case 8:
			menuCursor = (menuCursor + 1) % menuEntries[0];
			if (menuCursor > 0) {
				selectedCharacter = menuEntries[menuCursor];
			} else {
				selectedCharacter = -1;
			}
			break;
		case 11:
			state = previousState;
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the game over sequence with an 8-frame closing animation.
	 */
	private void enterFlashFade() {
		endRequested = true;
		app.timer = 8;
	}

	/**
	 * Closes the bars and switches to BLACKOUT when the timer reaches 1.
	 */
	private void updateFlash() {
		if (app.timer > 0) {
			app.timer--;
			if (app.timer == 1) {
				state = BLACKOUT;
			}
		}
	}

	/**
	 * Each bar grows 13 pixels per frame: at timer 1 each is 91 pixels, leaving 38 of the 220
	 * pixels open when the switch happens.
	 */
	private void renderFlash(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, (8 - app.timer) * 13);
		g.fillRect(0, 220 - (8 - app.timer) * 13, 176, (8 - app.timer) * 13);
	}

	/**
	 * Starts the ending with closing bars driven by a timer counting up from -8.
	 */
	private void enterCurtain() {
		app.timer = -8;
	}

	/**
	 * The timer climbs from -8 to 0, is then set to 100 for the end text, and counts down to 0
	 * before switching to BLACKOUT.
	 */
	private void updateCurtain() {
		if (app.timer > 0) {
			app.timer--;
			if (app.timer == 0) {
				state = BLACKOUT;
			}
		} else if (app.timer < 0) {
			app.timer++;
			if (app.timer == 0) {
				// hold the end screen
				app.timer = 100;
			}
		}
	}

	/**
	 * While the timer is at or below 0 the bars grow 13 pixels per frame, reaching 104 each at 0,
	 * which with the middle line covers the screen before the text appears.
	 */
	private void renderCurtain(Graphics g) {
		if (app.timer <= 0) {
			g.setColor(0);
			g.fillRect(0, 0, 176, (8 + app.timer) * 13);
			g.fillRect(0, 220 - (8 + app.timer) * 13, 176, (8 + app.timer) * 13);
		} else {
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
			g.setFont(GameCanvas.largeFont);
			g.setColor(0xffff00);
			g.drawString("~ End ~", 88, 110, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * Ends the session: tells the canvas the game is no longer running and asks it for state -5.
	 */
	private void endScene() {
		app.gameStarted = false;
		app.nextState = -5;
	}

	private void renderBlack(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
	}

	public void loadLevel() {
		world.build(mode);
	}

	/**
	 * Sets a sprite's state and picks its animation frame: a base number per state plus the facing
	 * in stateOffset, with kind 9 sprites keeping their frame and type 2 sprites only having two
	 * frames.
	 */
	public void setSpriteState(int index, byte newState) {
		world.sprites[index].state = newState;
		if (world.sprites[index].kind == 9) {
			return;
		}
		// looping is set again only for attack state 5 and cast state 6; for the hero it blocks
		// movement in updateRoundTimer until it is cleared.
		world.sprites[index].looping = false;
		if (world.sprites[index].type == 2) {
			if (newState == 0) {
				world.sprites[index].refreshFrame(0);
			} else {
				world.sprites[index].refreshFrame(1);
			}
			return;
		}
		// Walking frames follow standing frames by 4 because there are 4 facings: state 3 uses 2
		// to 5 and state 4 uses 6 to 9.
		if (newState == 0) {
			world.sprites[index].refreshFrame(0);
		} else if (newState == 1) {
			world.sprites[index].refreshFrame(1);
		} else if (newState == 3) {
			world.sprites[index].refreshFrame(2 + world.sprites[index].stateOffset);
		} else if (newState == 4) {
			world.sprites[index].refreshFrame(6 + world.sprites[index].stateOffset);
		} else if (newState == 5) {
			world.sprites[index].refreshFrame(10 + world.sprites[index].stateOffset);
			world.sprites[index].looping = true;
		} else if (newState == 6) {
			world.sprites[index].looping = true;
			// Each skill has a block of 4 facings: state 6 facing 3 with skillIndex 2 uses frame
			// 92 + 3 + 8 = 103.
			world.sprites[index].refreshFrame(92 + world.sprites[index].stateOffset
					+ (world.sprites[index].skillIndex << 2));
		} else if (newState == 7) {
			world.sprites[index].refreshFrame(2 + world.sprites[index].stateOffset);
		} else if (newState == 8) {
			world.sprites[index].refreshFrame(22 + world.sprites[index].stateOffset);
		} else if (newState == 9) {
			if (world.sprites[index].type == 60) {
				world.sprites[index].refreshFrame(48);
			} else {
				world.sprites[index].refreshFrame(2 + world.sprites[index].stateOffset);
			}
		} else if (newState == 2) {
			if (index == world.heroIndex) {
				world.sprites[index].refreshFrame(38);
			} else {
				world.sprites[index].refreshFrame(39);
			}
		} else if (newState == 10) {
			world.sprites[index].refreshFrame(42);
		}
	}

	/**
	 * Checks for game over, counts down the attack boost and then applies held directions, unless
	 * the hero is in a looping animation.
	 */
	public void updateRoundTimer() {
		if (world.sprites[world.heroIndex].remaining <= 0 && world.sprites[world.heroIndex].state == 0) {
			state = GAME_OVER;
			return;
		}
		if (PartyData.doubleAttackTimer > 0) {
			PartyData.doubleAttackTimer--;
			if (PartyData.doubleAttackTimer == 0) {
				PartyData.hero.attack >>= 1;
				PartyData.hero.critRate >>= 1;
			}
		}
		// An attack or cast animation keeps the hero in place until it stops looping.
		if (world.sprites[world.heroIndex].looping) {
			return;
		}
		updatePlayerMovement();
	}

	/**
	 * Moves the hero one step in one held direction, turning it and switching from standing to
	 * walking first; with no direction held, a walking hero goes back to standing.
	 */
	public void updatePlayerMovement() {
		if ((moveFlags & 0xf) == 0) {
			if (world.sprites[world.heroIndex].state == 4) {
				setSpriteState(world.heroIndex, (byte) 3);
			}
			return;
		}
		// Only the first direction found in the order smaller y, larger y, larger x, smaller x
		// moves the hero, so two held keys never produce a diagonal.
		if ((moveFlags & 1) == 1) {
			if (world.sprites[world.heroIndex].state == 3) {
				if (world.sprites[world.heroIndex].stateOffset != 0) {
					world.sprites[world.heroIndex].stateOffset = 0;
				}
				setSpriteState(world.heroIndex, (byte) 4);
			}
			if (world.sprites[world.heroIndex].state == 4) {
				moveSprite(world.heroIndex, world.sprites[world.heroIndex].posX,
						world.sprites[world.heroIndex].posY - world.sprites[world.heroIndex].jumpFrames,
						world.sprites[world.heroIndex].jumpFrames);
			}
		} else if ((moveFlags & 4) == 4) {
			if (world.sprites[world.heroIndex].state == 3) {
				if (world.sprites[world.heroIndex].stateOffset != 2) {
					world.sprites[world.heroIndex].stateOffset = 2;
				}
				setSpriteState(world.heroIndex, (byte) 4);
			}
			if (world.sprites[world.heroIndex].state == 4) {
				moveSprite(world.heroIndex, world.sprites[world.heroIndex].posX,
						world.sprites[world.heroIndex].posY + world.sprites[world.heroIndex].jumpFrames,
						world.sprites[world.heroIndex].jumpFrames);
			}
		} else if ((moveFlags & 2) == 2) {
			if (world.sprites[world.heroIndex].state == 3) {
				if (world.sprites[world.heroIndex].stateOffset != 1) {
					world.sprites[world.heroIndex].stateOffset = 1;
				}
				setSpriteState(world.heroIndex, (byte) 4);
			}
			if (world.sprites[world.heroIndex].state == 4) {
				moveSprite(world.heroIndex,
						world.sprites[world.heroIndex].posX + world.sprites[world.heroIndex].jumpFrames,
						world.sprites[world.heroIndex].posY,
						world.sprites[world.heroIndex].jumpFrames);
			}
		} else if ((moveFlags & 8) == 8) {
			if (world.sprites[world.heroIndex].state == 3) {
				if (world.sprites[world.heroIndex].stateOffset != 3) {
					world.sprites[world.heroIndex].stateOffset = 3;
				}
				setSpriteState(world.heroIndex, (byte) 4);
			}
			if (world.sprites[world.heroIndex].state == 4) {
				moveSprite(world.heroIndex,
						world.sprites[world.heroIndex].posX - world.sprites[world.heroIndex].jumpFrames,
						world.sprites[world.heroIndex].posY,
						world.sprites[world.heroIndex].jumpFrames);
			}
		}
	}

	/**
	 * Runs respawn countdowns for map sprites, makes the last type-20 sprite damageable, and then
	 * runs enemy behaviour, attacks and collisions in that order.
	 */
	public void updateSprites() {
		int num = 0;
		for (int i = world.spriteCount - 1; i >= 0; i--) {
			// respawn countdown
			if (world.sprites[i].lastChain > 0 && mode != 7) {
				world.sprites[i].lastChain--;
				if (world.sprites[i].lastChain == 0) {
					// A respawn restores position, prevX and prevY, full hp, the starting facing
					// from randomSeed, the start state and its frame.
					world.sprites[i].posX = world.sprites[i].spawnX;
					world.sprites[i].posY = world.sprites[i].spawnY;
					world.sprites[i].remaining = world.sprites[i].maxRemaining;
					world.sprites[i].prevX = world.sprites[i].posX;
					world.sprites[i].prevY = world.sprites[i].posY;
					world.sprites[i].stateOffset = world.sprites[i].randomSeed;
					world.sprites[i].state = world.sprites[i].startStep;
					world.sprites[i].refreshFrame(world.sprites[i].tickCount);
				}
			}
			if (world.sprites[i].type == 20 && world.sprites[i].state != 0) {
				num++;
			}
		}
		// When exactly one type-20 sprite is left alive, any of them still at remaining -1 gets
		// its full hp and a 256 pixel range; applyTouchEffect ignores sprites with remaining -1,
		// so before this it cannot be hurt.
		if (num == 1) {
			for (int j = world.spriteCount - 1; j >= 0; j--) {
				if (world.sprites[j].type == 20
						&& world.sprites[j].remaining == -1
						&& world.sprites[j].state != 0) {
					world.sprites[j].remaining = world.sprites[j].maxRemaining;
					world.sprites[j].jumpHeight = 256;
				}
			}
		}
		updateEnemyAI();
		updateSpecialAttacks();
		updateCollisions();
	}

	/**
	 * Drives every visible sprite with a positive speed (jumpFrames) that is standing or walking:
	 * projectiles fly, ordinary sprites chase or wander, and types 21 and 23 hold a set distance
	 * from the hero.
	 */
	public void updateEnemyAI() {
		for (int i = visibleCount - 1; i >= 0; i--) {
			int j = visibleSprites[i];
			// jumpFrames is used as the step size in pixels per frame, so sprites with no speed
			// are left alone here.
			if (world.sprites[j].jumpFrames <= 0
					|| (world.sprites[j].state != 3 && world.sprites[j].state != 4)) {
				continue;
			}
			if (world.sprites[j].type != 23 && world.sprites[j].type != 21) {
				// Slots from spriteCount upward hold spawned sprites; they stop in state 9 when
				// blocked or when their range runs out.
				if (j >= world.spriteCount) {
					// projectiles fly until they hit something or run out of range
					if (world.sprites[j].state == 4) {
						if (!moveTowardPath(j)) {
							setSpriteState(j, (byte) 9);
						}
						// reach is spent by the distance flown: a range of 46 at speed 10 gives
						// 36, 26, 16, 6 and then -4, so the projectile stops after 5 frames.
						if (world.sprites[j].reach > 0) {
							world.sprites[j].reach -= world.sprites[j].jumpFrames;
							if (world.sprites[j].reach <= 0) {
								setSpriteState(j, (byte) 9);
							}
						}
					}
				} else if (world.sprites[j].type != 30 && (world.sprites[j].type != 11 || world.sprites[j].hidden)) {
					if (j != world.heroIndex && world.sprites[j].type != 1 && mode != 7) {
						// A walking sprite chases when the hero is within jumpHeight of its spawn
						// point on both axes; after being hit (hidden set by adjustHp) the range
						// doubles.
						if (world.sprites[j].state == 4
								&& Math.abs(world.sprites[world.heroIndex].posX - world.sprites[j].spawnX) <= world.sprites[j].jumpHeight
								&& Math.abs(world.sprites[world.heroIndex].posY - world.sprites[j].spawnY) <= world.sprites[j].jumpHeight
								|| world.sprites[j].hidden
								&& Math.abs(world.sprites[world.heroIndex].posX - world.sprites[j].spawnX) <= world.sprites[j].jumpHeight << 1
								&& Math.abs(world.sprites[world.heroIndex].posY - world.sprites[j].spawnY) <= world.sprites[j].jumpHeight << 1) {
							// chase the hero
							if (world.sprites[j].state != 4) {
								setSpriteState(j, (byte) 4);
							}
							// The chaser heads for the hero's previous position; while the hero's
							// fireDelay runs it backs away instead, and a chaser that did not move
							// falls back to wandering.
							if (world.sprites[world.heroIndex].fireDelay == 0) {
								moveSprite(j, world.sprites[world.heroIndex].prevX,
										world.sprites[world.heroIndex].prevY, world.sprites[j].jumpFrames);
								if (world.sprites[j].posX == world.sprites[j].prevX
										&& world.sprites[j].posY == world.sprites[j].prevY) {
									updateIdleSprite(j);
								}
							} else {
								retreatSprite(j);
							}
						} else {
							if (world.sprites[j].hidden) {
								world.sprites[j].hidden = false;
							}
							updateIdleSprite(j);
						}
					}
				} else if (world.sprites[j].type != 30 || world.sprites[j].startStep == 4) {
					updateIdleSprite(j);
				}
			} else {
				// Types 21 and 23 try to stand reach = 46 pixels from the hero along one axis so
				// their directional attacks can connect.
				world.sprites[j].reach = 46;
				boolean moved = true;
				// They back off while hero 0 is not held in state 8 and either the attack boost or
				// the hero's fireDelay is active.
				if (PartyData.currentHero != 1
						&& world.sprites[world.heroIndex].chainCount <= 0
						&& (PartyData.doubleAttackTimer != 0 || world.sprites[world.heroIndex].fireDelay != 0)) {
					retreatSprite(j);
				} else {
					// Facing sideways, they approach along x when already level with the hero,
					// otherwise first match the hero's x and then close in along y; the vertical
					// facings mirror this with the axes swapped.
					if (world.sprites[j].stateOffset != 0 && world.sprites[j].stateOffset != 2) {
						if (world.sprites[j].posY > world.sprites[world.heroIndex].posY
								- world.sprites[world.heroIndex].getWidth()
								&& world.sprites[j].posY < world.sprites[world.heroIndex].posY
										+ world.sprites[j].getWidth()) {
							if (world.sprites[j].posX > world.sprites[world.heroIndex].posX + world.sprites[j].reach) {
								moved = moveSprite(j, world.sprites[world.heroIndex].posX + world.sprites[j].reach,
										world.sprites[j].posY, world.sprites[j].jumpFrames);
							} else if (world.sprites[j].posX < world.sprites[world.heroIndex].posX - world.sprites[j].reach) {
								moved = moveSprite(j, world.sprites[world.heroIndex].posX - world.sprites[j].reach,
										world.sprites[j].posY, world.sprites[j].jumpFrames);
							} else {
								moved = false;
							}
						} else {
							if (world.sprites[j].posX != world.sprites[world.heroIndex].posX) {
								moved = moveSprite(j, world.sprites[world.heroIndex].posX,
										world.sprites[j].posY, world.sprites[j].jumpFrames);
							}
							if (world.sprites[j].posX == world.sprites[world.heroIndex].posX || !moved) {
								if (world.sprites[j].posY > world.sprites[world.heroIndex].posY) {
									if (world.sprites[j].posY > world.sprites[world.heroIndex].posY + world.sprites[j].reach) {
										moved = moveSprite(j, world.sprites[j].posX,
												world.sprites[world.heroIndex].posY + world.sprites[j].reach,
												world.sprites[j].jumpFrames);
									} else {
										moved = false;
									}
								} else if (world.sprites[j].posY < world.sprites[world.heroIndex].posY - world.sprites[j].reach) {
									moved = moveSprite(j, world.sprites[j].posX,
											world.sprites[world.heroIndex].posY - world.sprites[j].reach,
											world.sprites[j].jumpFrames);
								} else {
									moved = false;
								}
							}
						}
					} else if (world.sprites[j].posX > world.sprites[world.heroIndex].posX
							- (world.sprites[world.heroIndex].getHeight() + world.sprites[j].getHeight() >> 1)
							&& world.sprites[j].posX < world.sprites[world.heroIndex].posX
									+ (world.sprites[world.heroIndex].getHeight() + world.sprites[j].getHeight() >> 1)) {
						if (world.sprites[j].posY > world.sprites[world.heroIndex].posY + world.sprites[j].reach) {
							moved = moveSprite(j, world.sprites[j].posX,
									world.sprites[world.heroIndex].posY + world.sprites[j].reach,
									world.sprites[j].jumpFrames);
						} else if (world.sprites[j].posY < world.sprites[world.heroIndex].posY - world.sprites[j].reach) {
							moved = moveSprite(j, world.sprites[j].posX,
									world.sprites[world.heroIndex].posY - world.sprites[j].reach,
									world.sprites[j].jumpFrames);
						} else {
							moved = false;
						}
					} else {
						if (world.sprites[j].posY != world.sprites[world.heroIndex].posY) {
							moved = moveSprite(j, world.sprites[j].posX,
									world.sprites[world.heroIndex].posY, world.sprites[j].jumpFrames);
						}
						if (world.sprites[j].posY == world.sprites[world.heroIndex].posY || !moved) {
							if (world.sprites[j].posX > world.sprites[world.heroIndex].posX) {
								if (world.sprites[j].posX > world.sprites[world.heroIndex].posX + world.sprites[j].reach) {
									moved = moveSprite(j, world.sprites[world.heroIndex].posX + world.sprites[j].reach,
											world.sprites[j].posY, world.sprites[j].jumpFrames);
								} else {
									moved = false;
								}
							} else if (world.sprites[j].posX < world.sprites[world.heroIndex].posX - world.sprites[j].reach) {
								moved = moveSprite(j, world.sprites[world.heroIndex].posX - world.sprites[j].reach,
										world.sprites[j].posY, world.sprites[j].jumpFrames);
							} else {
								moved = false;
							}
						}
					}
					// A sprite that cannot or need not move further turns toward the hero along
					// the larger distance and stands; a standing one starts walking again next
					// frame.
					if (world.sprites[j].state == 4) {
						if (!moved) {
							// in position: face the hero and stop
							if (Math.abs(world.sprites[j].posX - world.sprites[world.heroIndex].posX) > Math
									.abs(world.sprites[j].posY - world.sprites[world.heroIndex].posY)) {
								if (world.sprites[j].posX > world.sprites[world.heroIndex].posX) {
									world.sprites[j].stateOffset = 3;
								} else {
									world.sprites[j].stateOffset = 1;
								}
							} else if (world.sprites[j].posY > world.sprites[world.heroIndex].posY) {
								world.sprites[j].stateOffset = 0;
							} else {
								world.sprites[j].stateOffset = 2;
							}
							setSpriteState(j, (byte) 3);
						}
					} else if (world.sprites[j].state == 3) {
						setSpriteState(j, (byte) 4);
					}
				}
			}
		}
	}

	/**
	 * Starts attacks: each sprite with attack above 0 checks a strip in front of it for the hero;
	 * types 21 and 23 also roll for special moves, and sprites in attack states spawn their
	 * projectiles.
	 */
	public void updateSpecialAttacks() {
		for (int i2 = visibleCount - 1; i2 >= 0; i2--) {
			int j2 = visibleSprites[i2];
			if (world.sprites[j2].attack <= 0) {
				continue;
			}
			if (world.sprites[j2].state == 3 || world.sprites[j2].state == 4) {
				if (world.sprites[j2].type != 23 && world.sprites[j2].type != 21) {
					if (j2 != world.heroIndex && j2 < world.spriteCount && world.sprites[j2].pause == 0
							&& world.sprites[j2].reach > 0) {
						// The strip is the hit box extended by reach in the facing direction: for
						// [x, y, w, h] facing 1 it becomes [x + w, y, reach, h], a band touching
						// the right edge.
						scratchRect = world.sprites[j2].getHitBox(52);
						switch (world.sprites[j2].stateOffset) {
						case 0:
							scratchRect[1] -= world.sprites[j2].reach;
							scratchRect[3] = world.sprites[j2].reach;
							break;
						case 1:
							scratchRect[0] += scratchRect[2];
							scratchRect[2] = world.sprites[j2].reach;
							break;
						case 2:
							scratchRect[1] += scratchRect[3];
							scratchRect[3] = world.sprites[j2].reach;
							break;
						case 3:
							scratchRect[0] -= world.sprites[j2].reach;
							scratchRect[2] = world.sprites[j2].reach;
							break;
						default:
							break;
						}
						if (GfxUtil.collides(world.sprites[world.heroIndex].getHitBox(52), scratchRect) > 0) {
							setSpriteState(j2, (byte) 5);
						}
					}
				} else {
					// Types 21 and 23 only act while their position is inside the camera view and
					// the hero is outside its fireDelay window.
					if (world.sprites[j2].pause == 0
							&& world.sprites[j2].posX > world.camera.viewX
							&& world.sprites[j2].posX < world.camera.viewX + 176
							&& world.sprites[j2].posY > world.camera.viewY
							&& world.sprites[j2].posY < world.camera.viewY + 220
							&& world.sprites[world.heroIndex].fireDelay == 0) {
						// When the hero is not held and either the boost is active or a random
						// roll hits (less often above half hp), they use skill 1, which holds the
						// hero in state 8 for 50 frames and shakes the screen.
						if (world.sprites[world.heroIndex].chainCount == 0
								&& (PartyData.doubleAttackTimer > 0
										|| world.sprites[j2].remaining > world.sprites[j2].maxRemaining >> 1
										&& GfxUtil.randomInt(100) == 0
										|| world.sprites[j2].remaining <= world.sprites[j2].maxRemaining >> 1
										&& GfxUtil.randomInt(50) == 0)) {
							// attack that stuns the hero
							world.sprites[j2].skillIndex = 1;
							setSpriteState(j2, (byte) 6);
							if (world.sprites[world.heroIndex].state != 0
									&& world.sprites[world.heroIndex].state != 9) {
								setSpriteState(world.heroIndex, (byte) 8);
								world.sprites[world.heroIndex].chainCount = 50;
							}
							shakeTimer = 7;
						} else {
							// reach is reset to 0 and only a successful roll gives a range, so
							// with no roll the directional check below is skipped.
							world.sprites[j2].reach = 0;
							if (world.sprites[j2].remaining <= world.sprites[j2].maxRemaining >> 1
									&& GfxUtil.randomInt(60) == 0
									|| world.sprites[world.heroIndex].chainCount > 0 && GfxUtil.randomInt(40) == 0) {
								world.sprites[j2].skillIndex = 2;
								if (world.sprites[j2].type == 23) {
									world.sprites[j2].reach = 88;
								} else if (world.sprites[j2].type == 21) {
									world.sprites[j2].reach = 112;
								}
							} else if (world.sprites[j2].remaining > world.sprites[j2].maxRemaining >> 1
									&& GfxUtil.randomInt(40) == 0
									|| world.sprites[j2].remaining <= world.sprites[j2].maxRemaining >> 1
									&& GfxUtil.randomInt(20) == 0) {
								world.sprites[j2].skillIndex = 0;
								if (world.sprites[j2].type == 23) {
									world.sprites[j2].reach = 48;
								} else if (world.sprites[j2].type == 21) {
									world.sprites[j2].reach = 127;
								}
							}
							if (world.sprites[j2].reach > 0) {
								scratchRect = world.sprites[j2].getHitBox(52);
								switch (world.sprites[j2].stateOffset) {
								case 0:
									scratchRect[1] -= world.sprites[j2].reach;
									scratchRect[3] = world.sprites[j2].reach;
									break;
								case 1:
									scratchRect[0] += scratchRect[2];
									scratchRect[2] = world.sprites[j2].reach;
									break;
								case 2:
									scratchRect[1] += scratchRect[3];
									scratchRect[3] = world.sprites[j2].reach;
									break;
								case 3:
									scratchRect[0] -= world.sprites[j2].reach;
									scratchRect[2] = world.sprites[j2].reach;
									break;
								default:
									break;
								}
								if (GfxUtil.collides(world.sprites[world.heroIndex].getHitBox(52), scratchRect) > 0) {
									setSpriteState(j2, (byte) 6);
								}
							}
						}
					}
					// Every 10th frame, unless casting, they check a 48 pixel strip in front and
					// start a plain attack when the hero is inside it.
					if (world.sprites[j2].state != 6) {
						if (app.frameCounter % 10 == 0) {
							scratchRect = world.sprites[j2].getHitBox(52);
							world.sprites[j2].reach = 48;
							switch (world.sprites[j2].stateOffset) {
							case 0:
								scratchRect[1] -= world.sprites[j2].reach;
								scratchRect[3] = world.sprites[j2].reach;
								break;
							case 1:
								scratchRect[0] += scratchRect[2];
								scratchRect[2] = world.sprites[j2].reach;
								break;
							case 2:
								scratchRect[1] += scratchRect[3];
								scratchRect[3] = world.sprites[j2].reach;
								break;
							case 3:
								scratchRect[0] -= world.sprites[j2].reach;
								scratchRect[2] = world.sprites[j2].reach;
								break;
							default:
								break;
							}
							if (GfxUtil.collides(world.sprites[world.heroIndex].getHitBox(52), scratchRect) > 0) {
								setSpriteState(j2, (byte) 5);
							}
						}
					}
				}
			}
			// Attack state 5 releases a projectile when hit box 51 exists; types 13, 14, 27, 28
			// and 29 release it from the box centre, and type 1 releases it at its own position
			// and pays the mp price of item 6.
			if (world.sprites[j2].state == 5) {
				if (world.sprites[j2].type != 13
						&& world.sprites[j2].type != 14
						&& world.sprites[j2].type != 27
						&& world.sprites[j2].type != 28
						&& world.sprites[j2].type != 29) {
					// Only type 1 fires here among the other types; the mp is taken each frame
					// this branch is reached.
					if (world.sprites[j2].type == 1 && world.sprites[j2].getHitBox(51) != null) {
						PartyData.mp[PartyData.currentHero] -= BuildingData.getPriceFor(6);
						spawnSprite(j2, 6, world.sprites[j2].posX, world.sprites[j2].posY,
								world.sprites[j2].stateOffset);
					}
				} else {
					// throwers launch from the center of their hit box
					int[] threwBox2 = world.sprites[j2].getHitBox(51);
					if (threwBox2 != null) {
						spawnSprite(j2, 6, threwBox2[0] + (threwBox2[2] >> 1),
								threwBox2[1] + (threwBox2[3] >> 1), world.sprites[j2].stateOffset);
					}
				}
			} else if (world.sprites[j2].state == 6 && world.sprites[j2].type == 21
					&& world.sprites[j2].skillIndex == 0) {
				int[] threwBox3 = world.sprites[j2].getHitBox(51);
				if (threwBox3 != null) {
					spawnSprite(j2, 6, threwBox3[0] + (threwBox3[2] >> 1),
							threwBox3[1] + (threwBox3[3] >> 1), world.sprites[j2].stateOffset);
				}
			}
		}
	}

	/**
	 * Tests each pair of visible sprites once; zOrderRelation decides which of the two is passed
	 * first to resolveEncounter, and pairs it returns 0 for never interact.
	 */
	public void updateCollisions() {
		for (int i = visibleCount - 1; i >= 0; i--) {
			int j = visibleSprites[i];
			if (world.sprites[j].kind == 8
					|| world.sprites[j].state == 0
					|| world.sprites[j].state == 9) {
				continue;
			}
			for (int k = i - 1; k >= 0; k--) {
				int l = visibleSprites[k];
				if (world.sprites[j].kind == 8
						|| world.sprites[l].state == 0
						|| world.sprites[l].state == 9) {
					continue;
				}
				// The relation has opposite signs for swapped arguments, so the same sprite goes
				// first whichever order the pair is met in.
				byte info = zOrderRelation((short) world.sprites[j].kind, (short) world.sprites[l].kind);
				if (info > 0) {
					resolveEncounter(j, l);
				}
				if (info < 0) {
					resolveEncounter(l, j);
				}
			}
		}
	}

	/**
	 * Handles one interacting pair, with i the first sprite: overlap causes pushing, contact
	 * damage and events, nearness alone can fire an event, leaving the trigger area re-arms it,
	 * and attacking sprites apply their hits.
	 */
	public void resolveEncounter(int i, int j) {
		// Hero 1 does not interact with types 42, 43 and 103.
		if (world.sprites[i].kind == 0
				&& (world.sprites[j].type == 42
						|| world.sprites[j].type == 43 || world.sprites[j].type == 103)) {
			if (PartyData.currentHero == 1) {
				return;
			}
		}
		// Proximity events fire without overlap when the Manhattan distance is below 48, e.g. 30
		// pixels across and 10 down.
		if (GfxUtil.collides(world.sprites[i].getHitBox(52), world.sprites[j].getHitBox(52)) > 0) {
			resolveMutualHit(i, j);
		} else if (world.sprites[i].kind == 0
				&& (world.sprites[j].kind == 2 || (world.sprites[j].type == 41 && world.sprites[j].state != 0))
				&& world.sprites[j].path.code != -1
				&& world.sprites[j].path.state == 1
				&& Math.abs(world.sprites[i].posX - world.sprites[j].posX)
						+ Math.abs(world.sprites[i].posY - world.sprites[j].posY) < 48) {
			triggerSkill(i, j);
		}
		if (world.sprites[j].path.state == 2) {
			// re-arm the event once the sprite has left the trigger area
			int rect[] = new int[4];
			// The exit test uses a square as large as i's bigger dimension around its position, so
			// a 16 by 24 sprite uses a 24 by 24 square; the event re-arms only once that square is
			// clear of j's box.
			rect[2] = Math.max(world.sprites[i].getHeight(), world.sprites[i].getWidth());
			rect[3] = rect[2];
			rect[0] = world.sprites[i].posX - (rect[2] >> 1);
			rect[1] = world.sprites[i].posY - (rect[3] >> 1);
			if (GfxUtil.collides(rect, world.sprites[j].getHitBox(52)) <= 0) {
				world.sprites[j].path.state = 1;
				if (world.sprites[j].path.code == -12
						&& (world.sprites[j].path.arg == 22 || world.sprites[j].path.arg == 23)) {
					removeMessage(GameStrings.messages[world.sprites[j].path.arg]);
				}
			}
		}
		// Attack states 5 and 6 hurt the other sprite through applyTouchEffect, both ways; kind 2
		// targets and type 60 sprites as i are skipped.
		if (world.sprites[j].kind != 2 && world.sprites[i].type != 60) {
			if (world.sprites[i].state == 5 || world.sprites[i].state == 6) {
				applyTouchEffect(i, j);
			}
			if (world.sprites[j].state == 5 || world.sprites[j].state == 6) {
				applyTouchEffect(j, i);
			}
		}
	}

	/**
	 * Applies i's attack to j when i's hit box 51 overlaps j's body box 52, or always for type 60;
	 * targets in fireDelay, state 7 or with hp -1 are skipped.
	 */
	public void applyTouchEffect(int i, int j) {
		if (world.sprites[j].fireDelay > 0 || world.sprites[j].state == 7) {
			return;
		}
		if (world.sprites[j].maxRemaining == -1
				|| world.sprites[j].remaining == -1) {
			return;
		}
		// Type 52 targets lose 1 hp per touch and only from type 0 attackers, ignoring the damage
		// formula.
		if (world.sprites[j].type == 52) {
			if (world.sprites[i].type == 0
					&& GfxUtil.collides(world.sprites[i].getHitBox(51),
							world.sprites[j].getHitBox(52)) > 0) {
				world.sprites[j].remaining--;
				if (world.sprites[j].remaining <= 0) {
					setSpriteState(j, (byte) 0);
					spawnEffectSprite((short) 111, j);
				} else {
					spawnEffectSprite((short) 110, j);
				}
			}
			return;
		}
		// hitCooldown -1 blocks hits from types 60 and 1 and hitCooldown 1 blocks type 0, each
		// showing only a miss.
		if (world.sprites[i].type == 60
				|| GfxUtil.collides(world.sprites[i].getHitBox(51),
						world.sprites[j].getHitBox(52)) > 0) {
			// immune targets only show a miss
			if (world.sprites[j].hitCooldown == -1) {
				if (world.sprites[i].type == 60 || world.sprites[i].type == 1) {
					addEffect(-1, world.sprites[j].posX,
							world.sprites[j].posY - world.sprites[j].velocityX + 2, 0);
					return;
				}
			} else if (world.sprites[j].hitCooldown == 1 && world.sprites[i].type == 0) {
				addEffect(-1, world.sprites[j].posX,
						world.sprites[j].posY - world.sprites[j].velocityX + 2, 0);
				return;
			}
			dealDamage(i, j);
		}
	}

	/**
	 * Computes and applies the damage i deals to j, shows the number as an effect and plays a hit
	 * effect, or on a kill grants rewards unless j is the hero.
	 */
	public void dealDamage(int i, int j) {
		// Kind 3 sources deal 5% of max hp but never kill: max 200 with 6 left gives damage 10,
		// capped to -5, leaving 1.
		if (world.sprites[i].kind == 3) {
			damage = world.sprites[j].maxRemaining / 20;
			adjustHp(j, Math.max(-(world.sprites[j].remaining - 1), -damage));
			addEffect(damage, world.sprites[j].posX, world.sprites[j].posY
					- world.sprites[j].velocityX + 2, 0);
			return;
		}
		damage = world.sprites[i].attack;
		if (world.sprites[i].state == 6) {
			if (world.sprites[i].type != 0 && world.sprites[i].type != 1) {
				if (world.sprites[i].type == 23) {
					damage += BuildingData.getBonusValue2(PartyData.skills[0][world.sprites[i].skillIndex]);
				} else if (world.sprites[i].type == 21) {
					damage += BuildingData.getBonusValue2(8);
				}
			} else {
				damage += BuildingData.getBonusValue2(PartyData.skills[PartyData.currentHero][PartyData.selectedSkill[PartyData.currentHero]]);
			}
		}
		// Defence removes up to 90%: attack 40, defence 12 and attacker speedScale 5 remove 12 *
		// 100 / 30 = 40%, leaving 24, then a factor of 90 to 110% gives 21 to 26.
		damage = damage * (100 - Math.min(90, world.sprites[j].defense * 100 / (world.sprites[i].speedScale * 6)))
				/ 100 * (90 + GfxUtil.randomInt(21)) / 100;
		// A speedScale gap scales damage by 5% per step between 10% and 150%: a gap of +2 gives
		// 110%, a gap of -20 or less gives 10%.
		damage = damage * Math.max(10, Math.min(150,
				100 + (world.sprites[i].speedScale - world.sprites[j].speedScale) * 5)) / 100;
		randomRoll = GfxUtil.randomInt(100);
		// The hit roll passes when randomInt(100) is at most hitRate plus 3 per speedScale step; a
		// crit then needs critRate plus 2 per step and multiplies damage by 1.5.
		if (randomRoll <= world.sprites[i].hitRate
				+ (world.sprites[i].speedScale - world.sprites[j].speedScale) * 3) {
			randomRoll = GfxUtil.randomInt(100);
			if (randomRoll <= world.sprites[i].critRate
					+ (world.sprites[i].speedScale - world.sprites[j].speedScale) * 2) {
				// critical hit
				damage = damage * 3 >> 1;
				addEffect(Math.max(1, damage), world.sprites[j].posX,
						world.sprites[j].posY - world.sprites[j].velocityX + 2, 2);
			} else {
				addEffect(Math.max(1, damage), world.sprites[j].posX,
						world.sprites[j].posY - world.sprites[j].velocityX + 2, 0);
			}
		} else {
			// A miss still hurts, keeping 30 to 60% of the damage and showing effect type 1.
			damage = damage * (30 + GfxUtil.randomInt(31)) / 100;
			addEffect(Math.max(1, damage), world.sprites[j].posX,
					world.sprites[j].posY - world.sprites[j].velocityX + 2, 1);
		}
		// At least 1 hp is always taken, even when the formula gives 0.
		adjustHp(j, Math.min(-1, -damage));
		if (world.sprites[j].remaining > 0) {
			if (j == world.heroIndex) {
				playHitAnim(j, 2);
			} else if (world.sprites[i].type == 0) {
				playHitAnim(j, 0);
			} else {
				playHitAnim(j, 1);
			}
		} else {
			if (j != world.heroIndex) {
				applyHitEffect(j);
			}
			spawnEffectSprite((short) 111, j);
		}
	}

	/**
	 * Handles two overlapping sprites: pushes the moving one out, lets j damage i by contact,
	 * fires j's event and makes type 60 sprites hit once and stop.
	 */
	public void resolveMutualHit(int i, int j) {
		// push back whichever sprite is the one moving
		if (world.sprites[i].posX != world.sprites[i].prevX
				&& world.sprites[j].posX == world.sprites[j].prevX
				|| world.sprites[i].posY != world.sprites[i].prevY
				&& world.sprites[j].posY == world.sprites[j].prevY) {
			separateSprites(i, j);
		} else {
			separateSprites(j, i);
		}

		// contact damage
		if (world.sprites[j].alive && world.sprites[i].fireDelay == 0) {
			dealDamage(j, i);
			// j's cooldown delay is copied into pause, which updateEffects counts down and which
			// gates further attacks.
			world.sprites[j].pause = world.sprites[j].cooldown;
		}

		// events
		if (world.sprites[j].path.code != -1
				&& (world.sprites[j].path.state == 1
						|| world.sprites[j].path.state == 2 && (world.sprites[j].path.flags & 4) == 4)) {
			// An armed event fires on contact; one already fired (state 2) fires again on contact
			// only when it needs the action key.
			triggerSkill(i, j);
		}

		// Type 60 sprites hit whatever they touch once and then go to state 9.
		if (world.sprites[j].type == 60 && world.sprites[j].state != 9) {
			applyTouchEffect(j, i);
			setSpriteState(j, (byte) 9);
		}
	}

	/**
	 * Fires j's touch event if its conditions hold, choosing the target from i and j.
	 */
	public void triggerSkill(int i, int j) {
		if (!tryTriggerEvent(world.sprites[j].path.flags, 1)) {
			return;
		}
		int target = resolveTarget(world.sprites[j].path, i, j);
		executeAction(world.sprites[j].path, target, j);
	}

	/**
	 * Pushes sprite i out of j on each side j blocks, using flag bits 1 (top), 4 (bottom), 2
	 * (right) and 8 (left); i is only pushed when it moved toward j since its previous position.
	 */
	public void separateSprites(int i, int j) {
		// Kind 4 blockers snap i to a fixed line; other kinds place i half their combined size
		// away, pushing both back from the map edge when i would leave the map.
		if ((world.sprites[j].flags & 1) == 1) {
			if (world.sprites[j].kind == 4) {
				if (world.sprites[i].posY > world.sprites[i].prevY) {
					world.sprites[i].posY = world.sprites[j].posY
							- world.sprites[j].getWidth()
							- (world.sprites[i].getWidth() >> 1);
				}
			} else if (world.sprites[i].posY > world.sprites[i].prevY
					&& world.sprites[i].posY < world.sprites[j].posY) {
				// Near the top edge i is put at y = half its size and j just below it, so neither
				// ends up above y = 0.
				if (world.sprites[j].posY
						- (world.sprites[j].getWidth() >> 1)
						- world.sprites[i].getWidth() < 0) {
					world.sprites[i].posY = world.sprites[i].getWidth() >> 1;
					world.sprites[j].posY = world.sprites[i].posY
							+ (world.sprites[j].getWidth() + world.sprites[i].getWidth() >> 1);
				} else {
					world.sprites[i].posY = world.sprites[j].posY
							- (world.sprites[j].getWidth() + world.sprites[i].getWidth() >> 1);
				}
			}
		}
		if ((world.sprites[j].flags & 4) == 4) {
			if (world.sprites[j].kind == 4) {
				if (world.sprites[i].posY < world.sprites[i].prevY) {
					world.sprites[i].posY = world.sprites[j].posY
							+ (world.sprites[i].getWidth() >> 1);
				}
			} else if (world.sprites[i].posY < world.sprites[i].prevY
					&& world.sprites[i].posY > world.sprites[j].posY) {
				if (world.sprites[j].posY
						+ (world.sprites[j].getWidth() >> 1)
						+ world.sprites[i].getWidth() > world.mapRows << world.shiftY) {
					world.sprites[i].posY = (world.mapRows << world.shiftY)
							- (world.sprites[i].getWidth() >> 1);
					world.sprites[j].posY = world.sprites[i].posY
							- (world.sprites[j].getWidth() + world.sprites[i].getWidth() >> 1);
				} else {
					world.sprites[i].posY = world.sprites[j].posY
							+ (world.sprites[j].getWidth() + world.sprites[i].getWidth() >> 1);
				}
			}
		}
		// The horizontal sides use getHeight where the vertical ones use getWidth, so the pair's
		// gap on this axis is half the sum of their heights.
		if ((world.sprites[j].flags & 2) == 2
				&& world.sprites[i].posX < world.sprites[i].prevX
				&& world.sprites[i].posX > world.sprites[j].posX) {
			if (world.sprites[j].posX + (world.sprites[j].getHeight() >> 1)
					+ world.sprites[i].getHeight() > world.mapCols << world.shiftX) {
				world.sprites[i].posX = (world.mapCols << world.shiftX)
						- (world.sprites[i].getHeight() >> 1);
				world.sprites[j].posX = world.sprites[i].posX
						- (world.sprites[j].getHeight() + world.sprites[i].getHeight() >> 1);
			} else {
				world.sprites[i].posX = world.sprites[j].posX
						+ (world.sprites[j].getHeight() + world.sprites[i].getHeight() >> 1);
			}
		}
		if ((world.sprites[j].flags & 8) == 8
				&& world.sprites[i].posX > world.sprites[i].prevX
				&& world.sprites[i].posX < world.sprites[j].posX) {
			if (world.sprites[j].posX
					- (world.sprites[j].getHeight() >> 1)
					- world.sprites[i].getHeight() < 0) {
				world.sprites[i].posX = world.sprites[i].getHeight() >> 1;
				world.sprites[j].posX = world.sprites[i].posX
						+ (world.sprites[j].getHeight() + world.sprites[i].getHeight() >> 1);
			} else {
				world.sprites[i].posX = world.sprites[j].posX
						- (world.sprites[j].getHeight() + world.sprites[i].getHeight() >> 1);
			}
		}
	}

	/**
	 * Grants the rewards for a defeated sprite: gold, experience for the current hero below level
	 * 40, level-up messages and warnings, and a random item drop that may advance quests 23, 15 or
	 * 30.
	 */
	public void applyHitEffect(int j) {
		PartyData.gold += world.sprites[j].goldValue;
		if (PartyData.levels[PartyData.currentHero] < 40) {
			int extra = world.sprites[j].expValue;
			// the stronger hero gains less experience
			if (PartyData.levels[PartyData.currentHero] > PartyData.levels[Math.abs(PartyData.currentHero - 1)]) {
				int diff = Math.abs(PartyData.levels[0] - PartyData.levels[1]);
				if (diff >= 10) {
					extra = 0;
				} else if (diff >= 3) {
					// Experience is cut by the level gap only for the higher hero: a gap of 3
					// gives extra * 7 >> 3, a gap of 9 gives extra * 1 >> 3, and 10 or more gives
					// nothing.
					extra = extra * (10 - diff) >> 3;
				}
			}

			// expToNext counts down the experience still needed; when the gain reaches it, levelUp
			// runs and level 40 pins it at 0.
			if (extra >= PartyData.expToNext[PartyData.currentHero]) {
				byte lvl = PartyData.levels[PartyData.currentHero];
				PartyData.expToNext[PartyData.currentHero] -= extra;
				PartyData.levelUp(PartyData.currentHero);
				if (PartyData.levels[PartyData.currentHero] == 40) {
					PartyData.expToNext[PartyData.currentHero] = 0;
				}
				if (lvl < 5 && PartyData.levels[PartyData.currentHero] >= 5
						|| lvl < 15 && PartyData.levels[PartyData.currentHero] >= 15
						|| lvl < 25 && PartyData.levels[PartyData.currentHero] >= 25) {
					enqueueMessage(GameStrings.messages[16]);
				}

				// Once both heroes are unlocked, a level gap of 3 or more after a level-up opens a
				// hint dialog, hint 19 for 10 or more and 18 otherwise.
				if (PartyData.unlockedFlag) {
					int diff = Math.abs(PartyData.levels[0] - PartyData.levels[1]);
					if (diff >= 10) {
						subIndex = 19;
						state = DIALOG;
					} else if (diff >= 3) {
						subIndex = 18;
						state = DIALOG;
					}
				}
			} else {
				PartyData.expToNext[PartyData.currentHero] -= extra;
			}
		}
		// A drop only shows item messages when addItem accepts it; otherwise message 0 is queued.
		short itemId = BuildingData.getDropItem(world.sprites[j].type, world.sprites[j].speedScale);
		if (itemId > -1) {
			if (PartyData.addItem(itemId)) {
				enqueueMessage(GameStrings.messages[1] + GameStrings.itemNames[itemId]);
				if (itemId == 63) {
					UnitTable.units[23].status = 3;
				} else if (itemId == 49) {
					if (UnitTable.units[15].status == 2) {
						UnitTable.units[15].status = 3;
					}
				} else if (itemId == 56 && UnitTable.units[30].status == 2) {
					UnitTable.units[30].status = 3;
				}
			} else {
				enqueueMessage(GameStrings.messages[0]);
			}
		}
	}

	/**
	 * Moves a standing or walking sprite one step away from the hero along the axis where they are
	 * further apart, and sideways along the other axis when the first step succeeded.
	 */
	public void retreatSprite(int i) {
		if (world.sprites[i].state != 3 && world.sprites[i].state != 4) {
			return;
		}

		if (world.sprites[i].state == 3) {
			setSpriteState(i, (byte) 4);
		}

		// Example: 40 pixels apart in x and 10 in y, with the sprite to the right, gives a step
		// toward larger x and, if that worked, a step away along y.
		if (Math.abs(world.sprites[i].posX - world.sprites[world.heroIndex].posX) > Math
				.abs(world.sprites[i].posY - world.sprites[world.heroIndex].posY)) {
			if (world.sprites[i].posX > world.sprites[world.heroIndex].posX) {
				if (moveSprite(i, world.sprites[i].posX + world.sprites[i].jumpFrames,
						world.sprites[i].posY, world.sprites[i].jumpFrames)) {
					if (world.sprites[i].posY > world.sprites[world.heroIndex].posY) {
						moveSprite(i, world.sprites[i].posX, world.sprites[i].posY
								+ world.sprites[i].jumpFrames, world.sprites[i].jumpFrames);
					} else {
						moveSprite(i, world.sprites[i].posX, world.sprites[i].posY
								- world.sprites[i].jumpFrames, world.sprites[i].jumpFrames);
					}
				}
			} else if (moveSprite(i, world.sprites[i].posX - world.sprites[i].jumpFrames,
					world.sprites[i].posY, world.sprites[i].jumpFrames)) {
				if (world.sprites[i].posY > world.sprites[world.heroIndex].posY) {
					moveSprite(i, world.sprites[i].posX, world.sprites[i].posY
							+ world.sprites[i].jumpFrames, world.sprites[i].jumpFrames);
				} else {
					moveSprite(i, world.sprites[i].posX, world.sprites[i].posY
							- world.sprites[i].jumpFrames, world.sprites[i].jumpFrames);
				}
			}
		} else if (world.sprites[i].posY > world.sprites[world.heroIndex].posY) {
			if (moveSprite(i, world.sprites[i].posX, world.sprites[i].posY
					+ world.sprites[i].jumpFrames, world.sprites[i].jumpFrames)) {
				if (world.sprites[i].posX > world.sprites[world.heroIndex].posX) {
					moveSprite(i, world.sprites[i].posX + world.sprites[i].jumpFrames,
							world.sprites[i].posY, world.sprites[i].jumpFrames);
				} else {
					moveSprite(i, world.sprites[i].posX - world.sprites[i].jumpFrames,
							world.sprites[i].posY, world.sprites[i].jumpFrames);
				}
			}
		} else if (moveSprite(i, world.sprites[i].posX, world.sprites[i].posY
				- world.sprites[i].jumpFrames, world.sprites[i].jumpFrames)) {
			if (world.sprites[i].posX > world.sprites[world.heroIndex].posX) {
				moveSprite(i, world.sprites[i].posX + world.sprites[i].jumpFrames,
						world.sprites[i].posY, world.sprites[i].jumpFrames);
			} else {
				moveSprite(i, world.sprites[i].posX - world.sprites[i].jumpFrames,
						world.sprites[i].posY, world.sprites[i].jumpFrames);
			}
		}
	}

	/**
	 * Moves a sprite toward (x, y) by at most maxSpeed; a negative maxSpeed
	 * treats x and y as a relative step. Returns false once it can go no further.
	 */
	public boolean moveSprite(int i, int x, int y, int maxSpeed) {
		// Arrival returns false at once, so callers can use false as reached as well as blocked.
		if (maxSpeed > -1 && world.sprites[i].posX == x
				&& world.sprites[i].posY == y) {
			return false;
		}
		// A 16 pixel tall box is reduced to an 8 pixel band from posY - 4, so the collision check
		// uses a thinner box than the body.
		rectTemp = world.sprites[i].getHitBox(52);
		if (rectTemp[3] == 16) {
			rectTemp[1] = world.sprites[i].posY - 4;
			rectTemp[3] = 8;
		}
		if (maxSpeed > -1) {
			if (world.sprites[i].posX == x) {
				// straight vertical
				moveDx = 0;
				moveDy = maxSpeed;
			} else if (world.sprites[i].posY == y) {
				// straight horizontal
				moveDx = maxSpeed;
				moveDy = 0;
			} else if (world.sprites[i].kind <= 2) {
				// Kinds 0 to 2 move along y first instead of diagonally; kinds below 2 switch to x
				// when their y did not change since the previous frame.
				moveDx = 0;
				moveDy = maxSpeed;
			} else {
				// diagonal
				moveDy = Math.abs(y - world.sprites[i].posY) * maxSpeed
						/ (Math.abs(x - world.sprites[i].posX) + Math.abs(y - world.sprites[i].posY));
				// The speed is split by distance: 30 across and 10 down at speed 4 give moveDy =
				// 10 * 4 / 40 = 1 and moveDx = 3.
				moveDx = maxSpeed - moveDy;
			}
			if (world.sprites[i].posY > y) {
				world.sprites[i].posY = Math.max(y, world.sprites[i].posY
						- world.moveLimit(rectTemp, 0, moveDy, world.sprites[i].moveFlag));
				if (world.sprites[i].stateOffset != 0) {
					world.sprites[i].stateOffset = 0;
					setSpriteState(i, world.sprites[i].state);
				}
			} else if (world.sprites[i].posY < y) {
				world.sprites[i].posY = Math.min(y, world.sprites[i].posY
						+ world.moveLimit(rectTemp, 2, moveDy, world.sprites[i].moveFlag));
				if (world.sprites[i].stateOffset != 2) {
					world.sprites[i].stateOffset = 2;
					setSpriteState(i, world.sprites[i].state);
				}
			}
			// A kind 0 or 1 sprite that is blocked vertically, or already level, uses its full
			// speed along x instead.
			if (world.sprites[i].kind < 2
					&& world.sprites[i].posX != x
					&& world.sprites[i].posY == world.sprites[i].prevY) {
				moveDx = maxSpeed;
				moveDy = 0;
			}
			if (moveDx != 0) {
				if (world.sprites[i].posX > x) {
					world.sprites[i].posX = Math.max(x, world.sprites[i].posX
							- world.moveLimit(rectTemp, 3, moveDx, world.sprites[i].moveFlag));
					if (world.sprites[i].stateOffset != 3) {
						world.sprites[i].stateOffset = 3;
						setSpriteState(i, world.sprites[i].state);
					}
				} else if (world.sprites[i].posX < x) {
					world.sprites[i].posX = Math.min(x, world.sprites[i].posX
							+ world.moveLimit(rectTemp, 1, moveDx, world.sprites[i].moveFlag));
					if (world.sprites[i].stateOffset != 1) {
						world.sprites[i].stateOffset = 1;
						setSpriteState(i, world.sprites[i].state);
					}
				}
			}
		} else {
			// relative movement
			moveDx = x;
			moveDy = y;
			if (moveDx > 0) {
				world.sprites[i].posX += world.moveLimit(rectTemp, 1, moveDx, world.sprites[i].moveFlag);
			} else if (moveDx < 0) {
				world.sprites[i].posX -= world.moveLimit(rectTemp, 3, -moveDx, world.sprites[i].moveFlag);
			}
			if (moveDy > 0) {
				world.sprites[i].posY += world.moveLimit(rectTemp, 2, moveDy, world.sprites[i].moveFlag);
			} else if (moveDy < 0) {
				world.sprites[i].posY -= world.moveLimit(rectTemp, 0, -moveDy, world.sprites[i].moveFlag);
			}
		}
		// False also means the sprite reached the target this call; the last check reports false
		// when its position matches prevX and prevY.
		if (maxSpeed > -1 && world.sprites[i].posX == x
				&& world.sprites[i].posY == y) {
			return false;
		}
		if (world.sprites[i].posX == world.sprites[i].prevX
				&& world.sprites[i].posY == world.sprites[i].prevY) {
			return false;
		}
		return true;
	}

	/**
	 * Moves a sprite along its waypoint, or straight ahead in its facing when it has no link;
	 * false means arrived or blocked.
	 */
	public boolean moveTowardPath(int i) {
		if (world.sprites[i].link == -1) {
			// The target is one pixel past a full step, so a free step never lands on it and false
			// here means the sprite was blocked.
			switch (world.sprites[i].stateOffset) {
			case 0:
				return moveSprite(i, world.sprites[i].posX,
						world.sprites[i].posY - world.sprites[i].jumpFrames - 1,
						world.sprites[i].jumpFrames);
			case 1:
				return moveSprite(i,
						world.sprites[i].posX + world.sprites[i].jumpFrames + 1, world.sprites[i].posY,
						world.sprites[i].jumpFrames);
			case 2:
				return moveSprite(i, world.sprites[i].posX,
						world.sprites[i].posY + world.sprites[i].jumpFrames + 1,
						world.sprites[i].jumpFrames);
			case 3:
				return moveSprite(i,
						world.sprites[i].posX - world.sprites[i].jumpFrames - 1, world.sprites[i].posY,
						world.sprites[i].jumpFrames);
			default:
				return false;
			}
		}
		return moveSprite(i, world.links[world.sprites[i].link].linkX,
				world.links[world.sprites[i].link].linkY,
				world.sprites[i].jumpFrames);
	}

	/**
	 * Wandering behaviour: a standing sprite starts walking at random, a walker that strayed
	 * beyond jumpHeight from its spawn walks home, and otherwise it walks ahead, turning at random
	 * or when blocked and sometimes stopping.
	 */
	public void updateIdleSprite(int i) {
		if (world.sprites[i].state == 3 && GfxUtil.randomInt(10) == 0) {
			setSpriteState(i, (byte) 4);
		}
		if (world.sprites[i].state == 4) {
			// wandered too far: walk back to the spawn point
			if (world.sprites[i].posX - world.sprites[i].spawnX > world.sprites[i].jumpHeight
					|| world.sprites[i].spawnX - world.sprites[i].posX > world.sprites[i].jumpHeight
					|| world.sprites[i].posY - world.sprites[i].spawnY > world.sprites[i].jumpHeight
					|| world.sprites[i].spawnY - world.sprites[i].posY > world.sprites[i].jumpHeight) {
				// isMoving stays set until the sprite reaches its spawn point or is blocked on the
				// way, even if it re-enters range sooner.
				world.sprites[i].isMoving = true;
			}
			if (world.sprites[i].isMoving) {
				if (!moveSprite(i, world.sprites[i].spawnX,
						world.sprites[i].spawnY, world.sprites[i].jumpFrames)) {
					world.sprites[i].isMoving = false;
				}
			} else {
				// Sprites use periods of 18 to 21 frames based on their index, so they do not all
				// turn on the same frame.
				if (app.frameCounter % (18 + (i & 3)) == 0
						&& GfxUtil.randomInt(3) == 0) {
					world.sprites[i].stateOffset = (byte) GfxUtil.randomInt(4);
					setSpriteState(i, world.sprites[i].state);
				}
				if (!moveTowardPath(i)) {
					world.sprites[i].stateOffset = (byte) GfxUtil.randomInt(4);
					setSpriteState(i, world.sprites[i].state);
				}
				if (GfxUtil.randomInt(100) == 0) {
					setSpriteState(i, (byte) 3);
				}
			}
		}
	}

	public void updateCamera() {
		world.camera.update();
	}

	/**
	 * Conditions pack the trigger kind in bits 0 and 1 (1 for touch or waypoint, 2 for defeat),
	 * bit 2 for needing the action key and the unit index above bit 2: 45 is touch, action key,
	 * unit 5, which fires only when unit 5 has status 4.
	 */
	public boolean tryTriggerEvent(int conditions, int meta) {
		if ((conditions & 3) != meta) {
			return false;
		}
		if ((conditions & 4) == 4) {
			// fires only while the action key was pressed
			if (actionPending) {
				setSpriteState(world.heroIndex, (byte) 3);
				if (world.sprites[world.heroIndex].type == 1) {
					removeMessage(GameStrings.messages[7]);
				}
				return UnitTable.units[conditions >>> 3].status == 4;
			}
			return false;
		}
		return UnitTable.units[conditions >>> 3].status == 4;
	}

	/**
	 * Picks the sprite an event acts on: -1 is the event's owner j, -2 and -3 the other sprite i,
	 * any other value the first map sprite with that variant, falling back to i.
	 */
	public int resolveTarget(Action action, int i, int j) {
		if (action.targetType == -1) {
			return j;
		}
		if (action.targetType == -2) {
			return i;
		}
		if (action.targetType == -3) {
			return i;
		}
		for (int k = 0; k < world.spriteCount; k++) {
			if (world.sprites[k].variant == action.targetType) {
				return k;
			}
		}
		return i;
	}

	/**
	 * Runs one event code: negative codes change states, sprites, party flags, music, maps or the
	 * script; codes 1 to 56 set that unit's status to 4; -1 does nothing and leaves the arm state
	 * unchanged.
	 */
	public void executeAction(Action action, int target, int source) {
		switch (action.code) {
		case -31:
			if (UnitTable.units[action.arg].status == 2) {
				UnitTable.units[action.arg].status = 3;
			}
			break;
		case -30:
			if (UnitTable.isAvailable(action.arg)) {
				app.menuScreen.selectedItem = action.arg;
				state = WORLD;
				app.nextState = -8;
				app.menuPage = 7;
			}
			break;
		case -29:
			for (short j = 0; j < world.spriteCount; j++) {
				if (world.sprites[j].variant == action.targetType) {
					world.sprites[j].stateOffset = (byte) action.arg;
					setSpriteState(j, world.sprites[j].state);
					break;
				}
			}
			break;
		case -28:
			for (short k1 = 0; k1 < world.spriteCount; k1++) {
				if (world.sprites[k1].variant == action.targetType) {
					world.camera.setIndex(k1);
					break;
				}
			}
			break;
		case -27:
			// talk to a character
			if (messageTimer == 0) {
				if (action.targetType == -1) {
					encounterSlot = world.sprites[source].variant;
				} else {
					encounterSlot = action.targetType;
				}
				targetSprite = source;
				shopId = BuildingData.getLinkedId(mode, encounterSlot);
				menuEntries = BuildingData.collectAvailable(mode, encounterSlot);
				// When the only row is Talk the menu is skipped and the character's dialogue opens
				// directly.
				if (menuEntries[0] == 1) {
					levelIndex = BuildingData.getUpgradeId(mode, encounterSlot);
					pendingTarget = -1;
					state = TALK;
				} else {
					state = CHOICE;
				}
				if (world.sprites[source].state == 4) {
					setSpriteState(source, (byte) 3);
				}
			}
			break;
		case -26:
			PartyData.fastMode = false;
			PartyData.hero.moveFlag = 0;
			break;
		case -25:
			PartyData.fastMode = true;
			if (PartyData.currentHero == 1) {
				PartyData.hero.moveFlag = 1;
			}
			break;
		case -23:
			// change the music
			if (app.soundManager != null
					&& app.soundManager.id == action.arg) {
				break;
			}
			// The old player is closed and garbage collection requested before the new one opens,
			// so two players are never held at once.
			if (app.soundManager != null) {
				app.soundManager.close();
				app.soundManager = null;
			}
			System.gc();
			app.soundManager = new SoundManager();
			if (action.arg == 5) {
				action.arg = 3;
			}
			if (app.soundManager.open(1, action.arg)) {
				app.musicState = 2;
			}
			break;
		case -22:
			if (PartyData.currentHero == 1) {
				PartyData.switchHero();
				setSpriteState(world.heroIndex, world.sprites[world.heroIndex].state);
			}
			break;
		case -21:
			subIndex = action.arg;
			state = DIALOG;
			break;
		case -20:
			shakeTimer = 7;
			if (mode != 29) {
				enqueueMessage(GameStrings.messages[19]);
			}
			break;
		case -19:
			bannerTimer = 30;
			bannerIndex = action.arg;
			break;
		case -18:
			world.sprites[target].skillIndex = (byte) action.arg;
			setSpriteState(target, (byte) 6);
			break;
		case -17:
			PartyData.unlockedFlag = false;
			break;
		case -16:
			PartyData.unlockedFlag = true;
			break;
		case -13:
			short l1 = 0;
			// The search has no bound, so arg must match the linkId of an existing waypoint.
			while (action.arg != world.links[l1].linkId) {
				l1++;
			}
			world.sprites[target].link = l1;
			if (world.sprites[target].kind <= 2) {
				setSpriteState(target, (byte) 4);
			}
			break;
		case -12:
			enqueueMessage(GameStrings.messages[action.arg]);
			break;
		case -11:
			adjustHp(target, action.arg);
			if (world.sprites[target].remaining > 0) {
				if (target == world.heroIndex) {
					playHitAnim(target, 2);
				} else if (world.sprites[world.heroIndex].type == 0) {
					playHitAnim(target, 0);
				} else {
					playHitAnim(target, 1);
				}
			} else {
				spawnEffectSprite((short) 111, target);
			}
			break;
		case -10:
			// During a cutscene this starts the 7-frame closing bars, and updateTransition
			// switches to WORLD when they finish.
			if (flashing) {
				app.timer = -7;
				flashing = false;
			} else {
				state = WORLD;
			}
			break;
		// Starts a cutscene with 8 frames of opening bars and keeps the letterbox while it runs.
		case -9:
			state = CUTSCENE;
			app.timer = 8;
			flashing = true;
			break;
		case -7:
			levelIndex = action.arg;
			// Remembers the script position so closeSubMenu can resume the script after the
			// dialogue.
			pendingTarget = controls.current();
			state = TALK;
			break;
		case -6:
			controls.setTimer(action.arg);
			break;
		case -5:
			controls.schedule(action.arg);
			break;
		case -4:
			setSpriteState(target, (byte) action.arg);
			break;
		case -3:
			// change the map
			if (action.arg == 28 && action.targetType == 1) {
				enqueueMessage(GameStrings.messages[30]);
			} else if (action.arg == 28
					|| action.arg == 27 && action.targetType != 0) {
				enqueueMessage(GameStrings.messages[29]);
			}
			if (mode == 2) {
				removeMessage(GameStrings.messages[22]);
				removeMessage(GameStrings.messages[23]);
			}
			// Setting LOADING makes enterState rebuild the world for the new mode on the next
			// switch.
			mode = (byte) action.arg;
			subMode = action.targetType;
			state = LOADING;
			break;
		case -2:
			state = ENDING;
			break;
		case -1:
			return;
		default:
			if (action.code > 0 && action.code < 57) {
				UnitTable.units[action.code].status = 4;
			}
			break;
		}
		// Arm states: 1 fires and becomes 2 until the trigger area is left, 3 fires once and
		// becomes 0, and 0 never fires again because every trigger checks for 1 or 2.
		if (action.state == 1) {
			action.state = 2;
		} else if (action.state == 3) {
			action.state = 0;
		}
	}

	/**
	 * Changes a sprite's hp by mod, clamped to 0 to max; damage is ignored while fireDelay runs
	 * and dead sprites are not healed.
	 */
	public void adjustHp(int index, int mod) {
		if (world.sprites[index].remaining > 0
				&& (world.sprites[index].fireDelay == 0 || mod > 0)) {
			int check = world.sprites[index].remaining;
			world.sprites[index].remaining = Math.max(0,
					Math.min(world.sprites[index].maxRemaining, world.sprites[index].remaining + mod));
			if (index == world.heroIndex) {
				PartyData.hp[PartyData.currentHero] = world.sprites[index].remaining;
			}
			if (mod <= 0) {
				if (world.sprites[index].remaining > 0) {
					// Surviving damage starts the fireDelay window, marks the sprite as hit for
					// the chase range and plays hit state 7.
					world.sprites[index].fireDelay = world.sprites[index].burstLength;
					if (!world.sprites[index].hidden) {
						world.sprites[index].hidden = true;
					}
					setSpriteState(index, (byte) 7);
					// The low hp warning is shown once per crossing of a quarter: with max 100,
					// going from 30 to 20 warns but 20 to 10 does not.
					if (index == world.heroIndex
							&& check >= world.sprites[index].maxRemaining >> 2
							&& world.sprites[index].remaining < world.sprites[index].maxRemaining >> 2) {
						enqueueMessage(GameStrings.messages[17]);
					}
				} else {
					// A defeat fires the sprite's defeat event (trigger kind 2) if armed and then
					// counts it for hunting quests.
					world.sprites[index].chainCount = 0;
					setSpriteState(index, (byte) 9);
					// event attached to the defeat
					if (world.sprites[index].path.code != -1
							&& world.sprites[index].path.state == 1
							&& tryTriggerEvent(world.sprites[index].path.flags, 2)) {
						int targetIndex = resolveTarget(world.sprites[index].path, -1, index);
						executeAction(world.sprites[index].path, targetIndex, index);
					}
					updateQuestProgress(index);
				}
			}
		}
	}

	/**
	 * Accepts quest lastDefeated into one of 5 slots: refuses when all slots are used or when its
	 * item cannot be carried, then hands over the item and applies setInitialFlags.
	 */
	public void acceptQuest(int lastDefeated) {
		if (PartyData.slotCount == 5) {
			enqueueMessage(GameStrings.messages[27]);
			return;
		}
		if (UnitTable.units[lastDefeated].itemId != -1
				&& PartyData.isFull()) {
			enqueueMessage(GameStrings.messages[0]);
			return;
		}
		// The new quest goes at index slotCount and compact then reorders the slots.
		PartyData.slots[PartyData.slotCount++] = lastDefeated;
		PartyData.compact();
		UnitTable.units[lastDefeated].status = 2;
		if (UnitTable.units[lastDefeated].itemId != -1) {
			PartyData.addItem(UnitTable.units[lastDefeated].itemId);
		}
		setInitialFlags(lastDefeated);
		refreshPartyStatus();
	}

	/**
	 * Completes quest lastUsed after checking that the rewards fit: frees its slot, updates its
	 * repeat count, takes quest items and materials, pays gold, experience and items, and runs its
	 * event code.
	 */
	public void handInQuest(int lastUsed, int index) {
		if (lastUsed >= 49 && lastUsed <= 56 || lastUsed == 7
				|| lastUsed == 9 || lastUsed == 12) {
			handleEventCode(lastUsed);
			return;
		}
		int ret = 0;
		int currRet = 0;
		// Tier 2 pays the reward picked by index; a free inventory slot or a same-item stack with
		// room counts as fitting.
		if (UnitTable.units[lastUsed].tier == 2) {
			// check that the reward fits into the inventory
			if (UnitTable.units[lastUsed].itemId == -1) {
				byte times = UnitTable.units[lastUsed].itemCounts[index];
				ret = 1;
				for (int i = 0; i < 16; i++) {
					if (PartyData.recent[i] == -1) {
						ret--;
						break;
					}
					if (PartyData.recent[i] == UnitTable.units[lastUsed].itemIds[index]) {
						if (PartyData.recentCounts[i] + times <= 99) {
							ret--;
							break;
						}
						// A stack of 95 cannot take 10 more, so times drops by 4 to 6 and the scan
						// continues to the next stack.
						times -= 99 - PartyData.recentCounts[i];
					}
				}
				if (ret > 0) {
					enqueueMessage(GameStrings.messages[0]);
					return;
				}
			}
		} else if (UnitTable.units[lastUsed].tier == 3) {
			// Tier 3 pays every listed reward, so ret counts rewards still without room; each free
			// slot, or the slot of the quest item that is taken away, covers one.
			ret = UnitTable.units[lastUsed].itemIds.length;
			byte[] originalData = new byte[UnitTable.units[lastUsed].itemIds.length];
			for (int i = 0; i < UnitTable.units[lastUsed].itemIds.length; i++) {
				originalData[i] = UnitTable.units[lastUsed].itemCounts[i];
			}
			for (int i = 0; i < 16; i++) {
				if (PartyData.recent[i] != -1
						&& PartyData.recent[i] != UnitTable.units[lastUsed].itemId) {
					for (int j = 0; j < UnitTable.units[lastUsed].itemIds.length; j++) {
						if (PartyData.recent[i] == UnitTable.units[lastUsed].itemIds[j]
								&& originalData[j] > 0) {
							if (PartyData.recentCounts[i] + originalData[j] <= 99) {
								ret--;
								originalData[j] = 0;
								if (ret == 0) {
									break;
								}
							} else {
								originalData[j] -= 99 - PartyData.recentCounts[i];
							}
						}
					}
				} else if (--ret == 0) {
					// Reached for a free slot or the quest item's slot.
					break;
				}
			}
			if (ret > 0) {
				enqueueMessage(GameStrings.messages[0]);
				return;
			}
		}

		// Only the first matching slot is released.
		for (int i = 0; i < PartyData.slotCount; i++) {
			if (PartyData.slots[i] == lastUsed) {
				PartyData.slots[i] = -1;
				PartyData.compact();
				break;
			}
		}
		// speed counts repeats left: at 0 the quest is closed with status 4, otherwise it returns
		// to status 1; -1 means unlimited repeats; any other value returns here with the slot
		// released and no reward.
		if (UnitTable.units[lastUsed].speed > 0) {
			UnitTable.units[lastUsed].speed--;
			if (UnitTable.units[lastUsed].speed == 0) {
				UnitTable.units[lastUsed].status = 4;
			} else {
				UnitTable.units[lastUsed].status = 1;
			}
		} else {
			if (UnitTable.units[lastUsed].speed != -1) {
				return;
			}
			UnitTable.units[lastUsed].status = 1;
		}
		// The quest item stack is removed and requiredAmount of the material is taken, clearing
		// the shortcut when its stack runs out.
		if (UnitTable.units[lastUsed].itemId != -1
				|| UnitTable.units[lastUsed].requiredKind != -1) {
			for (int i = 0; i < 16; i++) {
				if (PartyData.recent[i] == UnitTable.units[lastUsed].itemId) {
					PartyData.recent[i] = -1;
					PartyData.recentCounts[i] = 0;
				} else if (PartyData.recent[i] == UnitTable.units[lastUsed].requiredKind) {
					PartyData.recentCounts[i] -= UnitTable.units[lastUsed].requiredAmount;
					if (PartyData.recentCounts[i] <= 0) {
						PartyData.recent[i] = -1;
						PartyData.recentCounts[i] = 0;
						if (i == PartyData.shortcutSlot) {
							PartyData.shortcutSlot = -1;
						}
					}
				}
			}
		}
		// Experience goes to both heroes, with the same level-up handling as in applyHitEffect.
		if (UnitTable.units[lastUsed].tier != 0) {
			PartyData.gold += UnitTable.units[lastUsed].goldReward;
			if (UnitTable.units[lastUsed].expReward > 0) {
				for (int i = 0; i < 2; i++) {
					if (UnitTable.units[lastUsed].expReward >= PartyData.expToNext[i]) {
						byte lvl = PartyData.levels[i];
						PartyData.expToNext[i] -= UnitTable.units[lastUsed].expReward;
						PartyData.levelUp((byte) i);
						if (PartyData.levels[i] == 40) {
							PartyData.expToNext[i] = 0;
						}
						if (lvl < 5 && PartyData.levels[i] >= 5
								|| lvl < 15 && PartyData.levels[i] >= 15
								|| lvl < 25 && PartyData.levels[i] >= 25) {
							enqueueMessage(GameStrings.messages[16]);
						}
					} else {
						PartyData.expToNext[i] -= UnitTable.units[lastUsed].expReward;
					}
				}
			}
			if (UnitTable.units[lastUsed].tier == 3) {
				for (int i = 0; i < UnitTable.units[lastUsed].itemIds.length; i++) {
					for (int ct = 0; ct < UnitTable.units[lastUsed].itemCounts[i]; ct++) {
						PartyData.addItem(UnitTable.units[lastUsed].itemIds[i]);
					}
				}
			} else if (UnitTable.units[lastUsed].tier == 2) {
				for (int ct = 0; ct < UnitTable.units[lastUsed].itemCounts[index]; ct++) {
					PartyData.addItem(UnitTable.units[lastUsed].itemIds[index]);
				}
			}
		}
		if (lastUsed != 2) {
			enqueueMessage(GameStrings.messages[15]);
		}
		handleEventCode(lastUsed);
		refreshPartyStatus();
	}

	/**
	 * Drops quest lastLeft from the party, returns it to status 1, takes back its item and
	 * materials, and resets its counters; unknown ids only reset counters.
	 */
	public void abandonQuest(int lastLeft) {
		int l = 0;
		while (l < PartyData.slotCount) {
			if (PartyData.slots[l] != lastLeft) {
				l++;
				continue;
			}
			PartyData.slots[l] = -1;
			UnitTable.units[lastLeft].status = 1;
			// Quest 44 keeps its items, and materials are only taken for item ids 56 and up,
			// except 59.
			if (lastLeft != 44
					&& (UnitTable.units[lastLeft].itemId != -1
							|| UnitTable.units[lastLeft].requiredKind != -1)) {
				for (int i = 0; i < 16; i++) {
					if (PartyData.recent[i] == UnitTable.units[lastLeft].itemId) {
						PartyData.recent[i] = -1;
						PartyData.recentCounts[i] = 0;
					} else if (PartyData.recent[i] == UnitTable.units[lastLeft].requiredKind
							&& PartyData.recent[i] >= 56
							&& PartyData.recent[i] != 59) {
						PartyData.recentCounts[i] -= UnitTable.units[lastLeft].requiredAmount;
						if (PartyData.recentCounts[i] <= 0) {
							PartyData.recent[i] = -1;
							PartyData.recentCounts[i] = 0;
							if (i == PartyData.shortcutSlot) {
								PartyData.shortcutSlot = -1;
							}
						}
					}
				}
			}
			PartyData.compact();
			break;
		}
		// Counters and the quest clock are reset even when the quest was not in the party.
		resetCounter(lastLeft);
		refreshPartyStatus();
	}

	/**
	 * Sets a newly accepted quest's starting state: the listed ids become ready to hand in at
	 * once, and 28 and 29 also start the quest clock.
	 */
	public void setInitialFlags(int lastAdded) {
		switch (lastAdded) {
		case 2:
		case 13:
		case 14:
		case 15:
		case 20:
		case 23:
		case 30:
		case 31:
		case 38:
		case 42:
		case 43:
			UnitTable.units[lastAdded].status = 3;
			break;
		case 28:
			// timed quest
			UnitTable.pendingIndex = 1935;
			UnitTable.units[lastAdded].status = 3;
			// 1935 >> 5 = 60, so renderClock starts at 1935 / 60 = 32; for quest 29, 2903 >> 5 =
			// 90 gives 32 too.
			clockDivisor = UnitTable.pendingIndex >> 5;
			break;
		case 29:
			UnitTable.pendingIndex = 2903;
			UnitTable.units[lastAdded].status = 3;
			clockDivisor = UnitTable.pendingIndex >> 5;
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the effect tied to an event or completed quest id: most bump the counter in
	 * slotValues[8]; others change the map, save, open canvas menus or heal the party.
	 */
	public void handleEventCode(int eventCode) {
		if (eventCode == 2) {
			mode = 4;
			subMode = 0;
			state = LOADING;
			UnitTable.slotValues[8]++;
		} else if (eventCode == 7 || eventCode == 12) {
			UnitTable.units[eventCode].status = 4;
			refreshPartyStatus();
		} else if (eventCode == 17) {
			UnitTable.slotValues[8]++;
		} else if (eventCode == 28 || eventCode == 29) {
			UnitTable.pendingIndex = 0;
			UnitTable.slotValues[8]++;
		} else if (eventCode == 32) {
			// The counter in slotValues[5] stops at 5, and slotValues[8] only rises the first time
			// it reaches 1.
			UnitTable.slotValues[5] = (byte) Math.min(5, UnitTable.slotValues[5] + 1);
			if (UnitTable.slotValues[5] == 1) {
				UnitTable.slotValues[8]++;
			}
			abandonQuest(42);
		} else if (eventCode == 42) {
			if (UnitTable.slotValues[6] == 0) {
				UnitTable.slotValues[6] = 1;
				UnitTable.slotValues[8]++;
			}
		} else if (eventCode == 43) {
			if (UnitTable.slotValues[7] == 0) {
				UnitTable.slotValues[7] = 1;
				UnitTable.slotValues[8]++;
			}
		} else if (eventCode == 49) {
			if (UnitTable.units[8].status == 1) {
				mode = 22;
				subMode = -3;
			} else {
				mode = 34;
				subMode = 3;
			}
			state = LOADING;
		} else if (eventCode == 50) {
			mode = 10;
			subMode = 2;
			state = LOADING;
		} else if (eventCode == 51) {
			mode = 2;
			subMode = 2;
			state = LOADING;
		} else if (eventCode == 52) {
			mode = 2;
			subMode = 2;
			state = LOADING;
		} else if (eventCode == 53) {
			saveGame();
		} else if (eventCode == 54) {
			app.menuPage = 4;
			state = -8;
		} else if (eventCode == 55) {
			app.menuPage = 5;
			state = -8;
		} else if (eventCode == 56) {
			// full heal for both heroes
			for (int i = 0; i < 2; i++) {
				PartyData.hp[i] = PartyData.maxHp[i];
				PartyData.mp[i] = PartyData.maxMp[i];
			}
			PartyData.hero.remaining = PartyData.hp[PartyData.currentHero];
		} else {
			UnitTable.slotValues[8]++;
		}
	}

	/**
	 * Clears the progress kept for a quest in UnitTable.slotValues or the quest clock, so a
	 * retaken quest starts from zero.
	 */
	public void resetCounter(int idx) {
		if (idx == 21) {
			UnitTable.slotValues[0] = 0;
			UnitTable.slotValues[1] = 0;
		} else if (idx == 26) {
			UnitTable.slotValues[2] = 0;
		} else if (idx == 28 || idx == 29) {
			UnitTable.pendingIndex = 0;
		} else if (idx == 39) {
			UnitTable.slotValues[3] = 0;
			UnitTable.slotValues[4] = 0;
		}
	}

	/**
	 * Counts a defeated sprite toward active hunting quests: quest 21 needs 10 type 11 and 5 type
	 * 13, 26 needs 20 type 17, 39 needs 10 type 27 and 10 type 130; 19 and 41 finish with a single
	 * kill.
	 */
	public void updateQuestProgress(int q) {
		if (UnitTable.units[19].status == 2 && world.sprites[q].type == 20) {
			UnitTable.units[19].status = 3;
		}
		if (UnitTable.units[21].status == 2) {
			if (world.sprites[q].type == 11) {
				if (UnitTable.slotValues[0] < 10) {
					UnitTable.slotValues[0]++;
				}
			} else if (world.sprites[q].type == 13 && UnitTable.slotValues[1] < 5) {
				UnitTable.slotValues[1]++;
			}
			if (UnitTable.slotValues[0] == 10 && UnitTable.slotValues[1] == 5) {
				UnitTable.units[21].status = 3;
				enqueueMessage(GameStrings.questTitles[21] + "(" + "Finished" + ")");
			}
		}
		if (UnitTable.units[26].status == 2 && world.sprites[q].type == 17
				&& UnitTable.slotValues[2] < 20) {
			UnitTable.slotValues[2]++;
			if (UnitTable.slotValues[2] == 20) {
				UnitTable.units[26].status = 3;
				enqueueMessage(GameStrings.questTitles[26] + "(" + "Finished" + ")");
			}
		}
		if (UnitTable.units[39].status == 2) {
			if (world.sprites[q].type == 27) {
				if (UnitTable.slotValues[3] < 10) {
					UnitTable.slotValues[3]++;
				}
			} else if (world.sprites[q].type == 130 && UnitTable.slotValues[4] < 10) {
				UnitTable.slotValues[4]++;
			}
			if (UnitTable.slotValues[3] == 10 && UnitTable.slotValues[4] == 10) {
				UnitTable.units[39].status = 3;
				enqueueMessage(GameStrings.questTitles[39] + "(" + "Finished" + ")");
			}
		}
		if (UnitTable.units[41].status == 2 && world.sprites[q].type == 23) {
			UnitTable.units[41].status = 3;
			enqueueMessage(GameStrings.questTitles[41] + "(" + "Finished" + ")");
		}
	}

	/**
	 * Sets each character's marker from its quest requirements: pendingCount 0 for full, 1 for
	 * partial and -1 for none; renderScene draws the first two as different icons.
	 */
	public void refreshPartyStatus() {
		for (int i = 0; i < world.spriteCount; i++) {
			if (world.sprites[i].kind == 2) {
				if (BuildingData.hasFullRequirement(mode, world.sprites[i].variant)) {
					world.sprites[i].pendingCount = 0;
				} else if (BuildingData.hasPartialRequirement((int) mode, (int) world.sprites[i].variant)) {
					world.sprites[i].pendingCount = 1;
				} else {
					world.sprites[i].pendingCount = -1;
				}
			}
		}
	}

	/**
	 * Drops timed quest 28 or 29 if it is still active, with message 21; only one of the two is
	 * handled per call.
	 */
	public void checkQuestReset() {
		if (UnitTable.units[28].status == 3) {
			abandonQuest(28);
			enqueueMessage(GameStrings.messages[21]);
		} else if (UnitTable.units[29].status == 3) {
			abandonQuest(29);
			enqueueMessage(GameStrings.messages[21]);
		}
	}

	/**
	 * Draws the map layers, the visible sprites with their overlays and markers, the effects and
	 * the foreground layers, all offset by the camera, the centring scroll and the shake.
	 */
	public void renderScene(Graphics g) {
		g.setClip(0, 0, 176, 220);
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);

		// These maps flash an extra layer on frames where frameCounter % 4 is 1 to 3 and below
		// world.animFrames.
		if (mode >= 13 && mode <= 19 || mode == 1 || mode == 3) {
			// animated background layers
			world.renderLayer(g, 0, scrollX + world.camera.viewX + shakeOffset,
					scrollY + world.camera.viewY);
			if (app.frameCounter % 4 > 0) {
				if (app.frameCounter % 4 < world.animFrames) {
					world.renderLayer(g, app.frameCounter % 4, scrollX + world.camera.viewX + shakeOffset,
							scrollY + world.camera.viewY);
				}
			}
		} else {
			world.renderLayer(g, 0, scrollX + world.camera.viewX + shakeOffset,
					scrollY + world.camera.viewY);
		}
		// Painting runs from the end of the sorted list, so lower layers and smaller y are drawn
		// first and sprites lower on the screen cover those above.
		for (int i = visibleCount - 1; i >= 0; i--) {
			int sIdx = visibleSprites[i];
			world.sprites[sIdx].paint(g, scrollX + world.camera.viewX + shakeOffset,
					scrollY + world.camera.viewY + (shakeOffset >> 1));
			if (world.sprites[sIdx].kind == 0) {
				// During the attack boost the hero shows an icon and the seconds left,
				// doubleAttackTimer / 10.
				if (PartyData.doubleAttackTimer > 0) {
					g.setClip(world.sprites[sIdx].posX - scrollX - world.camera.viewX - 24,
							world.sprites[sIdx].posY - scrollY - world.camera.viewY, 38, 10);
					g.drawImage(app.hpmpImage, world.sprites[sIdx].posX - scrollX - world.camera.viewX - 24 - 137,
							world.sprites[sIdx].posY - scrollY - world.camera.viewY - app.frameCounter % 2 * 10,
							Graphics.TOP | Graphics.LEFT);
					GfxUtil.drawNumber(g, PartyData.doubleAttackTimer / 10,
							world.sprites[sIdx].posX - scrollX - world.camera.viewX + 16,
							world.sprites[sIdx].posY - scrollY - world.camera.viewY, 1);
				}
				// Below a quarter of max hp the warning text blinks, shown 5 frames out of 10.
				if (world.sprites[sIdx].remaining < world.sprites[sIdx].maxRemaining >> 2) {
					if (app.frameCounter % 10 < 5) {
						g.setClip(0, 0, 176, 220);
						g.setFont(GameCanvas.largeFont);
						g.setColor(0xffff00);
						g.drawString(GameStrings.messages[9], world.sprites[sIdx].posX - scrollX - world.camera.viewX,
								world.sprites[sIdx].posY - scrollY - world.camera.viewY - world.sprites[sIdx].velocityX,
								Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
			}
			if (world.sprites[sIdx].kind == 1
					&& world.sprites[sIdx].remaining > 0
					&& world.sprites[sIdx].state != 0 && activeState == WORLD) {
				// enemy health bar
				g.setClip(0, 0, 176, 220);
				g.setColor(0xff0000);
				// The bar is up to 32 pixels: 50 of 200 hp gives (50 << 5) / 200 = 8, and at least
				// 2 pixels are drawn.
				g.fillRect(world.sprites[sIdx].posX - scrollX - world.camera.viewX - 16,
						world.sprites[sIdx].posY - scrollY - world.camera.viewY - world.sprites[sIdx].velocityX - 5,
						Math.max(2, (world.sprites[sIdx].remaining << 5) / world.sprites[sIdx].maxRemaining),
						3);
				g.setColor(0);
				g.drawRect(world.sprites[sIdx].posX - scrollX - world.camera.viewX - 17,
						world.sprites[sIdx].posY - scrollY - world.camera.viewY - world.sprites[sIdx].velocityX - 6,
						33, 4);
				if (world.sprites[sIdx].type != 20
						&& world.sprites[sIdx].type != 21
						&& world.sprites[sIdx].type != 23) {
					g.setClip(world.sprites[sIdx].posX - scrollX - world.camera.viewX - 16,
							world.sprites[sIdx].posY - scrollY - world.camera.viewY - world.sprites[sIdx].velocityX - 15,
							17, 9);
					g.drawImage(app.hpmpImage, world.sprites[sIdx].posX - scrollX - world.camera.viewX - 16 - 175,
							world.sprites[sIdx].posY - scrollY - world.camera.viewY - world.sprites[sIdx].velocityX - 15 - 11,
							Graphics.TOP | Graphics.LEFT);
					GfxUtil.drawNumber(g, world.sprites[sIdx].speedScale,
							world.sprites[sIdx].posX - scrollX - world.camera.viewX + 1,
							world.sprites[sIdx].posY - scrollY - world.camera.viewY - world.sprites[sIdx].velocityX - 15, 2);
				}
				// kill counter of the running hunting quests
				iconIndex = -1;
				if (UnitTable.units[21].status == 2) {
					if (world.sprites[sIdx].type == 11 && UnitTable.slotValues[0] < 10) {
						iconIndex = 0;
					}
					if (world.sprites[sIdx].type == 13 && UnitTable.slotValues[1] < 5) {
						iconIndex = 1;
					}
				}
				if (UnitTable.units[26].status == 2 && world.sprites[sIdx].type == 17
						&& UnitTable.slotValues[2] < 20) {
					iconIndex = 2;
				}
				if (UnitTable.units[39].status == 2) {
					if (world.sprites[sIdx].type == 27 && UnitTable.slotValues[3] < 10) {
						iconIndex = 3;
					}
					if (world.sprites[sIdx].type == 130 && UnitTable.slotValues[4] < 10) {
						iconIndex = 4;
					}
				}
				if (iconIndex > -1) {
					GfxUtil.drawNumber(g, UnitTable.slotValues[iconIndex],
							world.sprites[sIdx].posX - scrollX - world.camera.viewX - 20,
							world.sprites[sIdx].posY - scrollY - world.camera.viewY, 2);
					GfxUtil.drawDigit(g, world.sprites[sIdx].posX - scrollX - world.camera.viewX - 4,
							world.sprites[sIdx].posY - scrollY - world.camera.viewY);
					switch (iconIndex) {
					case 0:
						GfxUtil.drawNumber(g, 10, world.sprites[sIdx].posX - scrollX - world.camera.viewX + 4,
								world.sprites[sIdx].posY - scrollY - world.camera.viewY, 2);
						break;
					case 1:
						GfxUtil.drawNumber(g, 5, world.sprites[sIdx].posX - scrollX - world.camera.viewX + 4,
								world.sprites[sIdx].posY - scrollY - world.camera.viewY, 2);
						break;
					case 2:
						GfxUtil.drawNumber(g, 20, world.sprites[sIdx].posX - scrollX - world.camera.viewX + 4,
								world.sprites[sIdx].posY - scrollY - world.camera.viewY, 2);
						break;
					case 3:
						GfxUtil.drawNumber(g, 10, world.sprites[sIdx].posX - scrollX - world.camera.viewX + 4,
								world.sprites[sIdx].posY - scrollY - world.camera.viewY, 2);
						break;
					case 4:
						GfxUtil.drawNumber(g, 10, world.sprites[sIdx].posX - scrollX - world.camera.viewX + 4,
								world.sprites[sIdx].posY - scrollY - world.camera.viewY, 2);
						break;
					default:
						break;
					}
				}
			}

			// quest marker above characters
			if (activeState == WORLD && world.sprites[sIdx].kind == 2
					&& world.sprites[sIdx].state != 0) {
				// Both markers use the same 16 pixel clip; the second draws the image 16 pixels
				// further left to show the next cell.
				if (world.sprites[sIdx].pendingCount == 0) {
					g.setClip(world.sprites[sIdx].posX - scrollX - world.camera.viewX - 8,
							world.sprites[sIdx].posY - scrollY - world.camera.viewY - world.sprites[sIdx].velocityX - 16,
							16, 16);
					g.drawImage(app.taskLabelImage, world.sprites[sIdx].posX - scrollX - world.camera.viewX - 8,
							world.sprites[sIdx].posY - scrollY - world.camera.viewY - world.sprites[sIdx].velocityX - 16,
							Graphics.TOP | Graphics.LEFT);
				} else if (world.sprites[sIdx].pendingCount == 1) {
					g.setClip(world.sprites[sIdx].posX - scrollX - world.camera.viewX - 8,
							world.sprites[sIdx].posY - scrollY - world.camera.viewY - world.sprites[sIdx].velocityX - 16,
							16, 16);
					g.drawImage(app.taskLabelImage, world.sprites[sIdx].posX - scrollX - world.camera.viewX - 24,
							world.sprites[sIdx].posY - scrollY - world.camera.viewY - world.sprites[sIdx].velocityX - 16,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// Up to 5 floating effects are drawn after the sprites so they stay on top.
		for (int fxIdx = 0; fxIdx < 5; fxIdx++) {
			if (world.effects[fxIdx].active != 0) {
				world.effects[fxIdx].render(g, scrollX + world.camera.viewX, scrollY + world.camera.viewY);
			}
		}
		// Maps 23 to 55 draw layers 1 onward over the sprites as a foreground.
		if (mode > 22 && mode < 56) {
			for (int i = 1; i < world.animFrames; i++) {
				world.renderLayer(g, i, scrollX + world.camera.viewX + shakeOffset,
						scrollY + world.camera.viewY);
			}
		}

		// hide the strip uncovered by the screen shake at the map edges
		if (shakeOffset != 0) {
			// Shake can reveal a strip past the map edge at either end of the camera range; it is
			// painted black.
			if (world.camera.viewX == 0 && shakeOffset < 0) {
				g.setColor(0);
				g.setClip(0, 0, -shakeOffset, 220);
				g.fillRect(0, 0, -shakeOffset, 220);
			} else if (world.camera.viewX == (world.mapCols << world.shiftX) - 176 && shakeOffset > 0) {
				g.setColor(0);
				g.setClip(176 - shakeOffset, 0, shakeOffset, 220);
				g.fillRect(176 - shakeOffset, 0, shakeOffset, 220);
			}
		}
	}

	/**
	 * Draws hp and mp of the current hero, level and experience bar, the unlocked skills with the
	 * selected one marked, and the shortcut item with its count.
	 */
	public void renderHud(Graphics g) {
		g.setClip(margin, margin, 17, 20);
		g.drawImage(app.hpmpImage, margin, margin, Graphics.TOP | Graphics.LEFT);
		GfxUtil.drawNumber(g, Math.max(0, PartyData.hp[PartyData.currentHero]), margin + 19, margin, 3);
		GfxUtil.drawDigit(g, margin + 19 + 24, margin);
		GfxUtil.drawNumber(g, PartyData.maxHp[PartyData.currentHero], margin + 19 + 32, margin, 3);
		GfxUtil.drawNumber(g, Math.max(0, PartyData.mp[PartyData.currentHero]), margin + 19, margin + 11, 3);
		GfxUtil.drawDigit(g, margin + 19 + 24, margin + 11);
		GfxUtil.drawNumber(g, PartyData.maxMp[PartyData.currentHero], margin + 19 + 32, margin + 11, 3);

		// level and experience bar
		g.setClip(176 - margin - 52, margin, 17, 9);
		g.drawImage(app.hpmpImage, 176 - margin - 52 - 175, margin - 11, Graphics.TOP | Graphics.LEFT);
		GfxUtil.drawNumber(g, PartyData.levels[PartyData.currentHero], 176 - margin - 52 + 17, margin, 2);
		g.setClip(176 - margin - 52, margin + 11, 52, 6);
		g.setColor(0);
		g.fillRect(176 - margin - 52, margin + 11, 52, 6);
		g.setColor(0xffff00);
		// Example: expToNext at half of cube(level) gives 50 - 25 = 25 of the 50 pixels.
		int obol = 50 - PartyData.expToNext[PartyData.currentHero] * 50
				/ PartyData.cube((int) PartyData.levels[PartyData.currentHero]);
		g.fillRect(176 - margin - 52, margin + 11, obol, 6);
		g.setColor(0xb07040);
		g.drawRect(176 - margin - 52, margin + 11, 51, 5);

		if (PartyData.selectedSkill[PartyData.currentHero] > -1) {
			// unlocked skills with the selected one highlighted
			gaugeX = 176 - margin - 20 * Math.min(3, (PartyData.levels[PartyData.currentHero] + 5) / 10);
			// Each skill cell is 20 pixels, so with 3 skills the strip starts 60 pixels left of
			// the margin.
			g.setClip(gaugeX, 220 - margin - 20, 176 - margin - gaugeX, 20);
			if (PartyData.currentHero == 0) {
				g.drawImage(app.hpmpImage, gaugeX - 17, 220 - margin - 20, Graphics.TOP | Graphics.LEFT);
			} else if (PartyData.currentHero == 1) {
				g.drawImage(app.hpmpImage, gaugeX - 77, 220 - margin - 20, Graphics.TOP | Graphics.LEFT);
			}
			GfxUtil.drawStripes(g, gaugeX + PartyData.selectedSkill[PartyData.currentHero] * 20,
					220 - margin - 20, 20, 20);
		}
		// The box is sized to the item name and count text.
		if (PartyData.shortcutSlot > -1) {
			GfxUtil.drawFrame(g, GameCanvas.heroSpriteIndex, margin, 220 - margin - 20,
					GameCanvas.smallFont.stringWidth(GameStrings.itemNames[PartyData.recent[PartyData.shortcutSlot]]
							+ "[" + PartyData.recentCounts[PartyData.shortcutSlot] + "]") + 4,
					20);
			g.setColor(0xf8b850);
			g.drawString(GameStrings.itemNames[PartyData.recent[PartyData.shortcutSlot]]
					+ "[" + PartyData.recentCounts[PartyData.shortcutSlot] + "]",
					margin + 2, 220 - margin - 18, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Shows the front message and counts its time; when it ends, the queue shifts forward and the
	 * next message gets its 15 frames.
	 */
	public void renderMessage(Graphics g) {
		if (bannerTimer != 0) {
			bannerTimer = 0;
		}
		// The countdown runs in the draw call, so message time depends on how often renderWorld or
		// renderSelectMenu are called.
		messageTimer--;
		GfxUtil.drawCenteredText(g, messageQueue[0], GameCanvas.smallFont);
		if (messageTimer == 0) {
			for (int i = 0; i < 5; i++) {
				if (i < 4) {
					messageQueue[i] = messageQueue[i + 1];
				} else {
					messageQueue[i] = null;
				}
			}
			if (messageQueue[0] != null) {
				messageTimer = 15;
			}
		}
	}

	/**
	 * Draws the quest countdown as minutes and seconds on a box whose colour depends on time =
	 * pendingIndex / clockDivisor.
	 */
	public void renderClock(Graphics g) {
		int time = UnitTable.pendingIndex / clockDivisor;
		// color shifts from green through yellow to red as time runs out
		if (time > 16) {
			g.setColor((32 - time << 20) + 0x0fff00);
		} else if (time == 16) {
			g.setColor(0xffff00);
		} else {
			g.setColor((time << 12) + 0xff0000);
		}
		g.setClip(0, 0, 176, 220);
		g.fillRect(margin, margin + 22, 44, 13);
		g.setColor(0);
		g.drawRect(margin, margin + 22, 44, 13);
		// Digits come from pendingIndex * 62: 1935 gives 119970, so 119970 / 60000 = 1 and 119970
		// / 1000 % 60 = 59, shown as 1:59.
		GfxUtil.drawNumber(g, UnitTable.pendingIndex * 62 / 60000, margin + 2, margin + 24, 2);
		g.setClip(margin + 18, margin + 24, 8, 9);
		g.drawImage(app.numberSmallImage, margin + 18 - 96, margin + 24, Graphics.TOP | Graphics.LEFT);
		GfxUtil.drawNumber(g, UnitTable.pendingIndex * 62 / 1000 % 60, margin + 26, margin + 24, 2);
	}

	/**
	 * Starts the first idle of 5 floating effects; when all are busy the effect is dropped.
	 */
	public void addEffect(int length, int randomOffset, int interval, int type) {
		for (int i = 0; i < 5; i++) {
			if (world.effects[i].active == 0) {
				world.effects[i].start(length, randomOffset, interval, type);
				break;
			}
		}
	}

	/**
	 * attackerType is not read; every hit plays effect 110.
	 */
	public void playHitAnim(int targetIndex, int attackerType) {
		world.sprites[targetIndex].startEffect((short) 110);
	}

	/**
	 * Adds a message unless the same String object is already queued; the first one starts its
	 * 15-frame timer, and with 5 queued the new one is dropped.
	 */
	public void enqueueMessage(String message) {
		for (int i = 0; i < 5; i++) {
			if (messageQueue[i] == message) {
				return;
			}
			if (messageQueue[i] == null) {
				messageQueue[i] = message;
				if (i == 0) {
					messageTimer = 15;
				}
				return;
			}
		}
	}

	/**
	 * Removes every queued copy of the message, shifting later ones forward; the timer restarts
	 * when the front one was removed and stops when the queue empties.
	 */
	public void removeMessage(String message) {
		for (int i = 0; i < 5; i++) {
			if (messageQueue[i] == message) {
				for (int j = i; j < 4; j++) {
					messageQueue[j] = messageQueue[j + 1];
				}
				messageQueue[4] = null;
				if (messageQueue[0] == null) {
					messageTimer = 0;
				} else if (i == 0) {
					messageTimer = 15;
				}
			}
		}
	}

	/**
	 * Plays effect effectIndex on the target sprite; 110 is used for hits and 111 for defeats.
	 */
	public void spawnEffectSprite(short effectIndex, int targetIndex) {
		world.sprites[targetIndex].startEffect(effectIndex);
	}

	/**
	 * Spawns a projectile of sprite data num from sprite i at (x, y) facing stateOffset, copying
	 * i's range, speedScale and hit stats, and returns the slot used.
	 */
	public int spawnSprite(int i, int num, int x, int y, int stateOffset) {
		// first free slot after the map sprites
		int j = world.spriteCount;
		// Spawned sprites use the 20 slots after the map sprites; when the first 19 are busy the
		// last one is taken whatever its state.
		while (world.sprites[j].state > 0) {
			j++;
			if (j == world.spriteCount + 20 - 1) {
				break;
			}
		}
		world.sprites[j].setType(BuildingData.getSpriteData(num));
		// Projectiles of kind 0 sprites get kind 5 and others kind 6, which zOrderRelation uses to
		// decide what they can hit.
		if (world.sprites[i].kind == 0) {
			world.sprites[j].kind = 5;
		} else {
			world.sprites[j].kind = 6;
		}
		world.sprites[j].posX = x;
		world.sprites[j].posY = y;
		world.sprites[j].stateOffset = (byte) stateOffset;
		world.sprites[j].reach = world.sprites[i].reach;
		world.sprites[j].jumpFrames = 10;
		if (world.sprites[i].type == 1) {
			world.sprites[j].visible = 12;
		} else {
			world.sprites[j].visible = 22;
		}
		world.sprites[j].speedScale = world.sprites[i].speedScale;
		if (world.sprites[i].type == 21) {
			world.sprites[j].attack = (short) (world.sprites[i].attack + BuildingData.getBonusValue2(7));
		} else {
			world.sprites[j].attack = world.sprites[i].attack;
		}
		world.sprites[j].hitRate = world.sprites[i].hitRate;
		world.sprites[j].critRate = world.sprites[i].critRate;
		setSpriteState(j, (byte) 4);
		world.sprites[j].link = -1;
		return j;
	}

	/**
	 * Updates animations of visible sprites and effects; hit windows, pause and hold timers only
	 * count down in WORLD, so dialogs and cutscenes freeze them.
	 */
	public void updateEffects() {
		for (int i = visibleCount - 1; i >= 0; i--) {
			int j = visibleSprites[i];
			world.sprites[j].update();
			// A sprite leaving state 8 when chainCount reaches 0 goes back to standing.
			if (activeState == WORLD) {
				if (world.sprites[j].fireDelay > 0) {
					world.sprites[j].fireDelay--;
				}
				if (world.sprites[j].pause > 0) {
					world.sprites[j].pause--;
				}
				if (world.sprites[j].chainCount > 0) {
					world.sprites[j].chainCount--;
					if (world.sprites[j].chainCount == 0) {
						setSpriteState(j, (byte) 3);
					}
				}
			}
		}
		for (int fxIdx = 4; fxIdx >= 0; fxIdx--) {
			if (world.effects[fxIdx].active != 0) {
				world.effects[fxIdx].update();
			}
		}
	}

	/**
	 * Lists every sprite within half a screen of the view, 88 pixels across and 110 up and down,
	 * then orders it for painting and updates.
	 */
	public void collectVisibleSprites() {
		visibleCount = 0;
		for (int i = world.spriteCount + 20 - 1; i >= 0; i--) {
			if (world.sprites[i].posX >= world.camera.viewX - 88
					&& world.sprites[i].posX <= world.camera.viewX + 176 + 88
					&& world.sprites[i].posY >= world.camera.viewY - 110
					&& world.sprites[i].posY <= world.camera.viewY + 220 + 110) {
				visibleSprites[visibleCount++] = i;
			}
		}
		// sort by layer, then by y, for painting order
		for (int j1 = visibleCount - 1; j1 > 0; j1--) {
			for (int k1 = j1 - 1; k1 >= 0; k1--) {
				// Each pair is swapped when the later entry has a higher layer or the same layer
				// and larger y, so the front of the list ends up with the highest layer and lowest
				// position.
				if (world.sprites[visibleSprites[j1]].layer > world.sprites[visibleSprites[k1]].layer
						|| world.sprites[visibleSprites[j1]].layer == world.sprites[visibleSprites[k1]].layer
						&& world.sprites[visibleSprites[j1]].posY > world.sprites[visibleSprites[k1]].posY) {
					int k = visibleSprites[j1];
					visibleSprites[j1] = visibleSprites[k1];
					visibleSprites[k1] = k;
				}
			}
		}
	}

	/**
	 * Returns 1 when the sprite of kind typeA should be passed first to resolveEncounter, -1 when
	 * typeB should, and 0 when the two kinds do not interact; kind 0 sprites always go first.
	 */
	public byte zOrderRelation(short typeA, short typeB) {
		if (typeA == 0) {
			if (typeB == 1 || typeB == 2 || typeB == 3 || typeB == 4
					|| typeB == 6 || typeB == 9) {
				return 1;
			}
		} else if (typeA == 1) {
			if (typeB == 0) {
				return -1;
			}
			if (typeB == 4 || typeB == 5) {
				return 1;
			}
		} else if (typeA == 2) {
			if (typeB == 4) {
				return 1;
			}
			if (typeB == 0) {
				return -1;
			}
		} else if (typeA == 3) {
			if (typeB == 0) {
				return -1;
			}
		} else if (typeA == 4) {
			if (typeB == 0 || typeB == 1 || typeB == 2) {
				return -1;
			}
			if (typeB == 6 || typeB == 5) {
				return 1;
			}
		} else if (typeA == 5) {
			if (typeB == 4 || typeB == 1) {
				return -1;
			}
		} else if (typeA == 6) {
			if (typeB == 4 || typeB == 0) {
				return -1;
			}
		} else if (typeA == 9 && typeB == 0) {
			return -1;
		}
		return 0;
	}

	/**
	 * Writes progress to GameCanvas.saveBytes from index 3: map, 57 unit statuses, 9 counters,
	 * party flags, gold, 16 inventory slots, 5 quest slots and 27 bytes per hero, then stores the
	 * array in record 1.
	 */
	public static void saveGame() {
		int saveIdx = 3;
		// Map ids of 56 and above are saved as map 1.
		if (mode < 56) {
			GameCanvas.saveBytes[saveIdx++] = mode;
		} else {
			GameCanvas.saveBytes[saveIdx++] = 1;
		}
		// Statuses fill indices 4 to 60 and the counters 61 to 69, so hero data starts at 70 where
		// loadGame begins.
		for (int i = 0; i < 57; i++) {
			GameCanvas.saveBytes[saveIdx++] = UnitTable.units[i].status;
		}
		for (int i = 0; i < 9; i++) {
			GameCanvas.saveBytes[saveIdx++] = UnitTable.slotValues[i];
		}
		GameCanvas.saveBytes[saveIdx++] = PartyData.currentHero;
		// Flags are stored inverted, 0 meaning set, to match loadGame.
		if (PartyData.unlockedFlag) {
			GameCanvas.saveBytes[saveIdx++] = 0;
		} else {
			GameCanvas.saveBytes[saveIdx++] = 1;
		}
		if (PartyData.fastMode) {
			GameCanvas.saveBytes[saveIdx++] = 0;
		} else {
			GameCanvas.saveBytes[saveIdx++] = 1;
		}
		GameCanvas.saveBytes[saveIdx++] = PartyData.shortcutSlot;
		// Ints are stored high byte first in four bytes.
		GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.gold >>> 24 & 0xff);
		GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.gold >>> 16 & 0xff);
		GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.gold >>> 8 & 0xff);
		GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.gold & 0xff);
		for (int i = 0; i < 16; i++) {
			GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.recent[i] >>> 8 & 0xff);
			GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.recent[i] & 0xff);
			GameCanvas.saveBytes[saveIdx++] = PartyData.recentCounts[i];
		}
		for (int i = 0; i < 5; i++) {
			GameCanvas.saveBytes[saveIdx++] = (byte) PartyData.slots[i];
		}
		for (int i = 0; i < 2; i++) {
			GameCanvas.saveBytes[saveIdx++] = PartyData.levels[i];
			GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.expToNext[i] >>> 24 & 0xff);
			GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.expToNext[i] >>> 16 & 0xff);
			GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.expToNext[i] >>> 8 & 0xff);
			GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.expToNext[i] & 0xff);
			// The hero sprite's hp is copied into PartyData first so the saved value is current;
			// this runs in both loop passes.
			PartyData.hp[PartyData.currentHero] = PartyData.hero.remaining;
			GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.hp[i] >>> 24 & 0xff);
			GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.hp[i] >>> 16 & 0xff);
			GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.hp[i] >>> 8 & 0xff);
			GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.hp[i] & 0xff);
			GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.mp[i] >>> 24 & 0xff);
			GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.mp[i] >>> 16 & 0xff);
			GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.mp[i] >>> 8 & 0xff);
			GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.mp[i] & 0xff);
			GameCanvas.saveBytes[saveIdx++] = PartyData.countA[i];
			GameCanvas.saveBytes[saveIdx++] = PartyData.countB[i];
			GameCanvas.saveBytes[saveIdx++] = PartyData.countC[i];
			GameCanvas.saveBytes[saveIdx++] = PartyData.countD[i];
			for (int j = 0; j < 5; j++) {
				GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.history[i][j] >>> 8 & 0xff);
				GameCanvas.saveBytes[saveIdx++] = (byte) (PartyData.history[i][j] & 0xff);
			}
		}
		// Bytes 0 to 2 are not written here.
		GameCanvas.recordStore.save(1, GameCanvas.saveBytes);
	}

	/**
	 * Reads party and hero data back in the order saveGame wrote it; the map and unit statuses are
	 * read elsewhere.
	 */
	public static void loadGame() {
		// the hero state follows the map and quest bytes written by saveGame
		int saveIdx = 70;
		// 70 = 3 + 1 map byte + 57 statuses + 9 counters.
		PartyData.currentHero = GameCanvas.saveBytes[saveIdx++];
		if (GameCanvas.saveBytes[saveIdx++] == 0) {
			PartyData.unlockedFlag = true;
		} else {
			PartyData.unlockedFlag = false;
		}
		if (GameCanvas.saveBytes[saveIdx++] == 0) {
			PartyData.fastMode = true;
		} else {
			PartyData.fastMode = false;
		}
		PartyData.shortcutSlot = GameCanvas.saveBytes[saveIdx++];
		// Adding 256 and masking turns a signed byte into 0 to 255: -1 becomes 255 and 5 stays 5.
		PartyData.gold = ((GameCanvas.saveBytes[saveIdx++] + 256 & 0xff) << 24)
				+ ((GameCanvas.saveBytes[saveIdx++] + 256 & 0xff) << 16)
				+ ((GameCanvas.saveBytes[saveIdx++] + 256 & 0xff) << 8)
				+ (GameCanvas.saveBytes[saveIdx++] + 256 & 0xff);
		for (int i = 0; i < 16; i++) {
			// An empty slot of -1 is stored as two 0xff bytes and comes back as (short) 0xffff =
			// -1.
			PartyData.recent[i] = (short) (((GameCanvas.saveBytes[saveIdx++] + 256 & 0xff) << 8)
					+ (GameCanvas.saveBytes[saveIdx++] + 256 & 0xff));
			PartyData.recentCounts[i] = GameCanvas.saveBytes[saveIdx++];
		}
		// slotCount is rebuilt from the slots that hold a quest id.
		PartyData.slotCount = 0;
		for (int i = 0; i < 5; i++) {
			PartyData.slots[i] = GameCanvas.saveBytes[saveIdx++];
			if (PartyData.slots[i] > -1) {
				PartyData.slotCount++;
			}
		}
		for (int i = 0; i < 2; i++) {
			PartyData.levels[i] = GameCanvas.saveBytes[saveIdx++];
			// Skills start unlocked at level 5, where (level + 5) / 10 first reaches 1.
			if (PartyData.levels[i] >= 5) {
				PartyData.selectedSkill[i] = 0;
			} else {
				PartyData.selectedSkill[i] = -1;
			}
			PartyData.expToNext[i] = ((GameCanvas.saveBytes[saveIdx++] + 256 & 0xff) << 24)
					+ ((GameCanvas.saveBytes[saveIdx++] + 256 & 0xff) << 16)
					+ ((GameCanvas.saveBytes[saveIdx++] + 256 & 0xff) << 8)
					+ (GameCanvas.saveBytes[saveIdx++] + 256 & 0xff);
			PartyData.hp[i] = ((GameCanvas.saveBytes[saveIdx++] + 256 & 0xff) << 24)
					+ ((GameCanvas.saveBytes[saveIdx++] + 256 & 0xff) << 16)
					+ ((GameCanvas.saveBytes[saveIdx++] + 256 & 0xff) << 8)
					+ (GameCanvas.saveBytes[saveIdx++] + 256 & 0xff);
			PartyData.mp[i] = ((GameCanvas.saveBytes[saveIdx++] + 256 & 0xff) << 24)
					+ ((GameCanvas.saveBytes[saveIdx++] + 256 & 0xff) << 16)
					+ ((GameCanvas.saveBytes[saveIdx++] + 256 & 0xff) << 8)
					+ (GameCanvas.saveBytes[saveIdx++] + 256 & 0xff);
			PartyData.countA[i] = GameCanvas.saveBytes[saveIdx++];
			PartyData.countB[i] = GameCanvas.saveBytes[saveIdx++];
			PartyData.countC[i] = GameCanvas.saveBytes[saveIdx++];
			PartyData.countD[i] = GameCanvas.saveBytes[saveIdx++];
			for (int j = 0; j < 5; j++) {
				PartyData.history[i][j] = (short) (((GameCanvas.saveBytes[saveIdx++] + 256 & 0xff) << 8)
						+ (GameCanvas.saveBytes[saveIdx++] + 256 & 0xff));
			}
		}
	}
}
