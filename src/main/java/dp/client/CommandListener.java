/*
 * Callbacks through which Game passes a screen's soft keys, FIRE presses and taps.
 */
package dp.client;

public interface CommandListener {
    void handleDialogClosed(Screen screen);

    void handleClose(Screen screen);

    void onSelect(Screen screen);

    boolean forwardPointer(Screen screen, int x, int y);
}
