/*
 * Reads an image from a Camel message body, scans it for Code 39 barcodes with the Softek Barcode
 * reader, keeps those whose value matches the regex in the "barcoderegex" header, and puts them as
 * a JSON list in the "barcodes" header. processBarcodes buffers the body into bytes and passes
 * them to softek. It then serialises the result with Gson and returns a new stream over the same
 * bytes, so the message body is left unchanged. softek writes the bytes to a temporary file
 * because the scanner takes a file path, and it deletes that file afterwards.
 */
package de.quadavo.elementary.barcode;

import Softek.Barcode;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.re2j.Matcher;
import com.google.re2j.Pattern;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.camel.Body;
import org.apache.camel.Headers;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class MyBarcode {
    private final static Logger log = Logger.getLogger(MyBarcode.class.getName());


    /**
     * If the header is missing or empty, no scan runs and the "barcodes" header is set to an empty
     * JSON list.
     */
    public InputStream processBarcodes( @Body InputStream in, @Headers Map<String, Object> headers) throws Exception {
        String regexpattern = headers.get("barcoderegex") == null ? null : headers.get("barcoderegex").toString();

        log.log(Level.INFO,"processing barcodes");
        // The incoming stream can be read only once, so its bytes are kept both for scanning and
        // for rebuilding the returned body.
        byte[] inArray = IOUtils.toByteArray(in);
        List barcodes = softek(inArray,regexpattern);

        Gson gson = new Gson();
        Type listOfBCT = new TypeToken<List<BarcodeResponse>>(){}.getType();
        log.log(Level.INFO," Returning barcodes: "+gson.toJson(barcodes,listOfBCT));
        headers.put("barcodes",gson.toJson(barcodes,listOfBCT));

        return new ByteArrayInputStream(inArray);
    }




    /**
     * Softek barcode lib implementation
     *
     * @param   bytes Bytearray containing the image
     *
     * @return barcodes whose value matches the given pattern
     */
    private List<BarcodeResponse> softek( byte[] bytes,String regexpattern ) throws IOException {
        List<BarcodeResponse> barcodes = new ArrayList<>();
        // A null or empty pattern skips scanning entirely, so the caller gets an empty list
        // instead of every barcode.
        if ( regexpattern != null && !regexpattern.isEmpty() ) {
            Barcode barcode = new Barcode();
            // read Code 39 barcodes and read multiple
            barcode.ReadCode39 = 1;
            barcode.MultipleRead = 1;
            // set license
            barcode.LicenseKey = "YOUR_SOFTEK_LICENSE_KEY";
            Path temp = Files.createTempFile("tess4j", "suffix");
            File tempFile = temp.toFile();
            try {
                FileUtils.writeByteArrayToFile(tempFile,bytes);
                // scan the temp file
                int barcodesToRead = barcode.ScanBarCode(tempFile.getCanonicalPath());
                for ( int i = 0; i < barcodesToRead; i++ ) {
                    String barcodevalue = barcode.GetBarString(i + 1);
                    String type = barcode.GetBarStringType(i + 1);
                    int pagenumber = barcode.GetBarStringPage(i + 1);

                    BarcodeResponse barcodeResponse = new BarcodeResponse(barcodevalue,type,pagenumber);
                    Pattern p = Pattern.compile(regexpattern);
                    Matcher m = p.matcher(barcodevalue);
                    // find() matches anywhere in the value, so the pattern "12" keeps "AB123";
                    // anchor the regex to require a full match.
                    if ( m.find() ) {
                        barcodes.add(barcodeResponse);
                    }

                }
            } finally {
                // Runs in finally so the temporary file is removed even when scanning throws.
                tempFile.delete(); // cleanup temp file
            }
        }

        return barcodes;
    }

    /**
     * Gson reads these fields by reflection, so their names become the JSON keys barcodeValue,
     * type and pageNumber.
     */
    private class BarcodeResponse {
        private String barcodeValue;
        private String type;
        private int pageNumber;

        public BarcodeResponse( String barcodeValue, String type, int pageNumber ) {
            this.barcodeValue = barcodeValue;
            this.type = type;
            this.pageNumber = pageNumber;
        }

        public String getBarcodeValue() {
            return barcodeValue;
        }

        public void setBarcodeValue( String barcodeValue ) {
            this.barcodeValue = barcodeValue;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber( int pageNumber ) {
            this.pageNumber = pageNumber;
        }

        public String getType() {
            return type;
        }

        public void setType( String type ) {
            this.type = type;
        }
    }
}
