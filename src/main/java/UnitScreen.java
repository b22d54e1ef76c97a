/*
 * Drives a multi-mode party menu on the MIDP Graphics API, covering a character summary, item
 * lists, skills, equipment slots, a shop, selling, a quest list, quest details and a
 * target/confirm dialog, with the active view chosen by the public mode field. setMode, or a key
 * handler that changes mode, calls updateLayout, which fetches the layout row for that mode,
 * resets or remaps the selection and fills the shared text panels. render draws the view for the
 * current mode, and dispatchKey sends each key action to that mode's handler. The handlers change
 * PartyData, BuildingData and the quest tables directly. update advances the scrolling help line
 * and the message timer once per tick.
 */
import javax.microedition.lcdui.Graphics;

public class UnitScreen {

    private GameCanvas game;
    private LayoutEngine layout;
    /**
     * Holds the result of layout.findRow for the current mode's tab id. Every cell query passes it
     * as the second argument, so it must be refreshed through updateLayout whenever mode changes.
     */
    private int rowHeight;
    /**
     * Cell index returned by the most recent findCell call. Methods read it through
     * cellWidth/cellHeight right after layoutCell or drawCell, so any findCell call in between
     * changes which cell they measure.
     */
    private int lineIndex;
    /**
     * Screen position of the cell most recently resolved by layoutCell. It is the layout cell
     * offset plus the 88,110 origin that render also passes to drawLayout.
     */
    private int originX;
    private int originY;
    private int pendingCount;

    /**
     * Indexed by mode from 0 to 8, so a new mode needs a new entry here and in
     * GameStrings.helpTexts.
     */
    private final short[] tabIds = {44, 46, 45, 104, 47, 90, 91, 105, 106};
    /**
     * Labels of the open option menu. Only the first optionCount entries are drawn, and
     * handleConfirmKey tells its two dialogs apart by comparing options[0] by reference.
     */
    private String[] options = new String[3];

    private final byte MODE_MAIN = 0;
    private final byte MODE_SELECT = 1;
    private final byte MODE_CONFIRM = 2;

    /**
     * 0 means the list has focus, 1 means an option menu is open, and 2 is the second Yes/No step
     * used only by the quest detail view.
     */
    private byte state;
    /**
     * X coordinate of the help line. update decreases it by 2 each tick, and render draws from it
     * inside the leftBound..rightBound clip.
     */
    private int scrollX;
    private int textY;
    private int leftBound;
    private int rightBound;
    private int textWidth;

    /**
     * message is shown by render while messageTimer is above zero. Handlers set the timer to 15,
     * and update counts it down once per call.
     */
    private String message;
    private int messageTimer;
    /**
     * Scratch string shared by the describe methods. Each one overwrites it before returning it,
     * so its value only holds until the next describe call.
     */
    private String buffer;

    /**
     * Rectangle of cell 59, computed in updateLayout, that clips GameCanvas.textPanel when it is
     * drawn.
     */
    private int clipX, clipY, clipWidth, clipHeight;
    /**
     * List position drawn in the current row of the three-row scrolling lists, recomputed on every
     * loop pass.
     */
    private int visibleIndex;
    private int optionCount;
    /**
     * Equipment slot index taken from getTileInfo(...)[5] when the target dialog opens, reused by
     * handleConfirmKey to preview that slot for each character.
     */
    private byte slot;
    /**
     * Index of the character whose data the menus show and change.
     */
    private byte player;

    private TextBox textBox;
    /**
     * Maps visible list positions to raw indices of the 16 PartyData.recent entries that are
     * occupied, and slotCount holds how many are valid.
     */
    private int[] slots;
    private int slotCount;

    public int mode;
    public int lastMode;
    /**
     * Its meaning depends on mode: a list position in most modes, an equipment slot in mode 3, and
     * a raw PartyData.recent index in mode 8.
     */
    public int selectedIndex;
    public int optionIndex;
    /**
     * Quest index shown by the quest detail view (mode 7), taken from PartyData.slots when the
     * quest list is confirmed.
     */
    public int selectedItem;

    /**
     * Builds a one-column layout from a single id and sizes the 16-entry slots array to match the
     * 16 PartyData.recent entries the list loops scan.
     */
    public UnitScreen(GameCanvas game) {
        this.game = game;
        short[] ids = new short[1];
        ids[0] = 126;
        layout = new LayoutEngine();
        layout.setColumns(1, ids);
        layout.build();
        textBox = new TextBox();
        textBox.setFont(GameCanvas.smallFont);
        slots = new int[16];
    }

    /**
     * Drops the layout and text box. Any later updateLayout, render or key call touches them and
     * would throw NullPointerException.
     */
    public void dispose() {
        layout = null;
        textBox = null;
    }

    /**
     * Prepares the current mode: finds its layout row, resets or remaps selectedIndex, measures
     * the help line, sets the text clip, and fills textPanel/textBox with the first description.
     * It ends with state 0, so any open menu is closed. Callers that want a different default
     * option must set optionIndex after calling it.
     */
    private void updateLayout() {
        rowHeight = layout.findRow(0, tabIds[mode]);
        // Coming from mode 8 back to mode 1, selectedIndex is kept because it still holds a raw
        // recent index that the mode 1 branch below converts back. Entering mode 8, the list
        // position is turned into that raw index. Example: slots = {0, 2, 3} and position 1
        // becomes raw index 2.
        if (mode != 8 && lastMode != 8) {
            selectedIndex = 0;
        } else if (mode == 8) {
            selectedIndex = slots[selectedIndex];
        }
        visibleIndex = 0;
        optionIndex = 0;
        // Width of the help string, used by update and render to tell when one copy has scrolled
        // out and the second copy should follow.
        textWidth = GameCanvas.smallFont.stringWidth(GameStrings.helpTexts[mode]);
        lineIndex = layout.findCell(0, rowHeight, 0, 49);
        leftBound = 88 + layout.cellX(0, rowHeight, 0, lineIndex);
        rightBound = leftBound + layout.cellWidth(0, rowHeight, 0, lineIndex);
        scrollX = 88;
        // The shift binds after the addition, so this is (cellHeight + fontHeight) / 2. With the
        // bottom-anchored draw in render that centres the text: a 16-pixel cell and a 12-pixel
        // font put the text bottom 14 pixels below the cell top, leaving 2 pixels above.
        textY = 110 + layout.cellY(0, rowHeight, 0, lineIndex)
                + (layout.cellHeight(0, rowHeight, 0, lineIndex) + GameCanvas.smallFont.getHeight() >> 1);
        // Resolves cell 59 so that originX/originY become the text panel clip origin used just
        // below.
        layoutCell(59);
        if (lineIndex > -1) {
            clipX = originX;
            clipY = originY;
            clipWidth = layout.cellWidth(0, rowHeight, 0, lineIndex);
            clipHeight = layout.cellHeight(0, rowHeight, 0, lineIndex);
            GameCanvas.textPanel.setSize(clipWidth, clipHeight);
            GameCanvas.textPanel.setFont(GameCanvas.smallFont);
            if (mode != 1 && mode != 5) {
                if (mode == 2) {
                    // Skills start at level 5. Below that the skill list is replaced by textBox
                    // with a fixed message in cell 84, and the panel is blanked.
                    if (PartyData.levels[player] >= 5) {
                        GameCanvas.textPanel.setText(GameStrings.skillDescriptions[PartyData.skills[player][PartyData.selectedSkill[player]]]);
                    } else {
                        lineIndex = layout.findCell(0, rowHeight, 0, 84);
                        textBox.setSize(layout.cellWidth(0, rowHeight, 0, lineIndex),
                                layout.cellHeight(0, rowHeight, 0, lineIndex));
                        textBox.setText(GameStrings.messages[28]);
                        GameCanvas.textPanel.setText(" ");
                    }
                } else if (mode == 3) {
                    GameCanvas.textPanel.setText(describeSlot(player, selectedIndex));
                } else if (mode == 4) {
                    GameCanvas.textPanel.setText(describeCard(BuildingData.neighborTable[GameScreen.shopId][selectedIndex]));
                } else if (mode == 6) {
                    if (PartyData.slotCount > 0) {
                        GameCanvas.textPanel.setText(describeItem(PartyData.slots[selectedIndex]));
                    }
                } else if (mode == 7) {
                    lineIndex = layout.findCell(0, rowHeight, 0, 50);
                    textBox.setSize(layout.cellWidth(0, rowHeight, 0, lineIndex),
                            layout.cellHeight(0, rowHeight, 0, lineIndex));
                    textBox.setText(GameStrings.questDescriptions[selectedItem]);
                    if (UnitTable.units[selectedItem].tier == 2 || UnitTable.units[selectedItem].tier == 3) {
                        GameCanvas.textPanel.setText(describeCard(UnitTable.units[selectedItem].itemIds[selectedIndex]));
                    }
                } else if (mode == 8) {
                    lineIndex = layout.findCell(0, rowHeight, 0, 50);
                    textBox.setSize(layout.cellWidth(0, rowHeight, 0, lineIndex),
                            layout.cellHeight(0, rowHeight, 0, lineIndex));
                    // Reference comparison: options[0] is the same object as characterNames[0]
                    // only when handleKey opened the target-pick dialog, not the Yes/No one.
                    if (options[0] == GameStrings.characterNames[0]) {
                        // Preselects the character already shown on the screen.
                        optionIndex = player;
                        // Item ids below 46 preview an equipment slot, 46 to 48 describeCost, 49
                        // to 51 describeBonus, and 52 and up describeField with field index id -
                        // 52.
                        if (PartyData.recent[selectedIndex] < 46) {
                            slot = (byte) BuildingData.getTileInfo(PartyData.recent[selectedIndex])[5];
                            textBox.setText(describeSlot((byte) optionIndex, slot));
                        } else if (PartyData.recent[selectedIndex] < 52) {
                            if (PartyData.recent[selectedIndex] < 49) {
                                textBox.setText(describeCost(optionIndex));
                            } else {
                                textBox.setText(describeBonus(optionIndex));
                            }
                        } else {
                            textBox.setText(describeField(optionIndex, (byte) (PartyData.recent[selectedIndex] - 52)));
                        }
                    } else {
                        textBox.setText(GameStrings.hintTexts[17]);
                    }
                    GameCanvas.textPanel.setText(describeCard(PartyData.recent[selectedIndex]));
                }
            } else {
                // collect the indices of occupied inventory slots
                slotCount = 0;
                int row = 0;
                for (int i = 0; i < 16; i++) {
                    if (PartyData.recent[i] > -1) {
                        if (i < selectedIndex) row++;
                        slots[slotCount++] = i;
                    }
                }
                // Clamps to the list. When the list is empty, slotCount - 1 is -1 and the result
                // is 0.
                selectedIndex = Math.max(0, Math.min(row, slotCount - 1));
                GameCanvas.textPanel.setText(describeCard(PartyData.recent[slots[selectedIndex]]));
            }
        }
        // Every mode change therefore closes any open option menu.
        state = 0;
    }

    public void onIdle() {
    }

    /**
     * Builds the slot name, then either the last itemNames entry when nothing is equipped (history
     * value -1), or the equipped item name followed by each of its four tile-info stats that is
     * non-zero.
     */
    private String describeSlot(byte playerIdx, int slotIdx) {
        buffer = new StringBuffer().append(GameStrings.equipSlotNames[slotIdx]).append("/n").toString();
        if (PartyData.history[playerIdx][slotIdx] == -1) {
            return new StringBuffer().append(buffer).append(GameStrings.itemNames[GameStrings.itemNames.length - 1]).append("/n ").toString();
        }
        buffer = new StringBuffer().append(buffer).append(GameStrings.itemNames[PartyData.history[playerIdx][slotIdx]]).append("/n").toString();
        int[] info = BuildingData.getTileInfo(PartyData.history[playerIdx][slotIdx]);
        for (int i = 0; i < 4; i++) {
            if (info[i] != 0) {
                buffer = new StringBuffer().append(buffer).append(GameStrings.combatStatNames[i]).append(" ").append(info[i]).append("  ").toString();
            }
        }
        return buffer;
    }

    /**
     * Quest ids 21, 26 and 39 show progress counters from UnitTable.slotValues against fixed
     * totals, for example 3 of 10. Every other id shows its quest description.
     */
    private String describeItem(int itemIdx) {
        if (itemIdx == 21) {
            return new StringBuffer().append(GameStrings.monsterNames[0]).append("    ").append(UnitTable.slotValues[0]).append("/10/n")
                    .append(GameStrings.monsterNames[1]).append("    ").append(UnitTable.slotValues[1]).append("/5").toString();
        } else if (itemIdx == 26) {
            return new StringBuffer().append(GameStrings.monsterNames[2]).append("    ").append(UnitTable.slotValues[2]).append("/20").toString();
        } else if (itemIdx == 39) {
            return new StringBuffer().append(GameStrings.monsterNames[3]).append("    ").append(UnitTable.slotValues[3]).append("/10/n")
                    .append(GameStrings.monsterNames[4]).append("    ").append(UnitTable.slotValues[4]).append("/10").toString();
        }
        return GameStrings.questDescriptions[itemIdx];
    }

    /**
     * Character name plus the statusLabels[11] line with hp/maxHp. It previews items 46 to 48 in
     * the target dialog.
     */
    private String describeCost(int playerIdx) {
        return new StringBuffer().append(GameStrings.characterNames[playerIdx]).append("/n")
                .append(GameStrings.statusLabels[11]).append(PartyData.hp[playerIdx]).append("/").append(PartyData.maxHp[playerIdx]).toString();
    }

    /**
     * Same as describeCost but with the statusLabels[12] line and mp/maxMp, for items 49 to 51.
     */
    private String describeBonus(int playerIdx) {
        return new StringBuffer().append(GameStrings.characterNames[playerIdx]).append("/n")
                .append(GameStrings.statusLabels[12]).append(PartyData.mp[playerIdx]).append("/").append(PartyData.maxMp[playerIdx]).toString();
    }

    /**
     * fieldIdx comes from item id minus 52, so ids 52 to 55 map to costA, costC, costD and costB
     * in that order. Each branch shows the value and value + 1 with the derived prices at both
     * levels, or messages[26] once the value is 99.
     */
    private String describeField(int playerIdx, int fieldIdx) {
        buffer = new StringBuffer().append(GameStrings.characterNames[playerIdx]).append("     ").toString();
        if (fieldIdx == 0) {
            if (PartyData.costA[playerIdx] == 99) {
                buffer = new StringBuffer().append(buffer).append("/n").append(GameStrings.messages[26]).toString();
            } else {
                buffer = new StringBuffer().append(buffer).append(GameStrings.statNames[fieldIdx]).append("    ").append(PartyData.costA[playerIdx]).append(" --> ").append(PartyData.costA[playerIdx] + 1).append("/n")
                        .append(GameStrings.combatStatNames[0]).append("    ").append(PartyData.matchPrice(playerIdx, PartyData.costA[playerIdx], PartyData.costD[playerIdx])).append(" --> ")
                        .append(PartyData.matchPrice(playerIdx, PartyData.costA[playerIdx] + 1, PartyData.costD[playerIdx])).toString();
            }
        } else if (fieldIdx == 1) {
            if (PartyData.costC[playerIdx] == 99) {
                buffer = new StringBuffer().append(buffer).append("/n").append(GameStrings.messages[26]).toString();
            } else {
                buffer = new StringBuffer().append(buffer).append(GameStrings.statNames[fieldIdx]).append("    ").append(PartyData.costC[playerIdx]).append(" --> ").append(PartyData.costC[playerIdx] + 1).append("/n")
                        .append(GameStrings.statNames[4]).append("    ").append(PartyData.shortPrice(playerIdx, (int) PartyData.costC[playerIdx])).append(" --> ").append(PartyData.shortPrice(playerIdx, PartyData.costC[playerIdx] + 1)).append("/n")
                        .append(GameStrings.combatStatNames[1]).append("    ").append(PartyData.longPrice(playerIdx, PartyData.costC[playerIdx])).append(" --> ").append(PartyData.longPrice(playerIdx, PartyData.costC[playerIdx] + 1)).toString();
            }
        } else if (fieldIdx == 2) {
            if (PartyData.costD[playerIdx] == 99) {
                buffer = new StringBuffer().append(buffer).append("/n").append(GameStrings.messages[26]).toString();
            } else {
                buffer = new StringBuffer().append(buffer).append(GameStrings.statNames[fieldIdx]).append("    ").append(PartyData.costD[playerIdx]).append(" --> ").append(PartyData.costD[playerIdx] + 1).append("/n")
                        .append(GameStrings.statNames[5]).append("    ").append(PartyData.repPrice(playerIdx, PartyData.costD[playerIdx])).append(" --> ").append(PartyData.repPrice(playerIdx, PartyData.costD[playerIdx] + 1)).toString();
                // For character 1 the costD step also changes matchPrice, because matchPrice takes
                // costD as its third argument, so that change is listed too.
                if (playerIdx == 1) {
                    buffer = new StringBuffer().append(buffer).append("/n").append(GameStrings.combatStatNames[0]).append("    ").append(PartyData.matchPrice(playerIdx, PartyData.costA[playerIdx], PartyData.costD[playerIdx])).append(" --> ")
                            .append(PartyData.matchPrice(playerIdx, PartyData.costA[playerIdx], PartyData.costD[playerIdx] + 1)).toString();
                }
            }
        } else if (fieldIdx == 3) {
            if (PartyData.costB[playerIdx] == 99) {
                buffer = new StringBuffer().append(buffer).append("/n").append(GameStrings.messages[26]).toString();
            } else {
                buffer = new StringBuffer().append(buffer).append(GameStrings.statNames[fieldIdx]).append("    ").append(PartyData.costB[playerIdx]).append(" --> ").append(PartyData.costB[playerIdx] + 1).append("/n")
                        .append(GameStrings.combatStatNames[2]).append("    ").append(PartyData.lenCost(playerIdx, PartyData.costB[playerIdx])).append(" --> ").append(PartyData.lenCost(playerIdx, PartyData.costB[playerIdx] + 1)).append("/n")
                        .append(GameStrings.combatStatNames[3]).append("    ").append(PartyData.repLenCost(playerIdx, PartyData.costB[playerIdx])).append(" --> ").append(PartyData.repLenCost(playerIdx, PartyData.costB[playerIdx] + 1)).toString();
            }
        }
        return buffer;
    }

    /**
     * Ids below 0 give a blank. Ids below 46 give name, character and slot from getTileInfo plus
     * non-zero stats. Ids 46 to 55 give name and statusLabels[id - 46], for example 50 uses label
     * 4. Ids from 56 give name and statusLabels[13].
     */
    private String describeCard(short cardId) {
        buffer = " ";
        if (cardId < 0) {
            return buffer;
        }
        if (cardId < 46) {
            int[] info = BuildingData.getTileInfo(cardId);
            buffer = new StringBuffer().append(GameStrings.itemNames[cardId]).append("[").append(GameStrings.characterNames[info[4]]).append("]")
                    .append("[").append(GameStrings.equipSlotNames[info[5]]).append("]").append("/n").toString();
            if (info[4] == 2) {
                info[4] = player;
            }
            for (int i = 0; i < 4; i++) {
                if (info[i] != 0) {
                    buffer = new StringBuffer().append(buffer).append(GameStrings.combatStatNames[i]).append(" ").append(info[i]).append("  ").toString();
                }
            }
        } else if (cardId < 56) {
            buffer = new StringBuffer().append(GameStrings.itemNames[cardId]).append("/n").append(GameStrings.statusLabels[cardId - 46]).append("/n").toString();
        } else {
            buffer = new StringBuffer().append(GameStrings.itemNames[cardId]).append("/n").append(GameStrings.statusLabels[13]).toString();
        }
        return buffer;
    }

    /**
     * Resolves a cell id into lineIndex, originX and originY. Callers read those fields
     * afterwards, so the order of layoutCell calls decides which cell later measurements refer to.
     */
    private void layoutCell(int cellIdx) {
        lineIndex = layout.findCell(0, rowHeight, 0, cellIdx);
        originX = 88 + layout.cellX(0, rowHeight, 0, lineIndex);
        originY = 110 + layout.cellY(0, rowHeight, 0, lineIndex);
    }

    /**
     * Draws a sprite frame over the cell's full rectangle and leaves originX/originY at that cell
     * for the caller.
     */
    private void drawCell(Graphics g, int sprite, int cellIdx) {
        layoutCell(cellIdx);
        GfxUtil.drawFrame(g, sprite, originX, originY,
                layout.cellWidth(0, rowHeight, 0, lineIndex),
                layout.cellHeight(0, rowHeight, 0, lineIndex));
    }

    /**
     * Draws the frame at cell 84 and then up to optionCount labels at Positions.optionRows. The
     * selected label gets a filled background and the other colour. Anchor 17 (HCENTER|TOP)
     * centres each label on its cell.
     */
    private void drawOptions(Graphics g) {
        lineIndex = layout.findCell(0, rowHeight, 0, 84);
        GfxUtil.drawFrame(g, GameCanvas.heroSpriteIndex, 88 + layout.cellX(0, rowHeight, 0, lineIndex),
                110 + layout.cellY(0, rowHeight, 0, lineIndex),
                layout.cellWidth(0, rowHeight, 0, lineIndex),
                layout.cellHeight(0, rowHeight, 0, lineIndex));
        // Resets the clip, because callers draw this after clipping to the text panel.
        g.setClip(0, 0, 176, 220);
        g.setFont(GameCanvas.smallFont);
        for (int i = 0; i < optionCount; i++) {
            layoutCell(Positions.optionRows[i]);
            if (i != optionIndex) {
                g.setColor(16300112);
            } else {
                g.setColor(16300112);
                g.fillRect(originX, originY,
                        layout.cellWidth(0, rowHeight, 0, lineIndex),
                        layout.cellHeight(0, rowHeight, 0, lineIndex));
                g.setColor(11563072);
            }
            g.drawString(options[i], originX + (layout.cellWidth(0, rowHeight, 0, lineIndex) >> 1), originY, 17);
        }
    }

    /**
     * Mode 0 summary: eight framed cells (76 to 83), then the name, level, hp, mp, expToNext, and
     * four stat values, each paired with a value derived from it by PartyData, e.g. cell 77 shows
     * matchPrice of costA and costD.
     */
    private void drawUnitPanel(Graphics g) {
        drawCell(g, GameCanvas.mapSpriteIndex, 76);
        drawCell(g, GameCanvas.mapSpriteIndex, 77);
        drawCell(g, GameCanvas.mapSpriteIndex, 78);
        drawCell(g, GameCanvas.mapSpriteIndex, 79);
        drawCell(g, GameCanvas.mapSpriteIndex, 80);
        drawCell(g, GameCanvas.mapSpriteIndex, 81);
        drawCell(g, GameCanvas.mapSpriteIndex, 82);
        drawCell(g, GameCanvas.mapSpriteIndex, 83);
        g.setFont(GameCanvas.smallFont);
        layoutCell(59);
        g.setColor(16300112);
        g.drawString(GameStrings.characterNames[player], originX + (layout.cellWidth(0, rowHeight, 0, lineIndex) >> 1), originY + 2, 17);
        layoutCell(53);
        GfxUtil.drawNumber(g, PartyData.levels[player], originX, originY, 3);
        layoutCell(54);
        GfxUtil.drawNumber(g, PartyData.hp[player], originX, originY, 3);
        // hp and maxHp are drawn 32 pixels apart, with a drawDigit call at +24 between them. The
        // mp line below uses the same spacing.
        GfxUtil.drawDigit(g, originX + 24, originY);
        GfxUtil.drawNumber(g, PartyData.maxHp[player], originX + 32, originY, 3);
        layoutCell(55);
        GfxUtil.drawNumber(g, PartyData.mp[player], originX, originY, 3);
        GfxUtil.drawDigit(g, originX + 24, originY);
        GfxUtil.drawNumber(g, PartyData.maxMp[player], originX + 32, originY, 3);
        layoutCell(56);
        GfxUtil.drawNumber(g, PartyData.expToNext[player], originX, originY, 7);
        layoutCell(76);
        GfxUtil.drawNumber(g, PartyData.costC[player], originX + 8, originY + 4, 3);
        layoutCell(80);
        GfxUtil.drawNumber(g, PartyData.costA[player], originX + 8, originY + 4, 3);
        layoutCell(78);
        GfxUtil.drawNumber(g, PartyData.costD[player], originX + 8, originY + 4, 3);
        layoutCell(82);
        GfxUtil.drawNumber(g, PartyData.costB[player], originX + 8, originY + 4, 3);
        layoutCell(77);
        GfxUtil.drawNumber(g, PartyData.matchPrice(player, PartyData.costA[player], PartyData.costD[player]), originX + 8, originY + 4, 3);
        layoutCell(79);
        GfxUtil.drawNumber(g, PartyData.longPrice(player, PartyData.costC[player]), originX + 8, originY + 4, 3);
        layoutCell(81);
        GfxUtil.drawNumber(g, PartyData.lenCost(player, PartyData.costB[player]), originX + 8, originY + 4, 3);
        layoutCell(83);
        GfxUtil.drawNumber(g, PartyData.repLenCost(player, PartyData.costB[player]), originX + 8, originY + 4, 3);
    }

    /**
     * Actions 4 and 6 switch between characters 0 and 1 only once PartyData.unlockedFlag is set.
     * Action 11 sets GameCanvas.timer to 11, as the other handlers do.
     */
    private void handleSideKey(int action) {
        switch (action) {
            case 4:
            case 6:
                if (PartyData.unlockedFlag) {
                    if (player == 0) {
                        player = 1;
                    } else {
                        player = 0;
                    }
                }
                break;
            case 11:
                GameCanvas.timer = 11;
                break;
        }
    }

    /**
     * Draws the inventory list for modes 1 and 5 as a three-row window, then gold in mode 1, then
     * the clipped description, then the option menu when state is 1.
     */
    private void drawSlots(Graphics g) {
        g.setFont(GameCanvas.smallFont);
        drawCell(g, GameCanvas.mapSpriteIndex, 50);
        g.setClip(0, 0, 176, 220);
        if (slotCount > 0) {
            // three visible rows scrolled around the selected entry
            for (int i = 0; i < Math.min(3, slotCount); i++) {
                layoutCell(Positions.slotRows[i]);
                if (!((i == 0 && selectedIndex == 0) || (i == 2 && selectedIndex == slotCount - 1)) && !(i == 1 && selectedIndex != 0 && selectedIndex != slotCount - 1)
                        && (i != 1 || slotCount != 2 || selectedIndex != 1)) {
                    g.setColor(16300112);
                } else {
                    g.setColor(16300112);
                    g.fillRect(originX, originY,
                            layout.cellWidth(0, rowHeight, 0, lineIndex),
                            layout.cellHeight(0, rowHeight, 0, lineIndex));
                    g.setColor(11563072);
                }
                if (selectedIndex == 0) {
                    visibleIndex = selectedIndex + i;
                } else if (selectedIndex == slotCount - 1) {
                    visibleIndex = selectedIndex - Math.min(2, slotCount - 1) + i;
                } else {
                    visibleIndex = selectedIndex + (-1) + i;
                }
                // The entry matching PartyData.shortcutSlot gets a "[*]" prefix. Both forms append
                // the stack count in brackets.
                if (slots[visibleIndex] != PartyData.shortcutSlot) {
                    g.drawString(new StringBuffer().append(GameStrings.itemNames[PartyData.recent[slots[visibleIndex]]]).append("[").append(PartyData.recentCounts[slots[visibleIndex]]).append("]").toString(),
                            originX + (layout.cellWidth(0, rowHeight, 0, lineIndex) >> 1), originY, 17);
                } else {
                    g.drawString(new StringBuffer().append("[*]").append(GameStrings.itemNames[PartyData.recent[slots[visibleIndex]]]).append("[").append(PartyData.recentCounts[slots[visibleIndex]]).append("]").toString(),
                            originX + (layout.cellWidth(0, rowHeight, 0, lineIndex) >> 1), originY, 17);
                }
            }
        } else {
            g.setFont(GameCanvas.smallFont);
            g.setColor(16300112);
            layoutCell(50);
            // Empty list: the second-to-last itemNames entry is centred in cell 50, where anchor
            // 33 (HCENTER|BOTTOM) puts its bottom at the cell's vertical middle.
            g.drawString(GameStrings.itemNames[GameStrings.itemNames.length - 2], originX + (layout.cellWidth(0, rowHeight, 0, lineIndex) >> 1),
                    originY + (layout.cellHeight(0, rowHeight, 0, lineIndex) >> 1), 33);
        }
        if (mode == 1) {
            drawCell(g, GameCanvas.mapSpriteIndex, 58);
            layoutCell(58);
            GfxUtil.drawNumber(g, PartyData.gold, originX + 8, originY + 3, 7);
        }
        drawCell(g, GameCanvas.mapSpriteIndex, 59);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        GameCanvas.textPanel.draw(g, clipX, clipY, 16300112, 0);
        if (state == 1) {
            drawOptions(g);
        }
    }

    /**
     * Mode 1 keys: actions 2 and 8 step the selection or menu with wraparound, 5 and 10 open or
     * confirm the item menu, and 11 closes the menu or, when no menu is open, sets the timer.
     */
    private void handleKey(int action) {
        switch (action) {
            case 2:
                if (slotCount > 0) {
                    if (state == 0) {
                        // Adding slotCount - 1 instead of subtracting 1 keeps the modulo
                        // non-negative. Example: 0 with 4 entries gives 3.
                        selectedIndex = (selectedIndex + slotCount - 1) % slotCount;
                        GameCanvas.textPanel.setText(describeCard(PartyData.recent[slots[selectedIndex]]));
                    } else if (state == 1) {
                        optionIndex = (optionIndex + optionCount - 1) % optionCount;
                    }
                }
                break;
            case 5:
            case 10:
                if (slotCount > 0) {
                    // While the hero sprite's type is 2, every item action is refused with
                    // messages[14] and the menu state is left unchanged.
                    if (GameCanvas.gameWorld.world.sprites[GameCanvas.gameWorld.world.heroIndex].type == 2) {
                        messageTimer = 15;
                        message = GameStrings.messages[14];
                        return;
                    }
                    if (state == 0) {
                        // Items above 55 have no menu here. The three labels depend on the id
                        // range, and whichever position holds actionLabels[2] leads to the Yes/No
                        // discard dialog below.
                        if (PartyData.recent[slots[selectedIndex]] > 55) {
                            messageTimer = 15;
                            message = GameStrings.messages[14];
                        } else {
                            state = 1;
                            optionCount = 3;
                            optionIndex = 0;
                            if (PartyData.recent[slots[selectedIndex]] < 46) {
                                options[0] = GameStrings.actionLabels[0];
                                options[1] = GameStrings.actionLabels[2];
                                options[2] = GameStrings.actionLabels[3];
                            } else if (PartyData.recent[slots[selectedIndex]] < 52) {
                                options[0] = GameStrings.actionLabels[1];
                                options[1] = GameStrings.actionLabels[10];
                                options[2] = GameStrings.actionLabels[2];
                            } else {
                                options[0] = GameStrings.actionLabels[1];
                                options[1] = GameStrings.actionLabels[2];
                                options[2] = GameStrings.actionLabels[3];
                            }
                        }
                    } else if (state == 1) {
                        if (optionIndex == 0) {
                            // Hero states 0, 8 and 9 refuse the use/equip action. Otherwise the
                            // target dialog lists both characters, or character 0 plus
                            // actionLabels[3] before unlock.
                            if (PartyData.hero.state == 8 || PartyData.hero.state == 9 || PartyData.hero.state == 0) {
                                messageTimer = 15;
                                message = GameStrings.messages[14];
                            } else if (PartyData.recent[slots[selectedIndex]] > -1) {
                                if (PartyData.unlockedFlag) {
                                    optionCount = 2;
                                    options[0] = GameStrings.characterNames[0];
                                    options[1] = GameStrings.characterNames[1];
                                } else {
                                    optionCount = 2;
                                    options[0] = GameStrings.characterNames[0];
                                    options[1] = GameStrings.actionLabels[3];
                                }
                                mode = 8;
                                updateLayout();
                            }
                            state = 0;
                        } else if (optionIndex == 1) {
                            // Position 1 holds actionLabels[2] for ids below 46 or 52 and up, so
                            // it opens the Yes/No dialog. For ids 46 to 51 it holds
                            // actionLabels[10], which marks the slot as the shortcut.
                            if (PartyData.recent[slots[selectedIndex]] < 46 || PartyData.recent[slots[selectedIndex]] >= 52) {
                                optionCount = 2;
                                options[0] = "Yes";
                                options[1] = "No";
                                mode = 8;
                                updateLayout();
                                // Set after updateLayout because updateLayout resets optionIndex
                                // to 0. This makes "No" the default.
                                optionIndex = 1;
                            } else {
                                PartyData.shortcutSlot = (byte) slots[selectedIndex];
                                state = 0;
                            }
                        } else if (optionIndex == 2) {
                            // Position 2 is the discard entry only for ids 46 to 51. For the other
                            // ranges it holds actionLabels[3] and just closes the menu.
                            if (PartyData.recent[slots[selectedIndex]] < 46 || PartyData.recent[slots[selectedIndex]] >= 52) {
                                state = 0;
                            } else {
                                optionCount = 2;
                                options[0] = "Yes";
                                options[1] = "No";
                                mode = 8;
                                updateLayout();
                                optionIndex = 1;
                            }
                        }
                    }
                }
                break;
            case 8:
                if (slotCount > 0) {
                    if (state == 0) {
                        selectedIndex = (selectedIndex + 1) % slotCount;
                        GameCanvas.textPanel.setText(describeCard(PartyData.recent[slots[selectedIndex]]));
                    } else if (state == 1) {
                        optionIndex = (optionIndex + 1) % optionCount;
                    }
                }
                break;
            case 11:
                if (state == 0) {
                    GameCanvas.timer = 11;
                } else if (state == 1) {
                    state = 0;
                }
                break;
        }
    }

    /**
     * Mode 2: lists the three skill slots with the chosen one highlighted. A slot whose level
     * requirement (5, 15, 25) is unmet shows skillNames[6]. Below level 5, textBox is shown in
     * cell 84 instead.
     */
    private void drawSkillPanel(Graphics g) {
        g.setFont(GameCanvas.smallFont);
        drawCell(g, GameCanvas.mapSpriteIndex, 84);
        drawCell(g, GameCanvas.mapSpriteIndex, 59);
        if (PartyData.levels[player] >= 5) {
            for (int i = 0; i < 3; i++) {
                layoutCell(Positions.optionRows[i]);
                if (i != PartyData.selectedSkill[player]) {
                    g.setColor(16300112);
                } else {
                    g.setColor(16300112);
                    g.fillRect(originX, originY,
                            layout.cellWidth(0, rowHeight, 0, lineIndex),
                            layout.cellHeight(0, rowHeight, 0, lineIndex));
                    g.setColor(11563072);
                }
                if (PartyData.levels[player] >= 5 + i * 10) {
                    g.drawString(GameStrings.skillNames[PartyData.skills[player][i]], originX + (layout.cellWidth(0, rowHeight, 0, lineIndex) >> 1), originY, 17);
                } else {
                    g.drawString(GameStrings.skillNames[6], originX + (layout.cellWidth(0, rowHeight, 0, lineIndex) >> 1), originY, 17);
                }
            }
        } else {
            layoutCell(84);
            textBox.draw(g, originX, originY, 16300112, 0);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        GameCanvas.textPanel.draw(g, clipX, clipY, 16300112, 0);
    }

    /**
     * The count of usable skills is min(3, (level + 5) / 10): level 5 gives 1, level 15 gives 2,
     * and level 25 or more gives 3. Both directions wrap inside that count, and the hero's active
     * skillIndex is synced when the shown character is the current hero.
     */
    private void handleSkillKey(int action) {
        switch (action) {
            case 2:
                if (PartyData.levels[player] >= 5) {
                    PartyData.selectedSkill[player] = (byte) ((PartyData.selectedSkill[player] + (Math.min(3, (PartyData.levels[player] + 5) / 10) - 1))
                            % Math.min(3, (PartyData.levels[player] + 5) / 10));
                    if (player == PartyData.currentHero) PartyData.hero.skillIndex = PartyData.selectedSkill[player];
                    GameCanvas.textPanel.setText(GameStrings.skillDescriptions[PartyData.skills[player][PartyData.selectedSkill[player]]]);
                }
                break;
            case 8:
                if (PartyData.levels[player] >= 5) {
                    PartyData.selectedSkill[player] = (byte) ((PartyData.selectedSkill[player] + 1) % Math.min(3, (PartyData.levels[player] + 5) / 10));
                    if (player == PartyData.currentHero) PartyData.hero.skillIndex = PartyData.selectedSkill[player];
                    GameCanvas.textPanel.setText(GameStrings.skillDescriptions[PartyData.skills[player][PartyData.selectedSkill[player]]]);
                }
                break;
            case 11:
                GameCanvas.timer = 11;
                break;
        }
    }

    /**
     * Mode 3: draws five equipment slot names and stripes over the selected one, then the
     * character name, the clipped slot description and the option menu when state is 1.
     */
    private void drawSpecial(Graphics g) {
        g.setFont(GameCanvas.smallFont);
        drawCell(g, GameCanvas.mapSpriteIndex, 59);
        g.setFont(GameCanvas.smallFont);
        for (int i = 0; i < 5; i++) {
            drawCell(g, GameCanvas.mapSpriteIndex, Positions.specialRows[i]);
            g.setColor(11563072);
            g.drawString(GameStrings.equipSlotNames[i], originX, originY + 1, 20);
            if (selectedIndex == i) {
                GfxUtil.drawStripes(g, originX, originY,
                        layout.cellWidth(0, rowHeight, 0, lineIndex),
                        layout.cellHeight(0, rowHeight, 0, lineIndex));
            }
        }
        g.setClip(0, 0, 176, 220);
        layoutCell(53);
        g.setColor(11563072);
        g.drawString(GameStrings.characterNames[player], originX, originY, 20);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        GameCanvas.textPanel.draw(g, clipX, clipY, 16300112, 0);
        if (state == 1) {
            drawOptions(g);
        }
    }

    /**
     * Mode 3 keys. Actions 2 and 8 move within the even slots 0, 2, 4 (cycling by 2 modulo 6) or
     * the odd slots 1, 3 (modulo 4). Actions 4 and 6 swap 1 with 2 and 3 with 4, and leave 0 in
     * place. Example: action 8 from 4 gives (4 + 2) % 6 = 0.
     */
    private void handleUnitKey(int action) {
        switch (action) {
            case 2:
                if (state == 0) {
                    if ((selectedIndex & 1) == 0) {
                        selectedIndex = (selectedIndex + 4) % 6;
                    } else {
                        selectedIndex = (selectedIndex + 2) % 4;
                    }
                    GameCanvas.textPanel.setText(describeSlot(player, selectedIndex));
                } else if (state == 1) {
                    optionIndex = (optionIndex + optionCount - 1) % optionCount;
                }
                break;
            case 4:
            case 6:
                if (state == 0) {
                    if (selectedIndex == 1) {
                        selectedIndex = 2;
                    } else if (selectedIndex == 2) {
                        selectedIndex = 1;
                    } else if (selectedIndex == 3) {
                        selectedIndex = 4;
                    } else if (selectedIndex == 4) {
                        selectedIndex = 3;
                    }
                    GameCanvas.textPanel.setText(describeSlot(player, selectedIndex));
                }
                break;
            case 5:
            case 10:
                // Confirming on an empty slot (history -1) does nothing. A filled slot opens a
                // two-entry menu whose first entry removes the item.
                if (GameCanvas.gameWorld.world.sprites[GameCanvas.gameWorld.world.heroIndex].type == 2) {
                    messageTimer = 15;
                    message = GameStrings.messages[14];
                } else if (PartyData.history[player][selectedIndex] > -1) {
                    if (state == 0) {
                        state = 1;
                        optionCount = 2;
                        optionIndex = 0;
                        options[0] = GameStrings.actionLabels[6];
                        options[1] = GameStrings.actionLabels[3];
                    } else if (state == 1) {
                        if (optionIndex == 0) {
                            // look for a stack of the same item that still has room
                            int i;
                            // Looks for a stack of the same item with fewer than 99 units. If one
                            // exists, the removed item joins it even when the inventory is full.
                            for (i = 0; i < 16 && (PartyData.recent[i] != PartyData.history[player][selectedIndex] || PartyData.recentCounts[i] >= 99); i++) {
                            }
                            if (i < 16) {
                                PartyData.history[player][selectedIndex] = -1;
                                PartyData.recentCounts[i]++;
                                PartyData.updateFields();
                                GameCanvas.textPanel.setText(describeSlot(player, selectedIndex));
                            } else if (PartyData.isFull()) {
                                messageTimer = 15;
                                message = GameStrings.messages[0];
                            } else {
                                // The inventory is not full, so an entry holding -1 exists. The
                                // increment takes that entry's count from 0 to 1, the value the
                                // other emptying paths leave behind.
                                for (i = 0; i < 16 && PartyData.recent[i] != -1; i++) {
                                }
                                PartyData.recent[i] = PartyData.history[player][selectedIndex];
                                PartyData.history[player][selectedIndex] = -1;
                                PartyData.recentCounts[i]++;
                                PartyData.updateFields();
                                GameCanvas.textPanel.setText(describeSlot(player, selectedIndex));
                            }
                        }
                        state = 0;
                    }
                }
                break;
            case 8:
                if (state == 0) {
                    if ((selectedIndex & 1) == 0) {
                        selectedIndex = (selectedIndex + 2) % 6;
                    } else {
                        selectedIndex = (selectedIndex + 2) % 4;
                    }
                    GameCanvas.textPanel.setText(describeSlot(player, selectedIndex));
                } else if (state == 1) {
                    optionIndex = (optionIndex + 1) % optionCount;
                }
                break;
            case 11:
                GameCanvas.timer = 11;
                break;
        }
    }

    /**
     * Mode 4 shop list over BuildingData.neighborTable[GameScreen.shopId], using the same
     * three-row window and highlight rule as drawSlots. Cell 88 shows the selected entry's
     * getBuildTime price and the party's gold.
     */
    private void drawTargets(Graphics g) {
        g.setFont(GameCanvas.smallFont);
        drawCell(g, GameCanvas.mapSpriteIndex, 50);
        drawCell(g, GameCanvas.mapSpriteIndex, 59);
        drawCell(g, GameCanvas.mapSpriteIndex, 88);
        g.setClip(0, 0, 176, 220);
        for (int i = 0; i < Math.min(3, BuildingData.neighborTable[GameScreen.shopId].length); i++) {
            layoutCell(Positions.slotRows[i]);
            if (((i == 0 && selectedIndex == 0) || (i == 2 && selectedIndex == BuildingData.neighborTable[GameScreen.shopId].length - 1))
                    || (i == 1 && selectedIndex != 0 && selectedIndex != BuildingData.neighborTable[GameScreen.shopId].length - 1)
                    || (i == 1 && BuildingData.neighborTable[GameScreen.shopId].length == 2 && selectedIndex == 1)) {
                g.setColor(16300112);
                g.fillRect(originX, originY,
                        layout.cellWidth(0, rowHeight, 0, lineIndex),
                        layout.cellHeight(0, rowHeight, 0, lineIndex));
                g.setColor(11563072);
            } else {
                g.setColor(16300112);
            }
            if (selectedIndex == 0) {
                visibleIndex = selectedIndex + i;
            } else if (selectedIndex == BuildingData.neighborTable[GameScreen.shopId].length - 1) {
                visibleIndex = selectedIndex - Math.min(2, BuildingData.neighborTable[GameScreen.shopId].length - 1) + i;
            } else {
                visibleIndex = selectedIndex + (-1) + i;
            }
            g.drawString(GameStrings.itemNames[BuildingData.neighborTable[GameScreen.shopId][visibleIndex]],
                    originX + (layout.cellWidth(0, rowHeight, 0, lineIndex) >> 1), originY, 17);
        }
        layoutCell(88);
        GfxUtil.drawNumber(g, BuildingData.getBuildTime(BuildingData.neighborTable[GameScreen.shopId][selectedIndex]), originX + 4, originY + 4, 5);
        GfxUtil.drawDigit(g, originX + 44, originY + 4);
        GfxUtil.drawNumber(g, PartyData.gold, originX + 52, originY + 4, 7);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        GameCanvas.textPanel.draw(g, clipX, clipY, 16300112, 0);
        if (state == 1) {
            drawOptions(g);
        }
    }

    /**
     * Buying needs gold at least equal to the getBuildTime price. Gold is deducted only when
     * PartyData.addItem returns true, otherwise messages[0] is shown. Action 11 requests state -7
     * through GameCanvas.nextState.
     */
    private void handleTargetKey(int action) {
        switch (action) {
            case 2:
                if (state == 0) {
                    selectedIndex = (selectedIndex + BuildingData.neighborTable[GameScreen.shopId].length - 1) % BuildingData.neighborTable[GameScreen.shopId].length;
                    GameCanvas.textPanel.setText(describeCard(BuildingData.neighborTable[GameScreen.shopId][selectedIndex]));
                } else if (state == 1) {
                    optionIndex = (optionIndex + optionCount - 1) % optionCount;
                }
                break;
            case 5:
            case 10:
                if (state == 0) {
                    state = 1;
                    optionCount = 2;
                    optionIndex = 0;
                    options[0] = GameStrings.actionLabels[4];
                    options[1] = GameStrings.actionLabels[3];
                } else if (state == 1) {
                    if (optionIndex == 0) {
                        if (PartyData.gold < BuildingData.getBuildTime(BuildingData.neighborTable[GameScreen.shopId][selectedIndex])) {
                            messageTimer = 15;
                            message = GameStrings.messages[2];
                        } else if (PartyData.addItem(BuildingData.neighborTable[GameScreen.shopId][selectedIndex])) {
                            PartyData.gold -= BuildingData.getBuildTime(BuildingData.neighborTable[GameScreen.shopId][selectedIndex]);
                        } else {
                            messageTimer = 15;
                            message = GameStrings.messages[0];
                        }
                    }
                    state = 0;
                }
                break;
            case 8:
                if (state == 0) {
                    selectedIndex = (selectedIndex + 1) % BuildingData.neighborTable[GameScreen.shopId].length;
                    GameCanvas.textPanel.setText(describeCard(BuildingData.neighborTable[GameScreen.shopId][selectedIndex]));
                } else if (state == 1) {
                    optionIndex = (optionIndex + optionCount - 1) % optionCount;
                }
                break;
            case 11:
                GameCanvas.nextState = -7;
                break;
        }
    }

    /**
     * Mode 5 reuses drawSlots and adds cell 88 with the sell price, a quarter of getBuildTime,
     * next to the gold.
     */
    private void drawInventory(Graphics g) {
        g.setFont(GameCanvas.smallFont);
        drawSlots(g);
        drawCell(g, GameCanvas.mapSpriteIndex, 88);
        layoutCell(88);
        GfxUtil.drawNumber(g, BuildingData.getBuildTime(PartyData.recent[slots[selectedIndex]]) >> 2, originX + 4, originY + 4, 5);
        GfxUtil.drawDigit(g, originX + 44, originY + 4);
        GfxUtil.drawNumber(g, PartyData.gold, originX + 52, originY + 4, 7);
        if (state == 1) {
            drawOptions(g);
        }
    }

    private void handleInventoryKey(int action) {
        switch (action) {
            case 2:
                if (slotCount > 0) {
                    if (state == 0) {
                        selectedIndex = (selectedIndex + slotCount - 1) % slotCount;
                        GameCanvas.textPanel.setText(describeCard(PartyData.recent[slots[selectedIndex]]));
                    } else if (state == 1) {
                        optionIndex = (optionIndex + optionCount - 1) % optionCount;
                    }
                }
                break;
            case 5:
            case 10:
                if (slotCount > 0) {
                    if (state == 0) {
                        // Ids above 55 cannot be sold, except id 61.
                        if (PartyData.recent[slots[selectedIndex]] > 55 && PartyData.recent[slots[selectedIndex]] != 61) {
                            messageTimer = 15;
                            message = GameStrings.messages[25];
                        } else {
                            state = 1;
                            optionCount = 2;
                            optionIndex = 0;
                            options[0] = GameStrings.actionLabels[5];
                            options[1] = GameStrings.actionLabels[3];
                        }
                    } else if (state == 1) {
                        if (optionIndex == 0) {
                            // Sell value is price >> 2, e.g. 120 pays 30. One unit leaves the
                            // stack per confirm.
                            PartyData.gold += BuildingData.getBuildTime(PartyData.recent[slots[selectedIndex]]) >> 2;
                            PartyData.recentCounts[slots[selectedIndex]]--;
                            if (PartyData.recentCounts[slots[selectedIndex]] <= 0) {
                                PartyData.recent[slots[selectedIndex]] = -1;
                                GameCanvas.textPanel.setText(" ");
                                if (slots[selectedIndex] == PartyData.shortcutSlot) {
                                    PartyData.shortcutSlot = -1;
                                }
                                // When the stack runs out, the visible list is rebuilt and the
                                // selection clamped. Example: removing the last of 3 entries
                                // leaves 2, so index 2 becomes 1.
                                slotCount = 0;
                                for (int i = 0; i < 16; i++) {
                                    if (PartyData.recent[i] > -1) {
                                        slots[slotCount++] = i;
                                    }
                                }
                                selectedIndex = Math.max(0, Math.min(selectedIndex, slotCount - 1));
                            }
                        }
                        state = 0;
                    }
                }
                break;
            case 8:
                if (slotCount > 0) {
                    if (state == 0) {
                        selectedIndex = (selectedIndex + 1) % slotCount;
                        GameCanvas.textPanel.setText(describeCard(PartyData.recent[slots[selectedIndex]]));
                    } else if (state == 1) {
                        optionIndex = (optionIndex + 1) % optionCount;
                    }
                }
                break;
            case 11:
                GameCanvas.nextState = -7;
                break;
        }
    }

    /**
     * Mode 6: draws up to five PartyData.slots titles with the selected one highlighted, skips -1
     * entries, and shows the last questTitles entry when PartyData.slotCount is 0.
     */
    private void drawItemList(Graphics g) {
        drawCell(g, GameCanvas.mapSpriteIndex, 50);
        drawCell(g, GameCanvas.mapSpriteIndex, 59);
        g.setClip(0, 0, 176, 220);
        g.setFont(GameCanvas.smallFont);
        g.setColor(16300112);
        if (PartyData.slotCount == 0) {
            layoutCell(50);
            g.drawString(GameStrings.questTitles[GameStrings.questTitles.length - 1], originX + (layout.cellWidth(0, rowHeight, 0, lineIndex) >> 1),
                    originY + (layout.cellHeight(0, rowHeight, 0, lineIndex) >> 1), 33);
        } else {
            for (int i = 0; i < 5; i++) {
                layoutCell(Positions.itemRows[i]);
                if (selectedIndex != i) {
                    g.setColor(16300112);
                } else {
                    g.setColor(16300112);
                    g.fillRect(originX, originY,
                            layout.cellWidth(0, rowHeight, 0, lineIndex),
                            layout.cellHeight(0, rowHeight, 0, lineIndex));
                    g.setColor(11563072);
                }
                if (PartyData.slots[i] != -1) {
                    g.drawString(GameStrings.questTitles[PartyData.slots[i]], originX + (layout.cellWidth(0, rowHeight, 0, lineIndex) >> 1), originY, 17);
                }
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            GameCanvas.textPanel.draw(g, clipX, clipY, 16300112, 0);
        }
    }

    private void handleItemKey(int action) {
        switch (action) {
            case 2:
                if (PartyData.slotCount > 0) {
                    selectedIndex = (selectedIndex + PartyData.slotCount - 1) % PartyData.slotCount;
                    // With a single quest the index cannot change, so the description set by
                    // updateLayout is kept.
                    if (PartyData.slotCount != 1) {
                        GameCanvas.textPanel.setText(describeItem(PartyData.slots[selectedIndex]));
                    }
                }
                break;
            case 5:
            case 10:
                if (PartyData.slotCount > 0) {
                    // Remembered before switching mode, because updateLayout for mode 7 resets
                    // selectedIndex to 0.
                    selectedItem = PartyData.slots[selectedIndex];
                    mode = 7;
                    updateLayout();
                }
                break;
            case 8:
                if (PartyData.slotCount > 0) {
                    selectedIndex = (selectedIndex + 1) % PartyData.slotCount;
                    if (PartyData.slotCount != 1) {
                        GameCanvas.textPanel.setText(describeItem(PartyData.slots[selectedIndex]));
                    }
                }
                break;
            case 11:
                GameCanvas.timer = 11;
                break;
        }
    }

    /**
     * Mode 7: the quest description in cell 50, the gold and experience rewards, and, for tier 2
     * or 3, the first reward item with its count and a card description. The option menu is drawn
     * in states 1 and 2.
     */
    private void drawReward(Graphics g) {
        drawCell(g, GameCanvas.mapSpriteIndex, 50);
        drawCell(g, GameCanvas.mapSpriteIndex, 59);
        drawCell(g, GameCanvas.mapSpriteIndex, 56);
        drawCell(g, GameCanvas.mapSpriteIndex, 58);
        g.setClip(0, 0, 176, 220);
        g.setFont(GameCanvas.smallFont);
        g.setColor(16300112);
        layoutCell(50);
        textBox.draw(g, originX, originY, 16300112, 0);
        layoutCell(54);
        g.drawString("Reward", originX + 2, originY, 20);
        layoutCell(58);
        GfxUtil.drawNumber(g, UnitTable.units[selectedItem].goldReward, originX + 8, originY + 4, 5);
        layoutCell(56);
        GfxUtil.drawNumber(g, UnitTable.units[selectedItem].expReward, originX + 8, originY + 4, 5);
        if (UnitTable.units[selectedItem].tier == 2 || UnitTable.units[selectedItem].tier == 3) {
            g.setClip(0, 0, 176, 220);
            layoutCell(55);
            g.drawString(new StringBuffer().append("Item:").append(GameStrings.itemNames[UnitTable.units[selectedItem].itemIds[0]])
                    .append("[").append(UnitTable.units[selectedItem].itemCounts[0]).append("]").toString(), originX + 2, originY, 20);
            drawCell(g, GameCanvas.mapSpriteIndex, 59);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            GameCanvas.textPanel.draw(g, clipX, clipY, 16300112, 0);
        }
        if (state == 1 || state == 2) {
            drawOptions(g);
        }
    }

    /**
     * The first option depends on the caller. From state -7, status 1 offers acceptQuest and
     * status 3 offers handInQuest, and both return to state -7. Otherwise it offers
     * actionLabels[9], which asks Yes/No before abandonQuest.
     */
    private void handleRewardKey(int action) {
        switch (action) {
            case 2:
                if (state == 1 || state == 2) {
                    optionIndex = (optionIndex + optionCount - 1) % optionCount;
                }
                break;
            case 5:
            case 10:
                if (state == 0) {
                    state = 1;
                    optionCount = 2;
                    if (game.previousState == -7 && UnitTable.units[selectedItem].status == 1) {
                        options[0] = GameStrings.actionLabels[7];
                    } else if (game.previousState == -7 && UnitTable.units[selectedItem].status == 3) {
                        options[0] = GameStrings.actionLabels[8];
                    } else {
                        options[0] = GameStrings.actionLabels[9];
                    }
                    options[1] = GameStrings.actionLabels[3];
                } else if (state == 1) {
                    if (optionIndex == 0) {
                        if (game.previousState == -7 && UnitTable.units[selectedItem].status == 1) {
                            GameCanvas.gameWorld.acceptQuest(selectedItem);
                            GameCanvas.nextState = -7;
                        } else if (game.previousState == -7 && UnitTable.units[selectedItem].status == 3) {
                            GameCanvas.gameWorld.handInQuest(selectedItem, selectedIndex);
                            GameCanvas.nextState = -7;
                        } else {
                            state = 2;
                            optionCount = 2;
                            optionIndex = 1;
                            options[0] = "Yes";
                            options[1] = "No";
                            textBox.setText(GameStrings.hintTexts[16]);
                        }
                    } else if (game.previousState != -7 || UnitTable.units[selectedItem].status != 1 && UnitTable.units[selectedItem].status != 3) {
                        state = 0;
                    } else {
                        GameCanvas.nextState = -7;
                    }
                } else if (state == 2) {
                    if (optionIndex == 0) {
                        GameCanvas.gameWorld.abandonQuest(selectedItem);
                        mode = 6;
                        updateLayout();
                        // Runs after updateLayout has reset selectedIndex to 0, so this picks the
                        // first remaining quest.
                        selectedItem = PartyData.slots[selectedIndex];
                        messageTimer = 15;
                        message = GameStrings.messages[18];
                    } else {
                        // "No" returns to the first-level menu with the second entry highlighted
                        // and restores the quest description that the Yes/No prompt had replaced.
                        state = 1;
                        optionCount = 2;
                        optionIndex = 1;
                        options[0] = GameStrings.actionLabels[9];
                        options[1] = GameStrings.actionLabels[3];
                        textBox.setText(GameStrings.questDescriptions[selectedItem]);
                    }
                }
                break;
            case 8:
                if (state == 1 || state == 2) {
                    optionIndex = (optionIndex + 1) % optionCount;
                }
                break;
            case 11:
                if (game.previousState != -7 || UnitTable.units[selectedItem].status != 1 && UnitTable.units[selectedItem].status != 3) {
                    mode = 6;
                    updateLayout();
                } else {
                    GameCanvas.nextState = -7;
                }
                break;
        }
    }

    /**
     * Mode 8 dialog: the preview or prompt text in cell 50, the card description, and the option
     * menu, which is always open here.
     */
    private void drawConfirm(Graphics g) {
        g.setFont(GameCanvas.smallFont);
        drawCell(g, GameCanvas.mapSpriteIndex, 50);
        textBox.draw(g, originX, originY, 16300112, 0);
        drawCell(g, GameCanvas.mapSpriteIndex, 59);
        GameCanvas.textPanel.draw(g, clipX, clipY, 16300112, 0);
        drawOptions(g);
    }

    /**
     * Mode 8 keys. selectedIndex is a raw PartyData.recent index here. When a character is chosen,
     * the preview is rebuilt for the highlighted character unless the entry is the actionLabels[3]
     * cancel entry.
     */
    private void handleConfirmKey(int action) {
        switch (action) {
            case 2:
                optionIndex = (optionIndex + optionCount - 1) % optionCount;
                if (options[0] == GameStrings.characterNames[0] && options[optionIndex] != GameStrings.actionLabels[3]) {
                    if (PartyData.recent[selectedIndex] < 46) {
                        textBox.setText(describeSlot((byte) optionIndex, slot));
                    } else if (PartyData.recent[selectedIndex] < 52) {
                        if (PartyData.recent[selectedIndex] < 49) {
                            textBox.setText(describeCost(optionIndex));
                        } else {
                            textBox.setText(describeBonus(optionIndex));
                        }
                    } else {
                        textBox.setText(describeField(optionIndex, (byte) (PartyData.recent[selectedIndex] - 52)));
                    }
                }
                break;
            case 5:
            case 10:
                // Target dialog: actionLabels[3] cancels. Ids below 46 equip onto the chosen
                // character, and other ids are applied with applyBonus.
                if (options[0] == GameStrings.characterNames[0]) {
                    if (options[optionIndex] == GameStrings.actionLabels[3]) {
                        mode = 1;
                        updateLayout();
                        break;
                    } else if (PartyData.recent[selectedIndex] < 46) {
                        int[] info = BuildingData.getTileInfo(PartyData.recent[selectedIndex]);
                        // A character value of 2 from getTileInfo matches whichever character is
                        // chosen. Any other value must equal optionIndex, or messages[10] is shown
                        // and the dialog stays open.
                        if (info[4] == 2) {
                            info[4] = optionIndex;
                        }
                        if (info[4] != optionIndex) {
                            messageTimer = 15;
                            message = GameStrings.messages[10];
                        } else {
                            if (PartyData.recent[selectedIndex] != PartyData.history[info[4]][info[5]]) {
                                // More than one unit with the slot occupied needs room for the
                                // returned item: an existing stack below 99 always works, and an
                                // empty entry works only when the inventory is not full. Otherwise
                                // nothing changes and messages[0] is shown.
                                if (PartyData.recentCounts[selectedIndex] > 1 && PartyData.history[info[4]][info[5]] != -1) {
                                    if (PartyData.isFull()) {
                                        int j;
                                        for (j = 0; j < 16 && (PartyData.recent[j] != PartyData.history[info[4]][info[5]] || PartyData.recentCounts[j] >= 99); j++) {
                                        }
                                        if (j < 16) {
                                            PartyData.swapSlot(optionIndex, PartyData.recent[selectedIndex]);
                                            PartyData.recentCounts[selectedIndex]--;
                                            PartyData.recentCounts[j]++;
                                            messageTimer = 15;
                                            message = GameStrings.messages[11];
                                        } else {
                                            messageTimer = 15;
                                            message = GameStrings.messages[0];
                                        }
                                    } else {
                                        PartyData.recentCounts[selectedIndex]--;
                                        int j;
                                        for (j = 0; j < 16 && (PartyData.recent[j] != PartyData.history[info[4]][info[5]] || PartyData.recentCounts[j] >= 99); j++) {
                                        }
                                        if (j < 16) {
                                            PartyData.swapSlot(optionIndex, PartyData.recent[selectedIndex]);
                                            PartyData.recentCounts[j]++;
                                        } else {
                                            for (j = 0; j < 16 && PartyData.recent[j] != -1; j++) {
                                            }
                                            // The code stores swapSlot's return value as the item
                                            // id of the new entry, with a count of 1.
                                            PartyData.recent[j] = PartyData.swapSlot(optionIndex, PartyData.recent[selectedIndex]);
                                            PartyData.recentCounts[j] = 1;
                                        }
                                        messageTimer = 15;
                                        message = GameStrings.messages[11];
                                    }
                                } else if (PartyData.recentCounts[selectedIndex] == 1 && PartyData.history[info[4]][info[5]] == -1) {
                                    PartyData.swapSlot(optionIndex, PartyData.recent[selectedIndex]);
                                    PartyData.recent[selectedIndex] = -1;
                                    PartyData.recentCounts[selectedIndex] = 0;
                                    messageTimer = 15;
                                    message = GameStrings.messages[11];
                                } else if (PartyData.recentCounts[selectedIndex] == 1) {
                                    int j;
                                    for (j = 0; j < 16 && (PartyData.recent[j] != PartyData.history[info[4]][info[5]] || PartyData.recentCounts[j] >= 99); j++) {
                                    }
                                    if (j < 16) {
                                        PartyData.swapSlot(optionIndex, PartyData.recent[selectedIndex]);
                                        PartyData.recentCounts[j]++;
                                        PartyData.recent[selectedIndex] = -1;
                                        PartyData.recentCounts[selectedIndex] = 0;
                                    } else {
                                        PartyData.recent[selectedIndex] = PartyData.swapSlot(optionIndex, PartyData.recent[selectedIndex]);
                                    }
                                    messageTimer = 15;
                                    message = GameStrings.messages[11];
                                } else {
                                    // Remaining case: several units and an empty slot, so only the
                                    // stack count drops.
                                    PartyData.swapSlot(optionIndex, PartyData.recent[selectedIndex]);
                                    PartyData.recentCounts[selectedIndex]--;
                                    messageTimer = 15;
                                    message = GameStrings.messages[11];
                                }
                            } else {
                                messageTimer = 15;
                                message = GameStrings.messages[11];
                            }
                            mode = 1;
                            updateLayout();
                        }
                    } else {
                        // Ids 46 and up are applied to the chosen character through applyBonus,
                        // and one unit is consumed. An emptied entry also clears the shortcut when
                        // it pointed at it.
                        BuildingData.applyBonus((byte) optionIndex, PartyData.recent[selectedIndex]);
                        PartyData.recentCounts[selectedIndex]--;
                        if (PartyData.recentCounts[selectedIndex] <= 0) {
                            PartyData.recent[selectedIndex] = -1;
                            if (selectedIndex == PartyData.shortcutSlot) {
                                PartyData.shortcutSlot = -1;
                            }
                        }
                        mode = 1;
                        updateLayout();
                    }
                    break;
                } else if (optionIndex == 0) {
                    PartyData.recentCounts[selectedIndex] = 0;
                    PartyData.recent[selectedIndex] = -1;
                    GameCanvas.textPanel.setText(" ");
                    if (selectedIndex == PartyData.shortcutSlot) {
                        PartyData.shortcutSlot = -1;
                    }
                }
                mode = 1;
                updateLayout();
                break;
            case 8:
                optionIndex = (optionIndex + 1) % optionCount;
                if (options[0] == GameStrings.characterNames[0] && options[optionIndex] != GameStrings.actionLabels[3]) {
                    if (PartyData.recent[selectedIndex] < 46) {
                        textBox.setText(describeSlot((byte) optionIndex, slot));
                    } else if (PartyData.recent[selectedIndex] < 52) {
                        if (PartyData.recent[selectedIndex] < 49) {
                            textBox.setText(describeCost(optionIndex));
                        } else {
                            textBox.setText(describeBonus(optionIndex));
                        }
                    } else {
                        textBox.setText(describeField(optionIndex, (byte) (PartyData.recent[selectedIndex] - 52)));
                    }
                }
                break;
            case 11:
                mode = 1;
                updateLayout();
                break;
        }
    }

    /**
     * Entry point for opening the screen on a mode. Modes 2 and 3 show game.subCursor's character
     * (0 when it is -1), and the other modes show the current hero. lastMode -1 forces a fresh
     * selection in updateLayout and a scene redraw in render.
     */
    public void setMode(int modeIdx) {
        mode = modeIdx;
        lastMode = -1;
        if (mode != 3 && mode != 2) {
            player = PartyData.currentHero;
        } else if (game.subCursor == -1) {
            player = 0;
        } else {
            player = game.subCursor;
        }
        messageTimer = 0;
        updateLayout();
    }

    public void update() {
        scrollX -= 2;
        if (scrollX + textWidth < leftBound) {
            scrollX = leftBound;
        }
        if (messageTimer > 0) {
            messageTimer--;
        }
    }

    /**
     * Skips drawing while GameCanvas has a pending state change. Otherwise it clears to black,
     * draws the world scene only on the first frame after a mode change, and then draws the frame,
     * the mode view, the layout, the help line, any message and the OK/back icons.
     */
    public void render(Graphics g) {
        if (GameCanvas.currentState != GameCanvas.nextState) {
            return;
        }
        g.setClip(0, 0, 176, 220);
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        if (lastMode != mode) {
            GameCanvas.gameWorld.renderScene(g);
        }
        drawCell(g, GameCanvas.enemySpriteIndex, 43);
        switch (mode) {
            case 0:
                drawUnitPanel(g);
                break;
            case 1:
                drawSlots(g);
                break;
            case 2:
                drawSkillPanel(g);
                break;
            case 3:
                drawSpecial(g);
                break;
            case 4:
                drawTargets(g);
                break;
            case 5:
                drawInventory(g);
                break;
            case 6:
                drawItemList(g);
                break;
            case 7:
                drawReward(g);
                break;
            case 8:
                drawConfirm(g);
                break;
        }
        layout.drawLayout(g, 88, 110, 0, rowHeight, 0);
        if (mode == 6) {
            layoutCell(53);
            g.setClip(0, 0, 176, 220);
            g.setColor(16300112);
            // Integer percentage out of 20, for example a value of 7 gives 700 / 20 = 35%.
            g.drawString(new StringBuffer().append((UnitTable.slotValues[8] * 100) / 20).append("%").toString(),
                    originX + (layout.cellWidth(0, rowHeight, 0, lineIndex) >> 1), originY, 17);
        }
        if (mode == 7) {
            layoutCell(53);
            g.setClip(0, 0, 176, 220);
            g.setColor(16300112);
            g.drawString(GameStrings.questTitles[selectedItem], originX + (layout.cellWidth(0, rowHeight, 0, lineIndex) >> 1), originY, 17);
        }
        // scrolling help line, drawn twice so it wraps around
        g.setClip(leftBound, 0, rightBound - leftBound, 220);
        g.setColor(16300112);
        g.setFont(GameCanvas.smallFont);
        g.drawString(GameStrings.helpTexts[mode], scrollX, textY, 36);
        if (scrollX + textWidth < rightBound) {
            g.drawString(GameStrings.helpTexts[mode], scrollX + textWidth, textY, 36);
        }
        if (messageTimer > 0) {
            GfxUtil.drawCenteredText(g, message, GameCanvas.smallFont);
        }
        // Updated after drawing, so the scene redraw and the selection handling in updateLayout
        // both see the change for one frame.
        if (lastMode != mode) {
            lastMode = mode;
        }
        // The OK icon appears only where confirming would do something: not in modes 0 and 2, not
        // while the hero sprite's type is 2, and not on an empty equipment slot, inventory entry
        // or quest list.
        if (mode != 0 && mode != 2 && ((GameCanvas.gameWorld.world.sprites[GameCanvas.gameWorld.world.heroIndex].type != 2)
                && (mode != 3 || PartyData.history[player][selectedIndex] > -1))
                && (mode != 1 || PartyData.recent[slots[selectedIndex]] > -1)
                && (mode != 6 || PartyData.slotCount > 0)) {
            g.setClip(158, 198, 16, 12);
            // The 16x12 clip and an offset of 0 or 16, switching every two frames, show one of two
            // 16-pixel halves of the image, which makes the icon blink.
            g.drawImage(GameCanvas.okImage, 158 - (GameCanvas.frameCounter >> 1) % 2 * 16, 198, 20);
        }
        g.setClip(7, 198, 16, 12);
        g.drawImage(GameCanvas.backImage, 7 - (GameCanvas.frameCounter >> 1) % 2 * 16, 198, 20);
    }

    /**
     * Sends a key action to the handler for the current mode. Modes outside 0 to 8 ignore keys.
     */
    public void dispatchKey(int action) {
        switch (mode) {
            case 0:
                handleSideKey(action);
                break;
            case 1:
                handleKey(action);
                break;
            case 2:
                handleSkillKey(action);
                break;
            case 3:
                handleUnitKey(action);
                break;
            case 4:
                handleTargetKey(action);
                break;
            case 5:
                handleInventoryKey(action);
                break;
            case 6:
                handleItemKey(action);
                break;
            case 7:
                handleRewardKey(action);
                break;
            case 8:
                handleConfirmKey(action);
                break;
        }
    }
}
