/*
 * SAX handler that turns a client-side web service reply into a list of DataModelClient objects.
 * startDocument creates the list; each listed result or response element creates a new object at
 * its start tag and adds it to the list at its end tag. Every start tag resets builder and
 * characters appends to it, so when a field element ends, builder holds that element's text, which
 * endElement stores in the current object. Matching uses localName, so the parser must be
 * namespace-aware, since SAX leaves localName empty otherwise.
 */
package com.elvanix.rkgroup;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserClient extends DefaultHandler {

    /**
     * Null until startDocument runs, then gains one object for each container element that closes.
     */
    List<DataModelClient> list = null;
    DataModelClient objClient = null;
    StringBuilder builder;

    @Override
    public void startDocument() throws SAXException {
        list = new ArrayList<DataModelClient>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // Reset on every start tag so a field's end tag sees only its own text; field elements
        // must sit inside a container element, because objClient stays null until one starts.
        builder = new StringBuilder();
        if (localName.equals("ReportLoadDataResult")
                ||localName.equals("BookingRegisterResult")
                ||localName.equals("DeliveryRegisterResult")
                ||localName.equals("InvoiceRegisterResult")
                ||localName.equals("AccountLedgerResult")
                || localName.equals("DeliveryStockResult") ||
                localName.equals("PasswordChangeResponse")
                ||localName.equals("RetrieveDeliveryProofResponse")
                ||localName.equals("CerterListForClientResponse")) {
            objClient = new DataModelClient();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (localName.equals("ReportLoadDataResult")
                ||localName.equals("BookingRegisterResult")
                ||localName.equals("DeliveryRegisterResult")
                ||localName.equals("InvoiceRegisterResult")
                ||localName.equals("AccountLedgerResult")
                || localName.equals("DeliveryStockResult")
                ||localName.equals("PasswordChangeResponse")
                ||localName.equals("RetrieveDeliveryProofResponse")
                ||localName.equals("CerterListForClientResponse")) {
            // The object is added at its end tag, after its fields were set; a reply with two
            // container elements gives two list entries.
            list.add(objClient);
        } else if (localName.equals("reportBranchList")) {
            objClient.setReportBranchList(builder.toString());
        }
        else if (localName.equals("BookRegHeader")) {
            objClient.setBookRegHeader(builder.toString());
        }
        else if (localName.equals("BookRegData")) {
            objClient.setBookRegData(builder.toString());
        }
        else if (localName.equals("BookRegTotalData")) {
            objClient.setBookRegTotalData(builder.toString());
        }
        else if (localName.equals("DelRegHeader")) {
            objClient.setDelRegHeader(builder.toString());
        }
        else if (localName.equals("DelRegData")) {
            objClient.setDelRegData(builder.toString());
        }
        else if (localName.equals("DelRegTotalData")) {
            objClient.setDelRegTotalData(builder.toString());
        }
        else if (localName.equals("InvRegHeader")) {
            objClient.setInvRegHeader(builder.toString());
        }
        else if (localName.equals("InvRegData")) {
            objClient.setInvRegData(builder.toString());
        }
        else if (localName.equals("InvTotalData")) {
            objClient.setInvTotalData(builder.toString());
        }
        else if (localName.equals("accLdgrHeader")) {
            objClient.setAccLdgrHeader(builder.toString());
        }
        else if (localName.equals("accLdgrOpBal")) {
            objClient.setAccLdgrOpBal(builder.toString());
        }
        else if (localName.equals("accLdgrData")) {
            objClient.setAccLdgrData(builder.toString());
        }
        else if (localName.equals("accLdgrTotalData")) {
            objClient.setAccLdgrTotalData(builder.toString());
        }
        else if (localName.equals("deliveryStockHeader")) {
            objClient.setDeliveryStockHeader(builder.toString());
        }
        else if (localName.equals("deliveryStockData")) {
            objClient.setDeliveryStockData(builder.toString());
        }
        else if (localName.equals("delvieryStockTotal")) {
            objClient.setDelvieryStockTotal(builder.toString());
        }
        else if (localName.equals("PasswordChangeResult")) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
            // including empty, gives false.
            objClient.setPasswordChangeResponse(Boolean.parseBoolean(builder.toString()));
        }
        else if (localName.equals("RetrieveDeliveryProofResult")) {
            objClient.setRetrieveDeliveryProofResult(builder.toString());
        }
        else if (localName.equals("CerterListForClientResult")) {
            // This result is stored through setReportBranchList, the same field that
            // reportBranchList fills.
            objClient.setReportBranchList(builder.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String tmpString = new String(ch, start, length);
        // characters may be called more than once for one run of text, so each chunk is appended
        // rather than assigned.
        this.builder.append(tmpString);
    }
}
