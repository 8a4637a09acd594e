/*
 * Draws a minimap of GameMap.tiles on a grid of 24-pixel cells, marking the boss room, the elite
 * room and the current position, with a three-line legend below the map. The constructor reads the
 * map size and the current room from World.stateValues[100] and loads two frame sets. init centers
 * the grid, and drawPanel advances a 32-step frame counter that makes the position marker bob.
 * Input does nothing here.
 */
package dp.client.arpg.browerPanel;

import dp.client.Game;
import dp.client.Screen;
import game.client.arpg.GameMap;
import game.client.arpg.TextResources;
import game.client.arpg.World;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GridPanel extends Screen
{

	int pixelWidth;
	int pixelHeight;
	int originX;
	int originY;
	int rows;
	int cols;
	Image tileImages[];
	Image arrowImages[];
	int selected;
	int frame;
	int labelWidth;
	int arrowWidth;

	public GridPanel()
	{
		rows = GameMap.rows;
		cols = GameMap.columns;
		pixelWidth = 24 * cols;
		pixelHeight = 24 * rows;
		// The room index is taken once, when the panel is built, so later changes to the state
		// value do not move the marker.
		selected = World.stateValues[100];
		tileImages = Game.loadFrames("/ui_15.bin",24,24);
		arrowImages = Game.loadFrames("/ui_16.bin",25,20);
		arrowWidth = arrowImages[0].getWidth();
		labelWidth = Game.stringWidth(TextResources.playerRoomName);
	}

	public void init()
	{
		// Centers the grid horizontally in the panel and vertically in a 120-pixel band, e.g.
		// width 240 and 5 columns gives originX = left + (240 - 120) / 2 = left + 60.
		originX = left + (width - pixelWidth >> 1);
		originY = top + (120 - pixelHeight >> 1);
	}

	public void onKey(int i)
	{
	}

	public void drawPanel(Graphics graphics)
	{
		//画地图
		int x = 0;
		int y = originY;
		int k = 0;
		// Counts 0 to 31 and wraps around; only the bob offset of the marker uses it.
		frame++;
		if(frame == 32)
			frame = 0;
		for(int l = 0; l < rows; l++)
		{
			x = originX;
			for(int j1 = 0; j1 < cols; j1++)
			{
				int k1;
				//地图格子，0和50不画，大于50的取后段图块
				if((k1 = GameMap.tiles[k]) != 0 && k1 != 50)
				{
					if(k1 > 50)
					{
						// Values above 50 map past the first 15 frames, e.g. 53 becomes
						// tileImages[18].
						k1 -= 50;
						graphics.drawImage(tileImages[k1 + 15], x, y, Graphics.TOP|Graphics.LEFT );
					} else
					{
						graphics.drawImage(tileImages[k1], x, y, Graphics.TOP|Graphics.LEFT );
					}
				}
				if(k == GameMap.bossRoomIndex)
				{
					graphics.drawImage(arrowImages[2], x, y, Graphics.TOP|Graphics.LEFT );
				}
				if(k == GameMap.eliteRoomIndex)
				{
					graphics.drawImage(arrowImages[1], x, y, Graphics.TOP|Graphics.LEFT );
				}
				//当前位置标志上下跳动
				if(k == selected)
				{
					// Raises the marker by 4 to 8 pixels: (frame >> 2) while frame is at most 16,
					// and ((32 - frame) >> 2) after that, so frames 8 and 24 both give 2, i.e. y -
					// 6.
					graphics.drawImage(arrowImages[0], x, y - 4 - (frame <= 16 ? frame >> 2 : 32 - frame >> 2), Graphics.TOP|Graphics.LEFT );
				}
				k++;
				x += 24;
			}

			y += 24;
		}

		// Centers the legend on the width of one icon plus the player-room label; the text starts
		// 27 pixels to the right of each icon.
		int i1 = left + (width - labelWidth - arrowWidth >> 1);
		// The legend begins just under the 120-pixel band used for the map, one font line per
		// entry.
		int j = top + 120;
		graphics.setColor(0xf89404);
		graphics.drawImage(arrowImages[0], i1, j, Graphics.TOP|Graphics.LEFT );
		graphics.drawString(TextResources.playerRoomName, i1 + 25 + 2, j, Graphics.TOP|Graphics.LEFT );
		j += Game.fontHeight;
		graphics.drawImage(arrowImages[1], i1, j, Graphics.TOP|Graphics.LEFT );
		graphics.drawString(TextResources.simpleRoomName, i1 + 25 + 2, j, Graphics.TOP|Graphics.LEFT );
		j += Game.fontHeight;
		graphics.drawImage(arrowImages[2], i1, j, Graphics.TOP|Graphics.LEFT );
		graphics.drawString(TextResources.bossRoomName, i1 + 25 + 2, j, Graphics.TOP|Graphics.LEFT );
	}

	public void release()
	{
		if(tileImages != null)
		{
			int i = tileImages.length;
			for(int j = 0; j < i; j++)
			{
				tileImages[j] = null;
			}

			tileImages = null;
		}
		if(arrowImages != null)
		{
			int k = arrowImages.length;
			for(int l = 0; l < k; l++)
			{
				arrowImages[l] = null;
			}

			arrowImages = null;
		}
	}

	public boolean onPointer(int i, int j)
	{
		return false;
	}
}
