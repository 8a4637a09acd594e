/*
 * Shows a scrollable list of achievements with two text boxes under it: one for the selected
 * entry's title and one for its reward. Each list row takes its name from TextResources.gemNames
 * and gets doneText appended when World.achievements holds anything but -1 at that index. The
 * titles and rewardTexts arrays are parallel and indexed by the list's selected index. init must
 * run before any drawing or input, because it builds the list and both boxes.
 */
package dp.client.arpg.browerPanel;

import dp.client.Game;
import dp.client.Screen;
import game.client.arpg.TextResources;
import game.client.arpg.World;
import dp.client.gui.ListDialog;
import dp.client.gui.TextBox;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AchievementPanel extends Screen
{

	/**
	 * Indexed by the list's selected index, so its order must match TextResources.gemNames.
	 */
	String titles[] = {
			"Bộ sưu tập viên kim cương đầu tiên", "Bộ sưu tập100 viên kim cương",
			"Bộ sưu tập300 viên kim cương", "Bộ sưu tập500 viên kim cương",
			"Thu thập một cây nấm màu đỏ", "Thu thập một cây nấm màu xanh",
			"vũ khí thành công lên tới cấp 2", "vũ khí thành công lên tới cấp 4",
			"vũ khí thành công lên tới cấp 5", "giết địch 50 liên kích",
			"giết địch 150 liên kích", "giết địch 200 liên kích",
			"thông quan đạt rank S", "liên tục 3 lần đạt được rank S ",
			"liên tục 6 lần đạt được rank S ", "thông quan sạch sẽ"
	};
	String rewardTexts[] = {
			"kim cương 10 viên", "kim cương 20 viên", "kim cương 30 viên", "kim cương 40 viên",
			"kim cương 10 viên", "kim cương 10 viên", "kim cương 10 viên", "kim cương 10 viên",
			"kim cương 20 viên", "kim cương 10 viên", "kim cương 10 viên",
			"kim cương 50 viên", "kim cương 20 viên", "kim cương 40 viên",
			"kim cương 60 viên", "kim cương 80 viên"
	};
	//奖励数量
	public static int rewardCounts[] = {
			10, 20, 30, 40, 10, 10, 10, 10, 20, 10, 10, 50, 20, 40, 60, 80
	};

	String doneText = "(完成)";
	ListDialog list;
	TextBox titleBox;
	TextBox rewardBox;
	Image dividerImages[];
	int selectedIndex;
	int lastIndex;

	public AchievementPanel()
	{
		// The field is always null at this point in a new instance, so the frames load once per
		// panel.
		if(dividerImages == null)
		{
			dividerImages = Game.loadFrames("/ui_12.bin",56, 13);
		}
	}

	public void init()
	{
		// Two rows tall; with a font height of 12 this gives (12 + 8) * 2 = 40 pixels.
		list = new ListDialog(left + 8, top, width - 16, (Game.fontHeight + 8) * 2, (byte)0);
		int len = TextResources.gemNames.length;
		for(int i = 0; i < len; i++)
		{
			if(World.achievements[i] != -1)
			{
				list.addItem((new StringBuffer()).append(TextResources.gemNames[i]).append(doneText).toString());
				continue;
			}
			list.addItem(TextResources.gemNames[i]);
		}

		// Places the title box 19 pixels below the list; drawPanel draws a divider image in that
		// gap.
		int y = top + list.getHeight() + 19;
		titleBox = new TextBox(left + 3 + 8, y, (width - 6) - 16, ((Game.fontHeight + 2) * 2) + 8);
		titleBox.setText(titles[0]);
		titleBox.setMode((byte)1);
		titleBox.setDelay(5000);
		titleBox.start();
		y += titleBox.getHeight() + 19;
		rewardBox = new TextBox(left + 3 + 8, y, (width - 6) - 16, (Game.fontHeight + 2) + 8);
		rewardBox.setText(rewardTexts[0]);
		rewardBox.setMode((byte)1);
	}

	public void onKey(int key)
	{
		// Sent before the list handles the key, on every key press.
		titleBox.onKey(0);
		list.onKey(key);
		// Only key codes 1 and 2 refresh the two boxes from the new selection.
		if(key == 1 || key == 2)
		{
			int i = list.getSelectedIndex();
			titleBox.setText(titles[i]);
			rewardBox.setText(rewardTexts[i]);
		}
	}

	public void drawPanel(Graphics graphics)
	{
		list.drawPanel(graphics);
		// The +4 and -4 cancel out, so the first divider sits at top + list height + 2, which is
		// 17 pixels above the title box placed in init.
		int line = top + list.getHeight() + 2 + 4;
		line -= 4;
		// Resets the clip to the whole panel before each divider is drawn.
		graphics.setClip(left, top, width, height);
		graphics.drawImage(dividerImages[0], left + 5 + 8, line, Graphics.TOP|Graphics.LEFT );
		titleBox.drawPanel(graphics);
		// Adds 15 + title height + 2 + 4, which puts the second divider 15 pixels above the reward
		// box (that box starts 19 pixels below the title box).
		line += 15;
		line += titleBox.getHeight() + 2;
		line += 4;
		graphics.setClip(left, top, width, height);
		graphics.drawImage(dividerImages[1], left + 5 + 8, line, Graphics.TOP|Graphics.LEFT );
		rewardBox.drawPanel(graphics);
	}

	public void release()
	{
		titles = null;
		rewardTexts = null;
		doneText = null;
		list = null;
		titleBox = null;
		rewardBox = null;
		if(dividerImages != null)
		{
			int i = dividerImages.length;
			for(int j = 0; j < i; j++)
			{
				dividerImages[j] = null;
			}

			dividerImages = null;
		}
	}

	public boolean onPointer(int i, int j)
	{
		list.onPointer(i, j);
		// lastIndex starts at 0, so a tap that leaves row 0 selected does not rewrite the boxes.
		selectedIndex = list.getSelectedIndex();
		if(lastIndex != selectedIndex)
		{
			titleBox.setText(titles[selectedIndex]);
			rewardBox.setText(rewardTexts[selectedIndex]);
			lastIndex = selectedIndex;
		}
		return false;
	}
}
