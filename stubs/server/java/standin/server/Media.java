// Stand-in for the app's backend: the media server of the stand-in server (sounds of themed categories).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** GET /media/NAME.wav answers a short generated tone (a plain placeholder sound); other names are not found. */
final class Media {
    private static final int RATE = 8000;

    private Media() {
    }

    static void serve(HttpExchange ex, String name) throws IOException {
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
