/*
 * Registers a Camel route that serves PUT /barcode over Jetty on all interfaces at port 55556 and
 * hands each request body and its headers to MyBarcode.processBarcodes.
 */
package de.quadavo.elementary.barcode;

import org.apache.camel.CamelContext;
import org.apache.camel.builder.RouteBuilder;

public class SystemRoutes extends RouteBuilder {

    String timeout="?timeout=0";

    public SystemRoutes(){

    }

    public SystemRoutes(CamelContext context) {
        super(context);
    }

    @Override
    public void configure() {
        restConfiguration().component("jetty").host("0.0.0.0").port(55556);

        from("rest://put:/barcode"+timeout)
                .routeId("barcode")
                .bean(new MyBarcode(),"processBarcodes");

    }
}
