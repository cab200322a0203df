/*
 * Tests TextBox on an offscreen Graphics through its private per-slot lines and pages arrays. It
 * also checks each image in GameConfig.imageTable against its listed byte length and loads it
 * through ImageStore. A hand-made ResourceTable shows that read returns exactly the listed byte
 * count and throws IOException for a name it can't read.
 */
package com.engine.core.app;

import static com.bf.GameDriver.*;
import static org.junit.Assert.*;

import com.bf.config.GameConfig;
import com.engine.core.app.res.ImageStore;
import com.engine.core.app.res.ResourceTable;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The text box's paging and the images read through the resource table.
 */
public class EngineRulesTest {
    private Graphics g;

    @Before
    public void running() throws Exception {
        start();
        g = Image.createImage(240, 320).getGraphics();
    }

    @Test
    public void theTextBoxBreaksAtStarsAndPagesUntilTheTextEnds() throws Exception {
        TextBox box = new TextBox();
        int lineHeight = g.getFont().getHeight();
        // The width holds exactly ten e's in the current font, so the run of e's wraps every ten
        // characters.
        int width = g.getFont().stringWidth("eeeeeeeeee");
        // two lines a page; seven lines: a, b, c, d, then 25 e's wrapped ten to a line
        String text = "a*b*c*d*eeeeeeeeeeeeeeeeeeeeeeeee";
        box.drawText(g, text, 0, 0, width, 2 * lineHeight, 0, 1);
        Vector lines = ((Vector[]) get(box, "lines"))[1];
        assertEquals("[a, b, c, d, eeeeeeeeee, eeeeeeeeee, eeeee]", lines.toString());

        // Seven lines at two a page make pages 0 to 3. scroll returns false for each move within
        // them and true at the step past page 3, where the page stays.
        assertFalse(box.scroll(1, 1));
        assertFalse(box.scroll(1, 1));
        assertFalse(box.scroll(1, 1));
        assertTrue(box.scroll(1, 1));
        assertEquals(3, ((int[]) get(box, "pages"))[1]);
        // A step of -5 stops at page 0.
        assertFalse(box.scroll(1, -5));
        assertEquals(0, ((int[]) get(box, "pages"))[1]);

        box.scroll(1, 1);
        // New text resets the slot's page to 0, and with a single line the next scroll already
        // reports the end.
        box.drawText(g, "other", 0, 0, width, 2 * lineHeight, 0, 1);
        assertEquals(0, ((int[]) get(box, "pages"))[1]);
        assertTrue(box.scroll(1, 1));
    }

    @Test
    public void imagesAreReadByNameAndExactLength() throws Exception {
        // The table alternates names and lengths, and the number before each name's dot is its
        // ImageStore slot.
        for (int i = 0; i < GameConfig.imageTable.length; i += 2) {
            String name = GameConfig.imageTable[i];
            assertEquals(Integer.parseInt(GameConfig.imageTable[i + 1]), Engine.resources.read(name).length);
            int index = Integer.parseInt(name.substring(0, name.indexOf('.')));
            ImageStore.loadImage(index);
            assertNotNull(name, ImageStore.images[index]);
        }
        ResourceTable table = new ResourceTable();
        // load takes the pair count and the name-length pairs. Listing 16 bytes for 40.png makes
        // read return only its first 16 bytes.
        table.load(2, new String[] {"40.png", "16", "missing.png", "1"});
        byte[] head = table.read("40.png");
        assertEquals(16, head.length);
        // Byte 1 of any PNG file is 'P', from the format's fixed signature.
        assertEquals('P', head[1]);
        try {
            table.read("missing.png");
            fail();
        } catch (IOException expected) {
        }
    }
}
