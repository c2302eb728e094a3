/*
 * Starts the application on a background thread and renders a PNG holding two Code 39 barcodes. It
 * waits until port 55556 accepts connections, then sends that PNG by HTTP PUT to /barcode. The
 * tests check the JSON list in the barcodes response header and that the body comes back byte for
 * byte.
 */
package de.quadavo.elementary.barcode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.oned.Code39Writer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ApplicationTest {
    private static byte[] png;

    @BeforeAll
    static void start() throws Exception {
        // Daemon thread, because Camel's Main.run blocks while the routes run; as a daemon it does
        // not keep the test JVM alive afterwards.
        Thread service = new Thread(() -> assertDoesNotThrow(() -> Application.main(new String[0])));
        service.setDaemon(true);
        service.start();

        // two Code 39 barcodes, one above the other
        BufferedImage image = MatrixToImageWriter.toBufferedImage(new Code39Writer().encode("INV42", BarcodeFormat.CODE_39, 300, 300));
        // The 300x200 ORD7 image is drawn from row 100 down, covering rows 100 to 299, so only
        // rows 0 to 99 of INV42 stay visible above it.
        image.createGraphics().drawImage(MatrixToImageWriter.toBufferedImage(new Code39Writer().encode("ORD7", BarcodeFormat.CODE_39, 300, 200)), 0, 100, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();

        // Polls up to 150 times, 200 ms apart (about 30 s), and returns at the first successful
        // connection; if none succeeds, start still ends normally.
        for ( int i = 0; i < 150; i++ ) {
            try ( Socket socket = new Socket("localhost", 55556) ) {
                return;
            } catch ( Exception e ) {
                Thread.sleep(200);
            }
        }
    }

    private static HttpResponse<byte[]> put( String regex ) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:55556/barcode"))
                .header("Content-Type", "image/png").PUT(HttpRequest.BodyPublishers.ofByteArray(png));
        // A null regex sends no barcoderegex header at all.
        if ( regex != null ) {
            request.header("barcoderegex", regex);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    @Test
    void returnsMatchingBarcodesAndTheImage() throws Exception {
        HttpResponse<byte[]> response = put("^INV");
        // Expects only INV42, the one value matching ^INV, on page 1 of the single-image PNG.
        assertEquals("[{\"barcodeValue\":\"INV42\",\"type\":\"CODE_39\",\"pageNumber\":1}]", response.headers().firstValue("barcodes").get());
        assertArrayEquals(png, response.body());
    }

    @Test
    void withoutRegexReturnsNoBarcodes() throws Exception {
        assertEquals("[]", put(null).headers().firstValue("barcodes").get());
    }
}
