/*
 * Shows a borderless, centered splash window with an image, a translucent progress bar and a
 * status message. Call setCount first to set how many steps make a full bar; this also resets
 * progress to zero. Each setMessage call then moves the bar one step, replaces the text and asks
 * for a repaint. paint draws everything into an offscreen image and copies that image to the
 * screen in one go. close hides the window and releases it.
 */
package irsa.oasis.display;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import javax.swing.DebugGraphics;
import javax.swing.ImageIcon;
import javax.swing.JWindow;

public class SplashWindow extends JWindow {
    private Image buffer;
    private int fontSize = 18;
    private Font defaultFont = new Font("Serif", Font.PLAIN, fontSize);
    private int width, height, count, maxCount;
    private Image splashImage;
    private String progressMessage;

    public SplashWindow(String message) {
        super();
        DebugGraphics.setFlashTime(30);
        // Large default, so the bar hardly grows unless setCount is called.
        maxCount = 9999;
        progressMessage = message;
        splashImage = null;

        try {
            // The image is looked up relative to this class's package; if loading throws,
            // splashImage stays null and the window falls back to the fixed size below.
            URL splashURL = getClass().getResource("images/oasis.gif");
            splashImage = new ImageIcon(splashURL).getImage();
        } catch (Exception e) {
            System.err.println("Exception: " + e.getMessage());            
        }

        if (splashImage != null) {
            width  = splashImage.getWidth(this);
            height = splashImage.getHeight(this);
        }
        // Covers a missing image as well as an image whose size is not known yet (-1), giving a
        // 500x300 window.
        if (width <= 0 || height <= 0) {
            width = 500;
            height = 300;
        }
        setSize(width, height);

        // Calculate center
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // On a 1920x1080 screen, a 500x300 window is placed at (710, 390).
        setLocation(screenSize.width / 2 - width / 2, screenSize.height / 2 - height / 2);
        setVisible(true);
    }
    
    /**
     * Calls paint directly, without first clearing the background, because paint covers the whole
     * area from the buffer.
     */
    public void update(Graphics g) {
        paint(g);
    }
    
    public void paint(Graphics g) {
        // Create an off screen image to avoid flashing
        Dimension size = getSize();

        // Double buffer to avoid flicker
        if (buffer == null || buffer.getWidth(null) != size.width || buffer.getHeight(null) != size.height) {
            // Made again only when the window size changes, so repaints reuse one image.
            buffer = createImage(size.width, size.height);
	}
        Graphics2D bufferGraphics = (Graphics2D)buffer.getGraphics();

        // Paint the image
        bufferGraphics.drawImage(splashImage, 0, 0, null);

        // Create the progress bar
        Rectangle2D.Double bar = new Rectangle2D.Double(1, height - fontSize - 5, width * count / maxCount, height-1);

        // Draw the bar
	bufferGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
        // Drawn at 70% opacity so the splash image shows through the bar; opacity goes back to
        // full afterward so the text is solid.
        bufferGraphics.setColor(new Color(64,128,128));
	bufferGraphics.fill(bar);
	bufferGraphics.draw(bar);
	bufferGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

        // Draw the font
        bufferGraphics.setFont(defaultFont);
        bufferGraphics.setColor(Color.white);
	// The text starts fontSize pixels from the left, with its baseline 5 pixels above the bottom,
	// over the bar.
	bufferGraphics.drawString(progressMessage, fontSize, height - 5);

        // Copy to screen
        ((Graphics2D)g).drawImage(buffer, 0, 0, null);
    }

    /**
     * Also resets count, so progress starts from an empty bar.
     */
    public void setCount(int maxCount) {
        this.maxCount = maxCount;
        count = 0;
    }


    public void setMessage(String message) {
        count++;
        // The cap keeps the bar from growing past full width when there are more messages than
        // maxCount.
        if (count > maxCount) {
            count = maxCount;
        }
        progressMessage = message;
        repaint();
    }

    public void close() {
        setVisible(false);
        // dispose releases the window's native resources after it is hidden.
        dispose();
    }

    /**
     * Demo that runs 100 steps about 100 ms apart and then exits.
     */
    public static void main(String[] arg) {
        SplashWindow splashWindow = new SplashWindow("Starting splash test ...");

        int maxCount = 100;
        splashWindow.setCount(maxCount); 
        for (int count = 0; count < maxCount; count++) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            splashWindow.setMessage("Message number " + count);
        }
        splashWindow.close();
        splashWindow = null;
        System.gc();
        System.out.println("Done");
        System.exit(0);
    }
}
