/*
 * Runs the options menu and the dialogs it opens: load from a save slot, volume, help text, return
 * to title, and save to a slot. Each dialog is shown through Game.instance with this panel as its
 * listener. Confirm and cancel come back through handleDialogClosed and handleClose, which tell
 * the dialogs apart by reference. The two slot lists share the fields items and slotIndexes, which
 * are rebuilt each time either list opens. When the return-to-title prompt is confirmed, the
 * leaving flag is set, and the next key press does the actual switch to the title screen.
 */
package dp.client.arpg.browerPanel;

import dp.client.CommandListener;
import dp.client.Game;
import dp.client.Screen;
import game.client.arpg.GameScreen;
import game.client.arpg.MusicPlayer;
import game.client.arpg.TextResources;
import game.client.arpg.TitleScreen;
import game.client.arpg.World;
import dp.client.arpg.listItem.ItemList;
import dp.client.arpg.listItem.ListItem;
import dp.client.gui.Command;
import dp.client.gui.ListDialog;
import dp.client.gui.TextBox;
import dp.client.gui.TextDialog;

import javax.microedition.lcdui.Graphics;

public final class BrowserPanel extends Screen implements CommandListener
{

	ListDialog mainMenu;
	ListDialog itemMenu;
	ListDialog slotMenu;
	ListDialog infoMenu;
	TextDialog helpForm;
	/**
	 * Holds, for each of the three save slots, the slot number when that slot has a save and -1
	 * when it is empty; the overwrite and load checks read it.
	 */
	int slotIndexes[];
	ListItem items[];
	Command exitDialog;
	Command confirmDialog;
	/**
	 * Assigned from outside this class; a confirm on it clears whichever slot is selected in the
	 * list that mainMenu's selection points to.
	 */
	public Command deleteDialog = null;
	boolean leaving;

	public void init()
	{
		mainMenu = new ListDialog(left, top, width, height, (byte)1);
		mainMenu.setOptions(TextResources.optionMenuItems);
	}

	//存档list
	private void showItemList()
	{
		// Each non-null entry is the summary lines for one slot, and a null entry marks an empty
		// slot.
		String as[][] = World.loadSaveSummaries();
		items = new ListItem[as.length];
		slotIndexes = null;
		slotIndexes = (new int[] {
			-1, -1, -1
		});//3个固定存档位
		for(int i = 0; i < as.length; i++)
		{
			if(as[i] != null)//没存档的项空一行
			{
				items[i] = new ListItem(as[i], i);
				slotIndexes[i] = i;
				continue;
			}
			items[i] = new ListItem(null, i);
		}

		itemMenu = new ListDialog(0, 0, World.screenWidth, World.screenHeight, (byte)0);
		itemMenu.setSoftKeys((byte)0, (byte)1);
		itemMenu.listener = this;
		itemMenu.setTitle(TextResources.optionMenuItems[4]);
		itemMenu.setItems(items);
		itemMenu.setWrapAround(false);

		// Opened from main menu index 4; confirming a row saves the game into that slot.
		Game.instance.showDialog(itemMenu, false);
	}

	//存档位list
	private void showSlotList()
	{
		String as[][] = World.loadSaveSummaries();
		items = new ListItem[as.length];
		slotIndexes = null;
		slotIndexes = (new int[] {
			-1, -1, -1
		});//3个固定存档位
		for(int i = 0; i < as.length; i++)
		{
			if(as[i] != null)//没存档的项空一行
			{
				items[i] = new ListItem(as[i], i);
				slotIndexes[i] = i;
				continue;
			}
			items[i] = new ListItem(null, i);
		}

		slotMenu = new ListDialog(0, 0, World.screenWidth, World.screenHeight, (byte)0);
		slotMenu.setSoftKeys((byte)0, (byte)1);
		slotMenu.listener = this;
		slotMenu.setTitle(TextResources.optionMenuItems[0]);
		slotMenu.setItems(items);
		slotMenu.setWrapAround(false);

		// Opened from main menu index 0; confirming a row loads that slot.
		Game.instance.showDialog(slotMenu, false);
	}

	//音量调节
	private void showInfo()
	{
		infoMenu = new ListDialog(0, 0, World.screenWidth, World.screenHeight, (byte)0);
		infoMenu.setSoftKeys((byte)0, (byte)1);
		infoMenu.listener = this;
		infoMenu.setTitle(TextResources.optionMenuItems[1]);
		// The volume item starts from the current World volume; handleClose saves the settings
		// when this dialog is dismissed.
		infoMenu.setItem(new ItemList(TextResources.volumeLabel, World.getVolume()));
		Game.instance.showDialog(infoMenu, false);
	}

	//操作说明
	private void showHelp()
	{
		helpForm = new TextDialog(0, 0, World.screenWidth, World.screenHeight);
		helpForm.listener = this;
		helpForm.setSoftKeys((byte) (-1), (byte)1);
		TextBox textbox = new TextBox(left, top, width, height);
		helpForm.setContent(TextResources.optionMenuItems[2], textbox);
		textbox.setText("操作说明：\n" +
				"方向键、数字键2、4、6、8：\n" +
				" 光标/人物的上、左、右、下移动\n" +
				"左功能键、确认键、数字键5：\n" +
				" 选择/对话互动\n" +
				"右功能键：取消/返回\n" +
				"【触摸屏操作】\n" +
				"非战斗状态时，点击屏幕可进行人物移动，选择NPC，对话等操作\n" +
				"不同屏幕区域对应不同的数字键值，参照下图：\n" +
				"1       2       3\n4       5       6\n7       8       9\n星       0        井\n");
		Game.instance.showDialog(helpForm, false);
	}

	//确认离开是否
	private void showNotice()
	{
		exitDialog = new Command(TextResources.returnToMenuPrompt, null, (byte)0, (byte)1, (byte)0, 0, 0);
		exitDialog.listener = this;
		Game.instance.showDialog(exitDialog, false);
	}

	/**
	 * Index 4 (save) is listed after the other cases; any index outside 0 to 4 does nothing.
	 */
	public void onMenuSelected()
	{
		switch(mainMenu.getSelectedIndex())
		{
			case 0: // '\0'
				showSlotList();
				return;

			default:
				return;

			case 1: // '\001'
				showInfo();
				return;

			case 2: // '\002'
				showHelp();
				return;

			case 3: // '\003'
				showNotice();
				return;

			case 4: // '\004'
				showItemList();
				break;
		}
	}

	public void handleDialogClosed(Screen screen)
	{
		if(screen == exitDialog)
		{
			// Music fades out and leaving is set, but the switch to the title screen waits for the
			// next onKey call.
			Game.instance.closeDialog(false);
			MusicPlayer.fade(0, 8, true);
			leaving = true;
			return;
		}
		if(screen == confirmDialog)
		{
			// Only the save list opens this prompt, so the slot comes from itemMenu.
			int slot = itemMenu.getSelectedIndex();
			World.saveGame(slot);
			// Closes the prompt and then the save list before the completion notice is shown.
			Game.instance.closeDialog(false);
			Game.instance.closeDialog(false);
			Command command;
			(command = new Command(TextResources.saveCompleteText, null, (byte)0, (byte)(-1), (byte)0, left, top)).listener = this;
			Game.instance.showDialog(command, false);
			return;
		}
		if(screen == itemMenu)
		{
			int sel = itemMenu.getSelectedIndex();
			if(sel != -1)
			{
				//已有存档时先确认覆盖
				if(slotIndexes[sel] != -1)
				{
					confirmDialog = new Command(TextResources.overwritePrompt, null, (byte)0, (byte)1, (byte)0, left, top);
					confirmDialog.listener = this;
					Game.instance.showDialog(confirmDialog, false);
					return;
				}
				World.saveGame(sel);
			}
			Game.instance.closeDialog(false);
			Command command;
			(command = new Command(TextResources.saveCompleteText, null, (byte)0, (byte)(-1), (byte)0, left, top)).listener = this;
			Game.instance.showDialog(command, false);
			return;
		}
		if(screen == slotMenu)
		{
			int sel = slotMenu.getSelectedIndex();
			// A selection of -1, or a slot with no save, only shows the no-record message and
			// leaves the list open.
			if(sel == -1 || slotIndexes[sel] == -1)
			{
				Command command;
				(command = new Command(TextResources.noRecordMessage, null, (byte)0, (byte)(-1), (byte)0, left, top)).listener = this;
				Game.instance.showDialog(command, false);
				return;
			}
			Game.instance.closeDialog(false);
			Game.instance.closeDialog(false);
			// The two dialog levels are closed first, then the stage restarts from the chosen
			// slot.
			GameScreen.instance.restartStage(sel);
			return;
		}
		if(screen == deleteDialog)
		{
			int main = mainMenu.getSelectedIndex();
			int slot = 0;
			// Main menu index 4 means the save list is open and index 0 means the load list is
			// open; any other index falls back to slot 0.
			if(main == 4)
			{
				slot = itemMenu.getSelectedIndex();
			} else
			if(main == 0)
			{
				slot = slotMenu.getSelectedIndex();
			}
			// Updates the visible row and the slot table right away, so a later confirm on the
			// same row no longer asks about overwriting and a later load reports no record.
			items[slot].setLines(new String[] {
					TextResources.noSaveDataText, "", ""
			});
			slotIndexes[slot] = -1;
			World.deleteSave(slot);
			Game.instance.closeDialog(false);
			return;
		}
		// Any other dialog, such as the completion or no-record notices, closes on confirm only
		// when it has a left soft key.
		if(screen.leftSoftKey != -1)
		{
			Game.instance.closeDialog(false);
		}
	}

	public void handleClose(Screen screen)
	{
		if(screen == exitDialog)
		{
			Game.instance.closeDialog(false);
			return;
		}
		if(screen == itemMenu)
		{
			Game.instance.closeDialog(false);
			return;
		}
		if(screen == slotMenu)
		{
			Game.instance.closeDialog(false);
			return;
		}
		if(screen == infoMenu)
		{
			// Volume changes are written out only when the volume dialog is dismissed.
			World.saveSettings();
			Game.instance.closeDialog(false);
			return;
		}
		if(screen == helpForm)
		{
			Game.instance.closeDialog(false);
			return;
		}
		if(screen.rightSoftKey != -1)
		{
			Game.instance.closeDialog(false);
		}
	}

	public void onSelect(Screen screen)
	{
		handleDialogClosed(screen);
	}

	public void onKey(int key)
	{
		// Runs once the exit prompt has been confirmed: every dialog is closed and the title
		// screen replaces this one.
		if(leaving)
		{
			Game.instance.closeAll();
			Game.instance.setCurrent(new TitleScreen());
			Game.instance.releaseScreen();
			return;
		} else
		{
			mainMenu.onKey(key);
			return;
		}
	}

	public void drawPanel(Graphics graphics)
	{
		mainMenu.drawPanel(graphics);
	}

	public void release()
	{
		mainMenu = null;
		itemMenu = null;
		slotMenu = null;
		infoMenu = null;
		helpForm = null;
		slotIndexes = null;
		exitDialog = null;
		confirmDialog = null;
	}

	public boolean onPointer(int i, int j)
	{
		// A tap opens a submenu only when the menu reports that the tap selected an item.
		if(mainMenu.onPointer(i, j))
			onMenuSelected();
		return false;
	}

	public boolean forwardPointer(Screen screen, int i, int j)
	{
		screen.onPointer(i, j);
		return false;
	}

}
