/*
 * Drives the upgrade tab: a two-entry menu picks equipment or attack skills, with a description
 * box under it. Choosing an entry opens a full-screen list of UpgradeItems built from the player's
 * current levels and progress. Each selection in that list reaches handleDialogClosed through
 * onSelect or forwardPointer and spends one point of World.points[1] for one step of progress. A
 * full bar raises the level, up to 5, reapplies the player's stats and shows a message dialog. The
 * panel is listener for every dialog it opens, and the message dialogs close through the same
 * handler.
 */
package dp.client.arpg.browerPanel;

import dp.client.CommandListener;
import dp.client.Game;
import dp.client.Screen;
import game.client.arpg.GameImages;
import game.client.arpg.GameScreen;
import game.client.arpg.TextResources;
import game.client.arpg.Progress;
import game.client.arpg.World;
import dp.client.arpg.listItem.UpgradeItem;
import dp.client.arpg.role.PlayerRole;
import dp.client.gui.Command;
import dp.client.gui.ListDialog;
import dp.client.gui.TextBox;

import javax.microedition.lcdui.Graphics;

public final class BrowerUpgradePanel extends Screen implements CommandListener {
    
    ListDialog menuList;
    TextBox descriptionBox;

    /**
     * Description text per tab, indexed by menuList's selection, so it needs as many entries as
     * skillNames.
     */
    String[] upgradeDescriptions  =  new String[] {
        "Tăng cường vũ khí và khôi giáp",
        "Nâng cao mức độ kỹ năng tấn công" };
    
    /**
     * Tab labels for menuList, also used as the titles of the opened lists.
     */
    String[] skillNames       = new String[] { "kỹ năng trang bị", "kỹ năng công kích" };
    String   weaponHint       = "Lực công kích tăng lên  , thăng cấp sau đổi vũ khí khác";
    String   armorHint        = "Gia tăng tự thân phòng ngự";
    ListDialog    weaponMenu        ;
    ListDialog    skillMenu         ;
    /**
     * Rows of the list most recently opened, rebuilt each time a list opens; handleDialogClosed
     * edits them and copies the changes into the player.
     */
    UpgradeItem[] weaponItems       ;
    UpgradeItem[] skillItems        ;
    /**
     * Message dialogs opened by this panel: newDialog says no points are left, and newDialog2
     * announces a level-up. handleDialogClosed recognises them by identity.
     */
    Command     newDialog         ;
    Command     newDialog2        ;
    
    /**
     * Lays out the tab. The menu is four rows of fontHeight+5 at the top (fontHeight 12 gives 68
     * pixels). The description box, two rows of fontHeight+6, sits 10 pixels above the bottom and
     * starts with the first tab's text.
     */
    public final void init() {
        final int y = this.top;
        menuList = new ListDialog(left + 8, y, width - 16, ((Game.fontHeight + 4) + 1) << 2, (byte)1);
        menuList.setOptions(skillNames);
        int h = ((Game.fontHeight + 4) + 2) << 1;
        descriptionBox = new TextBox(left + 8, y + height - h - 10, width - 16, h);
        descriptionBox.setText(upgradeDescriptions[0], 6);
        descriptionBox.setMode((byte)1);
    }
    
    /**
     * Builds the list for the tab selected in menuList and shows it as a dialog; does nothing
     * while menuList.getState() is 0.
     */
    public final void showUpgradeMenu() {
        if (menuList.getState() == 0) {
            return;
        }
        int selectedTab = menuList.getSelectedIndex();
        if (selectedTab == 0) {
            weaponItems = new UpgradeItem[2];
                    
            // Cost by level: levels 1 to 4 use cost indexes 0 to 3, and level 5 reuses index 3, so
            // only the first four costs are read (level 2 reads weaponUpgradeCosts[1]). Names are
            // indexed by level - 1, so levels must be 1 to 5.
            weaponItems[0] = new UpgradeItem(
                    TextResources.killTypeNames[World.player.equipLevels[0] - 1],
                    World.player.equipProgress[0],
                    World.player.equipLevels[0] == 5 ? PlayerRole.weaponUpgradeCosts[3] : PlayerRole.weaponUpgradeCosts[World.player.equipLevels[0] - 1]
                    );
            weaponItems[1] = new UpgradeItem(                    
                    TextResources.armorClassNames[ World.player.equipLevels[1] - 1],
                    World.player.equipProgress[1],
                    World.player.equipLevels[1] == 5 ? PlayerRole.armorUpgradeCosts[3] : PlayerRole.armorUpgradeCosts[World.player.equipLevels[1] - 1] 
                    );
            
            // Only the two equipment items get a description area, placed below the height of two
            // items.
            int h = weaponItems[0].getHeight() * 2;
            weaponItems[0].setDescription(left + 2, top + h + 10, width, height - h, weaponHint);
            weaponItems[1].setDescription(left + 2, top + h + 10, width, height - h, armorHint);
            
            
            // Every item gets the same button image at the same spot, 40 pixels above the bottom
            // of the screen.
            weaponItems[0].setButton(GameImages.ui9, left + 5, World.screenHeight - 40);
            weaponItems[1].setButton(GameImages.ui9, left + 5, World.screenHeight - 40);
            
            // Full-screen list with this panel as listener, so a selection comes back through
            // onSelect or forwardPointer; wrap-around is off.
            weaponMenu = new ListDialog(0, 0, World.screenWidth, World.screenHeight, (byte)0);
            weaponMenu.setSoftKeys((byte)0, (byte)1);
            weaponMenu.listener = this;
            weaponMenu.setTitle(skillNames[0]);
            weaponMenu.setItems(weaponItems);
            weaponMenu.setWrapAround(false);
            Game.instance.showDialog(weaponMenu, false);
        }
        else if (selectedTab == 1) {
            skillItems = new UpgradeItem[4];
            
            // Each skill row's name joins the skill's type name with the rank name for its level;
            // costs follow the same level-5 rule as equipment.
            skillItems[0] = new UpgradeItem(
                TextResources.mapTypeNames[0] + TextResources.rankNames[ World.player.skillLevels[0] - 1],
                World.player.skillProgress[0],
                World.player.skillLevels[0] == 5 ? PlayerRole.skillUpgradeCosts[3] : PlayerRole.skillUpgradeCosts[World.player.skillLevels[0] - 1] 
                );
            skillItems[1] = new UpgradeItem(
                TextResources.mapTypeNames[1] + TextResources.rankNames[ World.player.skillLevels[1] - 1],
                World.player.skillProgress[1],
                World.player.skillLevels[1] == 5 ? PlayerRole.skillUpgradeCosts[3] : PlayerRole.skillUpgradeCosts[World.player.skillLevels[1] - 1] 
                );
            skillItems[2] = new UpgradeItem(
                TextResources.mapTypeNames[2] + TextResources.rankNames[ World.player.skillLevels[2] - 1],
                World.player.skillProgress[2],
                World.player.skillLevels[2] == 5 ? PlayerRole.skillUpgradeCosts[3] : PlayerRole.skillUpgradeCosts[World.player.skillLevels[2] - 1] 
                );
            skillItems[3] = new UpgradeItem(
                TextResources.mapTypeNames[3] + TextResources.rankNames[ World.player.skillLevels[3] - 1],
                World.player.skillProgress[3],
                World.player.skillLevels[3] == 5 ? PlayerRole.skillUpgradeCosts[3] : PlayerRole.skillUpgradeCosts[World.player.skillLevels[3] - 1] 
                );
                        
            skillItems[0].setButton(GameImages.ui9, left + 5, World.screenHeight - 40);
            skillItems[1].setButton(GameImages.ui9, left + 5, World.screenHeight - 40);
            skillItems[2].setButton(GameImages.ui9, left + 5, World.screenHeight - 40);
            skillItems[3].setButton(GameImages.ui9, left + 5, World.screenHeight - 40);
            
            
            skillMenu = new ListDialog(0, 0, World.screenWidth, World.screenHeight, (byte)0);
            skillMenu.setSoftKeys((byte)0, (byte)1);
            skillMenu.listener = this;
            skillMenu.setTitle(skillNames[1]);
            skillMenu.setItems(skillItems);
            skillMenu.setWrapAround(false);
            Game.instance.showDialog(skillMenu, false);
        }
    }

    public final void handleDialogClosed(Screen d) {
        // The message dialogs are checked first, and closing either one clears both references.
        if (d == newDialog || d == newDialog2) {
            Game.instance.closeDialog(false);
            newDialog = null;
            newDialog2 = null;
        }
        
        else if (d == weaponMenu) {
            // With zero or fewer points, nothing is spent and a hint dialog opens instead; the
            // return skips the switch.
            if (World.points[1] <= 0) {
                newDialog = new Command(
                               TextResources.diamondHint , 
                               null, (byte)0, (byte)-1, (byte)0, 0, 0);
                
                newDialog.listener = this;               
                Game.instance.showDialog(newDialog, false);
                return;
            }
            // Example: progress 2 of 3 with 5 points gives progress 3, so the level rises, the bar
            // resets to 0 of the new cost, and 4 points remain.
            switch (weaponMenu.getSelectedIndex()) {
            case 0:
                // One step per selection, and only while progress is below the current maximum.
                // The step is copied into the player's equipProgress and a point is spent below;
                // with a full bar nothing changes and no point is spent.
                if (weaponItems[0].progress < weaponItems[0].maxProgress) {
                    ++weaponItems[0].progress;
                    World.player.equipProgress[0] = weaponItems[0].progress;
                    weaponItems[0].setProgress(weaponItems[0].progress, weaponItems[0].maxProgress);

                    // A full bar below level 5 raises the level and reapplies the weapon before
                    // refreshing the status tab's panel, so its cached strings pick up the new
                    // stats and level.
                    if (weaponItems[0].progress >= weaponItems[0].maxProgress) {
                        if (World.player.equipLevels[0] < 5) {
                            ++ World.player.equipLevels[0];
                            World.player.applyWeaponLevel();
                            GameScreen.instance.tabPanel.statusPanel.refreshInfoLines();
                            
                            weaponItems[0].setName(TextResources.killTypeNames[ World.player.equipLevels[0] - 1 ]);
                            
                            // Progress.unlock runs only when the weapon reaches level 2, 4 or 5.
                            if ( World.player.equipLevels[0] == 2)
                                    Progress.unlock((byte)7, false);
                            else if ( World.player.equipLevels[0] == 4)
                                    Progress.unlock((byte)8, false);
                            else if ( World.player.equipLevels[0] == 5)
                                    Progress.unlock((byte)9, false);
                            
                            // Below level 5 the bar restarts at 0 with the next level's cost as
                            // its maximum. At level 5 it stays full, so later selections fail the
                            // progress check and spend nothing.
                            if (  World.player.equipLevels[0] != 5 ) {
                                weaponItems[0].progress = 0;
                                World.player.equipProgress[0] = weaponItems[0].progress;
                                weaponItems[0].setProgress(weaponItems[0].progress, PlayerRole.weaponUpgradeCosts[ World.player.equipLevels[0] - 1]);
                            }
                            // The level is now 2 to 5, so level - 2 picks message 0 to 3, while
                            // the appearance update uses level - 1.
                            newDialog2 = new Command(
                                                     TextResources.weaponUpgradeMessages[ World.player.equipLevels[0] - 2],
                                                     null, (byte)0, (byte)-1, (byte)0, 0, 0);
                            newDialog2.listener = this;
                            
                            Game.instance.showDialog(newDialog2, true);
                             World.player.changeAppearance(1, World.player.equipLevels[0] - 1);
                        }
                    }
                     // The point is spent once per step, after any level-up. defaultFlag is
                     // rebuilt as the remaining count in decimal, so 4 points left gives "4".
                     World.points[1]--;
                     TextResources.defaultFlag = null;
                     TextResources.defaultFlag = new StringBuffer().append( World.points[1]).append("").toString();
                    
                }
                break;
            case 1:
                // Armor follows the weapon path with applyArmorLevel and one fixed message, but
                // with no unlocks and no change of appearance.
                if (weaponItems[1].progress < weaponItems[1].maxProgress) {
                    ++weaponItems[1].progress;
                    World.player.equipProgress[1] = weaponItems[1].progress;
                    weaponItems[1].setProgress(weaponItems[1].progress, weaponItems[1].maxProgress);

                    if (weaponItems[1].progress >= weaponItems[1].maxProgress) {
                        if (World.player.equipLevels[1] < 5) {
                            ++ World.player.equipLevels[1];
                            World.player.applyArmorLevel();
                            
                            GameScreen.instance.tabPanel.statusPanel.refreshInfoLines();
                            
                            weaponItems[1].setName(TextResources.armorClassNames[ World.player.equipLevels[1] - 1 ]);
                            
                            if (  World.player.equipLevels[1] != 5 ) {
                                weaponItems[1].progress = 0;
                                World.player.equipProgress[1] = weaponItems[1].progress;
                                weaponItems[1].setProgress(weaponItems[1].progress, PlayerRole.armorUpgradeCosts[ World.player.equipLevels[1] - 1]);
                            }
                            
                            newDialog2 = new Command(
                                                     TextResources.armorUpgradeMessage,
                                                     null, (byte)0, (byte)-1, (byte)0, 0, 0);
                            newDialog2.listener = this;
                            
                            Game.instance.showDialog(newDialog2, true);
                        }
                    }
                    World.points[1]--;
                    TextResources.defaultFlag = null;
                    TextResources.defaultFlag = new StringBuffer().append( World.points[1]).append("").toString();
                }
                break;
            
            
            default:
                break;
            }
        }
        
        
        else if (d == skillMenu) {
            // Skills use the same spend-and-step rule as equipment, and points are checked before
            // any change.
            if ( World.points[1] <= 0) {
                newDialog = new Command(
                               TextResources.diamondHint , 
                               null, (byte)0, (byte)-1, (byte)0, 0, 0);
                newDialog.listener = this;               
                Game.instance.showDialog(newDialog, false);
                return;
            }
            switch (skillMenu.getSelectedIndex()) {
            case 0:
                // Skill 0 step: a level-up calls applySkillLevel with the skill's index, and the
                // message is chosen by skill index, not by level.
                if (skillItems[0].progress < skillItems[0].maxProgress) {
                    ++skillItems[0].progress;
                     World.player.skillProgress[0] = skillItems[0].progress;
                    skillItems[0].setProgress(skillItems[0].progress, skillItems[0].maxProgress);

                    if (skillItems[0].progress >= skillItems[0].maxProgress) {
                        if ( World.player.skillLevels[0] < 5) {
                            ++ World.player.skillLevels[0];
                             World.player.applySkillLevel( (byte)0);
                            skillItems[0].setName(TextResources.mapTypeNames[0] + TextResources.rankNames[ World.player.skillLevels[0] - 1]);
                            
                            if (  World.player.skillLevels[0] != 5 ) {
                                skillItems[0].progress = 0;
                                 World.player.skillProgress[0] = skillItems[0].progress;
                                skillItems[0].setProgress(skillItems[0].progress, PlayerRole.skillUpgradeCosts[ World.player.skillLevels[0] - 1]);
                            }
                            
                            newDialog2 = new Command(
                                    TextResources.skillLevelMessages[0],
                                    null, (byte)0, (byte)-1, (byte)0, 0, 0);
                            newDialog2.listener = this;
                            
                            Game.instance.showDialog(newDialog2, true);
                        }
                    }
                     World.points[1]--;
                     TextResources.defaultFlag = null;
                     TextResources.defaultFlag = new StringBuffer().append( World.points[1]).append("").toString();
                }
                break;
            case 1:
                // Same step for skill 1, using index 1 of skillProgress, skillLevels and
                // skillLevelMessages.
                if (skillItems[1].progress < skillItems[1].maxProgress) {
                    ++skillItems[1].progress;
                     World.player.skillProgress[1] = skillItems[1].progress;
                    skillItems[1].setProgress(skillItems[1].progress, skillItems[1].maxProgress);

                    if (skillItems[1].progress >= skillItems[1].maxProgress) {
                        if ( World.player.skillLevels[1] < 5) {
                            ++ World.player.skillLevels[1];
                             World.player.applySkillLevel( (byte)1);
                            skillItems[1].setName(TextResources.mapTypeNames[1] + TextResources.rankNames[ World.player.skillLevels[1] - 1]);
                            
                            if (  World.player.skillLevels[1] != 5 ) {
                                skillItems[1].progress = 0;
                                 World.player.skillProgress[1] = skillItems[1].progress;
                                skillItems[1].setProgress(skillItems[1].progress, PlayerRole.skillUpgradeCosts[ World.player.skillLevels[1] - 1]);
                            }
                            
                            newDialog2 = new Command(
                                    TextResources.skillLevelMessages[1],
                                    null, (byte)0, (byte)-1, (byte)0, 0, 0);
                            newDialog2.listener = this;
                            
                            Game.instance.showDialog(newDialog2, true);
                        }
                    }
                     World.points[1]--;
                     TextResources.defaultFlag = null;
                     TextResources.defaultFlag = new StringBuffer().append( World.points[1]).append("").toString();
                }
                break;
            case 2:
                // Same step for skill 2.
                if (skillItems[2].progress < skillItems[2].maxProgress) {
                    ++skillItems[2].progress;
                     World.player.skillProgress[2] = skillItems[2].progress;
                    skillItems[2].setProgress(skillItems[2].progress, skillItems[2].maxProgress);

                    if (skillItems[2].progress >= skillItems[2].maxProgress) {
                        if ( World.player.skillLevels[2] < 5) {
                            ++ World.player.skillLevels[2];
                             World.player.applySkillLevel( (byte)2);
                            skillItems[2].setName(TextResources.mapTypeNames[2] + TextResources.rankNames[ World.player.skillLevels[2] - 1]);
                            
                            if (  World.player.skillLevels[2] != 5 ) {
                                skillItems[2].progress = 0;
                                 World.player.skillProgress[2] = skillItems[2].progress;
                                skillItems[2].setProgress(skillItems[2].progress, PlayerRole.skillUpgradeCosts[ World.player.skillLevels[2] - 1]);
                            }
                            
                            newDialog2 = new Command(
                                    TextResources.skillLevelMessages[2],
                                    null, (byte)0, (byte)-1, (byte)0, 0, 0);
                            newDialog2.listener = this;
                            
                            Game.instance.showDialog(newDialog2, true);
                        }
                    }
                     World.points[1]--;
                     TextResources.defaultFlag = null;
                     TextResources.defaultFlag = new StringBuffer().append( World.points[1]).append("").toString();
                }
                break;
            case 3:
                // Same step for skill 3; the switch has no default, so any other index spends
                // nothing.
                if (skillItems[3].progress < skillItems[3].maxProgress) {
                    ++skillItems[3].progress;
                     World.player.skillProgress[3] = skillItems[3].progress;
                    skillItems[3].setProgress(skillItems[3].progress, skillItems[3].maxProgress);

                    if (skillItems[3].progress >= skillItems[3].maxProgress) {
                        if ( World.player.skillLevels[3] < 5) {
                            ++ World.player.skillLevels[3];
                             World.player.applySkillLevel( (byte)3);
                            skillItems[3].setName(TextResources.mapTypeNames[3] + TextResources.rankNames[ World.player.skillLevels[3] - 1]);
                            
                            if (  World.player.skillLevels[3] != 5 ) {
                                skillItems[3].progress = 0;
                                 World.player.skillProgress[3] = skillItems[3].progress;
                                skillItems[3].setProgress(skillItems[3].progress, PlayerRole.skillUpgradeCosts[ World.player.skillLevels[3] - 1]);
                            }
                            
                            newDialog2 = new Command(
                                    TextResources.skillLevelMessages[3],
                                    null, (byte)0, (byte)-1, (byte)0, 0, 0);
                            newDialog2.listener = this;
                            
                            Game.instance.showDialog(newDialog2, true);
                        }
                    }
                     World.points[1]--;
                     TextResources.defaultFlag = null;
                     TextResources.defaultFlag = new StringBuffer().append( World.points[1]).append("").toString();
                }
                break;
            }
        }
    }

    /**
     * Close callback: unlike handleDialogClosed, it spends nothing and changes no levels.
     */
    public final void handleClose(Screen d) {
        Game.instance.closeDialog(false);
    }

    /**
     * Keys go to the menu first, so the selection has already moved when keys 1 and 2 refresh the
     * description for the selected tab.
     */
    public final void onKey(int key) {
        menuList.onKey(key);
        if (key == 1 || key == 2) {
            descriptionBox.setText(upgradeDescriptions[menuList.getSelectedIndex()]);
        }
    }

    public final void drawPanel(Graphics g) {
        menuList.drawPanel(g);
        descriptionBox.drawPanel(g);
    }

    /**
     * Drops the references; init must run again before the panel is used, because drawPanel and
     * onKey read menuList.
     */
    public final void release() {
        menuList = null;
        descriptionBox = null;
        upgradeDescriptions = null;
        skillNames = null;
        weaponMenu = null;
        skillMenu = null;
    }

    /**
     * A tap that menuList reports as handled opens the selected tab's list; the method always
     * returns false.
     */
    public final boolean onPointer(int x, int y) {
        if (menuList.onPointer(x, y)) {
            showUpgradeMenu();
        }
        return false;
    }

    /**
     * Selections in the opened lists and in the message dialogs all arrive here and go to
     * handleDialogClosed, which tells them apart by identity.
     */
    public final void onSelect(Screen child) {
        handleDialogClosed(child);
    }

    /**
     * Routes taps for open dialogs. In either upgrade list, a tap the list reports as handled
     * counts as a selection and can spend a step; other screens, such as the message dialogs, only
     * receive the tap. Always returns false.
     */
    public final boolean forwardPointer(Screen screen, int x, int y) {
        if (screen == weaponMenu) {
            if (screen.onPointer(x, y)) {
                handleDialogClosed(screen);
            }
        }
        else if (screen == skillMenu) {
            if (screen.onPointer(x, y)) {
                handleDialogClosed(screen);
            }
        }
        else {
            screen.onPointer(x, y);
        }
        return false;
    }
}
