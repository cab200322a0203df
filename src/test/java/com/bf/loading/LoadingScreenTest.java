/*
 * Tests LoadingScreen on a fresh instance by writing its private fields and calling paint and
 * update on an offscreen 240 by 320 Graphics, then watches the real splash screen hand over to the
 * board. paint moves progress toward targetProgress. update raises the target while the MIDlet is
 * busy and sets it to 100 once it is not.
 */
package com.bf.loading;

import static com.bf.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The loading bar's steps, its target while the loader works, and the hand-over when both end.
 */
public class LoadingScreenTest {
    private LoadingScreen loading;
    private Graphics g;

    @Before
    public void onTheMenu() throws Exception {
        start();
        loading = new LoadingScreen();
        g = Image.createImage(240, 320).getGraphics();
    }

    @Test
    public void theBarStepsByTenFiveOrOneAndNeverPassesTheTarget() throws Exception {
        set(loading, "targetProgress", Integer.valueOf(100));
        set(loading, "progress", Integer.valueOf(87));
        // From 87 toward 100 the first paint steps ten to 97 and later paints step one. The bar
        // then stays at 100, and from 20 two paints reach 30 exactly without passing it.
        int[] expected = {97, 98, 99, 100, 100};
        for (int i = 0; i < expected.length; i++) {
            loading.paint(g);
            assertEquals(expected[i], get(loading, "progress"));
        }
        set(loading, "targetProgress", Integer.valueOf(30));
        set(loading, "progress", Integer.valueOf(20));
        loading.paint(g);
        loading.paint(g);
        assertEquals(30, get(loading, "progress"));
    }

    @Test
    public void theTargetGrowsWhileLoadingAndFillsWhenDone() throws Exception {
        midlet().busy = true;
        int target = 0;
        for (int i = 0; i < 15; i++) {
            set(loading, "lastStepTime", Long.valueOf(0));
            loading.update();
            int next = ((Integer) get(loading, "targetProgress")).intValue();
            // Each update keeps the target or, while it is at most 90, raises it by 9 or 10, so
            // fifteen calls carry it past 90.
            assertTrue(next == target || (target <= 90 && next - target >= 9 && next - target <= 10));
            target = next;
        }
        assertTrue(target > 90);
        // Past 90 the target stops growing while busy, and it jumps to 100 only when busy turns
        // false.
        loading.update();
        assertEquals(target, get(loading, "targetProgress"));
        midlet().busy = false;
        loading.update();
        assertEquals(100, get(loading, "targetProgress"));
    }

    @Test
    public void theNextScreenWaitsForTheFullBar() throws Exception {
        press(FIRE);
        Object splash = get(midlet(), "splashScreen");
        waitFor(() -> screen() == splash);
        waitFor(() -> screen() == board());
        assertFalse(midlet().busy);
        // The board shows only after loading has ended and the splash bar has reached 100.
        assertEquals(100, get(splash, "progress"));
    }
}
