/*
 * SAX handler that turns a general web service reply into a list of DataModelHome objects.
 * startDocument creates the list; each listed response or result element creates a new object at
 * its start tag and adds it to the list at its end tag. Every start tag resets builder and
 * characters appends to it, so a field element's end tag finds its own text there and endElement
 * copies it into the current object, parsing boolean fields with Boolean.parseBoolean. Several
 * reply types share one setter, so the same field can carry different meanings depending on which
 * element was read. Matching uses localName, so the parser must be namespace-aware.
 */
package com.elvanix.rkgroup;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserHome extends DefaultHandler {

    /**
     * Null until startDocument runs, then gains one object for each container element that closes.
     */
    List<DataModelHome> list = null;
    DataModelHome objHome = null;
    StringBuilder builder;

    @Override
    public void startDocument() throws SAXException{
        list = new ArrayList<DataModelHome>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // Reset on every start tag; field elements must sit inside a container element, because
        // objHome stays null until one starts.
        builder = new StringBuilder();
        if(localName.equals("AddApplicationTokenResponse") || localName.equals("AddRegistrationResponse")
                || localName.equals("BranchLocatorResult") || localName.equals("getBranchListResult")
                || localName.equals("ValidateUserResult") || localName.equals("LrTrackingResult")
                || localName.equals("AddComplainResponse") || localName.equals("GetRateLoadDataResult")
                || localName.equals("GetRateDetailResult") || localName.equals("RegisterTrackReqResponse")
                || localName.equals("BranchLocatorClientResult") || localName.equals("ReturnGreetingResult")
                ||localName.equals("UpdateSmsFunctionResponse")
                ||localName.equals("ReturnMsgDataResponse") ||localName.equals("checkAppVersionResponse")){

            objHome = new DataModelHome();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("AddApplicationTokenResponse") || localName.equals("AddRegistrationResponse")
                || localName.equals("BranchLocatorResult") || localName.equals("getBranchListResult")
                || localName.equals("ValidateUserResult") || localName.equals("LrTrackingResult")
                || localName.equals("AddComplainResponse") || localName.equals("GetRateLoadDataResult")
                || localName.equals("GetRateDetailResult") || localName.equals("RegisterTrackReqResponse")
                || localName.equals("BranchLocatorClientResult") ||  localName.equals("ReturnGreetingResult")
                || localName.equals("UpdateSmsFunctionResponse")
                ||localName.equals("ReturnMsgDataResponse") || localName.equals("checkAppVersionResponse")) {
            // Added at the end tag, after its fields were set, so a reply holding two containers
            // yields two entries in order.
            list.add(objHome);
        }
        else if(localName.equals("AddApplicationTokenResult")){
            // Token registration, user registration and complaint results all set the same
            // requestDone flag; Boolean.parseBoolean gives true only for "true" in any letter
            // case, and false for empty or other text.
            objHome.setRequestDone(Boolean.parseBoolean(builder.toString()));
        }
        else if(localName.equals("AddRegistrationResult")){
            objHome.setRequestDone(Boolean.parseBoolean(builder.toString()));
        }
        else if(localName.equals("branchList")){
            objHome.setBranchList(builder.toString());
        }
        else if(localName.equals("userData")){
            objHome.setUserData(builder.toString());
        }
        else if(localName.equals("LRStatus")){
            objHome.setLRStatus(builder.toString());
        }
        else if(localName.equals("LRBookingDetail")){
            objHome.setLRBookingDetail(builder.toString());
        }
        else if(localName.equals("isShowForm")){
            // isShowForm and isPodFound are booleans; text such as "1" or "yes" parses as false.
            objHome.setShowForm(Boolean.parseBoolean(builder.toString()));
        }
        else if(localName.equals("isPodFound")){
            objHome.setPodFound(Boolean.parseBoolean(builder.toString()));
        }
        else if(localName.equals("LRTransitDetail")){
            objHome.setLRTransitDetail(builder.toString());
        }
        else if(localName.equals("AddComplainResult")){
            objHome.setRequestDone(Boolean.parseBoolean(builder.toString()));
        }else if(localName.equals("fromStation")){
            objHome.setFromStation(builder.toString());
        }
        else if(localName.equals("toStation")){
            objHome.setToStation(builder.toString());
        }
        else if(localName.equals("truckType")){
            objHome.setTruckType(builder.toString());
        }
        else if(localName.equals("rateDetailHeader")){
            objHome.setRateDetailHeader(builder.toString());
        }
        else if(localName.equals("rateDetailData")){
            objHome.setRateDetailData(builder.toString());
        }
        else if(localName.equals("rateDetailMsg")){
            objHome.setRateDetailMsg(builder.toString());
        }
        else if(localName.equals("branchDetailCompList")){
            objHome.setBranchDetailCompList(builder.toString());
        }
        else if(localName.equals("branchDetailData")){
            objHome.setBranchDetailData(builder.toString());
        }
        else if(localName.equals("RegisterTrackReqResult")){
            // Stored in its own trackReq flag, separate from requestDone.
            objHome.setTrackReqResult(Boolean.parseBoolean(builder.toString()));
        }
        else if(localName.equals("GreetingImg")){
            objHome.setGreetingImg(builder.toString());
        }
        else if(localName.equals("GreetingStartDate")){
            objHome.setGreetingStartDate(builder.toString());
        }
        else if(localName.equals("GreetingEndDate")){
            objHome.setGreetingEndDate(builder.toString());
        }
        else if(localName.equals("UpdateSmsFunctionResult")){
            // UpdateSmsFunctionResult text is stored in the LRStatus field, the same one LRStatus
            // elements fill.
            objHome.setLRStatus(builder.toString());
        }
        else if(localName.equals("ReturnMsgDataResult")){
            // ReturnMsgDataResult text is stored in the greetingImg field, the same one
            // GreetingImg elements fill.
            objHome.setGreetingImg(builder.toString());
        }
        else if(localName.equals("checkAppVersionResult")){
            // The appupdate flag is true only when the text is "true" in any letter case.
            objHome.setAppupdate(Boolean.parseBoolean(builder.toString()));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String tmpString = new String(ch, start, length);
        // characters may arrive in several chunks for one run of text, so each chunk is appended
        // to builder.
        this.builder.append(tmpString);
    }

}
