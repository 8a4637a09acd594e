/*
 * Builds and animates a short-lived popup of one of nine kinds: a digit string drawn from an image
 * strip, a single image, an icon or a fixed message. The constructor fills only the fields its
 * kind needs and picks a random horizontal drift. The owner then calls draw once per frame until
 * it returns true. It may call reset to replay the popup or clear to drop references.
 */
package game.client.arpg;

import dp.client.Game;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatingText
{
    /**
     * Zero means no drift. A negative or positive value moves one further from zero on each draw
     * and is used as the horizontal pixel offset.
     */
    byte shake;
    byte kind;
    String text;
    int timer;
    int textWidth;
    String numberText;
    Image icon;
    boolean finished;
    /**
     * Replaces the caller's text in setText whenever the kind is 8.
     */
    static String notEnoughEnergyMessage;
    
    static {
        FloatingText.notEnoughEnergyMessage = "n\u0103ng l\u01b0\u1ee3ng kh\u00f4ng \u0111\u1ee7";
    }
    
    public FloatingText(final byte kind, String text, final Image icon) {
        this.shake = 0;
        this.kind = kind;
        this.text = text;
        switch (kind) {
            case 1: {
                // Only kind 1 measures its text, as character count times digit width, so
                // GameImages.loadGameImages must already have run or the width is 0. For example,
                // "125" with 8-pixel digits gives 24.
                this.textWidth = this.text.length() * GameImages.injureDigitWidth;
                break;
            }
        }
        switch (kind) {
            case 6: {
                // Kind 6 draws from this copy rather than from text, which setText reassigns.
                this.numberText = this.text;
                break;
            }
        }
        switch (kind) {
            case 0:
            case 1:
            case 6: {
                // Masking with 0x11 keeps bits 0 and 4, so r is 0, 1, 16 or 17. Only 0 and 1 start
                // a drift, left or right; 16 and 17 leave the popup still.
                final int r = World.random.nextInt() & 0x11;
                if (r == 0) {
                    this.shake = -1;
                    break;
                }
                if (r == 1) {
                    this.shake = 1;
                    break;
                }
                this.shake = 0;
                break;
            }
            case 7: {
                this.icon = icon;
                break;
            }
        }
        // setText runs after the switch, so for kind 8 the given text is replaced by the fixed
        // message before any non-null result goes to Game.cacheText.
        this.reset();
        this.setText(kind, text);
    }
    
    public final void reset() {
        this.timer = 0;
        this.finished = false;
    }
    
    /**
     * b is a kind value. For kind 8 the passed text is ignored.
     */
    public final void setText(final byte b, final String text) {
        this.text = text;
        switch (b) {
            case 8: {
                this.text = FloatingText.notEnoughEnergyMessage;
                break;
            }
        }
        if (this.text != null) {
            Game.cacheText(this.text);
        }
    }
    
    final boolean draw(final Graphics g, final int x, final int y, final int n) {
        // A shake of -1 becomes -2 on the first draw, placing the popup 2 pixels left of x, then
        // -3 on the next, and so on.
        if (this.shake < 0) {
            --this.shake;
        }
        else if (this.shake > 0) {
            ++this.shake;
        }
        // Shifting by 0 leaves the value unchanged, so the offset equals shake.
        final int _x = x + (this.shake >> 0);
        switch (this.kind) {
            case 0: {
                World.drawNumber(this.text, GameImages.injure, _x, y, GameImages.injureDigitWidth, GameImages.injureDigitHeight, n, g);
                break;
            }
            case 1: {
                g.setClip(_x - this.textWidth - 10 - 15, y, 30, 15);
                g.drawImage(GameImages.criticalWord, _x - this.textWidth - 10, y, n);
                World.drawNumber(this.text, GameImages.critical, _x, y, GameImages.injureDigitWidth, GameImages.injureDigitHeight, n, g);
                break;
            }
            case 2: {
                g.drawImage(GameImages.miss, _x, y, n);
                break;
            }
            case 3: {
                g.drawImage(GameImages.uplevel, _x, y, n);
                break;
            }
            case 4: {
                World.drawNumber(this.text, GameImages.hp, _x, y, GameImages.hpDigitWidth, GameImages.hpDigitHeight, n, g);
                break;
            }
            case 5: {
                World.drawNumber(this.text, GameImages.mp, _x, y, GameImages.hpDigitWidth, GameImages.hpDigitHeight, n, g);
                break;
            }
            case 6: {
                // Anchors 24 and 20 are the MIDP TOP|RIGHT and TOP|LEFT values. The number
                // therefore ends at _x and the hit image starts there, whatever n is.
                World.drawNumber(this.numberText, GameImages.critical, _x, y, GameImages.injureDigitWidth, GameImages.injureDigitHeight, 24, g);
                g.drawImage(GameImages.hit, _x, y, 20);
                break;
            }
            case 7: {
                if (this.icon != null) {
                    g.setClip(_x - 15, y, 30, 30);
                    g.drawImage(this.icon, _x, y, n);
                    break;
                }
                break;
            }
            case 8: {
                if (GameImages.noMp != null) {
                    g.setClip(_x - 30, y, 60, 20);
                    g.drawImage(GameImages.noMp, _x, y, n);
                    break;
                }
                break;
            }
        }
        // the timer advances quickly at first and slows down; the text is done once it passes 85
        if (this.timer < 40) {
            // Starting from 0 this takes 17 draws. Five steps of 8 reach 40, four of 6 reach 64,
            // three of 5 reach 79 and two of 2 reach 83, then 84, 85 and 86.
            this.timer += 8;
        }
        else if (this.timer < 64) {
            this.timer += 6;
        }
        else if (this.timer < 79) {
            this.timer += 5;
        }
        else if (this.timer < 83) {
            this.timer += 2;
        }
        else if (this.timer <= 85) {
            ++this.timer;
        }
        if (this.timer > 85) {
            this.finished = true;
        }
        return this.finished;
    }
    
    public final void clear() {
        // Only kinds 0 and 1 drop their strings and icon; other kinds keep them.
        if (this.kind == 0 || this.kind == 1) {
            this.text = null;
            this.numberText = null;
            this.shake = 0;
            this.icon = null;
        }
    }
}
