/*
 * Runs an Apache Camel Main with SystemRoutes registered, passing the command-line arguments.
 */
package de.quadavo.elementary.barcode;

import org.apache.camel.main.Main;

public class Application {

    public static void main( String[] args ) throws Exception {
        Main main = new Main();
        main.configure().addRoutesBuilder(new SystemRoutes());
        main.run(args);
    }
}
