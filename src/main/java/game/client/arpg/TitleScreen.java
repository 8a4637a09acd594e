/*
 * Runs the title screen: it waits for a first key or tap, then shows one main-menu entry at a
 * time, which left and right cycle through. Select opens full-screen dialogs for loading saves,
 * settings, credits and help, or steps through the exit and link-page states. onKey is the single
 * input path: onPointer and the dialog callbacks turn taps and soft keys into its key codes, and
 * every call also ticks the background effects. drawPanel paints whichever of the three states is
 * current. Starting or loading a game only sets startGame and fades the music; the next onKey call
 * swaps in a GameScreen and releases this screen.
 */
package game.client.arpg;

import dp.client.Animation;
import dp.client.CommandListener;
import dp.client.Game;
import dp.client.Screen;
import dp.client.arpg.listItem.ItemList;
import dp.client.arpg.listItem.ListItem;
import dp.client.effect.Effect;
import dp.client.gui.Command;
import dp.client.gui.ListDialog;
import dp.client.gui.TextBox;
import dp.client.gui.TextDialog;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends Screen implements CommandListener {

    public static TitleScreen instance;
    /**
     * Maps cursor position to action id one to one, so drawPanel can index the menu text by
     * selectedIndex directly.
     */
    byte[] menuIds;
    int selectedIndex;
    /**
     * Static and set again by init; while true, only the press-any-key prompt is drawn, and the
     * next nonzero key or any tap clears it.
     */
    static boolean waitingForKey;
    TextDialog textDialog;
    ListDialog settingsDialog;
    ListDialog saveListDialog;
    ListItem[] saveItems;
    /**
     * -1 marks an empty slot; otherwise the entry holds the slot's own index, and the load dialog
     * refuses a slot still at -1.
     */
    int[] saveSlots;
    ItemList volumeItem;
    int menuTextWidth;
    Command settingsCommand;
    Command exitCommand;
    Command loadCommand;
    public Command deleteCommand;
    Animation animation;
    Effect[] effects;
    int offsetX;
    int offsetY;
    Image logoImage;
    // 0: main menu, 1: exit confirmation, 2: link page shown before leaving
    int state;
    /**
     * Drawn centered on the link page; drawPanel's loop reads exactly three entries.
     */
    String[] linkLines = new String[] {
        "http://games.example", "尽在游戏频道", "http://games.example"
    };
    /**
     * Set when a new or loaded game is chosen; checked at the top of onKey, so the screen changes
     * on the following input event.
     */
    boolean startGame;
    /**
     * Frame counters for the arrow bounce, the overlay flash and the prompt blink, each advanced
     * by drawPanel.
     */
    int arrowTick;
    int overlayTick;
    int blinkTick;

    public TitleScreen() {
        System.out.println("new Title");
        instance = this;
    }

    public final void init() {
        waitingForKey = true;
        GameImages.loadTitleImages();
        setSoftKeys((byte) 0, (byte) -1);
        setSize(World.screenWidth, World.screenHeight);
        menuIds = new byte[] { 0, 1, 2, 3, 4, 5, 6};
        logoImage = Game.loadImage("/logo/last");
        String[][] saves = World.loadSaveSummaries();
        saveItems = new ListItem[saves.length];
        saveSlots = new int[] { -1, -1, -1};
        for (int i = 0; i < saves.length; i++) {
            if (saves[i] != null) {
                saveItems[i] = new ListItem(saves[i], i);
                saveSlots[i] = i;
                // Any existing save moves the starting cursor to entry 1, the load option.
                selectedIndex = 1;
            } else {
                saveItems[i] = new ListItem(null, i);
            }
        }
        effects = new Effect[16];
        // Sixteen background effects, updated in onKey and drawn in drawPanel.
        for (int i = 0, count = effects.length; i < count; i++) {
            effects[i] = new Effect();
        }
        Animation.load("ef45", null);
        animation = Animation.get("ef45_0", false);
        System.gc();
        volumeItem = new ItemList(TextResources.volumeLabel, World.getVolume());
        MusicPlayer.play("title", -1);
        menuTextWidth = Game.stringWidth(TextResources.mainMenuItems[0]);
        // Centers a 240 by 320 layout; the shift applies after the subtraction, so a 360-wide
        // screen gives (360 - 240) >> 1 = 60.
        offsetX = width - 240 >> 1;
        offsetY = height - 320 >> 1;
    }

    public final void handleDialogClosed(Screen screen) {
        // Left-soft-key or confirm callback from a dialog; each branch identifies the dialog by
        // reference before closing it.
        if (screen == settingsCommand) {
            Game.instance.closeDialog(false);
            volumeItem = new ItemList(TextResources.volumeLabel, World.getVolume());
            MusicPlayer.play("title", -1);
        } else
        if (screen == exitCommand) {
            if (exitCommand.getSelectedIndex() == 0) {
                Game.instance.exit();
            }
            Game.instance.closeDialog(false);
        } else
        if (screen == loadCommand) {
            int slot = 0;
            // The slot is assigned inside the condition, and -1 means no row is selected; loading
            // records the slot and leaves the screen change to onKey through startGame.
            if ((slot = loadCommand.getSelectedIndex()) != -1 && saveSlots[slot] != -1) {
                World.saveSlot = (byte) slot;
                Game.instance.closeDialog(false);
                MusicPlayer.fade(0, 8, true);
                startGame = true;
                return;
            }
            // An empty slot keeps the list open and stacks a message on top; that message's own
            // close comes back here and reaches the soft-key branch at the end.
            Screen dialog = new Command(TextResources.noRecordMessage, null, (byte) 0, (byte) -1, (byte) 0, 0, 0);
            Game.instance.showDialog(dialog, true);
            dialog.listener = this;
            return;
        } else
        if (screen == deleteCommand) {
            // Reads the row from the load list, so this branch expects loadCommand to be open; the
            // row is shown as empty, its slot set to -1 and the stored save removed.
            int slot = loadCommand.getSelectedIndex();
            saveItems[slot].setLines(new String[] {
                TextResources.noSaveDataText, "", ""
            });
            saveSlots[slot] = -1;
            World.deleteSave(slot);
            Game.instance.closeDialog(false);
        } else
        if (screen == this) {
            // The title itself reports the left soft key; onKey treats 25 like 16, the select key.
            onKey(25);
        } else
        if (screen.leftSoftKey != -1) {
            Game.instance.closeDialog(false);
        }
        System.gc();
    }

    public final void handleClose(Screen screen) {
        // Right-soft-key or back callback, mirroring handleDialogClosed branch by branch.
        if (screen == settingsCommand) {
            Game.instance.closeDialog(false);
            // This branch sets the volume to zero before rebuilding the volume row and restarting
            // the title music.
            World.setVolume((byte) 0, true);
            volumeItem = new ItemList(TextResources.volumeLabel, World.getVolume());
            MusicPlayer.play("title", -1);
        } else
        if (screen == exitCommand) {
            Game.instance.closeDialog(false);
        } else
        if (screen == loadCommand) {
            Game.instance.closeDialog(false);
        } else
        if (screen == textDialog) {
            Game.instance.closeDialog(false);
        } else
        if (screen == settingsDialog) {
            // Closing the settings list persists the settings before dismissing it.
            World.saveSettings();
            Game.instance.closeDialog(false);
        } else
        if (screen == this) {
            // 64 is the back key in onKey.
            onKey(64);
        } else
        if (screen.rightSoftKey != -1) {
            Game.instance.closeDialog(false);
        }
        System.gc();
    }

    public final void onSelect(Screen screen) {
        handleDialogClosed(screen);
    }

    private void activateMenuItem(int menuId) {
        switch (menuId) {
            case 0:
                // New game: saveSlot -1 means no save is loaded, and the soft keys are cleared
                // before the fade.
                World.saveSlot = -1;
                setSoftKeys((byte) -1, (byte) -1);
                MusicPlayer.fade(0, 8, true);
                startGame = true;
                break;

            case 1:
                saveListDialog = new ListDialog(0, 0, World.screenWidth, World.screenHeight, (byte) 0);
                saveListDialog.setSoftKeys((byte) 0, (byte) 1);
                saveListDialog.setTitle(TextResources.mainMenuItems[1]);
                saveListDialog.setItems(saveItems);
                saveListDialog.setWrapAround(false);
                loadCommand = new Command(saveListDialog);
                loadCommand.listener = this;
                Game.instance.showDialog(loadCommand, false);
                break;

            case 2:
                // This entry skips the exit question: from the menu it opens the link page, and
                // selecting again there opens the homepage and exits.
                if (state == 0) {
                    state = 2;
                    break;
                }
                if (state == 2) {
                    openHomepage();
                    Game.instance.releaseScreen();
                    Game.instance.exit();
                }
                break;

            case 3:
                settingsDialog = null;
                settingsDialog = new ListDialog(0, 0, World.screenWidth, World.screenHeight, (byte) 0);
                settingsDialog.setSoftKeys((byte) -1, (byte) 1);
                settingsDialog.listener = this;
                settingsDialog.setTitle(TextResources.mainMenuItems[3]);
                settingsDialog.setItem(volumeItem);
                settingsDialog.setWrapAround(false);
                Game.instance.showDialog(settingsDialog, false);
                break;

            case 4:
                textDialog = null;
                textDialog = new TextDialog(0, 0, World.screenWidth, World.screenHeight);
                textDialog.listener = this;
                textDialog.setSoftKeys((byte) -1, (byte) 1);
                TextBox textBox = new TextBox(0, 0, 0, 0);
                textDialog.setContent(TextResources.mainMenuItems[4], textBox);
                textBox.setText("Game Title:\nMa thu\u1eadt thanh ki\u1ebfm ghi nh\u1eadn\n\nNh\u00e0 xu\u1ea5t b\u1ea3n tr\u00f2 ch\u01a1i: Example Publisher Inc.\nNh\u00e0 cung c\u1ea5p d\u1ecbch v\u1ee5 tr\u00f2 ch\u01a1i: Example Services Inc.\nD\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng \u0110i\u1ec7n tho\u1ea1i: 000 -00000000\nE-mail: support@publisher.example\n");
                Game.instance.showDialog(textDialog, false);
                break;

            case 5:
                textDialog = null;
                textDialog = new TextDialog(0, 0, World.screenWidth, World.screenHeight);
                textDialog.listener = this;
                textDialog.setSoftKeys((byte) -1, (byte) 1);
                TextBox helpBox = new TextBox(0, 0, 0, 0);
                textDialog.setContent(TextResources.mainMenuItems[5], helpBox);
                helpBox.setText("H\u01b0\u1edbng d\u1eabn:\nPh\u00edm m\u0169i t\u00ean, 2,4,6,8 ph\u00edm s\u1ed1:\n Cursor / nh\u00e2n v\u1eadt di chuy\u1ec3n b\u00ean tr\u00e1i v\u00e0 b\u00ean ph\u1ea3i, b\u00ean c\u1ea1nh\nC\u00f2n l\u1ea1i ph\u00edm ch\u1ee9c n\u0103ng, Enter key, ph\u00edm s\u1ed1 5:\n Ch\u1ecdn \u0111\u1ed1i tho\u1ea1i / t\u01b0\u01a1ng t\u00e1c\nPh\u1ea3i ch\u1ee9c n\u0103ng ch\u00ednh: H\u1ee7y / Quay tr\u1edf l\u1ea1i\nM\u00e0n h\u00ecnh c\u1ea3m \u1ee9ng ho\u1ea1t \u0111\u1ed9ng]\n-Chi\u1ebfn s\u0129 t\u00ecnh tr\u1ea1ng, b\u1ea5m v\u00e0o m\u00e0n h\u00ecnh c\u00f3 th\u1ec3 l\u00e0 m\u1ed9t \u0111\u1ed9ng th\u00e1i nh\u00e2n v\u1eadt, ch\u1ecdn NPC, \u0111\u1ed1i tho\u1ea1i, v\u00e0 c\u00e1c ho\u1ea1t \u0111\u1ed9ng kh\u00e1c\nKhu v\u1ef1c kh\u00e1c nhau c\u1ee7a m\u00e0n h\u00ecnh t\u01b0\u01a1ng \u1ee9ng v\u1edbi ph\u00edm s\u1ed1 kh\u00e1c nhau, s\u01a1 \u0111\u1ed3 sau \u0111\u00e2y:\n123\n456\n789\nV\u00e2ng sao 0\n");
                Game.instance.showDialog(textDialog, false);
                break;

            case 6:
                // Exit walks three states: menu to confirmation with soft keys hidden,
                // confirmation to link page, then link page to opening the homepage and exiting.
                if (state == 0) {
                    state = 1;
                    Game.instance.hideSoftKeys();
                    break;
                }
                if (state == 1) {
                    state = 2;
                    break;
                }
                if (state == 2) {
                    openHomepage();
                    Game.instance.releaseScreen();
                    Game.instance.exit();
                }
                break;
        }
    }

    public final void onKey(int keyCode) {
        // A keyCode of 0 never clears the prompt but still runs the effect updates below.
        if (waitingForKey && keyCode != 0) {
            waitingForKey = false;
            Game.requestRepaint();
            return;
        }
        // Any input once startGame is set, key 0 included, replaces this screen with the game
        // screen.
        if (startGame) {
            Game.instance.setCurrent(new GameScreen());
            Game.instance.releaseScreen();
            return;
        }
        if (effects != null) {
            for (int i = 0, count = effects.length; i < count; i++) {
                effects[i].update();
            }

        }
        if (keyCode == 4) {
            // The state check short-circuits, so left and right move the cursor only on the main
            // menu, wrapping 0 to 6 and 6 to 0.
            if (state == 0 && --selectedIndex < 0) {
                selectedIndex = menuIds.length - 1;
            }
        } else
        if (keyCode == 8) {
            if (state == 0 && ++selectedIndex >= menuIds.length) {
                selectedIndex = 0;
            }
        } else
        if (keyCode == 16 || keyCode == 25) {
            activateMenuItem(menuIds[selectedIndex]);
        } else
        if (keyCode == 64) {
            // Back from the confirmation returns to the menu; back on the link page exits without
            // the homepage when it came from entry 6, or returns to the menu when it came from
            // entry 2.
            if (state == 1) {
                state = 0;
                Game.instance.setSoftKeys((byte) 0, (byte) -1);
            } else
            if (state == 2) {
                if (menuIds[selectedIndex] == 6) {
                    Game.instance.releaseScreen();
                    Game.instance.exit();
                } else
                if (menuIds[selectedIndex] == 2) {
                    state = 0;
                }
            }
        }
        Game.requestRepaint();
    }

    public final void drawPanel(Graphics graphics) {
        graphics.setClip(0, 0, width, height);
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        // Anchors 17, 36 and 40 are the MIDP constants for top-center, bottom-left and
        // bottom-right, so the two labels sit in the soft-key corners.
        if (state == 1) {
            graphics.setColor(0xffffff);
            graphics.drawString("Tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i?", width >> 1, height >> 1, 17);
            graphics.drawString("是", 2, height, 36);
            graphics.drawString("否", width - 2, height, 40);
            return;
        }
        if (state == 2) {
            if (logoImage != null) {
                graphics.drawImage(logoImage, width >> 1, height >> 1, 3);
            }
            graphics.setColor(0xffffff);
            // Starts at (height - 3 * fontHeight) >> 1 to center the block: height 320 and
            // fontHeight 16 give rows at 136, 152 and 168.
            for (int y = (height - linkLines.length * Game.fontHeight >> 1) + 0, i = 0; i < 3; y += Game.fontHeight) {
                graphics.drawString(linkLines[i], width >> 1, y, 17);
                i++;
            }

            graphics.drawString("X\u00e1c nh\u1eadn", 2, height - 2, 36);
            graphics.drawString("B\u1ecf qua", width - 2, height - 2, 40);
            return;
        }
        if (GameImages.title != null) {
            graphics.drawImage(GameImages.title, width >> 1, height >> 1, 3);
        }
        // The overlay shows while the counter is 1 to 7, stays hidden from 8 to 16 and resets at
        // 17, so it appears in 7 of every 17 frames, clipped to the bottom 117 pixels.
        if (++overlayTick < 8) {
            if (GameImages.titleOverlay != null) {
                graphics.setClip(0, height - 117, width, 117);
                graphics.drawImage(GameImages.titleOverlay, width >> 1, (height + GameImages.title.getHeight()) >> 1, 33);
            }
        } else
        if (overlayTick > 16) {
            overlayTick = 0;
        }
        if (effects != null) {
            for (int i = 0, count = effects.length; i < count; i++) {
                effects[i].draw(graphics);
            }

        }
        if (animation != null) {
            graphics.setClip(offsetX + 0, offsetY + 50, 60, 60);
            animation.drawFrame(animation.currentFrame, offsetX + 30, offsetY + 90, graphics);
            // The second figure plays two frames ahead and wraps past the end: with frameCount 6
            // and currentFrame 5 it draws frame 1.
            animation.drawFrame((byte) (animation.currentFrame + 2 < animation.frameCount ? animation.currentFrame + 2 : (animation.currentFrame + 2) - animation.frameCount), offsetX + 215, offsetY + 118, graphics);
            animation.update(120L);
        }
        // The prompt, menu text and arrows are clipped to the lower half of the screen.
        graphics.setClip(0, height >> 1, width, height >> 1);
        if (waitingForKey) {
            if (!isBlinkHidden(20)) {
                Game.drawText("Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", width >> 1, (height - (Game.fontHeight << 1)) + 0, 0xffffff, 0, 33, graphics);
            }
        } else {
            if (GameImages.selector != null) {
                // The selector is drawn right-anchored at the center, then its 77 by 27 top-left
                // region is mirrored (transform 2) and drawn left-anchored, so the two halves meet
                // at the center.
                graphics.drawImage(GameImages.selector, width >> 1, (height - Game.fontHeight * 3) + 0, 24);
                graphics.drawRegion(GameImages.selector, 0, 0, 77, 27, 2, width >> 1, (height - Game.fontHeight * 3) + 0, 20);
            }
            // The text is centered vertically in the 27-pixel bar, plus 2 pixels; entry 2 is drawn
            // in green, since 65280 is 0x00FF00.
            Game.drawText(TextResources.mainMenuItems[selectedIndex], width >> 1, ((height - Game.fontHeight * 3) + 0 + (27 - Game.fontHeight >> 1)) + 2, selectedIndex == 2 ? 65280 : 0xffffff, 0, 17, graphics);
            int bounce = 0;
            // The arrows sit 4 pixels further out while the counter is 1 to 9, rest from 10 to 20
            // and reset at 21.
            if (++arrowTick < 10) {
                bounce = 4;
            } else
            if (arrowTick > 20) {
                arrowTick = 0;
            }
            // The arrows sit 12 pixels outside menuTextWidth, the width init measures for entry 0.
            graphics.drawImage(GameImages.leftRightFrames[0], ((width - menuTextWidth >> 1) - 12 - bounce) + 0, (height - Game.fontHeight * 3) + 0 + 5, 24);
            graphics.drawImage(GameImages.leftRightFrames[1], ((width + menuTextWidth >> 1) + 12 + bounce) + 0, (height - Game.fontHeight * 3) + 0 + 5, 20);
        }
    }

    // True during the first half of each blink period.
    private boolean isBlinkHidden(int period) {
        // With period 20, counter values 1 to 10 hide the prompt and 11 to 20 show it; the counter
        // resets to 0 at 20.
        if (++blinkTick > period >> 1) {
            if (blinkTick >= period) {
                blinkTick = 0;
            }
            return false;
        } else {
            return true;
        }
    }

    public final boolean onPointer(int x, int y) {
        // The first tap only clears the prompt.
        if (waitingForKey) {
            waitingForKey = false;
            return false;
        }
        // In the bottom 32-pixel strip, the left 32 pixels act as the left soft key and the right
        // 32 as back.
        if (y > World.screenHeight - 32) {
            if (x < 32) {
                handleDialogClosed(this);
            } else
            if (x > World.screenWidth - 32) {
                handleClose(this);
            }
        } else
        if (y > height - Game.fontHeight * 3) {
            // Taps on the menu row split the 240-wide layout into thirds: the left third moves
            // left, the right third moves right and the middle selects.
            if (x < 80 + offsetX) {
                onKey(4);
            } else
            if (x > 160 + offsetX) {
                onKey(8);
            } else {
                onKey(16);
            }
        }
        return false;
    }

    public final boolean forwardPointer(Screen screen, int x, int y) {
        // Passes the tap on unchanged and reports it as unhandled.
        screen.onPointer(x, y);
        return false;
    }

    public final void release() {
        menuIds = null;
        instance = null;
        if (textDialog != null) {
            textDialog.release();
            textDialog = null;
        }
        if (settingsDialog != null) {
            settingsDialog.release();
            settingsDialog = null;
        }
        if (saveListDialog != null) {
            saveListDialog.release();
            saveListDialog = null;
        }
        if (saveItems != null) {
            for (int i = 0, count = saveItems.length; i < count; i++) {
                saveItems[i].release();
                saveItems[i] = null;
            }

            saveItems = null;
        }
        saveSlots = null;
        if (volumeItem != null) {
            volumeItem.release();
            volumeItem = null;
        }
        if (exitCommand != null) {
            exitCommand.release();
            exitCommand = null;
        }
        if (loadCommand != null) {
            loadCommand.release();
            loadCommand = null;
        }
        if (settingsCommand != null) {
            settingsCommand.release();
            settingsCommand = null;
        }
        // Cached animations are cleared before the title animation itself is released.
        Animation.clearCache(true);
        if (animation != null) {
            animation.release();
            animation = null;
        }
        if (effects != null) {
            for (int i = 0, count = effects.length; i < count; i++) {
                effects[i] = null;
            }

            effects = null;
        }
        Effect.releaseAll();
        GameImages.releaseTitleImages();
        World.keyBuilder.setLength(0);
    }

    private static void openHomepage() {
        try {
            // platformRequest is the MIDlet call that hands the URL to the device; an exception is
            // printed, and the callers exit afterwards either way.
            Game.instance.midlet.platformRequest("http://games.example");
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
