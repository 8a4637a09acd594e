package game.client.arpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dp.client.GameDriver;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleScreenTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
    }

    @Test
    public void aKeyShowsTheMenuAndLeftRightCycleTheItems() {
        TitleScreen title = (TitleScreen) GameDriver.base();
        assertTrue(TitleScreen.waitingForKey);
        GameDriver.press(2);
        assertFalse(TitleScreen.waitingForKey);
        int start = title.selectedIndex;
        for (int i = 0; i < 7; i++) {
            GameDriver.press(8);
        }
        assertEquals(start, title.selectedIndex);
        GameDriver.press(4);
        assertEquals((start + 6) % 7, title.selectedIndex);
    }
}
