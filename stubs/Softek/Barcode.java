/*
 * Stand-in for the commercial Softek barcode reader, with only the members MyBarcode uses:
 * it reads every page of an image file with javax.imageio and finds its barcodes with ZXing.
 */
package Softek;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.oned.Code39Reader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Barcode {
    public int ReadCode39;
    public int MultipleRead;
    public String LicenseKey;

    private final List<Result> results = new ArrayList<>();
    private final List<Integer> pages = new ArrayList<>();

    public int ScanBarCode( String path ) {
        results.clear();
        pages.clear();
        if ( ReadCode39 != 1 ) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Code39Reader single = new Code39Reader();
        try ( ImageInputStream in = ImageIO.createImageInputStream(new File(path)) ) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            for ( int page = 0; page < reader.getNumImages(true); page++ ) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(reader.read(page))));
                try {
                    Result[] found = MultipleRead == 1
                            ? new GenericMultipleBarcodeReader(single).decodeMultiple(bitmap, hints)
                            : new Result[]{ single.decode(bitmap, hints) };
                    for ( Result result : found ) {
                        results.add(result);
                        pages.add(page + 1);
                    }
                } catch ( ReaderException e ) {
                    // no barcode on this page
                }
            }
            reader.dispose();
        } catch ( IOException | NoSuchElementException e ) {
            // not a readable image
        }
        return results.size();
    }

    public String GetBarString( int n ) {
        return results.get(n - 1).getText();
    }

    public String GetBarStringType( int n ) {
        return results.get(n - 1).getBarcodeFormat().name();
    }

    public int GetBarStringPage( int n ) {
        return pages.get(n - 1);
    }
}
