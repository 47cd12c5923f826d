// Stand-in for the app's backend: the media server of the stand-in server (sounds of themed categories, pictures of
// home promotions).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/**
 * GET /media/NAME.wav answers a short generated tone (a plain placeholder sound), GET /media/NAME.png a plain placeholder
 * picture (one solid colour); other names are not found.
 */
final class Media {
    private static final int RATE = 8000;

    private Media() {
    }

    static void serve(HttpExchange ex, String name) throws IOException {
        if (name.endsWith(".png")) {
            // the colour follows the name, so two pictures look different
            BufferedImage img = new BufferedImage(720, 400, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor(Math.abs(name.hashCode() % 360) / 360f, 0.6f, 0.85f));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            StandInServer.send(ex, 200, "image/png", png.toByteArray());
            return;
        }
        if (!name.endsWith(".wav")) {
            StandInServer.send(ex, 404, "text/plain", ("no media " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // the tone's pitch follows the name, so two themes sound different
        double hz = 330 + Math.abs(name.hashCode() % 440);
        int samples = RATE * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / RATE) * 6000));
        }
        StandInServer.send(ex, 200, "audio/wav", b.array());
    }
}
