/*
 * Plain holder for values parsed out of web service replies, one instance per reply row.
 * DialogDeliveryProof reads the list XmlParserClient builds of these and takes the delivery proof
 * string from it. Every String field starts as an empty string and the Boolean as false, so a
 * getter returns null only after its setter was passed null. Getters and setters copy the
 * reference with no checks.
 */
package com.elvanix.rkgroup;

public class DataModelClient {

    /**
     * Holds the reply's branch list as one string, stored as received with no splitting here.
     */
    private String reportBranchList="";


    /**
     * A boxed Boolean: false by default, but the setter accepts null, and unboxing a null in an if
     * throws NullPointerException.
     */
    private Boolean PasswordChangeResponse=false;

    /**
     * The BookReg, DelReg and InvReg groups each keep three strings, a header, data and a total,
     * stored exactly as the setters receive them.
     */
    private String BookRegHeader ="";
    private String BookRegData="";
    private String BookRegTotalData="";

    private String DelRegHeader ="";
    private String DelRegData="";
    private String DelRegTotalData="";

    private String InvRegHeader ="";
    private String InvRegData="";
    private String InvTotalData="";


    /**
     * The accLdgr group has a fourth string, accLdgrOpBal, beside its header, data and total.
     */
    private String accLdgrHeader ="";
    private String accLdgrOpBal="";
    private String accLdgrData="";
    private String accLdgrTotalData="";

    /**
     * The deliveryStock total is spelled delvieryStockTotal in the field and in both accessors, so
     * callers must use that spelling.
     */
    private String deliveryStockHeader ="";
    private String deliveryStockData="";
    private String delvieryStockTotal="";

    /**
     * DialogDeliveryProof treats this as Base64 text of an image and decodes it; an empty string
     * there means no proof was found.
     */
    private String RetrieveDeliveryProofResult ="";


    public String getReportBranchList() {
        return reportBranchList;
    }

    public void setReportBranchList(String reportBranchList) {
        this.reportBranchList = reportBranchList;
    }


    public Boolean getPasswordChangeResponse() {
        return PasswordChangeResponse;
    }

    public void setPasswordChangeResponse(Boolean passwordChangeResponse) {
        PasswordChangeResponse = passwordChangeResponse;
    }

    public String getBookRegHeader() {
        return BookRegHeader;
    }

    public void setBookRegHeader(String bookRegHeader) {
        BookRegHeader = bookRegHeader;
    }

    public String getBookRegData() {
        return BookRegData;
    }

    public void setBookRegData(String bookRegData) {
        BookRegData = bookRegData;
    }

    public String getBookRegTotalData() {
        return BookRegTotalData;
    }

    public void setBookRegTotalData(String bookRegTotalData) {
        BookRegTotalData = bookRegTotalData;
    }

    public String getDelRegHeader() {
        return DelRegHeader;
    }

    public void setDelRegHeader(String delRegHeader) {
        DelRegHeader = delRegHeader;
    }

    public String getDelRegData() {
        return DelRegData;
    }

    public void setDelRegData(String delRegData) {
        DelRegData = delRegData;
    }

    public String getDelRegTotalData() {
        return DelRegTotalData;
    }

    public void setDelRegTotalData(String delRegTotalData) {
        DelRegTotalData = delRegTotalData;
    }

    public String getInvRegHeader() {
        return InvRegHeader;
    }

    public void setInvRegHeader(String invRegHeader) {
        InvRegHeader = invRegHeader;
    }

    public String getInvRegData() {
        return InvRegData;
    }

    public void setInvRegData(String invRegData) {
        InvRegData = invRegData;
    }

    public String getInvTotalData() {
        return InvTotalData;
    }

    public void setInvTotalData(String invTotalData) {
        InvTotalData = invTotalData;
    }

    public String getAccLdgrHeader() {
        return accLdgrHeader;
    }

    public void setAccLdgrHeader(String accLdgrHeader) {
        this.accLdgrHeader = accLdgrHeader;
    }

    public String getAccLdgrOpBal() {
        return accLdgrOpBal;
    }

    public void setAccLdgrOpBal(String accLdgrOpBal) {
        this.accLdgrOpBal = accLdgrOpBal;
    }

    public String getAccLdgrData() {
        return accLdgrData;
    }

    public void setAccLdgrData(String accLdgrData) {
        this.accLdgrData = accLdgrData;
    }

    public String getAccLdgrTotalData() {
        return accLdgrTotalData;
    }

    public void setAccLdgrTotalData(String accLdgrTotalData) {
        this.accLdgrTotalData = accLdgrTotalData;
    }

    public String getDeliveryStockHeader() {
        return deliveryStockHeader;
    }

    public void setDeliveryStockHeader(String deliveryStockHeader) {
        this.deliveryStockHeader = deliveryStockHeader;
    }

    public String getDeliveryStockData() {
        return deliveryStockData;
    }

    public void setDeliveryStockData(String deliveryStockData) {
        this.deliveryStockData = deliveryStockData;
    }

    public String getDelvieryStockTotal() {
        return delvieryStockTotal;
    }

    public void setDelvieryStockTotal(String delvieryStockTotal) {
        this.delvieryStockTotal = delvieryStockTotal;
    }

    /**
     * Read by DialogDeliveryProof for each non-null row; the last row's value is the one it keeps.
     */
    public String getRetrieveDeliveryProofResult() {
        return RetrieveDeliveryProofResult;
    }

    public void setRetrieveDeliveryProofResult(String retrieveDeliveryProofResult) {
        RetrieveDeliveryProofResult = retrieveDeliveryProofResult;
    }
}
